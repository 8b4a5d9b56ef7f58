/*
 * Builds a confirmation dialog that stays on top, is sized to the full screen, shows
 * caller-supplied content in the center and Ok and Cancel buttons along the bottom. Callers place
 * content with addCenterComponent and attach extra Ok handlers with addOkListener, which also
 * clears the noListener flag. closeWindow handles a close request in one of two ways: when
 * hideOnClose is true it only hides the dialog, and otherwise it replays the close as a Cancel
 * action.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog for confirmation messages
 * 
 */
public final class ConfirmDialog extends JDialog {

    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new JButton("Ok");
    private JButton cancelButton = new JButton("Cancel");

    /**
     * True if no listener has been registered for this object
     */
    boolean noListener = true;
    /**
     * Defaults to true, so a close request hides the dialog until this is set to false.
     */
    boolean hideOnClose = true;

    public ConfirmDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        initComponents();
        // Closing the window does not dispose or hide the dialog by itself, so closing is left to
        // the window listener registered below.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setAlwaysOnTop(true);
        addWindowListener(new FrameCloseAdapter(this));

        pack();
        // Replaces the size computed by pack with the full screen size.
        setSize(Toolkit.getDefaultToolkit().getScreenSize().getSize());
        // Swaps out the GroupLayout installed by initComponents so the button panel and the center
        // component can be placed by BorderLayout region.
        getContentPane().setLayout(new BorderLayout());

        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);


        okButton.addActionListener(new OkButtonListener(this, this));

        cancelButton.addActionListener(new CancelButtonListener(this, this));
    }

    public final void addCenterComponent(JComponent comp) {
        getContentPane().add(comp, BorderLayout.CENTER);
    }

    public final void addOkListener(ActionListener l) {
        okButton.addActionListener(l);
        noListener = false;
    }

    private void initComponents() {
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(
                0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(
                0, 300, Short.MAX_VALUE));
    }

    /**
     * Handles a request to close the window.
     */
    void closeWindow(WindowEvent evt) {
        if (hideOnClose) {
            setVisible(false);
            return;
        }
        // The synthetic event keeps the window event's source and id but carries the command
        // "close", so every Cancel listener runs as if Cancel had been clicked.
        for (ActionListener l : cancelButton.getActionListeners()) {
            l.actionPerformed(new ActionEvent(evt.getSource(), evt.getID(), "close"));
        }
    }
}
