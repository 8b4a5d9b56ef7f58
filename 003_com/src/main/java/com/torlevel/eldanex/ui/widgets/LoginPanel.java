/*
 * Builds the login form: email and password fields, a read-only red status area, a remember
 * checkbox and a login button. It runs the login through SessionManager. Enter in the password
 * field and the button both reach attemptLogin through small listener classes. The constructor
 * prefills the fields from Preferences when the remember flag is set, then starts a queue of field
 * tips; onQueueEmpty rebuilds and restarts that queue when auto tips are enabled. attemptLogin
 * brackets its work with MainView showPanel and hidePanel and reports each outcome in the status
 * area.
 */
package com.torlevel.eldanex.ui.widgets;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.jallevel.common.ui.Finishable;
import com.jallevel.common.ui.ToolTipQueue;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A login panel for user to enter credential.
 * 
 */
@SuppressWarnings("serial")
public final class LoginPanel extends javax.swing.JPanel implements Finishable 
{
	/**
	 * Window hidden after a successful login.
	 */
	private Window window;	
	/**
	 * Receives showPanel and hidePanel around each attempt, and closeTab on success.
	 */
	private MainView context;
	/**
	 * Counts down only for attempts that end in an exception other than NullPointerException. A
	 * plain false from login, or an NPE, leaves it unchanged; at 0 the login button is disabled.
	 */
	private int remainingAttempts = 5;
	/**
	 * Tip queue for this form's own controls, separate from the WelcomePanel queue.
	 */
	private ToolTipQueue tooltips = new ToolTipQueue();

	/**
	 * attemptLogin reads the current contents of these public fields at call time.
	 */
	public JPasswordField passwordField;
	public JTextField emailField;

	private JLabel emailLabel;
	private JLabel passwordLabel;

	private JCheckBox rememberCheckBox;
	private JTextArea statusArea;

	private JPanel inputPanel;
	private JPanel buttonPanel;
	private JPanel statusPanel;
	private JPanel centerPanel;

	private JButton loginButton;

	public LoginPanel(Window window, MainView context) 
	{
		this.window = window;
		this.context = context;

		centerPanel = new javax.swing.JPanel();
		inputPanel = new javax.swing.JPanel();
		emailLabel = new javax.swing.JLabel();
		emailField = new javax.swing.JTextField();
		passwordLabel = new javax.swing.JLabel();
		passwordField = new javax.swing.JPasswordField();
		statusPanel = new javax.swing.JPanel();
		statusArea = new javax.swing.JTextArea();
		buttonPanel = new javax.swing.JPanel();
		rememberCheckBox = new javax.swing.JCheckBox();
		loginButton = new javax.swing.JButton();

		this.setBackground(new java.awt.Color(255, 255, 255));
		this.setBorder(
				javax.swing.BorderFactory
				.createTitledBorder(""));
		this.setLayout(new java.awt.BorderLayout());

		centerPanel.setLayout(new java.awt.BorderLayout());

		inputPanel.setBackground(new java.awt.Color(255, 255, 255));
		inputPanel
		.setBorder(javax.swing.BorderFactory
				.createTitledBorder("Login"));
		// getBundle and getString throw MissingResourceException if the bundle or a key is
		// missing. Nothing here catches it, so construction fails; WelcomePanel catches exceptions
		// around each creation.
		ResourceBundle bundle = ResourceBundle
				.getBundle("resources/Bundle");
		emailLabel.setText(bundle.getString("login.input.EMAIL"));
		emailLabel.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);

		emailField.setToolTipText(bundle.getString("login.input.EMAIL.tooltip"));

		passwordLabel.setText(bundle.getString("login.label.password"));
		passwordField.setToolTipText(bundle.getString("login.input.password.tooltip"));
		// Only the password field submits on Enter; Enter in the email field does nothing.
		passwordField.addKeyListener(new EnterKeyListener(this));

		javax.swing.GroupLayout inputPanelLayout = new javax.swing.GroupLayout(
				inputPanel);
		inputPanel.setLayout(inputPanelLayout);
		inputPanelLayout
		.setHorizontalGroup(inputPanelLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						inputPanelLayout
						.createSequentialGroup()
						.addGroup(
								inputPanelLayout
								.createParallelGroup(
										javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(passwordLabel)
								.addComponent(emailLabel))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												inputPanelLayout
												.createParallelGroup(
														javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(passwordField)
														.addComponent(emailField))));
		// Vertically, the layout places a 3-pixel top gap, the email row, a related gap, the
		// password row, and then a container gap that takes any extra height. Both fields stay at
		// their preferred height.
		inputPanelLayout
		.setVerticalGroup(inputPanelLayout
				.createParallelGroup(
						javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								inputPanelLayout
								.createSequentialGroup()
								.addGap(3,3,3)
								.addGroup(
										inputPanelLayout
										.createParallelGroup(
												javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(
														emailLabel)
														.addComponent(
																emailField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				inputPanelLayout
																				.createParallelGroup(
																						javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								passwordLabel)
																								.addComponent(
																										passwordField,
																										javax.swing.GroupLayout.PREFERRED_SIZE,
																										javax.swing.GroupLayout.DEFAULT_SIZE,
																										javax.swing.GroupLayout.PREFERRED_SIZE))
																										.addContainerGap(
																												javax.swing.GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)));

		centerPanel.add(inputPanel, java.awt.BorderLayout.NORTH);

		statusPanel.setBackground(new java.awt.Color(255, 255, 255));
		statusPanel
		.setBorder(javax.swing.BorderFactory
				.createTitledBorder("Status"));
		statusPanel.setLayout(new java.awt.BorderLayout());

		statusArea.setEditable(false);

		// One point larger than the current font.
		statusArea
		.setFont(statusArea.getFont().deriveFont(
				statusArea.getFont().getSize() + 1f));
		statusArea.setForeground(new java.awt.Color(255, 0, 0));
		statusArea.setLineWrap(true);
		// Three rows tall; long messages wrap at word boundaries.
		statusArea.setRows(3);
		statusArea.setText(bundle
				.getString("login.status.enteraccountinfo"));
		statusArea.setWrapStyleWord(true);
		statusArea.setOpaque(false);
		statusPanel.add(statusArea, java.awt.BorderLayout.CENTER);

		centerPanel.add(statusPanel, java.awt.BorderLayout.CENTER);

		this.add(centerPanel, java.awt.BorderLayout.CENTER);

		buttonPanel.setBackground(new java.awt.Color(255, 255, 255));
		buttonPanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT));

