/*
 * Applies a contact picker's result to a recipients panel. Starting from the addresses currently
 * typed, it removes the user ids of contacts in the difference computed by
 * AccountManager.subtractCollections. It then adds the ids of all recipient maps the panel now
 * holds, and the joined set replaces the field text. Any failure, such as an invalid typed
 * address, closes the dialog and shows its message.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;
import com.eldanex.email.AccountManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Map;

import javax.swing.JOptionPane;

@SuppressWarnings("rawtypes")
final class SelectContactsListener implements ActionListener {
	private Collection selected;
	private ConfirmDialog dialog;
	private RecipientsPanel target;

	SelectContactsListener(RecipientsPanel target, Collection selected,
			ConfirmDialog dialog) {
		this.target = target;
		this.selected = selected;
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		try {
			// get deleted contacts from selection;
			Collection deleted = AccountManager.subtractCollections(
					target.recipients, selected);
			// get contacts string
			Collection contacts = target.getRecipients();
			for (Object o : deleted) {
				Map m = Map.class.cast(o);
				contacts.remove(m.get(ProtocolKeys.userId));
			}
			for (Object o : target.recipients) {
				Map m = Map.class.cast(o);
				contacts.add(m.get(ProtocolKeys.userId));
			}
			// The entries come from a hash set, so their joined order need not match the typing
			// order.
			target.recipientField.setText(Layouts.join(contacts));
			// hide dialog
			dialog.setVisible(false);
		} catch (Exception ex) {
			dialog.setVisible(false);
			JOptionPane.showMessageDialog(target, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

}
