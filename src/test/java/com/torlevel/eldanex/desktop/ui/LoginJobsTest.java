package com.torlevel.eldanex.desktop.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.stub.CloudServer;
import com.torlevel.eldanex.stub.WebStartHost;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The login jobs of the 3.x GUI, each from the program's start: every start is a child JVM
 * (GuiDriver, which calls EldanexMain.main) with its own user.home, pointed at the in-process
 * cloud stand-in through the JVM's proxy settings. Needs a display (xvfb-run).
 */
class LoginJobsTest {

    static CloudServer server;
    static final String PASSWORD = "secret7";
    static int webStartPort;

    @BeforeAll
    static void startServer() throws Exception {
        server = new CloudServer(0);
        server.start();
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            webStartPort = free.getLocalPort();
        }
        System.setProperty("http.proxyHost", CloudServer.LOCAL);
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /** A new account on the stand-in, made through the client's own register call. */
    static String account(String first) throws Exception {
        String email = first.toLowerCase() + "@example.org";
        EldanexClient.getInstance().register(first, "Tester", email, PASSWORD, "Pet?", "Rex");
        return email;
    }

    /** A fresh home whose prefs turn the code's own port scan off (AUTOCONFIGFW=false). */
    static File home() throws Exception {
        File home = Files.createTempDirectory("eldanex-home").toFile();
        File dir = new File(home, "Eldanex");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "prefs"));
        FileUtil.writeWithKey(out, "<?xml version=\"1.0\"?><preferences><AUTOCONFIGFW>false</AUTOCONFIGFW></preferences>",
                "PREFS_KEY_PLACEHOLDER");
        out.close();
        return home;
    }

    /** The command of one start of the program: MAIN (GuiDriver, or a host that runs it) and its steps. */
    static List<String> command(File home, String main, String... steps) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add("-Dhttp.proxyHost=" + CloudServer.LOCAL);
        cmd.add("-Dhttp.proxyPort=" + server.getPort());
        cmd.add("-Duser.home=" + home.getAbsolutePath());
        cmd.add("-Dwebstart.port=" + webStartPort);
        cmd.add(main);
        for (String s : steps) {
            cmd.add(s);
        }
        return cmd;
    }

    /** Runs one start of the program; returns the driver's KEY=VALUE lines and the exit code. */
    static List<String> start(File home, String... steps) throws Exception {
        File log = File.createTempFile("eldanex-run", ".log");
        Process p = new ProcessBuilder(command(home, GuiDriver.class.getName(), steps)).redirectErrorStream(true).redirectOutput(log).start();
        boolean ended = p.waitFor(150, TimeUnit.SECONDS);
        if (!ended) {
            p.destroyForcibly();
        }
        List<String> lines = lines(log);
        assertTrue(ended, "program did not end: " + lines);
        lines.add("CODE=" + p.exitValue());
        return lines;
    }

    static List<String> lines(File log) throws Exception {
        List<String> lines = new ArrayList<String>();
        for (String l : Files.readAllLines(log.toPath())) {
            if (l.matches("(EMAIL|STATUS|ENABLED|TITLE|EXITED|NOTICE|SHOWING|TRAY)=.*")) {
                lines.add(l);
            }
        }
        return lines;
    }

    @Test
    void rightPasswordOpensTheMainWindowWithNameAndVersion() throws Exception {
        String email = account("Alma");
        List<String> out = start(home(), "login", email, PASSWORD, "main");
        assertEquals("TITLE=Eldanex - 3.0. Welcome Alma(" + email + ")", out.get(out.size() - 2));
    }

    @Test
    void loginShowsTheConnectedNoticeOnTheTrayIcon() throws Exception {
        // the desktop's tray of a test run: trayer (.ci/run)
        List<String> out = start(home(), "login", account("Gina"), PASSWORD, "tray");
        assertEquals("TRAY=Connection Status Connected to Eldanex network", out.get(out.size() - 2));
    }

    @Test
    void wrongPasswordShowsTheServersMessage() throws Exception {
        String email = account("Bert");
        List<String> out = start(home(), "login", email, "not-it");
        assertEquals("STATUS=" + CloudServer.WRONG_LOGIN, out.get(0));
        assertEquals("ENABLED=true", out.get(1));
    }

    @Test
    void fiveWrongTriesDisableTheLoginButton() throws Exception {
        String email = account("Cleo");
        List<String> out = start(home(), "login", email, "x1", "login", email, "x2", "login", email, "x3",
                "login", email, "x4", "login", email, "x5");
        assertEquals("ENABLED=true", out.get(7));
        assertEquals("ENABLED=false", out.get(9));
        assertTrue(out.get(8).startsWith("STATUS=Maximum failed login attempts reached."));
    }

    @Test
    void rememberMeFillsTheEmailAtTheNextStart() throws Exception {
        String email = account("Dirk");
        File home = home();
        start(home, "login", email, PASSWORD, "exit");
        List<String> out = start(home, "email");
        assertEquals("EMAIL=" + email, out.get(0));
    }

    @Test
    void exitLogsOutAndSavesTheWindowBounds() throws Exception {
        String email = account("Edda");
        File home = home();
        List<String> out = start(home, "login", email, PASSWORD, "exit");
        assertEquals("CODE=0", out.get(out.size() - 1));
        assertEquals("SHOWING=true", out.get(out.size() - 2));
        assertFalse(out.contains("EXITED=false"));
        assertTrue(server.seen().contains("lo:" + email));
        String prefs = FileUtil.readWithKey(new FileInputStream(new File(home, "Eldanex/prefs")), "PREFS_KEY_PLACEHOLDER");
        assertTrue(prefs.contains("<framesizewidth>"), prefs);
    }

    @Test
    void secondStartUnderWebStartBringsTheRunningCopyForwardFromTheTray() throws Exception {
        String email = account("Fritz");
        File home = home();
        File log = File.createTempFile("eldanex-run", ".log");
        // both starts go through the stand-in of the Web Start host, which hands the program its
        // SingleInstanceService
        Process first = new ProcessBuilder(command(home, WebStartHost.class.getName(), GuiDriver.class.getName(), "login", email, PASSWORD,
                "activated")).redirectErrorStream(true).redirectOutput(log).start();
        try {
            long end = System.currentTimeMillis() + 120000;
            while (lines(log).stream().noneMatch(l -> l.startsWith("TITLE=")) && first.isAlive() && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            Process second = new ProcessBuilder(command(home, WebStartHost.class.getName(), EldanexMain.class.getName())).start();
            assertTrue(second.waitFor(60, TimeUnit.SECONDS));
            assertTrue(first.waitFor(90, TimeUnit.SECONDS));
            List<String> out = lines(log);
            assertTrue(out.stream().anyMatch(l -> l.startsWith("TITLE=") && l.endsWith(" (in the tray)")), out.toString());
            assertEquals("NOTICE=Eldanex is already running", out.get(out.size() - 2), out.toString());
            assertEquals("SHOWING=true", out.get(out.size() - 1));
        } finally {
            first.destroyForcibly();
        }
    }
}
