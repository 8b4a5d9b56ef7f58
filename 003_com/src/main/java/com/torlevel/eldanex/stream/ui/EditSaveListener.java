package com.torlevel.eldanex.stream.ui;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;
import com.torlevel.eldanex.compose2.FormPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

/**
 * Save action for the share edit dialog. It writes every form value to the share, one setProperty
 * call per key.
 */
final class EditSaveListener implements ActionListener {

    /**
     * options form
     */
    private FormPanel optionsPanel;

    private ConfirmDialog dialog;

    private ShareItemPanel owner;

    EditSaveListener(ShareItemPanel mailItemPanel, FormPanel options, ConfirmDialog dlg) {
        this.owner = mailItemPanel;
        this.optionsPanel = options;
        this.dialog = dlg;
    }

    /**
     * {@inheritDoc}
     *
     * Saves the edited options of the share.
     *
     */
    @Override
    public final void actionPerformed(ActionEvent ae) {
        try {
            Map<String, String> data = optionsPanel.relayout();
            for (String key : data.keySet()) {

                // Keys are written one at a time. If a write fails partway, earlier keys stay
                // saved and the dialog stays open with no message.
                SessionManager.getInstance().setProperty((String) owner.shareData.get(ProtocolKeys.shareId), key, data.get(key));
                
            }
            dialog.setVisible(false);
            // Refresh runs only after every write has succeeded.
            owner.listener.handle(EventType.REFRESH, owner.shareData);
        } catch (Exception e) {

        }
    }

}
