/*
 * Sets the panel's before bound from a date picker, copying the chosen day into beforeCal and
 * refreshing the date buttons.
 */
package com.torlevel.eldanex.desktop.ui.history;

import com.torlevel.eldanex.ui.widgets.DatePickerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

final class BeforeDateListener implements ActionListener {

	private MessageHistoryPanel panel;

	BeforeDateListener(MessageHistoryPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(
			final ActionEvent evt) {

		final DatePickerPanel panelChooser =
				new DatePickerPanel();

		panelChooser.showIn(panel);

		panel.beforeCal.setTime(panelChooser
				.getSelectedDate().getTime());

		// The time becomes 23:59:00 of the chosen day, the same form the constructor gives both
		// bounds. The table changes only on the next search.
		panel.beforeCal.set(Calendar.HOUR_OF_DAY,
				23);
		panel.beforeCal.set(Calendar.MINUTE,
				59);
		panel.beforeCal.set(Calendar.SECOND, 0);

		panel.updateDateButtons();

	}
}
