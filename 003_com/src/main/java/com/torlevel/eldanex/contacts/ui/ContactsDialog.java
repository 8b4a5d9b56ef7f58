package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.data.MainView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal contacts picker: a ContactsPanel2 with OK and Cancel. Both buttons hide the dialog; the
 * caller adds its own OK listener.
 */
public final class ContactsDialog extends JDialog {
	public final ContactsPanel2 contactsPanel;
	public final JButton okButton = new JButton("Ok");
	private final JButton cancelButton = new JButton("Cancel");

	public ContactsDialog(MainView context) {
		super(context.getFrame(), "Contacts", true);
		contactsPanel = new ContactsPanel2(context);
		contactsPanel.setPreferredSize(new Dimension(400, 300));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contactsPanel, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		ActionListener hide = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};
		okButton.addActionListener(hide);
		cancelButton.addActionListener(hide);
		pack();
	}
}
