package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.SessionManager;

import javax.swing.JOptionPane;

final class AccountDeactivatedNotice implements Runnable {


	private ClientEventDispatcher owner;
	private Object message;

	AccountDeactivatedNotice(ClientEventDispatcher dispatcher, Object message) {
		
		this.owner = dispatcher;
		this.message = message;
		
	}

	@Override
	public final void run() {

		// Shuts the session down first. The dialog then blocks until dismissed, and only after
		// that does the program quit.
		SessionManager.getInstance().shutdown();

		JOptionPane.showMessageDialog(this.owner.frame.mainFrame, 
				this.message,
				"Account Deactivated",  
				JOptionPane.ERROR_MESSAGE);
		
		this.owner.frame.quitApplication(false);
		
	}	
	
}
