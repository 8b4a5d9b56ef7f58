/*
 * Adds a leading Boolean "Select" column to ListTableModel and tracks ticked rows in a set keyed
 * by the row objects themselves, not by their indexes. Editing a cell in that column adds its row
 * to the set or removes it. removeCheckedRows and addRows then drop the ticked rows from the list.
 */
package com.torlevel.eldanex.ui.widgets;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public abstract class CheckableTableModel extends ListTableModel {

    /**
     * Holds row objects, so a row stays ticked when rows are sorted or inserted around it.
     * setChecked replaces this set with the caller's own collection.
     */
    protected Collection checked = new HashSet();

    public CheckableTableModel(List names, List classes) {
        this.columnNames.addFirst("Select");
        this.columnNames.addAll(names);
        this.columnClasses.addFirst(Boolean.class);
        this.columnClasses.addAll(classes);
    }

    public final void setChecked(Collection checked) {
        this.checked = checked;
    }

    @Override
    public final void setValueAt(final Object value, final int row, final int col) {
        // Only column 0 is stored, and a value for any other column is ignored.
        if (col == 0) {
            Boolean check = Boolean.class.cast(value);
            if (check == Boolean.FALSE)
                checked.remove(getRows().get(row));
            else
                checked.add(getRows().get(row));
        }
    }

    @Override
    public final boolean isCellEditable(int row, int col) {
        if (col == 0)
            return true;
        else return false;
    }

    public final Collection getChecked() {
        return checked;
    }

    public final void addChecked(Collection items) {
        checked.addAll(items);
    }

    public final void clearChecked() {
        checked.clear();
    }

    public final void removeCheckedRows() {
        super.removeRows(checked);
    }

    @Override
    public final void addRows(Collection rows) {
        super.removeRows(checked);
        super.addRows(rows);
    }
}
