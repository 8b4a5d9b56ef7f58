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
		String s = user;
			
		if ((frame = (ChatFrame) frames.get(s)) == null) {
			frame = new ChatFrame(s);
			desktop.add(frame, JLayeredPane.DEFAULT_LAYER);
			frame.setVisible(true);
			frame.setSize(250, 300);						
			frames.put(s, frame);
		}
		frame.setVisible(true);
		frame.grabFocus();
		final ChatFrame p = frame;
		if (!message.isEmpty()) {
			p.showMessage(message);
		}
		try {
			Toolkit.getDefaultToolkit().beep();
		} catch (Exception e) {
		}

	}

}
