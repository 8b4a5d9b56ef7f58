package com.torlevel.eldanex.ui.history;

import java.util.List;

import javax.swing.SwingWorker;

final class LoadWorker extends SwingWorker<Boolean, Integer>
{
    private ReportsPanel owner;
    
    LoadWorker( final ReportsPanel owner )
    {
        super();
        this.owner = owner;
    }
    
    /**
     * Runs on the worker thread and stores the query result in reportData. It always returns true;
     * a failure only changes what is published, and process updates the toolbar only on success.
     */
    private Boolean updateData()
    {
        try
        {
            this.owner.reportData = this.owner.buildQuery();
            this.publish( 1 );
        }
        catch ( final Exception e )
        {
            this.publish(); 
        }
        return true;
    }
    
    @Override
    protected final void process( final List<Integer> chunks )
    {
        if ( !chunks.isEmpty() )
        {
            this.owner.toolbarExtra.setResults( this.owner.reportData );
            this.owner.toolbarExtra.setController( this.owner.eventHandler );
            this.owner.toolbarExtra.showNextResults();
        }
    }
    
    @Override
    protected final void done()
    {
        try
        {
            this.owner.remove( this.owner.loadingLabel );
            this.owner.validate();
        }
        catch ( final Exception e )
        {
            return;
        }
        finally
        {
            // Cleared in finally, so the loading flag drops even if removing the label fails.
            this.owner.busy.set( false );
        }
    }
    
    @Override
    protected final Boolean doInBackground()
    {
        return updateData();
    }
    
}
