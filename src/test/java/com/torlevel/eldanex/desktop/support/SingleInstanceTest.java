package com.torlevel.eldanex.desktop.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.stub.CloudServer;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.FileUtil;
import com.torlevel.eldanex.transfer.SpaceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A second start with the same data folder (so the same HTTPPORT pref) while the first runs:
 * SingleInstance.ensureSingleInstance refuses it, and the first copy keeps serving its port. Each
 * copy runs in its own JVM with the cloud stand-in as its proxy.
 */
class SingleInstanceTest {

    @Test
    void secondStartWithTheSamePortIsRefusedWhileTheFirstRuns(@TempDir File home) throws Exception {
        CloudServer cloud = new CloudServer(0);
        cloud.start();
        Process first = null;
        try {
            int port = PortScanTaskTest.freePort();
            File dataDir = new File(home, "Eldanex");
            dataDir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dataDir, "prefs"))) {
                FileUtil.writeWithKey(out, "<?xml version=\"1.0\"?><preferences><HTTPPORT>" + port
                        + "</HTTPPORT><AUTOCONFIGFW>false</AUTOCONFIGFW></preferences>", "PREFS_KEY_PLACEHOLDER");
            }
            File log1 = new File(home, "first.log");
            first = start(cloud, home, log1);
            long end = System.currentTimeMillis() + 60000;
            while (!Files.readString(log1.toPath()).contains("running") && System.currentTimeMillis() < end) {
                assertTrue(first.isAlive(), Files.readString(log1.toPath()));
                Thread.sleep(200);
            }
            assertTrue(Files.readString(log1.toPath()).contains("running peer=2 port=" + port), Files.readString(log1.toPath()));

            File log2 = new File(home, "second.log");
            Process second = start(cloud, home, log2);
            assertTrue(second.waitFor(60, TimeUnit.SECONDS));
            List<String> lines = Files.readAllLines(log2.toPath());
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("refused")), String.join("\n", lines));

            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/eldanex2be/rdx?ping=yes")
                    .openConnection(Proxy.NO_PROXY);
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                assertEquals("Eldanex is On", new String(in.readAllBytes()).trim());
            }
        } finally {
            if (first != null) {
                first.destroy();
                first.waitFor(10, TimeUnit.SECONDS);
            }
            cloud.stop();
        }
    }

    static Process start(CloudServer cloud, File home, File log) throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        ProcessBuilder pb = new ProcessBuilder(java,
                "-Dhttp.proxyHost=" + CloudServer.LOCAL,
                "-Dhttp.proxyPort=" + cloud.getPort(),
                "-Duser.home=" + home.getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"),
                SingleInstanceTest.class.getName());
        pb.redirectErrorStream(true);
        pb.redirectOutput(log);
        return pb.start();
    }

    /** One start of the client: the single-instance check as MainWindow runs it, then it stays up. */
    public static void main(String[] args) throws Exception {
        H2Database db = new H2Database();
        EldanexClient client = EldanexClient.initialize(db, new SpaceStore(db));
        try {
            SingleInstance.getInstance().ensureSingleInstance();
        } catch (Exception e) {
            System.out.println("refused: " + e);
            System.exit(0);
        }
        System.out.println("running peer=" + client.getPeerType() + " port=" + client.getPort());
        Thread.sleep(120000);
        System.exit(0);
    }
}
