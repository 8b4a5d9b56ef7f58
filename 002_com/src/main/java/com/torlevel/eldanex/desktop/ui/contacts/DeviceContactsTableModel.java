package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.desktop.ui.SelectableTableModel;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

/**
 * Rows are device maps keyed by EldanexService field names; column 0 is the selection flag.
 */
public final class DeviceContactsTableModel extends SelectableTableModel {
    public DeviceContactsTableModel() {
        super(new LinkedList<String>( Arrays.asList( "Name", "E-mail", "Device" ) ), new LinkedList<Class<?>>( Arrays.asList( String.class, String.class, String.class ) ));
    }

    public Object getValueAt( int row, int column ) {
        Map rowData = (Map)this.getItems().get( row );
        switch (column) {
            case 0:
                if (this.selectedRows.contains( rowData )) {
                    return Boolean.TRUE;
                }

                return Boolean.FALSE;
            case 1:
                // A failed lookup shows an empty cell instead of propagating the exception.
                try {
                    return rowData.get( EldanexService.senderName.toString() );
                } catch (Exception e) {
                    return "";
                }
            case 2:
                try {
                    return rowData.get( EldanexService.userId.toString() );
                } catch (Exception e) {
                    return "";
                }
            case 3:
                // Builds "(uname, os)"; uname "host" and os "Linux" give "(host, Linux)", and
                // neither value gives "()".
                StringBuilder builder;
                (builder = new StringBuilder()).append( "(" );

                try {
                    if (null != rowData.get( EldanexService.sysUname.toString() )) {
                        builder.append( (String)rowData.get( EldanexService.sysUname.toString() ) );
                    }

                    if (null != rowData.get( EldanexService.sysOsName )) {
                        builder.append( ", " ).append( (String)rowData.get( EldanexService.sysOsName ) );
                    }
                } catch (Exception e) {
                }

                builder.append( ")" );
                return builder.toString();
            default:
                return null;
        }
    }
}
