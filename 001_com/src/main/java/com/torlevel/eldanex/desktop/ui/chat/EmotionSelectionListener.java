/*
 * Inserts a chosen emotion as an HTML img tag at the caret of the chat frame currently selected on
 * the panel's desktop.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.transfer.EventListener;
import com.torlevel.eldanex.core.EventType;

import javax.swing.text.html.HTML;

final class EmotionSelectionListener implements EventListener {
	private EmotionPanel panel;

	EmotionSelectionListener(EmotionPanel emotionPanel) {
		panel = emotionPanel;
	}

	
	@Override
	public final void onEvent(EventType type, Object url) {
		String imageUrl = (String)url;
		try {
			// With no selected frame this yields null, the next call throws, and the exception is
			// printed with nothing inserted.
			ChatFrame chat = ChatFrame.class.cast(panel.desktop.getSelectedFrame());
			chat.inputHelper.getEditorKit().insertHTML(chat.inputHelper.getDocument(), chat.inputHelper.getTextPane().getCaretPosition(), new StringBuilder("<img src=\"").append(imageUrl).append("\">").toString(), 0, 0, HTML.Tag.IMG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
