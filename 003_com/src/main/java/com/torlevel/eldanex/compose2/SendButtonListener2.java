/*
 * Runs the whole send when Send is clicked: it checks recipients, subject and files, builds a map
 * for each file, applies the license limit and duplicate checks, then creates the message and, for
 * an email account, mails each recipient. The host panel shown at the start is hidden again in the
 * finally block on every path. Validation failures are thrown as exceptions whose message becomes
 * the error dialog. After a successful send the panel's content is replaced by a
 * SentConfirmationPanel and the tab is renamed.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.storage.HtmlPane;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;
import com.eldanex.email.AccountManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JOptionPane;

final class SendButtonListener2 implements ActionListener {

    private ComposePanel2 composer;

    SendButtonListener2(ComposePanel2 composer) {
        this.composer = composer;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        ComposePanel2 mc = this.composer;
        try {
            // Paired with hidePanel in the finally block, which also runs for the early return
            // when the user declines to send without files.
            mc.host.showPanel(mc);
            try {
                Collection recipients = mc.recipients.getRecipients();
                if (recipients.isEmpty()) {
                    throw new Exception("'To' cannot be empty");
                }
                if (mc.subjectField.getText().length() <= 0) {
                    throw new Exception("'Subject' cannot be empty");
                }
                if (mc.attachmentPanel.filesTab.files.size() <= 0) {
                    // no files
                    int resp = -1;
                    // With confirmNoFiles set to anything but "true" no dialog is shown and resp
                    // stays -1, so the send goes on.
                    if (Boolean.parseBoolean(Preferences.get(ProtocolKeys.confirmNoFiles, "true"))) {
                        String message = "You have not added any files!\nDo you want to send a message without any files?";
                        resp = JOptionPane.showConfirmDialog(mc, message, "No Files", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    }

                    // Closing the dialog returns -1 and sends anyway.
                    if (resp == JOptionPane.NO_OPTION) {
                        return;
                    } else {
                        // A message without files is always sent with Skinny Mode off.
                        mc.attachmentPanel.optionsTab.setCheckBoxValue(ProtocolKeys.skinnyMode, false);
                    }
                }

                // get the selected files..
                List files = new LinkedList();
                long totalSize = 0;
                int totalCount = 0;
                for (Iterator iter = mc.attachmentPanel.filesTab.files.keySet().iterator(); iter.hasNext();) {
                    String filename = (String) iter.next();
                    // A file that throws here is left out of the list and out of both totals.
                    try {
                        File file = (File) mc.attachmentPanel.filesTab.files.get(filename);
                        Map fileData = new HashMap();
                        fileData.put(ProtocolKeys.fileName, filename);
                        fileData.put(ProtocolKeys.uri, file.getAbsolutePath());
                        fileData.put(ProtocolKeys.size, Long.toString(file.length()));
                        fileData.put(ProtocolKeys.created, Long.toString(file.lastModified()));
                        // A name-based UUID of the absolute path bytes, so the same path always
                        // gives the same id; removeAlreadySent matches on it.
                        fileData.put(ProtocolKeys.fileId, UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString());
                        fileData.put(ProtocolKeys.owner, SessionManager.getInstance().getUserId());
                        files.add(fileData);
                        totalCount++;
                        totalSize += file.length();
                    } catch (Exception e) {
                    }
                }

                // check limit
                if (mc.checkLicenseLimit(totalSize, totalCount)) {
                    // disable web pickup if > 4GB or more than 100 files
                    if (totalSize > 4l * 1024l * 1024l * 1024l || totalCount > 100) {
                        // 4l * 1024^3 is 4294967296 bytes. The option is turned off before
                        // collectValues, so both the sent options and the saved preference carry
                        // the change.
                        mc.attachmentPanel.optionsTab.setCheckBoxValue(ProtocolKeys.webPickupEnabled, false);
                    }

                    // collect the options
                    Map options = mc.attachmentPanel.optionsTab.collectValues();
                    // Entries after the two Eldanex ones read "Email:<account>"; only those name a mail account.
                    if (mc.deliveryMethod.getSelectedIndex() != 0 && mc.deliveryMethod.getSelectedIndex() != 1) {
                        // Example: "Email:work" splits into "Email" and "work", so the account
                        // passed on is work.
                        options.put("OPT_EMAIL_ACCOUNT", mc.deliveryMethod.getSelectedItem().toString().split(":")[1]);
                    }

                    // add to the recipient list...
                    for (Iterator iter = recipients.iterator(); iter.hasNext();) {
                        // Typed addresses are Strings while mc.recipients.recipients holds contact
                        // maps; an address with no case-insensitive email match is added as a new
                        // contact with mode "default", and that contact collection is what gets
                        // sent.
                        String recipient = (String) iter.next();
                        boolean add = false;
                        for (Iterator iter2 = mc.recipients.recipients.iterator(); iter2.hasNext();) {
                            Map contact = (Map) iter2.next();
                            if (recipient.equalsIgnoreCase((String) contact.get(ProtocolKeys.email))) {
                                add = true;
                                break;
                            }
                        }

                        if (!add) {
                            // add this contact
                            Map contact = new HashMap();
                            contact.put(ProtocolKeys.email, recipient);
                            contact.put(ProtocolKeys.recipientMode, "default");
                            mc.recipients.recipients.add(contact);
                        }
                    }

                    // dedupe process
                    if (mc.removeAlreadySent(mc.recipients.recipients, files)) {
                        // get the description
                        String desc = mc.attachmentPanel.descriptionTab.textPane.getText();
                        // Index 0 and 1 go through Eldanex; the Eldanex call also puts the file
                        // count into the options and passes true plus the Open flag as its last
                        // two arguments, while the email path passes false, false.
                        if (mc.deliveryMethod.getSelectedIndex() == 0 || mc.deliveryMethod.getSelectedIndex() == 1) {
                            // for Eldanex delivery
                            boolean isOpen = (mc.deliveryMethod.getSelectedIndex() == 1);
                            options.put(ProtocolKeys.count, Integer.toString(totalCount));
                            SessionManager.getInstance().createMessage(mc.draftId, mc.messageId, SessionManager.getInstance().getUserId(), mc.subjectField.getText(), desc, mc.recipients.recipients, files, options, (byte) 1, new Date().getTime(), true, isOpen);
                        } else {
                            // for external email...
                            SessionManager.getInstance().createMessage(mc.draftId, mc.messageId, SessionManager.getInstance().getUserId(), mc.subjectField.getText(), desc, mc.recipients.recipients, files, options, (byte) 1, new Date().getTime(), false, false);
                            boolean sendCopy = false;
                            try {
                                // Read from a fresh collectValues call; a missing value parses as
                                // false.
                                sendCopy = Boolean.parseBoolean((String) mc.attachmentPanel.optionsTab.collectValues().get(ProtocolKeys.sendCopy));
                            } catch (Exception e) {
                            }
                            String emailAccount = mc.deliveryMethod.getSelectedItem().toString().split(":")[1];
                            List failed = new LinkedList();
                            for (Iterator iter = mc.recipients.recipients.iterator(); iter.hasNext();) {
                                Map recipient = (Map) iter.next();
                                // A failure for one recipient is recorded and reported, and the
                                // remaining recipients are still sent.
                                try {
                                    HtmlPane html = new HtmlPane();
                                    html.setText(desc);
                                    // Each recipient gets a separate HTML body: the description
                                    // followed by a receive summary built for that address with
                                    // the same message id and options.
                                    html.appendHtml(AccountManager.buildReceiveSummary(mc.messageId, mc.subjectField.getText(), SessionManager.getInstance().getUserId(), SessionManager.getInstance().getDeviceId(), (String) recipient.get(ProtocolKeys.email), options));
                                    AccountManager.getInstance().sendMessage(emailAccount, mc.subjectField.getText(), html.toString(), (String) recipient.get(ProtocolKeys.email), sendCopy);
                                } catch (Exception e) {
                                    failed.add(recipient.get(ProtocolKeys.email));
                                }
                            }
                            if (!failed.isEmpty()) {
                                JOptionPane.showMessageDialog(mc, "The message could not be sent to: " + failed, "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        // remember the options
                        Preferences.put(ProtocolKeys.webPickupEnabled, (String) options.get(ProtocolKeys.webPickupEnabled));
                        Preferences.put(ProtocolKeys.skinnyMode, (String) options.get(ProtocolKeys.skinnyMode));
                        Preferences.put(ProtocolKeys.sendCopy, (String) options.get(ProtocolKeys.sendCopy));

                        // The whole form is removed so the panel shows only the confirmation for
                        // this messageId.
                        mc.removeAll();
                        mc.setLayout(new BorderLayout());
                        SentConfirmationPanel confirmation = new SentConfirmationPanel(mc.host, mc.messageId);
                        mc.add(confirmation, BorderLayout.CENTER);
                        mc.revalidate();
                        mc.repaint();

                        // update the tab title
                        if (mc.tabListener != null) {
                            // Example: subject Report gives the tab title "New Message#Report".
                            mc.tabListener.handle(NavigationTarget.CHANGE_TAB_TITLE, new StringBuilder().append("New Message#").append(mc.subjectField.getText()).toString());
                        }
                    }
                }
            } catch (Exception e) {
                // General errors
                JOptionPane.showMessageDialog(mc, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } finally {
            // Runs on every path, including caught errors and the early return.
            mc.host.hidePanel(mc);
        }
    }
}
