/*
 * Lets the user pick a private cloud access file and installs it for the next login. The file must
 * end in ".pc" and pass PrivateCloud.isValidAccessFile. It is then copied under the same name into
 * SessionManager's base directory, and Preferences are reloaded. The login button is enabled
 * whenever that target file exists. client.refresh() and client.reset() bracket the work.
 */
package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.SessionManager;

final class SelectFileListener implements java.awt.event.ActionListener {
	/** Parent joinPanel*/
	private JoinPrivateCloudPanel joinPanel;
	
	/**
	 * Constructor to get parent panel
	 * @param parentPanel
	 */
	SelectFileListener(JoinPrivateCloudPanel parentPanel) {
		this.joinPanel = parentPanel;
	}
	
	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {								
        java.awt.FileDialog openDialog = new java.awt.FileDialog(
        		joinPanel.client.getFrame(), 
        		"Select PC File", 
        		java.awt.FileDialog.LOAD);
        
        openDialog.setMultipleMode(true);       
        openDialog.setVisible(true);     
        
        joinPanel.client.refresh();
		try {
			// If the dialog is cancelled, getFile() is null, the File constructor throws
			// NullPointerException, and the outer catch ends the action silently.
			java.io.File whitelistFile = new java.io.File(
					openDialog.getDirectory(),
					openDialog.getFile());
			
			// The suffix test is case-sensitive, so "x.PC" is rejected as invalid.
			if (whitelistFile.getName().endsWith(".pc") &&
				PrivateCloud.isValidAccessFile(whitelistFile)) {
				//build target file object
				java.io.File targetFile = new java.io.File(
						SessionManager.getBaseDirectory(),
						whitelistFile.getName());
				try {
					//copy file to base directory
					com.jallevel.common.util.FileUtils.copyFile(
							whitelistFile, 
							targetFile);
					
					//re-load preferences
					Preferences.load();
					
					//display status
					joinPanel.jStatusLabel.setText("File loaded. Click login button.");
				}
				catch (Exception ex) {
					//display error message
					javax.swing.JOptionPane.showMessageDialog(
							joinPanel, 
							ex, 
							"Error", 
							javax.swing.JOptionPane.ERROR_MESSAGE);
				}

				//enable login if file exists
				if (targetFile.exists()) {
					// This runs even after a failed copy, so an earlier copy of the same name
					// still enables login.
					joinPanel.jLoginButton.setEnabled(true);
				}
			}
			else {
				//display error message
				javax.swing.JOptionPane.showMessageDialog(
						joinPanel, 
						"Invalid file", 
						"Error", 
						javax.swing.JOptionPane.ERROR_MESSAGE);
			}
		}
		catch (Exception ex) {/* */}
		finally {
			// In finally so reset runs on every path, including a cancel.
			joinPanel.client.reset();
		}
	}
}
