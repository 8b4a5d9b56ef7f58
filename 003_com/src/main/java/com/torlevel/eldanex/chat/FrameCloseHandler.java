/*
 * Once a conversation frame is disposed, clears its chat pane and drops it from the panel's frame
 * map, so the next message for that key builds a new frame.
 */
package com.torlevel.eldanex.chat;

import com.torlevel.eldanex.core.ProtocolKeys;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

final class FrameCloseHandler extends InternalFrameAdapter {

    private ChatPanel panel;
    private ChatFrame frame;

    FrameCloseHandler(ChatPanel panel, ChatFrame frame){
	this.panel =  panel;
	this.frame =   frame;
    }

    @Override
    public final void internalFrameClosed(InternalFrameEvent e) {
	frame.chatPane.clear();
	panel.frames.remove(frame.config.get(ProtocolKeys.key));
    }
}
