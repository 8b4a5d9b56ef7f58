/*
 * Routes contact events and navigation commands to the contacts panel, comparing the source's text
 * to each name while ignoring case. Removal and status-change events reload the list. A clicked
 * contact replaces the conversation view on the right. Filter commands update the keyword or the
 * online-only flag and then reload. The panel's busy flag stops a click from overlapping a load or
 * another view switch.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.compose.ConversationPanel;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;

import java.util.Map;

import javax.swing.BorderFactory;

final class ContactsEventHandler implements PairHandler {
	private ContactsPanel3 target;

	ContactsEventHandler(ContactsPanel3 target) {
		this.target=target;
	}

	@Override
	public final void handle(Object source, Object data) {
		// when a contact is removed or changes status, just reload the contacts
		if (source.toString().equalsIgnoreCase(EventType.REMOVED.name())
				|| source.toString().equalsIgnoreCase(
						EventType.CONTACTSTATUSCHANGED.name())
				|| source.toString().equalsIgnoreCase(EventType.REMOVED.name())) {
			target.reloadContacts();
		} else {
			if (source.toString().equalsIgnoreCase(
					NavigationTarget.CONTACT_CLICKED.name())) {
				final Map selected = Map.class.cast(data);
				// A click is ignored while a reload, sync or other view switch holds the flag; the
				// finally below clears it again.
				if (target.busy.get())
					return;
				target.busy.set(true);
				try {
					// The old view's perform runs before it is replaced; a failure there is
					// swallowed so the new view is still built.
					if (target.detailPanel != null)
						target.detailPanel.perform();
				} catch (Exception ex) {
					// do nothing
				}
				try {
					// Builds the view from the session summary for the conversation key derived
					// from the clicked contact's key entry; on failure the right side is left
					// empty rather than showing the old view.
					target.detailPanel = new ConversationPanel(com.torlevel.eldanex.data.ContactLoader.toItem(com.torlevel.eldanex.core.SessionManager.getInstance().getSummary(com.torlevel.eldanex.core.ConversationManager.conversationKey((String) selected.get(com.torlevel.eldanex.core.ProtocolKeys.key)))), null, target.context);
					target.detailPanel.setBorder(BorderFactory
							.createEmptyBorder(0, 5, 0, 5));
					target.splitPane.setRightComponent(target.detailPanel);
				} catch (Exception ex) {
					ex.printStackTrace();
					target.detailPanel = null;
					target.splitPane.setRightComponent(null);
				} finally {
					target.busy.set(false);
				}
			} else {
				if (source.toString().equalsIgnoreCase(
						NavigationTarget.CONTACT_FILTER_KEYWORD.name())) {
					// Lower-cased to match the lower-cased contact text that the loader tests
					// against.
					try {
						// set filter keyword
						target.filterKeyword = data.toString()
								.toLowerCase();
						target.reloadContacts();
					} catch (Exception ex) {
						// do nothing
					}
				} else {
					if (source.toString().equalsIgnoreCase(
							NavigationTarget.CONTACT_FILTER_ONLINE.name())) {
						// A null or non-Boolean value throws here; the exception is swallowed,
						// leaving the filter and the list unchanged.
						try {
							// set online filter
							target.filterOnlineOnly = (Boolean) data;
							target.reloadContacts();
						} catch (Exception ex) {
							// do nothing
						}
					}
				}
			}
		}
	}
}
