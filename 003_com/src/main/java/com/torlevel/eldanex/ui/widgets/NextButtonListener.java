/*
 * Calls busyTracker.refresh, asks the bar for its next page, and calls reset in the finally block,
 * so reset runs whether or not showNextResults throws.
 */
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
        try {
            owner.busyTracker.refresh();
            owner.showNextResults();
        } catch (Exception ex) {} finally {
            owner.busyTracker.reset();
        }
    }
}
