/*
 * Runs a search when Enter is released, and also after any other key leaves the field empty.
 * Exceptions from that empty-field search are discarded.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SearchKeyListener extends KeyAdapter {
	private SearchBar searchBar;

	@Override
	public final void keyReleased(final KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			searchBar.search();
		} else {

			try {
				if (searchBar.searchField.getText().isEmpty()) {
					searchBar.search();
				}
			} catch (Exception exception) {
			}

		}
	}

	SearchKeyListener(final SearchBar panel) {
		super();
		searchBar = panel;
	}
}
