package com.torlevel.eldanex.ui.history;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards every item change to ReportsPanel.statusChanged, passing the owning panel.
 */
final class FilterItemListener implements ItemListener
{
    private ReportsPanel owner;
    
    FilterItemListener( final ReportsPanel owner )
    {
        this.owner = owner;
    }
    
    @Override
    public final void itemStateChanged( final ItemEvent e )
    {
        ReportsPanel.statusChanged( this.owner, e );
    }
}
