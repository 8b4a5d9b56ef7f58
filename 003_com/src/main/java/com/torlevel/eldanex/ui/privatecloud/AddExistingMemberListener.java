package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.contacts.ui.ContactsDialog;

import java.util.HashSet;

final class AddExistingMemberListener implements java.awt.event.ActionListener {
	/** Members panel*/
	private MembersPanel membersPanel;
	
	/**
	 * Constructor to accept panel
	 * @param membersPanel
	 */
	AddExistingMemberListener(MembersPanel membersPanel) {
		this.membersPanel = membersPanel;
	}
	
	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {								
		//create hash to capture selected
		HashSet members = new HashSet();
		
		//display contacts dialog			
		ContactsDialog dialog = new ContactsDialog(membersPanel.client);
		
		//set selected list
		dialog.contactsPanel.setContacts(members);
		
		// The confirm listener is attached before the dialog is shown.
		dialog.okButton.addActionListener(
				new AddMembersConfirmListener(
						membersPanel,
						dialog,
						members));
		
		//center dialog
		dialog.setLocation(Layouts.centerOverWindow(
				dialog, 
				membersPanel.client.getFrame()));
		
		//show dialog
		dialog.setVisible(true);
	}
}
