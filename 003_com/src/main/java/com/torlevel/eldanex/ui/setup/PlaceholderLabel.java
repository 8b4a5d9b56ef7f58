/*
 * JLabel subclass whose constructor accepts an OverviewTour and has no body.
 */
package com.torlevel.eldanex.ui.setup;

import javax.swing.JLabel;

final class PlaceholderLabel extends JLabel {

    PlaceholderLabel(OverviewTour overviewTour) {
    }
}
