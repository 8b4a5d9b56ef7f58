/*
 * Opens the main view's details for the row's contact, passing an empty string, when the chat
 * button is pressed.
 */
package com.torlevel.eldanex.contacts.ui;

final class EditActionListener implements java.awt.event.ActionListener {

    private ContactPanel panel;

    EditActionListener(ContactPanel panel){
        this.panel =  panel;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
        panel.session.showDetails(panel.contact, "");
    }
    
}
