package com.torlevel.eldanex.desktop.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.desktop.model.TransferItem;
import com.torlevel.eldanex.stub.CloudServer;
import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The create-account and reset-password screens of the login dialog against the cloud stand-in:
 * their form checks, and the registration, reset and login that the client runs behind them.
 */
class AccountScreensTest {

    static CloudServer server;

    /** Records the login that the screens hand to the main window. */
    static final class Host implements com.torlevel.eldanex.desktop.core.MainWindow {
        String loggedInAs;

        public void showWaitCursor(JComponent panel) {
        }

        public void showWaitCursor() {
        }

        public void hideWaitCursor(JComponent panel) {
        }

        public void hideWaitCursor() {
        }

        public JFrame getFrame() {
            return null;
        }

        public void updateAll() {
        }

        public void showResults(Map results, List transferFile) {
        }

        public void addTab(String tabTitle, Icon icon, JComponent panel, boolean closeable, boolean addOnly) {
        }

        public void showStatus(String title, String message) {
        }

        public void buildMainWindow(String email, String password) {
            loggedInAs = email;
        }

        public void addItem(TransferItem item) {
        }

        public void openDownload(TransferItem item) {
        }

        public void openMessage(String folder) {
        }

        public void showDetails(Map data, String con) {
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        server = new CloudServer(0);
        server.start();
        System.setProperty("http.proxyHost", CloudServer.LOCAL);
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    static CreateAccountPanel fill(Host host, String first, String email) {
        CreateAccountPanel p = new CreateAccountPanel(new JDialog(), host);
        p.firstNameField.setText(first);
        p.lastNameField.setText("Moreau");
        p.emailField.setText(email);
        p.passwordField.setText("secret9");
        p.answerField.setText("Rex");
        p.termsCheckBox.doClick();
        return p;
    }

    static AbstractButton button(Container c, String text) {
        for (Component x : c.getComponents()) {
            if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText())) {
                return (AbstractButton) x;
            }
            if (x instanceof Container) {
                AbstractButton b = button((Container) x, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    void createAccountRegistersAndLogsIn() {
        Host host = new Host();
        CreateAccountPanel p = fill(host, "Dana", "dana@example.org");
        p.createButton.doClick();
        assertEquals("dana@example.org", host.loggedInAs);
        assertEquals("dana@example.org", EldanexClient.getInstance().getUserId());
    }

    @Test
    void shortFirstNameIsRefusedBeforeAnyRequest() {
        Host host = new Host();
        CreateAccountPanel p = fill(host, "D", "dora@example.org");
        p.createButton.doClick();
        assertEquals("Text length must be between 2 & 32 & contain valid characters only", p.statusArea.getText());
        assertNull(host.loggedInAs);
        assertFalse(server.seen().contains("ca:dora@example.org"));
        assertEquals(5, p.failedAttempts);
    }

    @Test
    void fiveRefusedRegistrationsDisableCreate() {
        Host first = new Host();
        fill(first, "Emil", "emil@example.org").createButton.doClick();
        CreateAccountPanel p = fill(new Host(), "Emil", "emil@example.org");
        for (int i = 0; i < 5; i++) {
            p.createButton.doClick();
        }
        assertEquals("Too many failed attempts to create account. Please try again after some time.", p.statusArea.getText());
        assertFalse(p.createButton.isEnabled());
    }

    @Test
    void resetPasswordChecksTheAnswerThenLogsInWithTheNewPassword() {
        fill(new Host(), "Fay", "fay@example.org").createButton.doClick();
        Host host = new Host();
        PasswordResetPanel p = new PasswordResetPanel(new JDialog(), host);
        p.emailField.setText("fay@example.org");
        p.newPasswordField.setText("newpw42");
        p.answerField.setText("Wrong");
        button(p, "RESET").doClick();
        assertEquals("The reminder question or answer does not match this account.", p.messageArea.getText());
        assertNull(host.loggedInAs);
        p.answerField.setText("Rex");
        button(p, "RESET").doClick();
        assertEquals("fay@example.org", host.loggedInAs);
        assertTrue(server.seen().contains("rp:fay@example.org"));
    }

    @Test
    void resetRefusesAnInvalidEmailOrPasswordBeforeAnyRequest() {
        Host host = new Host();
        PasswordResetPanel p = new PasswordResetPanel(new JDialog(), host);
        p.emailField.setText("not-an-address");
        button(p, "RESET").doClick();
        assertEquals("Email address is invalid", p.messageArea.getText());
        assertFalse(server.seen().contains("rp:not-an-address"));
        p.emailField.setText("gus@example.org");
        p.newPasswordField.setText("twenty-characters-pw");
        button(p, "RESET").doClick();
        assertEquals("Password must be between 4 & 16 characters", p.messageArea.getText());
        assertFalse(server.seen().contains("rp:gus@example.org"));
    }
}
