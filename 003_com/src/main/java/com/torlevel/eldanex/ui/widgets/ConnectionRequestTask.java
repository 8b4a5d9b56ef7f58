/*
 * Asks the user in a blocking yes/no dialog whether to accept a connection request, showing the
 * contact's display name followed by its id in parentheses. It reports the answer for that id to
 * ContactManager.updatePending. Once the dialog returns, it clears the panel's mapRefreshPending
 * flag.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.util.Map;

import javax.swing.JOptionPane;

final class ConnectionRequestTask implements Runnable {


	private MainPanel owner;
	private Map params;

	ConnectionRequestTask(MainPanel panel, Map params) {
		
		this.owner = panel;
		this.params = params;
		
	}

	@Override
	public final void run() {
		
		final int choice = JOptionPane.showConfirmDialog(
			this.owner.mainFrame, 
			ContactManager.getInstance().
				getDisplayName((String)this.params.get(ProtocolKeys.userIdContact)) + "(" + (String)this.params.get(ProtocolKeys.userIdContact) + ") would like to connect with you. Accept?",  //$NON-NLS-1$ //$NON-NLS-2$
			"Connection Request", 	 //$NON-NLS-1$
			JOptionPane.YES_NO_OPTION, 
			JOptionPane.QUESTION_MESSAGE);
		
		try {
			
			// Only YES approves; NO and closing the dialog both count as a refusal.
			if (choice==JOptionPane.YES_OPTION) {
			
				// Approve
				ContactManager.getInstance().updatePending((String)this.params.get(ProtocolKeys.userIdContact), true);
				
			} else {

				// Disapprove
				ContactManager.getInstance().updatePending((String)this.params.get(ProtocolKeys.userIdContact), false);
				
			}
			
			
		} catch (Exception e) {
			
			return;
			
		} finally {
			
			// Runs even when updatePending throws, so the flag is cleared on every path after the
			// dialog.
			this.owner.mapRefreshPending = false;	// enable checking of status
			
		}

		
	}

	
}
