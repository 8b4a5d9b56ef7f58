/*
 * Hands the submit action event to the form's handleSubmit, so the form decides what submitting
 * does.
 */
package com.torlevel.eldanex.webdrop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FormSubmitListener implements ActionListener {
    private WebDropFormPanel form;
    FormSubmitListener(WebDropFormPanel form) {
        this.form = form;
    }
    @Override
    public final void actionPerformed(final ActionEvent e) {
        form.handleSubmit(e);
    }
}
