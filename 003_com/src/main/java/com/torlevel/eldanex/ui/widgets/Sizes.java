/*
 * Holds two 360 by 300 dimensions with equal values under different names.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.Dimension;

/**
 * Collected size definitions
 */

public interface Sizes 
{
	final static Dimension defaultSize=new Dimension(360,300);
	
	final static Dimension fallbackSize=new Dimension(360,300);

}
