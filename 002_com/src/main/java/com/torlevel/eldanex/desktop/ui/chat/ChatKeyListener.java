/*
 * Handles keys for a chat frame's input pane. Enter sends the pane's HTML, Ctrl+Enter adds a
 * newline, Tab inserts four non-breaking spaces, and Ctrl+V pastes plain text from the system
 * clipboard. The listener tracks Control itself, in a flag set on press and cleared on release,
 * and reapplies the input style after every key press.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ChatKeyListener extends KeyAdapter {
    private ChatFrame chatFrame = null;

    /**
     * True between a Control press and its release; it separates Enter from Ctrl+Enter and detects
     * Ctrl+V.
     */
    private boolean ctrlDown = false;

    public ChatKeyListener(ChatFrame chat) {
        this.chatFrame = chat;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (!ctrlDown) {
                // Only plain Enter sends; with Control held nothing is sent here, and keyReleased
                // inserts the newline instead.
                chatFrame.sendMessage(chatFrame.inputHelper.getHtml());
            }
            // Consumed in both cases, so the text pane never inserts its own line break on Enter.
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
            ctrlDown = true;
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
            try {
                // Non-breaking spaces are used so the HTML document keeps all four instead of
                // collapsing them into one.
                chatFrame.inputHelper.getDocument()
                    .insertString(
                        chatFrame.inputHelper.getTextPane()
                            .getCaretPosition(),
                        "\u00a0\u00a0\u00a0\u00a0",
                        chatFrame.inputHelper
                            .getEditorKit()
                            .getInputAttributes());
                e.consume();
            } catch (Exception ignore) {
            }
        } else if (e.getKeyCode() == KeyEvent.VK_V) {
            if (ctrlDown) {
                Transferable t;
                if ((t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null)) != null) {
                    try {
                        if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                            String text = (String) t.getTransferData(DataFlavor.stringFlavor);
                            // Only string content is pasted, at the caret and with the current
                            // input attributes; other clipboard content is ignored.
                            chatFrame.inputHelper.getDocument().insertString(chatFrame.inputHelper.getTextPane().getCaretPosition(), text, chatFrame.inputHelper.getEditorKit().getInputAttributes());
                        }
                    } catch (Exception ignore) {
                    }
                }
                e.consume();
            } else {
                super.keyPressed(e);
            }
        }
        // Runs after every key press, handled or not, so newly typed text keeps the input style.
        if (chatFrame.inputHelper.getDocument() != null) {
            chatFrame.inputHelper.applyInputStyle();
        }
    }

    @Override
    public final void keyReleased(final KeyEvent e) {
        if (ctrlDown) {
            // The newline for Ctrl+Enter is added on release, because keyPressed consumed the
            // Enter press.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                try {
                    chatFrame.inputHelper.getDocument().insertString(chatFrame.inputHelper.getTextPane().getCaretPosition(), "\n", chatFrame.inputHelper.getEditorKit().getInputAttributes());
                } catch (Exception ignore) {
                }
            }
            if (e.getKeyCode() == KeyEvent.VK_CONTROL) ctrlDown = false;
            // While Control is held, every release is consumed, including the release of Control
            // itself.
            e.consume();
        }
    }
}
