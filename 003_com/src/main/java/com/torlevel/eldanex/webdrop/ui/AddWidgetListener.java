/*
 * Opens a dialog holding a fresh web drop form with the form's own buttons removed, so the
 * dialog's OK button, wired to WidgetSaveListener, is the way the drop gets saved.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddWidgetListener implements ActionListener {
    private WidgetListPanel panel;

    AddWidgetListener(final WidgetListPanel widgetListPanel) {
        panel = widgetListPanel;
    }

    public final void actionPerformed(final ActionEvent e) {
        final WebDropFormPanel form = new WebDropFormPanel();
        // A new form is built on each click, so every dialog starts from empty default fields.
        form.remove(form.buttonPanel);
        final ConfirmDialog dialog = new ConfirmDialog(
                panel.host.getFrame(), "Add Widget", true);
        dialog.setContent(form);
        dialog.setOkListener(new WidgetSaveListener(panel, form, dialog));
        // The dialog is sized from the host frame, so a 1000x800 frame gives a 980x640 dialog; the
        // size is set before centring so the position uses the final size.
        dialog.setSize(panel.host.getFrame().getWidth() - 20,
                (int) (panel.host.getFrame().getHeight() * .8));
        dialog.setLocation(Layouts.centerOverWindow(dialog,
                panel.host.getFrame()));
        dialog.setVisible(true);
    }
}
