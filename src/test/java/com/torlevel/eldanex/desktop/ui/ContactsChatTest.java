package com.torlevel.eldanex.desktop.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.stub.CloudServer;
import com.torlevel.eldanex.transfer.FileUtil;
import com.torlevel.eldanex.transfer.HttpTransport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The contact and chat jobs of the 3.x GUI, two users at once: each is a child JVM (ContactsDriver, which
 * calls EldanexMain.main and logs in through the dialog) with its own user.home, both pointed at
 * the in-process cloud stand-in. Needs a display (xvfb-run).
 */
class ContactsChatTest {

    static CloudServer server;
    final List<Process> started = new ArrayList<Process>();

    @BeforeAll
    static void startServer() throws Exception {
        LoginJobsTest.startServer();
        server = LoginJobsTest.server;
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @AfterEach
    void stopClients() {
        for (Process p : started) {
            p.destroy();
        }
    }

    /** Two contacts of each other, made on the server by the contact action (ct) of both sides. */
    static void befriend(String a, String b) throws Exception {
        for (String[] pair : new String[][] {{a, b}, {b, a}}) {
            HttpTransport.postData("http://www.fileshare.example/be/x/a?a=ct", Collections.singletonMap("a", "ct"),
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><USERID>" + pair[0] + "</USERID><TO>" + pair[1]
                            + "</TO><OPTION>true</OPTION></request>", CloudServer.APP_KEY);
        }
    }

    /** A fresh home of a returning user (the dialog shows the login card), with no port scan. */
    static File home(String email) throws Exception {
        File home = Files.createTempDirectory("eldanex-home").toFile();
        new File(home, "Eldanex").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(home, "Eldanex/prefs"));
        FileUtil.writeWithKey(out, "<?xml version=\"1.0\"?><preferences><AUTOCONFIGFW>false</AUTOCONFIGFW><USERID>" + email
                + "</USERID></preferences>", "PREFS_KEY_PLACEHOLDER");
        out.close();
        return home;
    }

    /** One start of the program as a user; its KEY=VALUE lines arrive in a queue. */
    final class User {
        final Process process;
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

        User(String... steps) throws Exception {
            List<String> cmd = new ArrayList<String>();
            cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
            cmd.add("-cp");
            cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
            cmd.add("-Dhttp.proxyHost=" + CloudServer.LOCAL);
            cmd.add("-Dhttp.proxyPort=" + server.getPort());
            cmd.add("-Duser.home=" + home(steps[1]).getAbsolutePath());
            cmd.add(ContactsDriver.class.getName());
            Collections.addAll(cmd, steps);
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            started.add(process);
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String l = in.readLine(); l != null; l = in.readLine()) {
                        if (l.matches("(REQUEST|CONTACTS|HEARD|SHADES)=.*")) {
                            lines.add(l);
                        }
                    }
                } catch (Exception e) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        String next() throws Exception {
            String l = lines.poll(240, TimeUnit.SECONDS);
            return l == null ? "none" : l;
        }

        /** Lets a "pause" step go on. */
        void go() throws Exception {
            OutputStream out = process.getOutputStream();
            out.write('\n');
            out.flush();
        }
    }

    @Test
    void contactsTabShowsTheOtherGoingOnlineAndOffline() throws Exception {
        String a = LoginJobsTest.account("Olga"), b = LoginJobsTest.account("Otto");
        befriend(a, b);
        User ua = new User("login", a, "secret7", "contacts", "wait", "10", "see", b + ":false", "see", b + ":true",
                "see", b + ":false");
        assertEquals("CONTACTS=[" + b + ":false]", ua.next());
        User ub = new User("login", b, "secret7", "contacts", "wait", "5", "see", a + ":true", "pause", "exit");
        assertEquals("CONTACTS=[" + b + ":true]", ua.next());
        assertEquals("CONTACTS=[" + a + ":true]", ub.next());
        ub.go();
        assertEquals("CONTACTS=[" + b + ":false]", ua.next());
    }

    @Test
    void acceptedRequestShowsTheNewContactOnBothSidesWithoutRefresh() throws Exception {
        String a = LoginJobsTest.account("Rita"), b = LoginJobsTest.account("Rolf");
        User ua = new User("login", a, "secret7", "request", b, "contacts", "see", "[]", "see", b + ":", "refresh", "see", b + ":");
        assertEquals("CONTACTS=[]", ua.next());
        User ub = new User("login", b, "secret7", "answer", "Yes", "contacts", "see", a + ":");
        assertEquals("REQUEST=Rita(" + a + ") would like to connect with you. Accept?", ub.next());
        assertTrue(ub.next().startsWith("CONTACTS=[" + a + ":"));
        assertTrue(ua.next().startsWith("CONTACTS=[" + b + ":"));
        assertTrue(ua.next().startsWith("CONTACTS=[" + b + ":"));
    }

    @Test
    void refusedRequestMakesNoContact() throws Exception {
        String a = LoginJobsTest.account("Sara"), b = LoginJobsTest.account("Sven");
        new User("login", a, "secret7", "request", b);
        User ub = new User("login", b, "secret7", "answer", "No", "contacts", "see", "[]");
        assertEquals("REQUEST=Sara(" + a + ") would like to connect with you. Accept?", ub.next());
        assertEquals("CONTACTS=[]", ub.next());
        assertTrue(server.seen().contains("ct:" + a));
        assertFalse(server.seen().contains("ct:" + b));
    }

    @Test
    void removedContactLeavesBothLists() throws Exception {
        String a = LoginJobsTest.account("Tina"), b = LoginJobsTest.account("Theo");
        befriend(a, b);
        User ub = new User("login", b, "secret7", "contacts", "see", a + ":", "see", "[]");
        assertTrue(ub.next().startsWith("CONTACTS=[" + a + ":"));
        User ua = new User("login", a, "secret7", "contacts", "see", b + ":", "remove", b, "see", "[]");
        assertTrue(ua.next().startsWith("CONTACTS=[" + b + ":"));
        assertEquals("CONTACTS=[]", ua.next());
        assertEquals("CONTACTS=[]", ub.next());
    }

    @Test
    void chatLineArrivesAndTheReplyComesBack() throws Exception {
        String a = LoginJobsTest.account("Uma"), b = LoginJobsTest.account("Udo");
        befriend(a, b);
        User ub = new User("login", b, "secret7", "contacts", "see", a + ":", "hear", "Hello Udo", "say", "Hi Uma", "wait", "5");
        assertTrue(ub.next().startsWith("CONTACTS=[" + a + ":"));
        User ua = new User("login", a, "secret7", "contacts", "see", b + ":true", "chat", b, "say", "Hello Udo", "hear", "Hi Uma");
        assertEquals("CONTACTS=[" + b + ":true]", ua.next());
        assertEquals("HEARD=Uma: Hello Udo", ub.next());
        assertEquals("HEARD=me: Hello Udo Udo: Hi Uma", ua.next());
        // own lines in the own colour, the peer's in white
        assertEquals("SHADES=#ffffcc white", ua.next());
    }
}
