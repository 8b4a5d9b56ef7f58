package com.torlevel.eldanex.stream.ui;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;
import com.torlevel.eldanex.compose2.FormPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import javax.swing.JOptionPane;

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
            Map<String, String> data = optionsPanel.collectValues();
            for (String key : data.keySet()) {

                // Keys are written one at a time. If a write fails partway, earlier keys stay
                // saved, the error is shown and the share is refreshed.
                SessionManager.getInstance().setProperty((String) owner.shareData.get(ProtocolKeys.shareId), key, data.get(key));
                
            }
            dialog.setVisible(false);
            // Refresh also runs after a failed write, in the catch below.
            owner.listener.handle(EventType.REFRESH, owner.shareData);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Could not save all options: " + e.getMessage(), "Save failed", JOptionPane.ERROR_MESSAGE);
            owner.listener.handle(EventType.REFRESH, owner.shareData);
        }
    }

}
