package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.storage.TransferImporter;

final class LicenseThread extends Thread {
	private LicenseTask task;

	LicenseThread(final LicenseTask aTask) {
		this.task = aTask;
	}

	/**
	 * Creates the TransferImporter (history import) on this thread using the email and password the task captured.
	 */
	public final void run() {
		try {
			new TransferImporter(this.task.email,
					this.task.password);
		} catch (Exception ex) {
			// failures are ignored
		}
	}
}
