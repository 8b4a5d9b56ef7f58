package com.torlevel.eldanex.model;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.data.MainView;
import com.jallevel.common.concurrent.BackgroundTask;
import com.jallevel.common.util.DisposableEmailChecker;
import com.jallevel.common.util.ImageResizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.JSplitPane;

public final class Layouts {

	/**
	 * Joins the strings of the collection with ", ".
	 */
	public static String join(Collection list) {
		// Every element must be a String. An empty collection gives an empty string.
		StringBuilder	sb	= new StringBuilder();
		Iterator		i	= list.iterator();
		while (i.hasNext()) {
			sb.append( (String)i.next());
			if (i.hasNext()) {
				sb.append( ", ");
			}
		}
		return sb.toString();
	}

	/**
	 * Joins the given property of each map in the collection with ", ".
	 */
	public static String joinProperty(Collection list, String property) {
		StringBuilder	sb	= new StringBuilder();
		Iterator		i	= list.iterator();
		while (i.hasNext()) {
			// Every element must be a Map. A missing property is appended as "null".
			Map	m	= (Map)i.next();
			sb.append( (String)m.get( property));
			if (i.hasNext()) {
				sb.append( ", ");
			}
		}
		return sb.toString();
	}

	/**
	 * Computes the location that centers the component over the parent window.
	 */
	public static Point centerOverWindow(Component component, Window parent) {
		int dx, dy;
		Point location = parent.getLocationOnScreen();
		Dimension size = parent.getSize();
		Dimension isize = component.getSize();
		// In each dimension where the component is not smaller than the parent, it aligns to the
		// parent's edge. E.g. parent at x=100, 800 wide, and a 400-wide component give x = 100 +
		// 200 = 300.
		if (size.width > isize.width)
			dx = location.x + ((size.width - isize.width) / 2);
		else
			dx = location.x;

		if (size.height > isize.height)
			dy = location.y + ((size.height - isize.height) / 2);
		else
			dy = location.y;

	    return new Point(dx, dy);
	}

	/**
	 * Computes the location that centers the provided {@link Component Component} on the screen.
	 */
	public static Point centerOnScreen(Component component) {
		Toolkit	toolkit	= Toolkit.getDefaultToolkit();
		Dimension	screenSize	= toolkit.getScreenSize();
		// Uses the primary screen size. A component larger than the screen gets a negative
		// coordinate.
		int x = (screenSize.width-component.getWidth())/2;
		int y = (screenSize.height-component.getHeight())/2;
	    return new Point(x, y);
	}

	/**
	 * Computes the location that places the component at the right edge of the screen, vertically centered.
	 */
	public static Point alignRightOnScreen(Component component){
		Toolkit	toolkit	= Toolkit.getDefaultToolkit();
		Dimension	screenSize	= toolkit.getScreenSize();
		// Puts the component's right edge on the screen's right edge.
		int x = screenSize.width-component.getWidth();
		int y = (screenSize.height-component.getHeight())/2;
	    return new Point(x, y);
	}

	public static boolean isValidEmail(String email) {
		return email.matches( "[a-z0-9\\-_\\.]++@[a-z0-9\\-]++(\\.[a-z0-9\\-]++)++") && !DisposableEmailChecker.isDisposable( email);
	}
	
	public static int bytesToGigabytes(long bytes) {
		try {
			// Rounds to the nearest whole unit of 2^30 bytes, e.g. 1610612736 bytes (1.5) gives 2.
			return Math.round( bytes / 1073741824F);
		} catch (Exception e1) {
			return 0;
		}
	}

	/**
	 * Sizes the left component of the split pane to a third of the anchor's width.
	 */
	public static void setLeftPaneSize( Component anchor, JSplitPane splitPane) {
		try {
			Dimension	fs	= new Dimension( anchor.getWidth(), anchor.getHeight());
			// A third of the anchor's width at full height, e.g. a 900x600 anchor gives 300x600.
			Dimension	ps	= new Dimension( fs.width/3, fs.height);
			Component	left	= splitPane.getLeftComponent();
			left.setPreferredSize( ps);
			left.setMinimumSize( ps);
		} catch (Exception e1) {
			/** Just return if anything is null. */
		}
	}

	/**
	 * Places the divider at a third of the anchor's width.
	 */
	public static void configureSplitPane( Component anchor, JSplitPane splitPane) {
		Dimension	fs	= new Dimension( anchor.getWidth(), anchor.getHeight());
		// The anchor must be non-null; only failures on the split pane are caught below.
		int	dl	= fs.width/3;
		try {
			splitPane.setDividerLocation( dl);
			splitPane.setLastDividerLocation( dl);
			splitPane.setDividerSize( 5);
			splitPane.setOneTouchExpandable( false);
		} catch (Exception e1) {
			/** Just return if anything is null. */
		}
	}

