package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * "Groups" tab: one GroupPanel per group (spaces of type 2).
 */
@SuppressWarnings("rawtypes")
public final class GroupsPanel extends JPanel {

	public GroupsPanel(MainView context) {
		setLayout(new BorderLayout());
		JPanel list = new JPanel();
		list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
		List groups = SessionManager.getInstance().listSpacesByType((byte) 2);
		for (Iterator it = groups.iterator(); it.hasNext();) {
			list.add(new GroupPanel(context, (Map) it.next()));
		}
		add(new JScrollPane(list), BorderLayout.CENTER);
	}
}
