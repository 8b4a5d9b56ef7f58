package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.CheckableTablePanel;
import com.jallevel.common.csv.CsvReader;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Handler passed to the import dialog; every event it receives simply repopulates the owning
 * contacts panel.
 */
public class OutlookImportAction implements PairHandler {
	private ContactsPanel2 target;

	OutlookImportAction(ContactsPanel2 target) {
		this.target=target;
	}

	@Override
	public final void handle(Object source, Object data) {
		target.populateList();
	}

	/**
	 * Shows a file picker, loads the chosen CSV, keeps rows whose columns map to first name, last
	 * name and e-mail, and lets the user tick rows to import into a named group. A cancelled
	 * picker ends the method quietly; any other failure is reported to the user.
	 */
	public static void importOutlookCsv(MainView parent, PairHandler handler) {
		FileDialog dialog = new FileDialog(parent.getFrame(),
				"Select Outlook CSV file format", FileDialog.LOAD);
		dialog.setModal(true);
		dialog.setMultipleMode(false);
		dialog.setFile("*.csv");
		dialog.setVisible(true);
		try {
			// A cancelled picker gives an empty array, so this index throws and control goes
			// straight to the catch below.
			File file = dialog.getFiles()[0];
			// Only the name suffix is checked, so both "list.csv" and "listcsv" pass.
			if (!file.getName().endsWith("csv"))
				throw new Exception(
						"Only Outlook CSV file format can be imported.");
			// create reader
			CsvReader reader = new CsvReader();
			// get records
			Collection records = reader.load(file);
			// create field matcher
			Map matchValidFieldsWithCsvColumns = new HashMap();
			// Keys are regular-expression patterns for CSV column headers; values are the field
			// names they map to.
			matchValidFieldsWithCsvColumns.put("First(.*)", "First Name");
			matchValidFieldsWithCsvColumns.put("Last(.*)", "Last Name");
			// Either header spelling is accepted.
			matchValidFieldsWithCsvColumns.put("Email(.*)|E-mail(.*)",
					"E-mail");
			// create required fields
			Collection requiredFields = new HashSet();
			// add
			requiredFields.add("First Name");
			// Last Name is matched but not required.
			requiredFields.add("E-mail");
			// filter records
			Collection columnFiltered = CsvReader.filterRecords(records,
					matchValidFieldsWithCsvColumns, requiredFields);
			// display records to select which of them to import
			JDialog selectNamesDialog = new JDialog(parent.getFrame(),
					"Select contacts to import");
			// Column titles must equal the field names used as values in the map above.
			SelectableContactsModel tableModel = new SelectableContactsModel(
					new String[] { "First Name", "Last Name", "E-mail" });
			CheckableTablePanel table = new CheckableTablePanel(tableModel);
			// create north panel for label and textfield
			JPanel northPanel = new JPanel(new GridLayout(2, 1));
			// create label
			JLabel nameLabel = new JLabel("Type Group Name");
			nameLabel.setFont(nameLabel.getFont().deriveFont(
					nameLabel.getFont().getStyle() | Font.BOLD,
					nameLabel.getFont().getSize() + 3));
			// add textfield
			JTextField nameTextField = new JTextField("Imported Contacts");
			nameTextField
					.setToolTipText("Type the group name in which to import the contacts");
			nameTextField.setFont(nameTextField.getFont().deriveFont(
					nameTextField.getFont().getStyle() | Font.BOLD,
					nameTextField.getFont().getSize() + 1));
			nameTextField.grabFocus();
			// add to panel
			northPanel.add(nameLabel);
			northPanel.add(nameTextField);
			// add to table
			table.add(northPanel, BorderLayout.NORTH);
			// add import button
			JButton importButton = new JButton("Import");
			table.add(importButton, BorderLayout.SOUTH);
			importButton.addActionListener(new ImportContactsListener(parent,
					table, nameTextField, selectNamesDialog, handler));
			table.addItems(columnFiltered);
			// Every filtered row starts ticked, so importing all of them takes one click.
			table.addCheckedItems(columnFiltered);
			// Modal, so importOutlookCsv returns only after this dialog closes.
			selectNamesDialog.setModal(true);
			selectNamesDialog.getContentPane().add(table);
			selectNamesDialog.setSize(320, 400);
			selectNamesDialog.setLocation(Layouts.centerOnScreen(parent
					.getFrame()));
			selectNamesDialog.setVisible(true);
		} catch (Exception ex) {
			if (dialog.getFiles().length > 0)
				JOptionPane.showMessageDialog(parent.getFrame(),
						ex.getMessage() != null ? ex.getMessage() : ex.toString(),
						"Import failed", JOptionPane.ERROR_MESSAGE);
		}
	}

}
