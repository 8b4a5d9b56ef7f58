package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.ui.widgets.CheckableTableModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

/**
 * Checkable table of imported contact records (maps keyed by column name), one column per given
 * name.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
final class SelectableContactsModel extends CheckableTableModel {
	private final String[] columns;

	SelectableContactsModel(String[] columns) {
		super(new LinkedList<String>(Arrays.asList(columns)), new LinkedList(Collections.nCopies(columns.length, String.class)));
		this.columns = columns;
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		Map record;
		try {
			record = (Map) getRows().get(row);
		} catch (Exception ex) {
			return null;
		}
		if (column == 0) {
			return Boolean.valueOf(checked.contains(record));
		}
		return record.get(columns[column - 1]);
	}
}
