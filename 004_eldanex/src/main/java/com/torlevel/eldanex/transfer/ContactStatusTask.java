/*
 * Background thread that marks every contact node in the client's document as offline, requests
 * that contact's profile, and then fires one CONTACTSTATUSCHANGED event.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Contact Status checker
 */
final class ContactStatusTask extends Thread {
	private EldanexClient client;
	
	ContactStatusTask(EldanexClient client) {
		this.client = client;
	}
	
	@Override
	public final void run() {
		List contactNodes = client.doc.selectNodes("/contacts/contact");
		for (int r = 0; r < contactNodes.size(); r++) {
			Node contactNode = (Node) contactNodes.get(r);
			String userId = client.doc.getTextOf(contactNode, "USERID");
			// Errors for one contact are dropped, so the loop still reaches the remaining contacts
			// and the final event.
			try {
				client.doc.setChildText(contactNode, "ISONLINE", AccountApi.FALSE_TEXT);
				client.sendProfile(userId);
			} catch (Exception e) {}
		}
		EldanexClient.getInstance().fireEvent(EventType.CONTACTSTATUSCHANGED, "");
	}
}
