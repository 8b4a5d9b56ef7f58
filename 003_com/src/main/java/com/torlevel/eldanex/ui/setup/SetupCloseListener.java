/*
 * Handles close requests on the setup dialog by showing an error that asks the user to complete
 * setup; the listener itself does not close the dialog.
 */
package com.torlevel.eldanex.ui.setup;

import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

final class SetupCloseListener extends WindowAdapter {
    private ConfirmDialog dialog;
    
    SetupCloseListener(QuickSetup quickSetup, final ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        JOptionPane.showMessageDialog(dialog, "Please complete setup.", "Error", JOptionPane.ERROR_MESSAGE);
    }    
}
