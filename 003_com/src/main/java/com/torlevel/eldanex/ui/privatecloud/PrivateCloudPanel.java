package com.torlevel.eldanex.ui.privatecloud;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.PrivateCloudFeature;
import com.torlevel.eldanex.data.MainView;

/**
 * Panel to manage or join a private cloud
 */
@SuppressWarnings("serial")
public final class PrivateCloudPanel extends javax.swing.JPanel {

	private javax.swing.JTabbedPane tabs = new javax.swing.JTabbedPane();
	
	/**
	 * Builds the empty tabbed layout
	 */
	public PrivateCloudPanel() {
		this.setBackground(new java.awt.Color(255,255,255));
		this.setLayout(new java.awt.BorderLayout());
		this.add(this.tabs,java.awt.BorderLayout.CENTER);
	}
	
	/**
	 * Constructor for displaying private cloud panel.
	 */
	public PrivateCloudPanel(MainView client) {
		this();
		
		// The feature check runs once, at construction. The tabs chosen here stay as they are
		// until a new panel is built. Without the feature, only the join tab is shown.
		if (AccountManager.hasFeatureNow(PrivateCloudFeature.PrivateCloud_Clients.name())) {
			//have permission. show features
			tabs.addTab("Members",new MembersPanel(client));
			tabs.addTab("Settings",new SettingsPanel());
		}
		else {
			// The join panel is given the main frame as its owner, so its dialogs center on it.
			JoinPrivateCloudPanel joinPanel = new JoinPrivateCloudPanel(client.getFrame(),client);
			tabs.addTab("Private Cloud",joinPanel);
		}
	}
}
