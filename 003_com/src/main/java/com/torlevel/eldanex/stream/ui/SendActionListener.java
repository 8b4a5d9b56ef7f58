/*
 * Sends the share assembled in a SharePanel when its Add button fires. It marks the panel busy and
 * gathers per-file details. It reads the option form and tags it with the selected media type,
 * then merges typed recipients into the panel's recipient list. Subject, description, recipients,
 * files and options then go to SessionManager.shareFiles. On success the panel's contents are
 * replaced by a confirmation view, and any failure is shown in an error dialog.
 */
package com.torlevel.eldanex.stream.ui;

import com.torlevel.eldanex.core.MediaType;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.compose2.SentConfirmationPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.JOptionPane;

/**
 * Share the selection.
 *
 */
final class SendActionListener implements ActionListener {

	/**
	 * composer
	 */
    private SharePanel composer;

    SendActionListener(SharePanel composeMessage) {
        this.composer = composeMessage;
    }

	/**
	 * {@inheritDoc}
	 *
	 * Share the selected files.
	 */
    @Override
    public final void actionPerformed(ActionEvent ae) {
        // The alias is final and points to the same SharePanel as composer, so panel.busy and
        // composer.busy are one object.
        final SharePanel panel=composer;
        try{
            // Each busy.refresh here is matched by a reset in a finally block, so the busy state
            // is cleared however the send ends, including after an error dialog.
            panel.busy.refresh();
            try {
                try {
                    panel.busy.refresh();
                    try {
                        // The random id is passed to shareFiles and to SentConfirmationPanel, so
                        // the confirmation view refers to the same share.
                        final String msgId = UUID.randomUUID().toString();
                        // Process attachments
                        final List<Map<String, String>> attachList = new LinkedList<>();
                        // The file map is keyed by display name with File values; the casts are
                        // needed because the map's element types are not declared to this code.
                        for (String fileName : (Set<String>) panel.files.filesTab.files.keySet()) {
                            // A failure while reading one file skips only that file's entry; the
                            // loop goes on with the remaining files.
                            try {
                                File attachment = (File) panel.files.filesTab.files.get(fileName);
                                Map<String, String> myAttachment = new HashMap<>();
                                myAttachment.put(ProtocolKeys.fileName, fileName);
                                myAttachment.put(ProtocolKeys.uri, attachment.getAbsolutePath());
                                // File.length and lastModified return 0 for a file that no longer
                                // exists, so such a file still gets an entry with size and time 0.
                                myAttachment.put(ProtocolKeys.fileSize, Long.toString(attachment.length()));
                                myAttachment.put(ProtocolKeys.created, Long.toString(attachment.lastModified()));
                                // nameUUIDFromBytes is deterministic, so the same absolute path
                                // always yields the same fileId across sends.
                                myAttachment.put(ProtocolKeys.fileId, UUID.nameUUIDFromBytes(attachment.getAbsolutePath().getBytes()).toString());
                                myAttachment.put(ProtocolKeys.owner, SessionManager.getInstance().getUserId());
                                attachList.add(myAttachment);
                            } catch (Exception e) {
                            }
                        }
                        // These are the addresses typed in the recipients panel, separate from the
                        // stored recipient maps checked below.
                        final Collection<String> recipients = panel.recipients.getRecipients();
                        // mediaType is added to the map returned by collectValues. Because exactly
                        // one radio button is selected, exactly one branch writes it.
                        final Map<String, String> options=panel.files.optionsTab.collectValues();
                        if(panel.videoButton.isSelected()){
                        	options.put(ProtocolKeys.mediaType, MediaType.VIDEO.name());
                            
                        }
                        else if(panel.musicButton.isSelected()){
                        	options.put(ProtocolKeys.mediaType, MediaType.MUSIC.name());
                        }
                        else if(panel.photosButton.isSelected()){
                        	options.put(ProtocolKeys.mediaType, MediaType.PHOTOS.name());
                        }
                        for (String recipient : recipients) {
                            boolean found = false;
                                
                            // Matching is case-insensitive against each stored map's email, so a
                            // typed entry that differs from a stored one only in letter case is
                            // not added twice.
                            for (Map<String, String> r : (Collection<Map<String, String>>) panel.recipients.recipients) {
                                if (recipient.equalsIgnoreCase(r.get(ProtocolKeys.email))) {
                                	found = true;
                                    break;
                                } 
                            }
                            if (!found) {
                                // Not in the list. add it
                                if(recipient.equalsIgnoreCase(SessionManager.getInstance().getUserId())){
                                	// Sending to the user's own id aborts before shareFiles is
                                	// called. Entries appended earlier in this loop remain in the
                                	// list.
                                	throw new Exception("Cannot send to self");
                                }
                                // A new recipient gets only an email and the permission "default";
                                // the list is changed in place, so the entry stays even if the
                                // send later fails.
                                Map<String,String> rec=new HashMap<>();
                                rec.put(ProtocolKeys.email,recipient);
                                rec.put(ProtocolKeys.permission,"default");
                                panel.recipients.recipients.add(rec);
                            }
                        }
                        // shareFiles receives the whole recipients.recipients list, including
                        // entries appended above.
                        SessionManager.getInstance().shareFiles(
                                msgId, 
                                panel.subjectField.getText(), 
                                panel.files.descriptionTab.textPane.getText(), 
                                panel.recipients.recipients, 
                                panel.files.filesTab.files.values(),
                                options);

                        // Go to the SentConfirmationPanel
                        panel.removeAll();
                        // Everything in the panel is removed first, so the confirmation view fills
                        // it alone; revalidate and repaint make Swing lay out and draw the new
                        // child.
                        panel.setLayout(new BorderLayout());
                        panel.add(new SentConfirmationPanel(panel.busy,msgId), BorderLayout.CENTER);
                        panel.revalidate();
                        panel.repaint();

                    } catch (Exception error) {
                        // Failures from building or sending the share land here; the panel stays
                        // as it was, so the user can correct it and press Add again.
                        JOptionPane.showMessageDialog(panel, error.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                } finally {
                    panel.busy.reset();
                }
            } catch (Exception error) {
                   // This catches failures that escape the inner block, such as one thrown while
                   // resetting the busy state.
                   JOptionPane.showMessageDialog(panel, error.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    	finally{
    		// This second reset runs even if the inner finally or catch threw.
    		composer.busy.reset();
    	}
    }

}
