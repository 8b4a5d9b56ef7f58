/*
 * Saves the Add Widget dialog's form as a new web drop, then reloads the owner's list and hides
 * the dialog.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JOptionPane;

final class WidgetSaveListener implements ActionListener {
    private WebDropFormPanel form;
    private ConfirmDialog dialog;
    private WidgetListPanel owner;
    WidgetSaveListener(final WidgetListPanel panel, final WebDropFormPanel form,
                              final ConfirmDialog dialog) {
        owner = panel;
        this.form = form;
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        try {
            Map values = form.uploadArea.collectValues();
            // The size limit is taken from the combo's text and stored in the option map under
            // sizeLimit before sending.
            values.put(
                    ProtocolKeys.sizeLimit,
                    form.limitComboBox.getSelectedItem()
                            .toString());
            // Space type 3 matches the type loadWidgets lists, so the new drop appears when the
            // list reloads.
            SessionManager.getInstance().addWebDrop(
                    SessionManager.buildTransferKey(
                            form.nameField.getText(),
                            (byte) 3,
                            ""), form.nameField.getText(),
                    form.descriptionPanel.textPane.getText(), values);
            // The list reloads before the dialog hides; on failure neither happens and the dialog
            // stays open with the error shown over it.
            owner.loadWidgets();
            dialog.setVisible(false);
        } catch (final Exception err) {
            JOptionPane.showMessageDialog(dialog,
                    err.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
