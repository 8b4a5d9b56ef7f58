package com.torlevel.eldanex.ui.widgets;

/**
 * Callback with a single perform method.
 */

public
interface Action2{

	/**
	 * CloseIconButton calls this after the tab content has been removed.
	 */
	void perform();
	
}
