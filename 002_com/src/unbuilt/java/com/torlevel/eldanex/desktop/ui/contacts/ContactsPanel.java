package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.ui.ComponentScrollPane;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Contacts tab whose toolbar switches the centre area between the linked contacts list and the
 * group list.
 */
public final class ContactsPanel extends JPanel {
    ComponentScrollPane linkedContacts;
    ComponentScrollPane groupContacts;
    JComponent currentView;
    private JToolBar toolBar;
    private ButtonGroup viewGroup;
    private JRadioButton contactsButton;
    JRadioButton groupsButton;
    private JToolBar.Separator toolBarSeparator;
    JButton refreshButton;
    private JButton addGroupButton;
    private JButton importButton;
    JPanel centerPanel;
    Timer refreshTimer;
    int refreshDelay;
    MainWindow app;

    public ContactsPanel( MainWindow app ) {
        super();
        // After each use, Refresh stays disabled for 300000 ms, which is five minutes.
        this.refreshDelay = 300000;
        // Linked contacts are the first view shown, matching the preselected Contacts button.
        this.currentView = this.linkedContacts = new ComponentScrollPane();
        this.groupContacts = new ComponentScrollPane();
        ContactsPanel panel = this;
        this.app = app;
        this.viewGroup = new ButtonGroup();
        panel.toolBar = new JToolBar();
        panel.contactsButton = new JRadioButton();
        panel.groupsButton = new JRadioButton();
        panel.toolBarSeparator = new JToolBar.Separator();
        panel.refreshButton = new JButton();
        panel.addGroupButton = new JButton();
        panel.importButton = new JButton();
        panel.centerPanel = new JPanel();
        this.setLayout(new BorderLayout());
        panel.toolBar.setFloatable(false);
        panel.toolBar.setRollover(true);
        panel.viewGroup.add(panel.contactsButton);
        panel.contactsButton.setSelected(true);
        panel.contactsButton.setText("Contacts");
        panel.contactsButton.setFocusable(false);
        panel.contactsButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        panel.contactsButton.addActionListener(new ShowContactsListener(panel));
        panel.toolBar.add(panel.contactsButton);
        panel.viewGroup.add(panel.groupsButton);
        panel.groupsButton.setText("Groups");
        panel.groupsButton.setFocusable(false);
        panel.groupsButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        panel.groupsButton.addActionListener(new ShowGroupsListener(panel));
        panel.toolBar.add(panel.groupsButton);
        panel.toolBar.add(panel.toolBarSeparator);
        panel.refreshButton.setText("Refresh");
        panel.refreshButton.setToolTipText("");
        panel.refreshButton.setFocusable(false);
        panel.refreshButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        panel.refreshButton.addActionListener(new RefreshListener(panel));
        panel.toolBar.add(panel.refreshButton);
        panel.addGroupButton.setText("Add Group");
        panel.addGroupButton.setFocusable(false);
        panel.addGroupButton.setHorizontalTextPosition(SwingConstants.CENTER);
        panel.addGroupButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        panel.addGroupButton.addActionListener(new AddGroupListener(panel));
        panel.toolBar.add(panel.addGroupButton);
        panel.importButton.setText("Import Contacts");
        panel.importButton.setFocusable(false);
        panel.importButton.setHorizontalTextPosition(SwingConstants.CENTER);
        panel.importButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        panel.importButton.addActionListener(new ImportContactsListener(panel));
        panel.toolBar.add(panel.importButton);
        this.add(panel.toolBar, "First");
        panel.centerPanel.setLayout(new BorderLayout());
        this.add(panel.centerPanel, "Center");
        // One-shot timer that re-enables Refresh. Its delay is set when Refresh is clicked, so it
        // stays stopped here.
        this.refreshTimer = new Timer(0, new RefreshEnableListener(this));
        this.refreshTimer.setCoalesce(true);
        this.refreshTimer.setRepeats(false);
        this.refreshTimer.stop();
        this.centerPanel.add(this.currentView, "Center");
        this.centerPanel.revalidate();
        this.centerPanel.repaint();
    }

    /**
     * Reloads on the event dispatch thread, queueing the work there when called from any other
     * thread.
     */
    public final void refresh() {
        if (SwingUtilities.isEventDispatchThread()) {
            this.reloadLinkedContacts();
        } else {
            SwingUtilities.invokeLater(new LoadContactsRunnable(this));
        }

    }

    /**
     * Rebuilds the linked device list, then the group list. A contact whose panel fails to build
     * is logged and skipped.
     */
    final void reloadLinkedContacts() {
        this.linkedContacts.clearComponents();
        List contacts = ClientManager.getInstance().getContacts();
        Iterator it = contacts.iterator();

        while (it.hasNext()) {
            Map contact = (Map)it.next();

            try {
                this.linkedContacts.addComponent(new DevicePanel(this.app, contact));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Lays out the new device panels before the scroll pane recomputes its preferred height.
        this.validate();
        this.reloadGroupContacts();
        this.linkedContacts.updatePreferredHeight();
        this.repaint();
    }

    /**
     * Rebuilds the group list from the spaces fetched with type 2. Failures, per group or overall,
     * are swallowed and keep whatever was already added.
     */
    final void reloadGroupContacts() {
        try {
            this.groupContacts.clearComponents();
            List groups = ClientManager.getInstance().getSpaces( (byte) 2 );
            Iterator it = groups.iterator();

            while (it.hasNext()) {
                Map group = (Map)it.next();

                try {
                    GroupPanel groupPanel = new GroupPanel(this.app, group);
                    this.groupContacts.addComponent(groupPanel);
                } catch (Exception e) {
                }
            }

            this.groupContacts.updatePreferredHeight();
            this.repaint();
        } catch (Exception e) {
        }
    }
}
