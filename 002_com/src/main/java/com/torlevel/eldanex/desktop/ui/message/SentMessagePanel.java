/*
 * Shows one sent transfer as a read-only panel. The constructor fills a subject header with status
 * icon and date, a Recipients list, a Files table and greyed-out option checkboxes, using the
 * TransferItem and ClientManager lookups keyed by its transfer id. initComponents must run first,
 * since every later step writes into the widgets it creates. The pending files are wrapped as
 * ItemBeans and stored back on the item, so the Forward action later reuses that same attachment
 * list. Toolbar handlers open files and folders, add log, reply and forward tabs to the host
 * window, copy pickup text to the clipboard or send a reminder.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.model.FileSizeCellRenderer;
import com.torlevel.eldanex.desktop.model.TransferItem;
import com.torlevel.eldanex.desktop.ui.DynamicTabbedPane;
import com.torlevel.eldanex.desktop.ui.TablePanel;
import com.torlevel.eldanex.desktop.ui.logs.TransferLogPanel;
import com.jallevel.common.ui.Callback;
import com.jallevel.common.util.DateUtil;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.ItemProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * The constructor passes this panel as the Callback of its own file table; accept ignores the data
 * it receives and opens whichever file row is selected.
 */
public class SentMessagePanel extends JPanel implements Callback
{

    /**
     * Host window that supplies the wait cursor and takes the new log, reply and forward tabs;
     * each handler here that shows the wait cursor hides it again in a finally block.
     */
    MainWindow tabHost;
    /**
     * The transfer being shown; its transfer id keys the pending-file, settings map, entry, log,
     * link, embed and reminder lookups, and the constructor replaces its attachment list.
     */
    TransferItem message;
    /**
     * Created in the constructor rather than initComponents, so it is null until then; its rows
     * are File objects, which openFile and the View Folder handler cast back from getSelectedItem.
     */
    TablePanel fileTable;
    /**
     * Loaded once for the class and shared by the header and recipient rows: warning marks
     * overdue, completed marks delivered; a missing resource makes class initialization fail.
     */
    private static final Icon warningIcon = new ImageIcon(SentMessagePanel.class.getResource("/icons/eldanex/warning16.png"));
    private static final Icon completedIcon = new ImageIcon(SentMessagePanel.class.getResource("/icons/eldanex/completed16.png"));
    private JLabel statusIcon;
    private JTextPane messageBody;
    private JLabel statusLabel;
    private JCheckBox webPickupCheckBox;
    private JLabel fileCountLabel;
    private JLabel pendingCountLabel;
    private JPanel filesPanel;
    private JButton forwardButton;
    private JPanel detailsPanel;
    private JPanel optionsPanel;
    private JPanel subjectPanel;
    private JPanel actionsPanel;
    private JScrollPane messageScroll;
    private JScrollPane recipientsScroll;
    private JToolBar.Separator firstSeparator;
    private JToolBar.Separator secondSeparator;
    private JToolBar fileToolBar;
    private JToolBar actionToolBar;
    private JButton copyEmbedButton;
    private JButton copyLinkButton;
    private JPanel recipientsPanel;
    private JButton replyButton;
    /**
     * Not private and not final; refreshRecipients may take it off actionToolBar, and its own
     * handler disables it after one attempt.
     */
    JButton resendButton;
    private JCheckBox sendCopyCheckBox;
    private JCheckBox skinnyModeCheckBox;
    private JLabel subjectLabel;
    private DynamicTabbedPane tabbedPane;
    private JLabel dateLabel;
    private JButton viewFileButton;
    private JButton viewFolderButton;
    private JButton viewLogsButton;

