/*
 * Saves a NewWidgetPanel's form as a new web drop, tells the user, refreshes the host view and
 * then moves to the web drop manage screen.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class SaveButtonListener implements ActionListener {
    private NewWidgetPanel panel;
    SaveButtonListener(NewWidgetPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        try {
            Map values = panel.form.uploadArea.collectValues();
            // The size limit is taken from the combo's text and stored in the option map under
            // sizeLimit before sending.
            values.put(ProtocolKeys.sizeLimit,
                    panel.form.limitComboBox.getSelectedItem()
                            .toString());
            // The transfer key is built from the typed name with space type 3, the same type
            // WidgetListPanel lists web drops by.
            SessionManager.getInstance().addWebDrop(
                    SessionManager.buildTransferKey(
                            panel.form.nameField.getText(),
                            (byte) 3,
                            ""), panel.form.nameField.getText(),
                    panel.form.descriptionPanel.textPane.getText(), values);
            JOptionPane.showMessageDialog(panel, "Added");
            panel.host.updateView();

            // showMessageDialog blocks until it is closed, and the navigation is queued so it runs
            // after this event has finished.
            SwingUtilities.invokeLater(new ShowManagerTask(panel));
        } catch (final Exception err) {
            // On any failure only the error message is shown; the view is not refreshed and no
            // navigation happens.
            JOptionPane.showMessageDialog(panel,
                    err.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
