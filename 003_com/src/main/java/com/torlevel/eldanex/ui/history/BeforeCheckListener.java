package com.torlevel.eldanex.ui.history;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the button action to ReportsPanel.beforeCheckToggled, passing the owning panel and event.
 */
final class BeforeCheckListener implements ActionListener
{
    private ReportsPanel owner;
    
    BeforeCheckListener( final ReportsPanel owner )
    {
        this.owner = owner;
    }
    
    @Override
    public final void actionPerformed( final ActionEvent arg0 )
    {
        ReportsPanel.beforeCheckToggled( this.owner, arg0 );
    }
}
