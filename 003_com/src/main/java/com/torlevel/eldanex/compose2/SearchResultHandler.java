/*
 * A PairHandler that rebuilds SearchBar's list from a page of raw results, unless a search is
 * running. Each row becomes a MessageSummaryPanel, raising resultCount. A row matching
 * lastSelectedId becomes the selection. The first unstored type-1 row queues a one-time pending
 * notice.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.data.ContactLoader;
import com.torlevel.eldanex.model.FileSelection;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

final class SearchResultHandler implements PairHandler {
	private SearchBar searchBar;

	@Override
	public final void handle(final Object id, final Object affected) {
		// The id argument is unused; affected must be a List.
		List items = (List) affected;
		try {
			if (searchBar.searching.get()) {
				return;
			}
			searchBar.busyIndicator.refresh();

			searchBar.tabs.removeAllItems();
			SearchBar panel = searchBar;
			Collection rows = ContactLoader.toItems(items);
			Iterator iterator = rows.iterator();
			boolean pending = false;
			while (iterator.hasNext()) {
				FileSelection item = (FileSelection) iterator.next();
				// pending latches: once one type-1 row is unstored, later rows are not checked.
				if ((item.getType() == 1) && !pending) {
					pending = !item.isStored();
				}
				MessageSummaryPanel summaryPanel = new MessageSummaryPanel(
						item, panel.actions, panel.busyIndicator);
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
		} catch (Exception e) {
		} finally {
			searchBar.busyIndicator.reset();
		}
	}

	SearchResultHandler(final SearchBar host) {
		super();
		searchBar = host;
	}
}
