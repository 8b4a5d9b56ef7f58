/*
 * Connects an ActionListener registration to PasswordResetPanel's static submitReset, passing the
 * panel captured at construction and the unchanged event; it keeps no other state.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends every action event to PasswordResetPanel.submitReset with the owning panel.
 */
@SuppressWarnings({"unused"})
final class ToolbarActionForwarder implements ActionListener{

    private PasswordResetPanel owner;

    ToolbarActionForwarder(PasswordResetPanel owner){
        this.owner = owner;}

    @Override
    public final void actionPerformed(ActionEvent event){
        PasswordResetPanel.submitReset(owner, event);
    }
}
