/*
 * Extends the folder sync rule panel with a large Add button on the east side of its rule panel.
 * Pressing it adds the rule through the superclass, refreshes the main view, then sets the
 * automation-manage navigation property on a later event-loop turn. Any exception from these steps
 * shows its message in an error dialog.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class AutomationPanel extends FolderSyncRulePanel {

    /**
     * Creates a new instance of AutomationPanel
     */
    public AutomationPanel(MainView mainContext) {
        super(mainContext);
        // Captured so the error dialog can be parented to this panel, because inside the anonymous
        // listener the word this means the listener.
        final AutomationPanel me = this;
        JButton done = new JButton();
        done.setFont(done.getFont().deriveFont(done.getFont().getSize() + 7f));
        done.setText("Add");
        done.setMaximumSize(new Dimension(100, 75));
        done.setMinimumSize(new Dimension(100, 75));
        done.setPreferredSize(new Dimension(100, 75));
        done.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // AutomationPanel.super reaches the superclass addRule from inside the
                    // anonymous class; if it throws, the view is not refreshed and no navigation
                    // happens.
                    AutomationPanel.super.addRule();
                    mainView.updateView();
                    // Queued with invokeLater so the property is set only after this click handler
                    // has returned.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            mainView.setProperty(NavigationTarget.AUTOMATION_MANAGE.name(), "");
                        }
                    });
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(me, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        rulePanel.add(done, java.awt.BorderLayout.EAST);
    }
}
