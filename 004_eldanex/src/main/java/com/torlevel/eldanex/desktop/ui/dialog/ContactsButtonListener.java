/*
 * Shows the shared contacts dialog with every contact whose USERID is already in the To field
 * pre-checked, so the user edits the current selection instead of starting from nothing.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.ui.contacts.ContactTableModel;
import com.torlevel.eldanex.transfer.HttpTransfer;
import com.jallevel.common.util.ItemBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;

final class ContactsButtonListener implements ActionListener {
	private SendMessagePanel panel;

	ContactsButtonListener(SendMessagePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		final ContactTableModel model;
		
		try {
			model = panel.contactsDialog.contactsPanel.getModel();
			
			List<ItemBean> contacts;
			contacts = model.getItems();

			Collection<String> recipients = panel.getRecipients();
						
			Collection<ItemBean> checked = new HashSet<ItemBean>();
			
			// An item that fails the cast or has no USERID throws here and is skipped; recipients
			// are already lowercased by getRecipients, and contains compares exactly.
			for(Object temp : contacts) {
				try {
					ItemBean bean = ItemBean.class.cast(temp);
					if(recipients.contains(bean.getProperty("USERID").toString())) {
						checked.add(bean);
					}
				} catch(Exception e) {
					continue;
				}
			}
			
			model.setSelectedItems(checked);
					
			panel.contactsDialog.setLocation(HttpTransfer.centerComponent(panel.contactsDialog, panel.mainWindow.getFrame()));
			panel.contactsDialog.setVisible(true);
			
		} catch(Exception e) {
			// An invalid address in the To field makes getRecipients throw, so only this message
			// appears and the contacts dialog stays hidden.
			JOptionPane.showMessageDialog(panel.mainWindow.getFrame(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
