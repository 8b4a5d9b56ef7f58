/*
 * Opens the emotion picker over the panel's window frame when the toolbar button fires, so picks
 * reach the panel's emotion listener.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EmotionButtonListener implements ActionListener {
	private EmotionPanel panel;

	EmotionButtonListener(EmotionPanel emotionPanel) {
		panel = emotionPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		EmotionPicker.show(panel.window.getFrame(), panel.emotionListener);
	}
}
