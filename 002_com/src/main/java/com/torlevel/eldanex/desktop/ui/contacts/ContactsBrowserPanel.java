package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.ui.SelectableTable;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tabbed picker of linked contacts and group members, with every row selectable.
 */
public final class ContactsBrowserPanel extends JPanel {
    private SelectableTable linkedView;
    private SelectableTable groupView;
    private JTabbedPane tabs;
    private JPanel buttonPanel;
    public JButton addSelectedButton;
    private DeviceContactsTableModel linkedModel;
    private DeviceContactsTableModel groupModel;
    private JButton importButton;
    MainWindow app;

    public ContactsBrowserPanel( MainWindow app ) {
        super();
        this.linkedModel = new DeviceContactsTableModel();
        this.groupModel = new DeviceContactsTableModel();
        ContactsBrowserPanel panel = this;
        this.app = app;
        panel.tabs = new JTabbedPane();
        panel.buttonPanel = new JPanel();
        panel.addSelectedButton = new JButton();
        panel.importButton = new JButton();
        this.setLayout(new BorderLayout());
        this.add(panel.tabs, "Center");
        panel.addSelectedButton.setText("Add Selected");
        panel.addSelectedButton.setToolTipText("Select contacts and click");
        panel.addSelectedButton.addActionListener(new AddSelectedListener(this));
        panel.buttonPanel.add(panel.addSelectedButton);
        panel.importButton.setText("Import");
        panel.importButton.setToolTipText( "<html>Import from Outlook CSV format file<br>\nExport your address book from your email provider first.\n</html>" );
        panel.importButton.addActionListener(new ImportButtonListener(this));
        panel.buttonPanel.add(panel.importButton);
        this.add(panel.buttonPanel, "South");
        this.linkedView = new SelectableTable(this.linkedModel);
        // Keeps the selection column narrow, at most 50 pixels wide.
        this.linkedView.table.getColumnModel().getColumn( 0 ).setMaxWidth( 50 );
        this.linkedView.table.getColumnModel().getColumn( 0 ).sizeWidthToFit();
        this.groupView = new SelectableTable(this.groupModel);
        this.groupView.table.getColumnModel().getColumn( 0 ).setMaxWidth( 50 );
        this.groupView.table.getColumnModel().getColumn( 0 ).sizeWidthToFit();
        // Fills both tabs during construction.
        this.reload();
    }

    /**
     * Replaces the rows of both tabs with the same collection.
     */
    public final void setContacts(Collection contacts) {
        this.linkedModel.clear();
        this.linkedModel.addAll(contacts);
        this.groupModel.clear();
        this.groupModel.addAll(contacts);
    }

    /**
     * Rebuilds both tabs. Each group member is shown by its device record when one is found,
     * otherwise by the raw member map.
     */
    public final void reload() {
        this.tabs.removeAll();
        this.tabs.add("Linked Contacts", this.linkedView);
        this.linkedView.getModel().clear();
        List contacts = ClientManager.getInstance().getContacts();
        this.linkedView.addItems(contacts);
        this.tabs.add("Group Contacts", this.groupView);
        this.groupView.getModel().clear();
        List groups = ClientManager.getInstance().listByType((byte) 2);
        Iterator groupIt = groups.iterator();

        while(groupIt.hasNext()) {
            Map group = (Map)groupIt.next();

            try {
                List members = ClientManager.getInstance().listForSpace(
                        (String)group.get(EldanexService.spaceId));
                Iterator memberIt = members.iterator();

                while(memberIt.hasNext()) {
                    Map member = (Map)memberIt.next();
                    Map device;
                    // A null or empty device lookup falls back to the member map.
                    if ((device = ClientManager.getInstance().getDeviceMap( ((String)member.get(EldanexService.userId)), ((String)member.get(EldanexService.deviceId)) )) != null && !device.isEmpty()) {
                        this.groupView.addRow(device);
                    } else {
                        this.groupView.addRow(member);
                    }
                }
            } catch (Exception e) {
                // A failing group is logged and skipped; the remaining groups still load.
                e.printStackTrace();
            }
        }
    }
}
