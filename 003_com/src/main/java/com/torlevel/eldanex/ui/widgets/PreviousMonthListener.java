/*
 * Steps the picker back one month and redraws it. Month can go below 0, and the lenient Calendar
 * reads month -1 as December of the previous year.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviousMonthListener implements ActionListener {

    private DatePickerPanel calendar;

    PreviousMonthListener(DatePickerPanel calendar) {

        this.calendar = calendar;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        calendar.month--;
        calendar.updateDisplay();
    }
}
