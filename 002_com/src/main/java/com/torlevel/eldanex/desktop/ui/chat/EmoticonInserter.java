/*
 * Inserts an emoticon as an HTML img tag at the caret of the chat frame currently selected on the
 * panel's desktop. The event object is the image name and the id argument is ignored. If no chat
 * frame is selected, the resulting exception is only printed.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.core.Callback;

import javax.swing.text.html.HTML;

final class EmoticonInserter implements Callback {

    private EmoticonPanel panel = null;

    EmoticonInserter(final EmoticonPanel emoticonPanel) {
        this.panel = emoticonPanel;
    }

    @Override
    public final void accept(Object id, Object eventObject) {
        final String name = (String) eventObject;
        try {
            final ChatFrame frame = ChatFrame.class.cast(panel.desktop.getSelectedFrame());
            frame.inputHelper.getEditorKit().insertHTML(frame.inputHelper.getDocument(), frame.inputHelper.getTextPane().getCaretPosition(), "<img src=\"" + name + "\">", 0, 0, HTML.Tag.IMG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
