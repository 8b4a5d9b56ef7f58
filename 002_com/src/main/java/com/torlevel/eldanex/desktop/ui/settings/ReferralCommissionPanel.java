/*
 * Builds a fixed-height panel that renders EldanexClient's referral HTML once, at construction,
 * inside a borderless scroll pane.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import com.torlevel.eldanex.transfer.EldanexClient;

/**
 * Read-only panel showing the referral HTML that EldanexClient builds.
 */
public final class ReferralCommissionPanel extends JPanel {

	public ReferralCommissionPanel() {
		this.scrollPane = new JScrollPane();
        this.textPane = new JTextPane();

        setBorder(BorderFactory.createTitledBorder("Referral Commission"));

        this.scrollPane.setBorder(null);

        this.textPane.setEditable(false);
        this.textPane.setBorder(null);
        // The content type is set before setText so the string is parsed as HTML rather than shown
        // as raw markup.
        this.textPane.setContentType("text/html");
        this.textPane.setFont(new Font("Tahoma", Font.PLAIN, 10));
        this.textPane.setMinimumSize(new Dimension(100, 100));
        this.textPane.setPreferredSize(new Dimension(100, 100));
        this.scrollPane.setViewportView(this.textPane);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(this.scrollPane, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
        );
        // Height stays at 78 pixels whatever the content, while the width starts at 388 and may
        // grow.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(this.scrollPane, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
        );
        this.textPane.setText(EldanexClient.getInstance().getReferralHtml());
        try {
        	// Moving the caret to the start opens the view at the top of the text; a failure is
        	// ignored and leaves the caret where setText put it.
        	this.textPane.setCaretPosition(0);
		} catch (Exception e) {
		}
	}
	
	private JScrollPane scrollPane;
    private JTextPane textPane;
}
