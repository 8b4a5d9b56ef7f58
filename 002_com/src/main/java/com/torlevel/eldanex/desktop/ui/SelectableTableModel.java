/*
 * Table model that puts a "Select" check-box column before the given columns and tracks checked
 * rows by item, not by index. Column 0 is the only editable column. Writing to it changes only the
 * selection set, never the stored items.
 */
package com.torlevel.eldanex.desktop.ui;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public abstract class SelectableTableModel extends ListTableModel {
	/**
	 * Starts as a HashSet, so equal items count once; setSelectedRows can swap in any collection.
	 */
	protected Collection selectedRows = new HashSet();

	public SelectableTableModel(List names, List classes) 
	{
		// The first column holds the selection check box
		columnNames.addFirst("Select");
		columnNames.addAll(names);
		columnClasses.addFirst(Boolean.class);
		columnClasses.addAll(classes);
	}
	
	public final void setSelectedRows(Collection rows)
	{
		selectedRows = rows;
	}

	@Override
	public final void setValueAt(Object result, int rowIndex, int columnIndex) 
	{
		if(columnIndex == 0)
		{
			Boolean select = Boolean.class.cast(result);
			// This compares by identity: null, or a Boolean not identical to Boolean.FALSE, takes
			// the add branch.
			if(select == Boolean.FALSE)
			{
				selectedRows.remove(getItems().get(rowIndex));
			}
			else
			{
				selectedRows.add(getItems().get(rowIndex));
			}
		}
	}

	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex) 
	{
		if(columnIndex == 0)
		{
			return true;
		}
		return false;
	}
	
	public final Collection getSelectedRows() 
	{
		return selectedRows;
	}

	public final void addSelectedRows(Collection rows) 
	{
		this.selectedRows.addAll(rows);
	}

	public final void clearSelection()
	{
		super.removeItems(selectedRows);
		selectedRows.clear();
	}
	
	@Override
	public final void addAll(Collection rows)
	{
		// Items that are currently checked are removed before the new rows are appended.
		super.removeItems(selectedRows);
		super.addAll(rows);
	}
}
