/*
 * Handles a CREATE click. It checks first name, last name, email, password, reminder question and
 * answer in that order, stops at the first failure and moves focus to that field. It then
 * registers the account and logs in with the same email and password. Errors go to the panel's
 * statusArea, and the wait cursor shows for the whole click.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.jallevel.common.ui.EmailVerifier;
import com.jallevel.common.ui.LengthPatternVerifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * User account creation handler
 */
final class CreateActionListener implements ActionListener {

    private CreateAccountPanel panel;

    CreateActionListener(CreateAccountPanel panel) {
        this.panel = panel;
    }
    
    /**
     * Validates the form, registers the account and logs in with it
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        
        final CreateAccountPanel p = panel;

        try {
            // The outer finally restores the cursor on every exit, including the early returns and
            // any exception swallowed by the outer catch.
            p.listener.showWaitCursor(p);

            // The pattern admits spaces, ASCII letters, U+00C0–U+01FF, apostrophes and hyphens, so
            // "O'Neil-Smith" matches and "Anne2" does not. The first and last names share this
            // verifier.
            final LengthPatternVerifier nameVerifier = new LengthPatternVerifier(2, 32, "^([ \\u00c0-\\u01ffa-zA-Z'\\-])+$");
            if (!nameVerifier.verify(p.firstNameField)) {
                p.firstNameField.grabFocus();
                p.statusArea.setText("Text length must be between 2 & 32 & contain valid characters only");
                return;
            }

            if (!nameVerifier.verify(p.lastNameField)) {
                p.lastNameField.grabFocus();
                return;
            }

            final EmailVerifier emailVerifier = new EmailVerifier();
            if (!emailVerifier.verify(p.emailField)) {
                p.emailField.grabFocus();
                p.statusArea.setText("Email is invalid or not allowed");
                return;
            }

            final LengthPatternVerifier passwordVerifier = new LengthPatternVerifier(4, 32, null);
            if (!passwordVerifier.verify(p.passwordField)) {
                p.passwordField.grabFocus();
                p.statusArea.setText("Password must be between 4 & 32 characters");
                return;
            }

            final LengthPatternVerifier questionVerifier = new LengthPatternVerifier(5, 100, null);
            // The question comes from the combo's selected item, so its text is checked with
            // matchesRule instead of as a field. A null selection throws, and the outer catch ends
            // the click.
            if (!questionVerifier.matchesRule(p.reminderCombo.getSelectedItem().toString())) {
                p.reminderCombo.grabFocus();
                p.statusArea.setText("Password reminder question must be between 5 & 100 characters");
                return;
            }

            final LengthPatternVerifier answerVerifier = new LengthPatternVerifier(2, 32, null);
            if (!answerVerifier.verify(p.answerField)) {
                p.answerField.grabFocus();
                p.statusArea.setText("Answer must be between 2 & 32 characters");
                return;
            }            

            try {
                // Registration runs before login. If register throws, its message replaces the
                // status text and login is not tried.
                EldanexClient.getInstance().register(p.firstNameField.getText(), p.lastNameField.getText(), p.emailField.getText(),
                        p.passwordField.getText(), p.reminderCombo.getSelectedItem().toString(), p.answerField.getText());
                if (EldanexClient.getInstance().login(p.emailField.getText(), p.passwordField.getText())) {
                    // buildMainWindow receives the email and password only when login returns true, and
                    // the parent window is then hidden. A false login leaves the form as it is.
                    p.listener.buildMainWindow(p.emailField.getText(), p.passwordField.getText());
                    p.parentWindow.setVisible(false);
                }
            } catch (Exception ex) {
                p.statusArea.setText(ex.getMessage());
            } finally {
                // The count is taken in finally, so successes, failed logins and exceptions all
                // use up an attempt, while the validation failures above do not.
                p.failedAttempts--;
                if (p.failedAttempts <= 0) {
                    p.statusArea.setText("Too many failed attempts to create account. Please try again after some time.");
                    p.createButton.setEnabled(false);
                }
            }
        } catch (Exception ex) {
        } finally {
            p.listener.hideWaitCursor(p);
        }
    }
}
