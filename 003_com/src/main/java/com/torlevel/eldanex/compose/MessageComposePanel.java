/*
 * Builds the form that starts a new conversation: members, attachments, a subject, an optional
 * HTML message, and header fields with an Add button, stacked in one column. Pressing Add runs
 * sendMessage through ComposeSendListener. It validates members and subject, turns each attachment
 * into a record and checks the quota. It then adds any typed member ids that have no member
 * record, creates the conversation and shows it in the MainView. As a PairHandler the panel sets
 * the subject from the attached files whenever handle is called. The MainView comes only from the
 * one-argument constructor, and sendMessage depends on it.
 */
package com.torlevel.eldanex.compose;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ConversationManager;
import com.torlevel.eldanex.core.HttpClient;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.editor.HtmlEditorPanel;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.contacts.ui.RecipientsPanel;
import com.torlevel.eldanex.compose2.AttachmentPanel;
import com.torlevel.eldanex.compose2.FormPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class MessageComposePanel extends JPanel implements PairHandler {
    /**
     * Set only by the one-argument constructor; sendMessage refreshes, updates and resets it.
     */
    MainView mainView;
    /**
     * Its recipients collection of member maps is extended in place by sendMessage before the
     * conversation is created.
     */
    public RecipientsPanel recipients = new RecipientsPanel();
    AttachmentPanel attachments = new AttachmentPanel();
    private JPanel subjectPanel = new JPanel();
    private JPanel addPanel;
    HtmlEditorPanel messageArea;
    private JButton addButton;
    JTextField subjectField = new JTextField();
    /**
     * Its values are collected after the quota check and passed to createConversation.
     */
    FormPanel headerFields;

    public MessageComposePanel() {
        this.messageArea = new HtmlEditorPanel();
        this.addPanel = new JPanel();
        this.headerFields = new FormPanel();
        this.addButton = new JButton();
        setBackground(new Color(255, 255, 255));
        setLayout(new GridBagLayout());
        this.recipients.setBorder(BorderFactory.createTitledBorder("Members"));
        // No row sets gridy, so each component lands in the next row of column 0 in the order
        // added: members, attachments, subject, message, then the Add row.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The members panel stretches in width but keeps its own height.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0d;
        add(this.recipients, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // This is the only row with weighty, so the attachment list takes all the spare height.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.weighty = 1.0d;
        add(this.attachments, gridBagConstraints);
        this.subjectPanel.setBackground(new Color(255, 255, 255));
        this.subjectPanel.setBorder(BorderFactory.createTitledBorder("Subject"));
        this.subjectPanel.setLayout(new BorderLayout());
        // The subject font is the default size plus 7 points. The field starts as "Hello", so it
        // passes the empty check until the user clears it.
        this.subjectField.setFont(this.subjectField.getFont().deriveFont(this.subjectField.getFont().getSize() + 7.0f));
        this.subjectField.setText("Hello");
        this.subjectField.setToolTipText("Enter a subject for this conversation. This field is required.");
        this.subjectPanel.add(this.subjectField, "Center");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(this.subjectPanel, gridBagConstraints);
        this.messageArea.setBorder(BorderFactory.createTitledBorder("Message (optional)"));
        this.messageArea.setMaximumSize(new Dimension(300, 120));
        this.messageArea.setMinimumSize(new Dimension(300, 120));
        this.messageArea.setPreferredSize(new Dimension(300, 120));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        add(this.messageArea, gridBagConstraints2);
        this.addPanel.setBackground(new Color(255, 255, 255));
        this.addPanel.setLayout(new GridBagLayout());
        // Clearing these size hints lets the header fields report their own computed sizes inside
        // the Add row.
        this.headerFields.setMinimumSize(null);
        this.headerFields.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0d;
        this.addPanel.add(this.headerFields, gridBagConstraints);
        this.addButton.setFont(this.addButton.getFont().deriveFont(this.addButton.getFont().getSize() + 7.0f));
        this.addButton.setText("Add");
        // Pinning minimum, preferred and maximum to 100 by 75 keeps the button at that size
        // whatever the row does.
        this.addButton.setMaximumSize(new Dimension(100, 75));
        this.addButton.setMinimumSize(new Dimension(100, 75));
        this.addButton.setPreferredSize(new Dimension(100, 75));
        this.addButton.addActionListener(new ComposeSendListener(this));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        // The button sits at the bottom right beside the header fields.
        gridBagConstraints2.anchor = GridBagConstraints.SOUTHEAST;
        this.addPanel.add(this.addButton, gridBagConstraints2);
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        add(this.addPanel, gridBagConstraints2);
        this.recipients.disableValidation(true);
    }

    /**
     * this() builds the widgets first. attach then receives this panel as its second argument,
     * where the comment panels pass null.
     */
    public MessageComposePanel(MainView mainView) {
        this();
        this.mainView = mainView;
        this.recipients.setContext(mainView);
        this.attachments.attach(mainView, this);
    }

    // Shows the upgrade dialog and opens the plans page when the transfer exceeds the quota.
    private boolean checkLicense(long totalSize, long fileCount) {
        // Defaults to true, so an exception from hasQuotaLeft lets the send continue. Once it
        // becomes false, failures in the dialog, stats or browser steps still return false.
        boolean hasQuota = true;
        try {
            hasQuota = SessionManager.getInstance().hasQuotaLeft(totalSize);
            if (!hasQuota) {
                Collection<String> recipients = this.recipients.getRecipients();
                JTextPane styledTextPane = new JTextPane();
                styledTextPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.valueOf(true));
                styledTextPane.setContentType("text/html");
                styledTextPane.setEditable(false);
                recipients.size();
                styledTextPane.setText(AccountManager.getLimitMessage());
                Dimension dimension = new Dimension(340, 340);
                styledTextPane.setMaximumSize(dimension);
                styledTextPane.setPreferredSize(dimension);
                styledTextPane.setOpaque(true);
                styledTextPane.addHyperlinkListener(new HyperlinkHandler());
                // Type 2 is WARNING_MESSAGE. The dialog blocks until it is closed, and only then
                // are the stats request and plans page attempted.
                JOptionPane.showMessageDialog(this, styledTextPane, "License limit reached!", 2);
                try {
                    // Query values: s is the byte total, u the user id, c the file count and tc
                    // the number of typed members. For example, 4 files of 2048 bytes for 3
                    // members gives s=2048, c=4, tc=3.
                    Map hashMap = new HashMap();
                    hashMap.put("lgr", "1");
                    hashMap.put("s", Long.toString(totalSize));
                    hashMap.put("u", SessionManager.getInstance().getUserId());
                    hashMap.put("c", Long.toString(fileCount));
                    hashMap.put("tc", Integer.toString(recipients.size()));
                    HttpClient.get("http://www.vendor.example/b4/stats", new HashMap(), hashMap, 5000);
                } catch (Exception e) {
                }
                try {
                    Desktop.getDesktop().browse(new URL(new StringBuilder("http://www.vendor.example/plans?s=").append(totalSize).append("&u=").append(SessionManager.getInstance().getUserId()).append("&c=").append(fileCount).append("&tc=").append(recipients.size()).toString()).toURI());
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
        }
        return hasQuota;
    }

    public final void addFiles(List list) {
        this.attachments.addFiles(list);
    }

    @Override
    public final void handle(Object obj, Object obj2) {
        this.subjectField.setText(SessionManager.deriveName(this.attachments.files.values()));
    }

    // Validates the form, adds missing members and creates the conversation.
    static void sendMessage(MessageComposePanel composePanel, ActionEvent event) {
        try {
            // refresh runs before validation, and the finally block resets the view on every path,
            // including validation errors and failed sends.
            composePanel.mainView.refresh();
            String value;
            try {
                Collection recipients = composePanel.recipients.getRecipients();
                // An empty member list is reported before an empty subject. A subject made only of
                // spaces has a length above zero and passes.
                if (recipients.isEmpty()) {
                    throw new Exception("'To' cannot be empty");
                } else if (composePanel.subjectField.getText().length() <= 0) {
                    throw new Exception("'Subject' cannot be empty");
                } else {
                    // Both send options are forced off before the quota check, so they stay off
                    // even if the send stops there.
                    composePanel.headerFields.setCheckBoxValue(ProtocolKeys.PRIMARY_SEND_OPTION, false);
                    composePanel.headerFields.setCheckBoxValue(ProtocolKeys.SECONDARY_SEND_OPTION, false);
                    List linkedList = new LinkedList();
                    long totalSize = 0;
                    long fileCount = 0;
                    Iterator it2 = composePanel.attachments.files.keySet().iterator();
                    while (it2.hasNext()) {
                        value = (String) it2.next();
                        // A file whose record cannot be built stops the send and is reported to
                        // the user.
                        try {
                            File file = (File) composePanel.attachments.files.get(value);
                            // Here the record comes from SessionManager.buildFileRecord rather
                            // than being assembled inline; any failure aborts the whole send with
                            // the file's name.
                            Map fileRecord = SessionManager.buildFileRecord(value, file);
                            linkedList.add(fileRecord);
                            fileCount += 1;
                            totalSize += file.length();
                        } catch (Exception e) {
                            throw new Exception("Cannot attach '" + value + "'");
                        }
                    }
                    // Nothing is created when the quota check fails, and the form keeps its
                    // contents.
                    if (composePanel.checkLicense(totalSize, fileCount)) {
                        Map headerValues = composePanel.headerFields.collectValues();
                        Iterator it3 = recipients.iterator();
                        while (it3.hasNext()) {
                            value = (String) it3.next();
                            boolean found = false;
                            // Matching is case-insensitive against each record's MEMBER_ID, so
                            // "AB" and "ab" count as the same member.
                            for (Map map : (java.util.Collection<Map>) composePanel.recipients.recipients) {
                                if (value.equalsIgnoreCase((String) map.get(ProtocolKeys.MEMBER_ID))) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                // The self check applies only to ids with no existing record; an
                                // own id already present as a record is not rejected here.
                                if (value.equalsIgnoreCase(SessionManager.getInstance().getUserId())) {
                                    throw new Exception("Cannot send to self");
                                }
                                // A typed id with no record gets a new map with that MEMBER_ID and
                                // MEMBER_TYPE "default", appended to the records passed to
                                // createConversation.
                                Map hashMap = new HashMap();
                                hashMap.put(ProtocolKeys.MEMBER_ID, value);
                                hashMap.put(ProtocolKeys.MEMBER_TYPE, "default");
                                composePanel.recipients.recipients.add(hashMap);
                            }
                        }
                        HtmlEditorPanel htmlEditorPanel = composePanel.messageArea;
                        // Each conversation gets a fresh random UUID. The returned value is handed
                        // to showMessage after the view is updated.
                        value = ConversationManager.getInstance().createConversation(UUID.randomUUID().toString(), composePanel.subjectField.getText(), htmlEditorPanel.textPane.getText(), composePanel.recipients.recipients, linkedList, headerValues);
                        composePanel.mainView.updateView();
                        composePanel.mainView.showMessage(value);
                    }
                }
            } catch (Exception e2) {
                // Validation, attachment and creation errors all end here as one error dialog with
                // the exception message.
                JOptionPane.showMessageDialog(composePanel, e2.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } finally {
            composePanel.mainView.reset();
        }
    }
}
