package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.desktop.ui.CheckableTableModel;
import com.jallevel.common.util.ItemProperty;
import com.jallevel.common.util.ItemBean;

import java.util.Arrays;
import java.util.LinkedList;

public final class ContactTableModel extends CheckableTableModel {

	/**
	 * <p>
	 * Represents a constructor for the Contact table
	 * </p>
	 * 
	 */
	public ContactTableModel() {
		// Column classes line up with the names in order. A name added here needs a matching class
		// entry and a case in getValueAt.
		super(new LinkedList<String>(Arrays.asList("Name", "E-mail")),
				new LinkedList<Class<?>>(Arrays.asList(String.class,
						String.class)));
	}

	/**
	 * <p>
	 * Returns the value of a cell: the check state, the contact's full name
	 * (or its name if there is none) or its user id
	 * </p>
	 * 
	 * @param rowIndex
	 *            row index of the selected item
	 * @param columnIndex
	 *            column index of the selected item
	 * @return the cell value, or null for an unknown column
	 */
	@Override
	public final Object getValueAt(final int rowIndex,
			final int columnIndex) {
		ItemBean b = (ItemBean) getItems().get(rowIndex);
		switch(columnIndex) {
		case 0:
			// The check state depends on whether selectedItems holds this bean, so it relies on how
			// ItemBean defines equality.
			return selectedItems.contains(b) ? true : false;
		case 1:
			// A missing full name makes toString throw on null, and any other failure also falls
			// back to the plain name.
			try {				
				return b.getProperty(ItemProperty.FNAME.toString()).toString();				
			}
			catch (Exception e) {
				return b.getName();
			}
		case 2:
			// The user id is returned as stored, null included.
			return b.getProperty(ItemProperty.USERID.toString());
		default:
			return null;
		}
	}
}
