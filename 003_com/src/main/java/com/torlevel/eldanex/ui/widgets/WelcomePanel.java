/*
 * Builds the welcome screen: a row of link labels across the top and a content area below that
 * shows one sub-form at a time. The first form depends on the saved email: an empty email gives
 * the account creation form, otherwise the login form. Mouse listeners on the labels call the show
 * and open methods. These swap the content area's single child, reuse sub-panels created on first
 * use, and hand tip display over to the shown form. Link tips are queued once at construction when
 * the auto-tips preference allows it.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.license.LicenseManager;
import com.torlevel.eldanex.ui.privatecloud.JoinPrivateCloudPanel;
import com.jallevel.common.ui.ToolTipQueue;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Window;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The welcome panel.
 * 
 */
@SuppressWarnings("serial")
public final class WelcomePanel  extends JPanel
{
	/**
	 * Passed unchanged to every sub-panel this class creates.
	 */
	private MainView context;
	private Window window;
	
	/**
	 * Created on first need and then kept, so switching back shows the same instance with its
	 * typed input.
	 */
	private CreateAccountPanel registrationPanel;
	private PasswordResetPanel resetPasswordPanel;
	
	private ToolTipQueue tooltips = new ToolTipQueue();

	/**
	 * Stays null until the login form is first shown or built at construction.
	 */
	public LoginPanel loginPanel;
	private javax.swing.JLabel createAccountLink;
	private javax.swing.JLabel loginLink;
	private javax.swing.JLabel joinNetworkLink;
	private javax.swing.JLabel learnMoreLink;
	private javax.swing.JLabel logoLabel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JLabel resetPasswordLink;
	private javax.swing.JPanel linkPanel;

