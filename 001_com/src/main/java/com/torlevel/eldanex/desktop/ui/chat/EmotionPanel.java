/*
 * Hosts one chat frame per device on an auto-sizing desktop inside a scroll pane, with a toolbar
 * button that opens the emotion picker. receiveMessage finds or creates the device's frame, shows
 * the message and beeps. Frames are kept in an insertion-ordered map keyed by device id, and each
 * new frame is cascaded from the most recently added one.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.transfer.EventListener;
import com.torlevel.eldanex.desktop.ui.AutoSizingDesktopPane;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class EmotionPanel extends JPanel {
	/**
	 * Insertion order matters here: the last value is taken as the newest frame when placing a new
	 * one.
	 */
	Map frames = new LinkedHashMap();
	
	MainWindow window;

	AutoSizingDesktopPane desktop;

	
	/**
	 * Picks made in the emotion picker arrive here and are inserted into the selected chat frame's
	 * input.
	 */
	EventListener emotionListener = new EmotionSelectionListener(this);
	
	
	public EmotionPanel(MainWindow window) {
		// Must run first, because it creates the scroll pane that the desktop is then placed in.
		initComponents();
		this.window = window;
		
		desktop = new AutoSizingDesktopPane();
		scrollPane.setViewportView(desktop);
	}

	private void initComponents() {
		toolBar = new JToolBar();
		emotionButton = new JButton();
		scrollPane = new JScrollPane();

		//======== this ========
		setLayout(new BorderLayout());

		//======== toolBar ========
		{
			toolBar.setFloatable(false);
			toolBar.setRollover(true);

			//---- emotionButton ----
			emotionButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/emotion.png")));
			emotionButton.setToolTipText("Add emotions.");
			emotionButton.setFocusable(false);
			emotionButton.setHorizontalTextPosition(SwingConstants.CENTER);
			emotionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			emotionButton.addActionListener(new EmotionButtonListener(EmotionPanel.this));
			toolBar.add(emotionButton);
		}
		add(toolBar, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	public final void receiveMessage(Map device, Map message) {
		ChatFrame chat = getOrCreateFrame(device);
		
		// An empty message map still raises the frame and beeps but shows no text.
		if (!message.isEmpty()) chat.showMessage((String) message.get("MESSAGE"));
		try { 
			// Beep failures are ignored so they cannot interrupt message delivery.
			Toolkit.getDefaultToolkit().beep(); 
		} catch (Exception e) {
		}
		
	}
	
	
	private ChatFrame getOrCreateFrame(Map device) {
		ChatFrame chat = (ChatFrame)frames.get(device.get("DEVICEID"));
		if (chat == null) {
			chat = new ChatFrame((String) device.get("USERID"));
			
			chat.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
			chat.addInternalFrameListener(new ChatFrameCloseListener(frames, chat));
			
			desktop.add(chat, JLayeredPane.DEFAULT_LAYER);
			chat.setVisible(true);
			chat.setSize(250, 300);
			
			if (!frames.isEmpty()) {
				try {
					// Cascade example: a previous frame at (10, 20) sized 250x300 puts the new one
					// at (72, 95), a quarter of its width and height down-right.
					ChatFrame lastFrame = (ChatFrame)frames.values().toArray()[frames.size()-1];
					chat.setLocation(lastFrame.getX() + lastFrame.getWidth()/4, lastFrame.getY() + lastFrame.getHeight()/4);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			
			// Stored only after positioning, so the cascade above reads the previous newest frame,
			// not this one.
			frames.put(device.get("DEVICEID"), chat);
		}
		// Runs for existing frames too, so every incoming message brings its frame to the front.
		chat.setVisible(true);
		chat.grabFocus();
		chat.moveToFront();
		return chat;
	}
	

	private JToolBar toolBar;
	private JButton emotionButton;
	private JScrollPane scrollPane;
}
