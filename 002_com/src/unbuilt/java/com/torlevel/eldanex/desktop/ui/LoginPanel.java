/*
 * Lets a user sign in with an email and password, prefilled from stored preferences when the
 * remember flag was saved as true. The login button calls login, which asks ClientManager to check
 * the credentials and reports the outcome in the status area. On success it passes the credentials
 * to the session and hides the owning window. Failures that end in an exception count down an
 * attempt budget, and the button is disabled at zero. onComplete registers hover tips when tips
 * are enabled.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.jallevel.common.ui.CompletionListener;
import com.jallevel.common.ui.TooltipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * 
 * Login Panel. Login gets locked out after 5 failed tries.
 * 
 */
public final class LoginPanel extends JPanel implements CompletionListener {

	private Window owner;
	private MainWindow session;
	/**
	 * Starts at 5 and is lowered only in the general exception branch of login. At 0 the login
	 * button is disabled, and nothing in this class enables it again.
	 */
	private int remainingAttempts;
	private TooltipManager guiHelper;
	
	
	/** Creates new form LoginPanel
	 * @param parent
	 * @param session
	 */
	
	public LoginPanel(Window parent, MainWindow session) {
		this.remainingAttempts = 5;
    	this.guiHelper = new TooltipManager();
		this.owner = parent;
		this.session =session;
		// initComponents must run first, because it assigns the fields that are written below.
		this.initComponents();
		String isRemembered = "false";

		// Any exception while reading the REMEMBER preference is treated as "false", so the fields
		// stay empty instead of construction failing.
		try {
			isRemembered = ClientManager.getInstance().getPreference("REMEMBER", "false");
		}
		catch (Exception e) {
			isRemembered = "false";
		}
		boolean remembered = Boolean.parseBoolean(isRemembered);
		// When remembered, the stored id and password are copied into the fields. Otherwise the
		// check box keeps the ticked default set in initComponents.
		if(remembered) {
			this.emailField.setText(ClientManager.getInstance().getPreference(EldanexService.userId, ""));
			this.passwordField.setText(ClientManager.getInstance().getPreference(EldanexService.password, ""));
			this.rememberCheckBox.setSelected(remembered);
		}
	}

