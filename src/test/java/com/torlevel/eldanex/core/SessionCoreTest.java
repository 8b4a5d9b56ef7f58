package com.torlevel.eldanex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torlevel.eldanex.storage.ReceiveRuleController;

/**
 * Rules the 4.x session jobs rest on: the encrypted request body, the register checks, the local
 * port before the database is open, the private cloud access file, the message classifier, the
 * file and size helpers, the received file's folder, the receive rules and the relay receive.
 */
class SessionCoreTest {

	@Test
	void requestBodyDecryptsWithTheSameKey() throws Exception {
		String key = SessionManager.deriveSecret("someone@example.com#device-1");
		String body = "<?xml version=\"1.0\"?><request><a>l</a></request>";
		byte[] sealed = StreamUtils.encryptString(body, key);
		assertNotEquals(body, new String(sealed, StandardCharsets.ISO_8859_1));
		assertEquals(body, StreamUtils.decryptToString(sealed, key));
	}

	@Test
	void urlParameterIsTheEncryptedText() throws Exception {
		String text = "a=af2&u=ann@example.org";
		String param = StreamUtils.urlEncodeEncrypted(text);
		assertFalse(param.isEmpty());
		assertEquals(text, StreamUtils.decryptToString(StreamUtils.base64Decode(java.net.URLDecoder.decode(param, "UTF-8").toCharArray()), ""));
	}

	@Test
	void registerChecksTheReminderAnswer() {
		Exception e = assertThrows(Exception.class, () -> SessionManager.getInstance().createAccount(
				"Ann", "Lee", "not-an-address", "secret1", "Pet?", "x", null, null));
		assertTrue(e.getMessage().startsWith("Reminder Answer"), e.getMessage());
	}

	@Test
	void portIsChosenOnceBeforeTheDatabaseIsOpen() {
		Preferences.load();
		int first = SessionManager.getOrChooseFreePort();
		assertEquals(first, SessionManager.getOrChooseFreePort());
	}

	@Test
	void readingTheAccessFileDeletesOnlyOtherAccessFiles() throws Exception {
		String oldHome = System.getProperty("user.home");
		File home = Files.createTempDirectory("access-file").toFile();
		try {
			SessionManager.setHomeDirectory(home.getAbsolutePath());
			SessionManager.createAppDirectories();
			File base = SessionManager.getBaseDirectory();
			File prefs = new File(base, "prefs");
			Files.write(prefs.toPath(), new byte[] { 1, 2, 3 });
			Files.write(new File(base, "one.pc").toPath(), new byte[] { 4 });
			Files.write(new File(base, "two.pc").toPath(), new byte[] { 5 });

			PrivateCloud.readAccessFile();

			assertTrue(prefs.exists(), "prefs was deleted");
			assertEquals(1, base.list((dir, name) -> name.endsWith(".pc")).length);
		}
		finally {
			SessionManager.setHomeDirectory(oldHome);
		}
	}

	@Test
	void messagesAreFiledUnderTheCategoryTheirWordsWereTrainedIn() throws Exception {
		String oldHome = System.getProperty("user.home");
		try {
			SessionManager.setHomeDirectory(Files.createTempDirectory("bayes").toString());
			SessionManager.createAppDirectories();
			MessageClassifier classifier = MessageClassifier.getInstance();
			assertEquals("General", classifier.classify("cheap watches").getCategory());
			BayesFilter.getInstance().train("Spam", "Cheap pills, cheap watches: buy now");
			BayesFilter.getInstance().train("Important", "Project meeting agenda for Monday");
			assertEquals("Spam", classifier.classify("buy cheap watches").getCategory());
			assertEquals("Important", classifier.classify("meeting on Monday").getCategory());
		}
		finally {
			SessionManager.setHomeDirectory(oldHome);
		}
	}

