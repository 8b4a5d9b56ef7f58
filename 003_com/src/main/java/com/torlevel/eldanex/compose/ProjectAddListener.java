/*
 * Creates a conversation from a ProjectCreatePanel's subject, description and checked contacts
 * when its Add button is pressed, with a random UUID as the id and an empty list and map for the
 * remaining arguments. On success it tells the panel's listener to close the selected tab, or
 * updates the main view if there is no listener. On failure it shows the exception message in an
 * error dialog.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.core.ConversationManager;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import javax.swing.JOptionPane;

final class ProjectAddListener implements ActionListener {

	private ProjectCreatePanel owner;

	ProjectAddListener(ProjectCreatePanel panel) {owner = panel;}

	@Override
	public final void actionPerformed(ActionEvent event) {
		ProjectCreatePanel panel;
		panel = owner;
		try {
			panel.spaceContext.refresh();
			try {
				panel = owner;
				ConversationManager.getInstance();
				String conversationId;
				conversationId = UUID.randomUUID().toString();
				ConversationManager.createConversation(conversationId, 
						panel.subjectField.getText(), 
						panel.descriptionEditor.textPane.getText(),
						panel.memberModel.getSelectedContacts(),
						new LinkedList(), 
						new HashMap());
				if(panel.eventListener != null) {
					panel.eventListener.handle(NavigationTarget.CLOSE_SELECTED_TAB, "");
				}
				else {
					panel.spaceContext.updateView();
				}
			}
			catch(Exception e) {
				// The exception's message is shown to the user.
				JOptionPane.showMessageDialog(panel, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}			
		} 
		finally {
			// Always pairs with the refresh above, even when refresh itself throws or the creation
			// fails.
			panel.spaceContext.reset();
		}
	}

}
