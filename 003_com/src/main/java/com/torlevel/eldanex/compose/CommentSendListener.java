/*
 * Handles the Add button of a CommentPanel. It clears two send options and builds one record per
 * attached file, totalling count and size. If the panel's quota check passes, it syncs the
 * editor's HTML text and the file records into the thread's space and closes the host's selected
 * tab. Any exception outside a single file record shows an error dialog and leaves the panel open.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.core.ConversationManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JOptionPane;

final class CommentSendListener implements ActionListener {
    private CommentPanel panel;

    CommentSendListener(CommentPanel commentPanel) {
        this.panel = commentPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Needs a panel built with the three-argument constructor, since both thread and listener
        // are read below.
        CommentPanel commentPanel = this.panel;
        try {
            commentPanel.headerFields.setCheckBoxValue(ProtocolKeys.PRIMARY_SEND_OPTION, false);
            commentPanel.headerFields.setCheckBoxValue(ProtocolKeys.SECONDARY_SEND_OPTION, false);
            List linkedList = new LinkedList();
            long totalSize = 0;
            long fileCount = 0;
            Iterator it = commentPanel.attachments.files.keySet().iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                // A file whose record fails is skipped and counted in neither total; two readable
                // files of 40 and 60 bytes give fileCount 2 and totalSize 100.
                try {
                    File file = (File) commentPanel.attachments.files.get(name);
                    Map hashMap = new HashMap();
                    hashMap.put(ProtocolKeys.fileName, name);
                    hashMap.put(ProtocolKeys.filePath, file.getAbsolutePath());
                    hashMap.put(ProtocolKeys.fileSize, Long.toString(file.length()));
                    hashMap.put(ProtocolKeys.FILE_MODIFIED, Long.toString(file.lastModified()));
                    // A name-based UUID of the path, so one path always maps to the same id.
                    hashMap.put(ProtocolKeys.fileId, UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString());
                    hashMap.put(ProtocolKeys.FILE_OWNER, SessionManager.getInstance().getUserId());
                    linkedList.add(hashMap);
                    fileCount += 1;
                    totalSize += file.length();
                } catch (Exception e) {
                }
            }
            if (commentPanel.checkLicense(totalSize, fileCount)) {
                commentPanel.headerFields.collectValues();
                ConversationManager instance = ConversationManager.getInstance();
                instance.syncConversation(commentPanel.thread.getSpaceId(), ConversationManager.createTag(commentPanel.thread.getSpaceId()), "", commentPanel.commentArea.textPane.getText(), SessionManager.getInstance().listRecords(commentPanel.thread.getSpaceId()), linkedList);
                // Reached only after syncConversation returns, so a failed sync keeps the tab open
                // with its text.
                commentPanel.listener.closeSelectedTab();
            }
        } catch (Exception e2) {
            JOptionPane.showMessageDialog(commentPanel, e2.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
