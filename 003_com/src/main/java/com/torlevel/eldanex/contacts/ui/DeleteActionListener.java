/*
 * Sends the row's delete button press to ContactPanel.removeContact, which asks the user to
 * confirm first.
 */
package com.torlevel.eldanex.contacts.ui;

final class DeleteActionListener implements java.awt.event.ActionListener {

    private ContactPanel panel;


    DeleteActionListener(ContactPanel panel){
	this.panel =  panel;
    }


    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
	panel.removeContact();
    }	
}
