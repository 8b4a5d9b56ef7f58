package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.ProtocolKeys;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Opens the Chat tab and shows one chat entry whose message text is messageText. params is passed as
 * the contact map.
 */
final class ChatOpenTask implements Runnable {

	private MainPanel panel;
	private String messageText;
	private Map params;
	
	
	ChatOpenTask (MainPanel mainPanel, String messageText, Map params) {
		
		this.panel = mainPanel;
		this.messageText = messageText;
		this.params = params;
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		
		try {
			
			// Alert
			this.panel.tabs.addTab(
					"Chat",
					new ImageIcon(getClass().getResource("/icons/chat-24.png")), 
					this.panel.chatPanel, true, true, null);
			
			// The map holds only the message key, the same key ChatNotifier reads from its
			// payload.
			final HashMap copy = new HashMap();
			copy.put(ProtocolKeys.message, this.messageText);
			
			this.panel.chatPanel.receiveMessage(this.params, copy);
			
		} catch (Exception e) {}
		
	}

	
	
}
