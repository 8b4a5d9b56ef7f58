package com.torlevel.eldanex.desktop.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Passes window-closing events unchanged to FileDialog through access$700.
 */
final class DialogWindowAdapter extends WindowAdapter {
	private FileDialog dialog;

	DialogWindowAdapter(final FileDialog aDialog) {
		dialog = aDialog;
	}

	public final void windowClosing(final WindowEvent windowEvent) {
		FileDialog.access$700(dialog, windowEvent);
	}
}
