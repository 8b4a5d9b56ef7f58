package com.torlevel.eldanex.desktop.ui.history;

import com.jallevel.common.util.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

/**
 * Table model for displaying sent and received messages.
 */
public final class MessageTableModel extends DefaultTableModel {

	/**
	 * Rows are kept here rather than in DefaultTableModel's own data. Each row is a Map keyed by
	 * the transfer log's column names.
	 */
	private final List rows = new ArrayList();

	private String[] columnNames = new String[] { "Status", "Message",
			"Contact", "File", "Date", "IP" };

	/**
	 * Every column is declared as String, so the row sorter compares formatted text, the Date
	 * column included.
	 */
	private Class[] columnClasses = new Class[] { String.class, String.class,
			String.class, String.class, String.class, String.class };

	private int rowCount = 0;

	public MessageTableModel() {

		super();

	}

	public final void clear() {
		rows.clear();
		rowCount = 0;
		fireTableDataChanged();
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public final int getRowCount() {
		// Returns the size recorded by the last addRows or clear call.
		return rowCount;
	}

	/**
	 * Appends to any rows already held, then notifies the table so it redraws.
	 */
	public final void addRows(final Collection data) {
		rows.addAll(data);
		rowCount = rows.size();
		fireTableDataChanged();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public final Class getColumnClass(final int columnIndex) {
		return columnClasses[columnIndex];
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public final int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public final String getColumnName(final int columnIndex) {
		return columnNames[columnIndex];
	}

	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public final boolean isCellEditable(final int rowIndex,
			final int columnIndex) {

		return false;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public final Object getValueAt(final int rowIndex, final int columnIndex) {

		// Any failure while reading a cell, such as a missing key or a bad index, shows "?"
		// instead of throwing into the renderer.
		try {
			final Map row = (Map) rows.get(rowIndex);

			switch (columnIndex) {

			case 0: {
				// STATUS is stored as text, so 23 is compared as "23". Any other type, 26 included,
				// shows as "Sent".
				if (((String) row.get("STATUS"))
						.equalsIgnoreCase(Byte
								.toString((byte) 23))) {
					return "Received";
				} else {
					return "Sent";
				}
			}
			case 1: {
				return row.get("SUBJECT");
			}
			case 2: {
				return row.get("USERID");
			}
			case 3: {
				return row.get("FILENAME");
			}
			case 4: {

				// CREATED holds epoch milliseconds as text, so "1000" means one second after the
				// epoch. Text that doesn't parse shows as "?".
				return DateUtil.formatDate(new Date(Long.parseLong((String) row
						.get("CREATED"))));
			}
			case 5: {
				return row.get("IP");
			}

			default: {
				return "?";
			}

			}

		} catch (final Exception e) {
			return "?";
		}

	}

	/**
	 * Takes a model index, so callers working from a sorted table must convert the view index
	 * first.
	 */
	public final Map getRow(final int index) {

		return (Map) rows.get(index);

	}

}
