/*
 * Runs SyncRules.startSync for the rules map off the event thread, passing true and the everything
 * flag chosen in executeRules. A failure is shown through invokeLater, so the dialog opens on the
 * event thread. The main view's reset runs in the finally block, on this thread, after success or
 * failure.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.SyncRules;

import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class SyncThread extends Thread {

    private Map rules;
    private boolean everything;
    private RulesController owner;

    SyncThread(RulesController owner, Map rules, boolean everything) {
        super();
        
        this.owner = owner;
        this.rules = rules;
        this.everything = everything;
    }

    @Override
    public final void run() {
        try {
            SyncRules.getInstance().startSync(rules, true, everything);
        } catch (Exception ex) {
            // Reported as executeRules reports a failure to start, e.g. "Already in process."
            // while another sync runs.
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this.owner.parent.getFrame(), ex.getMessage(), "Problem", JOptionPane.ERROR_MESSAGE));
        } finally {
            this.owner.parent.reset();
        }
    }
}
