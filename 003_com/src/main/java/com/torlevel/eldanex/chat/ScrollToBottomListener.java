/*
 * Scrolls the chat history to the bottom once after each appended message, as soon as the scroll
 * bar stops adjusting.
 */
package com.torlevel.eldanex.chat;

import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class ScrollToBottomListener implements AdjustmentListener {

	private ChatFrame frame;

	ScrollToBottomListener(ChatFrame chatFrame) {
		this.frame = chatFrame;
	}

	@Override
	public final void adjustmentValueChanged(AdjustmentEvent e) {

		if (this.frame.scrollPending.get() && !e.getValueIsAdjusting()) {
			// Clear the pending scroll, then scroll to the bottom
			this.frame.scrollPending.set(false);

			// The rectangle starts at the pane's full height, just past its content, so scrolling
			// it into view reaches the end.
			this.frame.chatPane.scrollRectToVisible(new Rectangle(0, this.frame.chatPane.getHeight(), this.frame.chatPane.getWidth(),
					this.frame.chatPane.getHeight()));

		}
	}
}
