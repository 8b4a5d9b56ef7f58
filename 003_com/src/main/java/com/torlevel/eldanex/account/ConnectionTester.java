/*
 * Checks the POP3 and SMTP settings typed into an EmailAccountPanel on a SwingWorker thread.
 * doInBackground runs runChecks, which copies the form into two property maps and hands them to
 * AccountManager.testAccount, storing the result in the panel's testPassed flag. Progress lines go
 * through publish to process, which appends them to the panel log on the event thread. done then
 * clears the busy state that the panel set in runTest, and shows a dialog when the test passed.
 */
package com.torlevel.eldanex.account;

import com.eldanex.email.AccountManager;
import com.eldanex.email.SearchOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

final
class ConnectionTester extends SwingWorker {

    private EmailAccountPanel panel;

    ConnectionTester(EmailAccountPanel panel) {
        this.panel = panel;
    }

    /**
     * Returns true on the normal path and after a caught Exception alike, so the outcome is read
     * from panel.testPassed, not from this value. An empty name or a test that throws leaves
     * testPassed at its previous value.
     */
    private
    Boolean runChecks() {
        try {
            String accName = panel.accountNameField.getText();
            if (accName == null || accName.isEmpty()) {
                throw new Exception("Enter account name");
            }

            publish("Starting tests");

            // Fresh maps are built from the fields, not from panel.popSettings, so the test uses
            // what is currently typed, including unsaved edits.
            Map popSettings = new HashMap();
            popSettings.put("mail.host", panel.popServerField.getText());
            popSettings.put("mail.pop3.port", panel.popPortField.getText());
            popSettings.put("mail.user", panel.popLoginField.getText());
            popSettings.put("mail.password", new String(panel.popPasswordField.getPassword()));
            popSettings.put("mailx.pop3.ssl", Boolean.toString(panel.popSslCheck.isSelected()));
            popSettings.put(SearchOption.DOWNLOADCOUNT.name(), panel.downloadCountField.getText());

            Map smtpSettings = new HashMap();
            smtpSettings.put("mailx.smtp.personal", panel.personalNameField.getText());
            smtpSettings.put("mail.smtp.host", panel.smtpServerField.getText());
            smtpSettings.put("mail.smtp.port", panel.smtpPortField.getText());
            smtpSettings.put("mail.smtp.user", panel.smtpLoginField.getText());
            smtpSettings.put("mail.smtp.password", new String(panel.smtpPasswordField.getPassword()));
            smtpSettings.put("mailx.smtp.ssl", Boolean.toString(panel.smtpSslCheck.isSelected()));

            AccountManager accountManager = AccountManager.getInstance();
            panel.testPassed = accountManager.testAccount(panel.accountNameField.getText(), popSettings, smtpSettings);
            // This refreshButtons call runs on the worker thread; done repeats it on the event
            // thread after the work ends.
            panel.refreshButtons();

            if (panel.testPassed) {
                publish("All settings are correct. Click Finish");
            }
        }
        catch (Exception e) {
            publish("Incorrect settings. Error: " + e.getMessage());
        }
        return true;
    }

    @Override
    protected
    void process(List messages) {
        for (String item : (List<String>) messages) {
            panel.log(item);
        }
    }

    @Override
    protected
    void done() {
        panel.setBusy(false);
        panel.refreshButtons();
        if (panel.testPassed) {
            JOptionPane.showMessageDialog(panel, "All settings are correct. Click Finish.", "Test complete", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    @Override
    protected
    Object doInBackground() {
        return runChecks();
    }
}
