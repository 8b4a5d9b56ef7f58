/*
 * Handles keys in a chat input. Enter sends, Ctrl+Enter inserts a newline, Tab inserts four
 * non-breaking spaces, and Ctrl+V pastes clipboard text as plain text. The Control state is
 * tracked by hand across press and release events.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ChatKeyListener extends KeyAdapter {
	/**
	 * Set when Control is pressed and cleared only when it is released. While set, it changes what
	 * Enter and V do.
	 */
	private boolean ctrlDown = false;
	private ChatFrame chat;

	public ChatKeyListener(ChatFrame chatFrame) {
		super();
		chat = chatFrame;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// With Control held, Enter is only consumed here; the newline is added in keyReleased.
			if (!ctrlDown) {
				chat.sendMessage(chat.inputPane.getMessageText());
			}
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
			ctrlDown = true;
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
			try {
				chat.inputPane.getHtmlDocument().insertString(
				chat.inputPane.getTextPane().getCaretPosition(),
				"\u00a0\u00a0\u00a0\u00a0",
				chat.inputPane.getHtmlEditorKit().getInputAttributes());
				e.consume();
			} catch (Exception e2) {}
		} else if (e.getKeyCode() == KeyEvent.VK_V) {
			if (ctrlDown) {
				Transferable content = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
				if (content != null) {
					try {
						if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
							String s = (String)content.getTransferData(DataFlavor.stringFlavor);
							chat.inputPane.getHtmlDocument().insertString(
						chat.inputPane.getTextPane().getCaretPosition(),
						s,
						chat.inputPane.getHtmlEditorKit().getInputAttributes());
						}
					} catch (Exception e3) {}
				}
				e.consume();
			} else {
				// Plain V is not consumed, so the text pane types it normally.
				super.keyPressed(e);
			}
		}
		// Notified after every pressed key, handled or not, whenever the document exists.
		if (chat.inputPane.getHtmlDocument() != null) chat.inputPane.onContentChanged();
	}

	
	@Override
	public final void keyReleased(KeyEvent e) {
		// Releases are consumed only while Control is tracked as down.
		if (ctrlDown) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				try {
					chat.inputPane.getHtmlDocument().insertString(
						chat.inputPane.getTextPane().getCaretPosition(),
						"\n",
						chat.inputPane.getHtmlEditorKit().getInputAttributes());
				} catch (Exception e2) {}
			}
			if (e.getKeyCode() == KeyEvent.VK_CONTROL) ctrlDown = false;
			e.consume();
		}
	}
}
