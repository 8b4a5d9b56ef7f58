/*
 * Builds the Web Drop settings panel inside a titled inner panel. The first row holds an enable
 * box, a skinny mode box and an editable size limit in MB. The second row holds the Apply, Copy
 * Link and Copy Embed Code buttons. Each of the three listeners is given this panel: ApplyListener
 * reads the package-private box and combo fields to store the prefs, while the copy listeners only
 * put EldanexClient text on the clipboard. After the layout is built, the constructor loads the
 * stored prefs into the controls.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

import com.torlevel.eldanex.transfer.AccountApi;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.desktop.support.DesktopHost;

public final class WebDropPanel extends JPanel {
    private JPanel	  dropPanel = new JPanel();
    private JLabel  limitLabel;
    private JLabel  unitLabel = new JLabel();
    /**
     * Package-private, like sizeCombo and skinnyModeBox, because ApplyListener reads its state
     * directly when Apply is pressed.
     */
    JCheckBox allowWebDropsBox = new JCheckBox("Allow Web Drops?");
    private JButton copyLinkButton = new JButton();
    private JButton copyEmbedButton = new JButton();
    private JButton applyButton = new JButton();
    /**
     * A raw JComboBox holding String items. ApplyListener parses the selected item's text as a
     * whole number of MB.
     */
    JComboBox sizeCombo = new JComboBox();
    JCheckBox skinnyModeBox = new JCheckBox();

    public WebDropPanel(DesktopHost owner) {
        limitLabel = new JLabel();
        this.setBackground(new Color(255, 255, 255));
        this.setBorder(BorderFactory.createTitledBorder(""));
        this.setLayout(new BorderLayout());

        dropPanel.setBackground(new Color(255, 255, 255));
        dropPanel.setBorder(BorderFactory.createTitledBorder("Web Drop"));

        // Checked by default, but the stored pref loaded at the end of the constructor can clear
        // it. The label given at construction is replaced by Enable? here.
        allowWebDropsBox.setSelected(true);
        allowWebDropsBox.setText("Enable?");
        // Not opaque, so the white background of dropPanel shows behind the box.
        allowWebDropsBox.setOpaque(false);

        copyLinkButton.setText("Copy Link");
        copyLinkButton.setToolTipText("<html>You can send the Web Drop link to other contacts or post it somewhere.<br>Click this button to copy the code to your system clipboard and paste it in your web page.</html>");
        copyLinkButton.addActionListener(new CopyLinkListener(this));

        copyEmbedButton.setText("Copy Embed Code");
        copyEmbedButton.setToolTipText("<html>You can show the Web Drop widget on any web page.<br>Click this button to copy the code to your system clipboard and paste it in your web page.</html>");
        copyEmbedButton.addActionListener(new CopyEmbedListener(this));

        // Editable, so the user can type any value. The 1 to 2048 range is checked by
        // ApplyListener when Apply is pressed, not while typing.
        sizeCombo.setEditable(true);
        sizeCombo.setModel(new DefaultComboBoxModel(new String[] { "2048",
                                                                   "1024",
                                                                   "500", "100",
                                                                   "80", "60",
                                                                   "40", "20",
                                                                   "10", "5",
                                                                   "1" }));
        sizeCombo.setToolTipText("Web Drop file size limit is between 1 MB and 2048MB(2GB).");

        unitLabel.setText("MB");

        applyButton.setText("Apply");
        applyButton.setToolTipText("Save any changes");
        applyButton.addActionListener(new ApplyListener(this));

        skinnyModeBox.setText("Skinny Mode?");
        skinnyModeBox.setToolTipText("Skinny mode will display only the file upload fields and will not display the From, Subject or Message fields.");
        skinnyModeBox.setOpaque(false);

        limitLabel.setText("Limit single file size to");

        // Lays out two rows. Horizontally, each row is a sequential group inside one
        // leading-aligned parallel group. Vertically, the rows are stacked and each is baseline
        // aligned so their text lines up.
        GroupLayout dropPanelLayout =
            new GroupLayout(dropPanel);
        dropPanel.setLayout(dropPanelLayout);
        // The combo is fixed at 98 pixels wide, because its minimum and maximum are both its
        // preferred size. The trailing gap (minimum 0, preferred 50, any maximum) absorbs extra
        // width, so the first row stays left-aligned.
        dropPanelLayout.setHorizontalGroup(dropPanelLayout.createParallelGroup(Alignment.LEADING)
                                           .addGroup(dropPanelLayout.createSequentialGroup()
                                                     .addComponent(allowWebDropsBox)
                                                     .addPreferredGap(ComponentPlacement.RELATED)
                                                     .addComponent(skinnyModeBox)
                                                     .addPreferredGap(ComponentPlacement.RELATED)
                                                     .addComponent(limitLabel)
                                                     .addPreferredGap(ComponentPlacement.RELATED)
                                                     .addComponent(sizeCombo, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                                                     .addPreferredGap(ComponentPlacement.RELATED)
                                                     .addComponent(unitLabel)
                                                     .addGap(0,50,Short.MAX_VALUE))
                                           .addGroup(dropPanelLayout.createSequentialGroup()
                                                     .addComponent(applyButton)
                                                     .addPreferredGap(ComponentPlacement.RELATED)
                                                     .addComponent(copyLinkButton)
                                                     .addPreferredGap(ComponentPlacement.RELATED)
                                                     .addComponent(copyEmbedButton)
                                                     .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // The combo keeps its preferred height, and the growable container gap at the bottom
        // collects spare height below the buttons.
        dropPanelLayout.setVerticalGroup(dropPanelLayout.createParallelGroup(Alignment.LEADING)
                                         .addGroup(dropPanelLayout.createSequentialGroup()
                                                   .addGroup(dropPanelLayout.createParallelGroup(Alignment.BASELINE)
                                                             .addComponent(allowWebDropsBox)
                                                             .addComponent(skinnyModeBox)
                                                             .addComponent(limitLabel)
                                                             .addComponent(sizeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                             .addComponent(unitLabel))
                                                   .addPreferredGap(ComponentPlacement.RELATED)
                                                   .addGroup(dropPanelLayout.createParallelGroup(Alignment.BASELINE)
                                                             .addComponent(applyButton)
                                                             .addComponent(copyLinkButton)
                                                             .addComponent(copyEmbedButton))
                                                   .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        this.add(dropPanel, BorderLayout.CENTER);

        // Each pref is loaded in its own try, so a failure leaves only that control at the value
        // set above. Boolean.parseBoolean gives true only for the text true in any letter case, so
        // any other stored text unchecks the box.
        try{allowWebDropsBox.setSelected(Boolean.parseBoolean(EldanexClient.getInstance().getPref("WEBDROP_ISALLOW",AccountApi.TRUE_TEXT)));}catch(Exception e){}
        try{skinnyModeBox.setSelected(Boolean.parseBoolean(EldanexClient.getInstance().getPref("WEBDROP_ISSKINNY",AccountApi.FALSE_TEXT)));}catch(Exception e){}
        // Because the combo is editable, a stored size that is not in the list, for example 300,
        // is still shown as the selection. The 2048 default matches the first list entry.
        try{sizeCombo.setSelectedItem(EldanexClient.getInstance().getPref("WEBDROP_LIMITSIZE","2048"));}catch(Exception e){}
    }
}
