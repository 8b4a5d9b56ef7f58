/*
 * Shows one device inside a group with the DevicePanel layout, but with no drop target and with
 * removal limited to the group. Its removeContact calls replaceValue for the group's spaceId and
 * again for a name-based UUID derived from that spaceId. Only after both calls succeed does it
 * detach the row from its parent.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.MainWindow;

import java.awt.Container;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JOptionPane;

public final class GroupMemberPanel extends DevicePanel {

    private Map group;

    /**
     * Creates new form GroupMemberPanel
     */
    public GroupMemberPanel(MainWindow controller, Map group, Map details) {
        super(controller, details);
        this.group = group;
        // Clears the drop handler that DevicePanel installed, so this class does not handle files
        // dropped on a member row.
        setTransferHandler(null);
        deleteButton.setToolTipText("Remove device from group");
    }

    @Override
    void removeContact() {
        int decision = JOptionPane.showConfirmDialog(controller.getFrame(), new StringBuilder("Remove ").append(nameLabel.getText()).append(" from this group?").toString(), "Remove Group Member", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (decision == JOptionPane.YES_OPTION) {
            controller.showWaitCursor();
            try {
                ClientManager.getInstance().replaceValue((String) group.get(EldanexService.spaceId), (String) details.get(EldanexService.userId), (String) details.get(EldanexService.deviceId));
                //also remove member from the group keyed by the UUID of the space id
                String groupId = UUID.nameUUIDFromBytes(((String) group.get(EldanexService.spaceId)).getBytes()).toString();
                // The second call targets the name-based UUID of the spaceId's bytes, which is the
                // same id GroupPanel's drop handler sends to.
                ClientManager.getInstance().replaceValue(groupId, (String) details.get(EldanexService.userId), (String) details.get(EldanexService.deviceId));
                //remove the member from the UI
                Container parent = getParent();
                // Reached only when both replaceValue calls succeed. On an exception the row stays
                // visible and only the stack trace is printed.
                parent.remove(GroupMemberPanel.this);
                parent.validate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controller.hideWaitCursor();
        }
    }

    @Override
    void sendFiles(List files) {
        super.sendFiles(files);
    }
}
