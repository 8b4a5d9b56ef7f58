/*
 * Runs on the Swing thread after another launch is detected: it tells the user the program is
 * already running, then shows and raises the existing main frame.
 */
package com.torlevel.eldanex.desktop.ui;

import javax.swing.JOptionPane;

final class AlreadyRunningTask implements Runnable {
    private SingleInstanceHandler owner;

    AlreadyRunningTask(final SingleInstanceHandler handler) {
        owner = handler;
    }

    public final void run() {
        // Every failure is caught and dropped, so this notice cannot throw into the event queue.
        try {

            JOptionPane.showMessageDialog(owner.panel.frame,
                    "Eldanex is already running");

            owner.panel.frame.setVisible(true);
            owner.panel.frame.toFront();
        } catch (Throwable ignore) {
        }
    }

}
