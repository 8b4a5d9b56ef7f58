package com.torlevel.eldanex.ui.widgets;

import javax.swing.JOptionPane;

/**
 * Shows a blocking error dialog and then quits without asking. Unlike the deactivation notice, it
 * does not shut the session down before the dialog.
 */
final class CloseNotice implements Runnable {


	private ClientEventDispatcher owner;
	private Object message;

	CloseNotice(ClientEventDispatcher dispatcher, Object message) {
		
		this.owner = dispatcher;
		this.message = message;
		
	}

	@Override
	public final void run() {

		JOptionPane.showMessageDialog(this.owner.frame.mainFrame, 
				this.message,
				"Eldanex Will Close",  
				JOptionPane.ERROR_MESSAGE);
		
		this.owner.frame.quitApplication(false);
		
	}	
	
}
