/*
 * Forwards the toolbar's New Backup/Sync Job button to the controller's openNewJob, reaching the
 * controller through the toolbar's owner field.
 */
package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewJobListener implements ActionListener {

    private FrequencyToolBar toolBar;
    
    NewJobListener(FrequencyToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.toolBar.owner.openNewJob();
    }
}
