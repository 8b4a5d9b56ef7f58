/*
 * Builds the account-creation form and runs registration. initComponents lays out name, email,
 * password, reminder question and answer inputs above an agree checkbox, a terms link and a CREATE
 * button, and attaches listener classes that forward events to the panel's package-private
 * handlers. CREATE stays disabled until the box is checked. Its handler checks each field locally,
 * then registers and logs in through the shared service; after a successful login it has the
 * controller build the main window, hides the parent window and starts AffiliateLinkThread.
 * onComplete starts guided tips when the preference allows.
 */
package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.model.SecurityQuestions;
import com.jallevel.common.ui.CompletionListener;
import com.jallevel.common.ui.EmailVerifier;
import com.jallevel.common.ui.LengthPatternVerifier;
import com.jallevel.common.ui.TooltipManager;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.transfer.EldanexService;
import com.torlevel.eldanex.transfer.HttpMessenger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.ChangeEvent;

public final class RegistrationPanel extends JPanel implements CompletionListener {
    /**
     * Owner of the terms dialog, and the window hidden after a successful login.
     */
    Window parentWindow;
    /**
     * Shows and clears the wait cursor around CREATE and builds the main window from the new
     * credentials.
     */
    MainWindow controller;
    /**
     * Decremented once per register call, whether it succeeds or fails. Local validation
     * failures return before that call and cost no attempt.
     */
    int attemptsLeft = 5;
    /**
     * Filled by onComplete, which clears earlier tips before adding its four.
     */
    private TooltipManager tips;
    JButton createButton;
    JCheckBox agreeCheckBox;
    JComboBox reminderCombo;
    private JLabel firstNameLabel;
    private JLabel lastNameLabel;
    private JLabel emailLabel;
    private JLabel passwordLabel;
    private JLabel reminderLabel;
    private JLabel answerLabel;
    private JPanel accountPanel;
    private JPanel agreePanel;
    JTextField firstNameField;
    JTextField lastNameField;
    JTextField emailField;
    private JTextField spareField;
    JTextField passwordField;
    JTextField answerField;
    private JLabel noticeLabel;
    /**
     * Red, read-only area holding the standing instructions; each validation or server error
     * replaces its whole text.
     */
    JTextArea messageArea;
    private JLabel termsLabel;

    /**
     * CREATE starts disabled and no tips show until the caller invokes onComplete.
     */
    public RegistrationPanel(Window parentWindow, MainWindow controller) {
        this.tips = new TooltipManager();
        this.parentWindow = parentWindow;
        this.controller = controller;
        this.initComponents();
    }

    @Override
    public final void onComplete() {
        // Boolean.parseBoolean is true only for a case-insensitive "true", so the default "true"
        // shows tips while "yes" or "1" in the preference turns them off.
        if(Boolean.parseBoolean(EldanexService.getInstance().getPreference("DISPLAYAUTOTIPS", "true"))) {
            this.tips.clearTips();
            this.tips.addTip(this.emailField, "Enter your name and email above. Double check your email address.");
            this.tips.addTip(this.answerField, "Remember or save your reminder question and answer in a safe place.");
            this.tips.addTip(this.agreeCheckBox, "Read the terms and check here if you agree.");
            this.tips.addTip(this.createButton, "Click this button to create your new account.");
            this.tips.start();
        }

    }