	public WelcomePanel(Window window, MainView context) 
	{
		// Any exception while building the links or the first form ends construction early with a
		// message dialog; fields not yet assigned stay null.
		try
		{
	        this.window = window;
	        this.context = context;
	        
	        linkPanel = new javax.swing.JPanel();
	        logoLabel = new javax.swing.JLabel();
	        loginLink = new javax.swing.JLabel();
	        createAccountLink = new javax.swing.JLabel();
	        joinNetworkLink = new javax.swing.JLabel();
	        resetPasswordLink = new javax.swing.JLabel();
	        learnMoreLink = new javax.swing.JLabel();
	        contentPanel = new javax.swing.JPanel();
	
	        setBackground(new java.awt.Color(255, 255, 255));
	        setLayout(new java.awt.BorderLayout());
	
	        linkPanel.setBackground(new java.awt.Color(255, 255, 255));
	
	        logoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
	        logoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/logo/logo48.png"))); // NOI18N
	        logoLabel.setToolTipText("Go to FileCourier site.");
	        logoLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
	        logoLabel.setIconTextGap(0);
	        logoLabel.addMouseListener(new LogoMouseListener(this));
	        linkPanel.add(logoLabel);
	
	        loginLink.setFont(loginLink.getFont().deriveFont(loginLink.getFont().getSize()+1f));
	        loginLink.setForeground(new java.awt.Color(51, 102, 255));
	        loginLink.setText("<html><u>Login</u></html>");
	        loginLink.setToolTipText("Login to FileCourier");
	        loginLink.addMouseListener(new LoginLinkMouseListener(this));
	        linkPanel.add(loginLink);
	
	        createAccountLink.setFont(createAccountLink.getFont().deriveFont(createAccountLink.getFont().getSize()+1f));
	        createAccountLink.setForeground(new java.awt.Color(51, 102, 255));
	        createAccountLink.setText("<html><u>Create Account</u></html>");
	        createAccountLink.setToolTipText("Create a FREE account. No Credit card required.");
	        createAccountLink.addMouseListener(new WelcomePanelMouseForwarderA(this));
	        linkPanel.add(createAccountLink);
	
	        joinNetworkLink.setFont(joinNetworkLink.getFont().deriveFont(joinNetworkLink.getFont().getSize()+1f));
	        joinNetworkLink.setForeground(new java.awt.Color(51, 102, 255));
	        joinNetworkLink.setText("<html><u>Join  Network</u></html>");
	        joinNetworkLink.setToolTipText("Join a private cloud network.");
	        joinNetworkLink.addMouseListener(new WelcomePanelMouseForwarderB(this));
	        linkPanel.add(joinNetworkLink);
	        
	        resetPasswordLink.setFont(resetPasswordLink.getFont().deriveFont(resetPasswordLink.getFont().getSize()+1f));
	        resetPasswordLink.setForeground(new java.awt.Color(51, 102, 255));
	        resetPasswordLink.setText("<html><u>Reset Password</u></html>");
	        resetPasswordLink.setToolTipText("Reset your password, in case you have forgotten it.");
	        resetPasswordLink.addMouseListener(new WelcomePanelMouseForwarderC(this));
	        linkPanel.add(resetPasswordLink);
	
	        learnMoreLink.setFont(learnMoreLink.getFont().deriveFont(learnMoreLink.getFont().getSize()+1f));
	        learnMoreLink.setForeground(new java.awt.Color(51, 102, 255));
	        learnMoreLink.setText("<html><u>Learn More</u></html>");
	        learnMoreLink.setToolTipText("What is FileCourier?");
	        learnMoreLink.addMouseListener(new WelcomePanelMouseForwarderD(this));
	        linkPanel.add(learnMoreLink);
	
	        add(linkPanel, java.awt.BorderLayout.NORTH);
	
	        contentPanel.setLayout(new java.awt.BorderLayout());
	        add(contentPanel, java.awt.BorderLayout.CENTER);
	        
	        String savedEmail = Preferences.get(ProtocolKeys.email, "");
	        // Treats a null result like an empty one, so isEmpty below cannot fail.
	        if(savedEmail == null)
	        {
	        	savedEmail = "";
	        }	        
            // Example: a saved email of "" shows the account creation form, while any non-empty
            // email shows the login form, which prefills only if its own remember flag is true.
            boolean hasAccount = !savedEmail.isEmpty();
	        if(!hasAccount)
	        {
		        registrationPanel = new CreateAccountPanel(window, context);
		        contentPanel.add(registrationPanel, BorderLayout.CENTER);	
		        // The shown form is handed to the queue as its setOnEmpty target.
		        tooltips.setOnEmpty(registrationPanel);		        
	        }
	        else
	        {
	        	loginPanel = new LoginPanel(window, context);
	        	contentPanel.add(loginPanel, BorderLayout.CENTER);
	        	tooltips.setOnEmpty(loginPanel);
	        }	
	        
	        if(Boolean.parseBoolean(Preferences.get(ProtocolKeys.displayAutoTips, "true")))
			{
				tooltips.clear();
				tooltips.enqueue(loginLink, "Click to view the login form.");
				tooltips.enqueue(createAccountLink, "Click to view the new account form.");
				tooltips.enqueue(joinNetworkLink, "Join a private cloud network.");
				tooltips.enqueue(resetPasswordLink, "Click to reset your password.");
				tooltips.enqueue(learnMoreLink, "Click to learn more about FileCourier.");
				// The delay passed is 2000; the units are defined by ToolTipQueue.
				tooltips.setDelay(2000);
				tooltips.start();
			}
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(window, "Error:"+e.getMessage() 
					+"http://www.filecourier.example.");
		}	
		
		// Runs outside the first try, so the link is removed even after a failed build; any
		// exception from remove is ignored.
		if(LicenseManager.isApple())
		{
			try
			{			
				linkPanel.remove(joinNetworkLink);
			}
			catch(Exception e)
			{
			}		
		}
	}
	
