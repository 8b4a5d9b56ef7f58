/*
 * A toolbar with a keyword field and a ResultsNavigationBar that loads message search results into
 * a VerticalListScrollPane. configure must run before search, because search reads the sources,
 * list and busy indicator that configure stores. search builds a fresh ResultPager, keeps the page
 * offset when the keyword is unchanged, empties the list, shows a loader label and starts a
 * SearchWorker. The package-private fields are state shared with SearchWorker, SearchResultHandler
 * and SearchKeyListener.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ResultPager;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.ResultsNavigationBar;
import com.torlevel.eldanex.ui.widgets.SettingKey;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public final class SearchBar extends JToolBar {
	ResultPager results;

	private Collection messageSources;
	private Collection extraSources;

	VerticalListScrollPane tabs;
	PanelHost actions;
	MainView busyIndicator;

	/**
	 * Set by search. Cleared by SearchWorker.done or by search's catch. While it is true, new
	 * searches and page callbacks return at once.
	 */
	AtomicBoolean searching = new AtomicBoolean(false);
	JLabel statusLabel = new JLabel(FileIcons.loaderIcon);

	/**
	 * Reloaded from preferences on each search and compared case-insensitively with each row's
	 * spaceId.
	 */
	String lastSelectedId;
	String lastKeyword;
	MessageSummaryPanel selectedItem = null;
	FileSelection selectedMessage = null;

	private boolean showAll = false;

	/**
	 * Handed to the action bar in configure, so page navigation rebuilds the list through
	 * SearchResultHandler.
	 */
	private PairHandler resultCallback = new SearchResultHandler(this);

	/**
	 * Once a results pass sets it, later passes skip the pending notice.
	 */
	boolean pendingNotified = false;

	/**
	 * Reset by search and raised for each row added; zero makes SearchWorker.done show a
	 * placeholder.
	 */
	int resultCount = 0;
	private ResultsNavigationBar actionBar;
	protected JTextField searchField;

	public SearchBar() {
		searchField = new JTextField();
		actionBar = new ResultsNavigationBar();
		setBackground(new Color(255, 255, 255));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setFloatable(false);
		searchField.setColumns(10);
		searchField.setToolTipText("Type search keyword and press enter.");
		searchField.addKeyListener(new SearchKeyListener(this));

		add(searchField);
		actionBar.setRollover(true);
		add(actionBar);
	}

	public final void configure(final PanelHost host, MainView mainView,
			final Collection messageSources,
			final Collection extraSources, final VerticalListScrollPane tabs, final boolean showAll) {
		this.messageSources = messageSources;
		this.extraSources = extraSources;
		this.tabs = tabs;
		this.actions = host;
		this.busyIndicator = mainView;
		this.showAll = showAll;
		actionBar.setBusyTracker(mainView);
		actionBar.setController(resultCallback);
	}

	public final void search() {
		if (searching.get()) {
			return;
		}
		searching.set(true);
		try {
			String keyword = searchField.getText();
			// carried over from the previous result set of the same keyword, if any
			long cursor = 0L;
			// Searching "tax" again with the pager at offset 20 restarts at 20; a new keyword
			// starts at 0.
			if (results != null && keyword.equals(lastKeyword)) {
				cursor = results.getCurrentOffset();
			}
			SessionManager sessionManager = SessionManager.getInstance();
			// Page size comes from MESSAGES_DISPLAYCOUNT, with 10 as the default.
			results = sessionManager
					.createRecord(keyword, messageSources, extraSources,
							new HashMap(), ProtocolKeys.modified, false,
							Preferences.getInt(
									SettingKey.MESSAGES_DISPLAYCOUNT.name(), 10),
									showAll);
			lastKeyword = keyword;
			if (cursor > 0L) {
				results.setOffset(cursor);
			}
			actionBar.setResults(results);

			// The list is emptied here, on the event thread, before the worker adds rows. The
			// loader label stays until done removes it.
			tabs.removeAllItems();
			resultCount = 0;
			selectedItem = null;
			tabs.add(statusLabel);
			FileIcons.clearCache();

			lastSelectedId = Preferences.get(
					SettingKey.MESSAGES_RECEIVED_LASTSELECTED.name(), "");

			busyIndicator.refresh();

			new SearchWorker(this).execute();
		} catch (Exception e) {
			// Clears the flag and removes the loader, so a later search is not blocked.
			searching.set(false);
			if (tabs != null) {
				tabs.removeItem(statusLabel);
			}
			JOptionPane.showMessageDialog(this, "Search failed: " + e.getMessage());
		}
	}
}
