/*
 * Stacks the profile picture, auto-update and device settings panels in one GridBagLayout column,
 * each stretched across the full width. The auto-update panel is hidden under some licences. Both
 * constructors run initComponents and then hideAutoUpdatePanel, because the panel must exist
 * before it can be removed. The controller passed in is handed on to each sub-panel.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.license.LicenseManager;

import java.awt.GridBagConstraints;

public final class SettingsTabPanel extends javax.swing.JPanel {
    /**
     * Leaves controller null, so each sub-panel is built with a null MainView.
     */
    public SettingsTabPanel() {
        initComponents();
        hideAutoUpdatePanel();
    }

    public SettingsTabPanel(MainView c) {
        // Set before initComponents because that method passes controller to each sub-panel;
        // reversing the two lines would hand them null.
        this.controller = c;
        initComponents();
        hideAutoUpdatePanel();
    }


    /**
     * Under a Microsoft or Apple licence the auto-update panel is removed, leaving row 1 empty. Any
     * exception from the licence checks leaves the panel in place.
     */
    private void hideAutoUpdatePanel() {
        try {
            if (LicenseManager.isMicrosoft() || LicenseManager.isApple()) {
                remove(autoUpdateSettings);
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Read only by initComponents when building the sub-panels.
     */
    private MainView controller;
 

    
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        profileSettings = new ProfilePicturePanel(controller);
        autoUpdateSettings = new AutoUpdatePanel(controller);
        deviceSettings = new DeviceSettingsPanel(controller);
        placeholderLabel = new javax.swing.JLabel();

        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(new java.awt.GridBagLayout());

        GridBagConstraints gridBagConstraints;
        // Each row gets fresh constraints: column 0, filled horizontally, anchored top-left, with
        // weightx 1 so it takes the full width.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(profileSettings, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(autoUpdateSettings, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(deviceSettings, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // No gridy is set, so the default RELATIVE places the label below the last added row. Its
        // weighty of 1 takes all spare height, keeping the three panels at the top.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(placeholderLabel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents
  
    // Variables declaration - do not modify                     
    private AutoUpdatePanel autoUpdateSettings;
    private ProfilePicturePanel profileSettings;
    private DeviceSettingsPanel deviceSettings;
    private javax.swing.JLabel placeholderLabel;
    // End of variables declaration                   
}
