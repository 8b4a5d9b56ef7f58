package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event of the export button to the owning panel, which exports the report.
 */
final class ExportXmlListener implements ActionListener{
    
    private ReportSettingsPanel owner;
    ExportXmlListener(ReportSettingsPanel owner){
        this.owner=owner;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.exportXml();
    }

}
