/*
 * Called by the JNLP runtime on a repeat launch; ignores the arguments and queues
 * ActivationDialogTask on the Swing event thread.
 */
package com.torlevel.eldanex.desktop.ui;

import javax.jnlp.SingleInstanceListener;
import javax.swing.SwingUtilities;

final class SingleInstanceHandler implements SingleInstanceListener {
    final MainFrame frame;

    SingleInstanceHandler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void newActivation(String[] args) {
        SwingUtilities.invokeLater(new ActivationDialogTask(this));
    }
}
