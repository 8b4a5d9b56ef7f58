/*
 * Welcome screen with a row of link labels (logo, Login, Create Account, Reset Password, Learn
 * More) above a content area holding one form. The constructor picks the first form from the
 * stored USERID preference: a registration panel when none is stored, and the login panel
 * otherwise. That form is registered with the tip helper. Each link label gets its own mouse
 * listener built with this panel, and the link tips are shown after a delay when the
 * DISPLAYAUTOTIPS preference reads as true.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.MainView;
import com.torlevel.eldanex.transfer.EldanexService;
import com.jallevel.common.tips.AutoTipHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class WelcomePanel extends JPanel {

    /**
     * Null unless a USERID preference is stored when the constructor runs.
     */
    public LoginPanel loginPanel;
    MainView controller;
    Window window;
    /**
     * Set only when no USERID is stored at construction time; otherwise it stays null.
     */
    RegistrationPanel createAccountPanel;
    ResetPanel resetPasswordPanel;
    /**
     * Holds the initial form as a tip provider, plus the link tips added in the constructor.
     */
    AutoTipHelper autoTipHelper = new AutoTipHelper();
    private JPanel linksPanel;
    /**
     * BorderLayout container whose center holds the single form shown under the links.
     */
    JPanel contentPanel;
    private JLabel createAccountLabel;
    private JLabel loginLabel;
    private JLabel logoLabel;
    private JLabel resetPasswordLabel;
    private JLabel learnMoreLabel;

    public WelcomePanel(Window window, MainView controller) {
        this.window = window;
        this.controller = controller;
        initComponents();

        // Null and empty are both treated as a new user; for example, a first run with no saved
        // USERID shows the registration form.
        String userId = EldanexService.getInstance().getPreference("USERID", "");

        if (userId == null || userId.isEmpty()) {
            createAccountPanel = new RegistrationPanel(window, controller);
            contentPanel.add(createAccountPanel, BorderLayout.CENTER);
            // The chosen form is added as a tip provider; the link tips are added separately
            // below.
            autoTipHelper.addProvider(createAccountPanel);
        } else {
            loginPanel = new LoginPanel(window, controller);
            contentPanel.add(loginPanel, BorderLayout.CENTER);
            autoTipHelper.addProvider(loginPanel);
        }

        String displayAutoTips = EldanexService.getInstance().getPreference("DISPLAYAUTOTIPS", "true");

        // The preference defaults to "true", and only "true" in any letter case keeps the link
        // tips; the delay of 2000 is set before showTips runs.
        if (Boolean.parseBoolean(displayAutoTips)) {
            autoTipHelper.reset();

            autoTipHelper.addTip(loginLabel, "Click to view the login form.");
            autoTipHelper.addTip(createAccountLabel, "Click to view the new account form.");
            autoTipHelper.addTip(resetPasswordLabel, "Click to reset your password.");
            autoTipHelper.addTip(learnMoreLabel, "Click to learn more about FileShuttle.");

            autoTipHelper.setDelay(2000);

            autoTipHelper.showTips();
        }
    }

    /**
     * Creates the links row in the north and an empty content area in the center. The constructor
     * fills the content area after this returns, which is why this method must run first.
     */
    private void initComponents() {

        linksPanel = new JPanel();
        logoLabel = new JLabel();
        loginLabel = new JLabel();
        createAccountLabel = new JLabel();
        resetPasswordLabel = new JLabel();
        learnMoreLabel = new JLabel();
        contentPanel = new JPanel();

        //======== this ========
        setLayout(new BorderLayout());

        //======== linksPanel ========
        {
            linksPanel.setBackground(new Color(255, 255, 255));

            //---- logoLabel ----
            logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
            // The logo image is loaded as a classpath resource under /icons/logo, so that resource
            // must be packaged with the class.
            logoLabel.setIcon(new ImageIcon(getClass().getResource("/icons/logo/logo48.png")));
            logoLabel.setToolTipText("Go to FileShuttle site.");
            logoLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            logoLabel.setIconTextGap(0);
            logoLabel.addMouseListener(new LogoMouseListener(this));
            linksPanel.add(logoLabel);

            //---- loginLabel ----
            loginLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
            // Blue text with an HTML underline makes each label look like a hyperlink.
            loginLabel.setForeground(new Color(51, 102, 255));
            loginLabel.setText("<html><u>Login</u></html>");
            loginLabel.setToolTipText("Login to FileShuttle");
            // LoginLinkMouseListener supplies the click action and the hand cursor on hover; the
            // next two links follow the same pattern with their own listeners.
            loginLabel.addMouseListener(new LoginLinkMouseListener(this));
            linksPanel.add(loginLabel);

            //---- createAccountLabel ----
            createAccountLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
            createAccountLabel.setForeground(new Color(51, 102, 255));
            createAccountLabel.setText("<html><u>Create Account</u></html>");
            createAccountLabel.setToolTipText("Create a FREE account. No Credit card required.");
            createAccountLabel.addMouseListener(new CreateAccountLinkMouseListener(this));
            linksPanel.add(createAccountLabel);

            //---- resetPasswordLabel ----
            resetPasswordLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
            resetPasswordLabel.setForeground(new Color(51, 102, 255));
            resetPasswordLabel.setText("<html><u>Reset Password</u></html>");
            resetPasswordLabel.setToolTipText("Reset your password, in case you have forgotten it.");
            resetPasswordLabel.addMouseListener(new ResetPasswordLinkMouseListener(this));
            linksPanel.add(resetPasswordLabel);

            //---- learnMoreLabel ----
            learnMoreLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
            learnMoreLabel.setForeground(new Color(51, 102, 255));
            learnMoreLabel.setText("<html><u>Learn More</u></html>");
            learnMoreLabel.setToolTipText("What is FileShuttle?");
            // Learn More uses PanelMouseAdapter instead of a link listener of its own.
            learnMoreLabel.addMouseListener(new PanelMouseAdapter(this));
            linksPanel.add(learnMoreLabel);
        }
        add(linksPanel, BorderLayout.NORTH);

        //======== contentPanel ========
        {
            contentPanel.setLayout(new BorderLayout());
        }
        // contentPanel stays empty here; the constructor adds the initial form to its center.
        add(contentPanel, BorderLayout.CENTER);
    }

}
