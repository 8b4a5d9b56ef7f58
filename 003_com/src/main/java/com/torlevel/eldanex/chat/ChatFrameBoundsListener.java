/*
 * Saves a chat frame's position and size to preferences on every move and resize, under keys
 * prefixed with the contact's device id. For example, if device "d1" is moved to (30, 40), it
 * stores "d1-chat-locn-x"="30" and "d1-chat-locn-y"="40". ChatFrame's constructor reads the same
 * keys back with getInt.
 */
package com.torlevel.eldanex.chat;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ChatFrameBoundsListener extends ComponentAdapter {

	private ChatFrame frame;

	ChatFrameBoundsListener(ChatFrame chatFrame) {
		this.frame = chatFrame;
	}

	@Override
	public final void componentMoved(ComponentEvent e) {
		super.componentMoved(e);

		Point newPoint = this.frame.getLocation();

		Preferences.put((String) this.frame.config.get(ProtocolKeys.deviceId) + "-chat-locn-x", newPoint.x + "");
		Preferences.put((String) this.frame.config.get(ProtocolKeys.deviceId) + "-chat-locn-y", newPoint.y + "");

	}

	@Override
	public final void componentResized(ComponentEvent e) {
		super.componentResized(e);

		Dimension size = this.frame.getSize();
		Preferences.put((String) this.frame.config.get(ProtocolKeys.deviceId) + "-chat-dim-h", size.height + "");
		Preferences.put((String) this.frame.config.get(ProtocolKeys.deviceId) + "-chat-dim-w", size.width + "");

	}

}
