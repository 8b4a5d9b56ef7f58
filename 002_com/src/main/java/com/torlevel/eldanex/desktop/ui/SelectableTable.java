/*
 * Table panel whose model must be a SelectableTableModel. getModel2() casts the inherited model,
 * and getModel() returns that same object, so callers of either method see one model.
 */
package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.ui.Callback;

import java.util.Collection;

@SuppressWarnings("serial")
public final class SelectableTable extends TablePanel
{
	public SelectableTable(SelectableTableModel model) 
	{
		super(model);
	}

	public SelectableTable(SelectableTableModel model, Callback menu) 
	{
		super(model, menu);
	}

	public final void clearSelectionAndRepaint() 
	{
		// clearSelection removes the checked rows' items from the model, not only their check
		// marks; repaint then shows the shorter table.
		getModel2().clearSelection();
		repaint();
	}
	
	public final Collection getSelectedRows()
	{
		return getModel2().getSelectedRows();
	}

	public final SelectableTableModel getModel2()
	{
		return SelectableTableModel.class.cast(super.getModel());
	}

	@Override
	public final ListTableModel getModel() 
	{
		return getModel2();
	}

	/**
	 * Shows exactly the given files (ComposePanel's attachment list).
	 */
	public final void setFiles(Collection files)
	{
		getModel().clear();
		addItems(files);
	}

	public final void addRow(Object row)
	{
		// Wraps the one row in a single-element list so it goes through addItems like any batch.
		addItems(java.util.Collections.singletonList(row));
	}
}
