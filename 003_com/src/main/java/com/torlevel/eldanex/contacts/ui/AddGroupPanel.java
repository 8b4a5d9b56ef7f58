package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * "New Group" tab: a group name, the members to add, and Create.
 */
@SuppressWarnings("rawtypes")
public final class AddGroupPanel extends JPanel {
	private final MainView context;
	private final JTextField nameField = new JTextField(30);
	private final Collection members = new HashSet();

	public AddGroupPanel(MainView context) {
		this.context = context;
		setLayout(new BorderLayout());
		JPanel top = new JPanel();
		top.add(new JLabel("Group name:"));
		top.add(nameField);
		JButton createButton = new JButton("Create");
		top.add(createButton);
		add(top, BorderLayout.NORTH);
		ContactsPanel2 contacts = new ContactsPanel2(context);
		contacts.bindSelection(members);
		add(contacts, BorderLayout.CENTER);
		createButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createGroup();
			}
		});
	}

	final void createGroup() {
		String name = nameField.getText().trim();
		if (name.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Enter a group name.");
			return;
		}
		try {
			SessionManager.getInstance().addGroupDevices(name, members);
			context.updateView();
			context.setProperty(NavigationTarget.GROUP_MANAGE.name(), null);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
