/*
 * Handles keys in the chat input. Enter sends the input HTML and Ctrl+Enter adds a newline. Tab
 * inserts four non-breaking spaces, and Ctrl+V pastes clipboard text with the current input
 * attributes. The Ctrl state is tracked by hand in ctrlDown across keyPressed and keyReleased, and
 * the input style is reapplied after every key press.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Handle keyboard events for chat
 */
final class KeyHandler extends KeyAdapter {

	/**
	 * Set when Ctrl is pressed and cleared only when Ctrl is released.
	 */
	private boolean ctrlDown = false;
	private ChatFrame chatFrame;

	public KeyHandler(ChatFrame chatFrame) {
		this.chatFrame = chatFrame;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Enter is always consumed so the editor never inserts its own break; with Ctrl held,
		// keyReleased adds the newline instead.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (!ctrlDown)
				chatFrame.sendMessage(chatFrame.inputHelper.getHtml());

			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
			ctrlDown = true;
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
			// insert tab as non-breaking spaces
			try {
					// The event is consumed only if the insert succeeds; on failure, Tab is left
					// to the editor's default handling.
					chatFrame.inputHelper.getDocument().insertString(
							chatFrame.inputHelper.getTextPane().getCaretPosition(),
							"\u00a0\u00a0\u00a0\u00a0", chatFrame.inputHelper.getEditorKit().getInputAttributes());
				e.consume();
			} catch (Exception e1) {
			}

		} else if (e.getKeyCode() == KeyEvent.VK_V) {
			if (ctrlDown) {
				Clipboard clipboard = Toolkit.getDefaultToolkit()
						.getSystemClipboard();
				Transferable transferable = clipboard.getContents(null);

				if (transferable != null) {
					try {
						// Only text flavours are pasted; other clipboard content inserts nothing,
						// but the key is still consumed.
						if (transferable
								.isDataFlavorSupported(DataFlavor.stringFlavor)) {
							String s = (String) transferable
									.getTransferData(DataFlavor.stringFlavor);
						
								chatFrame.inputHelper.getDocument().insertString(
										chatFrame.inputHelper.getTextPane().getCaretPosition(), s,
										chatFrame.inputHelper.getEditorKit().getInputAttributes());
							}

					} catch (Exception e1) {
					}
				}
				e.consume();
			} else {
				// V without Ctrl falls through and is typed normally.
				super.keyPressed(e);
			}
		}
		// Runs after every key press, including those consumed above.
		if (chatFrame.inputHelper.getDocument() != null) {
			chatFrame.inputHelper.applyInputStyle();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (ctrlDown) {
			// Enter released while Ctrl is held inserts the newline at the caret.
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				try {
					chatFrame.inputHelper.getDocument().insertString(chatFrame.inputHelper.getTextPane().getCaretPosition(), "\n",
							chatFrame.inputHelper.getEditorKit().getInputAttributes());
					
				} catch (Exception e1) {
				}
			}
			// Only a Ctrl release clears the flag; every release while Ctrl is down is consumed.
			if (e.getKeyCode() == KeyEvent.VK_CONTROL) ctrlDown = false;
			e.consume();
		}
	}

}
