/*
 * On a double click in the report table, opens the folder that holds the selected entry's file,
 * between the outer view's refresh and reset.
 */
package com.torlevel.eldanex.ui.history;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Map;

final class OpenFolderListener extends MouseAdapter
{
    private ReportsPanel owner;
    
    OpenFolderListener( final ReportsPanel owner )
    {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void mouseClicked( final MouseEvent e )
    {
        if ( e.getClickCount() == 2 )
        {
            this.owner.owner.refresh();
            try
            {
                // The view row is converted to a model index because sorting can reorder the view.
                // With no selection this lookup fails, and the catch returns quietly.
                Map row = this.owner.tableModel.getRow( this.owner.reportTable.convertRowIndexToModel( this.owner.reportTable.getSelectedRow() ) );
                if (!row.containsKey(ProtocolKeys.uri)) {
                	// A row without a path is resolved by fetching this report's record for the
                	// same file id.
                	String fileId = (String)row.get(ProtocolKeys.fileId);
                	row = SessionManager.getInstance().mapByKey(owner.reportId, ProtocolKeys.fileId, fileId);
                }
                final String dir = (String)row.get(ProtocolKeys.uri);
                // A missing record or a path with no parent throws here, and the exception is
                // swallowed.
                Desktop.getDesktop().open(new File(dir).getParentFile());
            }
            catch (final Exception e2)
            {
                return;
            }
            finally
            {
                this.owner.owner.reset();
            }
        }
    }

}
