package com.torlevel.eldanex.ui.history;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the button action to ReportsPanel.afterDateSelected, passing the owning panel and event.
 */
final class AfterDateListener implements ActionListener
{
    private ReportsPanel owner;
    
    AfterDateListener( final ReportsPanel owner )
    {
        this.owner = owner;
    }
    
    @Override
    public final void actionPerformed( final ActionEvent arg0 )
    {
        ReportsPanel.afterDateSelected( this.owner, arg0 );
    }
}
