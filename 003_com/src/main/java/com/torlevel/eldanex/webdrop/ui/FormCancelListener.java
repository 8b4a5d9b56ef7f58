/*
 * Hands the cancel action event to the form's handleCancel, so the form decides what cancelling
 * does.
 */
package com.torlevel.eldanex.webdrop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FormCancelListener implements ActionListener {
    private WebDropFormPanel form;
    FormCancelListener(WebDropFormPanel form) {
        this.form = form;
    }
    @Override
    public final void actionPerformed(final ActionEvent e) {
        form.handleCancel(e);
    }
}
