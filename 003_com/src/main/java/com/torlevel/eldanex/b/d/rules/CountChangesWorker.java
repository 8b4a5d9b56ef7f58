/*
 * Reads the sync poll time on a background thread and, through publish and process, writes it into
 * the toolbar's frequency field on the event thread. If reading throws, nothing is published and
 * the field keeps its text.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.SyncRules;

import java.util.List;

import javax.swing.SwingWorker;

final class CountChangesWorker extends SwingWorker {

    private FrequencyToolBar toolBar;

    CountChangesWorker(FrequencyToolBar toolBar) {
        super();
        this.toolBar = toolBar;
    }

    private Boolean countChanges() {
        try {
            SyncRules.getPollTime();
            this.publish(SyncRules.getPollTime());
        } catch (Exception ex) {
        }
        return true;
    }

    @Override
    protected final void process(List list) {
        this.toolBar.frequencyField.setText(SyncRules.getPollTime() + "");
    }

    @Override
    protected final Object doInBackground() {
        return this.countChanges();
    }
}
