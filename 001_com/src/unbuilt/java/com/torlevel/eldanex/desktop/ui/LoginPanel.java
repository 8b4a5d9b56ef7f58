/*
 * Login form with email and password fields, a red status text area and a remember checkbox, built
 * in initComponents and prefilled from stored preferences when REMEMBER is true. attemptLogin is
 * reached from both the LOGIN button and Enter in the password field. It wraps the call to
 * EldanexService.login in the controller's beginWait and endWait, starts the session and hides the
 * parent window on success, and reports failures in the status area. showAutoTips registers hover
 * tips for the form when the DISPLAYAUTOTIPS preference allows it.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.MainView;
import com.torlevel.eldanex.transfer.EldanexService;
import com.jallevel.common.tips.AutoTipHelper;
import com.jallevel.common.tips.AutoTipProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public final class LoginPanel extends JPanel implements AutoTipProvider {

    /**
     * Window that holds this form; it is hidden once a login succeeds.
     */
    private Window parentWindow;
    /**
     * Receives the beginWait and endWait calls around each login and the startSession call on
     * success.
     */
    private MainView controller;
    /**
     * Counts down only when a login attempt throws an exception other than NullPointerException;
     * at 0 the LOGIN button is disabled. A false result from login does not count.
     */
    private int remainingAttempts = 5;
    private AutoTipHelper autoTipHelper = new AutoTipHelper();
    
    private JLabel emailLabel;
    private JLabel passwordLabel;
    private JPanel credentialsPanel;
    private JPanel buttonPanel;
    private JPanel statusPanel;
    private JPanel mainPanel;
    private JButton loginButton;
    public JPasswordField passwordField;
    private JCheckBox rememberCheckBox;
    private JTextArea statusArea;
    public JTextField emailField;

    public LoginPanel(Window parentWindow, MainView controller) {
        this.parentWindow = parentWindow;
        this.controller = controller;
        // initComponents must run before the focus and prefill steps below, because they use the
        // fields it creates.
        initComponents();

        this.emailField.grabFocus();

        // Auto-complete the fields if remember is set
        boolean remember = false;
        // Any exception while reading the preference is swallowed and leaves remember false, so
        // nothing is prefilled.
        try {
            remember = Boolean.parseBoolean(EldanexService.getInstance().getPreference("REMEMBER", "false"));
        } catch (Exception e) {
            // Do nothing
        }
        // Only a true preference changes anything here; initComponents already ticks the checkbox,
        // so with REMEMBER false the box still starts ticked but the fields stay blank.
        if (remember) {
            emailField.setText(EldanexService.getInstance().getPreference("USERID", ""));
            passwordField.setText(EldanexService.getInstance().getPreference("PASSWORD", ""));
            rememberCheckBox.setSelected(remember);
        }

    }

    @Override
    public final void showAutoTips() {
        // The preference defaults to "true"; parseBoolean accepts only "true" in any letter case,
        // so any other stored value turns the form tips off.
        String displayAutoTips = EldanexService.getInstance().getPreference("DISPLAYAUTOTIPS", "true");

        if (Boolean.parseBoolean(displayAutoTips)) {
            // The helper is reset before the five form tips are added and then shown.
            autoTipHelper.reset();

            autoTipHelper.addTip(emailField, "Enter the email address with which you registered.");
            autoTipHelper.addTip(passwordField, "Enter your password.");
            autoTipHelper.addTip(statusArea, "Messages are displayed here.");
            autoTipHelper.addTip(rememberCheckBox, "Check this box if you want FileShuttle to automatically fill in the email and password when you login the next time.");
            autoTipHelper.addTip(loginButton, "Click this button to login.");

            autoTipHelper.showTips();
        }
    }

    public final void attemptLogin() {
        // beginWait is paired with endWait in the finally block, so the wait state ends after
        // success, failure or any exception.
        controller.beginWait(this);

        statusArea.setText("Validating. Please wait...");

        try {
            // getPassword returns a char array, which is turned into a String for the service
            // call.
            String password = String.valueOf(passwordField.getPassword());
            String email = emailField.getText();

            boolean loginStatus = EldanexService.getInstance().login(email, password);

            if (loginStatus) {
                statusArea.setText("Starting FileShuttle. Please wait...");

                // startSession receives the same email and password that login just accepted.
                controller.startSession(email, password);

                // The window is hidden first, then REMEMBER is stored from the checkbox; the next
                // LoginPanel built reads that value to decide whether to prefill.
                parentWindow.setVisible(false);

                // Set the REMEMBER pref
                EldanexService.getInstance().setPreference("REMEMBER", Boolean.toString(rememberCheckBox.isSelected()));
            } else {

                // A false result only updates the message; the attempt counter is unchanged.
                statusArea.setText("Invalid email or password. If you have forgotten your password, then click on Reset Password to get a new one.");

            }
        } catch (NullPointerException npex) {
            // A NullPointerException from any step gets a fixed error text and, unlike other
            // exceptions, leaves remainingAttempts alone.
            statusArea.setText("An error has occured while logging in.\n" + "Please report this issue here: http://www.fileshuttle.example/contact-us");
        } catch (Exception e) {
            // Other exceptions show their own message and use up one attempt. Starting from 5, the
            // fifth such failure brings the count to 0, replaces the message and disables the
            // LOGIN button.
            statusArea.setText(e.getMessage());
            remainingAttempts--;

            if (remainingAttempts <= 0) {
                statusArea.setText("Maximum failed login attempts reached.\nIf you have forgotten your password then please click on 'Reset Password'");
                loginButton.setEnabled(false);
            }
        } finally {
            controller.endWait(this);
        }
    }

    /**
     * Builds the component tree: mainPanel sits at the center, with the credentials box on top and
     * the status box filling the rest, and a left-aligned row with the checkbox and the LOGIN
     * button sits at the bottom. The listeners wired here make LOGIN and Enter in the password
     * field run the same attemptLogin call.
     */
    private void initComponents() {

        mainPanel = new JPanel();
        credentialsPanel = new JPanel();
        emailLabel = new JLabel();
        emailField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        statusPanel = new JPanel();
        statusArea = new JTextArea();
        buttonPanel = new JPanel();
        rememberCheckBox = new JCheckBox();
        loginButton = new JButton();

        //======== this ========
        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new BorderLayout());

        //======== mainPanel ========
        {
            mainPanel.setLayout(new BorderLayout());

            //======== credentialsPanel ========
            {
                credentialsPanel.setBackground(new Color(255, 255, 255));
                credentialsPanel.setBorder(BorderFactory.createTitledBorder("Login"));

                //---- emailLabel ----
                emailLabel.setText("Email  ");
                emailLabel.setAlignmentX(0.5F);

                //---- emailField ----
                emailField.setColumns(5);
                emailField.setToolTipText("Type your email address here");
                emailField.setMargin(new Insets(0, 0, 0, 0));
                // Both minimum and preferred height are 25 pixels. The minimum width of 2 is what
                // the layout's DEFAULT_SIZE minimum picks up, while the preferred width of 42 is
                // replaced by the 228 given in the horizontal group below.
                emailField.setMinimumSize(new Dimension(2, 25));
                emailField.setPreferredSize(new Dimension(42, 25));

                //---- passwordLabel ----
                passwordLabel.setText("Password");

                //---- passwordField ----
                passwordField.setColumns(5);
                passwordField.setToolTipText("Type your password here");
                passwordField.setMargin(new Insets(0, 0, 0, 0));
                passwordField.setMinimumSize(new Dimension(2, 25));
                passwordField.setPreferredSize(new Dimension(42, 25));
                // Only the password field listens for Enter, so pressing Enter in the email field
                // does not submit.
                passwordField.addKeyListener(new EnterKeyAdapter(this));

                GroupLayout credentialsPanelLayout = new GroupLayout(credentialsPanel);
                credentialsPanel.setLayout(credentialsPanelLayout);
                // Horizontally there is a column of labels, a related gap, then a column of fields
                // that prefer 228 pixels and can stretch up to Short.MAX_VALUE, so any extra width
                // goes to the fields.
                credentialsPanelLayout.setHorizontalGroup(
                        credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(credentialsPanelLayout.createSequentialGroup()
                        .addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(passwordLabel)
                        .addComponent(emailLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(passwordField, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)
                        .addComponent(emailField, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)))
                );
                // Vertically there is a 3-pixel gap, the email row with its label fixed at 16
                // pixels, a related gap, and the password row. A trailing container gap that can
                // grow without limit follows, so extra height collects below the fields instead of
                // stretching them.
                credentialsPanelLayout.setVerticalGroup(
                        credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(credentialsPanelLayout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(emailLabel, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                        .addComponent(emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(passwordLabel)
                        .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
            }
            mainPanel.add(credentialsPanel, BorderLayout.NORTH);

            //======== statusPanel ========
            {
                statusPanel.setBackground(new Color(255, 255, 255));
                statusPanel.setBorder(BorderFactory.createTitledBorder("Status"));
                statusPanel.setLayout(new BorderLayout());

                //---- statusArea ----
                statusArea.setEditable(false);
                // The status text is red, wraps at word boundaries over 3 rows and is not opaque,
                // so the white status panel shows through; it is read-only to the user.
                statusArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
                statusArea.setForeground(new Color(255, 0, 0));
                statusArea.setLineWrap(true);
                statusArea.setRows(3);
                statusArea.setText("Please enter your FileShuttle account email address and password.");
                statusArea.setWrapStyleWord(true);
                statusArea.setOpaque(false);
                statusPanel.add(statusArea, BorderLayout.CENTER);
            }
            mainPanel.add(statusPanel, BorderLayout.CENTER);
        }
        add(mainPanel, BorderLayout.CENTER);

        //======== buttonPanel ========
        {
            buttonPanel.setBackground(new Color(255, 255, 255));
            buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

            //---- rememberCheckBox ----
            rememberCheckBox.setBackground(new Color(255, 255, 255));
            // Ticked by default, so a first login stores REMEMBER as true unless the user clears
            // the box.
            rememberCheckBox.setSelected(true);
            rememberCheckBox.setText("Remember my ID and password");
            // This listener takes no action; attemptLogin reads the checkbox state directly.
            rememberCheckBox.addActionListener(new RememberCheckListener(this));
            buttonPanel.add(rememberCheckBox);

            //---- loginButton ----
            loginButton.setText("LOGIN");
            loginButton.addActionListener(new LoginButtonListener(this));
            buttonPanel.add(loginButton);
        }
        add(buttonPanel, BorderLayout.SOUTH);
    }

}
