package com.torlevel.eldanex.ui.history;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.ResultPager;
import com.torlevel.eldanex.core.SessionManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Transfer log of one message: its history records (pending receive, received, sent) in the
 * reports table.
 */
public final class LogPanel extends JPanel {
	private static final byte[] STATUSES = { 21, 23, 26 };

	public LogPanel(String spaceId) {
		setLayout(new BorderLayout());
		HistoryTableModel model = new HistoryTableModel();
		for (byte status : STATUSES) {
			try {
				ResultPager pager = SessionManager.getInstance().openSearchPager(spaceId, "%", null, status, 500, 0L, 0L, ProtocolKeys.created, false);
				model.addRows(pager.nextPage());
			} catch (Exception e) {
			}
		}
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}
}
