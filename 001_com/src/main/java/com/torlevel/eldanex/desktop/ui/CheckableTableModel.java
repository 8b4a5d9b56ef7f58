/*
 * A ListTableModel with a leading checkbox column, where ticking a box adds that row's item to a
 * selection collection. refreshRows and addAll both remove the selected items from the rows but
 * leave the selection itself unchanged.
 */
package com.torlevel.eldanex.desktop.ui;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public abstract class CheckableTableModel extends ListTableModel {
	protected Collection selectedItems = new HashSet();

	public CheckableTableModel(
			final List colNames,
			final List colTypes) {
		// Column 0 is always the Boolean "Select" column, so the caller's columns shift right by
		// one, and setValueAt and isCellEditable depend on that index.
		columnNames.addFirst("Select");
		columnNames.addAll(colNames);
		columnClasses.addFirst(Boolean.class);
		columnClasses.addAll(colTypes);
	}

	public final void setSelectedItems(Collection items) {
		this.selectedItems = items;
	}

	public final void setValueAt(final Object value,
			final int row, final int col) {
		if (col == 0) {
			// Boolean.FALSE removes the row's item. Any other value, null included, adds it, and
			// the default HashSet ignores a duplicate add.
			if (Boolean.class.cast(value) == Boolean.FALSE) {
				this.selectedItems.remove(getItems().get(row));
			} else {
				this.selectedItems.add(getItems()
						.get(row));
			}
		}
	}

	public final boolean isCellEditable(final int row,
			final int col) {
		if (col == 0) {
			return true;
		}
		return false;
	}

	public final Collection getSelectedItems() {
		return this.selectedItems;
	}

	public final void addSelectedItems(Collection items) {
		this.selectedItems.addAll(items);
	}

	public final void refreshRows() {
		super.removeItems(this.selectedItems);
	}

	@Override
	public final void addAll(final Collection newItems) {
		super.removeItems(this.selectedItems);
		super.addAll(newItems);
	}
}
