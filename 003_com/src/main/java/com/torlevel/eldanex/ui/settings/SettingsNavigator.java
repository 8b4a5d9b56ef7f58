/*
 * Switches the settings page in the right-hand pane: each navigation key replaces tab 0 of the
 * shared tabbed pane with a newly built panel. Most pages are built between owner.refresh() and
 * owner.reset(), with reset in a finally block. Reset therefore runs even when building fails, and
 * the failure still reaches the caller. Web Pickup and Web Drop are refused while a Private Cloud
 * sync is in progress.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;
import com.torlevel.eldanex.account.AccountsPanel;
import com.torlevel.eldanex.ui.privatecloud.PrivateCloudPanel;
import com.torlevel.eldanex.b.d.rules.ReportSettingsPanel;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public final class SettingsNavigator implements PairHandler
{
	/**
	 * Pane shared with SettingsPanel. Its tab 0 holds the current page.
	 */
	private ClosableTabbedPane contentPane;
	/**
	 * Main view passed to each panel's constructor. Its refresh and reset bracket the page
	 * changes.
	 */
	private MainView owner;
	
	public SettingsNavigator(ClosableTabbedPane contentPane, MainView owner)
	{
		this.contentPane = contentPane;
		this.owner = owner;
	}
    /**
     * Shows the Account page. SettingsPanel calls it once during construction, so a page is
     * visible before any menu click.
     */
    protected final void showAccount()
    {
        this.owner.refresh();
        try
        {
        	// A new panel instance is built on every visit; none is reused.
        	SettingsTabPanel panel = new SettingsTabPanel(owner);
        	contentPane.replaceTab(0,
            		"Account",
            		new ImageIcon(getClass().getResource("/icons/account-24.png")),
            		panel,
            		true,
            		false,null);
        }
        finally
        {
            this.owner.reset();
        }
    }
    

	@Override
	public final void handle(Object key, Object value) {
		// The key must be the name of a NavigationTarget constant. valueOf throws for any other
		// string or for null, and this method does not catch that exception.
		final String name = (String) key;
		switch(NavigationTarget.valueOf( name )){
	        case ACCOUNT_MANAGE:
	            this.showAccount();
	            break;
	        // Each of the following pages repeats the showAccount pattern with its own panel
	        // class, tab title and 24-pixel icon.
	        case LICENSE:
	        	this.owner.refresh();
	        	
	            try
	            {
	            	LicensePanel panel = new LicensePanel(owner);
		            contentPane.replaceTab(0,
		            		"License",
		            		new ImageIcon(getClass().getResource("/icons/license-24.png")),
		            		panel,
		            		true,
		            		false,null);
	            }
	            finally
	            {
	                this.owner.reset();
	            }
	        	
	            break;
	        case DISPLAY_MANAGE:
	        	this.owner.refresh();
	        	
	            try
	            {
	            	DisplayPanel panel = new DisplayPanel(owner);
		            contentPane.replaceTab(0,
		            		"Display",
		            		new ImageIcon(getClass().getResource("/icons/display-24.png")),
		            		panel,
		            		true,
		            		false,null);
	            }
	            finally
	            {
	                this.owner.reset();
	            }
	        	
	            break;
	        case DOWNLOADS_MANAGE:
	        	this.owner.refresh();
	        	
	            try
	            {
	            	DownloadPanel panel = new DownloadPanel(owner);
		            contentPane.replaceTab(0,
		            		"Downloads",
		            		new ImageIcon(getClass().getResource("/icons/download-24.png")),
		            		panel,
		            		true,
		            		false,null);
	            }
	            finally
	            {
	                this.owner.reset();
	            }
	        	
	            break;
	        case EMAIL_MANAGE:
	        	this.owner.refresh();
	            try
	            {
	            	AccountsPanel panel = new AccountsPanel(owner);
		            contentPane.replaceTab(0,
		            		"Email Accounts",
		            		new ImageIcon(getClass().getResource("/icons/emailat-24.png")),
		            		panel,
		            		true,
		            		false,null);
	            }
	            finally
	            {
	                this.owner.reset();
	            }
	            break;
	        case NETWORK_MANAGE:{
	        	this.owner.refresh();
	        	
	            try
	            {
	            	NetworkSettingsPanel panel = new NetworkSettingsPanel(owner);
		            contentPane.replaceTab(0,
		            		"Network",
		            		new ImageIcon(getClass().getResource("/icons/network-24.png")),
		            		panel,
		            		true,
		            		false,null);
	            }
	            finally
	            {
	                this.owner.reset();
	            }
	        	
	            break;
	        }
	        case NOTIFICATIONS_MANAGE:{
	        	this.owner.refresh();
	        	
	            try
	            {
	            	NotificationSettingsPanel panel = new NotificationSettingsPanel(owner);
		            contentPane.replaceTab(0,
		            		"Notifications",
		            		new ImageIcon(getClass().getResource("/icons/warning-24.png")),
		            		panel,
		            		true,
		            		false,null);
	            }
	            finally
	            {
	                this.owner.reset();
	            }
	        	
	            break;
	        }
	        // There is no refresh/reset pair here. Any failure building the panel is reported in a
	        // dialog, leaving the previous page in tab 0.
	        case PRIVATE_CLOUD_MANAGE:{
	            try {
	            	// Both this case and Report Automation pass true as the sixth replaceTab
	            	// argument, where the other pages pass false.
	            	PrivateCloudPanel panel = new PrivateCloudPanel(owner);
		            contentPane.replaceTab(0,
		            		"Private Cloud",
		            		new ImageIcon(getClass().getResource("/icons/privatecloud-24.png")),
		            		panel,
		            		true,
		            		true,null);
		            
	            }catch(Exception ex) {
	            	// Using the main frame as parent places the dialog over the application
	            	// window.
	            	JOptionPane.showMessageDialog(
	            			owner.getFrame(),
	            			"Could not open Private Cloud settings.");
	            }
	            break;
	        }
	        case REPORT_MANAGE:
	        	try
	            {
	            	// Here refresh sits inside the try, so reset runs even if refresh itself
	            	// throws.
	            	this.owner.refresh();
	            	ReportSettingsPanel panel = new ReportSettingsPanel(owner);
		            contentPane.replaceTab(0,
		            		"Report Automation",
		            		new ImageIcon(getClass().getResource("/icons/reports-24.png")),
		            		panel,
		            		true,
		            		true,null);
		            	
	            }
	            finally
	            {
	            	this.owner.reset();
	            }
	            break;
	        case WEB_PICKUP:{
	        	// The check comes before refresh, so the early return needs no matching reset.
	        	if(PrivateCloud.isSyncInProgress()) {
	        		JOptionPane.showMessageDialog(
	        				owner.getFrame(),
	        				"This action is not supported in Private Cloud mode.");
	        		return;
	        	}
	        	this.owner.refresh();
	        	
	            try
	            {
	            	WebPickupPanel panel = new WebPickupPanel(owner);
		            contentPane.replaceTab(0,
		            		"Web Pickup",
		            		new ImageIcon(getClass().getResource("/icons/webpickup-24.png")),
		            		panel,
		            		true,
		            		false,null);
	            }
	            finally
	            {
	                this.owner.reset();
	            }
	        	
	            break;
	        }
	        case WEB_DROP_MANAGE:{
	        	// Same Private Cloud sync guard as Web Pickup.
	        	if(PrivateCloud.isSyncInProgress()) {
	        		JOptionPane.showMessageDialog(
	        				owner.getFrame(),
	        				"This action is not supported in Private Cloud mode.");
	        		return;
	        	}
	        	this.owner.refresh();
	        	
	            try
	            {
	            	EmbedCodePanel panel = new EmbedCodePanel(owner);
		            contentPane.replaceTab(0,
		            		"Web Drop",
		            		new ImageIcon(getClass().getResource("/icons/webdrop-24.png")),
		            		panel,
		            		true,
		            		false,null);
	            }
	            finally
	            {
	                this.owner.reset();
	            }
	        	
	            break;
	        }
	        // Any other NavigationTarget constant leaves the current page in place.
	        default:
	            break;
		}
	}
}
