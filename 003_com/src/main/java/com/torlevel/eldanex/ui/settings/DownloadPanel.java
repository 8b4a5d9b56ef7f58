/*
 * Builds the download settings tab in three titled sections. The first shows the download folder
 * with its free space and a change button. The second holds the folder naming structure: a My Id
 * check box, a grouping-mode combo and a path preview. The third sets the policy for a newly
 * received version of an existing file. After layout, the constructor loads each control from
 * Preferences and the session, then disables the structure and version controls when
 * AccountManager reports that their feature is not enabled. The listeners write each change
 * straight to Preferences and call updateFreeSpace() or updateStructurePreview(), which recompute
 * their text from the session and FolderResolver rather than from the widgets.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.ConflictPolicy;
import com.torlevel.eldanex.core.FileSharingFeature;
import com.torlevel.eldanex.core.FolderResolver;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.license.LicenseManager;
import com.eldanex.email.AccountManager;

import java.awt.GridBagConstraints;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * UI panel for download settings.
 * <p>
 * It constructs and handles all UI components.
 */
public final class DownloadPanel extends JPanel {
	/**
	 * The hosting main view. ChangeLocationListener uses its getFrame() as the parent of the AWT
	 * folder dialog.
	 */
	MainView frame;

	private JPanel downloadLocationPanel;

	private JLabel freeSpaceLabel;

	private JLabel folderHintLabel;

	/**
	 * Shows the download path and is set again by ChangeLocationListener after a folder passes its
	 * write test.
	 */
	public JTextField locationField;

	private JButton changeButton;

	private JPanel folderStructurePanel;

	private JLabel structureLabel;

	/**
	 * Package-private, like structureCombo and versionCombo, so the listeners in this package can
	 * read the current selection.
	 */
	JCheckBox myIdCheckBox;

	JComboBox structureCombo;

	private JTextArea structurePreview;

	private JPanel versionPanel;

	private JLabel versionQuestionLabel;

	JComboBox versionCombo;

	private JLabel versionNoteLabel;

	private JLabel versionSpacerLabel;

	private JLabel fillerLabel;

	/**
	 * Creates the panel for the given main view and loads the stored settings.
	 */
	public DownloadPanel(MainView frame) {
		this.frame = frame;

		downloadLocationPanel = new JPanel();
		freeSpaceLabel = new JLabel();
		folderHintLabel = new JLabel();
		locationField = new JTextField();
		changeButton = new JButton();
		folderStructurePanel = new JPanel();
		structureLabel = new JLabel();
		myIdCheckBox = new JCheckBox();
		structureCombo = new JComboBox();
		structurePreview = new JTextArea();
		versionPanel = new JPanel();
		versionQuestionLabel = new JLabel();
		versionCombo = new JComboBox();
		versionNoteLabel = new JLabel();
		versionSpacerLabel = new JLabel();
		fillerLabel = new JLabel();

		setBackground(new java.awt.Color(255, 255, 255));
		setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setLayout(new java.awt.GridBagLayout());

		downloadLocationPanel
				.setBackground(new java.awt.Color(255, 255, 255));
		downloadLocationPanel.setBorder(javax.swing.BorderFactory
				.createTitledBorder("Download Location"));
		downloadLocationPanel.setLayout(new java.awt.GridBagLayout());

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 0);
		// This label has no text until updateFreeSpace() runs near the end of the constructor.
		downloadLocationPanel.add(freeSpaceLabel, gridBagConstraints1);

