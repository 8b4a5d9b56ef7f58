/*
 * Runs on the event thread from HomePanel.afterLoad; it builds a QuickSetup for the home panel
 * with a QuickTourListener and keeps no reference to it.
 */
package com.torlevel.eldanex.dashboard;

import com.torlevel.eldanex.ui.setup.QuickSetup;

final class QuickTourStarter implements Runnable {

	QuickTourStarter(HomePanel p) {
		this.home = p;
	}

	@Override
	public final void run() {
		try {
			@SuppressWarnings("unused")
			QuickSetup setup = new QuickSetup(home, new QuickTourListener(this));
		} catch (Exception exc) {
		}
	}

	/**
	 * QuickTourListener reaches the home panel's tour through this field.
	 */
	final HomePanel home;

}
