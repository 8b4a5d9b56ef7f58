/*
 * Builds the form for a new web drop: a name field and a "5. Add" button on top, and below them
 * tabs for the HTML description, a single-file size limit in megabytes and the option checkboxes.
 * The options tab starts with UploadOptionsBuilder's defaults, and the size combo's editability
 * follows a licence feature check. The button goes through AddButtonListener to saveEntry, which
 * hands the values to the WebDropActions controller; ShareEditPanel overrides it to update
 * instead.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.FileUploadFeature;
import com.torlevel.eldanex.ui.editor.HtmlEditorPanel;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.compose2.FormPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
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
 * Generic upload options panel.
 *
 */
public class WebDropEditPanel extends JPanel {

    /**
     * Receives addDrop from this class and updateDrop from ShareEditPanel.
     */
    WebDropActions controller;

    /**
     * Creates upload options panel.
     */
    public WebDropEditPanel(WebDropActions actions) {
        this.controller = actions;
        initComponents();
        // Options are added only after initComponents has created optionsPanel; ShareEditPanel
        // later resets and refills them.
        new UploadOptionsBuilder().addDefaultOptions(optionsPanel);
        // This runs after initComponents made the combo editable, so this check decides: without
        // the feature, only the listed sizes up to 2048 MB can be chosen.
        if (AccountManager.hasFeatureEnabledNow(FileUploadFeature.FileUpload_SetOver2GBLimit
                .name())) {
            sizeCombo.setEditable(true);
        } else {
            sizeCombo.setEditable(false);
        }
    }

    /**
     * Passes the entered name, description, size limit and options to the controller.
     */
    protected void saveEntry() {
        // The size is passed as the combo's text, in megabytes as its tooltip says. collectValues()
        // gathers the option values.
        controller.addDrop(nameField.getText(), descriptionEditor.textPane.getText(),
                sizeCombo.getSelectedItem().toString(), optionsPanel.collectValues());
    }

    private JPanel namePanel;
    /**
     * Descriptions input, editable.
     */
    protected HtmlEditorPanel descriptionEditor;
    /**
     * Option checkboxes and the password field; its collectValues map is what the controller
     * receives.
     */
    protected FormPanel optionsPanel;
    /**
     * Field where user type in name.
     */
    protected JTextField nameField;
    private JLabel sizeLabel;
    /**
     * Holds the sizes as Strings, and DefaultComboBoxModel selects the first one, "2048", at the
     * start.
     */
    protected JComboBox sizeCombo;
    private JLabel unitLabel;
    private JPanel sizePanel;
    private JButton addButton;
    private ClosableTabbedPane tabs;

    private void initComponents() {
        namePanel = new JPanel();
        nameField = new JTextField();
        addButton = new JButton();
        tabs = new ClosableTabbedPane();
        descriptionEditor = new HtmlEditorPanel();
        sizePanel = new JPanel();
        sizeLabel = new JLabel();
        sizeCombo = new JComboBox();
        unitLabel = new JLabel();
        optionsPanel = new FormPanel();

        setBackground(new Color(255, 255, 255));
        // Grid rows are the name panel in column 0, which takes the extra width, and the Add
        // button in column 1 on row 0, then the tabs across both columns on row 1 taking all extra
        // space; ShareEditPanel adds row 2.
        setLayout(new GridBagLayout());

        namePanel.setBackground(new Color(255, 255, 255));
        namePanel.setBorder(BorderFactory
                .createTitledBorder("1. Type name"));
        namePanel.setLayout(new BorderLayout());

        // The name field and the Add button both use fonts 7 points larger than their default.
        nameField.setFont(nameField.getFont().deriveFont(
                nameField.getFont().getSize() + 7f));
        // "Name" is real field text, not a hint, so saving without editing sends "Name".
        nameField.setText("Name");
        nameField
                .setToolTipText("Enter name. This field is required.");
        namePanel.add(nameField, BorderLayout.CENTER);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(namePanel, gridBagConstraints);

        addButton.setFont(addButton.getFont().deriveFont(
                addButton.getFont().getSize() + 7f));

        addButton.setText("5. Add");
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addButton.addActionListener(new AddButtonListener(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        add(addButton, gridBagConstraints);

        tabs.addTab("2. Type description", descriptionEditor);

        sizePanel.setBackground(new Color(255, 255, 255));
        sizePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        sizeLabel.setText("Limit single file size to");
        sizePanel.add(sizeLabel);

        // The constructor's licence check overrides this right after initComponents returns.
        sizeCombo.setEditable(true);
        sizeCombo.setModel(new DefaultComboBoxModel(new String[]{"2048",
                "1024", "500", "100", "80", "60", "40", "20", "10", "5", "1"}));
        sizeCombo.setToolTipText("Type a number in megabytes.");
        sizePanel.add(sizeCombo);

        unitLabel.setText("MB");
        sizePanel.add(unitLabel);
        tabs.addTab("3. Set size limit", sizePanel);

        tabs.addTab("4. Set options", optionsPanel);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 2, 0, 2);
        add(tabs, gridBagConstraints);

    }

}