		rememberCheckBox.setBackground(new java.awt.Color(255, 255, 255));
		// Checked by default. Because a false flag skips the block at 349, the box starts checked
		// even when the saved flag is false.
		rememberCheckBox.setSelected(true);
		rememberCheckBox.setText(bundle.getString("login.input.remember"));
		rememberCheckBox.setActionCommand("Remember my ID and password.");
		rememberCheckBox.addActionListener(new RememberActionListener(this));

		buttonPanel.add(rememberCheckBox);

		loginButton.setText(bundle.getString("login.input.loginbutton"));
		loginButton.addActionListener(new LoginActionListener(this));

		buttonPanel.add(loginButton);

		this.add(buttonPanel, java.awt.BorderLayout.SOUTH);
		
		// Set the default state - remember the user name and password.
		emailField.grabFocus();
		// Any exception from Preferences.get leaves remember false, so the form starts empty.
		boolean remember = false;
		try
		{
			remember = Boolean.parseBoolean(Preferences.get(ProtocolKeys.remember, "false"));
		}catch(Exception e)
		{			
		}

		if(remember)
		{
			// The stored email and password fill the fields only when the flag parses as true;
			// parseBoolean gives true only for "true", ignoring case.
			emailField.setText(Preferences.get(ProtocolKeys.email, ""));
			passwordField.setText(Preferences.get(ProtocolKeys.password, ""));
			rememberCheckBox.setSelected(remember);
		}	
		// Starts the tip queue as soon as the form is built.
		onQueueEmpty();	
	}

	@Override
	public void onQueueEmpty()
	{
		// The default is "true", so tips show unless the preference holds some value other than
		// true.
		if(Boolean.parseBoolean(Preferences.get(ProtocolKeys.displayAutoTips, "true")))
		{
			// Clearing first keeps repeated calls from queuing the same five tips twice.
			tooltips.clear();

			tooltips.enqueue(emailField, AccountManager.getString("login.tooltip.uid"));
			tooltips.enqueue(passwordField, AccountManager.getString("login.tooltip.pwd"));
			tooltips.enqueue(statusArea, AccountManager.getString("login.tooltip.status"));
			tooltips.enqueue(rememberCheckBox, AccountManager.getString("login.tooltip.savelogin"));
			tooltips.enqueue(loginButton, AccountManager.getString("login.tooltip.btn"));
			tooltips.start();		
		}
	}

	/**
	 * Attempt a login.
	 * @return TRUE - success, FALSE - error; cannot login.
	 */
	public boolean attemptLogin() 
	{
		// This showPanel and the hidePanel in finally run as a pair on every path, whichever
		// branch ends the attempt.
		context.showPanel(this);		
		statusArea.setText(AccountManager.getString("login.status.validating"));
		
		boolean success = false;
		try 
		{
			// getPassword returns a char array, which valueOf turns into a String. The email is
			// passed as typed, untrimmed.
			String password = String.valueOf(passwordField.getPassword());
			String email = emailField.getText();

			// There are three outcomes. True takes the success path. False shows error1 and counts
			// no attempt. An exception goes to one of the catch branches.
			if(SessionManager.getInstance().login(email, password))
			{				
				success = true;
				statusArea.setText(AccountManager.getString("login.status.starting"));
									
				// The tab is closed and the window hidden before the remember flag is saved. The
				// flag is written only here, so a failed login never changes it.
				context.closeTab();
				window.setVisible(false);		
				Preferences.put(ProtocolKeys.remember, Boolean.toString(rememberCheckBox.isSelected()));
			} 					
			else 
			{
				statusArea.setText(AccountManager.getString("login.status.error1"));
			}
		} 
		catch(NullPointerException npe)
		{
			statusArea.setText(AccountManager.getString("login.status.error2"));	
		}
		catch (Exception e) 
		{				
			// Shows the exception's own message. Example: starting from 5, the fifth such failure
			// brings the count to 0, error3 replaces the message and the button is disabled.
			statusArea.setText(e.getMessage());
			remainingAttempts--;
			if (remainingAttempts <= 0) 
			{					
				statusArea.setText(AccountManager.getString("login.status.error3"));
				loginButton.setEnabled(false);
			}
		}
		finally
		{
			context.hidePanel(this);
		}

		// True only when login returned true.
		return success;
	}
}
