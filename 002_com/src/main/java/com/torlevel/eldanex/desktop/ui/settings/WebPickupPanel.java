/*
 * Builds a settings panel for a custom Web Pickup page, where the user enters the page URL, saves
 * it, copies an embed snippet for that page and tests it in a browser. Save passes the field text
 * to ClientManager.setWebPickupUrl. Test checks the field text with verifyWebPickupUrl and then
 * opens the value held in the webPickupUrl preference. Copy Embed Code places ClientManager's
 * embed template on the system clipboard. Each handler turns an exception into a message dialog,
 * and the field is filled once from the stored preference at construction.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.MainWindow;

public final class WebPickupPanel extends JPanel {

	public WebPickupPanel(final MainWindow mainWindow){
		this.innerPanel = new JPanel();
        this.testButton = new JButton();
        this.copyEmbedButton = new JButton();
        this.urlLabel = new JLabel();
        this.urlField = new JTextField();
        this.pasteLabel = new JLabel();
        this.openLabel = new JLabel();
        this.saveButton = new JButton();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new BorderLayout());

        this.innerPanel.setBackground(new Color(255, 255, 255));
        this.innerPanel.setBorder(BorderFactory.createTitledBorder("Web Pickup"));

        this.testButton.setText("Test"); // NOI18N
        this.testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Verification uses the typed text, but the browser is given the value read from
                // the webPickupUrl preference. Desktop.getDesktop throws
                // UnsupportedOperationException where desktop browsing is unsupported, and new URI
                // throws on malformed text; both end in the error dialog.
                try {
                	ClientManager.getInstance();
            		ClientManager.verifyWebPickupUrl(urlField.getText());
            		Desktop.getDesktop().browse(new URI(ClientManager.getInstance().getPreference(EldanexService.webPickupUrl,"")));
				} catch (Exception e) {
					// An exception with no message shows "Error: null", because string
					// concatenation renders null that way.
					JOptionPane.showMessageDialog(WebPickupPanel.this, "Error: " + e.getMessage());
				}
            }
        });

        this.copyEmbedButton.setText("Copy Embed Code"); // NOI18N
        this.copyEmbedButton.setToolTipText("<html>Click this button to copy the code to your system clipboard and paste it in your web page.</html>"); // NOI18N
        this.copyEmbedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
					// A null owner means nothing is told when the clipboard contents are later
					// replaced; copy failures are shown to the user in a message.
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(ClientManager.getEmbedTemplate()), null);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(WebPickupPanel.this, "Error: " + e.getMessage());
					
				}
            }
        });

        this.urlLabel.setText("Set your custom Web Pickup URL."); // NOI18N
        this.urlField.setToolTipText("This page must exisit on your website."); // NOI18N
        this.urlField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });

        this.pasteLabel.setText("Paste the embed code on the custom page");

        this.openLabel.setText("Open the page in a browser to test");

        this.saveButton.setText("Save"); // NOI18N
        this.saveButton.setToolTipText("Click this button after changing the URL."); // NOI18N
        this.saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	try {
            		// The typed text is passed as is, with no trimming here; a rejection by
            		// setWebPickupUrl shows the error dialog and leaves the field as typed.
            		ClientManager.getInstance().setWebPickupUrl(urlField.getText());
				} catch (Exception e) {
					JOptionPane.showMessageDialog(WebPickupPanel.this, "Error: " + e.getMessage());
				}
            }
        });

        // The URL field and Save share one row; the URL label and the two label-button pairs stack
        // in a column. The gaps that follow have minimum 0, preferred 28 and no maximum, so they
        // take up extra width.
        GroupLayout innerPanelLayout = new GroupLayout(innerPanel);
        this.innerPanel.setLayout(innerPanelLayout);
        innerPanelLayout.setHorizontalGroup(
            innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(innerPanelLayout.createSequentialGroup()
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                	.addGroup(innerPanelLayout.createSequentialGroup()
                            .addComponent(urlField)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(saveButton))
                	.addGroup(innerPanelLayout.createSequentialGroup()
                    .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(urlLabel)
                        .addGroup(innerPanelLayout.createSequentialGroup()
                            .addComponent(pasteLabel)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(copyEmbedButton))
                            .addGroup(innerPanelLayout.createSequentialGroup()
                                .addComponent(openLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(testButton)))
                    .addGap(0, 28, Short.MAX_VALUE)))
                    .addGap(0, 28, Short.MAX_VALUE))
        );
        // On screen the rows run as the paste row, the URL label, the field with Save, and then
        // the open row with Test. The closing flexible gap leaves spare height at the bottom.
        innerPanelLayout.setVerticalGroup(
            innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(innerPanelLayout.createSequentialGroup()
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                	.addComponent(pasteLabel)
               		.addComponent(copyEmbedButton))
                   .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(urlLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                	.addComponent(urlField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                	.addComponent(saveButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(openLabel)
                    .addComponent(testButton))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        add(innerPanel, BorderLayout.CENTER);
        try {
        	// The empty-string default covers an unset preference; any exception while reading it
        	// leaves the field empty.
        	urlField.setText(ClientManager.getInstance().getPreference(EldanexService.webPickupUrl,""));
		} catch (Exception e) {
		}
	}
	
    private JButton copyEmbedButton;
    private JPanel innerPanel;
    private JLabel pasteLabel;
    private JButton saveButton;
    private JButton testButton;
    private JLabel urlLabel;
    /**
     * Package-private, and read by the handlers only when a button is clicked, so they always use
     * the current text.
     */
    JTextField urlField;
	private JLabel openLabel;
}
