/*
 * Builds an inline comment editor for an existing thread: tabs hold a plain text pane and a file
 * list, and an Add button sits to their right. addComment turns each attached file into a record
 * map and totals the file count and size. It then asks checkLicense whether the quota allows that
 * transfer. Only if it does, it syncs the comment text and records into the thread's space and
 * clears the editor. Transfers onto the text pane go through a ClipboardTransfer built around a
 * ConversationSink. The thread is set only by the three-argument constructor, and addComment reads
 * it, so a panel from the no-argument constructor cannot send.
 */
package com.torlevel.eldanex.compose;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ConversationManager;
import com.torlevel.eldanex.core.HttpClient;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.contacts.ui.RecipientsPanel;
import com.torlevel.eldanex.compose2.AttachmentPanel;
import com.torlevel.eldanex.compose2.FormPanel;
import com.torlevel.eldanex.compose2.PanelHost;
import com.torlevel.eldanex.transfer.ClipboardTransfer;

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
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public final class CommentEditorPanel extends JPanel {
    /**
     * The thread the comment belongs to; addComment uses its space id for the tag, the records and
     * the sync. It stays null until the three-argument constructor sets it.
     */
    FileSelection thread;
    /**
     * Never placed in the layout; it supplies the recipient count that checkLicense reports when
     * the quota is exceeded.
     */
    private RecipientsPanel recipients = new RecipientsPanel();
    FormPanel headerFields = new FormPanel();
    /**
     * Its name-to-File map is read by addComment and emptied after a successful send.
     */
    AttachmentPanel attachments;
    JTextPane commentText;
    private JScrollPane commentScroll;
    private JButton addButton;
    ClosableTabbedPane tabs;

    /**
     * The tabs take grid cell 0,0, stretch both ways and hold all the horizontal weight, while the
     * button sits at column 2 of the same row, so widening the panel grows only the tabs.
     */
    public CommentEditorPanel() {
        this.tabs = new ClosableTabbedPane();
        this.commentScroll = new JScrollPane();
        this.commentText = new JTextPane();
        this.attachments = new AttachmentPanel();
        this.addButton = new JButton();
        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder("Add Comment"));
        setLayout(new GridBagLayout());
        this.commentScroll.setBackground(new Color(255, 255, 255));
        this.commentScroll.setBorder(null);
        // The text pane is never scrolled sideways.
        this.commentScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.commentText.setBorder(null);
        this.commentScroll.setViewportView(this.commentText);
        this.tabs.addTab("Comment", this.commentScroll);
        this.attachments.setBorder(null);
        this.attachments.setMaximumSize(new Dimension(Integer.MAX_VALUE, 120));
        this.attachments.setMinimumSize(new Dimension(285, 120));
        this.attachments.setPreferredSize(new Dimension(439, 120));
        this.tabs.addTab("Files", this.attachments);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0d;
        add(this.tabs, gridBagConstraints);
        // The button font is the default size plus 7 points, so a 12 point font becomes 19.
        this.addButton.setFont(this.addButton.getFont().deriveFont(this.addButton.getFont().getSize() + 7.0f));
        this.addButton.setText("Add");
        this.addButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        this.addButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        this.addButton.addActionListener(new HostActionListener(this));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 0;
        // With weighty 1 the button's cell fills the height, and the button stays at the right
        // edge.
        gridBagConstraints2.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints2.weighty = 1.0d;
        add(this.addButton, gridBagConstraints2);
        remove(this.recipients);
        // This replaces the text pane's default transfer handler, so paste and drop on the comment
        // text are handled by ClipboardTransfer.
        ClipboardTransfer transferHandler = new ClipboardTransfer(new ConversationSink(this));
        this.commentText.setTransferHandler(transferHandler);
    }

    /**
     * this() must run first so the widgets exist. Then the recipients panel gets the view context
     * and the selection's recipients, and the attachment panel is bound to the view and filled
     * from the selection's file map.
     */
    public CommentEditorPanel(FileSelection fileSelection, MainView mainView, PanelHost panelHost) {
        this();
        this.thread = fileSelection;
        this.recipients.setContext(mainView);
        this.recipients.addRecipients(fileSelection.getRecipients());
        this.attachments.attach(mainView, null);
        this.attachments.putFiles(fileSelection.toFileMap());
    }

    // Shows the upgrade dialog and opens the plans page when the transfer exceeds the quota.
    final boolean checkLicense(long totalSize, long fileCount) {
        // Starts true, so if hasQuotaLeft throws, the outer catch leaves it unchanged and the send
        // goes ahead. Once it is false, no later step in the block can turn it back.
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
                // Type 2 is JOptionPane.WARNING_MESSAGE. The dialog is modal, so the stats request
                // and browser launch run only after the user closes it.
                JOptionPane.showMessageDialog(this, styledTextPane, "License limit reached!", 2);
                try {
                    // Reports the refused transfer: s is the byte total, u the user id, c the file
                    // count and tc the recipient count. For 3 files of 1500 bytes in all and 2
                    // recipients this sends s=1500, c=3, tc=2. A failed request is ignored.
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
                    // Opens the plans page in the system browser with the same four values as
                    // query parameters. Any failure, such as no desktop support, is ignored and
                    // the method still returns false.
                    Desktop.getDesktop().browse(new URL(new StringBuilder("http://www.vendor.example/plans?s=").append(totalSize).append("&u=").append(SessionManager.getInstance().getUserId()).append("&c=").append(fileCount).append("&tc=").append(recipients.size()).toString()).toURI());
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
        }
        return hasQuota;
    }

    // Sends the comment with its attached files, then clears the editor.
    static void addComment(CommentEditorPanel editorPanel, ActionEvent event) {
        // Both send options are switched off first, so they stay off even when the quota check
        // then stops the send.
        try {
            editorPanel.headerFields.setCheckBoxValue(ProtocolKeys.PRIMARY_SEND_OPTION, false);
            editorPanel.headerFields.setCheckBoxValue(ProtocolKeys.SECONDARY_SEND_OPTION, false);
            List linkedList = new LinkedList();
            long totalSize = 0;
            long fileCount = 0;
            // One record map per attached file; a file whose record throws is skipped and left out
            // of both totals.
            Iterator it = editorPanel.attachments.files.keySet().iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                try {
                    File file = (File) editorPanel.attachments.files.get(name);
                    Map hashMap = new HashMap();
                    hashMap.put(ProtocolKeys.fileName, name);
                    hashMap.put(ProtocolKeys.filePath, file.getAbsolutePath());
                    hashMap.put(ProtocolKeys.fileSize, Long.toString(file.length()));
                    hashMap.put(ProtocolKeys.FILE_MODIFIED, Long.toString(file.lastModified()));
                    // The id is a name-based UUID of the absolute path's bytes, so the same path
                    // yields the same id on every send.
                    hashMap.put(ProtocolKeys.fileId, UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString());
                    hashMap.put(ProtocolKeys.FILE_OWNER, SessionManager.getInstance().getUserId());
                    linkedList.add(hashMap);
                    // The totals feed the quota check: files of 100 and 250 bytes give fileCount 2
                    // and totalSize 350.
                    fileCount += 1;
                    totalSize += file.length();
                } catch (Exception e) {
                }
            }
            // The comment is synced only when the quota allows; otherwise the text and files stay
            // in place for another try.
            if (editorPanel.checkLicense(totalSize, fileCount)) {
                editorPanel.headerFields.collectValues();
                ConversationManager instance = ConversationManager.getInstance();
                instance.syncConversation(editorPanel.thread.getSpaceId(), ConversationManager.createTag(editorPanel.thread.getSpaceId()), "", editorPanel.commentText.getText(), SessionManager.getInstance().listRecords(editorPanel.thread.getSpaceId()), linkedList);
                // Clearing happens only after syncConversation returns; if it throws, the catch
                // shows the message and the editor keeps its content.
                editorPanel.commentText.setText("");
                editorPanel.attachments.clearFiles();
            }
        } catch (Exception e2) {
            // Any failure outside a single file record ends here as an error dialog carrying the
            // exception's message.
            JOptionPane.showMessageDialog(editorPanel, e2.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
