package com.torlevel.eldanex.desktop.ui;

import javax.swing.JOptionPane;

/**
 * Creates and shows EldanexMain. Any Throwable, including errors, is turned into a dialog that
 * lists the message followed by each stack frame on its own line.
 */
final class MainWindowLauncher implements Runnable {
    @Override
    public final void run() {
        try {
            EldanexMain main = new EldanexMain();
            main.setVisible(true);
        } catch (Throwable t) {
            StringBuilder msg = new StringBuilder();
            msg.append(t.getMessage()).append("\n");
            for (StackTraceElement el : t.getStackTrace()) {
                msg.append(el).append("\n");
            }

            String s = "An unxpected error has occured:" + msg.toString();
            // A null parent centres the dialog on screen, because no window may exist yet. A null
            // message appears as the text "null".
            JOptionPane.showMessageDialog(null, s);
        }
    }
}
