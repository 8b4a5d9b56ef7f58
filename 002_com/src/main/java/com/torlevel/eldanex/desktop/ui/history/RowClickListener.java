package com.torlevel.eldanex.desktop.ui.history;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the message of the clicked row.
 */
final class RowClickListener extends MouseAdapter {

		private MessageHistoryPanel panel;

		RowClickListener(MessageHistoryPanel panel) {
			this.panel = panel;
		}

		@Override
		public final void mouseClicked(final MouseEvent evt) {

			try {

				// the table is sortable, so map the view row to the model row
				panel.controller.openMessage((String) panel.tableModel.getRow(
						panel.table.convertRowIndexToModel(
								panel.table.getSelectedRow()))
						.get("SPACEID"));

			} catch (final Exception e) {

			}
		}

	}
