package com.torlevel.eldanex.desktop.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.stub.CloudServer;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The message jobs of the 3.x GUI between two users on this machine: each user is a child
 * JVM (MessageDriver, which calls EldanexMain.main) with its own user.home, pointed at the
 * in-process cloud stand-in. Needs a display (xvfb-run).
 */
class MessageJobsTest {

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

    /** New accounts made contacts of a through the client's own calls: a asks, each of the others accepts. */
    static String[] contacts(String a, String... others) throws Exception {
        EldanexClient c = EldanexClient.getInstance();
        String[] ids = new String[others.length + 1];
        ids[0] = a.toLowerCase() + "@example.org";
        c.register(a, "Tester", ids[0], PASSWORD, "Pet?", "Rex");
        for (int i = 1; i < ids.length; i++) {
            ids[i] = others[i - 1].toLowerCase() + "@example.org";
            c.register(others[i - 1], "Tester", ids[i], PASSWORD, "Pet?", "Rex");
            c.login(ids[0], PASSWORD);
            c.setContactOption(ids[i], true);
            c.login(ids[i], PASSWORD);
            c.setContactOption(ids[0], true);
        }
        return ids;
    }

    static File home(String prefs) throws Exception {
        File home = Files.createTempDirectory("eldanex-home").toFile();
        new File(home, "Eldanex").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(home, "Eldanex/prefs"));
        FileUtil.writeWithKey(out, "<?xml version=\"1.0\"?><preferences><AUTOCONFIGFW>false</AUTOCONFIGFW>" + prefs
                + "</preferences>", "PREFS_KEY_PLACEHOLDER");
        out.close();
        return home;
    }

    static File file(String name, int size) throws Exception {
        File f = new File(Files.createTempDirectory("eldanex-files").toFile(), name);
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    static Process start(File home, String... steps) throws Exception {
        List<String> cmd = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "-Dhttp.proxyHost=" + CloudServer.LOCAL, "-Dhttp.proxyPort=" + server.getPort(),
                "-Duser.home=" + home.getAbsolutePath(), MessageDriver.class.getName()));
        cmd.addAll(List.of(steps));
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /** The driver's KEY=VALUE lines once the program has ended. */
    static List<String> lines(Process p) throws Exception {
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String l = in.readLine(); l != null; l = in.readLine()) {
            System.out.println(l);
            if (l.matches("(SENT|DIALOG|ITEM|FAILED|TABS|FOLDER|ROWS|SIZE|TICKED|TO|SELECTED)=.*")) {
                lines.add(l);
            }
        }
        assertTrue(p.waitFor(180, TimeUnit.SECONDS), "program did not end");
        return lines;
    }

    /** The one file of that name under the home (the download folder lies inside it). */
    static File found(File home, String name) throws Exception {
        try (Stream<Path> s = Files.walk(home.toPath())) {
            return s.filter(p -> p.getFileName().toString().equals(name)).findFirst().orElseThrow().toFile();
        }
    }

    /** a sends b a message with two files through the compose panel; both bins and b's files are checked. */
    static void sendTwoFiles(String a, String b, boolean relayOnly) throws Exception {
        String[] ids = contacts(a, b);
        server.portsClosed = relayOnly;
        File one = file("one.bin", 700000), two = file("two.txt", 1500);
        File homeB = home("<USERID>" + ids[1] + "</USERID>");
        Process pb = start(homeB, "login", ids[1], PASSWORD, "wait", "Holiday", "0|2|" + ids[0] + "|false|2");
        Process pa = start(home("<USERID>" + ids[0] + "</USERID>"), "login", ids[0], PASSWORD, "sleep", "3",
                "send", ids[1], "Holiday", one + "," + two, "wait", "Holiday", "1|2|" + ids[0] + "|true|0");
        List<String> outB = lines(pb), outA = lines(pa);
        assertEquals("ITEM=0|2|" + ids[0] + "|false|2", outB.get(0));
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(found(homeB, "one.bin").toPath()));
        assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(found(homeB, "two.txt").toPath()));
        assertEquals(List.of("SENT=Holiday", "ITEM=1|2|" + ids[0] + "|true|0"), outA);
        assertEquals(relayOnly, server.seen().contains("sfx:" + ids[0]));
    }

    @Test
    void messageWithTwoFilesReachesTheContactsInBinAndDownloadFolder() throws Exception {
        sendTwoFiles("Anna", "Boris", false);
    }

    @Test
    void messageWithTwoFilesGoesThroughTheRelayWhenTheDirectPathIsRefused() throws Exception {
        sendTwoFiles("Carla", "Dieter", true);
    }

    /** A message without files stays with the sender: the form warns that no e-mail alert goes out. */
    @Test
    void messageWithoutFilesAndTheComposeCheckOnAMissingRecipient() throws Exception {
        String[] ids = contacts("Emma", "Felix", "Gus");
        server.portsClosed = false;
        Process pa = start(home("<USERID>" + ids[0] + "</USERID>"), "login", ids[0], PASSWORD, "sleep", "3", "pick", "0",
                "send", "-", "Note", "-", "send", ids[1], "Note", "-", "wait", "Note", "1|0|" + ids[0] + "|true|0");
        List<String> seen = lines(pa);
        // of two contacts in the address book, only the ticked one is ticked and goes to To
        assertEquals("TICKED=true false", seen.remove(0));
        assertTrue(List.of("TO=" + ids[1], "TO=" + ids[2]).contains(seen.remove(0)), seen.toString());
        assertEquals(List.of("DIALOG=Error|'To' cannot be empty", "DIALOG=No Files|You have not added any files! "
                + "Email alerts will not be sent. Do you want to send a message without any files?", "SENT=Note",
                "ITEM=1|0|" + ids[0] + "|true|0"), seen);
        assertFalse(server.seen().contains("en:" + ids[0]));
    }

    @Test
    void receivedMessageActions() throws Exception {
        String[] ids = contacts("Gina", "Hugo");
        server.portsClosed = false;
        File one = file("photo.jpg", 3000);
        Process pb = start(home("<USERID>" + ids[1] + "</USERID>"), "login", ids[1], PASSWORD, "wait", "Photos",
                "0|1|" + ids[0] + "|false|1", "folder", "Photos", "click", "Photos", "Open received files folder",
                "click", "Photos", "View message", "click", "Photos", "Reply", "click", "Photos", "Forward", "tabs",
                "click", "Photos", "Delete", "answer", "Delete Messages", "Delete Message & Files", "sleep", "7", "tabs");
        Process pa = start(home("<USERID>" + ids[0] + "</USERID>"), "login", ids[0], PASSWORD, "sleep", "3",
                "send", ids[1], "Photos", one.getPath(), "sleep", "20");
        List<String> outB = lines(pb);
        lines(pa);
        assertEquals(List.of("ITEM=0|1|" + ids[0] + "|false|1", "FOLDER=photo.jpg",
                "TABS=IN Bin;OUT Bin;New Message;Quick Setup;Photos;Re:Photos;Fw:Photos;Message;Files;items=1|stored=true|to=,files=[]|to="
                        + ids[0] + ",files=[]|to=,files=[photo.jpg]",
                "DIALOG=Delete Messages|<html>Are you sure you want to delete the selected message?</html>",
                "TABS=IN Bin;OUT Bin;New Message;Quick Setup;Photos;Re:Photos;Fw:Photos;Message;Files;items=0|to=,files=[]|to="
                        + ids[0] + ",files=[]|to=,files=[photo.jpg]"), outB);
    }

    @Test
    void transfersTabShowsProgressClearsAndOpensTheMessageOnDoubleClick() throws Exception {
        String[] ids = contacts("Ida", "Jon");
        server.portsClosed = false;
        File one = file("big.bin", 5000), homeB = home("<USERID>" + ids[1] + "</USERID>");
        // the opened message's Forward carries its file, and with no file row picked View File has none;
        // Delete Only Message takes the row off the IN Bin
        Process pb = start(homeB, "login", ids[1], PASSWORD, "button", "Transfers",
                "wait", "Big", "0|1|" + ids[0] + "|false|1", "rows", "dblclick", "0", "forward", "selected", "tabs", "button", "Clear", "rows",
                "click", "Big", "Delete", "answer", "Delete Messages", "Delete Only Message", "sleep", "7", "tabs",
                "button", "Stop Transfers", "sleep", "2", "rows");
        Process pa = start(home("<USERID>" + ids[0] + "</USERID>"), "login", ids[0], PASSWORD, "sleep", "3",
                "send", ids[1], "Big", one.getPath(), "sleep", "15");
        List<String> outB = lines(pb);
        lines(pa);
        assertEquals(List.of("ITEM=0|1|" + ids[0] + "|false|1", "ROWS=Received,Ida,big.bin,100.0;|Stop Transfers", "SELECTED=null",
                "TABS=IN Bin;OUT Bin;New Message;Quick Setup;Transfers;Big;Fw:Big;Message;Files;items=1|stored=true|to=,files=[]|to=,files=[big.bin]",
                "ROWS=|Stop Transfers", "DIALOG=Delete Messages|<html>Are you sure you want to delete the selected message?</html>",
                "TABS=IN Bin;OUT Bin;New Message;Quick Setup;Transfers;Big;Fw:Big;Message;Files;items=0|to=,files=[]|to=,files=[big.bin]",
                "ROWS=|Start Transfers"), outB);
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(found(homeB, "big.bin").toPath()));
    }
}
