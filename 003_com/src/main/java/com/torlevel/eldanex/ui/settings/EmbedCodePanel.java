/*
 * Lets the user set a custom Web Drop page URL, copy the embed code for that page, and open the
 * page to test it. The constructor builds the form, then fills urlField from the stored
 * webDropCustomUrl preference. It falls back to an empty string when nothing was stored. Each
 * button gets a listener from this package that holds this panel, and those listeners read
 * urlField directly. SaveUrlListener stores and checks the typed text, TestButtonListener checks
 * it and opens the stored URL, and CopyEmbedListener copies embed code to the clipboard.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public final class EmbedCodePanel extends javax.swing.JPanel {

    public EmbedCodePanel(MainView controller) {
        initComponents();
        // If reading the preference throws, the field stays empty and the panel is still shown.
        try {
            String s = Preferences.get(ProtocolKeys.webDropCustomUrl, "");
            urlField.setText(s);
        } catch (Exception ex) {
        }
    }


    // Variables declaration - do not modify                     
    private javax.swing.JButton copyEmbedButton;
    private javax.swing.JPanel formPanel;
    private javax.swing.JLabel pasteLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton testButton;
    private javax.swing.JLabel testLabel;
    /**
     * Package-visible so the Save and Test listeners can read the typed URL.
     */
    javax.swing.JTextField urlField;
    private javax.swing.JLabel urlLabel;
    // End of variables declaration        


    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        formPanel = new javax.swing.JPanel();
        testButton = new javax.swing.JButton();
        copyEmbedButton = new javax.swing.JButton();
        urlLabel = new javax.swing.JLabel();
        urlField = new javax.swing.JTextField();
        pasteLabel = new javax.swing.JLabel();
        testLabel = new javax.swing.JLabel();
        saveButton = new javax.swing.JButton();

        // White background and a five-pixel empty border around formPanel, which fills the
        // BorderLayout centre.
        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.BorderLayout());

        formPanel.setBackground(new java.awt.Color(255, 255, 255));

        testButton.setText("Test");
        testButton.addActionListener(new TestButtonListener(this));

        copyEmbedButton.setText("Copy Embed Code");
        copyEmbedButton.setToolTipText("<html>Click this button to copy the code to your system clipboard.</html>");
        copyEmbedButton.addActionListener(new CopyEmbedListener(this));

        urlLabel.setText("Set your custom Web Drop URL.");

        urlField.setToolTipText("This page must exisit on your website.");
        // Pressing Enter here fires UrlFieldListener, which does nothing, so Enter does not store
        // the URL; Save does.
        urlField.addActionListener(new UrlFieldListener(this));

        pasteLabel.setText("Paste the embed code on the custom page");

        testLabel.setText("Open the page in a browser to test");

        saveButton.setText("Save");
        saveButton.setToolTipText("Click this button after changing the URL.");
        // Save writes the field text to Preferences before verifying it.
        saveButton.addActionListener(new SaveUrlListener(this));

        GroupLayout layout = new GroupLayout(formPanel);
        formPanel.setLayout(layout);
        // Horizontally the field and Save button share a row, and the three label rows stack in a
        // left-aligned column. The flexible gaps of 0 to 31 pixels, which can grow without limit,
        // take spare width at the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(urlField)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(saveButton))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(urlLabel)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(pasteLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(copyEmbedButton))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(testLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(testButton)))
                        .addGap(0, 31, Short.MAX_VALUE)))
                .addGap(0, 31, Short.MAX_VALUE))
        );
        // Vertically the order is paste label with copy button, URL label, field with Save, then
        // test label with Test. Each pair is baseline-aligned, and the final flexible gap keeps
        // the rows at the top.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pasteLabel)
                    .addComponent(copyEmbedButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(urlLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(urlField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(saveButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(testLabel)
                    .addComponent(testButton))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        add(formPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents
}
