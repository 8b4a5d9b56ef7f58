/*
 * Handles the compose panel's Send click: it checks subject and files, builds one record per
 * attached file, checks the license quota on the totals, creates the message with description and
 * options, and swaps the panel's contents for a confirmation. Every exception becomes an error
 * dialog, and host.reset follows host.refresh on every path, including the early return at the
 * license limit.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.ui.editor.HtmlEditorPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class SendButtonListener implements java.awt.event.ActionListener {
    
    private ComposePanel panel;
    
    SendButtonListener(ComposePanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void actionPerformed(java.awt.event.ActionEvent action) {
        try {
            this.panel.host.refresh();
            try {

                // A subject made only of spaces has a length above zero and passes.
                if (this.panel.subjectField.getText().length() <= 0) {
                    throw new Exception("'Subject' cannot be empty");
                }
                
                if (this.panel.tabs.filesTab.files.size() <= 0) {
                    throw new Exception("'Files' cannot be empty");
                }

                // This random id is given both to createMessage and to SentConfirmationPanel, so
                // the confirmation refers to this message.
                String id = UUID.randomUUID().toString();

                // prepare file records
                List files = new LinkedList();
                long totalFileSize = 0;
                long totalFiles = 0;
                
                Iterator iFiles = this.panel.tabs.filesTab.files.keySet().iterator();
                while (iFiles.hasNext()) {
                    // A file whose record fails is skipped silently and left out of both totals,
                    // so the send goes ahead with the rest.
                    try {
                        String filename = (String) iFiles.next();
                        File file = (File) this.panel.tabs.filesTab.files.get(filename);
                        
                        // The record is built inline here, not through SessionManager.buildFileRecord as
                        // in SharePanel.
                        Map record = new HashMap();
                        record.put(ProtocolKeys.fileName, filename);
                        record.put(ProtocolKeys.filePath, file.getAbsolutePath());
                        // File.length and File.lastModified return 0 for a missing file, so such a
                        // file is recorded with "0" values.
                        record.put(ProtocolKeys.fileSize, Long.toString(file.length()));
                        record.put(ProtocolKeys.fileLastModified, Long.toString(file.lastModified()));
                        // A name-based UUID of the absolute path, so the same path always yields
                        // the same file id from one message to the next.
                        record.put(ProtocolKeys.fileId, UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString());
                        record.put(ProtocolKeys.userId, SessionManager.getInstance().getUserId());

                        files.add(record);
                        
                        totalFiles++;
                        // Example: files of 1000 and 2500 bytes give totalFiles 2 and
                        // totalFileSize 3500 for the license check.
                        totalFileSize += file.length();
                    }
                    catch (Exception ignore) {
                    }
                }
                
                // On a refused quota the warning has already been shown, so this returns with no
                // error dialog; the finally block still resets host.
                if (!this.panel.checkLicenseLimit(totalFileSize, totalFiles)) {
                    return;
                }

                
                Map parameters = this.panel.tabs.optionsTab.collectValues();
                // Set after collecting the options, so it overrides any webPickup value the
                // options tab returned.
                parameters.put(ProtocolKeys.webPickup, ProtocolKeys.trueString);
                
                HtmlEditorPanel message = this.panel.tabs.descriptionTab;
                String description = message.textPane.getText();

                // Passes true in the argument where SharePanel.share passes false; the other fixed
                // arguments match that call.
                SessionManager.getInstance().createMessage(null, id, SessionManager.getInstance().getUserId(),
                        this.panel.subjectField.getText(), description, new LinkedList(), files, parameters, (byte) 1,
                        new java.util.Date().getTime(), true, false);

                // Children change after the panel is shown, so revalidate lays them out again and
                // repaint clears what was removed.
                this.panel.removeAll();
                this.panel.setLayout(new BorderLayout());
                this.panel.add(new SentConfirmationPanel(this.panel.host, id), BorderLayout.CENTER);
                this.panel.revalidate();
                this.panel.repaint();
                // subjectField is detached from the panel by now but still holds its text, so the
                // status shows the sent subject.
                this.panel.host.setStatus("New Message", this.panel.subjectField.getText());
            } catch (Exception ex) {
                javax.swing.JOptionPane.showMessageDialog(this.panel, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            }
        } finally {
            this.panel.host.reset();
        }
    }
}
