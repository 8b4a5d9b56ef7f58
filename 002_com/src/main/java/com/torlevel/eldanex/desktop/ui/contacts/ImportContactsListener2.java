/*
 * Imports the rows selected in a SelectableTable into a new contact group. It saves a group record
 * named from the text field under the signed-in user's email, adds each contact to it through
 * storeValue, hides the dialog, and reports completion to the callback. A contact that fails is
 * printed and skipped. A failure while reading the selection or saving the record ends the handler
 * with the dialog still open and no callback.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.Callback;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.desktop.ui.SelectableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.swing.JDialog;
import javax.swing.JTextField;

final class ImportContactsListener2 implements ActionListener {
    private SelectableTable table;
    private JTextField nameField;
    private JDialog dialog;
    private Callback callback;

    ImportContactsListener2(SelectableTable table, JTextField nameField, JDialog dialog, Callback callback) {
        this.table = table;
        this.nameField = nameField;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            Collection<Map<String, String>> contacts = table.getSelectedRows();
            String group = nameField.getText();
            // Only an empty name is replaced; a name made only of spaces is kept as typed.
            if (group.isEmpty()) {
                group = "Imported Contacts";
            }
            // The id is a name-based UUID, so the same group name always yields the same id.
            String groupId = UUID.nameUUIDFromBytes(group.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();

            //create the contact group
            ClientManager.getInstance().saveRecord(ClientManager.getInstance().getUserEmail(), group, group, groupId, (byte) 2, new Date());
            // The group record, saved just before this loop with the name in two arguments, the
            // derived id, type byte 2 and the current time, must exist first. Each contact is then
            // stored under groupId by its "E-mail" column, with "default" as the last argument.
            for (Map<String, String> contact : contacts) {
                try {
                    //add contact to group
                    ClientManager.getInstance().storeValue(groupId, contact.get("E-mail"), "default");

                } catch (Exception de) {
                    de.printStackTrace();
                }
            }
            // The dialog closes and the callback runs only after every contact has been tried.
            dialog.setVisible(false);
            //notify the callback that the import finished
            callback.accept(EventType.MESSAGE, "Imported");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
