package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.Callback;
import com.torlevel.eldanex.transfer.HttpMessenger;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.ui.SelectableTable;
import com.jallevel.common.model.CsvReader;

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
 * Callback run after a CSV import into the contacts panel; also hosts the shared CSV import flow.
 */
public class ImportDialogHandler implements Callback {
    private ContactsPanel contactsP;

    ImportDialogHandler( ContactsPanel contactsPanel ) {
        super();
        this.contactsP = contactsPanel;
    }

    /**
     * Marks Groups as selected and reloads the group list; both arguments are ignored.
     */
    public void accept( Object obj, Object obj2 ) {
        ImportDialogHandler handler = this;
        handler.contactsP.groupsButton.setSelected(true);
        handler.contactsP.reloadGroupContacts();
    }

    /**
     * Asks for one CSV file and filters its records. It then shows a modal dialog to pick rows and
     * a target group, and shows any error in a message box.
     */
    public static void importCsv(MainWindow app, Callback refresh) {
        FileDialog fileDialog;
        (fileDialog = new FileDialog(app.getFrame(), "Select Outlook CSV file format", FileDialog.LOAD)).setModal(true);
        fileDialog.setMultipleMode(false);
        // The file dialog is modal, so this call blocks until a file is chosen or the dialog is
        // cancelled.
        fileDialog.setVisible(true);
        fileDialog.setFile("*.csv");

        try {
            File[] files = fileDialog.getFiles();
            // Nothing to import when the file dialog was cancelled
            if (files.length == 0) {
                return;
            }
            File csvFile;
            // The suffix test is case-sensitive, so "contacts.CSV" is rejected.
            if ((csvFile = files[0]).getName().endsWith("csv")) {
                CsvReader reader = new CsvReader();
                Collection records = reader.readRecords(csvFile);
                Map columnMapping;
                (columnMapping = new HashMap<String, String>()).put("First(.*)", "First Name");
                columnMapping.put("Last(.*)", "Last Name");
                columnMapping.put("Email(.*)|E-mail(.*)", "E-mail");
                Collection mandatoryColumns;
                (mandatoryColumns = new HashSet<String>()).add("First Name");
                mandatoryColumns.add("E-mail");
                Collection filteredRecords = CsvReader.filterRecords(records, columnMapping, mandatoryColumns);
                JDialog selectDialog = new JDialog(app.getFrame(), "Select contacts to import");
                ImportContactsTableModel model = new ImportContactsTableModel(new String[] { "First Name", "Last Name", "E-mail" });
                SelectableTable selectTable = new SelectableTable(model);
                JPanel namePanel = new JPanel(new GridLayout(2, 1));
                JLabel groupNameLabel;
                (groupNameLabel = new JLabel("Type Group Name")).setFont(new Font("Tahoma", Font.BOLD, 14));
                JTextField groupNameF;
                (groupNameF = new JTextField("Imported Contacts"))
                        .setToolTipText("Type the group name in which to import the contacts");
                groupNameF.setFont(new Font("Tahoma", Font.BOLD, 12));
                groupNameF.grabFocus();
                namePanel.add(groupNameLabel);
                namePanel.add(groupNameF);
                selectTable.add(namePanel, "North");
                JButton importButton = new JButton("Import");
                selectTable.add(importButton, "South");
                // The listener receives the table, the group name field, the dialog and the
                // caller's callback.
                importButton.addActionListener(new ImportContactsListener2(selectTable, groupNameF, selectDialog, refresh));
                selectTable.addItems(filteredRecords);
                // Modal, so setVisible below blocks until the selection dialog closes.
                selectDialog.setModal(true);
                selectDialog.getContentPane().add(selectTable);
                selectDialog.setSize(320, 400);
                selectDialog.setVisible(true);
                selectDialog.setLocation(HttpMessenger.centerOnScreen(app.getFrame()));
            } else {
                // Caught below, and its text becomes the error message shown.
                throw new Exception("Only Outlook CSV file format can be imported.");
            }
        } catch (Exception ex) {
            // Any failure, including a CSV read error, ends in an error box instead of
            // propagating.
            JOptionPane.showMessageDialog(app.getFrame(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
