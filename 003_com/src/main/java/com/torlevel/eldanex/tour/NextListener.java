/*
 * Asks the current page for its next page and passes it to the navigator; a null page only
 * refreshes the buttons.
 */
package com.torlevel.eldanex.tour;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NextListener implements ActionListener {
	@Override
	public final void actionPerformed(ActionEvent e) {
		navigator.navigateTo(navigator.current.getNextPage());
	}

	private TourNavigator navigator;

	NextListener(TourNavigator navigator) {
		this.navigator = navigator;
	}
}
