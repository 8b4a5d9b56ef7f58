package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.DelayedStarter;
import com.torlevel.eldanex.transfer.EldanexService;
import com.torlevel.eldanex.transfer.Defaults;
import com.jallevel.common.util.PropertiesLoader;

final class LicenseTask implements Runnable {
	final String email;

	final String password;
	private MainFrame frame;

	LicenseTask(final MainFrame aFrame, final String anEmail,
			final String aPassword) {
		this.frame = aFrame;
		this.email = anEmail;
		this.password = aPassword;
	}

	/**
	 * Exceptions end the try without a message. The finally block still hides loading, refreshes
	 * tabs and status, loads pending contacts and starts the license dialog thread.
	 */
	public final void run() {
		try {
			this.frame.showLoading();

			PropertiesLoader props;
			// No separator is inserted: if user.home is "/data/", log.dir becomes "/data/logs".
			final String logHome = (props = PropertiesLoader.load(
					"config/eldanex.properties",
					EldanexMain.class)).get("user.home")
					+ "logs";
			PropertiesLoader.load(
					"config/common.properties",
					PropertiesLoader.class).set("log.dir", logHome);

			EldanexService.getInstance().setPreference("licenseaccepted",
					Defaults.acceptedValue);

			MainFrame.access$700(this.frame);
							EldanexService.getInstance().start2();

			// The delayed start is scheduled only when the peer type is not 2 and AUTOCONFIGFW is
			// true, which is the default.
			if (EldanexService.getInstance().getPeerType() != 2) {
			if (EldanexService.getInstance().getPreference("AUTOCONFIGFW", Boolean.toString(true)).equalsIgnoreCase(Boolean.toString(true))) {
				DelayedStarter.getInstance().scheduleStart(this.frame);	
			}
			}

		} catch (Exception ex) {
			return;
		} finally {
			this.frame.hideLoading();
			this.frame.refreshTabs();
			this.frame.refreshStatus();
			EldanexService.getInstance().loadPendingContacts();

			final Thread t = new LicenseThread(this);
			// Priority 1 is Thread.MIN_PRIORITY.
			t.setPriority(1);
			t.start();
		}
	}
}