    /**
     * Order matters: initComponents creates every widget written below, and isExpired is tested
     * before isDelivered, so an expired item shows the warning even when isDelivered would also be
     * true.
     */
    public SentMessagePanel(TransferItem item, MainWindow host)
    {
        tabHost = host;
        message = item;
        initComponents();
        subjectLabel.setText(item.getSubject());
        if (item.isExpired())
        {
            this.statusIcon.setIcon(warningIcon);
            statusIcon.setToolTipText("<html>It has been more than 24 hours and some recipients have not downloaded files.<br>"
                    + "Either your Eldanex was off or they did not get the email notification.<br>"
                    + "You may need to notify them by alternate means.<br>Check OUT Bin for pending messages.</html>");
            this.setToolTipText("<html>It has been more than 24 hours and some recipients have not downloaded files.<br>"
                    + "Either your Eldanex was off or they did not get the email notification.<br>"
                    + "You may need to notify them by alternate means.<br>Check OUT Bin for pending messages.</html>");
            statusLabel.setText("Downloads pending");
        } else if (item.isDelivered())
        {
            this.statusIcon.setIcon(completedIcon);
            statusLabel.setText("All files sent");
        } else
        {
            // The neither-expired-nor-delivered case clears the placeholder portrait set in
            // initComponents and shows the same text as the expired case, but without the warning
            // icon or tooltips.
            this.statusIcon.setIcon(null);
            statusLabel.setText("Downloads pending");
        }
        this.dateLabel.setText(DateUtil.formatDate(item.getCreatedAt()));
        messageBody.setText(item.getSenderEmail());
        // Moving the caret to 0 scrolls the message pane back to the top after setText; any
        // exception from it is swallowed so the rest of the panel still builds.
        try
        {
            messageBody.setCaretPosition(0);
        } catch (Exception ex)
        {
        }

        // This panel is registered as the table's Callback; the model and the value 2 are handed
        // to TablePanel unchanged.
        fileTable = new TablePanel(new FileStatusTableModel(),
                this, 2);
        // Column 0 is capped at 40 pixels wide; column 1 gets its size renderer a few lines below,
        // after the rows are added.
        fileTable.table.getColumnModel().getColumn(0).setMaxWidth(40);
        filesPanel.add(fileTable, BorderLayout.CENTER);
        // A HashSet of File, so two attachments with the same URI count once. The "files" label
        // can then differ from item.reminderCount, which feeds the pending label.
        Collection files = new HashSet();
        // listPending returns raw maps for this transfer; toItemBeans wraps them and the result
        // replaces the item's attachments. Each bean needs a URI property, because a missing one
        // makes the toString call in the loop throw and aborts construction.
        item.setAttachments(toItemBeans(ClientManager.getInstance().listPending(item.getTransferId())));
        for (ItemBean bean : (List<ItemBean>) item.getAttachments())
        {
            // Each URI property becomes a File through its string form; a relative value would
            // resolve against the working directory.
            files.add(new File(bean.getProperty(ItemProperty.URI.toString()).toString()));
        }
        fileTable.addItems(files);
        // Counts distinct files: three attachments where two share a URI show "2 files".
        fileCountLabel.setText(files.size() + " files");
        fileTable.setColumnRenderer(1, new FileSizeCellRenderer());
        // When reminderCount is zero or negative the label keeps its "0" placeholder; otherwise
        // the tooltip picks singular or plural, so 1 gives "1 file." and 3 gives "3 files.".
        if (item.reminderCount > 0)
        {
            pendingCountLabel.setText(item.reminderCount + "");
            pendingCountLabel.setToolTipText(item.reminderCount + (item.reminderCount > 1 ? " files." : " file."));
        }
        // Mode 0 leaves both copy buttons disabled and the checkboxes at their initComponents
        // defaults, with web pickup ticked; any other mode reads the stored settings map for this
        // transfer.
        if (item.getMode() == 0)
        {
            this.copyLinkButton.setEnabled(false);
            this.copyEmbedButton.setEnabled(false);
        } else
        {
            Map dets = ClientManager.getInstance().loadMap(item.getTransferId());
            // Defaults to true when the key is absent. parseBoolean gives true only for "true" in
            // any case, so "yes" gives false; a non-String value throws ClassCastException, which
            // is swallowed and leaves true.
            boolean allowWebApp = true;
            if (dets.containsKey(EldanexService.msgAllowWebApp))
            {
                try
                {
                    allowWebApp = Boolean.parseBoolean((String) dets.get(EldanexService.msgAllowWebApp));
                } catch (Exception ex)
                {
                }
            }
            // One flag drives both copy buttons and the disabled web pickup box, so the options
            // panel shows what the buttons allow.
            copyEmbedButton.setEnabled(allowWebApp);
            copyLinkButton.setEnabled(allowWebApp);
            webPickupCheckBox.setSelected(allowWebApp);
            // The copy-self and skinny boxes are only ever ticked here, never cleared, and only
            // when the stored value equals EldanexService.trueText ignoring case; a missing key
            // leaves them unticked.
            if (dets.get(EldanexService.msgEmailCopySelf) != null && ((String) dets.get(EldanexService.msgEmailCopySelf)).equalsIgnoreCase(EldanexService.trueText))
            {
                sendCopyCheckBox.setSelected(true);
            }
            if (dets.get(EldanexService.msgWebPickupSkinny) != null && ((String) dets.get(EldanexService.msgWebPickupSkinny)).equalsIgnoreCase(EldanexService.trueText))
            {
                skinnyModeCheckBox.setSelected(true);
            }
        }
        // Runs last, after initComponents has put every button on the toolbar, because it may
        // remove resendButton.
        refreshRecipients();

    }

