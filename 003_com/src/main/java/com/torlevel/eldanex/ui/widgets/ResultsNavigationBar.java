/*
 * A non-floating toolbar whose Previous and Next buttons page through a ResultPager and pass each
 * page to a PairHandler tagged "PREV", "NEXT" or "NORESULTS". The button listeners reach into the
 * package-private fields, so results, controller and busyTracker must be set before a button is
 * pressed.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ResultPager;
import com.torlevel.eldanex.data.MainView;

import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public final class ResultsNavigationBar extends JToolBar {

    ResultPager results;
    PairHandler controller;
    JButton previousButton = new javax.swing.JButton();
    JButton nextButton = new javax.swing.JButton();
    MainView busyTracker;

    /**
     * Default constructor for this class.
     */
    public ResultsNavigationBar() {
        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(null);
        setFloatable(false);

        previousButton.setBackground(new java.awt.Color(255, 255, 255));
        // getResource returns null if an icon is missing from the classpath, and ImageIcon then
        // throws, so construction needs both icon files.
        previousButton.setIcon(new ImageIcon(getClass().getResource("/icons/previous-20.png")));
        previousButton.setToolTipText("Previous");
        previousButton.addActionListener(new PreviousButtonListener(this));
        add(previousButton);

        nextButton.setBackground(new java.awt.Color(255, 255, 255));
        nextButton.setIcon(new ImageIcon(getClass().getResource("/icons/next-20.png")));
        nextButton.setToolTipText("Next");
        nextButton.addActionListener(new NextButtonListener(this));
        add(nextButton);
    }

    public ResultsNavigationBar(MainView busyTracker) {
        this();
        // Calls the no-argument constructor first, so the buttons exist before the tracker is set.
        this.busyTracker = busyTracker;
    }

    public final void setBusyTracker(MainView busyTracker) {
        this.busyTracker = busyTracker;
    }

    public final void setResults(ResultPager res) {
        this.results = res;
        // A new pager re-enables both buttons, clearing any disabling left from reaching either
        // end of the previous pager.
        previousButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

    public final void setController(PairHandler controller) {
        this.controller = controller;
    }

    public final void showNextResults() {
        try {
            previousButton.setEnabled(true);
            // Previous is enabled before nextPage is asked, so it is on whether or not a next page
            // exists.
            controller.handle("NEXT", results.nextPage());
        } catch (Exception ex) {
            // no further page: disable "Next" and report an empty result
            nextButton.setEnabled(false);
            controller.handle("NORESULTS", new LinkedList<>());
        }
    }
}
