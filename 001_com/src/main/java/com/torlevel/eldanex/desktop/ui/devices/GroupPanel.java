/*
 * Shows one group, identified by SPACEID and titled by SUBJECT, as a card that holds a vertical
 * list of GroupMemberPanel cards. reload asks EldanexService for the member devices, swaps in full
 * device info where the service has it, sorts them and rebuilds the list. The constructor calls
 * reload once, and GroupAddMembersListener calls it again after adding members. Files dropped on
 * the card are sent to all members under one space id derived from SPACEID. The hover toolbar
 * opens results per member, adds members through ContactsDialog, or deletes the group.
 */
package com.torlevel.eldanex.desktop.ui.devices;

import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.ui.DesktopHostBridge;
import com.torlevel.eldanex.desktop.ui.contacts.ContactsDialog;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;
import com.torlevel.eldanex.transfer.EldanexService;

import java.awt.Container;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class GroupPanel extends JPanel implements com.torlevel.eldanex.desktop.model.HoverAware {
    /**
     * Parents dialogs, supplies the wait cursor and is passed on to each member card.
     */
    MainWindow controller;
    /**
     * Group properties; SPACEID keys every service call and SUBJECT supplies the title.
     */
    Map group;
    
    public GroupPanel(MainWindow controller, Map group) {
        initComponents();
        this.controller = controller;
        this.group = group; 
        // Replaces the empty titled border from initComponents with one showing the group subject.
        setBorder(new javax.swing.border.TitledBorder((String)group.get("SUBJECT")));
        addMouseListener(com.torlevel.eldanex.desktop.model.HoverHandler.getInstance());
        setTransferHandler(new com.torlevel.eldanex.desktop.ui.transfer.ItemTransferHandler(new com.torlevel.eldanex.desktop.ui.transfer.TransferDataProvider(){
            @Override
            public void setData(Object obj) {
                if (obj instanceof List) {
                    List fileList = (List)obj;
                    // Builds an insertion-ordered map from DEVICEID to USERID; a repeated device
                    // id keeps its first position but takes the later user id.
                    List members = EldanexService.getInstance().getDevices((String)group.get("SPACEID"));
                    Map contacts = new LinkedHashMap();
                    for (Iterator ia = members.iterator(); ia.hasNext();) {
                        Map map = (Map)ia.next();
                        contacts.put(map.get("DEVICEID"), map.get("USERID"));
                    }
                    HashMap fileProperties = new HashMap();
                    // A name-based UUID from the SPACEID bytes, using the platform default
                    // charset, so the same group always yields the same transfer space id.
                    String spaceId = UUID.nameUUIDFromBytes(((String)group.get("SPACEID")).getBytes()).toString();
                    // Sent with the subject plus " Files" as name, an empty string as the third
                    // argument and an empty property map.
                    EldanexService.getInstance().sendFiles(spaceId, (String)group.get("SUBJECT") + " Files", "", contacts, fileList, fileProperties);
                    JOptionPane.showMessageDialog(controller.getFrame(), "<html>Files have been added to OUT Bin</html>", "Done" ,JOptionPane.INFORMATION_MESSAGE);
                }
            }
            
            @Override
            public Object getData() {
                return "";
            }
        }));
        reload();
    }
    
    /**
     * Rebuilds the member list from the service; the finally block restores the cursor even if the
     * service throws.
     */
    final void reload() {
        controller.showWaitCursor();
        try {
            // Clearing first keeps repeated reloads from duplicating cards.
            memberList.removeAllItems();
            List members = EldanexService.getInstance().getDevices((String)group.get("SPACEID"));
            List sortList = new LinkedList();
            for (Iterator ia = members.iterator(); ia.hasNext();) {
                Map map = (Map)ia.next();
                try {
                    // Uses the service's full device info when it is non-empty, otherwise the bare
                    // member map; an exception here drops only that member.
                    Map properties = EldanexService.getInstance().getDeviceInfo((String)map.get("USERID"), (String)map.get("DEVICEID"));
                    if (properties.isEmpty()) {
                        sortList.add(map);
                    }else {
                        sortList.add(properties);
                    }
                }catch(Exception ex){}
            }
            // Panels are built after sorting, so the list follows the order sortEntries leaves.
            EldanexService.getInstance().sortEntries(sortList);
            for (Iterator ia = sortList.iterator(); ia.hasNext();) {
                Map deviceInfo = (Map)ia.next();
                try {
                    // A member whose panel constructor throws, for example one without USERID, is
                    // left out of the list.
                    GroupMemberPanel gm = new GroupMemberPanel(controller, group, deviceInfo);
                    memberList.addItem(gm);
                }catch(Exception ex){}
            }
            // The list is relaid out once after all cards are added, not per card.
            memberList.requestRelayout();
            repaint();
        }catch(Exception ex){
        } finally {
            controller.hideWaitCursor();
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        // Scrollable vertical list that holds the GroupMemberPanel cards.
        memberList = new VerticalListScrollPane();
        toolBar = new javax.swing.JToolBar();
        sendButton = new javax.swing.JButton();
        addMemberButton = new javax.swing.JButton();
        removeGroupButton = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(memberList, gridBagConstraints);

        toolBar.setBackground(new java.awt.Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setDoubleBuffered(true);

        sendButton.setBackground(new java.awt.Color(255, 255, 255));
        sendButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/new16.png"))); // NOI18N
        sendButton.setToolTipText("Send message to group");
        sendButton.setDoubleBuffered(true);
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Fetches members fresh from the service and calls showResults once per device,
                // with no files.
                List devices = EldanexService.getInstance().getDevices((String)group.get("SPACEID"));
                for (Iterator ia = devices.iterator(); ia.hasNext();) {
                    Map deviceInfo = (Map)ia.next();
                    controller.showResults(deviceInfo, null);
                }
            }
        });
        toolBar.add(sendButton);

        addMemberButton.setBackground(new java.awt.Color(255, 255, 255));
        addMemberButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/add16.png"))); // NOI18N
        addMemberButton.setToolTipText("Add member");
        addMemberButton.setDoubleBuffered(true);
        addMemberButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // filled by the picker with the chosen devices
                HashSet selected = new HashSet();
                ContactsDialog picker = new ContactsDialog(new DesktopHostBridge(controller));
                picker.contactsPanel.getModel().setSelectedItems(selected);
                // The listener holds the same set the picker fills, so it sees the final selection
                // when OK is pressed.
                picker.contactsPanel.okButton.addActionListener(new GroupAddMembersListener(GroupPanel.this, picker, selected));
                // Places the picker centred over the main frame before showing it.
                picker.setLocation(com.torlevel.eldanex.transfer.HttpMessenger.centerOnWindow(picker, controller.getFrame()));
                picker.setVisible(true);
            }
        });
        toolBar.add(addMemberButton);

        removeGroupButton.setBackground(new java.awt.Color(255, 255, 255));
        removeGroupButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/delete16.png"))); // NOI18N
        removeGroupButton.setToolTipText("Remove group");
        removeGroupButton.setDoubleBuffered(true);
        removeGroupButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                int result = JOptionPane.showConfirmDialog(controller.getFrame(), "Any pending files for this group will not be transferred.\nAre you sure you want to delete this group?", "Remove Group", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // Only yes deletes; the space is removed with false as the second argument, and
                // the card detaches from its parent only if removeSpace returns normally.
                if (result == JOptionPane.YES_OPTION) {
                    controller.showWaitCursor();
                    try {
                        EldanexService.getInstance().removeSpace((String)group.get("SPACEID"), false);
                        Container parent = GroupPanel.this.getParent();
                        parent.remove(GroupPanel.this);
                        parent.validate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Reached whether or not removal failed, since the exception is caught above.
                    controller.hideWaitCursor();
                }
            }
        });
        toolBar.add(removeGroupButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // The toolbar sits in column 1 beside the list, pinned to the top right.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        add(toolBar, gridBagConstraints);

        // Hidden until onHoverEnter shows it.
        toolBar.setVisible(false);
    }


    // Variables declaration
    private javax.swing.JButton addMemberButton;
    private VerticalListScrollPane memberList;
    private javax.swing.JButton removeGroupButton;
    private javax.swing.JButton sendButton;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration

    @Override
    public final void onHoverExit() {
        // Hides the toolbar when the pointer leaves.
        toolBar.setVisible(false);
    }

    @Override
    public final void onHoverEnter() {
        // Shows the toolbar while the pointer is over the card.
        toolBar.setVisible(true);
    }
}
