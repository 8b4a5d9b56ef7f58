package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.ui.widgets.CheckableTableModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

/**
 * Checkable table of contacts (contact maps): name and user id. The checked rows are the chosen
 * contacts.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class ContactsTableModel extends CheckableTableModel {

	public ContactsTableModel() {
		super(new LinkedList<String>(Arrays.asList("Name", "Contact")), new LinkedList<>(Arrays.asList(String.class, String.class)));
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		Map contact;
		try {
			contact = (Map) getRows().get(row);
		} catch (Exception ex) {
			return null;
		}
		switch (column) {
		case 0:
			return Boolean.valueOf(checked.contains(contact));
		case 1:
			return ContactManager.getInstance().getDisplayName((String) contact.get(ProtocolKeys.userId));
		default:
			return contact.get(ProtocolKeys.userId);
		}
	}

	/**
	 * Shows the given contacts, all of them checked.
	 */
	public final void setContacts(Collection contacts) {
		clearRows();
		clearChecked();
		addRows(contacts);
		addChecked(contacts);
		fireTableDataChanged();
	}

	public final Collection getSelectedContacts() {
		return new LinkedList(getChecked());
	}
}
