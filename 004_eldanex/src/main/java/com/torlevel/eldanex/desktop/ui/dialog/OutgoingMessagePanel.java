package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.desktop.transfer.OutgoingTransfer;
import com.torlevel.eldanex.desktop.ui.TablePanel;
import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;

/**
 * Read-only view of one sent message: subject, delivery state, date, body, recipients and files,
 * with the web pickup link, its embed code and a reminder e-mail to the recipients.
 */
public final class OutgoingMessagePanel extends JPanel implements ActionListener {
    private DesktopHost tabHost;
    private OutgoingTransfer message;
    private JButton copyLinkButton = new JButton("Copy Link");
    private JButton copyEmbedButton = new JButton("Copy Embed");
    private JButton remindButton = new JButton("Send Reminder");

    public OutgoingMessagePanel(OutgoingTransfer message, DesktopHost tabHost) {
        this.message = message;
        this.tabHost = tabHost;
        setLayout(new BorderLayout(5, 5));
        setBackground(Color.WHITE);

        JPanel subjectPanel = new JPanel(new BorderLayout());
        subjectPanel.setBackground(Color.WHITE);
        subjectPanel.setBorder(BorderFactory.createTitledBorder("Subject"));
        JLabel subjectLabel = new JLabel(message.getSubject());
        subjectLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
        subjectPanel.add(subjectLabel, BorderLayout.CENTER);
        JLabel statusLabel = new JLabel(message.isComplete() ? "All files sent" : "Downloads pending");
        if (message.isStale()) {
            statusLabel.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/warning16.png")));
        } else if (message.isComplete()) {
            statusLabel.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/completed16.png")));
        }
        subjectPanel.add(statusLabel, BorderLayout.SOUTH);
        subjectPanel.add(new JLabel(EldanexClient.formatDate(message.getDate())), BorderLayout.EAST);
        add(subjectPanel, BorderLayout.NORTH);

        JTabbedPane details = new JTabbedPane();
        JTextPane body = new JTextPane();
        body.setContentType("text/html");
        body.setEditable(false);
        body.setText(message.getLocation());
        details.addTab("Message", new JScrollPane(body));

        JPanel recipients = new JPanel(new FlowLayout(FlowLayout.LEFT));
        recipients.setBackground(Color.WHITE);
        for (Object recipient : message.getRecipients()) {
            recipients.add(new JLabel(EldanexClient.getInstance().getFullName((String) recipient) + " (" + recipient + ")"));
        }
        details.addTab("Recipients", new JScrollPane(recipients));

        FileTableModel files = new FileTableModel();
        for (Map file : (List<Map>) EldanexClient.getInstance().listFiles(message.getKey())) {
            files.addFile(new File((String) file.get("URI")));
        }
        TablePanel fileTable = new TablePanel(files);
        details.addTab(files.getItemCount() + " files", fileTable);
        add(details, BorderLayout.CENTER);

        JToolBar actions = new JToolBar();
        actions.setFloatable(false);
        copyLinkButton.addActionListener(this);
        copyEmbedButton.addActionListener(this);
        remindButton.addActionListener(this);
        actions.add(copyLinkButton);
        actions.add(copyEmbedButton);
        actions.add(remindButton);
        add(actions, BorderLayout.SOUTH);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == copyLinkButton) {
            copy(EldanexClient.getInstance().getPickupUrl(message.getKey()));
        } else if (e.getSource() == copyEmbedButton) {
            copy(EldanexClient.getInstance().getPickupEmbed(message.getKey()));
        } else {
            tabHost.showWaitCursor();
            try {
                EldanexClient.getInstance().sendReminder(message.getKey());
                JOptionPane.showMessageDialog(this, "Reminder sent to the recipients who have not downloaded the files.");
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Reminder", JOptionPane.WARNING_MESSAGE);
            } finally {
                tabHost.hideWaitCursor();
            }
        }
    }

    private static void copy(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }
}
