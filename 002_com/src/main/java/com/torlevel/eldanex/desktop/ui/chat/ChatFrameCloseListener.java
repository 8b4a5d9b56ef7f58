/*
 * When a chat frame closes, removes it by value from the shared device-to-frame map, so the next
 * message for that device builds a fresh frame instead of finding the disposed one.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import java.util.Map;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

final class ChatFrameCloseListener extends InternalFrameAdapter {

    private ChatFrame frame = null;
    private Map frames = null;

    ChatFrameCloseListener(final Map chatFrames, final ChatFrame chatFrame) {
        frames = chatFrames;
        frame = chatFrame;
    }

    @Override
    public final void internalFrameClosed(InternalFrameEvent e) {
        frames.values().remove(frame);
    }
}
