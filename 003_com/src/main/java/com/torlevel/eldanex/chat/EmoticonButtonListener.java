/*
 * Opens the shared emoticon picker over the session's main frame, handing it the chat panel's
 * EmoticonInserter so the chosen emoticon gets inserted.
 */
package com.torlevel.eldanex.chat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EmoticonButtonListener implements ActionListener {

    private ChatPanel owner;

    EmoticonButtonListener(ChatPanel panel){
	owner =  panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
	EmoticonPicker.showPicker(owner.session.getFrame(), owner.emoticonListener);
    }
}
