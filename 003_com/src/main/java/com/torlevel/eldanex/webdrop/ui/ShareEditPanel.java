/*
 * Edits an existing web drop by reusing the WebDropEditPanel layout, filling it from the drop's
 * settings and stored option values. It also adds buttons that copy the drop's link or embed code.
 * The name is shown read-only, and saving sends the drop id with the edited description, size and
 * options to the controller's updateDrop instead of adding a drop.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.FileUploadFeature;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class ShareEditPanel extends WebDropEditPanel {

    /**
     * Drop settings, read here for the name and description and by both copy listeners for the
     * drop id.
     */
    Map settings;

    public ShareEditPanel(final Map settings, final Map values,
                          final WebDropActions controller) {
        super(controller);
        this.settings = settings;
        initComponents();

        // The embed button depends on hasFeatureNow, a different check from the
        // hasFeatureEnabledNow used for the size combo.
        if (!AccountManager.hasFeatureNow(FileUploadFeature.FileUpload_EmbedCode.name())) {
            embedButton.setEnabled(false);
        }

        nameField.setText((String) settings.get(ProtocolKeys.subject));
        // The name stays read-only because saveEntry identifies the drop by its id and does not
        // send the name.
        nameField.setEditable(false);

        // A failure here, such as a non-String description, is ignored and leaves the editor as it
        // was built.
        try {
            descriptionEditor.setText((String) settings.get(ProtocolKeys.description));
        } catch (Exception ignore) {
        }
        try {
            // This runs with the editability the superclass constructor set, so on a non-editable
            // combo a stored limit not in the list leaves "2048", the first item, selected.
            sizeCombo.setSelectedItem(values.get(ProtocolKeys.sizeLimit));
        } catch (Exception ignore2) {
        }
        // The reset runs between the default options added by the superclass constructor and the
        // stored options added on the next line.
        optionsPanel.reset();
        new UploadOptionsBuilder().addOptions(optionsPanel, values, true);

        // This is the same licence check the superclass constructor already applied, repeated
        // after the fields are filled.
        if (AccountManager.hasFeatureEnabledNow(FileUploadFeature.FileUpload_SetOver2GBLimit
                .name())) {
            sizeCombo.setEditable(true);
        } else {
            sizeCombo.setEditable(false);
        }

    }

    /**
     * Overrides the add behaviour, so the inherited "5. Add" button saves changes to this drop
     * under its settings id.
     */
    @Override
    protected final void saveEntry() {
        controller.updateDrop((String) settings.get(ProtocolKeys.dropId),
                descriptionEditor.textPane.getText(), sizeCombo.getSelectedItem().toString(),
                optionsPanel.collectValues());
    }

    private void initComponents() {
        JPanel panel1 = new JPanel();
        copyButton = new JButton();
        embedButton = new JButton();
        GridBagConstraints gridBagConstraints;

        //======== panel1 ========
        {
            panel1.setBackground(new Color(255, 255, 255));
            panel1.setLayout(new FlowLayout(FlowLayout.LEFT));

            //---- copyButton ----
            copyButton.setText("Copy Link");
            copyButton.setIcon(new ImageIcon(getClass().getResource("/icons/link-20.png")));
            copyButton.setToolTipText("<html>You can send the link to other contacts or post it somewhere.<br>Click this button to copy the link to your system clipboard.</html>");
            copyButton.setFocusable(false);
            copyButton.setHorizontalTextPosition(SwingConstants.RIGHT);
            copyButton.addActionListener(new CopyLinkListener(this));
            panel1.add(copyButton);

            //---- embedButton ----
            embedButton.setText("Copy Embed Code");
            embedButton.setIcon(new ImageIcon(getClass().getResource("/icons/code-20.png")));
            embedButton.setToolTipText("<html>You can show the web drop widget on any web page.<br>Click this button to copy the code to your system clipboard.</html>");
            embedButton.setFocusable(false);
            embedButton.setHorizontalTextPosition(SwingConstants.RIGHT);
            embedButton.addActionListener(new CopyEmbedListener(this));
            panel1.add(embedButton);
        }

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        // The copy buttons go in row 2 across both columns, below the superclass tabs in row 1.
        add(panel1, gridBagConstraints);
    }

    private JButton embedButton;
    private JButton copyButton;

}
