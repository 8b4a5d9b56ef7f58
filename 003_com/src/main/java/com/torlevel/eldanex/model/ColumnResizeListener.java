/*
 * Forwards column width changes of a table's column model to a PairHandler as TableEvent.RESIZED,
 * with an empty string as the data; added, removed, moved and selection events are ignored.
 * FreeLicenseDialog.addResizeListener creates one and registers it on a table's column model.
 */
package com.torlevel.eldanex.model;

import com.torlevel.eldanex.core.PairHandler;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Notifies the handler with {@link TableEvent#RESIZED} whenever a column
 * margin of the table changes.
 */
final class ColumnResizeListener implements TableColumnModelListener {

	/**
	 * The handler is kept as given, including null.
	 */
	public ColumnResizeListener(JTable table, PairHandler handler) {
		this.handler = handler;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TableColumnModelListener#columnAdded(javax.swing.event.TableColumnModelEvent)
	 */
	@Override
	public final void columnAdded(TableColumnModelEvent e1) {
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TableColumnModelListener#columnRemoved(javax.swing.event.TableColumnModelEvent)
	 */
	@Override
	public final void columnRemoved(TableColumnModelEvent e1) {
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TableColumnModelListener#columnMoved(javax.swing.event.TableColumnModelEvent)
	 */
	@Override
	public final void columnMoved(TableColumnModelEvent e1) {
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TableColumnModelListener#columnMarginChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public final void columnMarginChanged(ChangeEvent e1) {
		// A null handler turns every margin change into a no-op instead of a NullPointerException.
		if (handler != null) {
			// Swing fires a margin change for each width change, including while a column edge is
			// dragged, so the handler may receive many RESIZED calls for one resize gesture.
			handler.handle( TableEvent.RESIZED, "");
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TableColumnModelListener#columnSelectionChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public final void columnSelectionChanged(ListSelectionEvent e1) {
	}

	private PairHandler handler;
}
