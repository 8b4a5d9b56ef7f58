/*
 * Builds a settings panel for the listening port, firewall auto-configuration and transfer
 * encryption, backed by preferences in EldanexClient. The constructor first builds the widgets in
 * initComponents and then loads the HTTPPORT, AUTOCONFIGFW and ENCRYPTED preferences into them, so
 * the stored values replace the defaults set while building. Each checkbox click writes its
 * preference at once. The port is stored only when Restart is pressed and checkPort returns false,
 * after which the host is refreshed; the host also supplies the wait cursor around that work.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.Defaults;
import com.jallevel.common.util.AppConfig;

public class NetworkPanel extends JPanel {

	/**
	 * Read for nw.port, the fallback shown when the HTTPPORT preference is absent.
	 */
	private AppConfig config = AppConfig.getInstance("config/eldanex.properties",
			NetworkPanel.class);
	
	/**
	 * Used only by the Restart handler, for the wait cursor and for the refresh after a new port
	 * is stored.
	 */
	DesktopHost host;

	JCheckBox autoConfigBox;
	JCheckBox encryptBox;
	JTextField portField;
	

	private JPanel networkPanel;
	private JLabel portLabel;
	
	private JButton restartButton;
	

	public NetworkPanel(final DesktopHost host) {
		this.host = host;
		
		initComponents();
		
		// The port comes from the HTTPPORT preference. If that is missing, nw.port from
		// config/eldanex.properties is used.
		String portForward = config.getProperty("nw.port");
		String port = EldanexClient.getInstance().getPref("HTTPPORT", portForward);
		// The text is shown as stored and is not checked until Restart is pressed.
		portField.setText(port);
		
		String str = EldanexClient.getInstance().getPref("AUTOCONFIGFW", Defaults.AUTO_CONFIG_FW);
		// Boolean.parseBoolean gives true only for "true" in any letter case, so "yes", "1" or
		// null all leave the box cleared.
		boolean isAutoConfig = Boolean.parseBoolean(str);
		// setSelected fires no ActionEvent, so loading these values does not write them back
		// through the listeners added in initComponents.
		autoConfigBox.setSelected(isAutoConfig);
		
		str = EldanexClient.getInstance().getPref("ENCRYPTED", "false");
		boolean encryptStatus = Boolean.parseBoolean(str);
		encryptBox.setSelected(encryptStatus);
		
	}
	
	private void initComponents() {
		

		networkPanel = new JPanel();
		autoConfigBox = new JCheckBox();
		portField = new JTextField();
		restartButton = new JButton();
		portLabel = new JLabel();
		encryptBox = new JCheckBox();

		setBackground(new Color(255, 255, 255));
		setBorder(BorderFactory.createTitledBorder(""));
		setLayout(new BorderLayout());

		networkPanel.setBackground(new Color(255, 255, 255));
		networkPanel.setBorder(BorderFactory.createTitledBorder("Network"));
		
		autoConfigBox.setBackground(new java.awt.Color(255, 255, 255));
		// Initial state only; the constructor replaces it with the stored AUTOCONFIGFW value right
		// after initComponents returns.
		autoConfigBox.setSelected(true);
		autoConfigBox.setText("Auto configure firewall");
		autoConfigBox
				.setToolTipText("<html>\nCheck this to open a port automatically. \n<br>In some cases auto config may not work and you may have to open the port manually.\n<br>You must press the 'Restart' button after changing this option.\n</html>");
		autoConfigBox.setOpaque(false);
		autoConfigBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Written at once on each click as "true" or "false", whether or not Restart is
				// pressed afterwards.
				EldanexClient.getInstance().setPref("AUTOCONFIGFW", Boolean.toString(autoConfigBox.isSelected()));

			}
		});
		
		portField
				.setToolTipText("<html>\nEnter a port number. Port number should be between 1000 and 65000.\n<br>If you have manually configured port forwarding, make sure the port entered here is the same as your forwarded port.\n<br>You must press the 'Restart' button after changing this option.\n<br>To learn how to open ports manually, visit http://www.portforward.com\n</html>");
		portField.setMaximumSize(new Dimension(100, 20));
		

		restartButton.setText("Restart");
		restartButton
				.setToolTipText("Restart will close all connections and restart transfers.");
		restartButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String portStr = portField.getText();
				// Rejects empty text and one-character input such as "8" before the wait cursor is
				// shown, so this return needs no hide. The message written here is longer than one
				// character, so pressing Restart again sends it to parseInt and the catch rewrites
				// the same message.
				if (portStr == null || portStr.length() < 2) {
					portField.setText("Invalid port. Enter a number");
					return;
				}

				// Shown before the try so that the finally below pairs it with hideWaitCursor on
				// every later path, including the dialog and error branches.
				host.showWaitCursor();
				try {
					// parseInt does not trim, so " 8080" or "80a" throws and lands in the catch;
					// any value it accepts, such as 80 or -5, goes on to checkPort.
					int port = Integer.parseInt(portStr);
					
					// A true result is reported as Eldanex already running on the port. Only a
					// false result stores the port and refreshes the host.
					boolean running = EldanexClient.getInstance().checkPort(port);
					if (running) {
						
						// The dialog is modal, so the wait cursor stays until it is dismissed and
						// the finally runs; the port is not stored on this path.
						JOptionPane.showMessageDialog(NetworkPanel.this,
							    "Eldanex is already running on this port. Pick another port.",
							    "Eldanex already running!",
							    JOptionPane.ERROR_MESSAGE);
						
					} else {
						EldanexClient.getInstance().setPort(port);
						host.refresh();
					}
					
					
				} catch (Exception ex) {
					// Catches every Exception from parseInt, checkPort, setPort or refresh alike,
					// so a failure in any of them shows the same invalid-port text.
					portField.setText("Invalid port. Enter a number");
				} finally {
					host.hideWaitCursor();
				}

			}
		});

		portLabel.setText("Port");

		encryptBox.setBackground(new Color(255, 255, 255));
		encryptBox.setText("Encrypt Transfers");
		encryptBox
				.setToolTipText("<html>\nTransfers will be encrypted with AES 128 bit encryption.\n<br>Transfers will be encrypted as long as either the sender or the receiver has this option checked.\n<br>To completely turn off encryption, both the sender and receiver must turn this option off.\n<br>You must press the 'Restart' button after changing this option.\n</html>");
		encryptBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Stored on each click; the constructor's initial load of ENCRYPTED does not fire
				// this listener.
				EldanexClient.getInstance().setPref("ENCRYPTED", Boolean.toString(encryptBox.isSelected()));

			}
		});

		GroupLayout networkPanelLayout = new GroupLayout(networkPanel);
		networkPanel.setLayout(networkPanelLayout);
		// Horizontally a parallel group holds two independent branches: the Restart button 124
		// pixels in from the left, and a column of both checkboxes above the Port label, a
		// 14-pixel gap and a field fixed at 74 pixels wide.
		networkPanelLayout
				.setHorizontalGroup(networkPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								networkPanelLayout
										.createSequentialGroup()
										.addGap(124, 124, 124)
										.addComponent(restartButton)
										.addContainerGap(191, Short.MAX_VALUE))
						.addGroup(
								networkPanelLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(
												networkPanelLayout
														.createSequentialGroup()
														.addContainerGap()
														.addGroup(
																networkPanelLayout
																		.createParallelGroup(
																				GroupLayout.Alignment.LEADING)
																		.addComponent(
																				autoConfigBox)
																		.addComponent(encryptBox)
																		.addGroup(
																				networkPanelLayout
																						.createSequentialGroup()
																						.addComponent(
																								portLabel)
																						.addGap(14,
																								14,
																								14)
																						.addComponent(
																								portField,
																								GroupLayout.PREFERRED_SIZE,
																								74,
																								GroupLayout.PREFERRED_SIZE)))
														.addContainerGap(241,
																Short.MAX_VALUE))));
		// Vertically the same two branches overlap: Restart sits 47 pixels down while the column
		// starts 1 pixel down, with the label and field aligned on their text baseline.
		networkPanelLayout
				.setVerticalGroup(networkPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								networkPanelLayout
										.createSequentialGroup()
										.addGap(47, 47, 47)
										.addComponent(restartButton)
										.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGroup(
								networkPanelLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(
												networkPanelLayout
														.createSequentialGroup()
														.addGap(1, 1, 1)
														.addComponent(autoConfigBox)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(encryptBox)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(
																networkPanelLayout
																		.createParallelGroup(
																				GroupLayout.Alignment.BASELINE)
																		.addComponent(
																				portField,
																				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(portLabel))
														.addContainerGap(12, Short.MAX_VALUE))));

		add(networkPanel, BorderLayout.CENTER);

	}
}
