/*
 * Builds the password reset form: email, reminder question, answer and new password fields, a
 * Reset via email checkbox, a red message area and a RESET button. Its package-visible fields are
 * shared with two listeners. ResetCheckListener enables or disables the reminder inputs, and
 * ResetButtonActionListener validates them, updates recovery data, logs in and writes messages
 * back. onComplete, from CompletionListener, shows tooltips across the form when the
 * DISPLAYAUTOTIPS preference allows.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.transfer.EldanexService;
import com.jallevel.common.model.SecurityQuestions;
import com.jallevel.common.ui.CompletionListener;
import com.jallevel.common.ui.TooltipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

@SuppressWarnings("serial")
public final class ResetPanel extends JPanel implements CompletionListener {
	/**
	 * The window that ResetButtonActionListener hides after a successful login; this panel only
	 * stores it.
	 */
	Window window;
	/**
	 * Supplies the wait cursor calls and buildMainWindow that ResetButtonActionListener uses.
	 */
	MainWindow controller;
	private TooltipManager autoTips = new TooltipManager();
	/**
	 * When this is selected, ResetButtonActionListener skips the password, question and answer
	 * checks, and ResetCheckListener disables those three inputs.
	 */
	JCheckBox resetViaEmailBox;
	/**
	 * Holds SecurityQuestions.QUESTIONS once the constructor ends; the selected item's toString is
	 * what gets validated and sent as the question.
	 */
	JComboBox reminderBox;
	private JLabel emailLabel;
	private JLabel passwordLabel;
	private JLabel reminderLabel;
	private JLabel answerLabel;
	private JPanel passwordPanel;
	private JPanel buttonPanel;
	JTextField emailField;
	private JTextField dummyField;
	/**
	 * Its text is sent to updateRecovery and then used for the login, even when Reset via email is
	 * ticked and the field is disabled.
	 */
	JTextField passwordField;
	JTextField answerField;
	private JButton resetButton;
	/**
	 * Starts out showing a hint. ResetButtonActionListener overwrites it with validation messages
	 * or the text of any service exception.
	 */
	JTextArea messageArea;

	public ResetPanel(final Window window, final MainWindow controller) {
		this.window = window;
		this.controller = controller;
		this.dummyField = new JTextField();
		this.passwordPanel = new JPanel();
		this.emailLabel = new JLabel();
		this.emailField = new JTextField();
		this.passwordLabel = new JLabel();
		this.passwordField = new JTextField();
		this.reminderLabel = new JLabel();
		this.reminderBox = new JComboBox();
		this.answerLabel = new JLabel();
		this.answerField = new JTextField();
		this.resetViaEmailBox = new JCheckBox();
		this.messageArea = new JTextArea();
		this.buttonPanel = new JPanel();
		this.resetButton = new JButton();
		this.dummyField.setText("jTextField4");
		// The same white, 255, 255, 255, is set on this panel, the inner panel, the checkbox and
		// the button panel, so the form reads as one surface.
		setBackground(new Color(255, 255, 255));
		// A titled border with an empty title still draws its frame around the whole panel.
		setBorder(BorderFactory.createTitledBorder(""));
		setLayout(new BorderLayout());
		this.passwordPanel.setBackground(new Color(255, 255, 255));
		this.passwordPanel.setBorder(BorderFactory.createTitledBorder("Password Reset"));
		this.emailLabel.setText("Email");
		this.emailField.setToolTipText("Type your email address.");
		this.passwordLabel.setText("New Password");
		this.passwordField.setToolTipText("Type your new password.");
		this.reminderLabel.setText("Reminder");
		// This model is replaced at the end of the constructor by SecurityQuestions.QUESTIONS, so
		// edits to this list are never shown.
		this.reminderBox.setModel(new DefaultComboBoxModel(new String[] { "What is your father's middle name?",
				"What is your mother's maiden name?", "What is your pet's name?",
				"What was your first teacher's name?", "What make was your first car or bike?",
				"What was your first phone number?", "What is your library card number?",
				"Where did you first meet your spouse?" }));
		this.reminderBox.setToolTipText("Select a password reminder question.");
		this.answerLabel.setText("Answer");
		this.answerField.setToolTipText("The the answer to the reminder question.");
		this.resetViaEmailBox.setBackground(new Color(255, 255, 255));
		this.resetViaEmailBox.setText("Reset via email");
		this.resetViaEmailBox.setToolTipText("Select this options if you have forgotten your reminder question/answer.");
		// The checkbox starts unticked, and this listener runs only when it is actioned, so the
		// reminder inputs start enabled.
		this.resetViaEmailBox.addActionListener(new ResetCheckListener(this));
		this.messageArea.setEditable(false);
		this.messageArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
		this.messageArea.setForeground(new Color(255, 0, 0));
		this.messageArea.setLineWrap(true);
		// Three rows with word wrap give the hint and error messages room for several lines at the
		// panel's width.
		this.messageArea.setRows(3);
		this.messageArea
				.setText("If you do not remember the reminder question and its answer then check the 'Reset via email' option. A link will be sent to  your email.");
		this.messageArea.setWrapStyleWord(true);
		// Not opaque, so the white panel behind it shows through instead of the text area's own
		// background.
		this.messageArea.setOpaque(false);
		// A GroupLayout works only for the container it was built with, so it is created for
		// passwordPanel and installed on that same panel.
		GroupLayout passwordPanelLayout = new GroupLayout(this.passwordPanel);
		this.passwordPanel.setLayout(passwordPanelLayout);
		// Each label shares a row with its field, and the answer and password labels share a
		// column so both fields start at the same x. 64 and 43 are fixed pixel gaps. For the
		// reminder box, 0, DEFAULT_SIZE, Short.MAX_VALUE lets it shrink to zero and grow without
		// limit. The message area spans the full width.
		passwordPanelLayout.setHorizontalGroup(passwordPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(passwordPanelLayout
						.createSequentialGroup()
						.addGroup(
								passwordPanelLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(
												passwordPanelLayout.createSequentialGroup()
														.addComponent(this.emailLabel).addGap(64, 64, 64)
														.addComponent(this.emailField))
										.addGroup(
												passwordPanelLayout.createSequentialGroup()
														.addComponent(this.reminderLabel).addGap(43, 43, 43)
														.addComponent(this.reminderBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addGroup(
												passwordPanelLayout
														.createSequentialGroup()
														.addGroup(
																passwordPanelLayout
																		.createParallelGroup(
																				GroupLayout.Alignment.LEADING)
																		.addComponent(this.answerLabel)
																		.addComponent(this.passwordLabel)).addGap(18, 18, 18)
														.addGroup(
																passwordPanelLayout
																		.createParallelGroup(
																				GroupLayout.Alignment.LEADING)
																		.addComponent(this.passwordField)
																		.addComponent(this.answerField)))
										.addComponent(this.resetViaEmailBox)).addContainerGap())
				.addComponent(this.messageArea));
		// Rows stack as email, reminder, answer, password, checkbox, message. For each field,
		// PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE fixes its height at the preferred size. The
		// trailing gap is at least 29 pixels and can grow to Short.MAX_VALUE.
		passwordPanelLayout.setVerticalGroup(passwordPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						passwordPanelLayout
								.createSequentialGroup()
								.addGroup(
										passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(this.emailLabel)
												.addComponent(this.emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(this.reminderLabel)
												.addComponent(this.reminderBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(this.answerLabel)
												.addComponent(this.answerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(this.passwordLabel)
												.addComponent(this.passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.resetViaEmailBox)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(this.messageArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(29, Short.MAX_VALUE)));
		// "Center" and "South" are the BorderLayout constants, so the form fills the space above
		// the button row.
		add(this.passwordPanel, "Center");
		this.buttonPanel.setBackground(new Color(255, 255, 255));
		this.resetButton.setText("RESET");
		this.resetButton.setToolTipText("Click this button to send reset request.");
		// This mouse listener's click handler does nothing; the reset runs only through the action
		// listener added next.
		this.resetButton.addMouseListener(new ResetButtonMouseListener(this));
		this.resetButton.addActionListener(new ResetButtonActionListener(this));
		this.buttonPanel.add(this.resetButton);
		add(this.buttonPanel, "South");
		// Runs after everything else. A DefaultComboBoxModel built from an array selects its first
		// entry, so the first question starts selected.
		this.reminderBox.setModel(new DefaultComboBoxModel(SecurityQuestions.QUESTIONS));
	}

	@Override
	public final void onComplete() {
		// Shows nothing unless DISPLAYAUTOTIPS parses as true, and a missing preference counts as
		// "true". Tips are added between clearTips() and start() in the order listed, and two of them
		// attach to the checkbox.
		if (!Boolean.parseBoolean(EldanexService.getInstance().getPreference("DISPLAYAUTOTIPS", "true"))) {
			return;
		}
		this.autoTips.clearTips();
		this.autoTips.addTip(this.emailField, "Enter your email above.");
		this.autoTips.addTip(this.reminderBox,
				"You can either choose the reminder option to change password instantly.");
		this.autoTips.addTip(this.resetViaEmailBox, "Or request a password reset link via email.");
		this.autoTips.addTip(this.resetViaEmailBox, "This option can be used once per day.");
		this.autoTips.addTip(this.resetButton, "Click this button when ready.");
		this.autoTips.start();
	}
}
