/*
 * A wizard page that collects an account name, a personal name, an email address and a password,
 * stacked in one column with GridBagLayout. Next does not move to a page directly. getNextPage
 * marks the page busy, starts an AccountTestWorker and returns null. The worker later writes
 * sendSucceeded, receiveSucceeded and settings back into this panel's package-visible fields.
 * Those two flags then decide the buttons: Next is enabled only while the name is filled in and
 * neither test has succeeded, Finish only once both have. onFinish then starts a SyncThread in the
 * background.
 */
package com.torlevel.eldanex.account;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.tour.TourPanel;

/**
 * The Class AccountPanel.
 */
public final class AccountPanel extends TourPanel {

	/** The send succeeded. */
	boolean sendSucceeded = false;
	
	/** The receive succeeded. */
	boolean receiveSucceeded = false;
	
	/** The settings. */
	Map settings;
	
	/** The account name field. */
	JTextField accountNameField;
	
	/** The info area. */
	private JTextArea infoArea;
	
	/** The name label. */
	private JLabel nameLabel;
	
	/** The name hint label. */
	private JLabel nameHintLabel;

	/** The personal name field. */
	JTextField personalNameField;
	
	/** The email label. */
	private JLabel emailLabel;
	
	/** The email field. */
	JTextField emailField;
	
	/** The password label. */
	private JLabel passwordLabel;

	/** The password field. */
	JPasswordField passwordField;
	
	/** The filler. */
	private JLabel filler;
	
	
	/**
	 * Instantiates a new account panel.
	 *
	 * @param host the host
	 */
	public AccountPanel(MainView host) {
		super(host);
		
		infoArea = new JTextArea();
		nameLabel = new JLabel();
		accountNameField = new JTextField();
		nameHintLabel = new JLabel();
		personalNameField = new JTextField();
		emailLabel = new JLabel();
		emailField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		filler = new JLabel();
		
		this.setBackground(new java.awt.Color(255, 255, 255));
		setLayout(new GridBagLayout());

		infoArea.setEditable(false);
		// The font is derived one point larger than the text area's default, so a 12-point default
		// becomes 13.
		infoArea.setFont(infoArea.getFont().deriveFont(infoArea.getFont().getSize() + 1f));
		infoArea.setLineWrap(true);
		infoArea.setRows(4);
		infoArea.setText("Connect your email account with Eldanex. This will allow you to send and receive emails and files directly with Eldanex. Your account information is not sent anywhere. It stays on this computer.");
		infoArea.setWrapStyleWord(true);
		// Each component gets gridx 0 and the default relative gridy, so every add call places it
		// in the row below the previous one and the order of the add calls is the visual order.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		add(infoArea, gridBagConstraints);
  
		nameLabel.setText("Enter a name for this account");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		add(nameLabel, gridBagConstraints);

		// The listener refreshes the wizard buttons when focus leaves the name field. While the
		// name is empty, it pulls focus back.
		accountNameField.addFocusListener(new NameFocusListener(this));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		// A horizontal weight lets this field take up the extra width when the dialog is wider
		// than the fields' preferred sizes.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		add(accountNameField, gridBagConstraints);

		nameHintLabel.setText("Enter your first and last name");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 5, 5, 0);
		add(nameHintLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		add(personalNameField, gridBagConstraints);

		emailLabel.setText("Enter email id that you use to log in to your account");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 5, 5, 0);
		add(emailLabel, gridBagConstraints);

		// The 20 columns give the email field its preferred width. Its horizontal fill still
		// stretches it to the column width.
		emailField.setColumns(20);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		add(emailField, gridBagConstraints);

		passwordLabel.setText("Enter your email account password.");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 5, 5, 0);
		add(passwordLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		add(passwordField, gridBagConstraints);

		// The empty filler takes all spare width and height through weightx and weighty 1.0, which
		// keeps the labelled fields packed at the top.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(filler, gridBagConstraints);
		
		// This asks for focus in the name field, so the name can be typed first.
		accountNameField.requestFocusInWindow();
	}

	/* (non-Javadoc)
	 * @see com.torlevel.eldanex.tour.TourPanel#getNextPage()
	 */
	@Override
	protected final TourPanel getNextPage() {
		// The page stays busy until AccountTestWorker.done clears the flag on the event thread.
		this.setBusy(true);
		
		// Test here.
		AccountTestWorker test = new AccountTestWorker(this);
		test.execute();
		
		// Null stands for no page to move to yet. The worker's done navigates to an
		// EmailAccountPanel when the test fails and the name is set.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.torlevel.eldanex.tour.TourPanel#canGoBack()
	 */
	@Override
	protected final boolean canGoBack() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.torlevel.eldanex.tour.TourPanel#canGoNext()
	 */
	@Override
	protected final boolean canGoNext() {
		// Any exception while reading the field leaves name false, which keeps Next disabled.
		boolean name = false;
		try {
			if (this.accountNameField.getText() != null && !this.accountNameField.getText().isEmpty()) {
				name = true;
			}
		} catch (Exception ex) {
		}
		
		// Next needs both flags false and a name. For example, name "Work" before any test gives
		// true, while the same name after a successful send gives false. This also stops done from
		// opening the manual settings page once sending has worked.
		if (!sendSucceeded && !receiveSucceeded) {
			if (name) {
				return true;
			}
		}
		
		return false;
	}

	/* (non-Javadoc)
	 * @see com.torlevel.eldanex.tour.TourPanel#isFinishEnabled()
	 */
	@Override
	protected final boolean isFinishEnabled() {
		// The non-short-circuit & gives the same result as && here, because both operands are
		// plain fields.
		return receiveSucceeded & sendSucceeded;
	}

	/* (non-Javadoc)
	 * @see com.torlevel.eldanex.tour.TourPanel#onShow()
	 */
	@Override
	public final void onShow() {
	}

	/* (non-Javadoc)
	 * @see com.torlevel.eldanex.tour.TourPanel#getTitle()
	 */
	@Override
	protected final String getTitle() {
		return "Quick Email Account Setup";
	}

	/* (non-Javadoc)
	 * @see com.torlevel.eldanex.tour.TourPanel#onFinish()
	 */
	@Override
	protected final void onFinish() {
		// The sync runs only after both tests have passed, and on its own thread so the dialog
		// does not wait on the mail servers.
		if (this.receiveSucceeded && this.sendSucceeded) {
			SyncThread syncer = new SyncThread(this);
			syncer.start();
		}
	}
	
}
