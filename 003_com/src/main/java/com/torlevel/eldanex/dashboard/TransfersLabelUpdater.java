/*
 * Posted to the event thread by DashboardPanel.updateTransfers; it writes the live TransferManager
 * count on the TRANSFERS button.
 */
package com.torlevel.eldanex.dashboard;

import com.torlevel.eldanex.core.TransferManager;
import com.torlevel.eldanex.model.ButtonFactory;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;

import javax.swing.JButton;

final class TransfersLabelUpdater implements Runnable {

	TransfersLabelUpdater(DashboardPanel p) {

	}

	@Override
	public final void run() {
		long st = System.currentTimeMillis();
		try {
			JButton button = ButtonFactory.getButton(NavigationTarget.TRANSFERS.name());
			
			// The count is read when run executes, not when the updater was posted; 2 gives
			// "Transfers<br>2 now".
			button.setText(ButtonFactory.wrapHtmlCentered(new StringBuilder("Transfers<br>").append(TransferManager.count()).append(" now").toString()));
		} catch (Exception exc) {
		}
	}

}
