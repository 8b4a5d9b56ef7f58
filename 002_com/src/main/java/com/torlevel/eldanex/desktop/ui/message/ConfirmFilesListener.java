/*
 * Hands the files gathered in a FileSelectionPanel to the compose panel and closes the confirm
 * dialog, with the wait cursor shown while ComposePanel.addFiles runs.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.desktop.ui.ConfirmDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

final class ConfirmFilesListener implements ActionListener
{
	private ComposePanel owner;
	private FileSelectionPanel filePanel;
	private ConfirmDialog dialog;
	
	ConfirmFilesListener(ComposePanel parent, FileSelectionPanel panel, ConfirmDialog cd)
	{
		this.owner = parent;
		this.filePanel = panel;
		this.dialog = cd;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		this.owner.frame.showWaitCursor();
		List<File> files = new ArrayList<File>();
		Enumeration<?> elements = this.filePanel.selectedFiles.elements();
		while(elements.hasMoreElements())
		{
			// Each model element is cast to File; AddFilesListener puts File objects there, and
			// list order is kept.
			files.add((File) elements.nextElement());
		}
		this.owner.addFiles(files);
		// Reached only when addFiles returns normally; the dialog then hides.
		this.owner.frame.hideWaitCursor();
		dialog.setVisible(false);
	}
}
