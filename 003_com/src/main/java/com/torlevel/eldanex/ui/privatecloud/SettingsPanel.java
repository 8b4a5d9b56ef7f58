/*
 * Builds the private-cloud settings screen: a read-only test URL field and a note at the top, a
 * FormPanel in the center and a Save button at the bottom. The constructor reads PrivateCloud's
 * preference map once and adds one check box or text field per setting, each under its
 * ProtocolKeys constant. SaveButtonListener later reads settingsEditor and writes the new ping URL
 * into urlField, which is why those two fields are package-visible.
 */
package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.compose2.FormPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public final class SettingsPanel extends JPanel {

	public SettingsPanel() {
		topPanel = new JPanel();
		infoLabel = new JLabel();
		urlField = new JTextField();
		settingsEditor = new FormPanel();
		buttonPanel = new JPanel();
		saveButton = new JButton();
		setBackground(new Color(255, 255, 255));
		setLayout(new BorderLayout());
		topPanel.setBackground(new Color(255, 255, 255));
		infoLabel.setText("Following settings will apply to all members of the private cloud.");
		urlField.setEditable(false);
		urlField.setBackground(new Color(255, 255, 255));
		urlField.setBorder(BorderFactory.createTitledBorder("Test URL"));
		// The URL field spans the full width, and the note is indented 4 pixels and can grow.
		// Vertically the URL field keeps its preferred height, then comes the note, then a
		// stretchable gap that keeps both at the top.
		GroupLayout layout = new GroupLayout(topPanel);
		topPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
				addComponent(urlField).
				addGroup(layout.createSequentialGroup().
						addGap(4, 4, 4).
						addComponent(infoLabel, GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
				addGroup(layout.createSequentialGroup().
						addComponent(urlField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
						addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
						addComponent(infoLabel).
						addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		add(topPanel, BorderLayout.NORTH);
		add(settingsEditor, BorderLayout.CENTER);
		buttonPanel.setBackground(new Color(255, 255, 255));
		saveButton.setText("Save");
		saveButton.setFocusable(false);
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(new SaveButtonListener(this));
		buttonPanel.add(saveButton);
		add(buttonPanel, BorderLayout.SOUTH);
		// The instance is not kept, and the class has no members, so this has no effect.
		new PrivateCloudPlaceholder();
		FormPanel f = settingsEditor;
		Map prefs = PrivateCloud.getPreferences();
		// Boolean.parseBoolean gives false for a missing (null) or non-"true" string; the try only
		// matters when the value is not a String.
		boolean isChecked = false;
		try {
			isChecked = Boolean.parseBoolean((String) prefs.get(ProtocolKeys.sendDeviceOfflineEmail));
		} catch (Exception ignored) {
		}
		f.addCheckBox("Send device offline email notification", ProtocolKeys.sendDeviceOfflineEmail, isChecked, "Send device offline email notification.", true);
		isChecked = false;
		try {
			isChecked = Boolean.parseBoolean((String) prefs.get(ProtocolKeys.sendDeviceOnlineEmail));
		} catch (Exception ignored) {
		}
		f.addCheckBox("Send device online email notification", ProtocolKeys.sendDeviceOnlineEmail, isChecked, "Send device online email notification.", true);
		// Auto update starts at true, yet a missing key also parses to false, so the true start
		// value is kept only if the lookup or cast throws.
		isChecked = true;
		try {
			isChecked = Boolean.parseBoolean((String) prefs.get(ProtocolKeys.doAutoUpdates));
		} catch (Exception ignored) {
		}
		f.addCheckBox("Auto update when new version is available", ProtocolKeys.doAutoUpdates, isChecked, "Auto update when new version is available", true);
		isChecked = false;
		try {
			isChecked = Boolean.parseBoolean((String) prefs.get(ProtocolKeys.sendChatMesgOnComplete));
		} catch (Exception ignored) {
		}
		f.addCheckBox("Show chat messages when all files are sent", ProtocolKeys.sendChatMesgOnComplete, isChecked, "Show chat messages when all files are sent.", true);
		isChecked = false;
		try {
			isChecked = Boolean.parseBoolean((String) prefs.get(ProtocolKeys.encrypted));
		} catch (Exception ignored) {
		}
		f.addCheckBox("Encrypt", ProtocolKeys.encrypted, isChecked, "Encrypt transfers.", true);
		// The stored level replaces "0" whenever the lookup succeeds, even when that value is
		// null.
		String level = "0";
		try {
			level = (String) prefs.get(ProtocolKeys.compressed);
		} catch (Exception ignored) {
		}
		f.addTextField("Compression", ProtocolKeys.compressed, level, "<html>Type number between 0 and 9. 0=None, 9=highest.<br>Note: Transfers can be encrypted or compressed, but not both.</html>", true);
		// Text fields receive the stored string as is, or null when the key is absent.
		String value = "";
		try {
			value = (String) prefs.get(ProtocolKeys.downloadPath);
		} catch (Exception ignored) {
		}
		f.addTextField("Download location", ProtocolKeys.downloadPath, value, "Default location for file downloads.", true);
		value = "";
		try {
			value = (String) prefs.get(ProtocolKeys.httpPort);
		} catch (Exception ignored) {
		}
		f.addTextField("Port", ProtocolKeys.httpPort, value, "Port.", true);
		// As with the compression level, "Eldanex" is kept only if the lookup throws.
		value = "Eldanex";
		try {
			value = (String) prefs.get(ProtocolKeys.relayId);
		} catch (Exception ignored) {
		}
		f.addTextField("Name", ProtocolKeys.relayId, value, "Private cloud network name.", true);
		value = "";
		try {
			value = (String) prefs.get(ProtocolKeys.relayDn);
		} catch (Exception ignored) {
		}
		f.addTextField("Domain", ProtocolKeys.relayDn, value, "Domain name of server. Will be used instead of IP address.", true);
		// Filled after the form is built; SaveButtonListener sets it again after each save.
		urlField.setText(PrivateCloud.getPingUrl());
	}

	private JButton saveButton;
	private JLabel infoLabel;
	private JPanel topPanel;
	private JPanel buttonPanel;
	/**
	 * Read by SaveButtonListener to collect the edited values.
	 */
	FormPanel settingsEditor;
	/**
	 * Read-only; shows PrivateCloud's ping URL.
	 */
	JTextField urlField;
}
