/*
 * Builds a non-floating toolbar for receive rules with an Add button, which opens the
 * ReceiveRuleController's new-rule dialog. It also builds a Keep source path check box, but the
 * constructor removes it right after initComponents adds it, so only the button and separator are
 * shown. The check box field and its listener remain. When toggled, the listener calls
 * ReceiveRules.backup before ReceiveRules.setKeepSourcePath with the box's new state.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.ReceiveRules;
import com.torlevel.eldanex.storage.ReceiveRuleController;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class RuleToolBar extends JToolBar {

    /**
     * Used only by the Add button to open the new-rule dialog.
     */
    ReceiveRuleController controller;

    /**
     * Creates new form RuleToolBar
     */
    public RuleToolBar(ReceiveRuleController controller) {
        this.controller = controller;
        initComponents();
        // Takes the check box off the toolbar; nothing in this class adds it back.
        remove(this.keepSourceCheckBox);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        addButton = new JButton();
        separator = new JToolBar.Separator();
        keepSourceCheckBox = new JCheckBox();

        setBackground(new java.awt.Color(255, 255, 255));
        // A null border drops the look-and-feel border around the toolbar.
        setBorder(null);
        setFloatable(false);

        addButton.setBackground(new java.awt.Color(255, 255, 255));
        addButton.setIcon(new ImageIcon(this.getClass().getResource("/icons/add-20.png")));
        addButton.setText("Add");
        // Not focusable, so clicking it leaves keyboard focus where it was.
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        add(addButton);
        add(separator);

        keepSourceCheckBox.setBackground(new java.awt.Color(255, 255, 255));
        keepSourceCheckBox.setText("Keep source path");
        keepSourceCheckBox.setFocusable(false);
        keepSourceCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        keepSourceCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keepSourceCheckBoxActionPerformed(evt);
            }
        });
        add(keepSourceCheckBox);
    }

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
        this.controller.showNewRuleDialog();
    }

    private void keepSourceCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        // The box's state after the click is read first; backup is then called before the new
        // setting is stored.
        boolean keepSourcePath = this.keepSourceCheckBox.isSelected();
        ReceiveRules.backup();
        ReceiveRules.setKeepSourcePath(keepSourcePath);
    }

    private JButton addButton;
    private JToolBar.Separator separator;
    /**
     * Package-visible, unlike the other two fields.
     */
    javax.swing.JCheckBox keepSourceCheckBox;
}
