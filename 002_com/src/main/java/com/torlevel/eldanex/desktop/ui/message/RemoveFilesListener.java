/*
 * Removes each value selected in the panel's fileList from selectedFiles; removeElement drops the
 * first equal entry, and with nothing selected the array is empty and nothing changes.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveFilesListener implements ActionListener
{
	private FileSelectionPanel panel;
	
	RemoveFilesListener(FileSelectionPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		Object[] files = this.panel.fileList.getSelectedValues();
    	if(files != null)
    	{
    		if(files.length > 0)
    		{
    			for(Object file : files)
    			{
    				panel.selectedFiles.removeElement(file);
    			}
    		}
    	}
	}
}
