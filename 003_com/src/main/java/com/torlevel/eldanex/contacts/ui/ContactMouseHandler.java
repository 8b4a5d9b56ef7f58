/*
 * Starts a MarkReadWorker when the mouse is released on a contact row, but only while the shared
 * updating flag is clear; the flag stays set until the worker's done, so releases meanwhile are
 * ignored.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ContactMouseHandler extends MouseAdapter {

    private ContactPanel panel;

    ContactMouseHandler(ContactPanel panel){
    this.panel =  panel;   
    }

    @Override
    public final void mouseReleased(MouseEvent e) {

        if(!panel.updating.get()){
            panel.updating.set(true);
            try{
                MarkReadWorker worker =  new  MarkReadWorker(panel);
                worker.execute();
            }catch(Exception ex){}
        }
    }
}