	/**
	 * Initializes the components
	 */
	private void initComponents() { 
		// These controls are built as locals and copied into fields at the end of this method, so
		// those fields are null until the method returns.
		JLabel lblEmail;
		JLabel lblPassword;
		JTextArea statusArea;
		JCheckBox rememberCheckBox;
		JButton btnLogin;

		GroupLayout loginGroupLayout;
		formPanel = new JPanel();
		loginPanel = new JPanel();
		lblEmail = new JLabel();
		emailField = new JTextField();
		lblPassword = new JLabel();
		passwordField = new JPasswordField();
		statusPanel = new JPanel();
		statusArea = new JTextArea();
		buttonPanel = new JPanel();
		rememberCheckBox = new JCheckBox();
		btnLogin = new JButton();

		this.setBackground(new Color(255, 255, 255));
		this.setBorder(BorderFactory.createTitledBorder(""));
		this.setLayout(new BorderLayout());

		formPanel.setLayout(new BorderLayout());

		loginPanel.setBackground(new Color(255, 255, 255));
		loginPanel.setBorder(BorderFactory.createTitledBorder("Login"));

		lblEmail.setText("Email  ");
		lblEmail.setAlignmentX(0.5F);

		emailField.setColumns(5);
		emailField.setToolTipText("Type your email address here");
		emailField.setMargin(new Insets(0, 0, 0, 0));
		emailField.setMinimumSize(new Dimension(2, 25));
		emailField.setPreferredSize(new Dimension(42, 25));

		lblPassword.setText("Password");

		passwordField.setColumns(5);
		passwordField.setToolTipText("Type your password here");
		passwordField.setMargin(new Insets(0, 0, 0, 0));
		passwordField.setMinimumSize(new Dimension(2, 25));
		passwordField.setPreferredSize(new Dimension(42, 25));
		passwordField.addKeyListener(new LoginEnterKeyListener(this));

		loginGroupLayout = new GroupLayout(loginPanel);
		loginPanel.setLayout(loginGroupLayout);
		// Labels share one column and fields another. The fields start at 228 wide and may stretch
		// up to Short.MAX_VALUE, so they take any spare width.
		loginGroupLayout.setHorizontalGroup(
				loginGroupLayout.createParallelGroup(Alignment.LEADING).addGroup(loginGroupLayout.createSequentialGroup().addGroup(loginGroupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPassword).addComponent(lblEmail)).addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(loginGroupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(passwordField, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE).addComponent(emailField, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))));
		// From the top: a 3-pixel gap, the email row, a related gap, the password row, then a
		// stretchable container gap that absorbs extra height.
		loginGroupLayout.setVerticalGroup(
				loginGroupLayout.createParallelGroup(Alignment.LEADING).addGroup(loginGroupLayout.createSequentialGroup().addGap(3, 3, 3)
						.addGroup(loginGroupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblEmail, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
								.addComponent(emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(loginGroupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblPassword).addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		formPanel.add(loginPanel, BorderLayout.NORTH);

		statusPanel.setBackground(new Color(255, 255, 255));
		statusPanel.setBorder(BorderFactory.createTitledBorder("Status"));
		statusPanel.setLayout(new BorderLayout());

		statusArea.setEditable(false);
		statusArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
		statusArea.setForeground(new Color(255, 0, 0));
		statusArea.setLineWrap(true);
		statusArea.setRows(3);
		statusArea.setText("Please enter your Eldanex account email address and password.");
		statusArea.setWrapStyleWord(true);
		statusArea.setOpaque(false);
		statusPanel.add(statusArea, BorderLayout.CENTER);

		formPanel.add(statusPanel, BorderLayout.CENTER);

		this.add(formPanel, BorderLayout.CENTER);

		buttonPanel.setBackground(new Color(255, 255, 255));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		rememberCheckBox.setBackground(new Color(255, 255, 255));
		// The box is ticked by default, so a first successful login saves REMEMBER as true unless
		// the user clears it.
		rememberCheckBox.setSelected(true);
		rememberCheckBox.setText("Remember my ID and password");
		rememberCheckBox.addActionListener(new RememberCheckListener(this));
		buttonPanel.add(rememberCheckBox);

		btnLogin.setText("LOGIN");
		btnLogin.addActionListener(new LoginButtonListener(this));
		buttonPanel.add(btnLogin);

		this.add(buttonPanel, BorderLayout.SOUTH);
		this.emailField.grabFocus();

		this.emailLabel = lblEmail;
		this.passwordLabel = lblPassword;
		this.statusArea = statusArea;
		this.rememberCheckBox = rememberCheckBox;
		this.loginButton = btnLogin;
	}

	/**
	 * This method gets info from the webservice and validates it to allow the user in
	 */
	public final void login() {
		// addItem is paired with removeItem in the finally block, so the panel leaves the session
		// on every exit: success, false return or exception.
		this.session.addItem(this);
		this.statusArea.setText("Validating. Please wait...");
		try {
			String password = String.valueOf(this.passwordField.getPassword());
			String email = this.emailField.getText();
			// A false return means the credentials were rejected. It shows a hint and does not use
			// up an attempt.
			if (ClientManager.getInstance().login(email, password)) {
				this.statusArea.setText("Starting Eldanex. Please wait...");
				this.session.showStatus(email, password);
				this.owner.setVisible(false);
				// REMEMBER is saved, as the box's current state, only after a successful login. A
				// rejected or failed attempt leaves the saved flag unchanged.
				ClientManager.getInstance().setPreference("REMEMBER", Boolean.toString(this.rememberCheckBox.isSelected()));
			}
			else {
				this.statusArea.setText("Invalid email or password. "+
						"If you have forgotten your password, then click on Reset Password to get a new one.");
			}
		}
		catch (NullPointerException npe) {
			this.statusArea.setText(
					"An error has occured while logging in.\n" +
							"Please report this issue here: http://www.sharing-app.example/contact-us");
		}
		catch (Exception e) {
			// The exception's own message is shown first and is overwritten on the last attempt.
			// Example: starting at 5, the fifth such failure brings the count to 0, shows the
			// lockout text and disables the button.
			this.statusArea.setText(e.getMessage());
			
			this.remainingAttempts--;
			if(this.remainingAttempts <=0) {
				this.statusArea.setText("Maximum failed login attempts reached.\n"
						+ "If you have forgotten your password then please click on 'Reset Password'");
				this.loginButton.setEnabled(false);
			}
		}
		finally {
			this.session.removeItem(this);
		}
	}

	/**
	 * Prepares tips
	 * @see com.jallevel.common.ui.TooltipManager#start()
	 * @see com.jallevel.common.ui.TooltipManager#addTip(Component, String)
	 * @see com.jallevel.common.ui.TooltipManager#clearTips()
	 */
	@Override
	public final void onComplete() {
		// Tips are added only when the displayAutoTips preference parses as true, with "true" as
		// the fallback passed in.
		boolean isEnabled = Boolean.parseBoolean(ClientManager.getInstance().getPreference(EldanexService.displayAutoTips, "true"));
		if(isEnabled) {
			// Existing tips are cleared first, so each call, made each time the login link shows
			// this panel, starts from an empty set.
			this.guiHelper.clearTips();
			this.guiHelper.addTip(this.emailField, "Enter the email address with which you registered.");
			this.guiHelper.addTip(this.passwordField, "Enter your password.");
			this.guiHelper.addTip(this.statusArea, "Messages are displayed here.");
			this.guiHelper.addTip(this.rememberCheckBox, "Check this box if you want Eldanex to automatically fill in the email and password when you login the next time.");
			this.guiHelper.addTip(this.loginButton, "Click this button to login.");
			this.guiHelper.start();
		}
	}

	// Variables declaration 
	private JPanel buttonPanel;
	private JButton loginButton;
	/**
	 * passwordField and emailField are public, so code outside this package can read or fill them
	 * directly.
	 */
	public JPasswordField passwordField;
	private JCheckBox rememberCheckBox;
	private JTextArea statusArea;
	public JTextField emailField;
	private JLabel passwordLabel;
	private JPanel loginPanel;
	private JLabel emailLabel;
	private JPanel statusPanel;
	private JPanel formPanel;

}
