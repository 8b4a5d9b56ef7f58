package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.ProtocolKeys;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Opens the Chat tab and shows one chat entry whose message text is firstName. params is passed as
 * the contact map.
 */
final class ChatOpenTask implements Runnable {

	private MainPanel yourPanel;
	private String firstName;
	private Map params;
	
	
	ChatOpenTask (MainPanel anotherPanel, String firstName, Map params) {
		
		this.yourPanel = anotherPanel;
		this.firstName = firstName;
		this.params = params;
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		
		try {
			
			// Alert
			this.yourPanel.tabs.addTab(
					"Chat",
					new ImageIcon(getClass().getResource("/icons/chat-24.png")), 
					this.yourPanel.transferSession, true, true, null);
			
			// The map holds only the message key, the same key ChatNotifier reads from its
			// payload.
			final HashMap copy = new HashMap();
			copy.put(ProtocolKeys.message, this.firstName);
			
			this.yourPanel.transferSession.receiveMessage(this.params, copy);
			
		} catch (Exception e) {}
		
	}

	
	
}
