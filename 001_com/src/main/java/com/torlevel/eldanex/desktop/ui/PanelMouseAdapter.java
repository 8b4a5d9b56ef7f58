package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards click, enter and exit events to the Learn More handler of WelcomePanel, passing each
 * event unchanged.
 */
final class PanelMouseAdapter extends MouseAdapter {
	private WelcomePanel panel;
	private LearnMoreLinkListener learnMore;

	PanelMouseAdapter(final WelcomePanel aPanel) {
		panel = aPanel;
		learnMore = new LearnMoreLinkListener(aPanel);
	}

	public final void mouseClicked(final MouseEvent evt) {
		learnMore.mouseClicked(evt);
	}

	public final void mouseEntered(final MouseEvent evt) {
		learnMore.mouseEntered(evt);
	}

	public final void mouseExited(final MouseEvent evt) {
		learnMore.mouseExited(evt);
	}
}
