package com.torlevel.eldanex.desktop.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Stop in the 3.x transfers tab, on a relay transfer that the stand-in slows down
 * (MessageJobsTest's helpers and child-JVM driver). Needs a display (xvfb-run).
 */
class TransferStopTest {

    @BeforeAll
    static void startServer() throws Exception {
        MessageJobsTest.startServer();
        MessageJobsTest.server.portsClosed = true;
        MessageJobsTest.server.relayDelay = 100;
    }

    @AfterAll
    static void stopServer() {
        MessageJobsTest.stopServer();
    }

    /**
     * Stop on the receiving side cuts the relay pull: the row turns Paused at the share the
     * partial file holds. Start logs in again, and the sender's space list brings the file in full.
     */
    @Test
    void stopEndsARunningTransferAndStartCompletesIt() throws Exception {
        String[] ids = MessageJobsTest.contacts("Kai", "Lea");
        File one = MessageJobsTest.file("movie.bin", 3 << 20), homeB = MessageJobsTest.home("<USERID>" + ids[1] + "</USERID>");
        Process pb = MessageJobsTest.start(homeB, "login", ids[1], MessageJobsTest.PASSWORD, "button", "Transfers",
                "until", "Receiving", "button", "Stop Transfers", "sleep", "3", "rows", "size", "Movie", "movie.bin",
                "button", "Start Transfers", "wait", "Movie", "0|1|" + ids[0] + "|false|1", "rows");
        Process pa = MessageJobsTest.start(MessageJobsTest.home("<USERID>" + ids[0] + "</USERID>"), "login", ids[0],
                MessageJobsTest.PASSWORD, "sleep", "3", "send", ids[1], "Movie", one.getPath(), "sleep", "120");
        List<String> outB = MessageJobsTest.lines(pb);
        pa.destroy();
        pa.waitFor();
        assertEquals(4, outB.size(), outB.toString());
        assertTrue(outB.get(0).matches("ROWS=Paused,[^,]+,movie\\.bin,[0-9.E-]+;\\|Start Transfers"), outB.get(0));
        long partial = Long.parseLong(outB.get(1).substring("SIZE=".length()));
        assertTrue(partial > 0 && partial < one.length(), outB.get(1));
        assertEquals(100d * partial / one.length(), Double.parseDouble(outB.get(0).replaceAll(".*,|;.*", "")));
        assertEquals(List.of("ITEM=0|1|" + ids[0] + "|false|1", "ROWS=Received,Kai,movie.bin,100.0;|Stop Transfers"), outB.subList(2, 4));
        File got = MessageJobsTest.found(homeB, "movie.bin");
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(got.toPath()));
        Files.delete(got.toPath());
        Files.delete(one.toPath());
    }
}
