/*
 * Builds the network settings form, with firewall, encryption and LAN discovery checkboxes, a port
 * field and a Restart button, then fills it from saved client preferences. The constructor calls
 * initComponents first because the loading steps set components that do not exist until then. Each
 * checkbox has a listener in this package that writes its state to the preferences on every click,
 * reading the box through the package-private fields here. The port is stored only when
 * RestartListener handles the Restart button, and that listener also uses controller.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

@SuppressWarnings("serial")
public class NetworkSettingsPanel extends JPanel {

	/**
	 * Left package-private, like portField, firewallCheck, lanDiscoveryCheck and controller,
	 * because the listener classes read them straight from the panel.
	 */
	JCheckBox encryptCheck;
	/**
	 * Read once, in the constructor, for the nw.port fallback.
	 */
	private com.jallevel.common.util.AppConfig config = com.jallevel.common.util.AppConfig
			.getInstance("config/eldanex.properties",
					NetworkSettingsPanel.class);
	com.torlevel.eldanex.desktop.core.MainWindow controller;
	private JPanel networkPanel;
	private JLabel portLabel;
	JTextField portField;
	private JButton restartButton;
	JCheckBox firewallCheck;
	JCheckBox lanDiscoveryCheck;

	public NetworkSettingsPanel(com.torlevel.eldanex.desktop.core.MainWindow controller) {
		this.controller = controller;
		initComponents();

		// the port from the bundled properties is only the fallback for the saved preference
		String port = config.getProperty("nw.port");
		port = com.torlevel.eldanex.core.ClientManager.getInstance().getPreference(
				com.torlevel.eldanex.core.EldanexService.httpPort, port);
		this.portField.setText(port);

		// parseBoolean gives true only for "true" in any letter case, so a saved value like "yes"
		// unticks the box; the second argument is the fallback handed to getPreference, here
		// trueText for the firewall.
		boolean inAuto = Boolean
				.parseBoolean(com.torlevel.eldanex.core.ClientManager.getInstance()
						.getPreference(
								com.torlevel.eldanex.core.EldanexService.autoConfigFw,
								com.torlevel.eldanex.core.EldanexService.trueText));
		// setSelected fires no ActionEvent, so the listeners attached in initComponents do not
		// write these loaded values back to the preferences.
		this.firewallCheck.setSelected(inAuto);


		// inAuto is reused for each box; encryption falls back to unticked and LAN discovery to
		// ticked, and these results override the initial ticks set in initComponents.
		inAuto = Boolean
				.parseBoolean(com.torlevel.eldanex.core.ClientManager.getInstance()
						.getPreference(
								com.torlevel.eldanex.core.EldanexService.webdropCode,
								"false"));
		this.encryptCheck.setSelected(inAuto);

		inAuto = Boolean
				.parseBoolean(com.torlevel.eldanex.core.ClientManager.getInstance()
						.getPreference(
								com.torlevel.eldanex.core.EldanexService.allowLanDisc,
								"true"));
		this.lanDiscoveryCheck.setSelected(inAuto);
	}

	/**
	 * Creates all components before configuring any, then sets colours, texts and tooltips, wires
	 * each checkbox and the Restart button to a listener holding this panel, and builds the
	 * GroupLayout.
	 */
	private void initComponents() {

		this.networkPanel = new JPanel();
		this.firewallCheck = new JCheckBox();
		this.portField = new JTextField();
		this.restartButton = new JButton();
		this.portLabel = new JLabel();
		this.encryptCheck = new JCheckBox();
		this.lanDiscoveryCheck = new JCheckBox();

		setBackground(new Color(255, 255, 255));
		setBorder(BorderFactory.createTitledBorder(""));
		setLayout(new BorderLayout());

		this.networkPanel.setBackground(new Color(255, 255, 255));
		this.networkPanel.setBorder(BorderFactory.createTitledBorder("Network"));

		// firewallCheck is also non-opaque and every checkbox gets the same white, so the form
		// reads as one white area inside the titled border.
		this.firewallCheck.setBackground(new Color(255, 255, 255));
		// Only an initial state; the constructor replaces it with the saved preference right after
		// this method returns.
		this.firewallCheck.setSelected(true);
		this.firewallCheck.setText("Auto configure firewall");
		this.firewallCheck
				.setToolTipText("<html>\nCheck this to open a port automatically. \n<br>In some cases auto config may not work and you may have to open the port manually.\n<br>You must press the 'Restart' button after changing this option.\n</html>");

		this.firewallCheck.setOpaque(false);
		this.firewallCheck.addActionListener(new FirewallListener(this));

		this.portField
				.setToolTipText("<html>\nEnter a port number. Port number should be between 1000 and 65000.\n<br>If you have manually configured port forwarding, make sure the port entered here is the same as your forwarded port.\n<br>You must press the 'Restart' button after changing this option.\n<br>To learn how to open ports manually, visit http://www.portforward.com\n</html>");
		this.portField.setMaximumSize(new Dimension(100, 20));

		this.restartButton.setText("Restart");
		this.restartButton
				.setToolTipText("<html>Restart will close all connections and restart transfers.\n<br>Press this button only if the port is changed.\n</html>");
		// Restart is the only path that stores the port field; typing a new port alone saves
		// nothing.
		this.restartButton.addActionListener(new RestartListener(this));

		this.portLabel.setText("Port");

		this.encryptCheck.setBackground(new Color(255, 255, 255));
		this.encryptCheck.setText("Encrypt File Transfers");
		this.encryptCheck
				.setToolTipText("<html>\nTransfers will be encrypted with AES 128 bit encryption.\n<br>Transfers will be encrypted as long as either the sender or the receiver has this option checked.\n<br>To completely turn off encryption, both the sender and receiver must turn this option off.\n<br>You must press the 'Restart' button after changing this option.\n</html>");
		this.encryptCheck.addActionListener(new EncryptListener(this));

		this.lanDiscoveryCheck.setBackground(new Color(255, 255, 255));
		this.lanDiscoveryCheck.setSelected(true);
		this.lanDiscoveryCheck.setText("Allow LAN discovery");
		this.lanDiscoveryCheck
				.setToolTipText("<html>Check this to allow unconnected Eldanex users in the same network as see you.<br>You must press the 'Restart' button after changing this option.</html>");
		this.lanDiscoveryCheck
				.addActionListener(new LanDiscoveryListener(this));

		// Two columns are laid over each other in one parallel group: restartButton and
		// lanDiscoveryCheck sit at fixed 124 and 147 pixel offsets from the left edge, while
		// firewallCheck, encryptCheck and the port row start at the container gap. The offsets are
		// constants, not derived from the left column's widths, so changing label text or fonts
		// means rechecking these gaps.
		GroupLayout networkPanelLayout = new GroupLayout(this.networkPanel);
		this.networkPanel.setLayout(networkPanelLayout);
		// Short.MAX_VALUE lets the trailing gaps stretch. The port field is pinned at 74 px wide
		// whatever its maximum size says.
		networkPanelLayout.setHorizontalGroup(networkPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						networkPanelLayout
								.createSequentialGroup()
								.addGroup(
										networkPanelLayout
												.createParallelGroup(
														GroupLayout.Alignment.LEADING)
												.addGroup(
														networkPanelLayout
																.createSequentialGroup()
																.addGap(124,
																		124,
																		124)
																.addComponent(
																		this.restartButton))
												.addGroup(
														networkPanelLayout
																.createSequentialGroup()
																.addGap(147,
																		147,
																		147)
																.addComponent(
																		this.lanDiscoveryCheck)))
								.addContainerGap(116, Short.MAX_VALUE))
				.addGroup(
						networkPanelLayout
								.createParallelGroup(
										GroupLayout.Alignment.LEADING)
								.addGroup(
										networkPanelLayout
												.createSequentialGroup()
												.addContainerGap()
												.addGroup(
														networkPanelLayout
																.createParallelGroup(
																		GroupLayout.Alignment.LEADING)
																.addComponent(
																		this.firewallCheck)
																.addComponent(
																		this.encryptCheck)
																.addGroup(
																		networkPanelLayout
																				.createSequentialGroup()
																				.addComponent(
																						this.portLabel)
																				.addGap(14,
																						14,
																						14)
																				.addComponent(
																						this.portField,
																						GroupLayout.PREFERRED_SIZE,
																						74,
																						GroupLayout.PREFERRED_SIZE)))
												.addContainerGap(241, Short.MAX_VALUE))));
		// Vertically the columns are also independent: lanDiscoveryCheck shares the top row with
		// firewallCheck, which starts 1 pixel down, restartButton sits 24 pixels below it, and the
		// port field and its label line up on their text baseline.
		networkPanelLayout.setVerticalGroup(networkPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						networkPanelLayout
								.createSequentialGroup()
								.addComponent(this.lanDiscoveryCheck)
								.addGap(24, 24, 24)
								.addComponent(this.restartButton)
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGroup(
						networkPanelLayout
								.createParallelGroup(
										GroupLayout.Alignment.LEADING)
								.addGroup(
										networkPanelLayout
												.createSequentialGroup()
												.addGap(1, 1, 1)
												.addComponent(this.firewallCheck)
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(this.encryptCheck)
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(
														networkPanelLayout
																.createParallelGroup(
																		GroupLayout.Alignment.BASELINE)
																.addComponent(
																		this.portField,
																		GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE)
																.addComponent(
																		this.portLabel))
												.addContainerGap(12, Short.MAX_VALUE))));

		// "Center" is the BorderLayout.CENTER constraint, so the titled inner panel fills this
		// outer panel.
		add(this.networkPanel, "Center");
	}

}
