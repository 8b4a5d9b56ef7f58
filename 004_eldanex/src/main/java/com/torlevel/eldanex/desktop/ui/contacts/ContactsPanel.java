package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.desktop.ui.CheckableTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Contacts grid panel.
 */
public final class ContactsPanel extends JPanel {
	public ContactsPanel(DesktopHost client) {
		super();
		buttonBar = new JPanel();
		okButton = new JButton();

		this.setLayout(new BorderLayout());

		okButton.setFont(new java.awt.Font("Tahoma", 0, 18));
		okButton.setText("OK");
		okButton.addActionListener(new OkListener(this));

		buttonBar.add(okButton);

		add(buttonBar, BorderLayout.SOUTH);

		addressBook = new CheckableTable(model);
		addressBook.setPreferredSize(new Dimension(200, 200));
		addressBook.setMinimumSize(new Dimension(200, 200));
		addressBook.addItems(client.getTabs());
		addressBook.setBorder(javax.swing.BorderFactory
				.createTitledBorder("Select from Address Book"));
		add(addressBook, BorderLayout.CENTER);
		addressBook.table.getColumnModel().getColumn(0).setMaxWidth(50);
		addressBook.table.getColumnModel().getColumn(0).sizeWidthToFit();

	}

	private ContactTableModel model = new ContactTableModel();

	public Collection selectedContacts() {
		return addressBook.getSelectedItems();
	}

	public ContactTableModel getModel() {
		return model;
	}

	private CheckableTable addressBook;
	private JPanel buttonBar;
	public JButton okButton;
}
