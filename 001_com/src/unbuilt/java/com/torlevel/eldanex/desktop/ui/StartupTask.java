/*
 * Restarts the session behind a loading indicator. It logs out, stops the delayed starter,
 * rebuilds the tabs, restarts the service, and reschedules delayed start under the same peer-type
 * and AUTOCONFIGFW test. There is no catch, so an exception still hides the loading indicator and
 * then propagates.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexService;
import com.torlevel.eldanex.desktop.support.DelayedStarter;

final class StartupTask implements Runnable {
	private MainFrame frame;

	StartupTask(final MainFrame frame) {
		this.frame = frame;
	}

	public final void run() {
		try {
			this.frame.showLoading();
			EldanexService.getInstance().logout();
			DelayedStarter.getInstance().stop();
			this.frame.createTabs();
			MainFrame.access$700(this.frame);
							EldanexService.getInstance().start2();

			if (EldanexService.getInstance().getPeerType() != 2) {
			if (EldanexService.getInstance().getPreference("AUTOCONFIGFW", Boolean.toString(true)).equalsIgnoreCase(Boolean.toString(true))) {
				DelayedStarter.getInstance().scheduleStart(this.frame);	
			}
			}

		} finally {
			this.frame.hideLoading();
		}
	}
}
