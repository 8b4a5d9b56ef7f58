/*
 * Shows an "Auto Updates" box with a checkbox that stores the auto-update preference and a button
 * that runs an update check through the host view. The host constructor loads the saved preference
 * into the checkbox. While a private cloud sync runs with auto updates turned off, it disables
 * both controls. The listeners reach the checkbox and the host through package-private fields.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class AutoUpdatePanel extends JPanel {
    /**
     * Read by the update-check listener, and stays null when the no-argument constructor is used.
     */
    MainView host;
    JCheckBox autoUpdateBox;
    private JButton checkUpdatesButton;

    public AutoUpdatePanel() {
        buildUi();
    }

    public AutoUpdatePanel(MainView host) {
        this.host = host;
        buildUi();
        try {
            // The default of true matches the selection set in buildUi, so a failed read leaves
            // the box checked.
            this.autoUpdateBox.setSelected(Preferences.getBoolean(ProtocolKeys.doAutoUpdates, true));
        } catch (Exception ex) {
        }
        // Both controls stay enabled unless a sync is running and the stored preference is false.
        if ((PrivateCloud.isSyncInProgress()) && (!Preferences.getBoolean(ProtocolKeys.doAutoUpdates, true))) {
            this.autoUpdateBox.setEnabled(false);
            this.checkUpdatesButton.setEnabled(false);
        }
    }

    private void buildUi() {
        this.autoUpdateBox = new JCheckBox();
        this.checkUpdatesButton = new JButton();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder("Auto Updates"));
        // The checkbox and the button stack vertically.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        this.autoUpdateBox.setBackground(new Color(255, 255, 255));
        // The host constructor replaces this with the stored preference.
        this.autoUpdateBox.setSelected(true);
        this.autoUpdateBox.setText("Auto update when new version is available.");
        this.autoUpdateBox.addActionListener(new AutoUpdateToggleListener(this));
        add(this.autoUpdateBox);

        this.checkUpdatesButton.setText("Check and Install Updates");
        this.checkUpdatesButton.addActionListener(new CheckUpdatesListener(this));
        add(this.checkUpdatesButton);
    }

}
