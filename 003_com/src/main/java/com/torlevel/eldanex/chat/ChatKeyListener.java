/*
 * Handles keys in the chat input. Enter sends the whole input through ChatFrame.appendHtml instead
 * of adding a newline. Tab inserts four non-breaking spaces at the caret instead of its normal
 * action.
 */
package com.torlevel.eldanex.chat;

import com.torlevel.eldanex.ui.editor.ShortcutKeyListener;

import java.awt.event.KeyEvent;

final class ChatKeyListener extends ShortcutKeyListener {

	private ChatFrame frame;

	private boolean flag = false;

	public ChatKeyListener(ChatFrame chatFrame) {
		this.frame = chatFrame;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			this.frame.appendHtml(this.frame.inputPane.textPane.getText());
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB) {

			try {
				this.frame.inputPane.getDocument().insertString(this.frame.inputPane.textPane.getCaretPosition(), "\u00a0\u00a0\u00a0\u00a0",
						this.frame.inputPane.getEditorKit().getInputAttributes());
			} catch (Exception ex) {
				// Ignore
			}

			e.consume();
		}

		// This runs after every key, including the consumed ones, and reapplies the editor's input
		// attributes.
		if (frame.inputPane.getDocument() != null) {
			frame.inputPane.applyInputAttributes();
		}
	}

	@Override
	public final void keyReleased(KeyEvent e) {

	}

}
