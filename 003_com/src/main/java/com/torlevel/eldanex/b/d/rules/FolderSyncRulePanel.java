/*
 * Builds a folder sync rule form: a poll interval line, a source folder with a directory chooser,
 * a checkable contact table of destinations, a settings form, and a rule name with a generated
 * UID. The constructor lays out the widgets, then fills the interval from SyncRules, loads all
 * contacts into the table and adds settings whose editability depends on licensed features.
 * addRule validates name, source and at least one checked contact, merges the form settings with
 * the source folder and UID, and saves through SyncRules. BrowseSourceListener writes the chosen
 * folder, and a default name, into the package-private fields.
 */
package com.torlevel.eldanex.b.d.rules;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.core.SyncFeature;
import com.torlevel.eldanex.core.SyncRules;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.CheckableTablePanel;
import com.torlevel.eldanex.compose2.FormPanel;
import com.torlevel.eldanex.contacts.ui.ContactsTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FolderSyncRulePanel extends javax.swing.JPanel {

    /**
     * Table model shared with destinationTable; addRule reads the checked rows from it, so both
     * must stay the same instance.
     */
    private ContactsTableModel destinations = new ContactsTableModel();
    /**
     * Field initializers run before the constructor body, so the table exists when the constructor
     * adds it to destinationPanel.
     */
    private CheckableTablePanel destinationTable = new CheckableTablePanel(destinations);
    
    /**
     * Set only by the MainView constructor; stays null when the panel is built with the
     * no-argument constructor.
     */
    MainView mainView;
    /** Creates new form FolderSyncRulePanel */
    public FolderSyncRulePanel() {
        // The widget fields are declared at the end of the class but created here, before any
        // layout step uses them.
        intervalPanel = new JPanel();
        everyLabel = new JLabel();
        intervalLabel = new JLabel();
        minutesLabel = new JLabel();
        folderPanel = new JPanel();
        folderField = new JTextField();
        changeButton = new JButton();
        destinationPanel = new JPanel();
        settings = new FormPanel();
        rulePanel = new JPanel();
        ruleDetailsPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        uidLabel = new JLabel();
        uidField = new JTextField();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new GridBagLayout());

        intervalPanel.setBackground(new Color(255, 255, 255));
        intervalPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        everyLabel.setText("Every");
        intervalPanel.add(everyLabel);

        intervalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Placeholder that stays only if the poll time lookup further down fails; otherwise it is
        // replaced.
        intervalLabel.setText("10");
        intervalPanel.add(intervalLabel);

        minutesLabel.setText("minutes, check for new or modified files in Source Folder");
        intervalPanel.add(minutesLabel);

        // No gridy is set, so it stays RELATIVE and each add with gridx 0 goes to the next row;
        // the top-to-bottom order of the sections is the order of the add calls.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        add(intervalPanel, gridBagConstraints1);

        folderPanel.setBackground(new Color(255, 255, 255));
        folderPanel.setLayout(new BorderLayout());

        folderField.setToolTipText("Folder that will be monitored for changes.");
        folderPanel.add(folderField, BorderLayout.CENTER);

        changeButton.setText("Change");
        changeButton.setToolTipText("Click this button to change the folder location.");
        changeButton.addActionListener(new BrowseSourceListener(this));
        folderPanel.add(changeButton, BorderLayout.EAST);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.weightx = 1.0;
        add(folderPanel, gridBagConstraints2);

        destinationPanel.setBackground(new Color(255, 255, 255));
        destinationPanel.setBorder(BorderFactory.createTitledBorder("and send them to the following:"));
        destinationPanel.setLayout(new BorderLayout());

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.weightx = 1.0;
        // Extra height is split 0.7 to the destination table and 0.3 to the settings form below
        // it.
        gridBagConstraints3.weighty = 0.7;
        add(destinationPanel, gridBagConstraints3);

        // Passing null makes the form report its computed minimum size again instead of a fixed
        // one.
        settings.setMinimumSize(null);
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.fill = GridBagConstraints.BOTH;
        gridBagConstraints5.weightx = 1.0;
        gridBagConstraints5.weighty = 0.3;
        add(settings, gridBagConstraints5);

        rulePanel.setBackground(new Color(255, 255, 255));
        rulePanel.setBorder(BorderFactory.createTitledBorder(""));
        rulePanel.setLayout(new BorderLayout(5, 0));

        ruleDetailsPanel.setBackground(new Color(255, 255, 255));
        ruleDetailsPanel.setLayout(new GridBagLayout());

        nameLabel.setBackground(new Color(255, 255, 255));
        nameLabel.setText("Name");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.ipadx = 5;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        ruleDetailsPanel.add(nameLabel, gridBagConstraints8);

        nameField.setToolTipText("Rule name.");
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints9.weightx = 1.0;
        ruleDetailsPanel.add(nameField, gridBagConstraints9);

        uidLabel.setText("UID");
        uidLabel.setToolTipText("Unique ID");
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.ipadx = 5;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.insets = new Insets(5, 0, 5, 0);
        ruleDetailsPanel.add(uidLabel, gridBagConstraints10);

        // Five columns fit the five-character UID generated at the end of the constructor.
        uidField.setColumns(5);
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 1;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        ruleDetailsPanel.add(uidField, gridBagConstraints11);

        rulePanel.add(ruleDetailsPanel, BorderLayout.CENTER);

        GridBagConstraints gridBagConstraints5z = new GridBagConstraints();
        gridBagConstraints5z.gridx = 0;
        gridBagConstraints5z.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5z.weightx = 1.0;
        add(rulePanel, gridBagConstraints5z);

        // The poll time lookup and the contact loading fail separately. The table is always
        // added, and an error is shown to the user.
        try {

            // String concatenation turns whatever getPollTime returns into label text.
            intervalLabel.setText(""+SyncRules.getPollTime());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Could not read poll time: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Added outside the try blocks so the destination box holds its table even when contact
        // loading fails.
        destinationPanel.add(destinationTable,BorderLayout.CENTER);

        try {
            // Caps the first column at 50 pixels and sizes it to its header width.
            destinationTable.table.getColumnModel().getColumn(0).setMaxWidth(50);
            destinationTable.table.getColumnModel().getColumn(0).sizeWidthToFit();

            // An exception from this lookup or from addItems shows an error dialog, and the
            // constructor then goes on to build the settings.
            List contacts = ContactManager.getInstance().getAllContacts();
            destinationTable.addItems(contacts);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Could not load contacts: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Three checkboxes, with only Manual on by default.
        settings.addCheckBox("Manual", "MANUAL", true, "Setting this field is optional.", true);
        settings.addCheckBox("Two way sync", "SYNCTWOWAY", false, "Setting this field is optional.", true);
        settings.addCheckBox("Remove deleted files from other devices", "SYNCDELETES", false, "Setting this field is optional.", true);

        
        // Licensed features are checked once, here at construction. Each licensed setting is added
        // in both branches with the same key and default; the branches differ only in the final
        // argument and, for the first two, a licence note in the tooltip, so the form holds the
        // same fields whatever the license.
        if (AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_Destination.name())) {
           settings.addTextField("Destination folder", "DESTINATIONFOLDER", "",
                   "<html>Set destination folder path.<br>Eldanex on other device must have write access to the path.<br>Setting this field is optional.</html>",
                   true);
        } else {
            settings.addTextField("Destination Folder", "DESTINATIONFOLDER", "",
                    "<html>Set destination folder path.<br>Eldanex on other device must have write access to the path.<br>Setting this field is optional.<br><b>License does not allow this feature.</b></html>",
                    false);
        }

       if (AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_Pattern.name())) {
           settings.addTextField("Exclude pattern", "EXCLUDE", "",
                   "<html>Type a regular expression to exclude files.<br>Full path is matched.<br>Setting this field is optional.</html>",
                   true);
        } else {
            settings.addTextField("Exclude pattern", "EXCLUDE", "",
                    "<html>Type a regular expression to exclude files.<br>Full path is matched.<br>Setting this field is optional.<br><b>License does not allow this feature.</b></html>",
                    false);
        }

        if (AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_Age.name())) {
           // The default minimum age of 3 minutes is given as text.
           settings.addTextField("Minimum age", "FILEAGE", "3",
                   "<html>Set the minimum age of the file in minutes(default 3 minutes).</html>", true);
        } else {
            settings.addTextField("Minimum age", "FILEAGE", "3",
                    "<html>Set the minimum age of the file in minutes(default 3 minutes).</html>", false);
        }

        // Each panel instance gets a new random five-character UID that the user cannot edit.
        uidField.setText(StreamUtils.randomString(5));
        uidField.setEditable(false);

    }

    /**
     * Chains to the no-argument constructor so the full form, contacts and settings are built
     * before mainView is stored.
     */
    public FolderSyncRulePanel(MainView mainView) {
        this();
        this.mainView = mainView;
    }
    
    /**
     * Throws a generic Exception with a message meant for the user when input is missing; the
     * caller must catch it and show it.
     */
    public final void addRule() throws Exception {

        String name = nameField.getText();
        String source = folderField.getText();

        // isEmpty rejects only zero-length text, so a name or path made of spaces passes; at least
        // one contact must also be checked.
        if( name != null && !name.isEmpty() &&
                source != null && !source.isEmpty() &&
                !destinations.getChecked().isEmpty()) {

            List<Map> dest = new LinkedList<Map>();
            for(Object o : destinations.getChecked()){
                Map entry = new HashMap();
                Map contact = (Map) o;
                entry.put(contact.get(ProtocolKeys.contactKey), contact.get(ProtocolKeys.contactValue));
                dest.add(entry);
            }

            // Source folder and UID are put after the form values, so they override any form entry
            // with the same key.
            Map props = settings.collectValues();
            props.put("SOURCEFOLDER", source);
            if(uidField.getText().isEmpty()) {
                props.put(ProtocolKeys.uid, uidField.getText());
            } else {
                props.put(ProtocolKeys.uid, uidField.getText());
            }
            // Saves under the current session user, passing the checked contact maps themselves as
            // destinations.
            SyncRules.addRule(SessionManager.getInstance().getUserId(), name, destinations.getChecked(), props);

            // Shown only after SyncRules.addRule returns; if it throws, the exception reaches the
            // caller and no message appears.
            JOptionPane.showMessageDialog(this,"Rule added");
        } else {
            throw new Exception("Please fill in all data");
        }
    }
    private JButton changeButton;
    /**
     * Package-private so BrowseSourceListener can set the chosen path.
     */
    JTextField folderField;
    private JLabel intervalLabel;
    private JPanel intervalPanel;
    private JLabel everyLabel;
    private JLabel minutesLabel;
    private JPanel destinationPanel;
    private JPanel ruleDetailsPanel;
    private JPanel folderPanel;
    protected JPanel rulePanel;
    /**
     * Package-private so BrowseSourceListener can fill it with the folder name while it is blank.
     */
    JTextField nameField;
    private JLabel nameLabel;
    /**
     * Holds the generated UID; it is read-only for the user after construction.
     */
    private JTextField uidField;
    private JLabel uidLabel;
    /**
     * Supplies the extra rule properties through collectValues in addRule.
     */
    private FormPanel settings;

}
