/*
 * A SwingWorker that loads one page from SearchBar.results off the event thread. doInBackground
 * converts nextPage() with ContactLoader and publishes each row. process runs on the event thread
 * and builds MessageSummaryPanels, tracks the saved selection and the pending notice as
 * SearchResultHandler does. done removes the loader, highlights the remembered or first item,
 * clears searching, resets the busy indicator and adds a placeholder when no rows came.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.data.ContactLoader;
import com.torlevel.eldanex.model.FileSelection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

final class SearchWorker extends SwingWorker<Object, FileSelection> {
	private SearchBar searchBar;

	private Boolean loadMessages() {
		try {
			// SearchBar.search() has emptied the list on the event thread before this worker started.
			List rows = ContactLoader.toItems(searchBar.results.nextPage());

			Iterator iterator = rows.iterator();
			while (iterator.hasNext()) {
				FileSelection row = (FileSelection) iterator.next();
				publish(row);
			}
			// If no row matched lastSelectedId, the first row becomes the message. On an empty
			// page, get(0) throws and the catch takes over.
			if (searchBar.selectedMessage == null) {
				searchBar.selectedMessage = (FileSelection) rows.get(0);
			}
		} catch (Throwable error) {
			// Any failure adds no more rows. The result is always true and done never reads it.
			publish(new FileSelection[0]);
		}

		return true;
	}

	@Override
	protected final void process(final List items) {
		Iterator iterator = items.iterator();
		SearchBar panel = searchBar;
		boolean pending = false;
		while (iterator.hasNext()) {
			FileSelection item = (FileSelection) iterator.next();

			if ((item.getType() == 1) && !pending) {
				pending = !item.isStored();
			}
			MessageSummaryPanel summaryPanel = new MessageSummaryPanel(item,
					panel.actions, panel.busyIndicator);
			panel.tabs.addItem(summaryPanel);
			panel.resultCount++;
			if (item.getSpaceId().equalsIgnoreCase(panel.lastSelectedId)) {
				panel.selectedItem = summaryPanel;
				panel.selectedMessage = item;
			}
		}

		if (pending && !panel.pendingNotified) {
			panel.pendingNotified = true;

			SwingUtilities.invokeLater(new PendingNoticeDialog(panel));
		}
	}

	@Override
	protected final void done() {
		try {
			searchBar.tabs.removeItem(searchBar.statusLabel);
			// Falls back to the list's first item when no saved selection matched.
			if (searchBar.selectedItem == null) {
				searchBar.selectedItem = (MessageSummaryPanel) searchBar.tabs
						.getFirstItem();
			}
			MessageSummaryPanel.highlight(searchBar.selectedItem);
		} catch (Throwable th) {
		} finally {
			// Runs even if highlighting threw, so a later search is not blocked.
			searchBar.searching.set(false);
			searchBar.busyIndicator.reset();
			SearchBar panel = searchBar;
			// With no rows added, the list shows a hint panel instead of staying blank.
			if (panel.resultCount == 0) {
				JPanel tab = new JPanel();
				tab.setBackground(new Color(255, 255, 255));
				tab.setBorder(BorderFactory.createTitledBorder(""));
				tab.setLayout(new BorderLayout());
				JLabel label = new JLabel(
						"<html>Messages will show here."
								+ "<br>Click on <b>New Link</b> or <b>New Message</b> to add one.</html>");
				label.setBorder(new EmptyBorder(5, 5, 5, 5));
				tab.add(label, BorderLayout.CENTER);
				panel.tabs.addItem(tab);
			}
		}
	}

	@Override
	protected final Object doInBackground() {
		return loadMessages();
	}

	SearchWorker(final SearchBar panel) {
		super();
		searchBar = panel;
	}
}
