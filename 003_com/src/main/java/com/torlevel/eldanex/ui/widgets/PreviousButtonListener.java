package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

final class PreviousButtonListener implements ActionListener {
    private ResultsNavigationBar owner;

    PreviousButtonListener(ResultsNavigationBar panel) {
        owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ResultsNavigationBar nav = owner;
        try {
            // refresh and the reset in finally bracket the whole step, so reset runs on every
            // path.
            nav.busyTracker.refresh();
            ResultsNavigationBar that = nav;
            try {
                // Going back means a later page exists, so Next is enabled before the attempt.
                that.nextButton.setEnabled(true);
                that.controller.handle("PREV", that.results.previousPage());
            } catch (Exception ex) {
                // no earlier page: disable "Previous" and report an empty result
                that.previousButton.setEnabled(false);
                that.controller.handle("NORESULTS", new LinkedList<>());
            }
        } catch (Exception ex) {

        } finally {
            nav.busyTracker.reset();
        }
    }
}
