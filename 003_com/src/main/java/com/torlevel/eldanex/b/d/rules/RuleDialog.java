package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.compose2.FormPanel;
import com.torlevel.eldanex.contacts.ui.ContactsTableModel;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.CheckableTablePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * "New Backup/Sync Job" form: job name, source folder (Change), the contacts it syncs with and the
 * job settings (manual, two way, deletes, destination, exclude pattern, minimum age). Save hands
 * them to the controller, which creates the job.
 */
public class RuleDialog extends JPanel {
	RulesController controller;
	JPanel rootPanel = new JPanel(new BorderLayout());
	JPanel contentPanel = new JPanel(new BorderLayout());
	JTextField nameField = new JTextField();
	JTextField folderField = new JTextField();
	JButton changeButton = new JButton("Change");
	JButton saveButton = new JButton("Create");
	FormPanel settings = new FormPanel();
	ContactsTableModel contactModel = new ContactsTableModel();

	public RuleDialog(RulesController controller, MainView parent) {
		this.controller = controller;
		setLayout(new BorderLayout());
		setBackground(new Color(255, 255, 255));
		JPanel fields = new JPanel(new GridLayout(2, 2));
		fields.add(new JLabel("Job name:"));
		fields.add(nameField);
		fields.add(new JLabel("Source folder:"));
		JPanel folderRow = new JPanel(new BorderLayout());
		folderRow.add(folderField, BorderLayout.CENTER);
		folderRow.add(changeButton, BorderLayout.EAST);
		fields.add(folderRow);
		rootPanel.add(fields, BorderLayout.NORTH);
		contentPanel.add(new CheckableTablePanel(contactModel), BorderLayout.CENTER);
		rootPanel.add(contentPanel, BorderLayout.CENTER);
		rootPanel.add(settings, BorderLayout.EAST);
		add(rootPanel, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(saveButton);
		add(buttons, BorderLayout.SOUTH);
		settings.addCheckBox("Manual", "MANUAL", true, "Setting this field is optional.", true);
		settings.addCheckBox("Two way sync", "SYNCTWOWAY", false, "Setting this field is optional.", true);
		settings.addCheckBox("Remove deleted files from other devices", "SYNCDELETES", false, "Setting this field is optional.", true);
		settings.addTextField("Destination folder", "DESTINATIONFOLDER", "", "Setting this field is optional.", true);
		settings.addTextField("Exclude pattern", "EXCLUDE", "", "Setting this field is optional.", true);
		settings.addTextField("Minimum age", "FILEAGE", "3", "Minimum age of the file in minutes.", true);
		changeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(RuleDialog.this) == JFileChooser.APPROVE_OPTION) {
					folderField.setText(chooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addRule();
			}
		});
		contactModel.setContacts(com.torlevel.eldanex.core.ContactManager.getInstance().getAllContacts());
		contactModel.clearChecked();
	}

	void addRule() {
		controller.createJob(nameField.getText(), folderField.getText(), contactModel.getChecked(), settings.collectValues());
	}
}
