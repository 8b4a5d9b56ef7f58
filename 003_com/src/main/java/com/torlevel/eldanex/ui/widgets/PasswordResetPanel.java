/*
 * Builds a password reset form inside a white bordered panel and drives the reset request from it.
 * initComponents creates the fields, a reminder question combo box and a "Reset via email" check
 * box, lays them out with GroupLayout, and wires ResetViaEmailListener to the box and
 * ToolbarActionForwarder to the RESET button. The static submitReset reads the package-private
 * fields, validates them in a fixed order, calls SessionManager.resetPassword and then login, and
 * writes failures into messageArea. onQueueEmpty refills a ToolTipQueue with guide tips when auto
 * tips are enabled.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.jallevel.common.ui.EmailVerifier;
import com.jallevel.common.ui.Finishable;
import com.jallevel.common.ui.LengthPatternVerifier;
import com.jallevel.common.ui.ToolTipQueue;
import com.jallevel.common.csv.SecurityQuestions;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public final class PasswordResetPanel extends JPanel implements Finishable {

    /**
     * Fields without private are read and changed by ResetViaEmailListener and by the static
     * submitReset, so those classes depend on their names and types.
     */
    JTextField answerField;
    private JLabel answerLabel;
    private JPanel buttonPanel;
    JTextArea messageArea;
    JTextField newPasswordField;
    private JLabel newPasswordLabel;
    private JPanel passwordResetPanel;
    JComboBox reminderBox;
    private JLabel reminderLabel;
    JCheckBox resetViaEmailBox;
    private JButton resetButton;
    /**
     * Holds the tips built in onQueueEmpty. It is cleared before each refill, so tips from an
     * earlier call are not repeated.
     */
    private ToolTipQueue validator = new ToolTipQueue();
    JTextField emailField;
    private JLabel emailLabel;
    private JTextField placeholderField;

    /**
     * This window is hidden by submitReset once the login with the new password succeeds.
     */
    Window parentWindow;
    /**
     * Used by submitReset as a busy tracker: refresh on entry, reset in finally, and closeTab
     * after a successful login.
     */
    MainView mainView;

    public PasswordResetPanel(Window w, MainView mainView) {
        this.parentWindow = w;
        this.mainView = mainView;
        // Every component field stays null until initComponents runs, so it has to run here before
        // anything touches the form.
        initComponents();
    }

    /**
     * Creates and lays out the form's components.
     */
    private void initComponents() {
        placeholderField = new JTextField();
        passwordResetPanel = new JPanel();
        emailLabel = new JLabel();
        emailField = new JTextField();
        newPasswordLabel = new JLabel();
        newPasswordField = new JTextField();
        reminderLabel = new JLabel();
        reminderBox = new JComboBox();
        answerLabel = new JLabel();
        answerField = new JTextField();
        resetViaEmailBox = new JCheckBox();
        messageArea = new JTextArea();
        buttonPanel = new JPanel();
        resetButton = new JButton();

        placeholderField.setText("jTextField4");
        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new BorderLayout());

        passwordResetPanel.setBackground(new java.awt.Color(255, 255, 255));
        passwordResetPanel.setBorder(BorderFactory.createTitledBorder("Password Reset"));

        emailLabel.setText("Email");

        emailField.setToolTipText("Type your email address.");

        newPasswordLabel.setText("New Password");

        newPasswordField.setToolTipText("Type your new password.");

        reminderLabel.setText("Reminder");

        // This fixed list is only an initial model. The last line of initComponents replaces it
        // with SecurityQuestions.QUESTIONS, so that array decides what the user can pick.
        reminderBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"What is your father's middle name?", "What is your mother's maiden name?", "What is your pet's name?", "What was your first teacher's name?", "What make was your first car or bike?", "What was your first phone number?", "What is your library card number?", "Where did you first meet your spouse?"}));
        reminderBox.setToolTipText("Select a password reminder question.");

        answerLabel.setText("Answer");

        answerField.setToolTipText("The the answer to the reminder question.");

        resetViaEmailBox.setBackground(new java.awt.Color(255, 255, 255));
        resetViaEmailBox.setText("Reset via email");
        resetViaEmailBox.setToolTipText("Select this options if you have forgotten your reminder question/answer.");
        // Toggling the box makes ResetViaEmailListener enable or disable the reminder, answer and
        // new password fields of this panel.
        resetViaEmailBox.addActionListener(new ResetViaEmailListener(this));

        messageArea.setEditable(false);
        messageArea.setFont(messageArea.getFont());
        // This red area shows the instructions below at first, and later the validation and error
        // messages from submitReset.
        messageArea.setForeground(new java.awt.Color(255, 0, 0));
        messageArea.setLineWrap(true);
        messageArea.setRows(3);
        messageArea.setText("If you do not remember the reminder question and its answer then check the 'Reset via email' option. A link will be sent to  your email.");
        messageArea.setWrapStyleWord(true);
        // Not opaque, so the panel's white background shows through the read-only area.
        messageArea.setOpaque(false);

        GroupLayout passwordResetPanelLayout = new GroupLayout(passwordResetPanel);
        passwordResetPanel.setLayout(passwordResetPanelLayout);
        // Horizontally, each row is a label, a fixed gap and a field: 64 px after Email and 43 px
        // after Reminder. Answer and New Password share one label column and an 18 px gap, so
        // their fields line up. The combo box may stretch to Short.MAX_VALUE, and messageArea
        // spans the full width.
        passwordResetPanelLayout.setHorizontalGroup(
                passwordResetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(passwordResetPanelLayout.createSequentialGroup()
                .addGroup(passwordResetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(passwordResetPanelLayout.createSequentialGroup()
                .addComponent(emailLabel)
                .addGap(64, 64, 64)
                .addComponent(emailField))
                .addGroup(passwordResetPanelLayout.createSequentialGroup()
                .addComponent(reminderLabel)
                .addGap(43, 43, 43)
                .addComponent(reminderBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(passwordResetPanelLayout.createSequentialGroup()
                .addGroup(passwordResetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(answerLabel)
                .addComponent(newPasswordLabel))
                .addGap(18, 18, 18)
                .addGroup(passwordResetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(newPasswordField)
                .addComponent(answerField)))
                .addComponent(resetViaEmailBox))
                .addContainerGap())
                .addComponent(messageArea)
        );
        // Vertically, the rows run Email, Reminder, Answer, New Password, then the check box and
        // messageArea, each label on its field's baseline. Fields keep their preferred height, and
        // a trailing gap preferring 29 px absorbs spare height.
        passwordResetPanelLayout.setVerticalGroup(
                passwordResetPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(passwordResetPanelLayout.createSequentialGroup()
                .addGroup(passwordResetPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(emailLabel)
                .addComponent(emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(passwordResetPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(reminderLabel)
                .addComponent(reminderBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(passwordResetPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(answerLabel)
                .addComponent(answerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(passwordResetPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(newPasswordLabel)
                .addComponent(newPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resetViaEmailBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(messageArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(29, Short.MAX_VALUE))
        );

        // The form goes in CENTER and the button strip in SOUTH, so the form gets any extra
        // height.
        add(passwordResetPanel, BorderLayout.CENTER);

        buttonPanel.setBackground(new java.awt.Color(255, 255, 255));
        resetButton.setText("RESET");
        resetButton.setToolTipText("Click this button to send reset request.");
        resetButton.addMouseListener(new ResetButtonMouseListener(this));
        // The RESET button's action is handled by ToolbarActionForwarder, with this panel as its
        // owner.
        resetButton.addActionListener(new ToolbarActionForwarder(this));
        buttonPanel.add(resetButton);

        add(buttonPanel, BorderLayout.SOUTH);
        reminderBox.setModel(new javax.swing.DefaultComboBoxModel(SecurityQuestions.QUESTIONS));
    }

    /**
     * Does nothing unless the displayAutoTips preference parses as true. An unset key falls back
     * to "true", while any other text, such as "yes", counts as false, because parseBoolean
     * accepts only "true" in any letter case.
     */
    @Override
    public final void onQueueEmpty() {
        if (Boolean.parseBoolean(Preferences.get(ProtocolKeys.displayAutoTips, "true")) == false) {
            return;
        }
        // Clearing first keeps repeated calls from stacking tips. Five entries are then enqueued
        // in this order, two of them in a row on resetViaEmailBox.
        validator.clear();
        validator.enqueue(emailField, "Enter your email above.");
        validator.enqueue(reminderBox, "You can either choose the reminder option to change password instantly.");
        validator.enqueue(resetViaEmailBox, "Or request a password reset link via email.");
        validator.enqueue(resetViaEmailBox, "This option can be used once per day.");
        validator.enqueue(resetButton, "Click this button when ready.");
        validator.start();
    }

    /**
     * Checks the form, requests the reset and, if login with the new password succeeds, closes the
     * dialog. mainView.reset runs on every exit, including early validation returns.
     */
    static void submitReset(PasswordResetPanel panel, ActionEvent evt) {
        try {
            panel.mainView.refresh();
            EmailVerifier emailVerifier = new EmailVerifier();
            // The email is checked in both modes. The first failing check focuses its field,
            // writes one message and returns, so only one error shows at a time.
            if (emailVerifier.verify(panel.emailField) == false) {
                panel.emailField.grabFocus();
                panel.messageArea.setText("Email address is invalid");
                return;
            }
            // the reminder fields are only checked when not resetting via email
            if (panel.resetViaEmailBox.isSelected() == false) {
                // Checks run as password, then question, then answer. A user with both a short
                // password and an empty answer sees only the password message.
                LengthPatternVerifier passwordVerifier = new LengthPatternVerifier(4, 16, null);
                if (passwordVerifier.verify(panel.newPasswordField) == false) {
                    panel.newPasswordField.grabFocus();
                    panel.messageArea.setText("Password must be between 4 & 16 characters");
                    return;
                }
                LengthPatternVerifier questionVerifier = new LengthPatternVerifier(5, 100, null);
                // The question comes from the selected item's toString, so it is checked with
                // matchesRule on a string rather than verify on a component, within 5 to 100.
                if (questionVerifier.matchesRule(panel.reminderBox.getSelectedItem().toString()) == false) {
                    panel.reminderBox.grabFocus();
                    panel.messageArea.setText("Password reminder question must be between 5 & 100 characters");
                    return;
                }
                LengthPatternVerifier answerVerifier = new LengthPatternVerifier(2, 32, null);
                if (answerVerifier.verify(panel.answerField) == false) {
                    panel.answerField.grabFocus();
                    panel.messageArea.setText("Answer must be between 2 & 32 characters");
                    return;
                }
            }
            try {
                // All five values are sent even when resetting via email. The disabled fields are
                // still read, and the check box state is passed as the last argument.
                SessionManager.getInstance().resetPassword(panel.emailField.getText(), panel.newPasswordField.getText(), panel.reminderBox.getSelectedItem().toString(), panel.answerField.getText(), panel.resetViaEmailBox.isSelected());
                // Logs in with the new password straight away. If login returns false, nothing is
                // closed and messageArea keeps its current text.
                if (SessionManager.getInstance().login(panel.emailField.getText(), panel.newPasswordField.getText())) {
                    panel.mainView.closeTab();
                    panel.parentWindow.setVisible(false);
                    // The string "true" is stored under ProtocolKeys.remember only after a
                    // successful login.
                    Preferences.put(ProtocolKeys.remember, Boolean.toString(true));
                }
            } catch (Exception ex) {
                // Failures from resetPassword or login show their exception message in messageArea
                // and leave the window open.
                panel.messageArea.setText(ex.getMessage());
                return;
            }
        } catch (Exception ignored) {} finally {
            panel.mainView.reset();
        }
    }

}
