/*
 * Routes previous-button clicks to goBack, which reshows the last page in history or only updates
 * the buttons when history is empty.
 */
package com.torlevel.eldanex.tour;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviousListener implements ActionListener {
	@Override
	public final void actionPerformed(ActionEvent e) {
		navigator.goBack();
	}

	private TourNavigator navigator;

	PreviousListener(TourNavigator navigator) {
		this.navigator = navigator;
	}
}
