/*
 * Receives dropped data for the compose panel's file table and passes a dropped list of Files to
 * addFiles, with the wait cursor shown during the work. Errors are reported in a dialog. It offers
 * nothing to drag out.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.desktop.ui.transfer.TransferDataProvider;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

final class FileDropListener
		implements TransferDataProvider {
	private ComposePanel panel;

	FileDropListener(ComposePanel cmps) {
		this.panel = cmps;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void setData(Object paramObject) {
		// Only List payloads are handled. Anything else is ignored; exceptions from addFiles
		// are reported to the user.
		if ((paramObject instanceof List)) {
			List<File> file = (List<File>) paramObject;
			this.panel.frame.showWaitCursor();
			try {
				this.panel.addFiles(file);
			} catch (Exception localException) {
				JOptionPane.showMessageDialog(null, "Could not add the dropped files: " + localException,
						"Error", JOptionPane.ERROR_MESSAGE);
			} finally {
				this.panel.frame.hideWaitCursor();
			}
		}
	}

	@Override
	public final Object getData() {
		// An empty string is returned as the outgoing data; this panel supplies no data for drags.
		return "";
	}
}
