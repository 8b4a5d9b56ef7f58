/*
 * Builds a fixed 360×360 sign-up form. Name, email, password, reminder question and answer fields
 * sit in a GroupLayout grid, and a terms checkbox, a terms link and the CREATE button run along
 * the bottom. The controls are package-visible so the listener classes can read and change them.
 * TermsCheckListener makes CREATE's enabled state follow the checkbox, CreateActionListener
 * validates the fields and writes errors into statusArea, and TermsLinkMouseListener opens the
 * license dialog. onComplete, from CompletionListener, shows guided tips when the DISPLAYAUTOTIPS
 * preference allows.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.jallevel.common.model.SecurityQuestions;
import com.jallevel.common.ui.CompletionListener;
import com.jallevel.common.ui.TooltipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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

/**
 * Panel with controls to create new account
 */
public final class CreateAccountPanel extends JPanel implements CompletionListener {

    /**
     * Owns the terms dialog, and CreateActionListener hides it after a successful login.
     */
    Window parentWindow;

    /**
     * Gets showWaitCursor and hideWaitCursor around each create click, and buildMainWindow after a successful
     * login.
     */
    MainWindow listener;

    private JTextField spareField;

    /**
     * Counts down once for each CreateActionListener attempt that reaches registration, and at
     * zero or below CREATE is disabled. Starting at 5, the fifth such attempt is the last one
     * before the button turns off.
     */
    int failedAttempts = 5;

    /*
     * formPanel JPanel
     */
    private JPanel formPanel;

    /*
     * firstNameLabel JLabel
     */
    private JLabel firstNameLabel;

    /*
     * firstNameField JTextField
     */
    JTextField firstNameField;

    /*
     * lastNameLabel JLabel
     */
    private JLabel lastNameLabel;

    /*
     * lastNameField JTextField
     */
    JTextField lastNameField;

    /*
     * emailLabel JLabel
     */
    private JLabel emailLabel;

    /*
     * emailField JTextField
     */
    JTextField emailField;

    /*
     * passwordLabel JLabel
     */
    private JLabel passwordLabel;

    /*
     * passwordField JTextField
     */
    JTextField passwordField;

    /*
     * reminderLabel JLabel
     */
    private JLabel reminderLabel;

    /*
     * reminderCombo JComboBox
     */
    JComboBox reminderCombo;

    /*
     * answerLabel JLabel
     */
    private JLabel answerLabel;

    /*
     * answerField JTextField
     */
    JTextField answerField;

    /*
     * noteLabel JLabel
     */
    private JLabel noteLabel;

    /*
     * statusArea JTextArea
     */
    JTextArea statusArea;

    /*
     * termsPanel JPanel
     */
    private JPanel termsPanel;

    /*
     * termsCheckBox JCheckBox
     */
    JCheckBox termsCheckBox;
    
    /*
     * termsLinkLabel JLabel
     */
    private JLabel termsLinkLabel;

    /*
     * createButton JButton
     */
    JButton createButton;

    /**
     * Holds the guided tips that onComplete fills and starts.
     */
    private TooltipManager tooltipHelper = new TooltipManager();

