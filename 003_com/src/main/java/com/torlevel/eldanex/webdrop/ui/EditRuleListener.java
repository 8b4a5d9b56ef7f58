/*
 * Opens the edit dialog for one row, using the row's frame, drop, details and view. The dialog's
 * OK button runs SaveRuleListener, which writes the form's values.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditRuleListener implements ActionListener {

    private WebDropRowPanel panel;

    EditRuleListener(WebDropRowPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        ConfirmDialog dialog = new ConfirmDialog(panel.space.getFrame(),
                "Edit Rule",
                true);
        // The form object given to the dialog is the same one given to SaveRuleListener, so OK
        // reads what the user typed.
        final WebDropFormPanel form = new WebDropFormPanel(panel.drop, panel.details, panel.space);
        dialog.setContent(form);
        dialog.setOkListener(new SaveRuleListener(panel, form, dialog));
        // The dialog is 20 pixels narrower than the frame and 80% of its height. For example, a
        // 1000 by 700 frame gives 980 by 560.
        dialog.setSize(panel.space.getFrame().getWidth() - 20, (int) (panel.space.getFrame().getHeight() * 0.8));
        dialog.setLocation(Layouts.centerOverWindow(dialog, panel.space.getFrame()));
        dialog.setVisible(true);
    }
}
