/*
 * Wraps a web drop form, with the form's own buttons removed, above a single Save button that
 * SaveButtonListener uses to create the drop.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.data.MainView;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class NewWidgetPanel extends JPanel {

    MainView host;
    /**
     * The form is created at field initialisation, so it already exists when initComponents adds
     * it to the centre.
     */
    WebDropFormPanel form = new WebDropFormPanel();

    public NewWidgetPanel(MainView host) {
        initComponents();
        // The form's button panel is removed after initComponents has placed the form, which
        // leaves Save as the only action.
        form.remove(form.buttonPanel);
        // host is set after the Save listener exists; that works because the listener reads
        // panel.host only when clicked.
        this.host = host;
    }

    private void initComponents() {
        buttonPanel = new JPanel();
        saveButton = new JButton();

        setLayout(new BorderLayout());
        add(form, BorderLayout.CENTER);
        buttonPanel.setBackground(new Color(255, 255, 255));

        saveButton.setText("Save");
        saveButton.addActionListener(new SaveButtonListener(this));

        buttonPanel.add(saveButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    private JPanel buttonPanel;
    private JButton saveButton;
}
