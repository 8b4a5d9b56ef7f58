/*
 * Handles a contact selection in two phases: the background step saves the conversation's read
 * flag as "true" if the row was unread, then publishes one empty chunk so process runs on the
 * event thread. There the row is shown in the main view, its key stored as last selected, the
 * listener told CONTACT_CLICKED, its name set plain and the row highlighted. done clears the
 * shared updating flag and hides the panel.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.ConversationManager;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;
import com.torlevel.eldanex.ui.widgets.SettingKey;

import java.awt.Font;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingWorker;

final class MarkReadWorker extends SwingWorker {


    private ContactPanel panel;

    MarkReadWorker(ContactPanel panel){
        this.panel=panel;
    }



    private Boolean markAsRead(){
        //if the item has not been read then update the read property
        try{
            if(!panel.read){
                SessionManager.getInstance().setProperty(ConversationManager.conversationKey((String)panel.contact.get(ProtocolKeys.key)), ProtocolKeys.read, "true");
            }
        }catch(Throwable th){}//failures are ignored

        // Runs even after a failed save, so the selection still shows; one empty chunk is enough
        // to trigger process.
        this.publish(new String[0]);
        return true;
    }


    @Override
    protected final void process(List chunks) {
        panel.session.showPanel(panel);
        panel.nameLabel.getFont().deriveFont(panel.nameLabel.getFont().getStyle(), panel.nameLabel.getFont().getSize()+3);

        Preferences.put(SettingKey.CONTACTS_LASTSELECTED.name(), (String)panel.contact.get(ProtocolKeys.key));

        if(panel.listener!=null){
        panel.listener.handle(NavigationTarget.CONTACT_CLICKED, panel.contact);
        }
        JLabel old = new JLabel();

        Font defaultFont =  old.getFont();
        panel.nameLabel.setFont(new Font(defaultFont.getFamily(), Font.PLAIN,  defaultFont.getSize()+3));


        panel.select(panel);
                
    }


    @Override
    protected final void done() {
        // Clearing the flag lets the next release on any row start a new worker.
        panel.updating.set(false);
        panel.session.hidePanel(panel);
    }
    
    

    @Override
    protected final Object doInBackground() {
        return markAsRead();
    }
    
    
    
}
