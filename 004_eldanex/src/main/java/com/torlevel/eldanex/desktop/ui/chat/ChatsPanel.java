/*
 * Hosts one ChatFrame per user on a desktop pane inside a scroll pane. showChat creates a frame
 * the first time a user appears and reuses it afterwards.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.desktop.ui.TrackingDesktopPane;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class ChatsPanel extends JPanel {
	private JScrollPane scrollPane;
	private TrackingDesktopPane desktop;
	/**
	 * Maps user id to its ChatFrame; entries are never removed, and frames hide on close, so
	 * reopening keeps the earlier history.
	 */
	private Map frames;

	public ChatsPanel() {
		super();
		this.frames = new HashMap<>();		
		scrollPane = new JScrollPane();
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);				
		desktop = new TrackingDesktopPane();
		scrollPane.setViewportView(desktop);
	}

	/**
	 * Display chat and append new message
	 */
	public void showChat(String user, final String message) {
		ChatFrame frame;
			
		if ((frame = (ChatFrame) frames.get(user)) == null) {
			frame = new ChatFrame(user);
			desktop.add(frame, JLayeredPane.DEFAULT_LAYER);
			frame.setVisible(true);
			frame.setSize(250, 300);						
			frames.put(user, frame);
		}
		frame.setVisible(true);
		frame.grabFocus();
		// An empty message only brings the frame forward; message must not be null, because
		// isEmpty would then throw.
		if (!message.isEmpty()) {
			frame.showMessage(message);
		}
		try {
			// Beeps on every call, including calls with an empty message; a failure to beep is
			// ignored.
			Toolkit.getDefaultToolkit().beep();
		} catch (Exception e) {
		}

	}

}
