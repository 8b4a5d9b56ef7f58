package com.torlevel.eldanex.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.stub.CloudServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The 4.x GUI start (com.eldanex.desktop.ui.Eldanex.main): splash with its version, then the
 * welcome dialog; the sign-up and reset-password checks of its forms; a login attempt that the
 * stand-in server refuses is reported on the login form.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GuiStartTest {
	static CloudServer server;
	static String home = System.getProperty("user.home");
	static java.io.File base;
	static JFrame splash;
	static JDialog welcome;

	@BeforeAll
	static void start() throws Exception {
		base = com.torlevel.eldanex.core.SessionManager.getBaseDirectory();
		System.setProperty("user.home", Files.createTempDirectory("eldanex-home").toString());
		server = new CloudServer(0);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(server.getPort()));
		com.eldanex.desktop.ui.Eldanex.main(new String[] { "AUTOCONFIGFW=false" });
		splash = (JFrame) waitFor(() -> find(w -> w instanceof JFrame && w.isShowing()
				&& findIn((Container) w, c -> c instanceof JLabel && "4.0.7.9".equals(((JLabel) c).getText())) != null));
		welcome = (JDialog) waitFor(() -> find(w -> w instanceof JDialog && w.isShowing()
				&& "Login - version - 4.0.7.9".equals(((JDialog) w).getTitle())));
	}

	@AfterAll
	static void stop() throws Exception {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
		server.stop();
		// the session that the start opened (local server, scheduled tasks) ends, as on Exit
		com.torlevel.eldanex.core.SessionManager.getInstance().shutdown();
		SwingUtilities.invokeAndWait(() -> { });
		// the preferences and folders of this run are let go, so later tests in this JVM start clean
		com.torlevel.eldanex.core.SessionManager.setHomeDirectory(home);
		try {
			java.lang.reflect.Field early = com.torlevel.eldanex.core.Preferences.class.getDeclaredField("early");
			early.setAccessible(true);
			((java.util.Map) early.get(null)).clear();
			java.lang.reflect.Field backend = com.torlevel.eldanex.core.Preferences.class.getDeclaredField("backend");
			backend.setAccessible(true);
			backend.set(null, null);
			java.lang.reflect.Field baseDir = com.torlevel.eldanex.core.SessionManager.class.getDeclaredField("baseDir");
			baseDir.setAccessible(true);
			baseDir.set(null, base);
		} catch (Exception e) {
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		System.setProperty("user.home", home);
	}

	@Test
	@Order(1)
	void startShowsSplashThenWelcomeDialog() throws Exception {
		assertNotNull(splash, "splash frame with the version");
		assertNotNull(welcome, "welcome dialog");
		WelcomePanel panel = (WelcomePanel) onEdt(() -> findIn(welcome, c -> c instanceof WelcomePanel));
		assertNotNull(panel);
		// the sign-up form (no saved e-mail) or the login form, with all five links above it
		assertNotNull(onEdt(() -> findIn(panel, c -> c instanceof CreateAccountPanel || c instanceof LoginPanel)));
		for (String link : new String[] { "Login", "Create Account", "Join  Network", "Reset Password", "Learn More" }) {
			assertNotNull(onEdt(() -> link(panel, link)), link);
		}
	}

	@Test
	@Order(2)
	void signUpFormChecksItsFields() throws Exception {
		WelcomePanel panel = (WelcomePanel) onEdt(() -> findIn(welcome, c -> c instanceof WelcomePanel));
		click(panel, "Create Account");
		CreateAccountPanel form = (CreateAccountPanel) waitFor(() -> onEdt(() -> findIn(welcome, c -> c instanceof CreateAccountPanel && c.isShowing())));
		assertEquals("Text length must be between 2 & 32 & contain valid characters only", signUp(form, "", "Smith", "a@example.com", "secret", "Rex"));
		assertEquals("Text length must be between 2 & 32 & contain valid characters only", signUp(form, "J4ne", "Smith", "a@example.com", "secret", "Rex"));
		assertEquals("Email is invalid or not allowed", signUp(form, "Jane", "Smith", "jane@", "secret", "Rex"));
		assertEquals("Email is invalid or not allowed", signUp(form, "Jane", "Smith", "jane@mailinator.com", "secret", "Rex"));
		assertEquals("Password must be between 4 & 32 characters", signUp(form, "Jane", "Smith", "jane@example.com", "abc", "Rex"));
		assertEquals("Answer must be between 2 & 32 characters", signUp(form, "Jane", "Smith", "jane@example.com", "secret", ""));
	}

	@Test
	@Order(3)
	void resetPasswordFormChecksItsFields() throws Exception {
		WelcomePanel panel = (WelcomePanel) onEdt(() -> findIn(welcome, c -> c instanceof WelcomePanel));
		click(panel, "Reset Password");
		PasswordResetPanel form = (PasswordResetPanel) waitFor(() -> onEdt(() -> findIn(welcome, c -> c instanceof PasswordResetPanel && c.isShowing())));
		assertEquals("Email address is invalid", reset(form, "not-an-email", "newpass", "Rex"));
		assertEquals("Password must be between 4 & 16 characters", reset(form, "jane@example.com", "abc", "Rex"));
		assertEquals("Password must be between 4 & 16 characters", reset(form, "jane@example.com", "abcdefghijklmnopq", "Rex"));
		assertEquals("Answer must be between 2 & 32 characters", reset(form, "jane@example.com", "newpass", "R"));
	}

	@Test
	@Order(4)
	void refusedLoginIsShownOnTheForm() throws Exception {
		WelcomePanel panel = (WelcomePanel) onEdt(() -> findIn(welcome, c -> c instanceof WelcomePanel));
		click(panel, "Login");
		LoginPanel login = (LoginPanel) waitFor(() -> onEdt(() -> findIn(welcome, c -> c instanceof LoginPanel && c.isShowing())));
		onEdt(() -> {
			login.emailField.setText("nobody@example.com");
			login.passwordField.setText("wrong-password");
			((JButton) findIn(login, c -> c instanceof JButton && "Login".equals(((JButton) c).getText()))).doClick();
			return null;
		});
		String status = (String) onEdt(() -> ((JTextArea) findIn(login, c -> c instanceof JTextArea)).getText());
		assertFalse(status.isEmpty());
		assertFalse(status.equals(com.eldanex.email.AccountManager.getString("login.status.starting")), status);
		assertTrue(welcome.isShowing(), "the login dialog stays open after a refused login");
	}

	@Test
	@Order(5)
	void learnMoreAndLogoOpenTheirPagesInTheBrowser() throws Exception {
		// the desktop's default web browser of this run (pom: XDG_DATA_HOME, XDG_CONFIG_HOME)
		// writes down each page it is asked to open
		java.nio.file.Path data = java.nio.file.Paths.get(System.getenv("XDG_DATA_HOME"));
		java.nio.file.Path config = java.nio.file.Paths.get(System.getenv("XDG_CONFIG_HOME"));
		java.nio.file.Path opened = data.resolve("opened.txt");
		java.nio.file.Path browser = data.resolve("browser.sh");
		Files.createDirectories(data.resolve("applications"));
		Files.createDirectories(config);
		Files.deleteIfExists(opened);
		Files.write(browser, ("#!/bin/sh\necho \"$1\" >> " + opened + "\n").getBytes());
		browser.toFile().setExecutable(true);
		Files.write(data.resolve("applications/test-browser.desktop"), ("[Desktop Entry]\nType=Application\nName=Browser\nExec="
				+ browser + " %u\nMimeType=x-scheme-handler/http;\n").getBytes());
		Files.write(config.resolve("mimeapps.list"), "[Default Applications]\nx-scheme-handler/http=test-browser.desktop\n".getBytes());
		WelcomePanel panel = (WelcomePanel) onEdt(() -> findIn(welcome, c -> c instanceof WelcomePanel));
		JLabel learnMore = (JLabel) onEdt(() -> link(panel, "Learn More"));
		JLabel logo = (JLabel) onEdt(() -> findIn(panel, c -> c instanceof JLabel
				&& java.util.Arrays.stream(c.getMouseListeners()).anyMatch(l -> l instanceof LogoMouseListener)));
		// not waited for: a failure shows a modal message
		SwingUtilities.invokeLater(() -> learnMore.dispatchEvent(new MouseEvent(learnMore, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
		assertNotNull(waitFor(() -> Files.exists(opened) && Files.readAllLines(opened).size() == 1 ? "" : null));
		// a click on the logo as the mouse gives it: released, then clicked; the page opens once
		SwingUtilities.invokeLater(() -> {
			logo.dispatchEvent(new MouseEvent(logo, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, 1, false));
			logo.dispatchEvent(new MouseEvent(logo, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
		});
		assertNotNull(waitFor(() -> Files.readAllLines(opened).size() >= 2 ? "" : null));
		Thread.sleep(3000);
		assertEquals(java.util.Arrays.asList("http://www.filecourier.example/help", "http://www.filecourier.example"), Files.readAllLines(opened));
	}

	@Test
	@Order(6)
	void closingTheWelcomeDialogEndsTheProgram() throws Exception {
		// System.exit ends the JVM it runs in: this start is a child JVM (main below)
		java.io.File log = java.io.File.createTempFile("eldanex-4x", ".log");
		Process p = new ProcessBuilder(new java.io.File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + Files.createTempDirectory("eldanex-home"),
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getPort(),
				"-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=" + server.getPort(), GuiStartTest.class.getName())
				.redirectErrorStream(true).redirectOutput(log).start();
		assertTrue(p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS), "still running");
		String out = Files.readString(log.toPath());
		assertTrue(out.contains("CLOSING") && !out.contains("NOT ENDED"), out);
		assertEquals(0, p.exitValue());
	}

	@Test
	@Order(7)
	void startGrantsAllPermissionOnlyToTheProgramsOwnCode() throws Exception {
		// a security manager whose policy trusts the class path; a class loaded from another folder
		// keeps that policy's limits after the start has put its own policy in place
		java.nio.file.Path other = Files.createTempDirectory("eldanex-other");
		String name = ReadsHome.class.getName().replace('.', '/') + ".class";
		java.nio.file.Path copy = other.resolve(name);
		Files.createDirectories(copy.getParent());
		Files.copy(ReadsHome.class.getResourceAsStream("/" + name), copy);
		StringBuilder grants = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
			java.io.File f = new java.io.File(entry);
			grants.append("grant codeBase \"").append(f.toURI()).append(f.isDirectory() ? "-" : "").append("\" { permission java.security.AllPermission; };\n");
		}
		java.nio.file.Path policy = Files.createTempFile("eldanex", ".policy");
		Files.writeString(policy, grants);
		// the 4.x start, then the 3.x start
		for (String start : new String[] { "com.eldanex.desktop.ui.Eldanex", "com.torlevel.eldanex.desktop.ui.EldanexMain" }) {
			java.io.File log = java.io.File.createTempFile("eldanex-policy", ".log");
			Process p = new ProcessBuilder(new java.io.File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", System.getProperty("java.class.path"), "-Djava.security.manager", "-Djava.security.policy=" + policy,
					PolicyChild.class.getName(), other.toString(), start)
					.redirectErrorStream(true).redirectOutput(log).start();
			assertTrue(p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS), "still running");
			String out = Files.readString(log.toPath());
			assertTrue(out.contains("REFUSED") && out.contains("OWN READ"), start + ": " + out);
		}
	}

	/** Child JVM of startGrantsAllPermissionOnlyToTheProgramsOwnCode: the start's class (args[1]), then a class from another folder. */
	public static class PolicyChild {
		public static void main(String[] args) throws Exception {
			Class.forName(args[1]);
			ClassLoader loader = new java.net.URLClassLoader(new java.net.URL[] { new java.io.File(args[0]).toURI().toURL() }, null);
			try {
				System.out.println("OTHER READ " + ((Callable) loader.loadClass(ReadsHome.class.getName()).getDeclaredConstructor().newInstance()).call());
			} catch (SecurityException e) {
				System.out.println("REFUSED " + e);
			}
			System.out.println("OWN READ " + System.getProperty("user.home"));
		}
	}

	/** Reads a system property; PolicyChild loads a copy of it from another folder. */
	public static class ReadsHome implements Callable<Object> {
		public Object call() {
			return System.getProperty("user.home");
		}
	}

	/** Child JVM of closingTheWelcomeDialogEndsTheProgram: the 4.x start, then the dialog's close box. */
	public static void main(String[] args) throws Exception {
		com.eldanex.desktop.ui.Eldanex.main(new String[] { "AUTOCONFIGFW=false" });
		JDialog dialog = (JDialog) waitFor(() -> find(w -> w instanceof JDialog && w.isShowing()
				&& "Login - version - 4.0.7.9".equals(((JDialog) w).getTitle())));
		System.out.println("CLOSING");
		SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(60000);
		System.out.println("NOT ENDED");
		System.exit(2);
	}

	private static String signUp(CreateAccountPanel form, String first, String last, String email, String password, String answer) throws Exception {
		return (String) onEdt(() -> {
			form.firstNameField.setText(first);
			form.lastNameField.setText(last);
			form.emailField.setText(email);
			form.passwordField.setText(password);
			form.answerField.setText(answer);
			form.noteArea.setText("");
			form.termsCheckBox.setSelected(true);
			form.createButton.doClick();
			return form.noteArea.getText();
		});
	}

	private static String reset(PasswordResetPanel form, String email, String password, String answer) throws Exception {
		return (String) onEdt(() -> {
			form.resetViaEmailBox.setSelected(false);
			form.emailField.setText(email);
			form.newPasswordField.setText(password);
			form.answerField.setText(answer);
			form.messageArea.setText("");
			((JButton) findIn(form, c -> c instanceof JButton && ((JButton) c).getActionListeners().length > 0
					&& ((JButton) c).getActionListeners()[0] instanceof ToolbarActionForwarder)).doClick();
			return form.messageArea.getText();
		});
	}

	private static JLabel link(Container panel, String text) {
		return (JLabel) findIn(panel, c -> c instanceof JLabel && ("<html><u>" + text + "</u></html>").equals(((JLabel) c).getText()));
	}

	private static void click(Container panel, String text) throws Exception {
		onEdt(() -> {
			JLabel label = link(panel, text);
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
			return null;
		});
	}

	static Object onEdt(Callable<Object> task) throws Exception {
		AtomicReference<Object> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	static Object waitFor(Callable<Object> probe) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			Object o = probe.call();
			if (o != null) {
				return o;
			}
			Thread.sleep(200);
		}
		return null;
	}

	static Window find(Predicate<Window> test) {
		for (Window w : Window.getWindows()) {
			if (test.test(w)) {
				return w;
			}
		}
		return null;
	}

	static Component findIn(Container root, Predicate<Component> test) {
		List<Component> queue = new ArrayList<>();
		queue.add(root);
		while (!queue.isEmpty()) {
			Component c = queue.remove(0);
			if (test.test(c)) {
				return c;
			}
			if (c instanceof Container) {
				for (Component child : ((Container) c).getComponents()) {
					queue.add(child);
				}
			}
		}
		return null;
	}
}
