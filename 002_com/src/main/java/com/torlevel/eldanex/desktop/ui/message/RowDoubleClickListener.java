/*
 * Opens the row's message when the details area gets a click count of exactly two; other click
 * counts are ignored.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RowDoubleClickListener extends MouseAdapter {
	private MessageRowPanel rowPanel;
	
	RowDoubleClickListener(MessageRowPanel rowPanel) {
		this.rowPanel = rowPanel;
	}

	@Override
	public final void mouseClicked(MouseEvent evt) {
		if(evt.getClickCount()==2) {
			rowPanel.openMessage();
		}
	}
}
