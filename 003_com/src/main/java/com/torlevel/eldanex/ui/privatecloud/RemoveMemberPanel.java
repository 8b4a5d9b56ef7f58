/*
 * Shows one private cloud member as a ContactPanel row and replaces its remove action. After the
 * user confirms, the device record is updated and the contact removed, then the callback gets
 * "REMOVED" so MembersPanel reloads its list. Any failure shows an error dialog and skips the
 * callback.
 */
package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;

import java.util.Map;

@SuppressWarnings("serial")
public final class RemoveMemberPanel extends com.torlevel.eldanex.contacts.ui.ContactPanel {
	/** Callback for updates*/
	private PairHandler callback;
	
	/**
	 * Constructs panel to remove contact from private cloud
	 * @param client
	 * @param contact
	 * @param callback
	 */
	public RemoveMemberPanel(MainView client, Map contact, PairHandler callback) {
		super(client,contact);
		this.callback = callback;
		try {
			String serverName = (String)contact.get(ProtocolKeys.SERVER_NAME);
			if (serverName != null && !serverName.isEmpty()) {
				// A non-empty server name is appended after a comma, so an address "a" with server
				// "s" reads "a, s".
				addressLabel.setText(addressLabel.getText() + ", " + serverName);
			}
		}
		catch (Exception ex) {/* */}
	}

	/**
	 * Asks for confirmation, then removes this member from the private cloud.
	 */
	@Override
	protected final void removeContact() {
		if (javax.swing.JOptionPane.showConfirmDialog(
				this,
				(String)contact.get(ProtocolKeys.userId) + " will no longer be part of the private cloud. Remove?",
				"Remove Member",
				javax.swing.JOptionPane.YES_NO_OPTION,
				javax.swing.JOptionPane.WARNING_MESSAGE) == javax.swing.JOptionPane.YES_OPTION) {
			// session.refresh() here and session.reset() below bracket the remove; reset still
			// runs after a caught failure.
			session.refresh();
			try {
				// If this call throws, the contact is not removed and the list is not reloaded.
				PrivateCloud.updateDeviceRecord(
						(String)contact.get(ProtocolKeys.userId));
				ContactManager.getInstance().removeContact(
						(String)contact.get(ProtocolKeys.userId),
						(String)contact.get(ProtocolKeys.DOMAIN));
				
				//callback
				if (callback != null) {
					// The key must match the case-insensitive "REMOVED" check in
					// MembersPanel.handle, or no reload happens.
					callback.handle("REMOVED", contact);
				}
			}
			catch (Exception ex) {
				javax.swing.JOptionPane.showMessageDialog(
						this,
						"Could not remove member: " + ex.getMessage(),
						"Remove Member",
						javax.swing.JOptionPane.ERROR_MESSAGE);
			}
			session.reset();
		}
	}
}
