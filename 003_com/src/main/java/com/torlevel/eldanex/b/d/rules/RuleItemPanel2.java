/*
 * Shows one receive rule, held as a Map, as a bordered row. One line gives the rule's source and
 * value, another its destination folder, and a toolbar holds edit and delete buttons. The toolbar
 * starts hidden and the HoverAware callbacks show and hide it; HoverTracker is registered as this
 * panel's mouse listener. Edit hands the same map to the ReceiveRuleController's edit dialog, and
 * delete asks ReceiveRules to remove the rule by its source and value strings.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.ReceiveRules;
import com.torlevel.eldanex.storage.ReceiveRuleController;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.HoverAware;
import com.torlevel.eldanex.model.HoverTracker;

import java.util.Map;

import javax.swing.ImageIcon;

public final class RuleItemPanel2 extends javax.swing.JPanel implements HoverAware {

    /**
     * Read with the ProtocolKeys.source, ProtocolKeys.value and "DESTINATIONFOLDER" keys; the same
     * map object is passed to the edit dialog.
     */
    Map rule;
    ReceiveRuleController controller;

    /**
     * Creates new form RuleItemPanel2
     */
    public RuleItemPanel2(Map rule, ReceiveRuleController controller, MainView mainContext) {
        this.rule = rule;
        this.controller = controller;
        // Builds the labels first; the text set below replaces their placeholder text.
        initComponents();
        StringBuilder html = new StringBuilder();
        html.append("<html>");
        // StringBuilder writes a missing value as "null"; source "a" and value "b" give
        // "<html>Match: a to: b</html>".
        html.append("Match: ").append(rule.get(ProtocolKeys.source));
        html.append(" to: ").append(rule.get(ProtocolKeys.value));
        html.append("</html>");
        StringBuilder html2 = new StringBuilder();
        html2.append("<html>");
        // Unlike the first line, toString is called here, so a map without DESTINATIONFOLDER
        // throws NullPointerException and the panel is not built.
        html2.append("Folder: ").append(rule.get("DESTINATIONFOLDER").toString());
        html2.append("</html>");
        nameLabel.setText(html.toString());
        folderLabel.setText(html2.toString());
        this.addMouseListener(HoverTracker.getInstance());
        // Hidden until the pointer hovers over the panel.
        toolBar.setVisible(false);
    }

    @Override
    public void hoverExited() {
        toolBar.setVisible(false);
    }

    @Override
    public void hoverEntered() {
        toolBar.setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // The details panel takes all horizontal weight and the toolbar sits at its east side;
        // edit is added before delete, so it appears first.
        java.awt.GridBagConstraints gridBagConstraints;

        detailsPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        folderLabel = new javax.swing.JLabel();
        toolBar = new javax.swing.JToolBar();
        deleteButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        setLayout(new java.awt.GridBagLayout());

        detailsPanel.setBackground(new java.awt.Color(255, 255, 255));
        detailsPanel.setLayout(new java.awt.GridBagLayout());

        // Rule line is 3 points larger than the default label font.
        nameLabel.setFont(nameLabel.getFont().deriveFont(nameLabel.getFont().getSize()+3f));
        nameLabel.setText("Rule Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        detailsPanel.add(nameLabel, gridBagConstraints);

        folderLabel.setText("jLabel1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        detailsPanel.add(folderLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(detailsPanel, gridBagConstraints);

        toolBar.setBackground(new java.awt.Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setDoubleBuffered(true);

        editButton.setBackground(new java.awt.Color(255, 255, 255));
        // Icons load from classpath resources under /icons.
        editButton.setIcon(new ImageIcon(this.getClass().getResource("/icons/misc/file-20.png")));
        editButton.setToolTipText("Edit.");
        editButton.setDoubleBuffered(true);
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });
        toolBar.add(editButton);

        deleteButton.setBackground(new java.awt.Color(255, 255, 255));
        deleteButton.setIcon(new ImageIcon(this.getClass().getResource("/icons/delete-20.png")));
        deleteButton.setToolTipText("Delete.");
        deleteButton.setDoubleBuffered(true);
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        toolBar.add(deleteButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(toolBar, gridBagConstraints);
    }

    private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {
        controller.showEditRuleDialog(this.rule);
    }

    /**
     * The rule is identified to ReceiveRules by its source and value strings. Any failure is
     * reported to the user in an error dialog, and this panel does not remove itself.
     */
    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // A missing source or value key makes toString throw, which lands in the same error
            // dialog.
            ReceiveRules.deleteRule(rule.get(ProtocolKeys.source).toString(), rule.get(ProtocolKeys.value).toString());
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "Could not delete the rule.", "Delete",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Created in initComponents; the toolbar's visibility is the only state the hover callbacks
     * change.
     */
    private javax.swing.JButton deleteButton;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JButton editButton;
    private javax.swing.JLabel folderLabel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JToolBar toolBar;
}
