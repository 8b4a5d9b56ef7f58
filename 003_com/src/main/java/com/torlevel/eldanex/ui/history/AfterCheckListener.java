package com.torlevel.eldanex.ui.history;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the button action to ReportsPanel.afterCheckToggled, passing the owning panel and event.
 */
final class AfterCheckListener implements ActionListener
{
    private ReportsPanel owner;
    
    AfterCheckListener( final ReportsPanel owner )
    {
        this.owner = owner;
    }
    
    @Override
    public final void actionPerformed( final ActionEvent arg0 )
    {
        ReportsPanel.afterCheckToggled( this.owner, arg0 );
    }
}
