/*
 * Thread that sends one space message and then pushes the space list to each user id. The two
 * message options are read from the options map as strings, and a missing or unparsable value
 * leaves them false. The send is skipped when the recipient list is empty. A send failure is
 * swallowed, so the space list loop still runs.
 */
package com.torlevel.eldanex.transfer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Outgoing message transmitter
 */
final class RecipientNotifier extends Thread {
	private Map options;
	private String body;
	private List recipients;
	private EldanexClient client;
	private Collection userIds;
	private String subject;
	private String spaceId;
	
	/**
	 * Initialize with subject, body and message options
	 */
	RecipientNotifier(EldanexClient client, Map options, List recipients, String spaceId,
			String subject, String body, Collection userIds) {
		this.client = client;
		this.options = options;
		this.recipients = recipients;
		this.spaceId = spaceId;
		this.subject = subject;
		this.body = body;
		this.userIds = userIds;
	}
	
	@Override
	public final void run() {
		boolean allowWebApp = false;
		try {
			allowWebApp = Boolean.parseBoolean((String) options.get("MSGOPT_ALLOWWEBAPP"));
		} catch (Exception e) { }
		
		boolean emailCopySelf = false;
		try {
			emailCopySelf = Boolean.parseBoolean((String) options.get("MSGOPT_EMAILCOPYSELF"));
		} catch (Exception e) { }
		
		if (!recipients.isEmpty()) { //Send the message only if there are recipients
			try {
				// The recipient count comes from recipients.size(), while userIds is the
				// collection passed as the addressees.
				client.sendSpaceMessage(spaceId, subject, body, userIds, 
						recipients.size(), allowWebApp, emailCopySelf);
			} catch (Exception e) { }
		}
		// This loop runs whether or not a message was sent above.
		for (Iterator it = userIds.iterator(); it.hasNext(); ) {
			String userId = (String) it.next();
			client.sendSpaceList(userId);
		}
	}
}
