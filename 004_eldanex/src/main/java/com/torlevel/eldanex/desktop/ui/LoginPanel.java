/*
 * Presents an email and password form, a status area, a remember checkbox and a login button. The
 * constructor prefills the fields from saved preferences when REMEMBER is true. onComplete shows
 * guided tips unless DISPLAYAUTOTIPS is false. attemptLogin, reached from the button and from
 * Enter in the password field, asks EldanexClient to log in. On success it has the DesktopHost
 * build the main window, hides the owner window and saves the REMEMBER choice. Otherwise it
 * reports the problem in the status area, and repeated exceptions eventually disable the button.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.transfer.EldanexClient;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Login panel
 *
 */
public final class LoginPanel extends JPanel implements CompletionListener {

    private Window owner;
    private DesktopHost loginListener;
    /**
     * Only exceptions other than NullPointerException decrement this counter; a plain false result
     * from login does not.
     */
    private int remainingAttempts = 5;
    private TooltipManager autoTips = new TooltipManager();

    /**
     * Creates new form LoginPanel
     */
    public LoginPanel(Window owner, DesktopHost loginListener) {
        this.owner = owner;
        this.loginListener = loginListener;
        initComponents();
        emailField.grabFocus();

        boolean remember = false;

        // Any exception while reading the preference leaves remember false, so the fields stay
        // empty.
        try {
            remember = Boolean.parseBoolean(EldanexClient.getInstance().getPref("REMEMBER", "false"));
        } catch (Exception ignore) {
        }

        if (remember) {
            emailField.setText(EldanexClient.getInstance().getPref("USERID", ""));
            passwordField.setText(EldanexClient.getInstance().getPref("PASSWORD", ""));
            // Inside this branch remember is always true, so the checkbox ends up selected, as
            // initComponents already set it.
            rememberCheckBox.setSelected(remember);
        }
    }

    @Override
    public final void onComplete() {
        // A missing preference defaults to "true", so tips appear unless they have been turned off
        // explicitly.
        boolean show = Boolean.parseBoolean(EldanexClient.getInstance().getPref("DISPLAYAUTOTIPS", "true"));

        if (show) {
            autoTips.clearTips();
            autoTips.addTip(emailField, "Enter the email address with which you registered.");
            autoTips.addTip(passwordField, "Enter your password.");
            autoTips.addTip(statusArea, "Messages are displayed here.");
            autoTips.addTip(rememberCheckBox, "Check this box if you want Eldanex "
                    + "to automatically fill in the email and password "
                    + "when you login the next time.");
            autoTips.addTip(loginButton, "Click this button to login.");
            autoTips.start();
        }
    }

    final void attemptLogin() {
        // The wait cursor is hidden in the finally block, so it is removed on every path,
        // including the early return for bad credentials.
        loginListener.showWaitCursor(this);
        statusArea.setText("Validating. Please wait...");

        try {
            // getPassword returns a char array, which is turned into a String for the client call.
            String pass = String.valueOf(passwordField.getPassword());
            String email = emailField.getText();

            if (EldanexClient.getInstance().login(email, pass)) {
                statusArea.setText("Starting Eldanex. Please wait...");
                // The main window is built before the owner window is hidden, and REMEMBER is
                // stored only after both succeed. USERID and PASSWORD, which the constructor
                // reads, are not written by this method.
                loginListener.buildMainWindow(email, pass);
                owner.setVisible(false);
                EldanexClient.getInstance().setPref("REMEMBER", Boolean.toString(rememberCheckBox.isSelected()));
            } else {
                statusArea.setText("Invalid email or password. If you have forgotten "
                        + "your password, then click on Reset Password to get a new one.");
                return;
            }
        } catch (NullPointerException npe) {
            statusArea.setText("An error has occured while logging in.\n"
                    + "Please report this issue here: http://support.example/contact-us");
        } catch (Exception e) {
            statusArea.setText(e.getMessage());
            // Starting from 5, the fifth exception brings the counter to 0. That replaces the
            // error text with the limit message and disables the login button.
            remainingAttempts--;
            if (remainingAttempts <= 0) {
                statusArea.setText("Maximum failed login attempts reached.\n"
                        + "If you have forgotten your password then please click on 'Reset Password'");
                loginButton.setEnabled(false);
            }
        } finally {
            loginListener.hideWaitCursor(this);
        }
    }
    private JPanel loginPanel;
    private JPanel statusPanel;
    private JPanel optionsPanel;
    private JLabel emailLabel;
    private JLabel passwordLabel;
    JTextField emailField;
    JPasswordField passwordField;
    private JCheckBox rememberCheckBox;
    private JButton loginButton;
    private JTextArea statusArea;
    private JPanel mainPanel;

