/*
 * Copies the files chosen in a FileSelectionPanel's chooser into its selectedFiles model, skipping
 * any file already listed; File equality compares paths, so a file chosen twice appears once.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class AddFilesListener implements ActionListener
{
	private FileSelectionPanel panel;
	
	AddFilesListener(FileSelectionPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		File[] files = this.panel.chooser.getSelectedFiles();
		if(files != null)
		{
			if(files.length > 0)
			{
				for(File file : files)
				{
					if(!panel.selectedFiles.contains(file))panel.selectedFiles.addElement(file);
				}
			}
		}
	}
}
