/*
 * Resends the owning panel's message through MessageActionHandler and reports the outcome in a
 * dialog, showing the exception's message on failure.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ResendListener2 implements ActionListener {

    private SentMessagePanel2 owner;

    ResendListener2(SentMessagePanel2 gui) {
        this.owner = gui;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            // refresh() here and reset() in finally bracket the send, so reset runs even when
            // sending throws.
            owner.busyGuard.refresh();
            MessageActionHandler.sendMessage(owner.message);
            JOptionPane.showMessageDialog(owner, "Reminder sent.");
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(owner, ex.getMessage());
        } finally {
            // Runs after every attempt, successful or not, so each panel allows one resend.
            owner.resendButton.setEnabled(false);
            owner.busyGuard.reset();
        }

    }
}
