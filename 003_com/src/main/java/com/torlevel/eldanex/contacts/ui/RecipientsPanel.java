/*
 * Recipient entry: a "To" button beside a text field of addresses. Contact maps added through
 * addRecipient are kept in recipients, and the field text is rewritten as their joined user ids.
 * getRecipients reads back whatever the field holds at that moment, split and lower-cased, and
 * checks each entry as an e-mail unless validation is off. Because the user can edit the text, the
 * field and the map set can drift apart; SelectContactsListener merges the two when a pick is
 * confirmed.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.Layouts;
import com.jallevel.common.ui.ToolTipQueue;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JTextField;

public final class RecipientsPanel extends JPanel {
	/**
	 * A set of contact maps, so a map equal to one already held is stored once.
	 */
	public final Collection recipients = new HashSet();
	private boolean validationDisabled = false;

	/**
	 * Creates new form RecipientsPanel
	 */
	public RecipientsPanel() {
		initComponents();
	}

	/**
	 * Switches validation off when passed true and back on when passed false.
	 */
	public final void disableValidation(boolean disabled) {
		this.validationDisabled = disabled;
	}

	MainView context;

	public final void setContext(MainView context) {
		this.context = context;
	}

	public final void addRecipients(Collection recipients) {
		for (Object o : recipients) {
			addRecipient((Map) o);
		}
	}

	public final void addRecipient(Map recipient) {
		// Null or empty maps are ignored, leaving the set and the field untouched.
		if (recipient == null || recipient.isEmpty())
			return;
		this.recipients.add(recipient);
		// Rebuilds the whole text from every stored recipient, so anything typed by hand is
		// overwritten on each add.
		String ids = Layouts.joinProperty(recipients, ProtocolKeys.userId);
		recipientField.setText(ids);
	}

	public final Collection getRecipients() throws Exception {
		// get collection
		Collection<String> recipients = new HashSet<String>();
		StringTokenizer tokens = new StringTokenizer(recipientField.getText()
				.toLowerCase(), ",; ");
		while (tokens.hasMoreTokens()) {
			String recipient = tokens.nextToken().toLowerCase();
			// Stops at the first invalid token. Focus moves to the field, the exception message
			// names that token, and nothing gathered so far is returned.
			if (!validationDisabled && !Layouts.isValidEmail(recipient)) {
				recipientField.grabFocus();
				throw new Exception("Email is invalid or not allowed:"
						+ recipient);
			}
			// Gathered into a set, so an address typed twice is returned once.
			recipients.add(recipient.trim().toLowerCase());
		}
		// An empty field gives an empty set, not an error.
		return recipients;
	}

	/**
	 * Queues a tooltip text for both the button and the field.
	 */
	public final void registerTooltips(ToolTipQueue queue) {
		queue.enqueue(selectButton, "Click to view linked contacts.");
		queue.enqueue(recipientField, "Type email address of recipient(s).");
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		selectButton = new javax.swing.JButton();
		recipientField = new javax.swing.JTextField();
		java.awt.GridBagConstraints gridBagConstraints;

		setBackground(new java.awt.Color(255, 255, 255));
		setBorder(javax.swing.BorderFactory.createTitledBorder("Recipients"));
		setLayout(new java.awt.GridBagLayout());

		selectButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/icons/contacts-20.png")));
		selectButton.setText("To");
		selectButton.setToolTipText("Click to select existing contacts.");
		selectButton
				.addActionListener(new RecipientsPickListener(this));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		add(selectButton, gridBagConstraints);

		// Enlarges the field's font by 7 points over its default size.
		recipientField.setFont(recipientField.getFont().deriveFont(
				recipientField.getFont().getSize() + 7f));
		recipientField
				.setToolTipText("Type the email address/userid of the recipients, separated by commas or space.");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(recipientField, gridBagConstraints);
	}

	private javax.swing.JButton selectButton;
	/**
	 * Package-private so SelectContactsListener can rewrite its text.
	 */
	JTextField recipientField;
}
