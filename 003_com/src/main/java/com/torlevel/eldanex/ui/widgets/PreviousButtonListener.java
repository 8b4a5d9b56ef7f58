/*
 * Calls busyTracker.refresh, re-enables Next and passes the previous page to the controller as
 * "PREV". If there is no previous page, it falls back to "NORESULTS", and the finally resets the
 * tracker even if that fallback throws.
 */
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
        try {
            owner.busyTracker.refresh();
            try {
                // Next is enabled before previousPage is asked, so it stays enabled even when
                // there is no earlier page.
                owner.nextButton.setEnabled(true);
                owner.controller.handle("PREV", owner.results.previousPage());
            } catch (Exception ex) {
                // no earlier page: disable "Previous" and report an empty result
                owner.previousButton.setEnabled(false);
                owner.controller.handle("NORESULTS", new LinkedList<>());
            }
        } catch (Exception ex) {

        } finally {
            owner.busyTracker.reset();
        }
    }
}
