/*
 * Acts on OK in the contacts picker opened by AddContactListener: it replaces the rule editor's
 * contacts with the shared selection and then hides the picker.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JOptionPane;

final class ContactsOkListener implements ActionListener {

    private Collection selected;
    private ConfirmDialog dialog;
    private RuleEditDialog owner;

    ContactsOkListener(RuleEditDialog owner, Collection selected, ConfirmDialog dlg) {
        this.owner = owner;
        this.selected = selected;
        this.dialog = dlg;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The dialog is hidden on both paths. A failure from setContacts is first shown as an
        // error message over the dialog.
        try {
            this.owner.contactModel.setContacts(this.selected);
            this.dialog.setVisible(false);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this.dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            this.dialog.setVisible(false);
        }
    }
}
