/*
 * Opens a share form in a new closable "New Stream" tab of the main window when the list panel's
 * add button is clicked, wrapping the work in the window's refresh and reset calls.
 */
package com.torlevel.eldanex.stream.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

final class AddStreamListener implements ActionListener {

    private StreamListPanel owner;

    AddStreamListener(StreamListPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        try {
            this.owner.mainWindow.refresh();
            ShareForm _form = new ShareForm(this.owner.mainWindow);
            this.owner.mainWindow.addTab("New Stream",
                    new ImageIcon(this.owner.getClass().getResource("/icons/eldanex/stream20.png")), _form, true, true);
        } catch (Exception ex) {
            // Any failure, including a missing icon resource, ends here; the finally block still
            // calls reset, so the refresh above is always paired with it.
            JOptionPane.showMessageDialog(null, "Could not open a new stream tab: " + ex, "Error", JOptionPane.ERROR_MESSAGE);

        } finally {
            this.owner.mainWindow.reset();
        }

    }
}
