/*
 * When a chat frame closes, releases its message view and removes its device-id entry from the
 * owner's frame map, so the next message for that device creates a fresh frame.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

final class ChatFrameCloseListener extends InternalFrameAdapter {
	private ChatFrame frame;
	private EmotionPanel owner;

	ChatFrameCloseListener(EmotionPanel panel, ChatFrame chatFrame) {
		super();
		owner = panel;
		frame = chatFrame;
	}

	@Override
	public final void internalFrameClosed(InternalFrameEvent e) {
		frame.messageView.release();
		owner.frames.remove(frame.session.get("DEVICEID"));
	}
}