		folderHintLabel
				.setText("Change the download location for files.");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 0);
		downloadLocationPanel.add(folderHintLabel, gridBagConstraints1);

		// Not editable, so the path changes only through the Change button, which first checks
		// that the folder is writable.
		locationField.setEditable(false);
		locationField
				.setToolTipText("Current location where files will be downloaded.");
		locationField.setOpaque(false);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 0);
		downloadLocationPanel.add(locationField, gridBagConstraints1);

		changeButton.setText("Change");
		changeButton.setToolTipText("Click this button to change the download location.");
		changeButton.addActionListener(new ChangeLocationListener(this));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		// The free-space label, hint label and location field are added to column 0 in that order,
		// taking rows 0, 1 and 2. gridy 2 therefore puts the button beside the location field.
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 5);
		downloadLocationPanel.add(changeButton, gridBagConstraints1);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(downloadLocationPanel, gridBagConstraints);

		folderStructurePanel.setBackground(new java.awt.Color(255, 255, 255));
		folderStructurePanel.setBorder(javax.swing.BorderFactory
				.createTitledBorder("Folder Naming Structure"));
		folderStructurePanel.setLayout(new java.awt.GridBagLayout());

		structureLabel.setText("Download folder structure");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 0);
		folderStructurePanel.add(structureLabel, gridBagConstraints1);

		myIdCheckBox.setBackground(new java.awt.Color(255, 255, 255));
		// Checked by default. The stored value loaded further down replaces this.
		myIdCheckBox.setSelected(true);
		myIdCheckBox.setText("My Id");
		myIdCheckBox.addActionListener(new FolderIdListener(this));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 0);
		folderStructurePanel.add(myIdCheckBox, gridBagConstraints1);

		structureCombo.addActionListener(new FolderStructureListener(this));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 5);
		folderStructurePanel.add(structureCombo, gridBagConstraints1);

		structurePreview.setEditable(false);
		structurePreview.setColumns(20);
		structurePreview.setLineWrap(true);
		structurePreview.setRows(2);
		structurePreview
				.setText("c:/My Files/Filewise/me@example.com/sender@example.com/Subject 1 - 1234");
		structurePreview.setWrapStyleWord(true);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 5);
		folderStructurePanel.add(structurePreview, gridBagConstraints1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(folderStructurePanel, gridBagConstraints);

		versionPanel.setBackground(new java.awt.Color(255, 255, 255));
		versionPanel.setBorder(javax.swing.BorderFactory
				.createTitledBorder("Version Control"));
		versionPanel.setLayout(new java.awt.GridBagLayout());

		versionQuestionLabel
				.setText("What to do with original file if a new version is sent?");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 5);
		versionPanel.add(versionQuestionLabel, gridBagConstraints1);

		// Index 0 stands for ConflictPolicy.BACKUP and index 1 for OVERWRITE, both in the loading
		// code below and in VersionPolicyListener. Reordering these entries means changing both
		// places.
		versionCombo.setModel(new DefaultComboBoxModel(new String[] {
				"Backup previous and get new.",
				"Overwrite previous with new." }));
		versionCombo.addItemListener(new VersionPolicyListener(this));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 5);
		versionPanel.add(versionCombo, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.insets = new java.awt.Insets(5, 0, 5, 0);
		versionPanel.add(versionNoteLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 8;
		gridBagConstraints1.insets = new java.awt.Insets(5, 0, 5, 0);
		// Rows 3 to 7 are empty, so this textless spacer sits directly below the note label and
		// only adds vertical insets.
		versionPanel.add(versionSpacerLabel, gridBagConstraints1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(versionPanel, gridBagConstraints);

		// The filler takes all spare space so the three sections stay at the top.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(fillerLabel, gridBagConstraints);

		try {
			// The flag is stored as the string true or false. A missing key means checked, and a
			// read failure keeps the checked default set above.
			myIdCheckBox
					.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.downloadFolderIncSelfId, Boolean.toString(true))));
		} catch (Exception ex) {
		}

		// The stored preference is an index into GROUPING_MODES, default 0. A non-numeric or
		// out-of-range value throws, which leaves the model's initial selection in place.
		structureCombo.setModel(new DefaultComboBoxModel(
				FolderResolver.GROUPING_MODES));
		try {
			structureCombo.setSelectedIndex(Integer.parseInt(Preferences.get(ProtocolKeys.downloadFolderAlgo,
					Integer.toString(0))));
		} catch (Exception ex) {
		}

		// Shows the session's current download directory, not the raw stored preference.
		locationField.setText(SessionManager.getInstance()
				.getDownloadDirectory().getAbsolutePath());

		updateFreeSpace();

		try {
			// policy starts as BACKUP. The stored value, with default OVERWRITE.toString(),
			// replaces it only when ConflictPolicy.valueOf accepts it, so a rejected value selects
			// index 0.
			String policy = ConflictPolicy.BACKUP.name();
			try {
				policy = ConflictPolicy.valueOf(Preferences.get(ProtocolKeys.receivePolicy,
						ConflictPolicy.OVERWRITE.toString())).name();
			} catch (Exception ex) {
			}
			if (policy.equalsIgnoreCase(ConflictPolicy.BACKUP.name())) {
				// Index 0 is already selected, so no item event fires here. Selecting index 1
				// below fires VersionPolicyListener, which stores OVERWRITE again.
				versionCombo.setSelectedIndex(0);
			} else if (policy
					.equalsIgnoreCase(ConflictPolicy.OVERWRITE.name())) {
				versionCombo.setSelectedIndex(1);
			} else if (policy
					.equalsIgnoreCase(ConflictPolicy.OVERWRITE.name())) {
				versionCombo.setSelectedIndex(2);
			}
		} catch (Exception ex) {
		}

		// On Apple the preview is removed from the layout. updateStructurePreview() still sets its
		// text, but the text is not displayed.
		if (LicenseManager.isApple()) {
			try {
				folderStructurePanel.remove(structurePreview);
			} catch (Exception ignore) {
			}
		}

		updateStructurePreview();

		// These checks run after loading, so disabled controls still show the stored values.
		if (!AccountManager.hasFeatureEnabledNow(FileSharingFeature.FileSharing_Download_Structure.name())) {
			myIdCheckBox.setEnabled(false);
			structureCombo.setEnabled(false);
			myIdCheckBox.setToolTipText("No license for this feature");
			structureCombo.setToolTipText("No license for this feature");
		}
		
		if (!AccountManager.hasFeatureEnabledNow(FileSharingFeature.FileSharing_Download_Version.name())) {
			versionCombo.setEnabled(false);
			versionCombo.setToolTipText("No license for this feature");
		}
	}

	/**
	 * Reads the free space of the session's download directory, not of locationField, and formats
	 * it with StreamUtils.formatSize. Any failure keeps the previous text.
	 */
	final void updateFreeSpace() {
		try {
			freeSpaceLabel
					.setText(" "
							+ StreamUtils.formatSize(SessionManager
									.getInstance().getDownloadDirectory()
									.getFreeSpace()) + " free.");
		} catch (Exception ignore) {
		}
	}

	/**
	 * Replaces the preview with FolderResolver.defaultFolderPath(). The listeners call this after
	 * every change that can affect the path, and a failure keeps the old text.
	 */
	final void updateStructurePreview() {
		try {
			structurePreview.setText(FolderResolver.defaultFolderPath());
		} catch (Exception ignore) {
		}
	}

}
