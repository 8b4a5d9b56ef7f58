/*
 * Handles the before-date button: shows a date picker in the reports panel, stores the picked day
 * at 23:59:00 in the shared static before calendar, then refreshes the labels and reruns the
 * search. Failures are swallowed, and the owner view's reset still runs in finally.
 */
package com.torlevel.eldanex.ui.history;

import com.torlevel.eldanex.ui.widgets.DatePickerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

final class BeforeDateListener implements ActionListener {

	BeforeDateListener(ReportsPanel panel) {
		owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			owner.owner.refresh();
			DatePickerPanel newDate = new DatePickerPanel();
			newDate.showIn(owner);
			ReportsPanel.beforeCalendar.setTime(newDate.getSelectedDate().getTime());
			ReportsPanel.beforeCalendar.set(Calendar.HOUR_OF_DAY, 23);
			ReportsPanel.beforeCalendar.set(Calendar.MINUTE, 59);
			ReportsPanel.beforeCalendar.set(Calendar.SECOND, 0);
			owner.updateDateLabels();
			owner.runSearch();
		} catch (Exception ignored) {

		} finally {
			owner.owner.reset();
		}
	}

	private ReportsPanel owner;
}
