/*
 * Saves the edit dialog for one drop. It collects the form's values, adds the chosen size limit,
 * and writes each entry as a property of the drop's id through SessionManager. It then hides the
 * dialog and sends REFRESH with the drop to the row's listener.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

final class SaveRuleListener implements ActionListener {

    private WebDropRowPanel owner;
    private ConfirmDialog dialog;
    private WebDropFormPanel editor;

    SaveRuleListener(WebDropRowPanel owner, WebDropFormPanel uploadRuleEditPanel, ConfirmDialog dialog) {
        this.owner = owner;
        this.editor = uploadRuleEditPanel;
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            // The map returned by collectValues is changed in place. The combo box choice replaces
            // any sizeLimit entry the map already held.
            Map properties = editor.uploadArea.collectValues();
            properties.put(ProtocolKeys.sizeLimit, editor.limitComboBox.getSelectedItem().toString());
            // Properties are written one at a time. If one write fails, the earlier ones stay
            // saved, the dialog stays open and the error is shown.
            for (String key : (Set<String>) properties.keySet()) {
                SessionManager.getInstance().setProperty((String) owner.drop.get(ProtocolKeys.dropId), key, (String) properties.get(key));
            }
            // The dialog is hidden only after every write succeeds.
            dialog.setVisible(false);
            owner.listener.handle(EventType.REFRESH, owner.drop);
        } catch (Exception ex) {
            // The dialog has no parent component and shows the exception's toString, including its
            // class name.
            JOptionPane.showMessageDialog(null, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
