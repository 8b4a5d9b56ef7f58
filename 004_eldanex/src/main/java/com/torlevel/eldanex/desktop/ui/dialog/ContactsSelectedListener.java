/*
 * Rebuilds the To field when the contacts dialog is confirmed: the checked contacts come first,
 * followed by addresses kept from the current field. The dialog is hidden before any work is done,
 * so a failure leaves it closed, shows only an error message and leaves the To field unchanged.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import com.jallevel.common.util.ItemProperty;
import com.jallevel.common.util.ItemBean;
import com.torlevel.eldanex.transfer.HttpTransfer;

final class ContactsSelectedListener implements ActionListener {
	private SendMessagePanel panel;

	ContactsSelectedListener(SendMessagePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		panel.contactsDialog.setVisible(false);
		
		try {
			List<ItemBean> contacts = panel.contactsDialog.contactsPanel.getModel().getItems(); //All contacts
			
			/** FIRST remove unchecked contacts, 
			 * BUT retain checked contacts that are already added.
			 */
			Collection existingRecipients = panel.getRecipients();
			Collection existingAndChecked = new HashSet();
			
			// Collects each current recipient that matches, ignoring case, the USERID of any
			// contact in the list, checked or not; the inner break stops at the first match, and
			// items that fail the cast or have no USERID are skipped.
			for(String email : (Collection<String>) existingRecipients) {
				for(Object temp : contacts) {
					try {
						ItemBean b = ItemBean.class.cast(temp);
		
						if(email.equalsIgnoreCase(b.getProperty("USERID").toString())) {
							existingAndChecked.add(email);
							break;
						}
					} catch(Exception e){
						continue;
					}
				}			
			}
			
			/**
			 * Exists but not checked in contact selector. They were added manually by user
			 */
			Collection existingChecked = HttpTransfer.subtract(existingAndChecked, existingRecipients);
			
			/**
			 * Last, add checked contacts that are not added 
			 */
			Collection checked = panel.contactsDialog.contactsPanel.selectedContacts();
						
			StringBuilder s = new StringBuilder();
			
			for(Iterator i = checked.iterator(); i.hasNext(); ) {
				ItemBean bean = ItemBean.class.cast(i.next());
				s.append(bean.getProperty(ItemProperty.USERID.toString()).toString());
				if(i.hasNext()) s.append(",");
			}
			
			Iterator i = existingChecked.iterator();
			if(i.hasNext()) s.append(",");
			while(i.hasNext()) {
				s.append((String) i.next());
				if(i.hasNext()) s.append(",");
			}
			
			panel.toField.setText(s.toString());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(panel.mainWindow.getFrame(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