	@Test
	void localServerAnswersThePingThatConnectChecks() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		assertFalse(SessionManager.pingLocalPort("127.0.0.1", port, 2000), "nothing listens yet");
		HttpServer.start2(port);
		try {
			assertTrue(SessionManager.pingLocalPort("127.0.0.1", port, 5000));
		}
		finally {
			HttpServer.stopServer();
		}
	}

	@Test
	void compressedFileReadsBackWhole(@TempDir File dir) throws Exception {
		File source = new File(dir, "notes.txt");
		Files.write(source.toPath(), "one line of notes\n".repeat(20000).getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		StreamUtils.writeFileTo(new FileTransfer("ann", "d1", "bob", "d2", "Notes", "space-1", "file-1",
				source, source.length(), 0, (byte) 25, false, 6), 128 * 1024, wire);
		File target = new File(dir, "received.txt");
		StreamUtils.readFileFrom(new FileTransfer("ann", "d1", "bob", "d2", "Notes", "space-1", "file-1",
				target, source.length(), 0, (byte) 22, false, 6), 128 * 1024, new ByteArrayInputStream(wire.toByteArray()));
		assertEquals(Files.readString(source.toPath()), Files.readString(target.toPath()));
	}

	@Test
	void relativePathDropsOnlyTheFileName(@TempDir File dir) throws Exception {
		File file = new File(dir, "a/data/a");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1 });
		assertEquals("a/data", StreamUtils.relativePath(dir, file));
	}

	@Test
	void sizeIsFormattedUnderACommaLocale() throws Exception {
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		// a fresh loader builds StreamUtils' formatter under this locale
		try (URLClassLoader loader = new URLClassLoader(
				new URL[] { StreamUtils.class.getProtectionDomain().getCodeSource().getLocation() }, null)) {
			assertEquals("1.5", loader.loadClass(StreamUtils.class.getName())
					.getMethod("formatSize", long.class).invoke(null, 1536L));
		}
		finally {
			Locale.setDefault(old);
		}
	}

	@Test
	void keepSourcePathOffSurvivesTheReload() throws Exception {
		String oldHome = System.getProperty("user.home");
		try {
			SessionManager.setHomeDirectory(Files.createTempDirectory("rules").toString());
			SessionManager.createAppDirectories();
			SessionManager.initialize(new ReceiveRuleController(), null);
			ReceiveRules.setKeepSourcePath(false);
			File rules = new File(SessionManager.getConfDirectory(), "receiverules.xml");
			rules.setLastModified(rules.lastModified() + 5000);
			ReceiveRules.instance.reloadIfChanged();
			ReceiveRules.backup();
			File[] saved = SessionManager.getConfDirectory().listFiles((d, name) -> name.startsWith("receiverules-bak"));
			assertEquals("false", new XmlDocument(Files.readString(saved[0].toPath())).getText("/KEEPSOURCEPATH"));
		}
		finally {
			SessionManager.initialize(null, null);
			SessionManager.setHomeDirectory(oldHome);
		}
	}

	@Test
	void receivedFileNameStaysInsideItsMessageFolder() throws Exception {
		String oldHome = System.getProperty("user.home");
		try {
			SessionManager.setHomeDirectory(Files.createTempDirectory("receive").toString());
			SessionManager.createAppDirectories();
			File folder = FolderResolver.resolveFolder("ann", "Notes", "space-1");
			assertEquals(new File(folder, "a/notes.txt"), FolderResolver.resolveSubFolder("Notes", "ann", "a/notes.txt", "space-1"));
			assertEquals(new File(folder, "notes.txt"), FolderResolver.resolveSubFolder("Notes", "ann", "../../notes.txt", "space-1"));
		}
		finally {
			SessionManager.setHomeDirectory(oldHome);
		}
	}

	@Test
	void receiveOfABadRequestIsReported() throws Exception {
		SessionManager.getInstance(); // starts the event dispatcher
		BlockingQueue problems = new ArrayBlockingQueue(1);
		PairHandler listener = (type, data) -> problems.offer(data);
		Events.addListener(EventType.PROBLEM, listener);
		try {
			new ReceiveThread(new XmlDocument("<transfer/>")).run();
			assertTrue(problems.poll(5, TimeUnit.SECONDS) != null, "no problem was reported");
		}
		finally {
			Events.removeListener(EventType.PROBLEM, listener);
		}
	}
}
