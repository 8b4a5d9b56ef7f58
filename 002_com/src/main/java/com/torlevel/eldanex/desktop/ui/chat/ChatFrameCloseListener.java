package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.core.EldanexService;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

final class ChatFrameCloseListener extends InternalFrameAdapter {

    private ChatFrame frame = null;
    private EmoticonPanel panel = null;

    ChatFrameCloseListener(final EmoticonPanel emoticonPanel, final ChatFrame chatFrame) {
        panel = emoticonPanel;
        frame = chatFrame;
    }

    @Override
    public final void internalFrameClosed(InternalFrameEvent e) {
        panel.frames.values().remove(frame);
    }
}
