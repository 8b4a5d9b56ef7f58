package com.torlevel.eldanex.ui.privatecloud;

/**
 * Reloads directly, since button actions already run on the event dispatch thread.
 */
final class RefreshListener implements java.awt.event.ActionListener {
	/** Private cloud panel*/
	private MembersPanel membersPanel;
	
	/**
	 * Constructor to accept panel
	 * @param membersPanel
	 */
	RefreshListener(MembersPanel membersPanel) {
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
