package com.torlevel.eldanex.desktop.ui.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.stub.CloudServer;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.FileUtil;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The settings jobs of the 3.x GUI from the program's start: each start is a child JVM
 * (SettingsDriver, through EldanexMain.main) with its own user.home, pointed at the in-process
 * cloud stand-in by the JVM's proxy settings. Needs a display (xvfb-run).
 */
class SettingsJobsTest {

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

    static String account(String first) throws Exception {
        String email = first.toLowerCase() + "@example.org";
        EldanexClient.getInstance().register(first, "Tester", email, PASSWORD, "Pet?", "Rex");
        return email;
    }

    /** A fresh home remembering the user, with the code's own port scan off (AUTOCONFIGFW=false). */
    static File home(String email) throws Exception {
        File home = Files.createTempDirectory("eldanex-home").toFile();
        new File(home, "Eldanex").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(home, "Eldanex/prefs"))) {
            FileUtil.writeWithKey(out, "<?xml version=\"1.0\"?><preferences><USERID>" + email
                    + "</USERID><AUTOCONFIGFW>false</AUTOCONFIGFW></preferences>",
                    "PREFS_KEY_PLACEHOLDER");
        }
        return home;
    }

    /** Runs one start; returns the driver's KEY=VALUE lines, calling onLine for each as it comes. */
    static List<String> start(File home, java.util.function.Consumer<String> onLine, String... steps) throws Exception {
        List<String> cmd = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "-Dhttp.proxyHost=" + CloudServer.LOCAL, "-Dhttp.proxyPort=" + server.getPort(),
                "-Duser.home=" + home.getAbsolutePath(), SettingsDriver.class.getName()));
        cmd.addAll(List.of(steps));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        new Thread(() -> {
            try {
                p.waitFor(180, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            p.destroyForcibly();
        }).start();
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String l = in.readLine(); l != null; l = in.readLine()) {
            System.out.println(l);
            if (l.matches("[A-Z]+=.*")) {
                lines.add(l);
                if (onLine != null) {
                    onLine.accept(l);
                }
            }
        }
        p.waitFor();
        return lines;
    }

    /** Sends an account request as the client packs it; here a contact request (a=ct). */
    static void contact(String user, String other) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.fileshare.example/be/x/a?a=ct").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(FileUtil.packWithKey("<request><USERID>" + user + "</USERID><TO>" + other
                + "</TO><OPTION>true</OPTION></request>", CloudServer.APP_KEY));
        FileUtil.readWithKey(c.getInputStream(), CloudServer.APP_KEY);
    }

    @Test
    void changedSettingsAreShownAtTheNextStart() throws Exception {
        String email = account("Gina");
        File home = home(email);
        File dir = Files.createTempDirectory("downloads").toFile();
        String port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = Integer.toString(free.getLocalPort());
        }
        List<String> first = start(home, null, "login", email, PASSWORD, "show", "change", port, dir.getPath(), "exit");
        assertTrue(first.contains("BUSY=true"), first.toString());
        assertTrue(first.get(1).startsWith("VALUES=true true true false 2048 false "), first.toString());
        List<String> next = start(home, null, "login", email, PASSWORD, "show");
        assertEquals("VALUES=false false true true 100 true " + port + " " + dir.getPath(), next.get(1));
    }

    @Test
    void profilePictureIsResizedSavedAndSentToContacts() throws Exception {
        String a = account("Hana");
        String b = account("Ivo");
        contact(a, b);
        contact(b, a);
        File home = home(a);
        File png = new File(home, "me.png");
        // tall, with transparency: reduced to fit 32x32 and stored as a JPEG
        ImageIO.write(new BufferedImage(20, 100, BufferedImage.TYPE_INT_ARGB), "png", png);
        List<String> out = start(home, null, "login", a, PASSWORD, "picture", png.getPath(), "wait", "3", "exit");
        assertEquals("QUICK=true", out.get(0));
        File saved = new File(home, "Eldanex/" + a + ".jpg");
        assertEquals(32, ImageIO.read(saved).getHeight());
        String pic = null;
        for (String m = poll(b); !m.contains("<TOPIC>18</TOPIC>"); m = poll(b)) {
            if (m.contains("<PROFILEPIC>")) {
                pic = m.replaceAll("(?s).*<PROFILEPIC><!\\[CDATA\\[(.*?)\\]\\]>.*", "$1");
            }
        }
        assertArrayEquals(Files.readAllBytes(saved.toPath()), FileUtil.base64Decode(pic.toCharArray()));
        assertEquals("QUICK=false", start(home, null, "login", a, PASSWORD).get(0));
    }

    /** One message from the user's queue on the stand-in, as the client's poller fetches it. */
    static String poll(String user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.fileshare.example/be/x/gm").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("QUEUE", user);
        c.setRequestProperty("LP", "false");
        return FileUtil.readWithKey(c.getInputStream(), UUID.nameUUIDFromBytes(user.getBytes()).toString());
    }

    @Test
    void aFileDroppedOnTheWebDropPageArrivesInTheDownloadFolder() throws Exception {
        String email = account("Jon");
        File home = home(email);
        File target = new File(home, "Eldanex/" + email + "/guest@example.org");
        start(home, line -> {
            if (line.startsWith("LINK=")) {
                try {
                    String b = "XyZ";
                    HttpURLConnection c = (HttpURLConnection) new URL(line.substring(5)).openConnection();
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
                    try (OutputStream o = c.getOutputStream()) {
                        o.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"FROM\"\r\n\r\nguest@example.org\r\n--" + b
                                + "\r\nContent-Disposition: form-data; name=\"SUBJECT\"\r\n\r\nPlans\r\n--" + b
                                + "\r\nContent-Disposition: form-data; name=\"FILE\"; filename=\"plan.txt\"\r\n\r\nfloor 2\r\n--" + b
                                + "--\r\n").getBytes());
                    }
                    assertEquals(200, c.getResponseCode());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }, "login", email, PASSWORD, "show", "drop", "wait", "10");
        File[] spaces = target.listFiles();
        assertEquals(1, spaces.length);
        assertEquals("floor 2", Files.readString(new File(spaces[0], "plan.txt").toPath()));
    }
}
