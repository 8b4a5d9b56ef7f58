/*
 * Handles a click on a day cell. It copies the button's action command, which a JButton takes from
 * its text when none is set, into selectedDate, then disposes the modal dialog.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DayButtonListener implements ActionListener {

    private int dayIndex;

    private DatePickerPanel calendar;

    DayButtonListener(DatePickerPanel calendar, int dayIndex) {
        this.calendar = calendar;
        this.dayIndex = dayIndex;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        calendar.selectedDate = calendar.dayButtons[dayIndex].getActionCommand();
        calendar.dialog.dispose();
    }
}