    /**
     * Rebuilds one label per recipient map, read by its userId and deviceId. A recipient with a
     * matching entry for this transfer gets the completed icon; otherwise, only when the whole
     * message is expired, it gets the warning icon and sets someOverdue. A pending recipient of a
     * message not yet expired gets no icon.
     */
    private void refreshRecipients()
    {
        // removeAll lets the method run again without duplicating labels; it never puts
        // resendButton back once removed.
        recipientsPanel.removeAll();
        boolean someOverdue = false;
        for (Map dets : (Collection<Map>) message.getRecipients())
        {
            JLabel recip = new JLabel(ClientManager.getInstance().describeDevice((String) dets.get(EldanexService.userId),
                    (String) dets.get(EldanexService.deviceId)));
            if (ClientManager.getInstance().hasEntry(message.getTransferId(), (String) dets.get(EldanexService.userId),
                    (String) dets.get(EldanexService.deviceId)))
            {
                recip.setIcon(completedIcon);
            } else if (message.isExpired())
            {
                someOverdue = true;
                recip.setIcon(warningIcon);
            }
            recipientsPanel.add(recip);
        }
        // The resend action only applies when some recipient is overdue
        if (!someOverdue)
        {
            // With no recipients at all, someOverdue stays false and the button is removed too;
            // removing a button that is no longer on the toolbar has no effect.
            actionToolBar.remove(resendButton);
        }

    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        subjectPanel = new JPanel();
        statusIcon = new JLabel();
        subjectLabel = new JLabel();
        statusLabel = new JLabel();
        dateLabel = new JLabel();
        pendingCountLabel = new JLabel();
        detailsPanel = new JPanel();
        tabbedPane = new DynamicTabbedPane();
        recipientsScroll = new JScrollPane();
        recipientsPanel = new JPanel();
        messageScroll = new JScrollPane();
        messageBody = new JTextPane();
        filesPanel = new JPanel();
        fileToolBar = new JToolBar();
        viewFileButton = new JButton();
        firstSeparator = new JToolBar.Separator();
        viewFolderButton = new JButton();
        viewLogsButton = new JButton();
        secondSeparator = new JToolBar.Separator();
        fileCountLabel = new JLabel();
        optionsPanel = new JPanel();
        webPickupCheckBox = new JCheckBox();
        skinnyModeCheckBox = new JCheckBox();
        sendCopyCheckBox = new JCheckBox();
        actionsPanel = new JPanel();
        actionToolBar = new JToolBar();
        copyLinkButton = new JButton();
        copyEmbedButton = new JButton();
        replyButton = new JButton();
        forwardButton = new JButton();
        resendButton = new JButton();

        setBackground(new Color(255, 255, 255));
        setPreferredSize(new Dimension(625, 459));

        subjectPanel.setBackground(new Color(255, 255, 255));
        subjectPanel.setBorder(BorderFactory.createTitledBorder("Subject"));
        subjectPanel.setMinimumSize(new Dimension(341, 62));
        subjectPanel.setPreferredSize(new Dimension(341, 62));
        subjectPanel.setLayout(new GridBagLayout());

        statusIcon.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder portrait; each constructor branch replaces it with the warning icon, the
        // completed icon or null.
        statusIcon.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/Portrait.png"))); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spans both rows of column 0, so the icon sits beside the subject and the status line.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        subjectPanel.add(statusIcon, gridBagConstraints);

        subjectLabel.setFont(new Font("Tahoma", Font.BOLD, 14)); // NOI18N
        subjectLabel.setText("Subject Text");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The subject takes the row up to the date label in column 2.
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        subjectPanel.add(subjectLabel, gridBagConstraints);

        statusLabel.setText("All files sent");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 31;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        subjectPanel.add(statusLabel, gridBagConstraints);

        // Placeholder text; the constructor always overwrites it with the formatted creation date.
        dateLabel.setText("28th of March 2013, 6:12 pm.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        subjectPanel.add(dateLabel, gridBagConstraints);

        pendingCountLabel.setFont(new Font("Tahoma", Font.BOLD, 11)); // NOI18N
        pendingCountLabel.setText("0");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 3);
        subjectPanel.add(pendingCountLabel, gridBagConstraints);

        detailsPanel.setBackground(new Color(255, 255, 255));
        detailsPanel.setBorder(BorderFactory.createTitledBorder("Details"));
        detailsPanel.setLayout(new BorderLayout());

        tabbedPane.setBackground(new Color(255, 255, 255));

        recipientsScroll.setBackground(new Color(255, 255, 255));
        recipientsScroll.setBorder(null);
        recipientsScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        recipientsPanel.setBackground(new Color(255, 255, 255));
        recipientsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 1));
        // Stacks the recipient labels top to bottom; the scroll pane never shows a horizontal bar.
        recipientsPanel.setLayout(new BoxLayout(recipientsPanel, BoxLayout.Y_AXIS));
        recipientsScroll.setViewportView(recipientsPanel);

        tabbedPane.addTab("Recipients", recipientsScroll);

        messageScroll.setBorder(null);

        messageBody.setBorder(null);
        // HTML content type, so text set by the constructor is rendered as HTML; the pane is
        // read-only.
        messageBody.setContentType("text/html"); // NOI18N
        messageBody.setEditable(false);
        messageScroll.setViewportView(messageBody);

        tabbedPane.addTab("Message", messageScroll);

        filesPanel.setBackground(new Color(255, 255, 255));
        filesPanel.setLayout(new BorderLayout());

        fileToolBar.setBackground(new Color(255, 255, 255));
        fileToolBar.setFloatable(false);
        fileToolBar.setRollover(true);
        fileToolBar.setMargin(new Insets(2, 0, 0, 0));

        viewFileButton.setBackground(new Color(255, 255, 255));
        viewFileButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/openfile.png"))); // NOI18N
        viewFileButton.setText("View File");
        viewFileButton.setToolTipText("Open the currently selected file with the default system viewer.");
        viewFileButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                openFile();
            }
        });
        fileToolBar.add(viewFileButton);
        fileToolBar.add(firstSeparator);

        viewFolderButton.setBackground(new Color(255, 255, 255));
        viewFolderButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/folder.png"))); // NOI18N
        viewFolderButton.setText("View Folder");
        viewFolderButton.setToolTipText("Open folder where the file is stored.");
        viewFolderButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                tabHost.showWaitCursor();
                try
                {
                    // With no selected row, getParentFile throws NullPointerException inside the
                    // try, and the catch shows it in a dialog like any other failure.
                    File play = (File) fileTable.getSelectedItem();
                    File parent = play.getParentFile();
                    Desktop.getDesktop().open(parent);
                } catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(SentMessagePanel.this, ex.getMessage());
                } finally
                {
                    // hideWaitCursor runs in finally so every showWaitCursor() above is paired with it, even
                    // when opening fails.
                    tabHost.hideWaitCursor();
                }

            }
        });
        fileToolBar.add(viewFolderButton);

        viewLogsButton.setBackground(new Color(255, 255, 255));
        viewLogsButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/reports16.png"))); // NOI18N
        viewLogsButton.setText("View Logs");
        viewLogsButton.setToolTipText("View transfer logs.");
        viewLogsButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // A new log panel is built for this transfer id and added as a tab titled with the
                // subject; unlike the other handlers, this one shows no wait cursor and catches
                // nothing.
                TransferLogPanel log = new TransferLogPanel(message.getTransferId());
                tabHost.addTab("Logs for " + message.getSubject(), new ImageIcon(getClass().getResource("/icons/eldanex/reports20.png")), log, true, true);
            }
        });
        fileToolBar.add(viewLogsButton);
        fileToolBar.add(secondSeparator);

        fileCountLabel.setBackground(new Color(255, 255, 255));
        fileCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fileCountLabel.setText("0 files");
        fileToolBar.add(fileCountLabel);

        filesPanel.add(fileToolBar, BorderLayout.NORTH);

        tabbedPane.addTab("Files", filesPanel);

        detailsPanel.add(tabbedPane, BorderLayout.CENTER);

        optionsPanel.setBackground(new Color(255, 255, 255));
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
        optionsPanel.setRequestFocusEnabled(false);
        optionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        // Display only: all three option boxes are disabled, and the constructor changes only
        // whether they are ticked.
        webPickupCheckBox.setBackground(new Color(255, 255, 255));
        webPickupCheckBox.setSelected(true);
        webPickupCheckBox.setText("Enable Web App Pickup");
        webPickupCheckBox.setToolTipText("Your recipients can get the files using a web browser. Available for 20 files or less.");
        webPickupCheckBox.setEnabled(false);
        optionsPanel.add(webPickupCheckBox);

        skinnyModeCheckBox.setBackground(new Color(255, 255, 255));
        skinnyModeCheckBox.setText("Skinny Mode?");
        skinnyModeCheckBox.setEnabled(false);
        optionsPanel.add(skinnyModeCheckBox);

        sendCopyCheckBox.setBackground(new Color(255, 255, 255));
        sendCopyCheckBox.setText("Send me a copy of the email");
        sendCopyCheckBox.setEnabled(false);
        optionsPanel.add(sendCopyCheckBox);

        actionsPanel.setBackground(new Color(255, 255, 255));
        actionsPanel.setBorder(BorderFactory.createTitledBorder("Actions"));
        actionsPanel.setLayout(new BorderLayout());

        actionToolBar.setBackground(new Color(255, 255, 255));
        actionToolBar.setFloatable(false);
        actionToolBar.setRollover(true);

        copyLinkButton.setBackground(new Color(255, 255, 255));
        copyLinkButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/weblink20.png"))); // NOI18N
        copyLinkButton.setText("Copy Link");
        copyLinkButton.setToolTipText("<html>Web Pickup not available for this message.<br>" +
                "Web Pickup should be enabled before the message is sent and contain no more than 20 files." +
                "</html>");

        // Disabled by default; only the constructor's non-zero-mode branch can enable it, from the
        // stored web-app flag.
        copyLinkButton.setEnabled(false);
        copyLinkButton.setPreferredSize(new Dimension(121, 23));
        copyLinkButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Any failure fetching the link or reaching the system clipboard is swallowed, so
                // the click then does nothing visible; the null owner means no callback when the
                // clipboard content is later replaced.
                try
                {
                    String link = ClientManager.getInstance().getPickupLink(message.getTransferId());
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(link), null);
                } catch (Exception ex)
                {
                }

            }
        });
        actionToolBar.add(copyLinkButton);

        copyEmbedButton.setBackground(new Color(255, 255, 255));
        copyEmbedButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/webembed20.png"))); // NOI18N
        copyEmbedButton.setText("Copy Embed Code");
        copyEmbedButton.setToolTipText("<html>Web Pickup not available for this message.<br>" +
                "Web Pickup should be enabled before the message is sent and contain no more than 20 files." +
                "</html>");
        copyEmbedButton.setEnabled(false);
        copyEmbedButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                try
                {
                    // Same pattern as Copy Link, but the clipboard gets the embed text from
                    // getPickupEmbed.
                    String link = ClientManager.getInstance().getPickupEmbed(message.getTransferId());
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(link), null);
                } catch (Exception ex)
                {
                }

            }
        });
        actionToolBar.add(copyEmbedButton);

        replyButton.setBackground(new Color(255, 255, 255));
        replyButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/reply20.png"))); // NOI18N
        replyButton.setText("Reply");
        replyButton.setToolTipText("Reply to this message.");
        replyButton.setFocusable(false);
        replyButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Builds a new transfer with a random UUID, the user's email, "Re:" plus the
                // subject with no space, an empty body, byte 1 and the current time, and opens it
                // in a ComposePanel tab; any exception is swallowed, so a failure just leaves no
                // new tab.
                try
                {
                    tabHost.showWaitCursor();
                    TransferItem reply = new TransferItem(UUID.randomUUID().toString(), ClientManager.getInstance().getUserEmail(), "Re:" + message.getSubject(), "",
                            (byte) 1, new Date());

                    tabHost.addTab(reply.getSubject(), new ImageIcon(getClass().getResource("/icons/eldanex/reply20.png")), new ComposePanel(tabHost, reply), true, true);
                } catch (Exception ex)
                {
                } finally
                {
                    tabHost.hideWaitCursor();
                }

            }
        });
        actionToolBar.add(replyButton);

        forwardButton.setBackground(new Color(255, 255, 255));
        forwardButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/forward20.png"))); // NOI18N
        forwardButton.setText("Forward");
        forwardButton.setToolTipText("Forward all files.");
        forwardButton.setFocusable(false);
        forwardButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                try
                {
                    tabHost.showWaitCursor();
                    // Built the same way as Reply, with an "Fw:" prefix and, unlike Reply, the
                    // original's attachments; failures are likewise swallowed.
                    TransferItem fwd = new TransferItem(UUID.randomUUID().toString(), ClientManager.getInstance().getUserEmail(), "Fw:" + message.getSubject(), "",
                            (byte) 1, new Date());
                    // Attachments are set before getStatus so the count reflects them. They come
                    // from the list stored in the constructor.
                    fwd.setAttachments(message.getAttachments());
                    fwd.reminderCount = fwd.getStatus();
                    tabHost.addTab(fwd.getSubject(), new ImageIcon(getClass().getResource("/icons/eldanex/forward20.png")), new ComposePanel(tabHost, fwd), true, true);
                } catch (Exception ex)
                {
                } finally
                {
                    tabHost.hideWaitCursor();
                }

            }
        });
        actionToolBar.add(forwardButton);

        resendButton.setBackground(new Color(255, 255, 255));
        resendButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/new20.png"))); // NOI18N
        resendButton.setText("Resend");
        resendButton.setToolTipText("Resend reminder to pending recipients.");
        resendButton.setFocusable(false);
        resendButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                try
                {
                    tabHost.showWaitCursor();
                    // Sends a reminder for this transfer id; success and failure are both reported
                    // in a dialog.
                    ClientManager.getInstance().sendReminder(message.getTransferId());
                    JOptionPane.showMessageDialog(SentMessagePanel.this, "Reminder sent.");
                } catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(SentMessagePanel.this, ex.getMessage());
                } finally
                {
                    // Disabled in finally, so each panel allows one reminder attempt even if it
                    // failed; a new panel for the same message starts with the button enabled.
                    resendButton.setEnabled(false);
                    tabHost.hideWaitCursor();
                }

            }
        });
        actionToolBar.add(resendButton);

        actionsPanel.add(actionToolBar, BorderLayout.CENTER);

        // All four sections stretch to the panel width; vertically the subject is fixed at 62
        // pixels, options and actions keep their preferred heights, and only the details section
        // grows, starting from 271.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(optionsPanel, GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE)
                .addComponent(actionsPanel, GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE)
                .addComponent(detailsPanel, GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE)
                .addComponent(subjectPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(subjectPanel, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(detailsPanel, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(actionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens the selected file with the default system application and reports any failure in a
     * dialog. The showWaitCursor/hideWaitCursor pair brackets the call.
     */
    final void openFile()
    {
        tabHost.showWaitCursor();
        File play = (File) fileTable.getSelectedItem();
        try
        {
            // With no selected row, Desktop.open receives null and throws NullPointerException,
            // which the catch reports like any other failure to open.
            Desktop.getDesktop().open(play);
        } catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        } finally
        {
            tabHost.hideWaitCursor();
        }
    }

    /**
     * Copies every entry of each map into a new ItemBean's properties and keeps the input order in
     * a list presized to the input; an empty input gives an empty list.
     */
    private static List toItemBeans(List<Map> list)
    {
        List result = new ArrayList(list.size());
        for (Map map : list)
        {
            ItemBean bean = new ItemBean();
            bean.getProperties().putAll(map);
            bean.setProperty(ItemProperty.URI.toString(), bean.getProperty(ItemProperty.URI.toString()));
            result.add(bean);
        }
        return result;
    }

    /**
     * Ignores data entirely and acts on the table's current selection through openFile.
     */
    @Override
    public final void accept(Object data)
    {
        openFile();
    }

}
