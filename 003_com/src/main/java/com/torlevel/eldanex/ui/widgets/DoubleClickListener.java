/*
 * On a double click, passes the model row of the owner table's selected row to the owner's helper,
 * and does nothing while no helper is set.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickListener 
extends MouseAdapter
{
	private TablePanel owner;

	DoubleClickListener(final TablePanel owner){
		super();
		this.owner=owner;
	}
	
	@Override
	public final void mouseClicked(final MouseEvent me){
		if(owner.helper!=null){
			if (me.getClickCount() == 2) {
				owner.helper.accept(owner.model.getRow(owner.getSelectedModelRow()));
			}
		}
	}
}
