package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the file selected in the table of files.
 * @see FileStatusTableModel
 * @see MessageView
 */
final class ViewFileListener2 implements ActionListener {
	
	//private variable
	private MessageView view;

	ViewFileListener2(MessageView messageView) {
		this.view = messageView;
	}


	@Override
	public final void actionPerformed(ActionEvent e) {
		// Uses openFile, so this button and the table's callback open files the same way.
		view.openFile();
	}

}
