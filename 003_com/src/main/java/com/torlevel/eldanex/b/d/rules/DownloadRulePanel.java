/*
 * Builds a download rule form that reads "If UID equals <value>, then download files to the
 * following folder", with a Change button that fills the folder through a directory chooser.
 * Pressing Add goes through AddRuleListener to addRule, which reads the combo, the UID field and
 * the folder field and hands them to the ReceiveRuleController given at construction.
 * BrowseFolderListener writes straight into folderField, which is why that field is not private.
 * Nothing is checked before saving, so blank text reaches the controller as it is.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.storage.ReceiveRuleController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * GridBag layout in two columns: the Rule box and the Add button share row 0, the Action box spans
 * both columns in row 1, and an empty footer fills row 2.
 */
public class DownloadRulePanel extends JPanel{
    
    /**
     * Receives every saved rule; it is assigned as the last constructor step but is only read when
     * Add is pressed.
     */
    ReceiveRuleController controller;

    private JButton changeButton;
    /**
     * Protected rather than private so BrowseFolderListener, in the same package, can set the
     * chosen path.
     */
    protected JTextField folderField;
    private JLabel footerLabel;
    private JLabel ifLabel;
    private JLabel thenLabel;
    private JPanel rulePanel;
    private JPanel actionPanel;
    /**
     * Holds the single choice UID; DefaultComboBoxModel selects its first item, so getSelectedItem
     * is not null in addRule.
     */
    public JComboBox fieldCombo;
    private JLabel equalsLabel;
    private JButton addButton;
    /**
     * Value the rule matches; addRule passes its text on as the rule name.
     */
    public JTextField uidField;
    
    /** Creates new form */
    public DownloadRulePanel(ReceiveRuleController controller) {
        
        rulePanel = new JPanel();
        ifLabel = new JLabel();
        equalsLabel = new JLabel();
        fieldCombo = new JComboBox();
        uidField = new JTextField();
        addButton = new JButton();
        actionPanel = new JPanel();
        changeButton = new JButton();
        thenLabel = new JLabel();
        folderField = new JTextField();
        footerLabel = new JLabel();

        setBackground(new Color(255, 255, 255));
        setLayout(new GridBagLayout());

        rulePanel.setBackground(new Color(255, 255, 255));
        rulePanel.setBorder(BorderFactory.createTitledBorder("Rule"));
        rulePanel.setLayout(new GridBagLayout());

        ifLabel.setText("If");

        // Cell positions come from gridx, not from add order, so the row reads If, UID, equals,
        // value even though equals is added before the combo.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        rulePanel.add(ifLabel, gridBagConstraints1);

        equalsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        equalsLabel.setText("equals");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
        rulePanel.add(equalsLabel, gridBagConstraints2);

        fieldCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "UID" }));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
        rulePanel.add(fieldCombo, gridBagConstraints3);

        uidField.setToolTipText("Enter the UID of the OUT rule.");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 3;
        gridBagConstraints4.gridy = 0;
        // Spans two rows and takes all extra width (weightx 1.0), so the value field stretches
        // while the labels keep their preferred size.
        gridBagConstraints4.gridheight = 2;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.insets = new Insets(5, 5, 5, 0);
        rulePanel.add(uidField, gridBagConstraints4);

        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.weightx = 1.0;
        add(rulePanel, gridBagConstraints5);

        // Enlarges the Add caption by 7 points over the default font size; the same 75 by 50 size
        // in all three size hints keeps the button from growing or shrinking in the layout.
        addButton.setFont(addButton.getFont().deriveFont(addButton.getFont().getSize()+7f));
        addButton.setText("Add");
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setMaximumSize(new Dimension(75, 50));
        addButton.setMinimumSize(new Dimension(75, 50));
        addButton.setPreferredSize(new Dimension(75, 50));
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addButton.addActionListener(new AddRuleListener(this));
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.anchor = GridBagConstraints.LINE_END;
        add(addButton, gridBagConstraints6);

        actionPanel.setBackground(new Color(255, 255, 255));
        actionPanel.setBorder(BorderFactory.createTitledBorder("Action"));
        actionPanel.setLayout(new GridBagLayout());

        changeButton.setText("Change");
        changeButton.setToolTipText("Click this button to change the download location");
        // Each panel gets its own listener bound to this panel, so the chooser is centred on it
        // and writes into this panel's folderField.
        changeButton.addActionListener(new BrowseFolderListener(this));
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        // Only rows 1 and 2 are used; GridBagLayout gives the empty row 0 no height, so the label
        // sits at the top of the box.
        gridBagConstraints7.gridx = 3;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.anchor = GridBagConstraints.EAST;
        gridBagConstraints7.insets = new Insets(5, 5, 5, 0);
        actionPanel.add(changeButton, gridBagConstraints7);

        thenLabel.setText("then download files to the following folder");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.gridwidth = 4;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new Insets(4, 5, 4, 0);
        actionPanel.add(thenLabel, gridBagConstraints8);

        folderField.setToolTipText("Download folder location.");
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 2;
        // Columns 0 to 2 with weightx 1.0 give the text field all spare width, leaving the Change
        // button in column 3 at its own size.
        gridBagConstraints9.gridwidth = 3;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        gridBagConstraints9.weightx = 1.0;
        gridBagConstraints9.insets = new Insets(5, 0, 0, 0);
        actionPanel.add(folderField, gridBagConstraints9);

        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.gridwidth = 2;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.weightx = 1.0;
        add(actionPanel, gridBagConstraints10);

        // The empty footer takes weighty 1.0 and fills both ways, soaking up extra height so the
        // two boxes stay at the top instead of being spread apart.
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 2;
        gridBagConstraints11.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.weighty = 1.0;
        add(footerLabel, gridBagConstraints11);

        this.controller = controller;
    }
    
    /**
     * Called from AddRuleListener on the event thread; reads the three inputs as they stand and
     * saves without checking them, so blank UID or folder text is passed through unchanged.
     */
    protected void addRule(){
        String type = fieldCombo.getSelectedItem().toString();
        
        String name = uidField.getText();

        String action = folderField.getText 
            ();

        // Download rules are always saved as non-recursive; no control on this panel sets this
        // flag.
        boolean recursive = false;

        // Arguments go as type, name, action, recursive; e.g. UID, abc12, /home/u/in, false.
        controller.saveRule(type, name, action, recursive);
    }
}
