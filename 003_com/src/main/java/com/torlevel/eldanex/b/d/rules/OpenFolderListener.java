package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event, with the owning panel, to ReportSettingsPanel.access$1400.
 */
final class OpenFolderListener implements ActionListener{
    
    private ReportSettingsPanel owner;
    OpenFolderListener(ReportSettingsPanel owner){
        this.owner=owner;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        ReportSettingsPanel.access$1400(owner,e);
    }

}
