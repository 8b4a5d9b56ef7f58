package com.eldanex.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The user's own mail account checks (Settings, Email): the SMTP check sends a test message to
 * the account's own address, and the POP3 check fetches it back; wrong credentials are refused.
 * GreenMail is the mail server on this machine.
 */
class MailAccountTest {
	private GreenMail mail;
	private String home;
	private int smtpPort;
	private int pop3Port;

	@BeforeEach
	void startMailServer() throws Exception {
		home = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("eldanex-mail").toString());
		// the accounts file goes to this run's home
		com.torlevel.eldanex.core.SessionManager.setHomeDirectory(System.getProperty("user.home"));
		com.torlevel.eldanex.core.SessionManager.createAppDirectories();
		smtpPort = freePort();
		pop3Port = freePort();
		mail = new GreenMail(new ServerSetup[] { new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(pop3Port, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		mail.start();
		mail.setUser("jane@example.com", "jane@example.com", "secret");
	}

	@AfterEach
	void stopMailServer() {
		mail.stop();
		System.setProperty("user.home", home);
	}

	@Test
	void smtpTestMessageArrivesAndPop3FetchesIt() throws Exception {
		String id = UUID.randomUUID().toString();
		assertTrue(AccountManager.testSmtpSettings(smtp("secret"), id));
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage received = mail.getReceivedMessages()[0];
		assertEquals("Test message", received.getSubject());
		assertEquals("jane@example.com", ((javax.mail.internet.InternetAddress) received.getAllRecipients()[0]).getAddress());
		assertTrue(GreenMailUtil.getBody(received).contains(id));
		assertTrue(AccountManager.getInstance().testPop3Settings(pop3("secret")));
	}

	@Test
	void wrongPop3PasswordIsRefused() throws Exception {
		Exception e = assertThrows(Exception.class, () -> AccountManager.getInstance().testPop3Settings(pop3("wrong")));
		assertTrue(e.getMessage().startsWith("Invalid POP settings."), e.getMessage());
	}

	@Test
	void deleteAfterReadDeletesOnlyTheMessagesThatPassTheSubjectFilter() throws Exception {
		GreenMailUtil.sendTextEmail("jane@example.com", "ann@example.com", "Report 1", "first", mail.getSmtp().getServerSetup());
		GreenMailUtil.sendTextEmail("jane@example.com", "ann@example.com", "Holiday", "second", mail.getSmtp().getServerSetup());
		assertTrue(mail.waitForIncomingEmail(10000, 2));
		Map options = new HashMap();
		options.put(SearchOption.SUBJECTMATCH, "Report.*");
		options.put(SearchOption.DELETEAFTERREAD, "true");
		java.util.concurrent.atomic.AtomicInteger handled = new java.util.concurrent.atomic.AtomicInteger();
		Properties p = new Properties();
		p.putAll(pop3("secret"));
		MailFetcher fetcher = new MailFetcher(p, "Inbox", options);
		try {
			fetcher.fetchMessages((account, email) -> handled.incrementAndGet());
		} finally {
			fetcher.close();
		}
		assertEquals(1, handled.get());
		MimeMessage[] left = mail.getReceivedMessages();
		assertEquals(1, left.length);
		assertEquals("Holiday", left[0].getSubject());
	}

	@Test
	void accountSavedWithoutSmtpPasswordIsReadBack() throws Exception {
		AccountManager.getInstance().saveAccount("Jane", smtp(""), pop3("secret"));
		assertTrue(AccountManager.getInstance().getAccountNames().contains("Jane"));
	}

	private Map smtp(String password) {
		Map smtp = new HashMap();
		smtp.put("mail.smtp.host", "127.0.0.1");
		smtp.put("mail.smtp.port", Integer.toString(smtpPort));
		smtp.put("mail.smtp.user", "jane@example.com");
		smtp.put("mail.smtp.password", password);
		smtp.put("mailx.smtp.personal", "Jane");
		smtp.put("mailx.smtp.ssl", "false");
		return smtp;
	}

	private Map pop3(String password) {
		Map pop3 = new HashMap();
		pop3.put("mail.host", "127.0.0.1");
		pop3.put("mail.pop3.port", Integer.toString(pop3Port));
		pop3.put("mail.user", "jane@example.com");
		pop3.put("mail.password", password);
		pop3.put("mailx.pop3.ssl", "false");
		return pop3;
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
