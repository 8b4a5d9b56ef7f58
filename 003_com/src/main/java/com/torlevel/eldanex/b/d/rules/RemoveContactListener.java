package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Map;

final class RemoveContactListener implements ActionListener {
    
    private RuleEditDialog owner;

    RemoveContactListener(RuleEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // All selected rows are collected before any removal. Each removeRow refreshes the table,
        // and it is refreshed once more at the end, even if nothing was selected.
        Collection rows = this.owner.contactModel.getChecked();
        for (Object o : rows) {
            this.owner.contactModel.removeRow((Map) o);
        }
        this.owner.contactModel.fireTableDataChanged();
    }
}
