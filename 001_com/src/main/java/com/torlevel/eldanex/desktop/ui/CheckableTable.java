/*
 * A table panel over a CheckableTableModel, with helpers that all reach that model. refreshTable
 * drops the checked rows and repaints, and getSelectedItems returns the model's selection.
 */
package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.ui.Callback;

import java.util.Collection;

@SuppressWarnings("serial")
public final class CheckableTable extends TablePanel {

	public CheckableTable(CheckableTableModel model) {
		super(model);
	}

	public CheckableTable(CheckableTableModel model, Callback config) {
		super(model, config);
	}

	public final void refreshTable() {
		getCheckableModel().refreshRows();
		repaint();
	}

	public final Collection getSelectedItems() {
		return getCheckableModel().getSelectedItems();
	}

	/**
	 * Casts whatever the superclass currently holds as its model, so a ClassCastException follows
	 * if that model is not a CheckableTableModel.
	 */
	public final CheckableTableModel getCheckableModel() {
		return CheckableTableModel.class.cast(super
				.getModel());
	}
	
	public final ListTableModel getTableModel() {
		return getCheckableModel();
	}

}
