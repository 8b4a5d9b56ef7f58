/*
 * Handles the OK button of the contacts dialog that GroupPanel opens to add members. It hides the
 * dialog, calls storeValue with the group's spaceId and each selected contact's userId and
 * deviceId, and then refreshes the panel's member list. Any failure, whether for one contact or
 * overall, produces a single error dialog at the end.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JOptionPane;
import java.util.Collection;
import java.util.Map;

final class GroupAddMembersListener implements ActionListener {

    private ContactsDialog dialog;
    /**
     * The same set that GroupPanel gives the dialog's model as its selected items; it is read only
     * when OK is pressed.
     */
    private Collection contacts;
    private GroupPanel panel;

    GroupAddMembersListener(GroupPanel panel, ContactsDialog dialog, Collection contacts) {
        this.panel = panel;
        this.dialog = dialog;
        this.contacts = contacts;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Hides the dialog before the store calls so it is gone while they run.
        dialog.setVisible(false);
        boolean failed = false;
        try {
            // A failure for one contact does not stop the others, and the list is refreshed
            // afterwards.
            for (Map<String, String> contact : (Collection<Map<String, String>>) contacts) {
                try {
                    ClientManager.getInstance().storeValue((String) panel.group.get(EldanexService.spaceId), contact.get(EldanexService.userId), contact.get(EldanexService.deviceId));
                } catch (Exception e2) {
                    e2.printStackTrace();
                    failed = true;
                }
            }
            panel.refreshMembers();
        } catch (Exception e1) {
            e1.printStackTrace();
            failed = true;
        }
        if (failed) {
            // A null parent makes JOptionPane centre the message on the screen.
            JOptionPane.showMessageDialog(null, "Some contacts could not be added to the group.", "Add members", JOptionPane.ERROR_MESSAGE);
        }
    }
}
