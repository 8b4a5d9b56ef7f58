/*
 * A SwingWorker that tests the entered account off the event thread and reports back through the
 * panel's fields. testAccount takes the domain from the email address, looks up server settings
 * for it, puts the credentials into the "smtp" and "pop" maps, and sends a test message. It tries
 * receiving only if sending worked, and saves the account once both pass. Progress strings go
 * through publish to process, which logs them on the event thread. done then either saves the
 * account and confirms, or, if the panel still allows Next, opens an EmailAccountPanel prefilled
 * with the looked-up settings.
 */
package com.torlevel.eldanex.account;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import com.eldanex.email.AccountManager;

/**
 * The Class AccountTestWorker.
 */
final class AccountTestWorker extends SwingWorker {
	   
	/** The panel. */
	private AccountPanel panel;
	
    /**
     * Instantiates a new account test worker.
     *
     * @param panel the panel
     */
    AccountTestWorker(AccountPanel panel) {
    	super();
    	this.panel = panel;
    }
    
    /**
     * Test account.
     *
     * @return the boolean
     */
    private Boolean testAccount() {
        try {
        	
        	// Test smpt and pop3
        	String domain = this.panel.emailField.getText().substring(
        			this.panel.emailField.getText().indexOf("@") + 1, 
        			this.panel.emailField.getText().length());
        	// The settings are kept on the panel so that done and the manual settings page reuse
        	// the same maps, including the credentials put in below.
        	this.panel.settings = AccountManager.getInstance().lookupServerSettings(domain);

        	final Map smtpSettings = (Map) this.panel.settings.get("smtp");
        	smtpSettings.put("mail.smtp.user", this.panel.emailField.getText());
        	String password = new String(this.panel.passwordField.getPassword());
        	smtpSettings.put("mail.smtp.password", password);
        	smtpSettings.put("mailx.smtp.personal", this.panel.personalNameField.getText());
			
			final Map pop3Settings = (Map) this.panel.settings.get("pop");
			pop3Settings.put("mail.user",  this.panel.emailField.getText());
			pop3Settings.put("mail.password", new String(this.panel.passwordField.getPassword()));
        	
        	this.publish(new String[] {"Testing sending"});
        	// A random id makes each test message's text distinct.
        	String testId = UUID.randomUUID().toString();
    		String text = "Test message sent on " + new Date() + ". Test id: " + testId;
    		
            this.panel.sendSucceeded = AccountManager.getInstance().testSmtpSettings(smtpSettings, text);

            this.publish(new String[] {"Sending " + (this.panel.sendSucceeded ? "successful":"failed")});
            
            // Receiving is tested only after a successful send, so receiveSucceeded stays false
            // whenever sending failed.
            if (this.panel.sendSucceeded) {
	        	this.publish(new String[] {"Testing receiving"});
	        	
	        	String folder = this.panel.accountNameField.getText();
	        	this.panel.receiveSucceeded = AccountManager.getInstance().testPop3Settings(pop3Settings);
	        	this.publish(new String[] {"Receiving " + (this.panel.receiveSucceeded ? "successful":"failed")});
	        	if (this.panel.receiveSucceeded) {
	        		AccountManager.getInstance().saveAccount(this.panel.accountNameField.getText(), smtpSettings, pop3Settings);
	
	        		this.publish(new String[] {"Account added. Click Finish."});
	        	}
            }
        } catch (final Throwable t) {
        	// Any error, including one from the lookup or the map access, ends the test and
        	// becomes a log line instead of failing the worker.
        	this.publish(new String[] {t.getMessage()});
        }
        // The returned value is not read by done, which relies on the panel's flags.
        return true;
    }

    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#process(java.util.List)
     */
    @Override
    protected final void process(List strs) {
		// publish spreads each String array into separate chunks, so every element here is a
		// single String and the cast holds.
		for (final Object str : strs) {
			this.panel.log((String) str);
		}
    }
       
    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#done()
     */
    @Override
    protected final void done() {
        // done runs on the event thread after doInBackground returns. Clearing busy first lets
        // refreshButtons recompute Next and Finish from the new flags.
        this.panel.setBusy(false);
        this.panel.refreshButtons();
        
        if (this.panel.receiveSucceeded && this.panel.sendSucceeded) {
        	try {
        		final Map smtpSettings = (Map) this.panel.settings.get("smtp");
            	final Map pop3Settings = (Map) this.panel.settings.get("pop");
	        	AccountManager.getInstance().saveAccount(this.panel.accountNameField.getText(), smtpSettings, pop3Settings);
	        	JOptionPane.showMessageDialog(this.panel, "All settings are correct. Click Finish.", "Test complete", JOptionPane.INFORMATION_MESSAGE);
        	} catch (Exception ex) {
        		this.panel.log("Saving the account failed: " + ex.getMessage());
        		JOptionPane.showMessageDialog(this.panel, "Saving the account failed: " + ex.getMessage(), "Test complete", JOptionPane.ERROR_MESSAGE);
        	}
        } else {
        	// After a failure with a name entered, canGoNext is true and the user is sent to edit
        	// the settings by hand. If sending worked but receiving failed, canGoNext is false and
        	// the page stays as it is.
        	if (this.panel.canGoNext()) {
		    	final EmailAccountPanel panel2 = new EmailAccountPanel(this.panel.host,
		    			this.panel.accountNameField.getText(),
		    			(Map) this.panel.settings.get("smtp"),
		    			(Map) this.panel.settings.get("pop"),
		    			null, true);
        		panel2.hideToolBar();
		    	this.panel.navigateTo(panel2);
    		}
        }
    }
       
    /**
     * Do in background.
     *
     * @return the object
     */
    @Override
    protected final Object doInBackground() {
        // Runs on a worker thread, so the network tests in testAccount do not block the Swing
        // event thread.
        return testAccount();
    }
}
