package com.torlevel.eldanex.ui.privatecloud;

/**
 * Rebuilds the list so the checkbox state takes effect immediately.
 */
final class ShowOnlineListener implements java.awt.event.ActionListener {
	/** Members panel*/
	private MembersPanel membersPanel;
	
	/**
	 * Default constructor
	 * @param membersPanel
	 */
	ShowOnlineListener(MembersPanel membersPanel) {
		this.membersPanel = membersPanel;
	}
	
	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {								
		//refresh contacts display
		membersPanel.reloadMembers();
	}
}
