package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.PrivateCloud;

final class AddNewMembersListener implements java.awt.event.ActionListener {
	/** Members panel*/
	private MembersPanel membersPanel;
	
	/**
	 * Constructor to accept panel
	 * @param membersPanel
	 */
	AddNewMembersListener(MembersPanel membersPanel) {
		this.membersPanel = membersPanel;
	}
	
	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {								
		javax.swing.JScrollPane pane = new javax.swing.JScrollPane();
		javax.swing.JTextArea area = new javax.swing.JTextArea();
		
		area.setColumns(30);
		area.setRows(10);
		pane.setViewportView(area);
		
		//get user id's from the user
		int opt = javax.swing.JOptionPane.showConfirmDialog(
        		this.membersPanel, 
        		pane, 
        		"Enter User Id's(one per line)", 
        		javax.swing.JOptionPane.OK_CANCEL_OPTION);
			
		//check ok pressed
		if (opt == javax.swing.JOptionPane.OK_OPTION) {
			try {
				// An exception here skips the list reload.
				PrivateCloud.addClientLines(area.getText());
				
				//update display
				membersPanel.reloadMembers();
			}
			catch (Exception ex) {/* */}
		}
	}
}
