/*
 * Shows a titled panel with one Leave button, whose LeaveListener calls PrivateCloud.resetCloud();
 * JoinPrivateCloudPanel puts this panel in place of its join form while a sync is in progress.
 */
package com.torlevel.eldanex.ui.privatecloud;

/**
 * Panel to leave private cloud
 */
@SuppressWarnings("serial")
public final class LeavePrivateCloudPanel extends javax.swing.JPanel {

	/**
	 * Default constructor
	 */
	public LeavePrivateCloudPanel() {
		leaveButton = new javax.swing.JButton();
		
		this.setBackground(new java.awt.Color(255,255,255));
        this.setBorder(javax.swing.BorderFactory.createTitledBorder("Leave Private Cloud"));
        this.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        leaveButton.setText("Leave");
        leaveButton.addActionListener(new LeaveListener(this));
        this.add(leaveButton);
	}
	
    // Variables declaration
    private javax.swing.JButton leaveButton;
    // End of variables declaration
	
}
