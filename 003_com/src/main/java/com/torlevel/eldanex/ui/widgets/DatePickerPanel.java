package com.torlevel.eldanex.ui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Modal month grid: a date button click stores that button's text in selectedDate and closes the
 * dialog, and getSelectedDate turns it back into a Calendar.
 */
@SuppressWarnings({"deprecation"})
public final class DatePickerPanel extends JPanel {
    private String dayNames[] =
            {"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};

    private JPanel daysPanel = new JPanel();
    private JPanel navPanel = new JPanel();
    private JButton previousButton = new JButton();
    private JLabel selectedDateLabel = new JLabel();
    private JButton nextButton = new JButton();

    JButton[] dayButtons = new JButton[49];                 // 1
    private int year;
    int month;
    // Stays empty until a date button is clicked.
    String selectedDate = "";
    JDialog dialog;

    public DatePickerPanel() {

        // MONTH is zero-based (January = 0); the month listeners step it without bounds and rely
        // on the lenient Calendar.set in updateDisplay to roll over into the adjacent year.
        month = Calendar.getInstance().get(Calendar.MONTH);
        year = Calendar.getInstance().get(Calendar.YEAR);

        this.setLayout(new BorderLayout());
        daysPanel.setLayout(new GridLayout(7, 7));
        this.add(daysPanel, BorderLayout.CENTER);
        navPanel.setLayout(new GridLayout(1, 3));
        previousButton.setText("<");
        previousButton.setToolTipText("Previous Month");
        navPanel.add(previousButton);
        selectedDateLabel.setHorizontalAlignment(SwingConstants.CENTER);
        selectedDateLabel.setToolTipText("Selected Date");
        navPanel.add(selectedDateLabel);
        nextButton.setText(">");
        nextButton.setToolTipText("Next Month");
        navPanel.add(nextButton);
        this.add(navPanel, BorderLayout.SOUTH);

        dialog = new JDialog();
        dialog.setModal(true);
        createDayButtons();

        previousButton.addActionListener(new PreviousMonthListener(this));

        nextButton.addActionListener(new NextMonthListener(this));
    }

    private void createDayButtons() {

        for (int index = 0; index < dayButtons.length; index++) {

            dayButtons[index] = new JButton();
            dayButtons[index].setFocusPainted(false);
            dayButtons[index].setBackground(Color.white);

            // Only grid buttons from index 7 on get a listener, so the weekday header row never
            // changes the selection.
            if (index > 6) {
                dayButtons[index].addActionListener(new DayButtonListener(this, index));

            }

            if (index < 7) {

                dayButtons[index].setText(dayNames[index]);
                dayButtons[index].setForeground(Color.red);
            }

            daysPanel.add(dayButtons[index]);
        }
    }

    public final void updateDisplay() {

        // Blank every date cell first, or numbers from a longer or differently aligned month would
        // stay behind.
        for (int index = 7; index < dayButtons.length; index++)
            dayButtons[index].setText("");

        SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Example: a month starting on Wednesday has DAY_OF_WEEK 4, so day 1 goes to index 10 (row
        // 1, column 3). The furthest reach is a 31-day month starting Saturday: 13 + 30 = 43,
        // inside the 49 buttons.
        int index = 6 + dayOfWeek;                          // 2

        for (int day = 1; day <= daysInMonth; day++) {
            dayButtons[index].setText("" + day);
            index++;
        }

        selectedDateLabel.setText(formatter.format(calendar.getTime()));
        dialog.setTitle("Select a Date");
    }

    public final Calendar getSelectedDate() {
        Calendar cal = Calendar.getInstance();
        // With nothing picked, or a blank cell's empty text, parsing fails and the current date
        // and time are returned unchanged.
        try {
            cal.set(year, month, Integer.parseInt(selectedDate));
        }
        catch (Exception e) {
        }
        return cal;
    }

    public final void showIn(Component parent) {
        // Replaces the dialog built in the constructor; the day listeners read the dialog field
        // when clicked, so they dispose this new one.
        dialog = new JDialog();
        dialog.setModal(true);
        dialog.add(this);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // Must fill the grid before setVisible, because a modal dialog blocks here until it is
        // disposed.
        this.updateDisplay();
        dialog.setVisible(true);
    }
}
/*
  1. The 49 JButtons are used as follows: the first seven are used for the day
     labels such as "Sun", "Mon", etc; the remaining are for holding the days of
     each month, that is, 1, 2, 3, 4, etc.

  2. The 6 in the index is used because the buttons are arranged from left to right
     in a 7x7 grid with the first row reserved for the day labels. In other words,
     since DAY_OF_WEEK starts at 1 for Sunday, day 1 lands in the second row
     under its weekday label.
*/
