/*
 * Account-creation form. It builds the Swing fields, the hint queue and a terms row, and routes
 * listener events to static handlers that take the panel as their first argument. The create
 * button stays disabled until the terms box is checked. A click checks each field in order and
 * stops at the first failure, moving focus there and usually writing a message to the note area.
 * If all checks pass, it creates the account with any unconsumed license from LicenseManager,
 * marks that license consumed and logs in. Each attempt that passes the checks lowers an attempt
 * counter, and at zero the button is disabled.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.license.LicenseManager;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.jallevel.common.csv.SecurityQuestions;
import com.jallevel.common.ui.EmailVerifier;
import com.jallevel.common.ui.Finishable;
import com.jallevel.common.ui.LengthPatternVerifier;
import com.jallevel.common.ui.ToolTipQueue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;

public final class CreateAccountPanel extends JPanel implements Finishable {
	
	/**
	 * Parent window: it owns and centres the terms dialog, and it is hidden once account creation
	 * and login both succeed.
	 */
	Window owner;
	/**
	 * Receives showPanel and hidePanel around every create click, and closeTab after a successful
	 * login.
	 */
	MainView controller;
	
	// Remaining account creation attempts
	int failedAttempts = 5;
	
	// Hint queue
	private ToolTipQueue validator = new ToolTipQueue();
	
	/**
	 * Starts disabled and is enabled only while the terms box is selected; it is also disabled
	 * when the attempt counter reaches zero.
	 */
	JButton createButton;
	JCheckBox termsCheckBox;
	/**
	 * Holds the reminder questions; the selected text is both checked and sent as the account's
	 * question.
	 */
	JComboBox<String> reminderCombo;
	private JLabel firstNameLabel;
	private JLabel lastNameLabel;
	private JLabel emailLabel;
	private JLabel passwordLabel;
	private JLabel reminderLabel;
	private JLabel answerLabel;
	private JPanel accountPanel;
	private JPanel termsPanel;
	JTextField firstNameField;
	JTextField lastNameField;
	JTextField emailField;
	private JTextField spareField;
	private JLabel noteLabel;
	/**
	 * Password and answer come from password fields; their contents become Strings when sent to
	 * the session manager and at login.
	 */
	JPasswordField passwordField;
	JPasswordField answerField;
	/**
	 * Read-only red text area used as the message line; validation errors, exception messages and
	 * the lockout notice replace its first guidance text.
	 */
	JTextArea noteArea;
	private JLabel termsLink;
	
    /** Creates new form CreateAccountPanel */
    public CreateAccountPanel(Window parent, MainView controller) {
    	
        this.owner = parent;
        this.controller = controller;
        this.initComponents();
        
    }
    

	/**
	 * Hints run only when the displayAutoTips preference parses as true; a missing preference
	 * counts as true, while any other text, such as yes, turns them off.
	 */
	@Override
	public final void onQueueEmpty() {
		
		// Check setting
		final boolean showHints = Boolean.parseBoolean(
				Preferences.get(ProtocolKeys.displayAutoTips, "true"));
		
		if (showHints) {
		
		 	// Queue the hints
		 	this.validator.clear();
		 	// Queued in screen order, so once start is called the hints go from the email field
		 	// down to the create button.
		 	this.validator.enqueue(this.emailField, 
		 	"Enter your name and email above. Double check your email address.");
		 	this.validator.enqueue(this.passwordField, 
		 	"Remember or save your reminder question and answer in a safe place.");
		 	this.validator.enqueue(this.termsCheckBox, 
		 	"Read the terms and check here if you agree.");
		 	this.validator.enqueue(this.createButton, 
		 	"Click this button to create your new account.");
		 	
		 	this.validator.start();

		}

	 }

    
   /**
   	 * Initialize form controls 
   	 */
   	private void initComponents() {
   		
        // Every component is created before any is configured, because the group layouts below
        // refer to all of them at once.
        spareField = new JTextField();
        accountPanel = new JPanel();
        firstNameLabel = new JLabel();
        firstNameField = new JTextField();
        lastNameLabel = new JLabel();
        lastNameField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        passwordLabel = new JLabel();
        reminderLabel = new JLabel();
        reminderCombo = new JComboBox<String>();
        answerLabel = new JLabel();
        noteLabel = new JLabel();
        noteArea = new JTextArea();
        passwordField = new JPasswordField();
        answerField = new JPasswordField();
        termsPanel = new JPanel();
        termsCheckBox = new JCheckBox();
        termsLink = new JLabel();
        createButton = new JButton();

        spareField.setText("jTextField4"); // NOI18N

        // The panel uses BorderLayout: the account form fills the centre and the terms row sits at
        // the bottom.
        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder("")); // NOI18N
        setPreferredSize(new Dimension(360, 360));
        setLayout(new BorderLayout());

        accountPanel.setBackground(new Color(255, 255, 255));
        accountPanel.setBorder(BorderFactory.createTitledBorder("Create Account")); // NOI18N

        firstNameLabel.setText("First Name");

        firstNameField.setToolTipText("Type your first name. This is required.");
        firstNameField.addFocusListener(new InnerFocusAdapter(this));

        lastNameLabel.setText("Last Name");

        lastNameField.setToolTipText("Type your last name. This is required.");
        lastNameField.addFocusListener(new OuterFocusAdapter(this));

        emailLabel.setText("Email");

        emailField.setToolTipText("Account with bounced/invalid email is automatically deleted."); // NOI18N

        passwordLabel.setText("Password");

        reminderLabel.setText("Reminder");

        reminderCombo.setToolTipText("Select a password reminder question.");
        reminderCombo.setMaximumSize(new Dimension(300, 20));

        answerLabel.setText("Answer");

        noteLabel.setText("Double check name & email. They cannot be changed later.");

        noteArea.setEditable(false);
        // Note text is one point larger than the area's default font.
        noteArea.setFont(noteArea.getFont().deriveFont(noteArea.getFont().getSize() + 1.0F)); // NOI18N
        noteArea.setForeground(new Color(255, 0, 0));
        noteArea.setLineWrap(true);
        noteArea.setRows(3);
        noteArea.setText("All fields are required. Account with invalid/bounced email is automatically deleted. Add admin@eldanex.com to your email address book to ensure delivery.");
        noteArea.setWrapStyleWord(true);
        noteArea.setOpaque(false);

        answerField.setToolTipText("Answer will be used to reset or change your password.");


        // Horizontally: a label column, an 18 pixel gap, then a field column whose fields stretch
        // to one width; the note label and note area span both columns.
        final GroupLayout accountPanelLayout = new GroupLayout(accountPanel);
        accountPanel.setLayout(accountPanelLayout);
        accountPanelLayout.setHorizontalGroup(
            accountPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(accountPanelLayout.createSequentialGroup()
                .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(accountPanelLayout.createSequentialGroup()
                        .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lastNameLabel)
                            .addComponent(emailLabel)
                            .addComponent(passwordLabel)
                            .addComponent(answerLabel)
                            .addComponent(firstNameLabel)
                            .addComponent(reminderLabel))
                        .addGap(18, 18, 18)
                        .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(emailField, GroupLayout.Alignment.LEADING)
                            .addComponent(lastNameField, GroupLayout.Alignment.LEADING)
                            .addComponent(firstNameField, GroupLayout.Alignment.LEADING)
                            .addComponent(passwordField)
                            .addComponent(answerField, GroupLayout.Alignment.LEADING)
                            .addComponent(reminderCombo, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(noteLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(noteArea))
                .addContainerGap())
        );
        // Vertically: each label shares a baseline with its field, related gaps separate the rows,
        // and at least 88 pixels of growable space follow the note area.
        accountPanelLayout.setVerticalGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(accountPanelLayout.createSequentialGroup()
                .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(firstNameLabel)
                    .addComponent(firstNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lastNameLabel)
                    .addComponent(lastNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(emailLabel)
                    .addComponent(emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(passwordLabel)
                    .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(reminderLabel)
                    .addComponent(reminderCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(accountPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(answerLabel)
                    .addComponent(answerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(noteLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(noteArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(88, Short.MAX_VALUE))
        );

        add(accountPanel, BorderLayout.CENTER);

        termsPanel.setBackground(new Color(255, 255, 255));
        // A left-aligned flow with 2 pixel gaps keeps the check box, the link and the button on
        // one row while the width allows.
        termsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

        termsCheckBox.setBackground(new Color(255, 255, 255));
        termsCheckBox.setText("I have read and agree to the");
        termsCheckBox.addChangeListener(new ChangeEventForwarder(this));
        termsPanel.add(termsCheckBox);

        termsLink.setForeground(new Color(51, 102, 255));
        termsLink.setText("<html><u>Terms of Service</u></html>");
        termsLink.setToolTipText("Terms of Service");
        termsLink.addMouseListener(new MouseEventForwarder(this));
        termsPanel.add(termsLink);

        createButton.setText("CREATE");
        // Disabled until the terms check box is selected.
        createButton.setEnabled(false);
        createButton.addMouseListener(new EmptyMouseClickAdapter(this));
        createButton.addActionListener(new ActionEventForwarder(this));
        termsPanel.add(createButton);

        add(termsPanel, BorderLayout.SOUTH);
        
		// DefaultComboBoxModel selects the first question at once; with an empty list the selected
		// item would be null, and the create handler's toString call would throw, ending that
		// click in its outer catch.
		this.reminderCombo.setModel(
			new DefaultComboBoxModel<String>(
				SecurityQuestions.QUESTIONS));
        
   	}

   	/**
   	 * Enable the create button only when the terms are accepted
   	 */
   	static void termsCheckBoxStateChanged(CreateAccountPanel panel, ChangeEvent event) {
   		
   		// Change events fire on rollover and press as well as on selection, so the button state is
   		// read again from isSelected each time instead of toggled.
   		if (panel.termsCheckBox.isSelected()) {
   			
   			panel.createButton.setEnabled(true);
   			return;
   			
   		}
   		
   		panel.createButton.setEnabled(false);
   		
   	}
   	
   	/**
   	 * Show the terms of service in a dialog
   	 */
   	static void termsLinkMouseClicked(CreateAccountPanel panel, MouseEvent event) {
   		
   		// JDialog is modeless by default. LicensePanel is reused read-only here, with its accept
   		// button hidden.
   		final JDialog dialog = new JDialog(panel.owner, "License Agreement");
   		// Each click builds a new modeless dialog and LicensePanel, so repeated clicks can open
   		// several copies; hiding the button row leaves the panel for viewing only.
   		final LicensePanel terms = new LicensePanel();
   		terms.buttonRow.setVisible(false);
   		dialog.getContentPane().add(terms, BorderLayout.CENTER);
   		dialog.setSize(640, 480);
   		// The size is fixed at 640 by 480 before Layouts.centerOverWindow computes the position
   		// from the dialog and its owner.
   		final Point location = Layouts.centerOverWindow(dialog, panel.owner);
   		dialog.setAlwaysOnTop(true);
   		dialog.setLocation(location);
   		dialog.setVisible(true);
   		
   	}
   	
   	/**
   	 * The hand cursor is set on the whole panel, not the button, and reset to the default on exit.
   	 */
   	static void createButtonMouseEntered(CreateAccountPanel panel, MouseEvent event) {
   		
   		panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
   		
   	}
   	
   	static void createButtonMouseExited(CreateAccountPanel panel, MouseEvent event) {
   		
   		panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   		
   	}
   	
   	/**
   	 * Validate the form and create the account
   	 */
   	static void createButtonActionPerformed(CreateAccountPanel panel, ActionEvent event) {
   		
   		try {
   			
   			// showPanel is paired with hidePanel in the outer finally, which runs on every path,
   			// including each early return after a failed check.
   			panel.controller.showPanel(panel);
   			
   			// Names must be 2 to 32 characters, each an ASCII letter, a character in U+00C0 to
   			// U+01FF, a space, an apostrophe or a hyphen; for example Anne-Marie passes, J fails
   			// on length and J2 on the pattern.
   			final LengthPatternVerifier nameValidator = new LengthPatternVerifier(2, 32, "^([ \\u00c0-\\u01ffa-zA-Z'\\-])+$");
   			
   			if (!nameValidator.verify(panel.firstNameField)) {
   				
   				panel.firstNameField.grabFocus();
   				panel.noteArea.setText("Text length must be between 2 & 32 & contain valid characters only");
   				return;
   				
   			}
   			
   			// The last name uses the same rule, but on failure only the focus moves; the note area
   			// keeps whatever text it already showed.
   			if (!nameValidator.verify(panel.lastNameField)) {
   				
   				panel.lastNameField.grabFocus();
   				return;
   				
   			}
   			
   			final EmailVerifier emailValidator = new EmailVerifier();
   			
   			if (!emailValidator.verify(panel.emailField)) {
   				
   				panel.emailField.grabFocus();
   				panel.noteArea.setText("Email is invalid or not allowed");
   				return;
   				
   			}
   			
   			// A null pattern leaves only the length rule: 4 to 32 characters.
   			final LengthPatternVerifier passwordValidator = new LengthPatternVerifier(4, 32, null);
   			
   			if (!passwordValidator.verify(panel.passwordField)) {
   				
   				panel.passwordField.grabFocus();
   				panel.noteArea.setText("Password must be between 4 & 32 characters");
   				return;
   				
   			}
   			
   			// The question is checked as text through matchesRule, since it comes from the combo
   			// box and not a text component; the rule is 5 to 100 characters.
   			final LengthPatternVerifier questionValidator = new LengthPatternVerifier(5, 100, null);
   			
   			if (!questionValidator.matchesRule(panel.reminderCombo.getSelectedItem().toString())) {
   				
   				panel.reminderCombo.grabFocus();
   				panel.noteArea.setText("Password reminder question must be between 5 & 100 characters");
   				return;
   				
   			}
   			
   			// Answer: 2 to 32 characters, with no pattern.
   			final LengthPatternVerifier answerValidator = new LengthPatternVerifier(2, 32, null);
   			
   			if (!answerValidator.verify(panel.answerField)) {
   				
   				panel.answerField.grabFocus();
   				panel.noteArea.setText("Answer must be between 2 & 32 characters");
   				return;
   				
   			}
   			
   			// Errors from license handling, account creation or login land here and show their
   			// message in the note area.
   			try {
   				
   				// Constructing the manager reads and decrypts the license file. If that fails,
   				// getLicense returns null and getStore falls back to the default store's name.
   				// getLicense also returns null for a consumed license or one whose store or
   				// version does not match.
   				final LicenseManager license = new LicenseManager();
   				
   				SessionManager.getInstance().createAccount(panel.firstNameField.getText(), panel.lastNameField.getText(), panel.emailField.getText(),
   						new String(panel.passwordField.getPassword()), panel.reminderCombo.getSelectedItem().toString(),
   						new String(panel.answerField.getPassword()), license.getLicense(), license.getStore());
   				
   				// Reached only when createAccount returns normally, so a failed creation leaves an
   				// unconsumed license usable on the next attempt.
   				license.markConsumed();
   				
   				// Logs in with the same email and password; only a true result closes the tab and
   				// hides the owner window, while false leaves the form open with no message.
   				if (SessionManager.getInstance().login(panel.emailField.getText(), new String(panel.passwordField.getPassword()))) {
   					
   					final MainView view = panel.controller;
   					panel.emailField.getText();
   					new String(panel.passwordField.getPassword());
   					view.closeTab();
   					panel.owner.setVisible(false);
   					
   				}
   				
   			} catch (Exception e) {
   				
   				panel.noteArea.setText(e.getMessage());
   				
   			} finally {
   				
   				// Runs for every attempt that passed the checks, whether it succeeded or failed;
   				// the counter starts at 5, so the fifth such attempt takes it to 0, puts the
   				// lockout text in the note area and disables the button.
   				if (--panel.failedAttempts <= 0) {
   					
   					panel.noteArea.setText("Too many failed attempts to create account. Please try again after some time.");
   					panel.createButton.setEnabled(false);
   					
   				}
   				
   			}
   			
   		} catch (Exception e) {
   			
   			// Failures outside the inner try, such as a null selected question, end the click
   			// silently.
   			return;
   			
   		} finally {
   			
   			panel.controller.hidePanel(panel);
   			
   		}
   		
   	}
   		
}
