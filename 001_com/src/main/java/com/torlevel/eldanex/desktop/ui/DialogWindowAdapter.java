package com.torlevel.eldanex.desktop.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Passes window-closing events unchanged to the dialog's closeWindow handler.
 */
final class DialogWindowAdapter extends WindowAdapter {
	private ConfirmDialog dialog;

	DialogWindowAdapter(final ConfirmDialog aDialog) {
		dialog = aDialog;
	}

	public final void windowClosing(final WindowEvent windowEvent) {
		dialog.closeWindow(windowEvent);
	}
}
