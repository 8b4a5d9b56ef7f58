package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JOptionPane;

/**
 * Opens the contacts picker over the main frame, seeded with the panel's current recipients.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
final class RecipientsPickListener implements ActionListener {
	private RecipientsPanel target;

	RecipientsPickListener(RecipientsPanel target) {
		this.target=target;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			// open dialog
			Collection selected = new HashSet();
			// Snapshot taken as the dialog opens; the OK handler compares the final recipients
			// against it.
			selected.addAll(this.target.recipients);
			ContactsPanel2 contacts = new ContactsPanel2(this.target.context);
			contacts.setContacts(this.target.recipients);
			contacts.setPreferredSize(new Dimension(400, 300));
			ConfirmDialog dialog = new ConfirmDialog(
					this.target.context.getFrame(), "Contacts", false);
			dialog.setContent(contacts);
			dialog.setOkListener(new SelectContactsListener(this.target,
					selected, dialog));
			// Full frame width and 80% of its height; a 1000x700 frame gives 1000x560.
			dialog.setSize(this.target.context.getFrame().getWidth(),
					(int) (this.target.context.getFrame().getHeight() * .8));
			dialog.setLocation(Layouts.centerOverWindow(dialog,
					this.target.context.getFrame()));
			dialog.setVisible(true);
			dialog.setModal(true);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this.target, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
