/*
 * Builds a comment form for an existing thread: a title row with an Add button, and below it tabs
 * for an HTML editor and a file list. Pressing Add runs CommentSendListener. That listener reads
 * the thread, attachments and editor text from this panel and calls checkLicense. It then syncs
 * the comment and asks the stored PanelHost to close the selected tab. Content transferred onto
 * the editor's text pane goes through CommentFileCallback into the file list. The thread and the
 * host are set only by the three-argument constructor.
 */
package com.torlevel.eldanex.compose;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.HttpClient;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.editor.HtmlEditorPanel;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.contacts.ui.RecipientsPanel;
import com.torlevel.eldanex.compose2.AttachmentPanel;
import com.torlevel.eldanex.compose2.FormPanel;
import com.torlevel.eldanex.compose2.PanelHost;
import com.torlevel.eldanex.transfer.ClipboardTransfer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public final class CommentPanel extends JPanel {
    /**
     * The thread being commented on; CommentSendListener reads its space id.
     */
    FileSelection thread;
    private RecipientsPanel recipients = new RecipientsPanel();
    FormPanel headerFields = new FormPanel();
    /**
     * Told to close the selected tab after a successful send; null when the no-argument
     * constructor is used.
     */
    PanelHost listener;
    /**
     * CommentSendListener reads its files map, and CommentFileCallback writes through its row
     * model.
     */
    AttachmentPanel attachments;
    private JLabel titleLabel;
    private JPanel topPanel;
    HtmlEditorPanel commentArea;
    private JButton addButton;
    /**
     * The tab titles matter: CommentFileCallback selects the file list by the title "Files".
     */
    ClosableTabbedPane tabs;

    public CommentPanel() {
        this.topPanel = new JPanel();
        this.titleLabel = new JLabel();
        this.addButton = new JButton();
        this.tabs = new ClosableTabbedPane();
        this.commentArea = new HtmlEditorPanel();
        this.attachments = new AttachmentPanel();
        setBackground(new Color(255, 255, 255));
        setLayout(new BorderLayout());
        this.topPanel.setBackground(new Color(255, 255, 255));
        this.topPanel.setLayout(new GridBagLayout());
        // The title font is the default size plus 7 points; the titled border with a single space
        // draws a frame with no visible title.
        this.titleLabel.setFont(this.titleLabel.getFont().deriveFont(this.titleLabel.getFont().getSize() + 7.0f));
        this.titleLabel.setText("Add new comment");
        this.titleLabel.setBorder(BorderFactory.createTitledBorder(" "));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0d;
        this.topPanel.add(this.titleLabel, gridBagConstraints);
        this.addButton.setFont(this.addButton.getFont().deriveFont(this.addButton.getFont().getSize() + 7.0f));
        this.addButton.setText("Add");
        this.addButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        this.addButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        this.addButton.addActionListener(new CommentSendListener(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The button spans the row height at the right edge.
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.weighty = 1.0d;
        this.topPanel.add(this.addButton, gridBagConstraints);
        // topPanel goes to the north edge and the tabs to the centre, so any extra height goes
        // only to the tabs.
        add(this.topPanel, "North");
        this.commentArea.setMaximumSize(new Dimension(300, 120));
        this.commentArea.setMinimumSize(new Dimension(300, 120));
        this.commentArea.setPreferredSize(new Dimension(300, 120));
        this.tabs.addTab("Comment", this.commentArea);
        this.attachments.setBorder(null);
        this.tabs.addTab("Files", this.attachments);
        add(this.tabs, "Center");
        remove(this.recipients);
        // Replaces the text pane's default transfer handler, so paste and drop on the editor reach
        // CommentFileCallback.
        ClipboardTransfer transferHandler = new ClipboardTransfer(new CommentFileCallback(this));
        this.commentArea.textPane.setTransferHandler(transferHandler);
    }

    /**
     * Runs this() first so the widgets exist, then binds recipients and attachments to the view
     * and fills them from the selection. panelHost is kept so the tab can be closed after sending.
     */
    public CommentPanel(FileSelection fileSelection, MainView mainView, PanelHost panelHost) {
        this();
        this.thread = fileSelection;
        this.listener = panelHost;
        this.recipients.setContext(mainView);
        this.recipients.addRecipients(fileSelection.getRecipients());
        this.attachments.attach(mainView, null);
        this.attachments.putFiles(fileSelection.toFileMap());
    }

    // Shows the upgrade dialog and opens the plans page when the transfer exceeds the quota.
    final boolean checkLicense(long totalSize, long fileCount) {
        // Stays true if hasQuotaLeft throws, because the outer catch swallows the exception, and
        // the send then proceeds.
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
                // Modal warning dialog (type 2 is WARNING_MESSAGE); the follow-up request and
                // browser launch wait until it is closed.
                JOptionPane.showMessageDialog(this, styledTextPane, "License limit reached!", 2);
                try {
                    // Carries the same four values as the plans link below: byte total, user id,
                    // file count and recipient count. A failure here is ignored.
                    Map hashMap = new HashMap();
                    hashMap.put("lgr", "1");
                    hashMap.put("s", Long.toString(totalSize));
                    hashMap.put("u", SessionManager.getInstance().getUserId());
                    hashMap.put("c", Long.toString(fileCount));
                    hashMap.put("tc", Integer.toString(recipients.size()));
                    HttpClient.get("http://www.vendor.example/b4/stats", new HashMap(), hashMap, 5000);
                } catch (Exception e) {
                }
                // Browser launch failures are swallowed, so the caller still gets false and does
                // not send.
                try {
                    Desktop.getDesktop().browse(new URL(new StringBuilder("http://www.vendor.example/plans?s=").append(totalSize).append("&u=").append(SessionManager.getInstance().getUserId()).append("&c=").append(fileCount).append("&tc=").append(recipients.size()).toString()).toURI());
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
        }
        return hasQuota;
    }
}