    /**
     * All components are created before any is configured, since the layout groups below refer to
     * each of them.
     */
    private void initComponents() {
        this.spareField = new JTextField();
        this.accountPanel = new JPanel();
        this.firstNameLabel = new JLabel();
        this.firstNameField = new JTextField();
        this.lastNameLabel = new JLabel();
        this.lastNameField = new JTextField();
        this.emailLabel = new JLabel();
        this.emailField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JTextField();
        this.reminderLabel = new JLabel();
        this.reminderCombo = new JComboBox();
        this.answerLabel = new JLabel();
        this.answerField = new JTextField();
        this.noticeLabel = new JLabel();
        this.messageArea = new JTextArea();
        this.agreePanel = new JPanel();
        this.agreeCheckBox = new JCheckBox();
        this.termsLabel = new JLabel();
        this.createButton = new JButton();
        this.spareField.setText("jTextField4");
        this.setBackground(new Color(255, 255, 255));
        this.setBorder(BorderFactory.createTitledBorder(""));
        // Minimum, preferred and maximum are all 360x360, so a layout that honours them keeps the
        // form at that one size.
        this.setMaximumSize(new Dimension(360, 360));
        this.setMinimumSize(new Dimension(360, 360));
        this.setPreferredSize(new Dimension(360, 360));
        this.setLayout(new BorderLayout());
        this.accountPanel.setBackground(new Color(255, 255, 255));
        this.accountPanel.setBorder(BorderFactory.createTitledBorder("Create Account"));
        this.firstNameLabel.setText("First Name");
        this.firstNameField.setToolTipText("Type your first name. This is required.");
        // Both name fields get focus listeners whose focusLost does nothing, so names are checked
        // only when CREATE is pressed.
        this.firstNameField.addFocusListener(new FirstNameFocusListener(this));
        this.lastNameLabel.setText("Last Name");
        this.lastNameField.setToolTipText("Type your last name. This is required.");
        this.lastNameField.addFocusListener(new LastNameFocusListener(this));
        this.emailLabel.setText("Email");
        this.emailField.setToolTipText("Account with bounced/invalid email is automatically deleted.");
        this.passwordLabel.setText("Password");
        this.passwordField.setToolTipText("Type a password.");
        this.reminderLabel.setText("Reminder");
        this.reminderCombo.setToolTipText("Select a password reminder question.");
        this.reminderCombo.setMaximumSize(new Dimension(300, 20));
        this.answerLabel.setText("Answer");
        this.answerField.setToolTipText("Type the answer to the reminder question.");
        this.noticeLabel.setText("Double check name & email. They cannot be changed later.");
        // Non-editable and transparent, it reads as wrapped red text over three rows rather than
        // an input box.
        this.messageArea.setEditable(false);
        this.messageArea.setFont(new Font("Tahoma", Font.PLAIN, 12));
        this.messageArea.setForeground(new Color(255, 0, 0));
        this.messageArea.setLineWrap(true);
        this.messageArea.setRows(3);
        this.messageArea.setText("All fields are required. Account with invalid/bounced email is automatically deleted. Add admin@mail.example to your email address book to ensure delivery.");
        this.messageArea.setWrapStyleWord(true);
        this.messageArea.setOpaque(false);
        // Horizontally, labels form one column set 18 pixels before a column of inputs, with the
        // notice and message area spanning beneath both.
        GroupLayout layout = new GroupLayout(this.accountPanel);
        this.accountPanel.setLayout(layout);
        // The reminder combo and notice label can stretch to the full width.
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.lastNameLabel).addComponent(this.emailLabel).addComponent(this.passwordLabel).addComponent(this.answerLabel).addComponent(this.firstNameLabel).addComponent(this.reminderLabel)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(Alignment.TRAILING).addComponent(this.emailField, Alignment.LEADING).addComponent(this.lastNameField, Alignment.LEADING).addComponent(this.firstNameField, Alignment.LEADING).addComponent(this.passwordField, Alignment.LEADING).addComponent(this.reminderCombo, Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.answerField, Alignment.LEADING))).addComponent(this.noticeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.messageArea)).addContainerGap()));
        // Each label shares a baseline with its input, rows follow form order with related gaps,
        // and the last gap prefers 80 pixels and can grow to take spare height.
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.firstNameLabel).addComponent(this.firstNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.lastNameLabel).addComponent(this.lastNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.emailLabel).addComponent(this.emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.passwordLabel).addComponent(this.passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.reminderLabel).addComponent(this.reminderCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.answerLabel).addComponent(this.answerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.noticeLabel).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.messageArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(80, Short.MAX_VALUE)));
        // The form takes the centre; the agree row below goes to the south edge.
        this.add(this.accountPanel, "Center");
        this.agreePanel.setBackground(new Color(255, 255, 255));
        // Left-aligned, with 2-pixel horizontal and vertical gaps.
        this.agreePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        this.agreeCheckBox.setBackground(new Color(255, 255, 255));
        this.agreeCheckBox.setText("I have read and agree to the");
        // Checkbox change events also fire on hover and press, so the handler reads isSelected
        // instead of toggling.
        this.agreeCheckBox.addChangeListener(new AgreeCheckListener(this));
        this.agreePanel.add(this.agreeCheckBox);
        this.termsLabel.setForeground(new Color(51, 102, 255));
        // HTML underline and blue text make the label look like a link; TermsLinkMouseListener
        // turns clicks into the terms dialog.
        this.termsLabel.setText("<html><u>Terms of Service</u></html>");
        this.termsLabel.setToolTipText("Terms of Service");
        this.termsLabel.addMouseListener(new TermsLinkMouseListener(this));
        this.agreePanel.add(this.termsLabel);
        this.createButton.setText("CREATE");
        // Checking the agree box enables it; reaching zero attemptsLeft disables it too.
        this.createButton.setEnabled(false);
        // The mouse listener only swaps the cursor; the action listener runs submission.
        this.createButton.addMouseListener(new CreateButtonMouseListener(this));
        this.createButton.addActionListener(new CreateButtonActionListener(this));
        this.agreePanel.add(this.createButton);
        this.add(this.agreePanel, "South");
        // DefaultComboBoxModel selects the first question, so one is chosen by default; with an
        // empty list getSelectedItem would be null and the toString in the handler would throw
        // into its outer catch.
        this.reminderCombo.setModel(new DefaultComboBoxModel(SecurityQuestions.QUESTIONS));
    }

    /**
     * Sets CREATE to the checkbox's current state on every change event, so repeated events are
     * harmless.
     */
    void agreeCheckBoxStateChanged(ChangeEvent event) {
        if(this.agreeCheckBox.isSelected()) {
            this.createButton.setEnabled(true);
        } else {
            this.createButton.setEnabled(false);
        }
    }

    /**
     * Each click builds a new non-modal, always-on-top dialog with the license text, placed over
     * the parent window.
     */
    void termsLabelClicked(MouseEvent event) {
        JDialog dialog = new JDialog(this.parentWindow, "License Agreement");
        LicenseAgreementPanel licensePanel = new LicenseAgreementPanel();
        // The license panel's own button row is hidden, so the dialog only displays the text.
        licensePanel.buttonPanel.setVisible(false);
        dialog.getContentPane().add(licensePanel, "Center");
        // The dialog is sized to 640x480 before centerOnWindow receives it.
        dialog.setSize(640, 480);
        // centerOnWindow only computes the point; setLocation applies it after always-on-top is
        // set.
        Point location = HttpMessenger.centerOnWindow(dialog, this.parentWindow);
        dialog.setAlwaysOnTop(true);
        dialog.setLocation(location);
        dialog.setVisible(true);
    }

    /**
     * The cursor is set on the whole panel, not the button; mouseExited restores the default.
     */
    void createButtonMouseEntered(MouseEvent event) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    void createButtonMouseExited(MouseEvent event) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Checks fields in form order and stops at the first failure, focusing that field; only when
     * all pass does it register and then log in with the same email and password. The wait cursor
     * shown first is cleared by the outer finally on every path, returns included.
     */
    void createButtonActionPerformed(ActionEvent event) {
        try {
            this.controller.showWaitCursor(this);
            // The pattern admits ASCII letters, Latin letters from U+00C0 to U+01FF, spaces,
            // apostrophes and hyphens, so "Ab-c" fits while "Ab1" does not; the 2 and 32 bounds
            // match the failure message.
            LengthPatternVerifier nameVerifier = new LengthPatternVerifier(2, 32, "^([ \\u00c0-\\u01ffa-zA-Z'\\-])+$");
            if(!nameVerifier.verify(this.firstNameField)) {
                this.firstNameField.grabFocus();
                this.messageArea.setText("Text length must be between 2 & 32 & contain valid characters only");
                return;
            }
            // A last-name failure moves focus only; messageArea keeps whatever it last showed.
            if(!nameVerifier.verify(this.lastNameField)) {
                this.lastNameField.grabFocus();
                return;
            }
            EmailVerifier emailVerifier = new EmailVerifier();
            if(!emailVerifier.verify(this.emailField)) {
                this.emailField.grabFocus();
                this.messageArea.setText("Email is invalid or not allowed");
                return;
            }
            // A null pattern leaves only the 4-to-32 length bound on the password.
            LengthPatternVerifier passwordVerifier = new LengthPatternVerifier(4, 32, null);
            if(!passwordVerifier.verify(this.passwordField)) {
                this.passwordField.grabFocus();
                this.messageArea.setText("Password must be between 4 & 32 characters");
                return;
            }
            LengthPatternVerifier questionVerifier = new LengthPatternVerifier(5, 100, null);
            // The question is a combo selection, so its string is checked with matchesRule rather
            // than verify on a component.
            if(!questionVerifier.matchesRule(this.reminderCombo.getSelectedItem().toString())) {
                this.reminderCombo.grabFocus();
                this.messageArea.setText("Password reminder question must be between 5 & 100 characters");
                return;
            }
            // The answer gets a length bound of 2 to 32 and no pattern.
            LengthPatternVerifier answerVerifier = new LengthPatternVerifier(2, 32, null);
            if(!answerVerifier.verify(this.answerField)) {
                this.answerField.grabFocus();
                this.messageArea.setText("Answer must be between 2 & 32 characters");
                return;
            }
            try {
                // An exception from register or login puts its message in messageArea. If
                // login returns false, the form stays open.
                EldanexService.getInstance().register(this.firstNameField.getText(), this.lastNameField.getText(), this.emailField.getText(), this.passwordField.getText(), this.reminderCombo.getSelectedItem().toString(), this.answerField.getText());
                // Login reuses the just-registered email and password, and the same pair is handed
                // to the controller before the registration window is hidden.
                if(EldanexService.getInstance().login(this.emailField.getText(), this.passwordField.getText())) {
                    this.controller.buildMainWindow(this.emailField.getText(), this.passwordField.getText());
                    // Hiding rather than disposing keeps the registration window and its state in
                    // memory.
                    this.parentWindow.setVisible(false);
                    // The thread sleeps 300000 ms, five minutes, before queuing its browser task;
                    // a new one starts on every successful login here.
                    new AffiliateLinkThread(this).start();
                }
            } catch (Exception e) {
                this.messageArea.setText(e.getMessage());
            } finally {
                // Pre-decrement in finally: starting at 5, the counts run 4, 3, 2, 1, 0, so the
                // fifth call reaches 0, overwrites any message and disables CREATE.
                if(--this.attemptsLeft <= 0) {
                    this.messageArea.setText("Too many failed attempts to create account. Please try again after some time.");
                    this.createButton.setEnabled(false);
                }
            }
        } catch (Exception e) {
            // failures are dropped; the wait state is cleared below
        } finally {
            this.controller.hideWaitCursor(this);
        }
    }

    /**
     * Forwards clicks on the Terms of Service label to termsLabelClicked.
     */
    static final class TermsLinkMouseListener extends MouseAdapter {
        private RegistrationPanel panel;

        TermsLinkMouseListener(RegistrationPanel panel) {
            this.panel = panel;
        }

        @Override
        public final void mouseClicked(MouseEvent event) {
            this.panel.termsLabelClicked(event);
        }
    }

    /**
     * Forwards the pointer entering and leaving CREATE to the panel's cursor handlers.
     */
    static final class CreateButtonMouseListener extends MouseAdapter {
        private RegistrationPanel panel;

        CreateButtonMouseListener(RegistrationPanel panel) {
            this.panel = panel;
        }

        @Override
        public final void mouseEntered(MouseEvent event) {
            this.panel.createButtonMouseEntered(event);
        }

        @Override
        public final void mouseExited(MouseEvent event) {
            this.panel.createButtonMouseExited(event);
        }
    }

    /**
     * Forwards CREATE to createButtonActionPerformed.
     */
    static final class CreateButtonActionListener implements ActionListener {
        private RegistrationPanel panel;

        CreateButtonActionListener(RegistrationPanel panel) {
            this.panel = panel;
        }

        @Override
        public final void actionPerformed(ActionEvent event) {
            this.panel.createButtonActionPerformed(event);
        }
    }
}
