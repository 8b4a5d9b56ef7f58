package com.torlevel.eldanex.ui.privatecloud;

/**
 * Login only asks for a restart. The message dialog is modal, so the flag changes only after it is
 * dismissed.
 */
final class LoginListener implements java.awt.event.ActionListener {
	/** Parent View*/
	private JoinPrivateCloudPanel joinPanel;
	
	/**
	 * Constructor to get parent panel
	 * @param parentPanel
	 */
	LoginListener(JoinPrivateCloudPanel parentPanel) {
		this.joinPanel = parentPanel;
	}
	
	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {								
        //display message to restart
        javax.swing.JOptionPane.showMessageDialog(
        		joinPanel.owner, 
        		"Please restart Eldanex");
        
        joinPanel.client.quitApplication(false);
	}
}
