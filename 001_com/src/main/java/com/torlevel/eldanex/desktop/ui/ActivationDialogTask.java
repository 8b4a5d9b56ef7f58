/*
 * Brings the running window forward after a repeat launch: shows a notice, then makes the panel
 * visible and raises the frame. Any Throwable thrown on the way is swallowed.
 */
package com.torlevel.eldanex.desktop.ui;

import javax.swing.JOptionPane;

final class ActivationDialogTask implements Runnable {
    private SingleInstanceHandler listener;

    ActivationDialogTask(SingleInstanceHandler listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            JOptionPane.showMessageDialog(this.listener.panel.frame, "Eldanex is already running");
            this.listener.panel.setVisible(true);
            this.listener.panel.frame.toFront();
        } catch (Throwable e) {
            ;
        }

    }
}
