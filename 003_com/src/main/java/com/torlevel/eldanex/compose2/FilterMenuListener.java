/*
 * Opens the mailbox panel's category filter popup 25 pixels below the Filter button's top-left
 * corner when the button is clicked; exceptions from showing it are ignored.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FilterMenuListener implements ActionListener {

    private MailboxPanel panel;

    FilterMenuListener(MailboxPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            this.panel.filterMenu.show(this.panel.filterButton, 0, 25);
        } catch (Exception ex) {
        }
    }
}
