/*
 * Saves the report table's column widths under the panel's settings prefix whenever the table
 * sends a RESIZED event. The sender must be a TableEvent, and other events do nothing.
 */
package com.torlevel.eldanex.ui.history;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.model.FreeLicenseDialog;
import com.torlevel.eldanex.model.TableEvent;

final class ResizeListener implements PairHandler {

	ResizeListener(ReportsPanel panel) {
		owner = panel;
	}

	@Override
	public final void handle(Object sender, Object args) {
		TableEvent action = (TableEvent) sender;
		switch (action) {
			case RESIZED:
				FreeLicenseDialog.saveColumnWidths(this.owner.settingsPrefix, this.owner.reportTable);
				break;
		}

	}

	private ReportsPanel owner;
}