	final void showResetPassword()
	{
		try 
		{			
			// Created once, so later visits keep the same panel.
			if(resetPasswordPanel == null)
			{
				resetPasswordPanel = new PasswordResetPanel(window, context);
			}
			
			// removeAll before add keeps exactly one child in the content area.
			contentPanel.removeAll();
			contentPanel.add(resetPasswordPanel, BorderLayout.CENTER);
			// updateUI reinstalls the UI delegate, which also revalidates and repaints, so the
			// swapped-in form appears.
			contentPanel.updateUI();
			// Stops the welcome link tips, then lets the shown form queue its own.
			tooltips.clear();
			resetPasswordPanel.onQueueEmpty();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, "Error:"+e.getMessage() 
					+"http://www.filecourier.example.");
		}
	}
	
	final void openHelpPage()
	{
		try
		{
			// getDesktop throws where desktop browsing is unsupported, and browse throws on I/O
			// failure; both land in the catch and show a dialog.
			Desktop.getDesktop().browse(URI.create("http://www.filecourier.example/help"));
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(WelcomePanel.this, "Failed to open browser. Please visit http://www.filecourier.example.");
		}
	}

	final void showCreateAccount()
	{
		try 
		{			
			if(registrationPanel == null)
			{
				registrationPanel = new CreateAccountPanel(window, context);
			}
			
			contentPanel.removeAll();
			contentPanel.add(registrationPanel, BorderLayout.CENTER);
			contentPanel.updateUI();
			tooltips.clear();
			registrationPanel.onQueueEmpty();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, "Error:"+e.getMessage() 
					+"http://www.filecourier.example.");
		}
	}				

	final void showLogin()
	{
		try 
		{			
			if(loginPanel == null)
			{
				loginPanel = new LoginPanel(window, context);
			}
			
			contentPanel.removeAll();
			contentPanel.add(loginPanel, BorderLayout.CENTER);
			// Here the UI refresh is on loginPanel; its revalidate also invalidates its ancestors,
			// including the content area.
			loginPanel.updateUI();
			tooltips.clear();
			loginPanel.onQueueEmpty();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, "Error:"+e.getMessage() 
					+"http://www.filecourier.example.");
		}
	}
	
	final void showJoinNetwork()
	{
		try 
		{			
			// A new JoinPrivateCloudPanel is built on every call. The tip queue is not cleared, so
			// the welcome link tips keep running.
			contentPanel.removeAll();
			contentPanel.add(new JoinPrivateCloudPanel(window, context), 
					BorderLayout.CENTER);
			contentPanel.updateUI();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, "Error:"+e.getMessage() 
					+"http://www.filecourier.example.");
		}
	}

	final void openWebsite()
	{
		try
		{
			Desktop.getDesktop().browse(URI.create("http://www.filecourier.example"));
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(WelcomePanel.this, "Failed to open browser. Please visit http://www.filecourier.example.");
		}
	}

	// Link handlers of the forwarders: A = Create Account, B = Join Network, C = Reset Password,
	// D = Learn More. Click and release open the part; enter and exit set the cursor.
	static void onClickCreateAccount(WelcomePanel panel, java.awt.event.MouseEvent e) { panel.showCreateAccount(); }
	/**
	 * A still click fires both release and click, so each of these show methods runs twice per
	 * click; the second call re-adds the same panel.
	 */
	static void onReleaseCreateAccount(WelcomePanel panel, java.awt.event.MouseEvent e) { panel.showCreateAccount(); }
	static void onEnterCreateAccount(WelcomePanel panel, java.awt.event.MouseEvent e) { handCursor(panel, true); }
	static void onExitCreateAccount(WelcomePanel panel, java.awt.event.MouseEvent e) { handCursor(panel, false); }
	static void onClickJoinNetwork(WelcomePanel panel, java.awt.event.MouseEvent e) { panel.showJoinNetwork(); }
	static void onReleaseJoinNetwork(WelcomePanel panel, java.awt.event.MouseEvent e) { panel.showJoinNetwork(); }
	static void onEnterJoinNetwork(WelcomePanel panel, java.awt.event.MouseEvent e) { handCursor(panel, true); }
	static void onExitJoinNetwork(WelcomePanel panel, java.awt.event.MouseEvent e) { handCursor(panel, false); }
	static void onClickResetPassword(WelcomePanel panel, java.awt.event.MouseEvent e) { panel.showResetPassword(); }
	static void onReleaseResetPassword(WelcomePanel panel, java.awt.event.MouseEvent e) { panel.showResetPassword(); }
	static void onEnterResetPassword(WelcomePanel panel, java.awt.event.MouseEvent e) { handCursor(panel, true); }
	static void onExitResetPassword(WelcomePanel panel, java.awt.event.MouseEvent e) { handCursor(panel, false); }
	static void onClickLearnMore(WelcomePanel panel, java.awt.event.MouseEvent e) { panel.openHelpPage(); }
	/**
	 * Left empty so the help page opens only once, from the click.
	 */
	static void onReleaseLearnMore(WelcomePanel panel, java.awt.event.MouseEvent e) { }
	static void onEnterLearnMore(WelcomePanel panel, java.awt.event.MouseEvent e) { handCursor(panel, true); }
	static void onExitLearnMore(WelcomePanel panel, java.awt.event.MouseEvent e) { handCursor(panel, false); }

	/**
	 * Sets the cursor on the whole WelcomePanel, not only on the label; exit restores the default
	 * cursor.
	 */
	private static void handCursor(WelcomePanel panel, boolean hand)
	{
		panel.setCursor(java.awt.Cursor.getPredefinedCursor(hand ? java.awt.Cursor.HAND_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
	}
}
