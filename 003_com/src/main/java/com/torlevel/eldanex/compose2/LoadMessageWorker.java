/*
 * Runs a row's selection in two phases. doInBackground marks the item as downloaded and as last
 * selected, then publishes an empty chunk so that process runs on the event thread. process shows
 * the panel, restyles the subject, notifies the host and highlights the row. done clears the
 * shared loading flag that loadDetails set and asks the main view to hide the panel.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.ui.widgets.SettingKey;

import java.awt.Font;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingWorker;

final class LoadMessageWorker extends SwingWorker {
	
	private MessageSummaryPanel owner;
	
	LoadMessageWorker(MessageSummaryPanel panel) {
		super();
		
		this.owner = panel;
	}

	private Boolean markSelected() {
        try {
            //Set downloaded as true.
            if(!owner.subjectBold) {
                SessionManager.getInstance().setProperty(owner.item.getSpaceId(), ProtocolKeys.downloaded, "true");
            }

            //Remember the last selected item for its type.
            if(owner.item.getType() == 1) {
                // Type 1 is stored under the sent key and every other type under the received key,
                // each keyed by the item's space id.
                Preferences.put(SettingKey.MESSAGES_SENT_LASTSELECTED.name(), owner.item.getSpaceId());
            } else {
                Preferences.put(SettingKey.MESSAGES_RECEIVED_LASTSELECTED.name(), owner.item.getSpaceId());
            }
        } catch(Throwable e) {}

        publish(new String[0]);

        return true;
	}

    @Override
    protected final void process(List list) {
        //Now, show this.
        owner.callback.showPanel(owner);

        //Update subject label.
        Font font = new JLabel().getFont();
        // The subject is rebuilt as plain text from a fresh JLabel's default font plus 3 points,
        // the same look the constructor gives rows whose downloaded flag is true.
        owner.subjectLabel.setFont(new Font(font.getFamily(), Font.PLAIN, font.getSize() + 3));

        //Notify the host.
        if(owner.actions != null) {
            owner.actions.openItem(owner.item);
        }

        //Highlight.
        MessageSummaryPanel.highlight(owner);
    }

    @Override
    protected final void done() {
        MessageSummaryPanel.loading.set(false);
        owner.callback.hidePanel(owner);
    }

    @Override
    protected final Object doInBackground() {
        return markSelected();
    }
}
