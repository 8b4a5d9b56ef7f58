package com.torlevel.eldanex.ui.history;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.model.FreeLicenseDialog;
import com.torlevel.eldanex.model.TableEvent;

/**
 * Saves the report table's column widths under the panel's prefix on RESIZED. Other events are
 * ignored.
 */
final class ResizeListener implements PairHandler {

	ResizeListener(ReportsPanel panel) {
		owner = panel;
	}

	@Override
	public final void handle(Object sender, Object args) {
		// The event type arrives as sender. args is not used.
		TableEvent action = (TableEvent) sender;
		ResizeListener listener = this;
		switch (action) {
			case RESIZED:
				FreeLicenseDialog.saveColumnWidths(listener.owner.settingsPrefix, listener.owner.reportTable);
				break;
		}

	}

	private ReportsPanel owner;
}
