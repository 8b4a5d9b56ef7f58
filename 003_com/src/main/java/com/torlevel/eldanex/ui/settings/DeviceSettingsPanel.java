/*
 * Builds the device settings panel as stacked rows: the device id with a change button, the device
 * name with an update button, and a hide-device check box. The no-argument constructor only
 * creates and lays out the widgets. The MainView constructor calls it first, then fills the
 * widgets from the session singleton and Preferences and disables rows according to PrivateCloud
 * state. The three listeners in this package read the package-private fields and call refresh()
 * and reset() on owner, which only the MainView constructor sets.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.TextUtil;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.Layouts;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * UI panel for settings of this device.
 * <p>
 * It constructs and handles all UI components.
 */
public final class DeviceSettingsPanel extends JPanel {

	/**
	 * Set only by the MainView constructor. ChangeDeviceIdListener, HideDeviceListener and
	 * UpdateDeviceNameListener call refresh() and reset() on it.
	 */
	MainView owner;

	private JPanel idPanel;

	private JPanel changeIdPanel;

	private JPanel deviceNamePanel;

	private JPanel hideDevicePanel;

	private JLabel deviceNameLabel;

	private JLabel deviceIdLabel;

	private JLabel fillerLabel;

	private JLabel restartWarningLabel;

	/**
	 * Package-private, like deviceIdValue and deviceNameField, because the listeners in this
	 * package read or write these widgets directly.
	 */
	JCheckBox hideDeviceCheckBox;

	JLabel deviceIdValue;

	private JButton updateButton;

	private JButton changeIdButton;

	JTextField deviceNameField;

	/**
	 * Creates and initiate a new instance of {@link #DeviceSettingsPanel()}.
	 */
	public DeviceSettingsPanel() {
		idPanel = new JPanel();
		deviceIdLabel = new JLabel();
		deviceIdValue = new JLabel();
		changeIdPanel = new JPanel();
		changeIdButton = new JButton();
		restartWarningLabel = new JLabel();
		deviceNamePanel = new JPanel();
		deviceNameLabel = new JLabel();
		deviceNameField = new JTextField();
		updateButton = new JButton();
		hideDevicePanel = new JPanel();
		hideDeviceCheckBox = new JCheckBox();
		fillerLabel = new JLabel();

		setBackground(new java.awt.Color(255, 255, 255));
		setBorder(javax.swing.BorderFactory
				.createTitledBorder("Device Settings"));
		setLayout(new java.awt.GridBagLayout());

		idPanel.setBackground(new java.awt.Color(255, 255, 255));
		idPanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT));

		deviceIdLabel.setText("Device Id: ");
		idPanel.add(deviceIdLabel);

		// The MainView constructor replaces this text with the truncated session device id.
		deviceIdValue.setText("DEVICEID");
		idPanel.add(deviceIdValue);

		// Every row uses gridx 0 with the default relative gridy, so GridBagLayout places it
		// directly below the previous row. A weightx of 1 with horizontal fill stretches it to the
		// panel width.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		add(idPanel, gridBagConstraints1);

		changeIdPanel.setBackground(new java.awt.Color(255, 255, 255));
		changeIdPanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT));

		changeIdButton.setText("Change Device Id");
		changeIdButton
				.setToolTipText("<html>Filewise will restart, if device id is changed!<br<b>Read documentation before changing this.</b></html>");
		// The listener receives this panel so it can read deviceIdValue and reach owner.
		changeIdButton.addActionListener(new ChangeDeviceIdListener(this));
		changeIdPanel.add(changeIdButton);

		restartWarningLabel.setText("Filewise will restart, if device id is changed!");
		changeIdPanel.add(restartWarningLabel);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		add(changeIdPanel, gridBagConstraints1);

		deviceNamePanel.setBackground(new java.awt.Color(255, 255, 255));
		deviceNamePanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT));

		deviceNameLabel.setText("Device Name:");
		deviceNamePanel.add(deviceNameLabel);

		deviceNameField.setColumns(10);
		deviceNameField.setToolTipText("Change the device name.");
		deviceNamePanel.add(deviceNameField);

		updateButton.setText("Update");
		updateButton.addActionListener(new UpdateDeviceNameListener(this));
		deviceNamePanel.add(updateButton);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		add(deviceNamePanel, gridBagConstraints1);

		hideDevicePanel.setBackground(new java.awt.Color(255, 255, 255));
		hideDevicePanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT));

		hideDeviceCheckBox.setBackground(new java.awt.Color(255, 255, 255));
		hideDeviceCheckBox.setText("Hide device");
		hideDeviceCheckBox.setToolTipText("Device cannot be seen by others.");
		hideDeviceCheckBox.addActionListener(new HideDeviceListener(this));
		hideDevicePanel.add(hideDeviceCheckBox);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		add(hideDevicePanel, gridBagConstraints1);

		// The empty filler label takes all spare vertical space (weighty 1, fill both), which
		// keeps the real rows at the top.
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		add(fillerLabel, gridBagConstraints1);
	}

	/**
	 * Creates and initiate a new instance of {@link #DeviceSettingsPanel(MainView)}
	 * 
	 * @param owner the main view that hosts this panel
	 */
	public DeviceSettingsPanel(MainView owner) {
		// The widgets must exist before the code below fills and disables them.
		this();
		this.owner = owner;
		deviceIdValue.setText(TextUtil.truncate(SessionManager.getInstance()
				.getDeviceId(), 0, 10));
		// While a sync is in progress, all three editable rows are disabled recursively, including
		// their buttons, field and check box.
		if (PrivateCloud.isSyncInProgress()) {
			Layouts.setEnabledRecursive(changeIdPanel, false);
			Layouts.setEnabledRecursive(deviceNamePanel, false);
			Layouts.setEnabledRecursive(hideDevicePanel, false);
		}
		// When PrivateCloud is not enabled, only the change-id row is disabled. The name and hide
		// rows stay usable.
		if (!PrivateCloud.isEnabled()) {
			Layouts.setEnabledRecursive(changeIdPanel, false);
			changeIdPanel.setEnabled(false);
		}
		try {
			// Falls back to the OS user name when no device name is stored. If reading throws, the
			// field stays empty.
			deviceNameField.setText(Preferences.get(ProtocolKeys.deviceName, System.getProperty("user.name")));
		} catch (Exception ignore) {
		}
		try {
			// A missing value means unchecked, and a read failure also leaves the box unchecked.
			hideDeviceCheckBox.setSelected(Preferences.getBoolean(ProtocolKeys.deviceHidden,
					false));
		} catch (Exception ignore) {
		}
	}
}
