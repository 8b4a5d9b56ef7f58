package com.torlevel.eldanex.ui.history;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the button action to ReportsPanel.onRefresh, passing the owning panel and event.
 */
final class RefreshActionListener implements ActionListener
{
    private ReportsPanel owner;
    
    RefreshActionListener( final ReportsPanel owner )
    {
        this.owner = owner;
    }
    
    @Override
    public final void actionPerformed( final ActionEvent arg0 )
    {
        ReportsPanel.onRefresh( this.owner, arg0 );
    }
}
