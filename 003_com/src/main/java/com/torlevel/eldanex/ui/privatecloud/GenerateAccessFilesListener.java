package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.PrivateCloud;

final class GenerateAccessFilesListener implements java.awt.event.ActionListener {
	/** Members panel*/
	private MembersPanel membersPanel;
	
	/**
	 * Constructor to accept panel
	 * @param membersPanel
	 */
	GenerateAccessFilesListener(MembersPanel membersPanel) {
		this.membersPanel = membersPanel;
	}
	
	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {								
		membersPanel.client.refresh();
		
		//generate member files
		PrivateCloud.exportMemberFiles();
		
		//show files in explorer
		try {
			// Desktop.getDesktop throws on platforms without desktop support. That failure is
			// ignored, and the generated files stay in place.
			java.awt.Desktop.getDesktop().open(
					PrivateCloud.getAccessDirectory());
		}
		catch (Exception ex) {/* */}
		
		// Pairs with client.refresh() at the start of this handler.
		membersPanel.client.reset();
		
	}
}
