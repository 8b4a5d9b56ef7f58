/*
 * Rebuilds a conversation panel's message list as a SwingWorker. The background step hands all of
 * its work to the Swing event thread with invokeAndWait. On that thread it clears the list, shows
 * the panel's loading icon, and publishes one MessagePanel per entry plus a non-editable panel for
 * the conversation itself. process appends the published panels in order. done removes the icon,
 * reports any failure and clears the panel's syncing flag.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.model.FileSelection;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

//
// ConversationLoader
//
// Fills the conversation's message list with MessagePanels.
//

final class ConversationLoader extends SwingWorker<Boolean, MessagePanel> {
	
	// Construction.
	ConversationLoader(ConversationPanel source, List<FileSelection> messages) {
		super();
		conversationPanel = source;
		this.messages = messages;
	}

	// Process the display.
	private Boolean loadMessages() {
		try {
			SwingUtilities.invokeAndWait(() -> {
			conversationPanel.messageContainer.removeAllItems();
			conversationPanel.messageContainer.add(conversationPanel.iconLabel);
			MessagePanel messageEditor = new MessagePanel(
				conversationPanel.conversation, 
				conversationPanel.tabs,
				conversationPanel.host, 
				false
			);
			
			// Index 1 is "Show Oldest First", so the conversation's own panel goes above the
			// comments.
			if (conversationPanel.sortOrder.getSelectedIndex() == 1) publish(messageEditor);
			
            for (FileSelection item : messages) {
                MessagePanel comment = new MessagePanel(item, conversationPanel.tabs, conversationPanel.host, true);
                publish(comment);
            }
    		
	        // With recent first, the conversation's panel goes last, but only on a short page.
	        // With a page size of 10, 4 entries give 4 comments and then the panel; 10 entries
	        // give no panel.
	        if (
	        	conversationPanel.sortOrder.getSelectedIndex() == 0 && 
	        	messages.size() < conversationPanel.results.getPageSize()
    		) {
	            publish(messageEditor);
	        }
			});
		} catch (Exception e) {
			// Any failure inside invokeAndWait, including an interrupted wait, gives false, which
			// done turns into an error dialog.
			return false;
		}
		return true;
	}

	@Override
	protected final void process(List<MessagePanel> chunks) {
		for (MessagePanel item : chunks) {
			conversationPanel.messageContainer.addItem(item);
		}
	}

	@Override
	protected final void done() {
		try {
			conversationPanel.messageContainer.removeItem(conversationPanel.iconLabel);
	        if (conversationPanel.sortOrder.getSelectedIndex() == 1) conversationPanel.messageContainer.updateScrollBar();
	        if (!get()) JOptionPane.showMessageDialog(conversationPanel, "The conversation could not be loaded.", "Problem", JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
		} finally {
			// The flag is cleared even when get throws, so a later reloadConversation can start
			// again.
			conversationPanel.syncing.set(false);
		}
	}

	@Override
	protected final Boolean doInBackground() {
		return loadMessages();
	}

	private List<FileSelection> messages;
	private ConversationPanel conversationPanel;
}
