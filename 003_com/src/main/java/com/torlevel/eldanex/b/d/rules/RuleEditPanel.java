/*
 * Builds a form for defining a backup/sync rule in numbered steps: a name, a folder to watch,
 * target devices picked in a checkable contacts table, and options in a form panel. The
 * constructor lays out the widgets, fills the device table from ContactManager, then adds option
 * fields whose last argument depends on license features reported by AccountManager. Pressing Add
 * calls saveRule, which reads the name, folder, checked contacts and collected option values and
 * hands them to the host RulesController's createJob. The folder Select button fills the folder
 * field, and fills the name field too when it is empty.
 */
package com.torlevel.eldanex.b.d.rules;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.SyncFeature;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.license.LicenseManager;
import com.torlevel.eldanex.ui.widgets.CheckableTablePanel;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.compose2.FormPanel;
import com.torlevel.eldanex.contacts.ui.ContactsTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class RuleEditPanel extends JPanel {

    /**
     * Receives the finished rule in saveRule.
     */
    RulesController host;
    MainView gui;
    /**
     * Backs the device table; its selected contacts become the rule's devices. Field initializers
     * run before the constructor body, so the table exists before initComponents.
     */
    ContactsTableModel deviceModel = new ContactsTableModel();
    private CheckableTablePanel deviceTable = new CheckableTablePanel(deviceModel);

    public RuleEditPanel(RulesController host, MainView gui) {
        this.host = host;
        this.gui = gui;
        // Must run first: devicePanel, optionsPanel and tabbedPane are only created there, and
        // every later step in the constructor uses them.
        initComponents();

        devicePanel.add(deviceTable, java.awt.BorderLayout.CENTER);

        try {
            // Caps the first column at 50 pixels.
            deviceTable.table.getColumnModel().getColumn(0).setMaxWidth(50);
            deviceTable.table.getColumnModel().getColumn(0).sizeWidthToFit();

            List devices = ContactManager.getInstance().getAllContacts();
            // An empty contact list only warns; the empty list is still set on the model below. If
            // loading throws, the error dialog is shown and the constructor carries on with the
            // options.
            if (devices.isEmpty()) {
                JOptionPane.showMessageDialog(this, "There must be at least one other device available to backup/sync with.", "No target devices", JOptionPane.WARNING_MESSAGE);
            }
            deviceModel.setContacts(devices);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Could not load contacts: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Each option is registered under a key (MANUAL, SYNCTWOWAY, SYNCDELETES,
        // DESTINATIONFOLDER, EXCLUDE, FILEAGE) that findComponent and collectValues use. When a
        // license feature is off, the same field is added with its last argument false and a
        // tooltip saying the license does not allow it.
        optionsPanel.addCheckBox("Manual", "MANUAL", true, "Setting this field is optional.", true);
        if (AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_TwoWay.name())) {
            optionsPanel.addCheckBox("Two way sync", "SYNCTWOWAY", false, "<html>Setting this field is optional.<br>This option is not available when Destination Folder is set.</html>", true);
        } else {
            optionsPanel.addCheckBox("Two way sync", "SYNCTWOWAY", false, "<html>Setting this field is optional.<br>This option is not available when Destination Folder is set.<br><b>License does not allow this feature.</b></html>", false);
        }
        if (AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_RemoveDeletedFiles.name())) {
            optionsPanel.addCheckBox("Remove deleted files from other devices", "SYNCDELETES", false, "<html>Setting this field is optional.</html>", true);
        } else {
            optionsPanel.addCheckBox("Remove deleted files from other devices", "SYNCDELETES", false, "<html>Setting this field is optional.<br><b>License does not allow this feature.</b></html>", false);
        }
        if (AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_Destination.name())) {
            optionsPanel.addTextField("Destination folder", "DESTINATIONFOLDER", "", "<html>Set destination folder path.<br>Eldanex on other device must have write access to the path.<br>Setting this field is optional.<br>This option is not available when Two way sync is selected.</html>", true);
        } else {
            optionsPanel.addTextField("Destination Folder", "DESTINATIONFOLDER", "", "<html>Set destination folder path.<br>Eldanex on other device must have write access to the path.<br>Setting this field is optional.<br>This option is not available when Two way sync is selected.<br/><b>License does not allow this feature.</b></html>", false);
        }
        if (AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_Pattern.name())) {
            optionsPanel.addTextField("Exclude pattern", "EXCLUDE", "", "<html>Type a regular expression to exclude files.<br>Full path is matched.<br>Setting this field is optional.</html>", true);
        } else {
            optionsPanel.addTextField("Exclude pattern", "EXCLUDE", "", "<html>Type a regular expression to exclude files.<br>Full path is matched.<br>Setting this field is optional.<br><b>License does not allow this feature.</b></html>", false);
        }
        if (AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_Age.name())) {
            // Both branches use the same default "3" and the same tooltip; only the last argument
            // differs.
            optionsPanel.addTextField("Minimum age", "FILEAGE", "3", "<html>Set the minimum age of the file in minutes(default 3 minutes).</html>", true);
        } else {
            optionsPanel.addTextField("Minimum age", "FILEAGE", "3", "<html>Set the minimum age of the file in minutes(default 3 minutes).</html>", false);
        }

        tabbedPane.selectSavedTab("send-rules");

        try {
            // If the component is missing, the cast yields null and addItemListener throws; a
            // component that is not a JCheckBox throws ClassCastException. Either way the empty
            // catch leaves the two options unlinked.
            JCheckBox twoWay = JCheckBox.class.cast(optionsPanel.findComponent("SYNCTWOWAY"));
            twoWay.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Selecting two-way sync disables the destination folder field, and
                    // deselecting it enables the field again.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        optionsPanel.findComponent("DESTINATIONFOLDER").setEnabled(false);
                    } else {
                        optionsPanel.findComponent("DESTINATIONFOLDER").setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Passes the raw field text without checks, so any validation is left to createJob. An
     * exception from createJob propagates out of the Add button's listener.
     */
    void saveRule() {
        String name = nameField.getText();
        String folder = folderField.getText();
        Collection devices = deviceModel.getSelectedContacts();
        Map options = optionsPanel.collectValues();
        host.createJob(name, folder, devices, options);
    }

    /**
     * Creates every widget and places the groups in this panel's GridBagLayout. The name panel
     * sits in row 0 beside the Add button. The folder panel spans two columns in row 1, and the
     * tabbed pane spans row 2 and takes all extra space.
     */
    private void initComponents() {
        namePanel = new JPanel();
        nameField = new JTextField();
        addButton = new JButton();
        folderPanel = new JPanel();
        folderField = new JTextField();
        selectButton = new JButton();
        tabbedPane = new ClosableTabbedPane();
        devicePanel = new JPanel();
        optionsPanel = new FormPanel();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new GridBagLayout());

        namePanel.setBackground(new Color(255, 255, 255));
        namePanel.setBorder(BorderFactory.createTitledBorder("1. Type name"));
        namePanel.setLayout(new GridBagLayout());

        nameField.setToolTipText("Rule name.");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        namePanel.add(nameField, gridBagConstraints);

        // gridy is left at its default; as the first component added, this panel lands in row 0
        // next to the Add button.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        this.add(namePanel, gridBagConstraints1);

        // Enlarges the button text by 7 points over its default font size.
        addButton.setFont(addButton.getFont().deriveFont(addButton.getFont().getSize()+7f));
        addButton.setText("5. Add");
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveRule();
            }
        });
        // Column 1 of row 0 with fill BOTH, so the button stretches to the height of the name
        // panel beside it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        this.add(addButton, gridBagConstraints);

        folderPanel.setBackground(new Color(255, 255, 255));
        folderPanel.setBorder(BorderFactory.createTitledBorder("2. Select folder to be backed up/synchronized"));
        folderPanel.setLayout(new GridBagLayout());

        folderField.setToolTipText("Folder that will be monitored for changes.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        folderPanel.add(folderField, gridBagConstraints);

        selectButton.setText("Select");
        selectButton.setToolTipText("Click this button to select the folder location.");
        selectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                File file = null;
                // On macOS the native FileDialog is used; the apple.awt.fileDialogForDirectories
                // property makes it choose folders. The finally block sets it back to false so
                // later file dialogs pick files again.
                if (LicenseManager.isApple()) {
                    try {
                        // Lets the native file dialog pick folders
                        try {
                            System.setProperty("apple.awt.fileDialogForDirectories", "true");
                        } catch (Exception e1) {
                        }
                        FileDialog fd = new FileDialog(gui.getFrame(), "Select a Folder", FileDialog.LOAD);
                        fd.setMultipleMode(false);
                        fd.setVisible(true);
                        // If the dialog is cancelled, getFile returns null and new File(directory,
                        // null) throws NullPointerException. The empty catch then leaves file
                        // null, so neither field changes.
                        file = new File(fd.getDirectory(), fd.getFile());

                        // If a plain file came back, its containing directory is used instead.
                        if (file.isFile()) {
                            file = new File(fd.getDirectory());
                        }

                    } catch (Exception ae) {
                    } finally {
                        try {
                            System.setProperty("apple.awt.fileDialogForDirectories", "false");
                        } catch (Exception ae) {
                        }
                    }
                } else {
                    // Elsewhere a Swing chooser limited to directories is used; cancelling leaves
                    // file null.
                    JFileChooser chooser = new JFileChooser();
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if (chooser.showOpenDialog(RuleEditPanel.this) == JFileChooser.APPROVE_OPTION) {
                        file = chooser.getSelectedFile();
                    }
                }

                if (file != null) {
                    folderField.setText(file.getAbsolutePath());
                    // The name is filled only when empty; picking folder /data/Photos with no name
                    // typed gives the rule the name "Photos", and a typed name is kept.
                    if (nameField.getText() == null || nameField.getText().isEmpty()) {
                        nameField.setText(file.getName());
                    }
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        folderPanel.add(selectButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        this.add(folderPanel, gridBagConstraints);

        devicePanel.setBackground(new Color(255, 255, 255));
        devicePanel.setLayout(new BorderLayout(5, 5));
        // The tab titles continue the numbered steps, 3 and 4, after the name and folder panels.
        tabbedPane.addTab("3. Select devices", devicePanel);

        optionsPanel.setBackground(new Color(255, 255, 255));
        tabbedPane.addTab("4. Set options", optionsPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 2, 0, 2);
        this.add(tabbedPane, gridBagConstraints);
    }
    /**
     * These are assigned only in initComponents. The protected ones are open to subclasses and
     * package code, and optionsPanel is public.
     */
    protected JButton selectButton;
    protected JPanel devicePanel;
    protected JTextField folderField;
    private JPanel namePanel;
    private JPanel folderPanel;
    protected JTextField nameField;
    protected JButton addButton;
    public FormPanel optionsPanel;
    protected ClosableTabbedPane tabbedPane;
}