	/**
	 * Size depends on the screen width; computed once and cached.
	 */
	public static Dimension getDefaultFrameSize() {
		// Widths above 1900 and below 2700 give 150, widths above 2700 give 180, and everything
		// else, including exactly 2700, gives 100. Height is width / 1.25, so 150 gives 120 and
		// 180 gives 144.
		if (cachedFrameSize == null) {
			int wh = 100;
			try {
				Toolkit			toolkit		= Toolkit.getDefaultToolkit();
			    Dimension		screenSize	= toolkit.getScreenSize();
			    double			resolution	= screenSize.getWidth();
			    if (resolution > 1900 && resolution < 2700) {
			    	wh	= 150;
			    } else if (resolution > 2700) {
			    	wh	= 180;
			    } else {
			    	wh	= 100;
			    }
			} catch (Exception e1) {
			} finally {
		    	// This runs in finally, so a failed screen query still caches 100x80.
		    	cachedFrameSize	= new Dimension( wh, new Double(wh / 1.25).intValue());
			}
		}
		return cachedFrameSize;
	}

	public static Dimension getLargeFrameSize() {
		return computeScaledSize( 964, 642, 1366, true);
	}
	
	public static Dimension scaleToScreen( double width, double height) {
		// Sizes are given for a 1366-pixel-wide screen and scaled linearly on wider screens.
		return computeScaledSize( width, height, 1366);
	}
	
	private static Dimension computeScaledSize( double width, double height, double rescaleAt) {
		return computeScaledSize( width, height, rescaleAt, false);
	}

	private static Dimension computeScaledSize( double width, double height, double rescaleAt, boolean useStoredSize) {
		Toolkit	toolkit	= Toolkit.getDefaultToolkit();
		Dimension	screenSize	= toolkit.getScreenSize();

		// Sizes are never scaled down. E.g. a 2732-wide screen gives factor 2, so 964x642 becomes
		// 1928x1284.
		if (screenSize.width > rescaleAt) {
			double	scaleFactor	= screenSize.getWidth() / rescaleAt;
			width	*= scaleFactor;
			height	*= scaleFactor;
		}
		StringBuilder	sw	= new StringBuilder().append( new Double( width).intValue());
		StringBuilder	sh	= new StringBuilder().append( new Double( height).intValue());

		// Stored framesizewidth and framesizeheight preferences replace the computed size for
		// the large frame size only. A non-numeric stored value throws NumberFormatException.
		int	sizeWidth	= Integer.parseInt( useStoredSize ? Preferences.get( "framesizewidth", sw.toString()) : sw.toString());
		int	sizeHeight	= Integer.parseInt( useStoredSize ? Preferences.get( "framesizeheight", sh.toString()) : sh.toString());
		
		try {
			String	os	= System.getProperty("os.name").toLowerCase();
			if (os.contains( "mac")) {
				// On macOS 40 pixels are added to the width, even when it comes from a stored
				// preference.
				sizeWidth	= sizeWidth + 40;
			}
		} catch (Exception e3) {
			/** Ignore. */
		}
		return new Dimension( sizeWidth, sizeHeight);
	}
	
	/**
	 * Disables or enables all components (including child containers) of the provided {@link Container Container} object.
	 * @param container
	 * @param enabled
	 */
	public static void setEnabledRecursive(Container container, boolean enabled) {
        // Enables or disables every descendant, but not the container itself.
        for(Component component : container.getComponents()) {
            component.setEnabled(enabled);
            if (component instanceof Container) {
                setEnabledRecursive((Container) component, enabled);
            }
        }
	}

	/**
	 * Schedules the survey prompt one minute from now unless it was already displayed.
	 */
	public static void scheduleSurvey( int minutes, MainView mainView) {

		// Once SURVEY_DISPLAYED is stored as true, nothing is scheduled.
		boolean	surveyDisplayed	= Preferences.getBoolean( "SURVEY_DISPLAYED", false);
		if (!surveyDisplayed) {
			BackgroundTask	bt	= new SurveyTimerTask( "survey", mainView);
			// The task name "survey" is the name SurveyPrompt cancels by.
			ImageResizer.getInstance().scheduleOnce( bt, 1L, TimeUnit.MINUTES);
		}
	}

	/**
	 * Filled on the first getDefaultFrameSize call and never cleared, so later screen changes do
	 * not affect it.
	 */
	private static Dimension cachedFrameSize	= null;

}
