/*
 * Removes the files checked in the attachment table from the shared attachments map, then
 * refreshes the table, the size limit check and the file count.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.ui.CheckableTableModel;
import com.torlevel.eldanex.desktop.ui.CheckableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Set;

final class RemoveFilesListener implements ActionListener {
	private SendMessagePanel panel;

	RemoveFilesListener(SendMessagePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		Collection<File> marked;
		
		marked = panel.fileTablePanel.getSelectedItems();
		
		//Remove a file from the attachments if it is in the marked collection.
		for(File file : marked) {				
			String keyToRemove = null;
			
			// The map is keyed by name, so the key is found by scanning the values; only the first
			// entry equal to the file is removed, and a file not in the map is left alone.
			for(String name : (Set<String>) panel.attachments.keySet()) {
				if(file.equals(panel.attachments.get(name))) {
					keyToRemove = name;
					break;
				}
			}
			
			if(keyToRemove != null) {
				panel.attachments.remove(keyToRemove);
			} 

		}
		
		CheckableTable t = panel.fileTablePanel;
		CheckableTableModel model = CheckableTableModel.class.cast(t.getModel());
		model.refreshRows();		
		t.repaint();
							
		panel.checkLicenseLimit();
		panel.fileCountLabel.setText(panel.fileTablePanel.getItemCount()+" files");
	}
}
