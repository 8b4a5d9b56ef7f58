/*
 * Shows one member of a group as a ContactPanel row and overrides removeContact to take the member
 * out of that group after a yes/no confirmation. members is the group map, which supplies the
 * groupId, and contact is the member's map from the superclass. On confirmation, replaceRecord is
 * called for the member's owner id and device key, once under the group id and once under a UUID
 * derived from it. deliverPending is then called for the same triple, the row is removed from its
 * parent, and the optional listener2 is told REMOVED.
 */
package com.torlevel.eldanex.contacts.ui;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JOptionPane;

import com.torlevel.eldanex.core.ConversationManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;

@SuppressWarnings("serial")
final public class GroupMemberRow extends ContactPanel {
	private Map members;
	private PairHandler listener2;


	/**
	 * Create new group member row
	 * @param members
	 * @param contact
	 */
	public GroupMemberRow(MainView mainFrame, Map members, Map contact) {
		super(mainFrame, contact);
		this.members = members;
		// Passing null removes the transfer handler, so member rows do not take part in drag or
		// clipboard transfer.
		this.setTransferHandler(null);
	}


	@Override
	protected final void removeContact() {
		int result;
		if ((result = JOptionPane.showConfirmDialog(GroupMemberRow.this,
		    new StringBuilder("Remove ").append(nameLabel.getText()).append("?").toString(), "Remove Member", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) == JOptionPane.YES_OPTION) {

			// session.refresh and session.reset bracket the removal. An exception skips the
			// remaining steps, but reset still runs because the catch handles it.
			session.refresh();
			try {
				SessionManager.getInstance().replaceRecord((String) members.get(ProtocolKeys.groupId),
				    (String) contact.get(ProtocolKeys.ownerId),
				    (String) contact.get(ProtocolKeys.deviceKey));
				// nameUUIDFromBytes gives a name-based UUID from the id's bytes in the platform
				// default charset, so a given group id always maps to the same second key.
				final String groupId = UUID.nameUUIDFromBytes(((String) members.get(ProtocolKeys.groupId)).getBytes()).toString();
				SessionManager.getInstance().replaceRecord(groupId,
				    (String) contact.get(ProtocolKeys.ownerId),
				    (String) contact.get(ProtocolKeys.deviceKey));
				ConversationManager.getInstance();
				ConversationManager.deliverPending((String) members.get(ProtocolKeys.groupId),
				    (String) contact.get(ProtocolKeys.ownerId),
				    (String) contact.get(ProtocolKeys.deviceKey));
				(this.getParent()).remove(this);
				// listener2 is optional, and its exceptions are swallowed here so they do not
				// reach the outer catch and show the error dialog.
				if (this.listener2 != null) {
					try {
						this.listener2.handle(EventType.REMOVED, contact);
					} catch (Exception e) {
						/* do nothing */
					}
				}
			} catch (Exception e) {
				// If any earlier step throws, the steps after it are skipped, so the row stays
				// visible and listener2 is not notified.
				JOptionPane.showMessageDialog(GroupMemberRow.this, "Could not remove member.", "Remove Member", JOptionPane.ERROR_MESSAGE);
			}
			session.reset();
		}
	}


	@Override
	final void saveMessages(List messages) {
		super.saveMessages(messages);
	}


	/**
	 * GroupPanel.loadMembers passes its own listener here, and it receives EventType.REMOVED with
	 * the contact map after a successful removal.
	 */
	public final void setListener(final PairHandler listener2) {
		this.listener2 = listener2;
	}
}