    /**
     * Constructor
     */
    public CreateAccountPanel(Window parent, MainWindow listener) {
        // Parent and listener are stored first, because the listener classes created below read
        // them through this panel.
        this.parentWindow = parent;
        this.listener = listener;
        // Every component is created before any is configured, because the listeners, layout
        // groups and combo model below all refer to them.
        spareField = new JTextField();
        formPanel = new JPanel();
        firstNameLabel = new JLabel();
        firstNameField = new JTextField();
        lastNameLabel = new JLabel();
        lastNameField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JTextField();
        reminderLabel = new JLabel();
        reminderCombo = new JComboBox();
        answerLabel = new JLabel();
        answerField = new JTextField();
        noteLabel = new JLabel();
        statusArea = new JTextArea();
        termsPanel = new JPanel();
        termsCheckBox = new JCheckBox();
        termsLinkLabel = new JLabel();
        createButton = new JButton();

        spareField.setText("jTextField4");

        // Minimum, maximum and preferred sizes are all 360×360, so any layout that honours them
        // keeps the panel at that size.
        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        setMaximumSize(new Dimension(360, 360));
        setMinimumSize(new Dimension(360, 360));
        setPreferredSize(new Dimension(360, 360));
        setLayout(new BorderLayout());

        formPanel.setBackground(new Color(255, 255, 255));
        // The titled form border sits inside the panel's own untitled border.
        formPanel.setBorder(BorderFactory.createTitledBorder("Create Account"));

        firstNameLabel.setText("First Name");

        firstNameField.setToolTipText("Type your first name. This is required.");
        firstNameField.addFocusListener(new FirstNameFocusListener(this));

        lastNameLabel.setText("Last Name");

        lastNameField.setToolTipText("Type your last name. This is required.");
        lastNameField.addFocusListener(new LastNameFocusListener(this));

        emailLabel.setText("Email");

        emailField.setToolTipText("Account with bounced/invalid email is automatically deleted.");

        passwordLabel.setText("Password");

        passwordField.setToolTipText("Type a password.");

        reminderLabel.setText("Reminder");

        reminderCombo.setToolTipText("Select a password reminder question.");
        reminderCombo.setMaximumSize(new Dimension(300, 20));

        answerLabel.setText("Answer");

        answerField.setToolTipText("Type the answer to the reminder question.");

        noteLabel.setText("Double check name & email. They cannot be changed later.");

        // statusArea doubles as the error line. It is read-only, red, word-wrapped over three rows
        // and transparent so the white form shows behind it, and CreateActionListener replaces the
        // starting text with validation and server messages.
        statusArea.setEditable(false);
        statusArea.setFont(new Font("Tahoma", Font.PLAIN, 12));
        statusArea.setForeground(new Color(255, 0, 0));
        statusArea.setLineWrap(true);
        statusArea.setRows(3);
        statusArea.setText("All fields are required. Account with invalid/bounced email is automatically deleted. Add "
                + "admin@mailer.example to your email address book to ensure delivery.");
        statusArea.setWrapStyleWord(true);
        statusArea.setOpaque(false);

        // Horizontally, labels form one column, then an 18px gap, then the fields. The note and
        // status area span the full width.
        GroupLayout formPanelLayout = new GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        // The combo is added with a minimum of 0 and a maximum of Short.MAX_VALUE, so it widens
        // with the field column instead of keeping its preferred width. The note label likewise
        // stretches across the full width.
        formPanelLayout.setHorizontalGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                formPanelLayout.createSequentialGroup().addGroup(
                        formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                                formPanelLayout.createSequentialGroup().addGroup(
                                        formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lastNameLabel)
                                                .addComponent(emailLabel).addComponent(passwordLabel).addComponent(answerLabel).addComponent(
                                                        firstNameLabel).addComponent(reminderLabel)).addGap(18, 18, 18).addGroup(formPanelLayout
                                        .createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(emailField,
                                                GroupLayout.Alignment.LEADING).addComponent(lastNameField, GroupLayout.Alignment.LEADING)
                                        .addComponent(firstNameField, GroupLayout.Alignment.LEADING).addComponent(passwordField,
                                                GroupLayout.Alignment.LEADING).addComponent(reminderCombo, GroupLayout.Alignment.LEADING, 0,
                                                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(answerField, GroupLayout.Alignment.LEADING))).addComponent(
                                        noteLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(statusArea)).addContainerGap()));
        // Each row pairs a label and a field aligned on their baseline, with the field held at its
        // preferred height and a related gap between rows. The bottom gap prefers 80 and can grow
        // to take up extra height.
        formPanelLayout.setVerticalGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                formPanelLayout.createSequentialGroup().addGroup(
                        formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(firstNameLabel).addComponent(
                                firstNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
                        formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lastNameLabel).addComponent(
                                lastNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
                        formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(emailLabel).addComponent(emailField,
                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
                        formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(passwordLabel).addComponent(
                                passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
                        formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(reminderLabel).addComponent(
                                reminderCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
                        formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(answerLabel).addComponent(answerField,
                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(noteLabel).addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED).addComponent(statusArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(80,
                                Short.MAX_VALUE)));
        // The form fills the center, and termsPanel is fixed to the south edge.
        add(formPanel, BorderLayout.CENTER);

        termsPanel.setBackground(new Color(255, 255, 255));
        // A left-aligned flow with 2px gaps keeps the checkbox, link and button on one row as long
        // as they fit in the panel's width.
        termsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

        termsCheckBox.setBackground(new Color(255, 255, 255));
        termsCheckBox.setText("I have read and agree to the");
        // The change listener copies the checkbox's selected state into the button's enabled state
        // on each change.
        termsCheckBox.addChangeListener(new TermsCheckListener(this));
        termsPanel.add(termsCheckBox);

        termsLinkLabel.setForeground(new Color(51, 102, 255));
        // The HTML underline and blue text make the label look like a link, and
        // TermsLinkMouseListener supplies the click handling and the hand cursor.
        termsLinkLabel.setText("<html><u>Terms of Service</u></html>");
        termsLinkLabel.setToolTipText("Terms of Service");
        termsLinkLabel.addMouseListener(new TermsLinkMouseListener(this));
        termsPanel.add(termsLinkLabel);

        createButton.setText("CREATE");
        // CREATE starts disabled, so nothing can be submitted before the terms box is ticked.
        createButton.setEnabled(false);
        // This mouse listener's mouseClicked is empty, so submission comes from the action
        // listener added on the next line.
        createButton.addMouseListener(new CreateButtonMouseListener(this));
        createButton.addActionListener(new CreateActionListener(this));
        termsPanel.add(createButton);

        add(termsPanel, BorderLayout.SOUTH);

        // The model is set last. A DefaultComboBoxModel built from a non-empty array selects its
        // first entry, so getSelectedItem has a value before the user picks one.
        reminderCombo.setModel(new DefaultComboBoxModel(SecurityQuestions.QUESTIONS));
    }

    /**
     * Display click instructions
     */
    @Override
    public void onComplete() {
        // The preference is read with "true" as the default. Boolean.parseBoolean returns true
        // only for "true" in any letter case, so a missing preference shows tips and any other
        // stored text hides them.
        final boolean showTip = Boolean.parseBoolean(EldanexClient.getInstance().getPref("DISPLAYAUTOTIPS",
                String.valueOf(true)));
        if (showTip) {
            // Existing tips are cleared, and then the four new ones are added and started.
            tooltipHelper.clearTips();
            tooltipHelper.addTip(emailField, "Enter your name and email above. Double check your email address.");
            tooltipHelper.addTip(answerField, "Remember or save your reminder question and answer in a safe place.");
            tooltipHelper.addTip(termsCheckBox, "Read the terms and check here if you agree.");
            tooltipHelper.addTip(createButton, "Click this button to create your new account.");
            tooltipHelper.start();
        }
    }
}