    private void initComponents() {
        mainPanel = new JPanel();
        loginPanel = new JPanel();
        emailLabel = new JLabel();
        emailField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        statusPanel = new JPanel();
        statusArea = new JTextArea();
        optionsPanel = new JPanel();
        rememberCheckBox = new JCheckBox();
        loginButton = new JButton();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new BorderLayout());

        mainPanel.setLayout(new BorderLayout());

        loginPanel.setBackground(new Color(255, 255, 255));
        loginPanel.setBorder(BorderFactory.createTitledBorder("Login"));

        emailLabel.setText("Email  ");
        emailLabel.setAlignmentX(0.5F);

        emailField.setColumns(5);
        emailField.setToolTipText("Type your email address here");
        emailField.setMargin(new Insets(0, 0, 0, 0));
        emailField.setMinimumSize(new Dimension(2, 25));
        emailField.setPreferredSize(new Dimension(42, 25));

        passwordLabel.setText("Password");

        passwordField.setColumns(5);
        passwordField.setToolTipText("Type your password here");
        passwordField.setMargin(new Insets(0, 0, 0, 0));
        passwordField.setMinimumSize(new Dimension(2, 25));
        passwordField.setPreferredSize(new Dimension(42, 25));
        // Pressing Enter in the password field triggers the same login attempt as the button.
        passwordField.addKeyListener(new PasswordKeyListener(this));

        GroupLayout loginPanelLayout = new GroupLayout(loginPanel);
        loginPanel.setLayout(loginPanelLayout);
        // Horizontally, the labels form one leading column. After a related gap come the fields,
        // with a preferred width of 228 that can stretch without limit.
        loginPanelLayout.setHorizontalGroup(
                loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(loginPanelLayout.createSequentialGroup().addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(passwordLabel).addComponent(emailLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(passwordField, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)
                .addComponent(emailField, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))));
        // Vertically, there is a 3-pixel top gap, then the email row, a related gap and the
        // password row. A trailing container gap absorbs any extra height.
        loginPanelLayout.setVerticalGroup(
                loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(loginPanelLayout.createSequentialGroup().addGap(3, 3, 3).addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(emailLabel, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE).addComponent(emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(passwordLabel).addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Placed NORTH, the login form keeps its preferred height, and the status panel in CENTER
        // takes the remaining space.
        mainPanel.add(loginPanel, BorderLayout.NORTH);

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
        // The area is non-opaque so the white status panel behind it shows through.
        statusArea.setOpaque(false);
        statusPanel.add(statusArea, BorderLayout.CENTER);

        mainPanel.add(statusPanel, BorderLayout.CENTER);

        add(mainPanel, BorderLayout.CENTER);

        optionsPanel.setBackground(new Color(255, 255, 255));
        optionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        rememberCheckBox.setBackground(new Color(255, 255, 255));
        // Preselected, so a first successful login stores REMEMBER as true unless the user
        // unchecks it.
        rememberCheckBox.setSelected(true);
        rememberCheckBox.setText("Remember my ID and password");
        // The registered handler does nothing; the checkbox state is read only in attemptLogin.
        rememberCheckBox.addActionListener(
                new RememberToggleListener(this));
        optionsPanel.add(rememberCheckBox);

        loginButton.setText("LOGIN");
        loginButton.addActionListener(
                new LoginButtonListener(this));
        optionsPanel.add(loginButton);

        add(optionsPanel, BorderLayout.SOUTH);
    }
}
