/*
 * Loads the contacts panel's list off the event thread. doInBackground fetches all contacts, skips
 * those that fail the keyword or online-only filter, and publishes a ContactPanel for each
 * remaining one. process runs on the event thread: it appends those panels and notes the one whose
 * e-mail matches the last-selected address. done clears the busy flag. Only on the panel's first
 * load, it also removes the loading label, opens the conversation view for the selected contact
 * and marks its item.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.compose.ConversationPanel;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.jallevel.common.util.RegexUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.SwingWorker;

final class ContactsLoader extends SwingWorker {
	private ContactsPanel3 target;

	ContactsLoader(ContactsPanel3 target) {
		this.target=target;
	}

	private Boolean loadContacts() {
		// load contacts
		try {
			// get all contacts
			List contacts = ContactManager.getInstance().getAllContacts();
			for (Object o : contacts) {
				Map contact = Map.class.cast(o);
				// if keyword specified, check keyword
				try {
					StringBuilder data = new StringBuilder();
					for (Iterator iterator = contact.values().iterator(); iterator
							.hasNext();) {
						data.append((String) iterator.next());
						// append delimiter
						if (iterator.hasNext())
							data.append("|");
					}
					// case insensitive text
					if (target.filterKeyword != null
							&& !target.filterKeyword.isEmpty()
							&& !RegexUtils.matches(data.toString()
									.toLowerCase(), target.filterKeyword)) {
						// continue to next contact
						continue;
					}
				} catch (Exception ex) {
				}
				// if only online contacts
				if (target.filterOnlineOnly
						&& !ContactManager.getInstance().isConnected(
								(String) contact.get(ProtocolKeys.userId),
								(String) contact.get(ProtocolKeys.email))) {
					// continue
					continue;
				}
				// create panel
				ContactPanel item = new ContactPanel(target.context, contact,
						target.eventListener);
				// publish hands the item to process on the event thread, possibly batched with
				// other items into one chunk list.
				try {
					publish(item);
				} catch (Throwable ex) {
					// do nothing
				}
			}
			// set last selected
			if (target.selectedContact == null && contacts != null
					&& !contacts.isEmpty())
				target.selectedContact = (Map) contacts.get(0);
		} catch (Exception ex) {
		}
		// Always returns true. A failed fetch is swallowed, leaving whatever was already
		// published; if nothing was selected, the first fetched contact became the selection just
		// above.
		return true;
	}

	@Override
	protected final void process(List chunks) {
		// add to list
		for (Object o : chunks) {
			try {

				ContactPanel item = ContactPanel.class.cast(o);
				// add item
				target.contactList.addItem(item);
				// check last selected
				if (((String) item.contact.get(ProtocolKeys.email))
						.equalsIgnoreCase(target.lastSelectedEmail)) {
					// A case-insensitive match on lastSelectedEmail overrides the first-contact
					// fallback, whichever of the two runs first.
					target.selectedItem = item;
					target.selectedContact = item.contact;
				}

			} catch (Exception ex) {

			}
		}
	}

	@Override
	protected final void done() {
		// Cleared first so the check below can claim the flag for opening the detail view.
		target.busy.set(false);
		try {
			// select last selected
			if (!target.initialLoadDone) {
				// set flag
				target.initialLoadDone = true;
				// remove loading label
				target.contactList.removeItem(target.loadingLabel);
				// select item
				if (target.selectedItem == null)
					target.selectedItem = (ContactPanel) target.contactList
							.getFirstItem();
				// show last selected
				if (!target.busy.get()) {
					// Held while the old view is retired and the new one built, so
					// ContactsEventHandler ignores contact clicks meanwhile.
					target.busy.set(true);
					try {
						if (target.detailPanel != null)
							target.detailPanel.perform();
					} catch (Exception ex) {
						// do nothing
					}
					try {
						// When no contact was loaded, selectedContact is null; the resulting
						// exception is swallowed and the right side stays as it was.
						target.detailPanel = new ConversationPanel(com.torlevel.eldanex.data.ContactLoader.toItem(com.torlevel.eldanex.core.SessionManager.getInstance().getSummary(com.torlevel.eldanex.core.ConversationManager.conversationKey((String) target.selectedContact.get(com.torlevel.eldanex.core.ProtocolKeys.key)))), null, target.context);
						target.detailPanel.setBorder(BorderFactory
								.createEmptyBorder(0, 5, 0, 5));
						target.splitPane.setRightComponent(target.detailPanel);
					} catch (Exception ex) {
					} finally {
						target.busy.set(false);
					}
				}

				// Runs even when the view could not be built; if no saved e-mail matched,
				// selectedItem was taken from the list's first item above.
				ContactPanel.select(target.selectedItem);
			}
		} catch (Exception ex) {

		}
	}

	@Override
	protected final Object doInBackground() {
		return loadContacts();
	}

}
