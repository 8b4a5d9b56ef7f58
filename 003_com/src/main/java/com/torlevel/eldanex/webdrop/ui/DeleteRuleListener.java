package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Delete button: deletes the drop's space and sends REFRESH with the drop to the row's listener;
 * no confirmation is asked here.
 */
final class DeleteRuleListener implements ActionListener {

    private WebDropRowPanel panel;

    DeleteRuleListener(WebDropRowPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            SessionManager.getInstance().deleteMessageSpace((String) panel.drop.get(ProtocolKeys.dropId));
            // Not sent when the deletion throws.
            panel.listener.handle(EventType.REFRESH, panel.drop);
        } catch (Exception ex) {
        }
    }
}
