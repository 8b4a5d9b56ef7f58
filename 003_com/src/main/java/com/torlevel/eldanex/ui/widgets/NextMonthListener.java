/*
 * Moves the picker forward one month and redraws it. Month is never wrapped, so month 12 relies on
 * the lenient Calendar rolling over into the next January.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NextMonthListener implements ActionListener {

    private DatePickerPanel calendar;

    NextMonthListener(DatePickerPanel calendar) {

        this.calendar = calendar;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        calendar.month++;
        calendar.updateDisplay();
    }
}
