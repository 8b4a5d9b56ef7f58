package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NextButtonListener implements ActionListener {
    private ResultsNavigationBar owner;

    NextButtonListener(ResultsNavigationBar nav) {
        owner = nav;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ResultsNavigationBar nav = owner;
        try {
            // The reset in finally always follows refresh. Exceptions from showNextResults are
            // swallowed.
            nav.busyTracker.refresh();
            nav.showNextResults();
        } catch (Exception ex) {} finally {
            nav.busyTracker.reset();
        }
    }
}
