package com.torlevel.eldanex.ui.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;

import com.torlevel.eldanex.core.Preferences;

/**
 * Scales the UI fonts and margins by a percentage kept in the preferences.
 */


public final
class FontScaler{
	/**
	 * Font of a plain label at class load; its size is the base for the pixel step.
	 */
	private static final Font defaultFont=(new JLabel()).getFont();
	/**
	 * Snapshot of the UIManager defaults taken once at class load, keyed by string, with null
	 * values left out. Scaling always starts from these values, so applying a percentage again
	 * does not compound.
	 */
	private static final Map defaults=new TreeMap();
	static{
		try{
			final Enumeration tmp=UIManager.getDefaults().keys();
			Object key;
			Object value;
			while(tmp.hasMoreElements()){
				// Per-entry catch, so one failing key does not stop the snapshot.
				try{
					if((value=UIManager.get(key=tmp.nextElement()))!=null){
						defaults.put(key.toString(),value);
					}
				}catch(Exception ex){
					//skip this entry
				}
			}
		}catch(Exception ex){
		}
	}
	private int pixelDelta;
	private int percent;

	/**
	 * Only computes the step; nothing is applied or stored.
	 */
	public FontScaler(final int percent){
		super();
		this.percent=percent;
		// Pixel step added to every font size and inset. A 12-point base at 25 percent gives 3;
		// integer division truncates.
		pixelDelta=(defaultFont.getSize()*percent)/100;
	}
	
	/**
	 * Construct based on user preferences - applies a global font based on user prefs.
	 * 
	 * @param root the Component to which dynamic L&F changes are to be applied, or null if not yet constructed.
	 */

	public FontScaler(final Component root){
		super();
		int fallbackPct=0;
		
		final Dimension metrics;
		final double screenWidth;
		// Fallback by screen width: above 1900 and below 2700 gives 20, above 2700 gives 30,
		// otherwise 0. Exactly 2700 matches neither branch and stays 0.
		try{
			if((screenWidth=(metrics=Toolkit.getDefaultToolkit().getScreenSize()).getWidth())>1900
					&&screenWidth<2700){
				fallbackPct=20;
			}else if(screenWidth>2700){
				fallbackPct=30;
			}
		}catch(Exception ex){}
		
		// A stored SCALEPERC overrides the fallback. At zero or below nothing is applied and
		// pixelDelta stays 0.
		this.percent=Preferences.getInt("SCALEPERC",fallbackPct);
		if(percent>0){
			pixelDelta=(defaultFont.getSize()*percent)/100;
			applyScaling(root);
		}
	}
	
	/**
	 * Snapshot insets grown by pixelDelta on every side, or null when the key is missing or not an
	 * InsetsUIResource.
	 */
	public final Insets getInsets(final String key){
		try{
			final InsetsUIResource tmp=((InsetsUIResource)defaults.get(key));
			return new Insets(tmp.top+pixelDelta, tmp.left+pixelDelta, tmp.bottom + pixelDelta, tmp.right + pixelDelta);
		}catch(Exception ex){
			return null;
		}
	}
	
	public final Font getButtonFont(){
		return getScaledFont("Button.font");
	}
	
	/**
	 * Null when the key is missing or its value is not a FontUIResource.
	 */
	private Font getScaledFont(final String defaultKey){
		try{
			final FontUIResource tmp=(FontUIResource)defaults.get(defaultKey);
			return new Font(tmp.getFamily(),tmp.getStyle(),tmp.getSize()+pixelDelta);
		}catch(Exception ex){
			return null;
		}
	}
	
	/**
	 * Every key containing ".margin" gets its snapshot insets plus pixelDelta; entries without a
	 * matching snapshot are skipped by the catch.
	 */
	private void scaleMargins(){
		try{
			final Enumeration tmp=UIManager.getDefaults().keys();
			Object key;
			Object value;
			while(tmp.hasMoreElements()){
				try{
					if((value=UIManager.get(key=tmp.nextElement()))!=null&&(key.toString().contains(".margin"))){
						final String str;
						final InsetsUIResource inner;
						UIManager.put(str=(key.toString()),new InsetsUIResource(
								(inner=((InsetsUIResource)defaults.get(str))).top+pixelDelta,
								inner.left+pixelDelta,
								inner.bottom+pixelDelta,
								inner.right+pixelDelta)
								);
					}
				}catch(Exception ex){
					//skip this entry
				}
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Apply the global scaling to all known fonts for the platform's current L&F
	 * 
	 * @param root the Component to which dynamic L&F changes are to be applied
	 */
	
	public final void applyScaling(final Component root){
		try{
			final Enumeration tmp=UIManager.getDefaults().keys();
			Object key;
			Object value;
			while(tmp.hasMoreElements()){
				try{
					// Sizes come from the snapshot, not from the current value.
					if((value=UIManager.get(key=tmp.nextElement()))!=null&&(key.toString().contains(".font"))){
						final String str;
						final FontUIResource inner;
						UIManager.put(str=(key.toString()),new FontUIResource(
										(inner=((FontUIResource)defaults.get(str))).getFamily(),
										inner.getStyle(),
										inner.getSize()+pixelDelta)
								);
					}
				}catch(Exception ex){
					//skip this entry
					}
			}
		}catch(Exception ex){
		}
		// Margins follow fonts, then the tree is refreshed so existing components pick up both.
		scaleMargins();
		try{
			javax.swing.SwingUtilities.updateComponentTreeUI(root);
		}catch(Exception ex){
		}
		// Persists the percentage, so the next start uses it instead of the screen fallback.
		Preferences.put("SCALEPERC",Integer.toString(percent));
	}
	
	public static int getDefaultRowHeight(){
		// Reads the current label font, so any applied scaling is included, plus 8 pixels of
		// padding.
		return (new JLabel("abcd")).getFont().getSize()+8;
	}
	
}
