/*
 * Creates a space from the contacts checked in a table and adds each one as a device when the
 * dialog's button is pressed. The space name comes from the text field, defaulting to Imported
 * Contacts. Its id is a UUID derived from the UTF-8 bytes of that name, so the same name always
 * gives the same id. Each contact's E-mail value is added as a user with device id default, and a
 * contact that fails is printed and skipped. Then the dialog hides and the notifier gets a MESSAGE
 * event.
 */
package com.torlevel.eldanex.desktop.ui.devices;

import com.torlevel.eldanex.desktop.ui.CheckableTable;
import com.torlevel.eldanex.transfer.EldanexService;
import com.torlevel.eldanex.transfer.EventListener;
import com.torlevel.eldanex.core.EventType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.swing.JDialog;
import javax.swing.JTextField;

final class ImportContactsListener implements ActionListener {
    
    private EventListener notifier;
    private CheckableTable contactSource;
    private JTextField nameField;
    private JDialog dialog;
    
    ImportContactsListener(CheckableTable contactSource, JTextField nameField, JDialog dialog, EventListener notifier) {
        this.contactSource = contactSource;
        this.nameField = nameField;
        this.dialog = dialog;
        this.notifier = notifier;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            Collection collection = contactSource.getSelectedItems();

            String providedName = nameField.getText();
            // Only a truly empty field falls back to the default; a field of spaces is used as
            // typed.
            if (providedName.isEmpty()) {
                providedName = "Imported Contacts";
            }

            String spaceId = UUID.nameUUIDFromBytes(providedName.getBytes(StandardCharsets.UTF_8)).toString();
            // Recorded with the local user id, the name in both name slots, type byte 2 and the
            // current time.
            EldanexService.getInstance().recordSpace(EldanexService.getInstance().getUserId(), providedName, providedName, spaceId, (byte) 2, new Date());

            for (Iterator ia = collection.iterator(); ia.hasNext();) {
                Map contact = (Map) ia.next();
                try {
                    EldanexService.getInstance().addDevice(spaceId, (String)contact.get("E-mail"), "default");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            dialog.setVisible(false);

            notifier.onEvent(EventType.MESSAGE, "Imported");
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
