/*
 * Shows one group, titled with its subject and identified by its spaceId, as a hover toolbar over
 * a scrolling list of GroupMemberPanel rows. refreshMembers rebuilds those rows; it runs at the
 * end of the constructor and again from GroupAddMembersListener after members are added through
 * the ContactsDialog opened by the add button. Files dropped on the panel are sent in a single
 * sendFilesList call addressed to every member, under a group id derived from the spaceId. The
 * send button opens showResults once per member, and the remove button calls setFlag with false
 * for the spaceId and then detaches the panel.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.desktop.ui.DesktopHostBridge;

import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.transfer.HttpMessenger;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.model.HoverAware;
import com.torlevel.eldanex.desktop.model.HoverHandler;
import com.torlevel.eldanex.desktop.ui.transfer.ItemTransferHandler;
import com.torlevel.eldanex.desktop.ui.transfer.TransferDataProvider;

import java.awt.Container;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

public final class GroupPanel extends javax.swing.JPanel implements HoverAware {

    MainWindow controller;
    /**
     * Group record, read for its spaceId and subject. It is package-private because
     * GroupAddMembersListener reads its spaceId.
     */
    Map group;

    /**
     * Creates new form GroupPanel
     */
    public GroupPanel(MainWindow controller, Map group) {
        this.controller = controller;
        this.group = group;
        initComponents();
        // Replaces the empty titled border from initComponents with one captioned by the group
        // subject.
        setBorder(new TitledBorder((String) group.get(EldanexService.subject)));
        addMouseListener(HoverHandler.getInstance());
        setTransferHandler(new ItemTransferHandler(new TransferDataProvider() {

            @Override
            public void setData(Object data) {
                if (data instanceof List) {
                    List files = (List) data;
                    // Members are read again when files are dropped rather than taken from the
                    // rows on screen.
                    List<Map<String, String>> contacts = ClientManager.getInstance().listForSpace((String) GroupPanel.this.group.get(EldanexService.spaceId));
                    // Maps deviceId to userId in listForSpace order. Entries with the same
                    // deviceId collapse into one: d1→u1 followed by d1→u2 leaves only d1→u2.
                    Map<String, String> members = new LinkedHashMap<String, String>();
                    for (Map<String, String> contact : contacts) {
                        members.put(contact.get(EldanexService.deviceId), contact.get(EldanexService.userId));
                    }
                    // Name-based UUID of the spaceId's bytes, the same id GroupMemberPanel uses
                    // when removing a member.
                    String groupId = UUID.nameUUIDFromBytes(((String) GroupPanel.this.group.get(EldanexService.spaceId)).getBytes()).toString();
                    // The title is the subject followed by " Files", so the subject "Team" gives
                    // "Team Files". An empty string and an empty HashMap fill the remaining
                    // arguments.
                    ClientManager.getInstance().sendFilesList(groupId, (String) GroupPanel.this.group.get(EldanexService.subject) + " Files", "", members, files, new HashMap());

                    // Nothing here catches a failure of sendFilesList, so the confirmation appears
                    // only after it returns.
                    JOptionPane.showMessageDialog(GroupPanel.this.controller.getFrame(), "<html>Files have been added to OUT Bin</html>", "Done", JOptionPane.INFORMATION_MESSAGE);
                }
            }

            @Override
            public Object getData() {
                return "";
            }
        }));
        // Runs last, once controller and group are set, because refreshMembers uses both.
        refreshMembers();
    }

    @Override
    public final void onHoverExit() {
        toolBar.setVisible(false);
    }

    @Override
    public final void onHoverEnter() {
        toolBar.setVisible(true);
    }

    /**
     * Rebuilds the member rows. hideWaitCursor is in finally, so it runs after controller.showWaitCursor even
     * when loading fails.
     */
    final void refreshMembers() {
        //clear current UI and read the group members
        controller.showWaitCursor();
        try {
            // Clearing first stops a repeated refresh from adding duplicate rows.
            memberList.removeAllItems();
            List<Map<String, String>> local = ClientManager.getInstance().listForSpace((String) group.get(EldanexService.spaceId));
            List<Map<String, String>> updated = new LinkedList<Map<String, String>>();
            for (Map<String, String> member : local) {
                try {
                    // Prefers the full device map. An empty result keeps the bare listForSpace
                    // entry, so the row still has a userId and deviceId. A lookup that throws
                    // drops that member from the list.
                    Map<String, String> details = ClientManager.getInstance().getDeviceMap(member.get(EldanexService.userId), member.get(EldanexService.deviceId));
                    if (details.isEmpty()) {
                        updated.add(member);
                    } else {
                        updated.add(details);
                    }
                } catch (Exception e) {
                }
            }
            // The merged list is sorted before any row is built.
            ClientManager.getInstance().sortContacts(updated);
            for (Map<String, String> contact : updated) {
                try {
                    // The local name shadows the field, so this.group passes the group map while
                    // contact supplies the device. A row that fails to build is skipped without
                    // stopping the others.
                    GroupMemberPanel group = new GroupMemberPanel(controller, this.group, contact);
                    memberList.addItem(group);
                } catch (Exception e) {
                }
            }
            // Relayout and repaint happen once, after every row has been added.
            memberList.requestRelayout();
            repaint();
        } catch (Exception e) {
            // Reached when listing or sorting fails. The rows removed at the start are not
            // restored.
            JOptionPane.showMessageDialog(controller.getFrame(), "Could not load the group members.", "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            controller.hideWaitCursor();
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The member list fills the left cell and takes all extra space in both directions; the
        // toolbar sits at the top right in column 1.
        memberList = new VerticalListScrollPane();
        toolBar = new javax.swing.JToolBar();
        sendButton = new javax.swing.JButton();
        addMemberButton = new javax.swing.JButton();
        removeGroupButton = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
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
                sendButtonActionPerformed(evt);
            }
        });
        toolBar.add(sendButton);

        addMemberButton.setBackground(new java.awt.Color(255, 255, 255));
        addMemberButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/add16.png"))); // NOI18N
        addMemberButton.setToolTipText("Add member");
        addMemberButton.setDoubleBuffered(true);
        addMemberButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addMemberButtonActionPerformed(evt);
            }
        });
        toolBar.add(addMemberButton);

        removeGroupButton.setBackground(new java.awt.Color(255, 255, 255));
        removeGroupButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/delete16.png"))); // NOI18N
        removeGroupButton.setToolTipText("Remove group");
        removeGroupButton.setDoubleBuffered(true);
        removeGroupButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeGroupButtonActionPerformed(evt);
            }
        });
        toolBar.add(removeGroupButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        add(toolBar, gridBagConstraints);
        // Hidden until onHoverEnter shows it.
        toolBar.setVisible(false);
    }// </editor-fold>//GEN-END:initComponents

    void addMemberButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addMemberButtonActionPerformed
    {//GEN-HEADEREND:event_addMemberButtonActionPerformed
        // A single set instance goes both to the dialog's model as its selected items and to
        // GroupAddMembersListener, which reads it when OK is pressed.
        Set<Map<String, String>> selected = new HashSet<Map<String, String>>();
        ContactsDialog dialog = new ContactsDialog(new DesktopHostBridge(controller));
        dialog.contactsPanel.getModel().setSelectedItems(selected);
        dialog.contactsPanel.okButton.addActionListener(new GroupAddMembersListener(this, dialog, selected));
        // Positions the dialog with HttpMessenger.centerOnWindow relative to the main frame before
        // showing it.
        dialog.setLocation(HttpMessenger.centerOnWindow(dialog, controller.getFrame()));
        dialog.setVisible(true);
    }//GEN-LAST:event_addMemberButtonActionPerformed

    void sendButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_sendButtonActionPerformed
    {//GEN-HEADEREND:event_sendButtonActionPerformed
        //send message to every member of the group
        List<Map<String, String>> members = ClientManager.getInstance().listForSpace((String) group.get(EldanexService.spaceId));
        // Opens one showResults per member with no files, so a group of three devices gives three
        // calls. It uses the raw listForSpace entries, not the fuller maps that refreshMembers
        // shows.
        for (Map<String, String> member : members) {
            controller.showResults(member, null);
        }
    }//GEN-LAST:event_sendButtonActionPerformed

    void removeGroupButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_removeGroupButtonActionPerformed
    {//GEN-HEADEREND:event_removeGroupButtonActionPerformed
        int decision = JOptionPane.showConfirmDialog(controller.getFrame(), "Any pending files for this group will not be transferred.\nAre you sure you want to delete this group?", "Remove Group", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (decision == JOptionPane.YES_OPTION) {
            controller.showWaitCursor();
            try {
                // If deletion throws, the panel stays in place; hideWaitCursor runs either way.
                ClientManager.getInstance().setFlag((String) group.get(EldanexService.spaceId), false);
                //remove the group from the UI
                Container parent = getParent();
                parent.remove(GroupPanel.this);
                // validate lays out the parent again after this panel is removed.
                parent.validate();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(controller.getFrame(), "Could not delete the group.", "Error", JOptionPane.ERROR_MESSAGE);
            }
            controller.hideWaitCursor();
        }
    }//GEN-LAST:event_removeGroupButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addMemberButton;
    private VerticalListScrollPane memberList;
    private javax.swing.JButton removeGroupButton;
    private javax.swing.JButton sendButton;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables


}
