package com.torlevel.eldanex.ui.history;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards every item change to ReportsPanel.contactChanged, passing the owning panel.
 */
final class ContactItemListener implements ItemListener
{
    private ReportsPanel owner;
    
    ContactItemListener( final ReportsPanel owner )
    {
        this.owner = owner;
    }
    
    @Override
    public final void itemStateChanged( final ItemEvent e )
    {
        ReportsPanel.contactChanged( this.owner, e );
    }
}
