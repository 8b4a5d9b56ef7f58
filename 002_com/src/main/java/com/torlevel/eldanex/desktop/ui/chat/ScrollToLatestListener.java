/*
 * Scrolls the transcript to its bottom once after each appended message; the pending flag waits
 * until the scroll bar stops adjusting, so the jump uses the final layout height.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class ScrollToLatestListener implements AdjustmentListener {

    private ChatFrame chat = null;

    ScrollToLatestListener(final ChatFrame chatFrame) {
        chat = chatFrame;
    }

    @Override
    public final void adjustmentValueChanged(AdjustmentEvent e) {
        if (chat.scrollPending.get()) {
            if (!e.getValueIsAdjusting()) {
                chat.scrollPending.set(false);
                chat.chatPane.scrollRectToVisible(new Rectangle(0, chat.chatPane.getHeight(), chat.chatPane.getWidth(), chat.chatPane.getHeight()));
            }
        }
    }
}
