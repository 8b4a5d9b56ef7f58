package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;

/**
 * Goes through refresh() rather than reloadMembers, because status events may arrive off the event
 * dispatch thread.
 */
final class ContactStatusListener implements PairHandler {
	
	/** Contacts panel*/
	private MembersPanel membersPanel;
	
	/**
	 * Constructs listener to capture contact status 
	 * changed events
	 * @param membersPanel
	 */
	ContactStatusListener(MembersPanel membersPanel) {
		this.membersPanel = membersPanel;
	}
	
	/**
	 * Re-load contacts when contact's status changes
	 * @param key
	 * @param payload
	 */
	@Override
	public void handle(Object key, Object payload) {
		// The key is cast to EventType, and every other event type is ignored.
		switch ((EventType)key) {
		case CONTACTSTATUSCHANGED:
			//refresh display
			membersPanel.refresh();
			
			break;
		default:
			break;
		}
	}
	
}
