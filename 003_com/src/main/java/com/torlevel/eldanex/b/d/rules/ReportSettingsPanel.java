/*
 * Builds the report settings form: an enable checkbox, a destination folder with a Change button,
 * an interval in minutes, and Save and Export XML buttons. The components are created first and
 * then filled from stored preferences. Save writes them back through SaveSettingsListener, and
 * Change fills the folder field through FolderBrowseListener. The constructor that takes the main
 * view also keeps it as the owner of the folder dialog, and greys out the form when the XML report
 * feature is not enabled for the account.
 */
package com.torlevel.eldanex.b.d.rules;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SyncFeature;
import com.torlevel.eldanex.core.TransferReports;
import com.torlevel.eldanex.data.MainView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public final class ReportSettingsPanel extends JPanel {

	// Behavior settings
	JCheckBox enabledBox;
	// Destination
	JTextField folderField;

	/**
	 * Editable, so it can hold any typed string besides the preset minute values; that string is
	 * what gets saved.
	 */
	JComboBox intervalBox;

	/**
	 * Set only by the MainView constructor; FolderBrowseListener takes the native dialog's parent
	 * frame from it.
	 */
	MainView parent;

	public ReportSettingsPanel() {
		// The components must exist before the preference reads below can fill them.
		initComponents();

		// Each preference is read in its own try, so one failure leaves only that control at its
		// initComponents default.
		try {
			folderField.setText(Preferences.get(ProtocolKeys.REPORT_FOLDER, TransferReports.getReportsFolder().getAbsolutePath()));
		} catch (Exception ex) {
			// Ignore
		}

		try {
			// The default of 1440 minutes (one day) is the last preset, index 11. A stored value
			// that is not in the list still shows, because the box is editable.
			intervalBox
					.setSelectedItem(Preferences.get(ProtocolKeys.REPORT_INTERVAL, Integer.toString(1440)));
		} catch (Exception ex) {
			// Ignore
		}

		try {
			// Any text other than "true" (in any case) parses to false, so reports start disabled
			// unless they were saved as enabled.
			enabledBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.REPORT_ENABLED, "false")));
		} catch (Exception ex) {
			// Ignore
		}

	}

	public ReportSettingsPanel(MainView aFrame) {
		this();
		this.parent = aFrame;
		// Only the panel's direct children are disabled. That covers every control, because
		// GroupLayout adds each of them directly to this panel.
		if (!AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_XMLReport.name())) {
			setToolTipText("No license for this feature");
			for (Component c : getComponents()) {
				c.setEnabled(false);
			}
		}

	}

	// Writes the XML report and opens it; errors are shown in a dialog
	final void exportXml() {
		// An error while opening the file is swallowed on its own, so only errors from generating
		// or locating the report reach the error dialog, using the exception's message.
		try {
			TransferReports.generateReport();
			File report = TransferReports.getReportFile();
			try {
				Desktop.getDesktop().open(report);
			} catch (Exception ex) {
				// Ignore
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void initComponents() {
		folderLabel = new JLabel();
		folderField = new JTextField();
		changeButton = new JButton();
		everyLabel = new JLabel();
		intervalBox = new JComboBox<>();
		saveButton = new JButton();
		enabledBox = new JCheckBox();
		exportButton = new JButton();
		minutesLabel = new JLabel();

		setBackground(new Color(255, 255, 255));

		folderLabel.setText("Create report in the following folder");

		folderField.setToolTipText("Folder where report will be saved.");

		changeButton.setText("Change");
		changeButton.setToolTipText("Click this button to change the download location");
		// FolderBrowseListener reads folderField and parent straight from this panel, which is why
		// those fields are package-visible.
		changeButton.addActionListener(new FolderBrowseListener(this));

		everyLabel.setText("Every");

		intervalBox.setEditable(true);
		intervalBox.setModel(new DefaultComboBoxModel<>(new String[] { "5", "10", "15", "20", "25", "30", "60", "120", "240",
				"480", "560", "1440" }));
		intervalBox.setSelectedIndex(11);
		intervalBox.setToolTipText("Example: 60=1hour, 1440=1day.");

		saveButton.setText("Save");
		// SaveSettingsListener reads enabledBox, folderField and intervalBox directly from this
		// panel.
		saveButton.addActionListener(new SaveSettingsListener(this));

		enabledBox.setBackground(new Color(255, 255, 255));
		enabledBox.setText("Enable?");

		exportButton.setText("Export XML");
		exportButton.addActionListener(new ExportXmlListener(this));

		minutesLabel.setText("minute(s)");

		// Rows run top to bottom as: the enable box, the folder label, the folder field with
		// Change, the interval row, then the two buttons. The trailing gaps absorb any extra width
		// and height.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup().addComponent(folderField)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(changeButton))
										.addGroup(layout.createSequentialGroup()
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(folderLabel)
														.addGroup(layout.createSequentialGroup().addComponent(everyLabel)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(intervalBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(minutesLabel))
														.addGroup(layout.createSequentialGroup().addComponent(saveButton)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(exportButton))
														.addComponent(enabledBox))
												.addGap(0, 108, Short.MAX_VALUE)))
								.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addComponent(enabledBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(folderLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
								layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(folderField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(changeButton))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(everyLabel)
								.addComponent(intervalBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(minutesLabel))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(saveButton)
								.addComponent(exportButton))
						.addContainerGap(177, Short.MAX_VALUE)));
	}

	private JButton changeButton;
	private JButton exportButton;
	private JLabel everyLabel;
	private JLabel folderLabel;
	private JLabel minutesLabel;
	private JButton saveButton;

}
