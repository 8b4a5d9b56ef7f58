/*
 * Handles an incoming chat payload. It adds the Chat tab with its icon, then hands the sender's
 * contact map and the raw parameter map to the chat panel. Last, it shows a popup titled with the
 * sender's display name, whose body is the message filtered, stripped of HTML and passed to
 * TextUtil.truncate with 0 and 100.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.TextUtil;
import com.torlevel.eldanex.storage.ReceiveRuleController;
import com.jallevel.common.util.Constants;

import java.util.Map;

import javax.swing.ImageIcon;

final class ChatNotifier implements Runnable {

	
	private ClientEventDispatcher owner;
	private Object payload;

	ChatNotifier(ClientEventDispatcher dispatcher, Object payload) {
		
		this.owner = dispatcher;
		this.payload = payload;
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		
		// Any failure, such as a payload that is not a Map or a missing icon resource, ends the
		// task silently; steps already done stay done.
		try {
				
			final Map params = (Map)this.payload;
			final String fromUser = (String)params.get(ProtocolKeys.from);
			final String deviceIdFrom = (String)params.get(ProtocolKeys.deviceIdFrom);
			
			// Alert
			this.owner.frame.tabs.addTab("Chat", 
					new ImageIcon(getClass().getResource("/icons/chat-24.png")), this.owner.frame.chatPanel, true, true, null);  //$NON-NLS-1$
			
			// Message
			this.owner.frame.chatPanel.receiveMessage(ContactManager.getInstance().getContactMap(fromUser, deviceIdFrom), params);

			// Popup
			this.owner.frame.showNotification(ContactManager.getInstance().getDisplayName(fromUser) + " says", 
					TextUtil.truncate(ReceiveRuleController.stripHtml(ReceiveRuleController.filterHtml((String)params.get(ProtocolKeys.message), false, false, false)), 0, 100),
					Constants.DEFAULT_TYPE);
			
			
		} catch (Exception e) {}

		
	}

}
