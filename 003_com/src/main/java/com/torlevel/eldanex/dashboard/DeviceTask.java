package com.torlevel.eldanex.dashboard;

import java.util.Map;

import javax.swing.SwingUtilities;

// Waits a moment after the tab opens, then composes to the device on the event thread.
final class DeviceTask extends Thread {

	final MainNavigator navigator;
	final Map params;

	DeviceTask(MainNavigator navigator, Map params) {
		super();
		this.navigator = navigator;
		this.params = params;
	}

	/**
	 * The refresh is paired with reset in finally. The reset still runs if the sleep is
	 * interrupted or fails.
	 */
	@Override
	public final void run() {
		try {
			this.navigator.context.refresh();
			sleep(1000);
			SwingUtilities.invokeLater(new DeviceRunnable(this));
		} catch (Exception e) {
		} finally {
			navigator.context.reset();
		}
	}

}
