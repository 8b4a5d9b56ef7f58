/*
 * Builds the web drop settings form, with enable and skinny checkboxes, an editable size limit in
 * megabytes, and Apply, Copy Link and Copy Embed Code buttons, then fills the controls from saved
 * client preferences. Unlike the network panel, clicking a box saves nothing: applySettings writes
 * all three values together. The static copyLink, copyEmbed and applySettings take the panel as an
 * argument, and the two copy methods put strings from the client manager on the system clipboard.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

@SuppressWarnings("serial")
public final class WebDropSettingsPanel extends JPanel {
	JCheckBox enableCheck;
	JComboBox sizeCombo;
	JCheckBox skinnyCheck;
	private JButton applyButton;
	private JButton copyEmbedButton;
	private JButton copyLinkButton;
	private JLabel sizeLabel;
	private JLabel unitLabel;
	private JPanel webDropPanel;

	public WebDropSettingsPanel(com.torlevel.eldanex.desktop.core.MainWindow mainWindow) {
		webDropPanel = new JPanel();
		enableCheck = new JCheckBox("Allow Web Drops?");
		copyLinkButton = new JButton();
		copyEmbedButton = new JButton();
		sizeCombo = new JComboBox();
		unitLabel = new JLabel();
		applyButton = new JButton();
		skinnyCheck = new JCheckBox();
		sizeLabel = new JLabel();
		setBackground(new Color(255, 255, 255));
		setBorder(BorderFactory.createTitledBorder(""));
		setLayout(new BorderLayout());
		webDropPanel.setBackground(new Color(255, 255, 255));
		webDropPanel.setBorder(BorderFactory.createTitledBorder("Web Drop"));
		// Starts ticked; the saved webdropAllowed preference replaces this further down when it
		// can be read.
		enableCheck.setSelected(true);
		enableCheck.setText("Enable");
		enableCheck.setOpaque(false);
		copyLinkButton.setText("Copy Link");
		copyLinkButton
				.setToolTipText("<html>You can send the Web Drop link to other contacts or post it somewhere.<br>Click this button to copy the code to your system clipboard and paste it in your web page.</html>");
		// Each button gets its own listener object built around this panel.
		copyLinkButton.addActionListener(new ZActionRelayA(this));
		copyEmbedButton.setText("Copy Embed Code");
		copyEmbedButton
				.setToolTipText("<html>You can show the Web Drop widget on any web page.<br>Click this button to copy the code to your system clipboard and paste it in your web page.</html>");
		copyEmbedButton.addActionListener(new ZActionRelayB(this));
		// Editable so any limit can be typed, not only the listed sizes; typed text is checked
		// only in applySettings, against the 1 to 2048 range.
		sizeCombo.setEditable(true);
		// Listed largest first, and the model selects its first item, so "2048" shows until the
		// saved preference is applied.
		sizeCombo.setModel(new DefaultComboBoxModel(new String[] { "2048",
				"1024", "500", "100", "80", "60", "40", "20", "10", "5", "1" }));
		sizeCombo
				.setToolTipText("Web Drop file size limit is between 1 MB and 2048MB(2GB).");
		unitLabel.setText("MB");
		applyButton.setText("Apply");
		applyButton.setToolTipText("Save any changes");
		applyButton.addActionListener(new ZActionRelayC(this));
		skinnyCheck.setText("Skinny Mode");
		skinnyCheck
				.setToolTipText("Skinny mode will display only the file upload fields and will not display the From, Subject or Message fields.");
		skinnyCheck.setOpaque(false);
		sizeLabel.setText("Limit single file size to");
		GroupLayout groupLayout = new GroupLayout(webDropPanel);
		webDropPanel.setLayout(groupLayout);
		// Two rows: the checkboxes, label, a 98 pixel wide size box and the unit, followed by a
		// gap that grows from 0 to take spare width, and below them the three buttons.
		groupLayout
				.setHorizontalGroup(groupLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								groupLayout
										.createSequentialGroup()
										.addComponent(enableCheck)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(skinnyCheck)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(sizeLabel)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(sizeCombo, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(unitLabel).addGap(0, 62,
												Short.MAX_VALUE))
						.addGroup(
								groupLayout
										.createSequentialGroup()
										.addComponent(applyButton)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(copyLinkButton)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(copyEmbedButton)
										.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Both rows align on the text baseline, with a related gap between them and any extra
		// height left below.
		groupLayout
				.setVerticalGroup(groupLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								groupLayout
										.createSequentialGroup()
										.addGroup(
												groupLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																enableCheck)
														.addComponent(
																skinnyCheck)
														.addComponent(
																sizeLabel)
														.addComponent(sizeCombo,
																GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addComponent(unitLabel))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												groupLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																applyButton)
														.addComponent(
																copyLinkButton)
														.addComponent(
																copyEmbedButton))
										.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Preferences are loaded only after the layout is built, so a failed load still leaves a
		// complete form.
		add(webDropPanel, "Center");
		// Each preference is read in its own try block, so a failure on one leaves that control at
		// its default and the rest still load; nothing is reported to the user.
		try {
			enableCheck
					.setSelected(Boolean
							.parseBoolean(com.torlevel.eldanex.core.ClientManager
									.getInstance().getPreference(
											com.torlevel.eldanex.core.EldanexService.webdropAllowed,
											com.torlevel.eldanex.core.EldanexService.trueText)));
		} catch (Exception ex) {
		}
		try {
			skinnyCheck
					.setSelected(Boolean
							.parseBoolean(com.torlevel.eldanex.core.ClientManager
									.getInstance().getPreference(
											com.torlevel.eldanex.core.EldanexService.webdropSkinny,
											com.torlevel.eldanex.core.EldanexService.falseText)));
		} catch (Exception ex) {
		}
		// For an editable combo box setSelectedItem accepts a value outside the list, so a saved
		// limit such as "300" shows as typed text.
		try {
			sizeCombo
					.setSelectedItem(com.torlevel.eldanex.core.ClientManager
							.getInstance().getPreference(
									com.torlevel.eldanex.core.EldanexService.webdropLimitSize,
									"2048"));
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Replaces the system clipboard contents with the web drop link text from the client manager;
	 * with a null owner no object is told when other content later replaces it. Any failure, such
	 * as no clipboard being available, is swallowed without feedback.
	 */
	static void copyLink(WebDropSettingsPanel panel,
			ActionEvent event) {
		try {
			Toolkit
					.getDefaultToolkit()
					.getSystemClipboard()
					.setContents(
							new StringSelection(com.torlevel.eldanex.core.ClientManager
									.getInstance().getWebDropLink()), null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Works like copyLink but copies the embed code string, and failures are again ignored without
	 * feedback.
	 */
	static void copyEmbed(WebDropSettingsPanel panel,
			ActionEvent event) {
		try {
			Toolkit
					.getDefaultToolkit()
					.getSystemClipboard()
					.setContents(
							new StringSelection(com.torlevel.eldanex.core.ClientManager
									.getInstance().getWebDropEmbed()), null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Saves the two checkbox states first and unconditionally, then validates the size, so an
	 * invalid size shows a dialog while the checkbox preferences are already written and the
	 * stored limit is unchanged.
	 */
	static void applySettings(WebDropSettingsPanel panel,
			ActionEvent event) {
		WebDropSettingsPanel dialogOwner = panel;
		WebDropSettingsPanel source = panel;
		com.torlevel.eldanex.core.ClientManager.getInstance()
				.setPreference(
						com.torlevel.eldanex.core.EldanexService.webdropAllowed,
						Boolean.toString(source.enableCheck
								.isSelected()));
		com.torlevel.eldanex.core.ClientManager.getInstance()
				.setPreference(
						com.torlevel.eldanex.core.EldanexService.webdropSkinny,
						Boolean.toString(source.skinnyCheck
								.isSelected()));
		try {
			// Example: "007" parses to 7 and is stored as "7"; "abc", " 500" with a leading space,
			// or a null item all end in the catch.
			int limit = Integer.parseInt(source.sizeCombo
					.getSelectedItem().toString());
			// The range check throws into the same catch as a parse error so both cases share one
			// message; 0 and 4096 are refused this way.
			if ((limit < 1) || (limit > 2048)) {
				throw new Exception("invalid number");
			}
			com.torlevel.eldanex.core.ClientManager.getInstance()
					.setPreference(
							com.torlevel.eldanex.core.EldanexService.webdropLimitSize,
							Integer.toString(limit));
		} catch (Exception ex) {
			// A plain information dialog parented to the panel; the stored limit keeps its last
			// valid value.
			JOptionPane.showMessageDialog(dialogOwner,
					"Number must be between 1 and 2048");
		}
	}
}
