/*
 * Runs on the event thread: parses the arguments, builds and shows the main frame, and turns any
 * Throwable from that into a dialog with the message and each stack frame on its own line.
 */
package com.eldanex.desktop.ui;

import javax.swing.JOptionPane;

final class AppLauncher implements Runnable {
    private String[] args;

    AppLauncher(String[] args) {
        this.args = args;
    }

    @Override
    public final void run() {
        try {
            Eldanex frame = new Eldanex(Eldanex.parseArgs(args));
            frame.setVisible(true);
        } catch (Throwable e) {
            StringBuilder error = new StringBuilder();
            error = error.append(e.getMessage()).append("\n");
            StackTraceElement[] elems = e.getStackTrace();
            for (StackTraceElement elem : elems) {
                error = error.append(elem).append("\n");
            }
            JOptionPane.showMessageDialog(null, "An unxpected error has occured:" + error.toString());
        }
    }
}
