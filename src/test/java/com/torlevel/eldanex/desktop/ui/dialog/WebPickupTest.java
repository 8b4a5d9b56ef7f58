package com.torlevel.eldanex.desktop.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.stub.CloudServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web pickup: the sender's 3.x GUI (child JVM, MessageDriver) sends a message with files
 * and shows the pickup link; a visitor opens it through the cloud stand-in, which gets the file list
 * (topics 13/14) and one file (topic 2, pushed over the relay) from the running client. Needs xvfb-run.
 */
class WebPickupTest {

    @BeforeAll
    static void startServer() throws Exception {
        MessageJobsTest.startServer();
    }

    @AfterAll
    static void stopServer() {
        MessageJobsTest.stopServer();
    }

    static byte[] get(String url) throws Exception {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(CloudServer.LOCAL, MessageJobsTest.server.getPort()));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        c.setReadTimeout(90000);
        try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? new byte[0] : in.readAllBytes();
        }
    }

    @Test
    void visitorSeesTheSentFilesAndDownloadsOneFromTheSendersClient() throws Exception {
        String[] ids = MessageJobsTest.contacts("Karl", "Lena");
        MessageJobsTest.server.portsClosed = false;
        File one = MessageJobsTest.file("one.bin", 300000), two = MessageJobsTest.file("two.txt", 1500);
        Process pa = MessageJobsTest.start(MessageJobsTest.home("<USERID>" + ids[0] + "</USERID>"), "login", ids[0],
                MessageJobsTest.PASSWORD, "sleep", "3", "send", ids[1], "Trip", one + "," + two, "pickup", "sleep", "120");
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(pa.getInputStream()));
            String link = null;
            for (String l; link == null && (l = out.readLine()) != null;) {
                System.out.println(l);
                link = l.startsWith("PICKUP=") || l.startsWith("FAILED=") ? l : null;
            }
            new Thread(() -> out.lines().forEach(System.out::println)).start();
            assertTrue(link != null && link.startsWith("PICKUP=http://www.fileshare.example/web-pickup?uid="), link);
            String page = new String(get(link.substring(7)), StandardCharsets.UTF_8);
            assertTrue(page.contains("Trip") && page.contains(">one.bin<") && page.contains(">two.txt<"), page);
            Matcher m = Pattern.compile("href=\"([^\"]*name=one\\.bin)\"").matcher(page);
            assertTrue(m.find(), page);
            byte[] got = get("http://www.fileshare.example" + m.group(1).replace("&amp;", "&"));
            assertArrayEquals(Files.readAllBytes(one.toPath()), got);
        } finally {
            pa.destroy();
        }
    }
}
