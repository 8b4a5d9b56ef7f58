/*
 * Builds the settings page for a custom web pickup page. A button copies an embed snippet to the
 * clipboard, a text field with a Save button stores the page URL in preferences, and a Test button
 * opens the saved page in a browser. The panel creates one listener per control and passes itself,
 * so each listener can read the URL field. The field is filled from the saved preference once the
 * layout is built.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;

import javax.swing.JPanel;

public final class WebPickupPanel extends JPanel {
    private javax.swing.JLabel browserLabel;
    private javax.swing.JButton copyButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel pasteLabel;
    private javax.swing.JButton saveButton;
    /**
     * Package-private so the save and test listeners can read the typed URL.
     */
    javax.swing.JTextField urlField;
    private javax.swing.JLabel urlLabel;
    private javax.swing.JButton testButton;

    public WebPickupPanel(MainView mainView){
        contentPanel = new javax.swing.JPanel();
        testButton = new javax.swing.JButton();
        copyButton = new javax.swing.JButton();
        urlLabel = new javax.swing.JLabel();
        urlField = new javax.swing.JTextField();
        pasteLabel = new javax.swing.JLabel();
        browserLabel = new javax.swing.JLabel();
        saveButton = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        // The 5-pixel empty border keeps the content off the panel edges. BorderLayout with the
        // content panel in CENTER lets that panel take all the space.
        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.BorderLayout());
        contentPanel.setBackground(new java.awt.Color(255, 255, 255));

        testButton.setText("Test");
        testButton.addActionListener(new TestButtonListener2(this));

        copyButton.setText("Copy Embed Code");
        copyButton.setToolTipText("<html>Click this button to copy the code to your system clipboard.</html>");
        copyButton.addActionListener(new CopyCodeListener(this));

        urlLabel.setText("Set your custom Web Pickup URL.");

        urlField.setToolTipText("This page must exisit on your website.");
        urlField.addActionListener(new UrlFieldListener2(this));

        pasteLabel.setText("Paste the embed code on the custom page");

        browserLabel.setText("Open the page in a browser to test");

        saveButton.setText("Save");
        saveButton.setToolTipText("Click this button after changing the URL.");
        saveButton.addActionListener(new SaveUrlListener2(this));

        // GroupLayout needs every component in both the horizontal and the vertical group, and one
        // missing from either makes layout fail.
        javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontally, the URL field and the Save button share a row in which the field stretches
        // to the width of the label column. The label rows sit left-aligned, and each trailing gap
        // of zero preferred size, growing up to Short.MAX_VALUE, takes up extra width on the
        // right.
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(urlField)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(saveButton))
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(urlLabel)
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(pasteLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(copyButton))
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(browserLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(testButton)))
                        .addGap(0, 31, Short.MAX_VALUE)))
                .addGap(0, 31, Short.MAX_VALUE))
        );
        // Vertically, the rows run from top to bottom as copy code, URL label, URL field with
        // Save, then test. Each label or field is baseline-aligned with its button. The field is
        // held at its preferred height, and the final stretchable gap pushes all rows to the top.
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(pasteLabel)
                    .addComponent(copyButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(urlLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(urlField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(saveButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(browserLabel)
                    .addComponent(testButton))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        add(contentPanel, java.awt.BorderLayout.CENTER);

        // A failed preference read is ignored and leaves the field empty.
        try {
            urlField.setText(Preferences.get(ProtocolKeys.webPickupCustomUrl, ""));
        } catch (Exception ex){}
    }
}
