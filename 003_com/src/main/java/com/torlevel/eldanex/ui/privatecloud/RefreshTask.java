package com.torlevel.eldanex.ui.privatecloud;

/**
 * Queued with invokeLater, so the reload runs on the event dispatch thread.
 */
final class RefreshTask implements Runnable {
	/** Parent panel*/
	private MembersPanel membersPanel;
	
	/**
	 * Constructs runnable for the task
	 * @param membersPanel
	 */
	RefreshTask(MembersPanel membersPanel) {
		this.membersPanel = membersPanel;
	}
	
	/**
	 * Run method to execute task
	 */
	@Override
	public void run() {
		membersPanel.reloadMembers();
	}
}
