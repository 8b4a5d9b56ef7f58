package com.torlevel.eldanex.desktop.support.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.desktop.support.H2Database;
import com.torlevel.eldanex.stub.CloudServer;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.SpaceStore;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The old per-user history database (MessageStore's tables messages, files, message_user,
 * xferlog) is copied into SpaceStore by HistoryImporter, as HistoryImportThread runs it after
 * login. The client runs in its own JVM (EldanexClient is a singleton) against the cloud stand-in.
 */
class HistoryImporterTest {

    @Test
    void oldMessageWithFileAndTransferLogIsImported(@TempDir File home) throws Exception {
        CloudServer cloud = new CloudServer(0);
        cloud.start();
        try {
            String java = new File(System.getProperty("java.home"), "bin/java").getPath();
            ProcessBuilder pb = new ProcessBuilder(java,
                    "-Dhttp.proxyHost=" + CloudServer.LOCAL,
                    "-Dhttp.proxyPort=" + cloud.getPort(),
                    "-Duser.home=" + home.getAbsolutePath(),
                    "-cp", System.getProperty("java.class.path"),
                    HistoryImporterTest.class.getName());
            pb.redirectErrorStream(true);
            File log = new File(home, "child.log");
            pb.redirectOutput(log);
            Process child = pb.start();
            assertTrue(child.waitFor(120, TimeUnit.SECONDS), "the client did not end");
            List<String> lines = Files.readAllLines(log.toPath());
            assertEquals("space=Holiday/ann@example.org/1 files=1 members=[bob@example.org] log=a.txt/26/127.0.0.1",
                    lines.stream().filter(l -> l.startsWith("space=")).findFirst().orElse(String.join("\n", lines)));
        } finally {
            cloud.stop();
        }
    }

    /** The client side: log in, make the old database, run the import, print what SpaceStore holds. */
    public static void main(String[] args) throws Exception {
        String user = "ann@example.org";
        String pass = "secret1";
        H2Database db = new H2Database();
        EldanexClient client = EldanexClient.initialize(db, new SpaceStore(db));
        client.setPref("AUTOCONFIGFW", "false");
        client.register("Ann", "Lee", user, pass, "Pet?", "Rex");
        client.login(user, pass);
        client.start();

        File attached = new File(client.getDownloadDir(), "a.txt");
        Files.write(attached.toPath(), "abc".getBytes());
        File old = new File(client.getDownloadDir(), client.getUserId() + "/eldanex/db");
        try (Connection c = DriverManager.getConnection("jdbc:h2:file://" + old.getAbsolutePath() + ";CIPHER=AES", user,
                "DB_PASSWORD_PLACEHOLDER DB_PASSWORD_PLACEHOLDER")) {
            Statement s = c.createStatement();
            s.execute("create table messages (msgid varchar(64), sender varchar(255), subject varchar(255), description varchar(4000), type tinyint, timestamp timestamp)");
            s.execute("create table files (msgid varchar(64), fileid varchar(64), location varchar(1024), owner varchar(255))");
            s.execute("create table message_user (msgid varchar(64), email varchar(255))");
            s.execute("create table xferlog (msgid varchar(64), \"USER\" varchar(255), type tinyint, filename varchar(255), fileid varchar(64), timestamp timestamp, ipaddress varchar(64))");
            Timestamp now = new Timestamp(System.currentTimeMillis());
            insert(c, "insert into messages values (?, ?, ?, ?, ?, ?)", "msg-1", user, "Holiday", "photos", (byte) 1, now);
            insert(c, "insert into files values (?, ?, ?, ?)", "msg-1", "f-1", attached.getAbsolutePath(), user);
            insert(c, "insert into message_user values (?, ?)", "msg-1", "bob@example.org");
            insert(c, "insert into xferlog values (?, ?, ?, ?, ?, ?, ?)", "msg-1", "bob@example.org", (byte) 1, "a.txt", "f-1", now, "127.0.0.1");
        }

        new HistoryImporter(user, pass);

        Map space = client.getSpace("msg-1");
        List history = client.listHistory("msg-1");
        Map entry = history.isEmpty() ? Map.of() : (Map) history.get(0);
        List members = client.listMembers("msg-1");
        System.out.println("space=" + space.get("SUBJECT") + "/" + space.get("OWNER") + "/" + space.get("TYPE")
                + " files=" + client.listFiles("msg-1").size()
                + " members=" + members.stream().map(m -> ((Map) m).get("USERID")).toList()
                + " log=" + entry.get("FILENAME") + "/" + entry.get("STATUS") + "/" + entry.get("IP"));
        System.exit(0);
    }

    static void insert(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement p = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                p.setObject(i + 1, values[i]);
            }
            p.executeUpdate();
        }
    }
}
