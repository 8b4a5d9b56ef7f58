package com.torlevel.eldanex.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torlevel.eldanex.desktop.support.H2Database;

class SpaceStoreTest {

    @BeforeAll
    static void keepRequestsLocal() {
        // SpaceStore uses EldanexClient, which asks the server for the external IP on start.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    @Test
    void savedSpaceIsStoredAndSentAsWellFormedXml(@TempDir File home) throws Exception {
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getAbsolutePath());
        H2Database db;
        try {
            db = new H2Database();
        } finally {
            System.setProperty("user.home", oldHome);
        }
        db.connect("ann@example.com", "secret");
        try {
            SpaceStore store = new SpaceStore(db);
            store.start();
            File file = new File(home, "a.txt");
            Files.write(file.toPath(), "abc".getBytes());
            store.saveOutgoing("ann@example.com", "Photos", "desc", "space-1", (byte) 1, new Date());
            store.saveFileRecord("space-1", "file-1", "a.txt", 3, file.getAbsolutePath(), 1L, "ann@example.com", (byte) 24);

            assertEquals("Photos", store.getSpace("space-1").get("SUBJECT"));
            XmlDocument doc = new XmlDocument("<content>" + store.getSpaceXml("space-1") + "</content>");
            assertEquals("file-1", doc.getText("/space/files/file/FILEID"));
        } finally {
            db.closeDatabase();
        }
    }
}
