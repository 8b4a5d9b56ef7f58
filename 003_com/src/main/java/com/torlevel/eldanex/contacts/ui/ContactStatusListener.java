/*
 * Connects the event bus to ContactsPanel: a CONTACTSTATUSCHANGED event refreshes the panel, and
 * every other event type is ignored.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;

final class ContactStatusListener implements PairHandler {
	private ContactsPanel panel;


	ContactStatusListener(ContactsPanel panel) {
		this.panel = panel;
	}


	@Override
	public final void handle(Object eventName, Object owner) {
		// eventName must be an EventType; anything else fails the cast, and null fails at the
		// switch.
		EventType type = (EventType) eventName;
		switch (type) {
		case CONTACTSTATUSCHANGED:
			this.panel.refresh();
			break;
		default:
			break;
		}
	}

}
