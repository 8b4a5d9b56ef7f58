/*
 * Shows a searchable list. Its search bar is configured with the type byte 1 and fills the list
 * view. A search runs at construction and again on each SPACECHANGED event whose data reads as 1.
 * perform removes the event registration.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public final class ToolBarListPanel extends JPanel implements PairHandler, Action2 {

	private VerticalListScrollPane listView = new VerticalListScrollPane();

	private Collection types = new HashSet();

	{
		// This initializer runs before the constructor body, so the set already holds (byte) 1
		// when configure receives it.
		types.add((byte) 1);
	}

	private SearchBar toolBar = new SearchBar();

	public ToolBarListPanel(final PanelHost panel,
			final MainView session) {
		setBackground(new Color(255, 255, 255));
		setLayout(new BorderLayout(0, 5));
		add(listView, BorderLayout.CENTER);
		toolBar.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		toolBar.setRollover(true);
		add(toolBar, BorderLayout.PAGE_START);
		toolBar.configure(panel, session, types, null, listView,
				false);
		toolBar.search();
		Events.addListener(EventType.SPACECHANGED, this);
	}

	@Override
	public final void handle(final Object event, final Object data) {
		boolean refreshLayout = false;
		// The data is compared as text, so a Byte 1 or the string "1" matches. Null or any other
		// value does not trigger a search.
		if (event.toString().equalsIgnoreCase(
				EventType.SPACECHANGED.name()) && data != null && data
				.toString().equalsIgnoreCase(
						Byte.toString((byte) 1))) {
			refreshLayout = true;
		}
		if (refreshLayout) {
			toolBar.search();
		}
	}

	@Override
	public final void perform() {
		Events.removeListener(EventType.SPACECHANGED, this);
	}

}
