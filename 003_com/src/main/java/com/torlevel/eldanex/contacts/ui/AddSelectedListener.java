package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JOptionPane;

/**
 * OK of the add-member dialog: adds the chosen contacts to the group and reloads its members.
 */
@SuppressWarnings("rawtypes")
final class AddSelectedListener implements ActionListener {
	private GroupPanel panel;
	private Collection contacts;
	private ConfirmDialog dialog;

	AddSelectedListener(GroupPanel panel, Collection contacts, ConfirmDialog dialog) {
		this.panel = panel;
		this.contacts = contacts;
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.setVisible(false);
		try {
			SessionManager.getInstance().addGroupDevices((String) panel.group.get(ProtocolKeys.subject), contacts);
			panel.refresh();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(panel, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
