/*
 * Turns a click on an emotion label into an ITEMCLICKED event carrying the label's "id" client
 * property, sent to the shared picker's current listener.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.core.EventType;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

final class EmotionClickListener extends MouseAdapter {
	@Override
	public final void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		try {
			EmotionPicker.instance.listener.onEvent(
				EventType.ITEMCLICKED,
				JLabel.class.cast(e.getSource()).getClientProperty("id").toString());
		} catch (Exception x) {
			// If the source is not a JLabel or has no id, the failure is printed and the click is
			// dropped.
			x.printStackTrace();
		}
	}
}
