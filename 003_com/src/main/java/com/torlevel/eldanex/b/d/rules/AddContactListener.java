/*
 * Handles the rule editor's Add Contact button by opening a contacts picker in a dialog over the
 * main frame. When the user presses OK in that dialog, ContactsOkListener moves the picked entries
 * into the editor's contact model.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;
import com.torlevel.eldanex.contacts.ui.ContactsPanel2;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

final class AddContactListener implements ActionListener {

    private RuleEditDialog owner;

    AddContactListener(RuleEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The panel is bound to this set, and the same instance goes to the OK listener, so both
        // see whatever the panel puts into it.
        HashSet selected = new HashSet();
        ContactsPanel2 panel = new ContactsPanel2(this.owner.parent);
        panel.bindSelection(selected);
        panel.setPreferredSize(new Dimension(400, 300));
        
        ConfirmDialog dlg = new ConfirmDialog(this.owner.parent.getFrame(), "Contacts", false);
        dlg.setContent(panel);
        
        ActionListener ok = new ContactsOkListener(this.owner, selected, dlg);
        dlg.setOkListener(ok);
        
        // The dialog is sized to the whole main frame before it is centred over it.
        dlg.setSize(this.owner.parent.getFrame().getWidth(), this.owner.parent.getFrame().getHeight());
        dlg.setLocation(Layouts.centerOverWindow(dlg, this.owner.parent.getFrame()));
        dlg.setVisible(true);
        dlg.setModal(true);
    }
    
}
