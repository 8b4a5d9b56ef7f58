/*
 * Shows a device inside a group card, reusing DevicePanel's layout. Its remove action takes the
 * device out of that group and detaches the card, instead of removing the contact.
 */
package com.torlevel.eldanex.desktop.ui.devices;

import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.transfer.EldanexService;

import java.awt.Container;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public final class GroupMemberPanel extends DevicePanel {
    
    /**
     * The enclosing group's properties; only SPACEID is read, to name the group on removal.
     */
    private Map group;
    
    public GroupMemberPanel(MainWindow controller, Map group, Map deviceInfo) {
        super(controller, deviceInfo);
        this.group = group;
        // Clears the drop handler installed by DevicePanel, so files cannot be dropped on a member
        // card.
        setTransferHandler(null);
        removeButton.setToolTipText("Remove device from group");
    }
    
    @Override
    final void removeDevice() {
        // The prompt reuses the name shown on the card; any answer other than yes returns before
        // the cursor changes.
        int remove = JOptionPane.showConfirmDialog(controller.getFrame(), "Remove " + nameLabel.getText() + " from this group?", "Remove Group Member", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (remove != JOptionPane.OK_OPTION) {
            return;
        }
        // The panel is detached only if removeDevice returns normally. hide runs in either
        // case.
        controller.showWaitCursor();
        try {
            String groupId = (String)group.get("SPACEID");
            EldanexService.getInstance().removeDevice(groupId, (String)deviceInfo.get("USERID"), (String)deviceInfo.get("DEVICEID"));
            Container parent = getParent();
            parent.remove(this);
            parent.validate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        controller.hideWaitCursor();
    }

    @Override
    final void sendFiles(List fileList) {
        super.sendFiles(fileList);
    }
}
