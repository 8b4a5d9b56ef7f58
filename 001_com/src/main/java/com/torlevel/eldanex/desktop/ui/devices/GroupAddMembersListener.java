/*
 * Adds every device chosen in the contacts picker to the group's space when its OK button is
 * pressed, then reloads the group card. devices is the same set the picker fills, so it is read
 * only at click time. The picker is hidden first. Any exception ends the loop, skips the reload
 * and is printed.
 */
package com.torlevel.eldanex.desktop.ui.devices;

import com.torlevel.eldanex.desktop.ui.contacts.ContactsDialog;

import com.torlevel.eldanex.transfer.EldanexService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

final class GroupAddMembersListener implements ActionListener {
    private GroupPanel group;
    private ContactsDialog dialog;
    private Collection devices;
    
    GroupAddMembersListener(GroupPanel group, ContactsDialog dialog, Collection devices) {
        this.group = group;
        this.dialog = dialog;
        this.devices = devices;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        try {
            for (Iterator ia = devices.iterator(); ia.hasNext();) {
                Map properties = (Map)ia.next();
                EldanexService.getInstance().addDevice((String)this.group.group.get("SPACEID"), (String)properties.get("USERID"), (String)properties.get("DEVICEID"));
            }
            group.reload();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
