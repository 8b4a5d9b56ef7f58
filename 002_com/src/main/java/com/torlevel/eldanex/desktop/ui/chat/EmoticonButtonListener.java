/*
 * Opens the shared emoticon picker beside the main window's frame and points picker clicks at the
 * panel's callback, which inserts the chosen image into the selected chat.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EmoticonButtonListener implements ActionListener {

    private EmoticonPanel panel = null;

    EmoticonButtonListener(final EmoticonPanel emoticonPanel) {
        panel = emoticonPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        EmoticonPicker.showPicker(panel.mainWindow.getFrame(), panel.emoticonCallback);
    }
}
