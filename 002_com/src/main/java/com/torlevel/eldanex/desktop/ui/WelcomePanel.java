/*
 * Builds the welcome screen: a row of link labels on top and a card area below that holds one form
 * at a time. The constructor chooses the first form from the stored user id and, if auto tips are
 * enabled, registers hover tips for the links. The link listeners in this package later swap the
 * card area's content. They read and lazily fill the package-private fields declared here, so
 * these fields are state shared between this panel and its listeners.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.jallevel.common.ui.TooltipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 
 * Welcome Screen
 * 
 */
public final class WelcomePanel extends JPanel {

	/**
	 * For the login path, session must be a MainWindowBridge, because it is cast to that type here
	 * and again by the login link listener.
	 */
	MainWindow session;
	Window owner;
	/**
	 * Each form field stays null until its form is first shown. At most one is created in the
	 * constructor; the others are created on the first click of their link.
	 */
	CreateAccountPanel createAccountPanel;
	PasswordResetPanel resetPasswordPanel;
	public LoginPanel loginPanel;
	
	TooltipManager guiHelper;
	JPanel cardPanel;
	
	/**
	 * Creates new form WelcomePanel
	 * @param parent 
	 * @param session 
	 */
	
	public WelcomePanel(Window parent, MainWindow session) {
    	this.guiHelper = new TooltipManager();
		this.owner = parent;
		this.session = session;
		// initComponents must run first, because it creates cardPanel and the link labels used
		// below.
		this.initComponents();
		String uid;
		// A null or empty stored user id is treated as a first run, so the create account form is
		// shown. Any other value opens the login form instead.
		if((uid = EldanexClient.getInstance().getPref("USERID", "")) == null || uid.isEmpty()) {
			this.createAccountPanel = new CreateAccountPanel(parent, this.session);
			this.cardPanel.add(this.createAccountPanel, BorderLayout.CENTER);
			this.guiHelper.setCompletionListener(this.createAccountPanel);
		}
		else {
			this.loginPanel = new LoginPanel(parent, ((MainWindowBridge) this.session).host);
			this.cardPanel.add(this.loginPanel, BorderLayout.CENTER);
			this.guiHelper.setCompletionListener(this.loginPanel);
		}
		
		// Boolean.parseBoolean is true only for "true" in any letter case. With "true" passed as
		// the fallback, tips are on unless the stored text is something else.
		boolean isEnabled = Boolean.parseBoolean(EldanexClient.getInstance().getPref("DISPLAYAUTOTIPS", "true"));
		if(isEnabled) {

	    	this.guiHelper.clearTips();
			this.guiHelper.addTip(this.loginLink, "Click to view the login form.");
			this.guiHelper.addTip(this.createAccountLink, "Click to view the new account form.");
			this.guiHelper.addTip(this.resetPasswordLink, "Click to reset your password.");
			this.guiHelper.addTip(this.learnMoreLink, "Click to learn more about Eldanex.");
			this.guiHelper.setDelay(2000);
	    	this.guiHelper.start();
		}	    
	}

	/**
	 * Initializes the components
	 */
	private void initComponents() {
		linkPanel = new JPanel();
		logoLabel = new JLabel();
		loginLink = new JLabel();
		createAccountLink = new JLabel();
		resetPasswordLink = new JLabel();
		learnMoreLink = new JLabel();
		cardPanel = new JPanel();
		
		this.setLayout(new BorderLayout());

		linkPanel.setBackground(new Color(255, 255, 255));

		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The logo is loaded from the root of the classpath, so the image file must be packaged
		// with the classes.
		logoLabel.setIcon(new ImageIcon(getClass().getResource("/icons/logo/logo48.png")));
		logoLabel.setToolTipText("Go to Eldanex site.");
		logoLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		logoLabel.setIconTextGap(0);
		logoLabel.addMouseListener(new LogoMouseListener(this));
		linkPanel.add(logoLabel);

		loginLink.setFont(new Font("Tahoma", Font.PLAIN, 12));
		loginLink.setForeground(new Color(51, 102, 255));
		// Blue, HTML-underlined text makes these labels look like hyperlinks, and their listeners
		// supply the hand cursor on hover.
		loginLink.setText("<html><u>Login</u></html>");
		loginLink.setToolTipText("Login to Eldanex");
		loginLink.addMouseListener(new LoginLinkListener(this));
		linkPanel.add(loginLink);

		createAccountLink.setFont(new Font("Tahoma", Font.PLAIN, 12));
		createAccountLink.setForeground(new Color(51, 102, 255));
		createAccountLink.setText("<html><u>Create Account</u></html>");
		createAccountLink.setToolTipText("Create a FREE account. No Credit card required.");
		createAccountLink.addMouseListener(new CreateAccountLinkListener(this));
		linkPanel.add(createAccountLink);

		resetPasswordLink.setFont(new Font("Tahoma", Font.PLAIN, 12));
		resetPasswordLink.setForeground(new Color(51, 102, 255));
		resetPasswordLink.setText("<html><u>Reset Password</u></html>");
		resetPasswordLink.setToolTipText("Reset your password, in case you have forgotten it.");
		resetPasswordLink.addMouseListener(new ResetPasswordLinkListener(this));
		linkPanel.add(resetPasswordLink);

		learnMoreLink.setFont(new Font("Tahoma", Font.PLAIN, 12));
		learnMoreLink.setForeground(new Color(51, 102, 255));
		learnMoreLink.setText("<html><u>Learn More</u></html>");
		learnMoreLink.setToolTipText("What is Eldanex?");
		learnMoreLink.addMouseListener(new LearnMoreLinkListener(this));
		linkPanel.add(learnMoreLink);

		this.add(linkPanel, BorderLayout.NORTH);
		
		cardPanel.setLayout(new BorderLayout());
		this.add(cardPanel, BorderLayout.CENTER);
	}

	// Variables declaration - do not modify
	private JLabel createAccountLink;
	private JLabel learnMoreLink;
	private JLabel loginLink;
	private JLabel logoLabel;
	private JPanel linkPanel;
	private JLabel resetPasswordLink;

	// End of variables declaration

}
