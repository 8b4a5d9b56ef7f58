package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.PrivateCloud;

/**
 * Leaving calls resetCloud and nothing else. The panel shown is not rebuilt here.
 */
final class LeaveListener implements java.awt.event.ActionListener {
	/** Parent panel*/
	private LeavePrivateCloudPanel leavePanel;

	/**
	 * Constructor to get parent panel
	 * @param leavePanel
	 */
	LeaveListener(LeavePrivateCloudPanel leavePanel) {
		this.leavePanel = leavePanel;
	}

	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		//leave private cloud
		PrivateCloud.resetCloud();
	}
}
