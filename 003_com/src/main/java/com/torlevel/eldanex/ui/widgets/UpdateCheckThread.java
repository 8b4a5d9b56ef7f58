/*
 * Runs an update pass on its own thread: applyUpdates is called only when getUpdateList is not
 * empty. The panel argument is not stored.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.desktop.support.Updater;

final class UpdateCheckThread extends Thread {

	UpdateCheckThread(MainPanel panel) {
	}

	@Override
	public final void run() {
		Updater registryUpdater = new Updater(false);
		if (!registryUpdater.getUpdateList().isEmpty()) {
            registryUpdater.applyUpdates();
        }
	}
}
