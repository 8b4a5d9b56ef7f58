/*
 * Appends buffered text to a chat frame, under the frame's title as sender, when run; the builder
 * is converted only then, so edits made before running still show.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.core.EldanexService;

final class AppendMessageTask implements Runnable {

    private ChatFrame chat = null;

    private StringBuilder builder = null;

    AppendMessageTask(final ChatFrame chatFrame, final StringBuilder text) {
        chat = chatFrame;
        builder = text;
    }

    @Override
    public final void run() {
        chat.appendMessage(chat.title, builder.toString());
    }
}
