/*
 * Table panel bound to a CheckableTableModel that forwards tick-set operations to the model and
 * keeps rows and ticks in step when cleared.
 */
package com.torlevel.eldanex.ui.widgets;

import java.util.Collection;

public final class CheckableTablePanel extends TablePanel {

    public CheckableTablePanel() {
    }

    public CheckableTablePanel(CheckableTableModel model) {
        super(model);
    }

    public final void addCheckedItems(Collection items) {
        this.getCheckableModel().addChecked(items);
    }

    @Override
    public final void clearItems() {
        // Both rows and ticks are emptied, because reset alone would leave ticks pointing at rows
        // no longer shown.
        this.getCheckableModel().reset();
        this.getCheckableModel().clearChecked();
    }

    public final void removeCheckedItems() {
        this.getCheckableModel().removeCheckedRows();
        this.repaint();
    }

    @SuppressWarnings({"unchecked"})
    public final Collection getCheckedItems() {
        return this.getCheckableModel().getChecked();
    }

    public final CheckableTableModel getCheckableModel() {
        return CheckableTableModel.class.cast(super.getModel());
    }

    /**
     * Overridden so that callers of getModel receive the model through the CheckableTableModel
     * cast.
     */
    @Override
    public final ListTableModel getModel() {
        return this.getCheckableModel();
    }
}
