/*
 * Shows the join screen for a private cloud, or only a leave panel when PrivateCloud reports a
 * sync already in progress. The join form is a two-step grid: step 1 picks a ".pc" file through
 * SelectFileListener, step 2 logs in through LoginListener. SelectFileListener copies the chosen
 * file, writes to the status label and enables the login button. LoginListener asks the user to
 * restart and quits through the client.
 */
package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.data.MainView;

import java.awt.Window;

/**
 * Panel to join private cloud
 */
@SuppressWarnings("serial")
public final class JoinPrivateCloudPanel extends javax.swing.JPanel {
	
	/** Main window frame*/
    Window owner;
	/** Client handler*/
    MainView client;
    
	/**
	 * Constructor for displaying join PC panel.
	 */
    public JoinPrivateCloudPanel(Window owner,MainView client) {
    	// Both are stored before the sync check, so they are set in either branch.
    	this.owner = owner;
    	this.client = client;
    	
    	//check we belong to private cloud
    	if (PrivateCloud.isSyncInProgress()) {
    		//already belongs to private cloud
    		this.setLayout(new java.awt.BorderLayout());
    		
    		//add leave button
    		LeavePrivateCloudPanel leavePanel = new LeavePrivateCloudPanel();
    		// The early return leaves every component field below null, so nothing may touch them
    		// on this path.
    		this.add(leavePanel,java.awt.BorderLayout.CENTER);
    		
    		//end method
    		return;
    	}
    	
        jSelectFileButton = new javax.swing.JButton();
        jLoginButton = new javax.swing.JButton();
        jStep1Label = new javax.swing.JLabel();
        jStep2Label = new javax.swing.JLabel();
        jStatusLabel = new javax.swing.JLabel();

        this.setBackground(new java.awt.Color(255,255,255));
        this.setBorder(javax.swing.BorderFactory.createTitledBorder("Join a Private Cloud"));
        this.setLayout(new java.awt.GridBagLayout());

        jSelectFileButton.setText("Select PC File");
        // Step 1 in row 0; the listener needs this panel to reach client, jStatusLabel and
        // jLoginButton.
        jSelectFileButton.addActionListener(new SelectFileListener(this));
        
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        this.add(jSelectFileButton, gridBagConstraints);

        jLoginButton.setText("Login");
        // Login starts disabled and only SelectFileListener turns it on, once the copied file
        // exists in the base directory.
        jLoginButton.setEnabled(false);
        jLoginButton.addActionListener(new LoginListener(this));
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        this.add(jLoginButton, gridBagConstraints);

        jStep1Label.setText("1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        this.add(jStep1Label, gridBagConstraints);

        jStep2Label.setText("2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        this.add(jStep2Label, gridBagConstraints);

        // The status label spans both columns of row 2, and as the only component with weights it
        // takes all spare space, which keeps the buttons packed at the top.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        this.add(jStatusLabel, gridBagConstraints);
    }
    
    // Variables declaration
    private javax.swing.JButton jSelectFileButton;
    /**
     * Package-private so SelectFileListener can enable it.
     */
    javax.swing.JButton jLoginButton;
    private javax.swing.JLabel jStep1Label;
    private javax.swing.JLabel jStep2Label;
    /**
     * Package-private so SelectFileListener can write the load result here.
     */
    javax.swing.JLabel jStatusLabel;
    // End of variables declaration
}
