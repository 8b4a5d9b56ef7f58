package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.FolderResolver;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.TransferReports;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * One row of a message list: icon, subject, sender and date, and three buttons: View (opens the
 * message in its tab), Folder (opens its download folder) and Delete.
 */
public final class MessagePanel extends JPanel {
	final MainView view;
	final FileSelection item;

	public MessagePanel(MainView view, FileSelection item) {
		this.view = view;
		this.item = item;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		setBackground(new java.awt.Color(255, 255, 255));
		JLabel subjectLabel = new JLabel("<html><b>" + TransferReports.escapeHtml(item.getSubject()) + "</b><br>" + TransferReports.escapeHtml(item.getSender()) + ", "
				+ DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date(item.getTimestamp())) + "</html>");
		subjectLabel.setIcon(item.isExpired() ? FileIcons.warningIcon : FileIcons.messageIcon);
		add(subjectLabel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.setOpaque(false);
		JButton viewButton = new JButton("View");
		viewButton.addActionListener(new FirstActionRouter(this));
		buttons.add(viewButton);
		JButton folderButton = new JButton("Folder");
		folderButton.addActionListener(new SecondActionRouter(this));
		buttons.add(folderButton);
		JButton deleteButton = new JButton("Delete");
		deleteButton.addActionListener(new ThirdActionRouter(this));
		buttons.add(deleteButton);
		add(buttons, BorderLayout.EAST);
	}

	static void viewButtonActionPerformed(MessagePanel panel, ActionEvent e) {
		panel.view.openContact(panel.item);
	}

	static void folderButtonActionPerformed(MessagePanel panel, ActionEvent e) {
		try {
			Desktop.getDesktop().open(FolderResolver.resolveFolder(panel.item.getSender(), panel.item.getSubject(), panel.item.getSpaceId()));
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(panel, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	static void deleteButtonActionPerformed(MessagePanel panel, ActionEvent e) {
		if (JOptionPane.showConfirmDialog(panel, "Delete '" + panel.item.getSubject() + "'?", "Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			try {
				SessionManager.getInstance().deleteMessageSpace(panel.item.getSpaceId());
				panel.getParent().remove(panel);
				panel.view.refresh();
				panel.view.reset();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(panel, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
