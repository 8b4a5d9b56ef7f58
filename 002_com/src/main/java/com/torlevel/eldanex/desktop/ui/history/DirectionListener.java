/*
 * Rewords the label between the two combos so the toolbar reads "Received from" or "Sent to".
 */
package com.torlevel.eldanex.desktop.ui.history;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

	final class DirectionListener implements ItemListener {

		private MessageHistoryPanel panel;

		DirectionListener(MessageHistoryPanel panel) {
			this.panel = panel;
		}

		@Override
		public final void itemStateChanged(
				final ItemEvent e) {
			// Each change fires for the item left and the item chosen, and only the chosen one
			// updates the label.
			if (e.getStateChange() == ItemEvent.SELECTED) {

				if (panel.directionCombo.getSelectedItem().toString()
						.equalsIgnoreCase("Sent")) {
					panel.directionLabel.setText(" to ");
				} else {
					panel.directionLabel.setText(" from ");
				}
			}
		}
	}
