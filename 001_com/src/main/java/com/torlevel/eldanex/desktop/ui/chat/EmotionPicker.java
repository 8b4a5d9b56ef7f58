/*
 * Shows a grid of emotion icons in a dialog. The names are read once from a bundled CSV resource
 * into a static list, and each one becomes a clickable label showing /emotions/<name>.png. One
 * shared instance is reused: each show call swaps its listener, disposes the dialog that held it
 * before and docks a new dialog left of the owner.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.transfer.EventListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class EmotionPicker extends JScrollPane {
	private static List emotionNames = new ArrayList();
	
	EventListener listener;
	
	private JPanel grid = new JPanel();
			
	private static MouseAdapter clickListener = new EmotionClickListener();
	
	private int columns = 5;
	static EmotionPicker instance;
	
	public EmotionPicker() {
		super();
		loadEmotions();
		GridLayout layout = new GridLayout();
		layout.setColumns(columns);
		// Rows are size/columns + 1, so 12 names give 3 rows of 5, and an exact multiple such as
		// 10 still adds one spare row.
		layout.setRows(emotionNames.size()/columns + 1);
		layout.setHgap(4);
		layout.setVgap(4);
		grid.setLayout(layout);
		setBorder(null);
		setOpaque(false);
		setViewportView(grid);
		for (Object _name : emotionNames) {
			String imagePath = new StringBuilder("/emotions/").append(_name).append(".png").toString();
			
			JLabel label = new JLabel(new ImageIcon(EmotionPicker.class.getResource(imagePath)));
			label.addMouseListener(clickListener);
			
			label.putClientProperty("id", _name);
			grid.add(label);
			try {
				// The tooltip drops everything up to the first underscore and turns the rest into
				// spaces, so "a_big_smile" shows "big smile". A name with no underscore stays
				// whole, since indexOf returns -1.
				label.setToolTipText(((String)_name).substring(((String)_name).indexOf("_")+1, ((String)_name).length()).replace("_", " "));
			} catch (Exception e) {
			}
		}
	}

	public static void show(JFrame owner, EventListener listener) {
		if (instance == null) instance = new EmotionPicker();
		instance.listener = listener;
		// A component can sit in only one window, so any earlier dialog holding the instance is
		// disposed first.
		Window previous = SwingUtilities.getWindowAncestor(instance);
		if (previous != null) previous.dispose();
		JDialog dialog = new JDialog(owner, "Select an emotion");
		dialog.setVisible(true);
		Container content = dialog.getContentPane();
		content.add(instance, BorderLayout.CENTER);
		dialog.setSize(240, owner.getHeight());
		// The dialog is 240 wide and sits just left of the owner, clamped to x = 0 at the screen
		// edge.
		int x = owner.getX() - 240;
		if (x < 0) x = 0;
		dialog.setLocation(x, owner.getY());
	}
	
	private static void loadEmotions() {
		// Loads only while the list is empty, so later instances reuse it. A missing resource
		// leaves the list empty.
		if (emotionNames.isEmpty()) {
			try {
				Scanner scanner = new Scanner(EmotionPanel.class.getResourceAsStream("/emotions/emotions.csv"));
				while (scanner.hasNextLine()) {
					emotionNames.add(scanner.nextLine());
				}
				scanner.close();
			} catch (Exception e) {
			}
		}
	}
}
