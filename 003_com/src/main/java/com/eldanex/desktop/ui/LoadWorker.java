/*
 * Builds the HomePanel off the event thread in doInBackground. It publishes no chunks on success
 * or the caught exception on failure. process then runs on the event thread and uses the list's
 * emptiness to choose between swapping the panel into the frame and showing an error dialog.
 */
package com.eldanex.desktop.ui;

import com.torlevel.eldanex.dashboard.HomePanel;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

final class LoadWorker extends SwingWorker {
    private Eldanex owner;

    LoadWorker(Eldanex owner) {
        super();
        this.owner = owner;
    }

    private HomePanel loadInBackground() {
        HomePanel mainView = null;
        try {
            mainView = new HomePanel(owner);
            // An empty varargs array publishes nothing, yet process still runs with an empty list.
            publish(new Exception[0]);
        } catch (Exception e) {
            publish(new Exception[]{e});
        }

        return mainView;
    }

    @Override
    protected final void process(List ignored) {
        try {
            if (ignored.isEmpty()) {
                owner.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                // get waits for doInBackground, which returns right after the publish call.
                HomePanel panel = (HomePanel) get();
                panel.showLogin();
                // The splash panel is removed before the loaded panel is added, so only one fills
                // the content pane.
                owner.getContentPane().remove(owner.contentPanel);
                owner.getContentPane().add(panel);
                owner.validate();
                owner.repaint();
                owner.mainView = panel;
            } else {
                // Rethrown so the single catch below builds the error dialog for it.
                throw (Exception) ignored.get(0);
            }
        } catch (Exception e) {
            // Report an error
            StringBuilder error = new StringBuilder();
            error = error.append(e.getMessage()).append("\n");
            StackTraceElement[] elems = e.getStackTrace();
            for (StackTraceElement elem : elems) {
                error = error.append(elem).append("\n");
            }
            JOptionPane.showMessageDialog(null, "An unxpected error has occured:" + error.toString());
        }
    }

    @Override
    protected final Object doInBackground() {
        return loadInBackground();
    }
}
