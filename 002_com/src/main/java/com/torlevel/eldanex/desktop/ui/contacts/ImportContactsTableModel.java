package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.desktop.ui.SelectableTableModel;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

/**
 * Table model for CSV records offered for import; each row is a Map keyed by column name.
 */
public final class ImportContactsTableModel extends SelectableTableModel {

    public ImportContactsTableModel( String[] columnNames ) {
        super(new LinkedList<>( Arrays.asList( columnNames ) ), new LinkedList<>( Arrays.asList(new Class[] {String.class, String.class, String.class} )));
    }

    public Object getValueAt( int row, int column ) {
        Map rowData = (Map)this.getItems().get( row );
        // Column 0 shows whether the row is selected
        if (column == 0) {
            if (this.selectedRows.contains( rowData )) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        // Other columns look the row map up by column name, so a missing key shows as null.
        return rowData.get( this.columnNames.get( column ) );
    }
}
