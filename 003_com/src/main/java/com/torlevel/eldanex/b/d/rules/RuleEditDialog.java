/*
 * Fills a RuleDialog form from an existing job's map. The subject becomes the name, the contact
 * list fills the contact table, and the nested rule-details map supplies the source folder and the
 * settings. An Add Contact / Remove Selected toolbar is built, and its listeners reach back
 * through the package-visible parent and contactModel. After filling, the constructor removes that
 * toolbar again and disables the name, folder, change and save controls and the six listed
 * settings. addRule hands the name, source, contact rows and collected settings to the
 * controller's createJob.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class RuleEditDialog extends RuleDialog {

    /**
     * Package-visible: AddContactListener uses it to build the contacts panel and to place its
     * dialog over the frame.
     */
    MainView parent;
    private JToolBar toolBar;
    private JButton addButton;
    private JButton removeButton;

    public RuleEditDialog(Map map, RulesController owner, MainView parent) {
        super(owner, parent);

        this.toolBar = new JToolBar();
        this.addButton = new JButton();
        this.removeButton = new JButton();
        this.toolBar.setBackground(new Color(255, 255, 255));
        this.toolBar.setFloatable(false);
        this.toolBar.setRollover(true);
        
        this.addButton.setBackground(new Color(255, 255, 255));
        this.addButton.setIcon(new ImageIcon(this.getClass().getResource("/icons/add-20.png")));
        this.addButton.setText("Add Contact");
        this.addButton.setFocusable(false);
        this.addButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.addButton.addActionListener(new AddContactListener(this));
        this.toolBar.add(this.addButton);
        
        this.removeButton.setBackground(new Color(255, 255, 255));
        this.removeButton.setIcon(new ImageIcon(this.getClass().getResource("/icons/delete-20.png")));
        this.removeButton.setText("Remove Selected");
        this.removeButton.setFocusable(false);
        this.removeButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.removeButton.addActionListener(new RemoveContactListener(this));
        this.toolBar.add(this.removeButton);
        
        
        this.setBackground(new Color(255, 255, 255));
        
        // The settings below are read from this nested details map. If the key is missing, m is
        // null, so each read throws and is caught, leaving that field at its default.
        Map m = (Map) map.get(ProtocolKeys.ruleDetails);
        try{
            SessionManager sm = SessionManager.getInstance();
            String uid = (String) m.get(ProtocolKeys.uid);
            String key = SessionManager.buildTransferKey(uid, (byte) 4, map.get(ProtocolKeys.subject).toString());
            Map info = sm.getSummary(key);
            String ownerid = (String) info.get(ProtocolKeys.owner);
            // The owner comparison is evaluated but its result is not used.
            ownerid.equalsIgnoreCase(SessionManager.getInstance().getUserId());
        }catch (Exception ex){}

        this.contentPanel.add(this.toolBar, BorderLayout.PAGE_START);
        
        this.saveButton.setText("Save");
        this.parent = parent;

        try {
            this.contactModel.clearRows();
            // If the contact list is missing, the loop throws, the catch skips loading every
            // contact, and the table is still refreshed below.
            Collection<Map> contacts = (Collection<Map>) map.get(ProtocolKeys.contactList);
            // A HashSet, so entries whose maps are equal are kept only once.
            Collection contactList = new HashSet();
            for (Map mm : contacts) {
                try {
                    // Each entry is looked up by address and name in the contact manager. If the
                    // lookup throws, the raw entry from the rule is kept instead, so that contact
                    // still gets a row.
                    Map c = ContactManager.getInstance().getContactMap((String) mm.get(ProtocolKeys.contactAddress), (String) mm.get(ProtocolKeys.contactName));
                    contactList.add(c);
                } catch (Exception ex) {
                    contactList.add(mm);
                }
            }
            this.contactModel.setContacts(contactList);
        } catch (Exception ex) {
        }
        
        this.contactModel.fireTableDataChanged();

        
        try {
            this.nameField.setText(map.get(ProtocolKeys.subject).toString());
        } catch (Exception ex) {
        }

        try {
            this.folderField.setText((String) m.get("SOURCEFOLDER"));
        } catch (Exception ex) {
        }

        try {
            // parseBoolean gives false for null or for any text other than "true" (in any case),
            // so a missing flag is set as false.
            this.settings.setCheckBoxValue("MANUAL", Boolean.parseBoolean((String) m.get("MANUAL")));
        } catch (Exception ex) {
        }

        try {
            this.settings.setCheckBoxValue("SYNCDELETES", Boolean.parseBoolean((String) m.get("SYNCDELETES")));
        } catch (Exception ex) {
        }

        try {
            this.settings.setCheckBoxValue("SYNCTWOWAY", Boolean.parseBoolean((String) m.get("SYNCTWOWAY")));
        } catch (Exception ex) {
        }

        try {
            this.settings.setTextValue("DESTINATIONFOLDER", (String) m.get("DESTINATIONFOLDER"));
        } catch (Exception ex) {
        }

        try {
            this.settings.setTextValue("EXCLUDE", (String) m.get("EXCLUDE"));
        } catch (Exception ex) {
        }

        try {
            this.settings.setTextValue("FILEAGE", (String) m.get("FILEAGE"));
        } catch (Exception ex) {
        }

        
        this.nameField.setEditable(false);
        this.folderField.setEditable(false);
        this.changeButton.setEnabled(false);

        this.saveButton.setEnabled(false);
        
        
        // The toolbar added above is taken out again, so the contact buttons are not shown.
        this.contentPanel.remove(this.toolBar);

        this.settings.setFieldEnabled("MANUAL", false);
        this.settings.setFieldEnabled("EXCLUDE", false);
        this.settings.setFieldEnabled("FILEAGE", false);

        this.contentPanel.setEnabled(false);

        this.settings.setFieldEnabled("SYNCDELETES", false);
        this.settings.setFieldEnabled("DESTINATIONFOLDER", false);
        this.settings.setFieldEnabled("SYNCTWOWAY", false);
    }

    /**
     * Reads the name, the source folder, every table row and the collected settings and passes
     * them to createJob, which validates them and reports problems itself.
     */
    @Override
    final void addRule() {
        String name = this.nameField.getText();
        String source = this.folderField.getText();
        List rows = this.contactModel.getRows();
        Map values = this.settings.collectValues();
        this.controller.createJob(name, source, rows, values);
    }
}
