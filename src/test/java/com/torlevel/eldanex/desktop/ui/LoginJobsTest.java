package com.torlevel.eldanex.desktop.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.stub.CloudServer;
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
 * Issue 3's login jobs of the 3.x GUI, each from the program's start: every start is a child JVM
 * (GuiDriver, which calls EldanexMain.main) with its own user.home, pointed at the in-process
 * cloud stand-in through the JVM's proxy settings. Needs a display (xvfb-run).
 */
class LoginJobsTest {

    static CloudServer server;
    static final String PASSWORD = "secret7";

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

    /** Runs one start of the program; returns the driver's KEY=VALUE lines and the exit code. */
    static List<String> start(File home, String... steps) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add("-Dhttp.proxyHost=" + CloudServer.LOCAL);
        cmd.add("-Dhttp.proxyPort=" + server.getPort());
        cmd.add("-Duser.home=" + home.getAbsolutePath());
        cmd.add(GuiDriver.class.getName());
        for (String s : steps) {
            cmd.add(s);
        }
        File log = File.createTempFile("eldanex-run", ".log");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        boolean ended = p.waitFor(150, TimeUnit.SECONDS);
        if (!ended) {
            p.destroyForcibly();
        }
        List<String> lines = new ArrayList<String>();
        for (String l : Files.readAllLines(log.toPath())) {
            if (l.matches("(EMAIL|STATUS|ENABLED|TITLE|EXITED)=.*")) {
                lines.add(l);
            }
        }
        assertTrue(ended, "program did not end: " + lines);
        lines.add("CODE=" + p.exitValue());
        return lines;
    }

    @Test
    void rightPasswordOpensTheMainWindowWithNameAndVersion() throws Exception {
        String email = account("Alma");
        List<String> out = start(home(), "login", email, PASSWORD, "main");
        assertEquals("TITLE=Eldanex - 3.0. Welcome Alma(" + email + ")", out.get(out.size() - 2));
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
        assertFalse(out.contains("EXITED=false"));
        assertTrue(server.seen().contains("lo:" + email));
        String prefs = FileUtil.readWithKey(new FileInputStream(new File(home, "Eldanex/prefs")), "PREFS_KEY_PLACEHOLDER");
        assertTrue(prefs.contains("<framesizewidth>"), prefs);
    }
}
