/*
 * Receives transferred data for the compose panel: setValue hands the value to the files tab's row
 * model and then brings the Files tab forward.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.transfer.DataHolder;

final class FileDropHandler implements DataHolder {
	
	private MessageComposePanel panel;
	
	FileDropHandler(MessageComposePanel panel) {
		this.panel = panel;
	}

    @Override
    public final void setValue(Object value) {
        panel.filesTab.fileRowModel.setValue(value);
        panel.tabs.selectTab("Files");
    }

    @Override
    public final Object getValue() {
        return "";
    }
}
