/*
 * Points the common log directory at a path built from the app config, records license acceptance,
 * checks for a single instance, starts the service, then schedules delayed start when allowed.
 * Whatever happens, the finally block restores the UI and starts a LicenseThread that reads this
 * task's email and password.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.DelayedStarter;
import com.torlevel.eldanex.transfer.EldanexService;
import com.torlevel.eldanex.transfer.Defaults;
import com.jallevel.common.util.AppConfig;

final class LicenseTask implements Runnable {
	final String email;

	final String password;
	private MainPanel frame;

	LicenseTask(final MainPanel aFrame, final String anEmail,
			final String aPassword) {
		this.frame = aFrame;
		this.email = anEmail;
		this.password = aPassword;
	}

	/**
	 * Exceptions are printed and end the try. The finally block still hides loading, refreshes
	 * tabs and status, loads pending contacts and starts the license dialog thread.
	 */
	public final void run() {
		try {
			this.frame.showWaitCursor();

			AppConfig props;
			// The user.home value is concatenated with "logs" as is; no separator is added between
			// them.
			final String logHome = (props = AppConfig.getInstance(
					"config/eldanex.properties",
					EldanexMain.class)).getProperty("user.home")
					+ "logs";
			AppConfig.getInstance(
					"config/common.properties",
					AppConfig.class).setProperty("log.dir", logHome);

			EldanexService.getInstance().setPreference("licenseaccepted",
					Defaults.acceptedValue);

			this.frame.checkSingleInstance();
							EldanexService.getInstance().start2();

			// Runs only when the peer type is not 2 and AUTOCONFIGFW, which defaults to "true",
			// equals "true" ignoring case.
			if (EldanexService.getInstance().getPeerType() != 2) {
			if (EldanexService.getInstance().getPreference("AUTOCONFIGFW", Boolean.toString(true)).equalsIgnoreCase(Boolean.toString(true))) {
				DelayedStarter.getInstance().scheduleStart(this.frame);	
			}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			this.frame.hideWaitCursor();
			this.frame.refreshInbox();
			this.frame.refreshOutbox();
			EldanexService.getInstance().loadPendingContacts();

			final Thread t = new LicenseThread(this);
			// Priority 1 equals Thread.MIN_PRIORITY.
			t.setPriority(1);
			t.start();
		}
	}
}
