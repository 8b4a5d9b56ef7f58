/*
 * Reruns the reports panel search on a button press; runSearch ignores it while the panel is busy.
 */
package com.torlevel.eldanex.ui.history;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchListener implements ActionListener {

	SearchListener(ReportsPanel panel) {
		owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.runSearch();
	}

	private ReportsPanel owner;
}
