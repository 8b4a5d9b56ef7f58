package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.transfer.ClientListener;
import com.torlevel.eldanex.transfer.EventType;

import javax.swing.text.html.HTML;

final class EmotionSelectionListener implements ClientListener {
	private EmotionPanel panel;

	EmotionSelectionListener(EmotionPanel emotionPanel) {
		panel = emotionPanel;
	}

	
	@Override
	public final void onSelected(EventType type, Object url) {
		String imageUrl = (String)url;
		try {
			ChatFrame chat = ChatFrame.class.cast(panel.desktop.getSelectedFrame());
			chat.insertIntoInput(new StringBuilder("<img src=\"").append(imageUrl).append("\">").toString(), HTML.Tag.IMG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
