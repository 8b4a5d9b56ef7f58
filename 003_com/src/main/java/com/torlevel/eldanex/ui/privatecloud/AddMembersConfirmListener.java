package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.contacts.ui.ContactsDialog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

final class AddMembersConfirmListener implements java.awt.event.ActionListener {
	/** Contacts selection dialog*/
	private ContactsDialog dialog;
	/** Members panel*/
	private MembersPanel membersPanel;
	/** Selected members collection*/
	private Collection members;
	
	/**
	 * Constructor to get dialog
	 * @param membersPanel
	 * @param dialog
	 * @param members
	 */
	AddMembersConfirmListener(
			MembersPanel membersPanel,
			ContactsDialog dialog,
			Collection members) {
		this.membersPanel = membersPanel;
		this.dialog = dialog;
		this.members = members;
	}
	
	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {								
		// The dialog is hidden before adding. A failure on one member does not stop the remaining adds
		// or the reload; the user is told afterwards.
		this.dialog.setVisible(false);
		
		boolean failed = false;
		//add members
		Iterator it = members.iterator();
		while (it.hasNext()) {
			Map item = (Map)it.next();
			try {
				// Members are added by user id only; the domain is not passed.
				PrivateCloud.addClient(
						(String)item.get(ProtocolKeys.userId));
			}
			catch (Exception ex) {
				failed = true;
			}
		}
		
		try {
			//update display
			membersPanel.reloadMembers();
		}
		catch (Exception ex) {/* */}
		
		if (failed) {
			JOptionPane.showMessageDialog(null,
					"Some of the selected members could not be added.",
					"Add members", JOptionPane.ERROR_MESSAGE);
		}
	}
}
