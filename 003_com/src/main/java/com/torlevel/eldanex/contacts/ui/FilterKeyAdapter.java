package com.torlevel.eldanex.contacts.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class FilterKeyAdapter extends KeyAdapter {
	private ContactFilterBar bar;


	/**
	 * Creates a new instance of FilterKeyAdapter
	 */
	FilterKeyAdapter(ContactFilterBar bar) {
		this.bar = bar;
	}


	/**
	 * Called on every key release; filters on Enter or when the filter field
	 * has been cleared.
	 */
	@Override
	public final void keyReleased(KeyEvent e) {
		// Enter applies the current text, whether or not it is empty.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			bar.applyFilter();
			return;
		} else {
			// Any other key applies the filter only once the field is empty. Deleting the last
			// character therefore sends an empty keyword without Enter.
			try {
				if (bar.filterField.getText().isEmpty()) {
					bar.applyFilter();
				}
			} catch (Exception e2) {
			}
		}
	}
}
