/*
 * Forwards each click on the filter bar's check box to the bar's PairHandler as
 * CONTACT_FILTER_ONLINE, together with the boxed selection state.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.torlevel.eldanex.ui.widgets.NavigationTarget;

final class OnlineToggleListener implements ActionListener {
	private ContactFilterBar bar;


	OnlineToggleListener(ContactFilterBar bar) {
		this.bar = bar;
	}


	/**
	 * Toggle online contacts option on click of check box.
	 */
	@Override
	public final void actionPerformed(ActionEvent evt) {
		// bar.listener must be set, which only the one-argument ContactFilterBar constructor does.
		bar.listener.handle(NavigationTarget.CONTACT_FILTER_ONLINE.name(),
		    bar.onlineCheckBox.isSelected());
	}

}
