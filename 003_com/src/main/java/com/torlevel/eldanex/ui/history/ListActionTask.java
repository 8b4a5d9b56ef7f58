/*
 * Callback that replaces the history table's contents with a newly fetched list of row maps.
 */
package com.torlevel.eldanex.ui.history;

import com.torlevel.eldanex.core.PairHandler;

import java.util.List;
import java.util.Map;

final class ListActionTask implements PairHandler
{
    private ReportsPanel owner;
    
    ListActionTask( final ReportsPanel owner )
    {
        this.owner = owner;
    }
    
    @Override
    @SuppressWarnings( "unchecked" )
    public final void handle( final Object key, final Object value )
    {
        // The cast runs before the table is cleared or refresh is called. A value of the wrong
        // type therefore leaves both untouched.
        final List<Map<String, String>> dataSource = ( List<Map<String, String>> ) value;
        this.owner.tableModel.clear();
        this.owner.owner.refresh();
        try
        {
            this.owner.tableModel.addRows( dataSource );
        }
        catch ( final Exception e )
        {
            return;
        }
        finally
        {
            // Pairs with the refresh above and runs even when addRows fails.
            this.owner.owner.reset();
        }
    }
}
