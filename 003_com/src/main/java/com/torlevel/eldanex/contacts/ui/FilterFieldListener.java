/*
 * Receives the filter field's action events, but its handler has an empty body; filtering runs
 * through FilterKeyAdapter.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FilterFieldListener implements ActionListener {
	private ContactFilterBar bar;


	FilterFieldListener(ContactFilterBar bar) {
		this.bar = bar;
	}


	@Override
	public final void actionPerformed(ActionEvent e) {
	}

}
