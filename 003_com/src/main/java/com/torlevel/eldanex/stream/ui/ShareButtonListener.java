/*
 * Handles the Share button. It merges the chosen recipients into the form's recipient profiles,
 * adds the selected media type to the option map, passes everything to the session's shareFiles
 * call, and replaces the form's contents with a confirmation panel for the returned space id. The
 * main view's refresh at the start is paired with reset in the outer finally, so reset runs
 * whether sharing succeeds or fails. Any exception in the inner try, including the self-send
 * check, is shown as an error dialog and leaves the form in place.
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JOptionPane;

final class ShareButtonListener implements ActionListener {

    private ShareForm owner;

    ShareButtonListener(ShareForm owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        final ShareForm _owner = this.owner;

        try {

            // The form must have been built with a MainView, because context is dereferenced here
            // outside the inner try, so a failure at this point is not shown in a dialog.
            _owner.context.refresh();

            try {
                List files = new LinkedList();
                Map file, profile;
                File f;
                UUID id;
                for (Iterator it = _owner.filePicker.files.keySet().iterator(); it.hasNext();) {
                    String name = (String) it.next();
                    try {
                        f = (File) _owner.filePicker.files.get(name);
                        file = new HashMap();
                        file.put(ProtocolKeys.fileName, name);
                        file.put(ProtocolKeys.uri, f.getAbsolutePath());
                        file.put(ProtocolKeys.size, Long.toString(f.length()));
                        file.put(ProtocolKeys.created, Long.toString(f.lastModified()));
                        id = UUID.nameUUIDFromBytes(f.getAbsolutePath().getBytes());
                        file.put(ProtocolKeys.fileId, id.toString());
                        file.put(ProtocolKeys.owner, SessionManager.getInstance().getUserId());
                        files.add(file);
                    } catch (Exception _ignore) {

                    }
                }

                Collection selections = _owner.recipients.getRecipients();

                // The options start from the values collected by fileList, which are the defaults
                // ShareForm filled in. The media type key comes from whichever radio is on; the
                // radios share one ButtonGroup, so at most one branch applies.
                Map options = _owner.fileList.collectValues();
                if (_owner.videoRadio.isSelected()) {
                    options.put(ProtocolKeys.mediaType, MediaType.VIDEO.name());
                } else if (_owner.musicRadio.isSelected()) {
                    options.put(ProtocolKeys.mediaType, MediaType.MUSIC.name());
                } else if (_owner.photosRadio.isSelected()) {
                    options.put(ProtocolKeys.mediaType, MediaType.PHOTOS.name());
                }

                // Each selected user id that is not yet in recipients.recipients, compared
                // case-insensitively, is appended as a new profile with role "default", so
                // repeated shares do not duplicate profiles. For example, selecting "Bob" when a
                // profile with userId "bob" already exists adds nothing.
                for (Iterator it = selections.iterator(); it.hasNext();) {
                    String selected = (String) it.next();
                    boolean found = false;
                    for (Iterator it1 = _owner.recipients.recipients.iterator(); it1.hasNext();) {
                        Map existing = (Map) it1.next();
                        if (selected.equalsIgnoreCase((String) existing.get(ProtocolKeys.userId))) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // The self check runs only for ids not already in the profile list.
                        // Throwing stops the share before shareFiles, and any profiles added
                        // earlier in this loop stay in the list.
                        if (selected.equalsIgnoreCase(SessionManager.getInstance().getUserId())) {
                            throw new Exception("Cannot send to self");
                        }
                        profile = new HashMap();
                        profile.put(ProtocolKeys.userId, selected);
                        profile.put(ProtocolKeys.role, "default");
                        _owner.recipients.recipients.add(profile);
                    }

                }
                // A fresh random UUID identifies each share. shareFiles receives it with the
                // playlist name, the description text, the merged profiles, the picked File
                // objects and the options, and returns the space id used below.
                id = UUID.randomUUID();
                String spaceId = SessionManager.getInstance().shareFiles(id.toString(),
                            _owner.nameField.getText(),
                            _owner.description.textPane.getText(), _owner.recipients.recipients,
                            _owner.filePicker.files.values(), options);

                // On success the form's children are replaced by a single SentConfirmationPanel.
                // validate and repaint are needed because components were swapped after the form
                // was laid out.
                _owner.removeAll();
                _owner.setLayout(new BorderLayout());
                _owner.add(new SentConfirmationPanel(_owner.context, spaceId), BorderLayout.CENTER);
                _owner.validate();
                _owner.repaint();

            } catch (Exception ex) {
                JOptionPane.showMessageDialog(_owner, ex.getMessage(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        } finally {
            _owner.context.reset();
        }

    }
}
