package com.torlevel.eldanex.transfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

    @BeforeAll
    static void keepRequestsLocal() {
        // EldanexClient (reached through Transfer) asks the server for the external IP on start.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    @Test
    void packedTextReadsBackOnlyWithItsKey() throws Exception {
        String xml = "<?xml version=\"1.0\"?><message><TOPIC>7</TOPIC><content>h\u00e9llo</content></message>";
        byte[] packed = FileUtil.packWithKey(xml, "ann@example.com");

        assertEquals(xml, FileUtil.readWithKey(new ByteArrayInputStream(packed), "ann@example.com"));
        assertThrows(IOException.class,
                () -> FileUtil.readWithKey(new ByteArrayInputStream(packed), "bob@example.com"));
    }

    @Test
    void encryptedTransferResumesFromTheReceivedLength(@TempDir File dir) throws Exception {
        byte[] data = new byte[100003];
        new Random(7).nextBytes(data);
        File source = new File(dir, "source.bin");
        Files.write(source.toPath(), data);
        File target = new File(dir, "in/target.bin");

        // the first attempt breaks off after 40001 bytes
        byte[] wire = send(source, 0);
        Transfer first = receiver(target, 0);
        assertThrows(IOException.class,
                () -> FileUtil.writeToFile(first, 4096, new ByteArrayInputStream(wire, 0, 40001)));
        assertEquals(40001, target.length());

        long offset = target.length();
        byte[] rest = send(source, offset);
        assertFalse(Arrays.equals(rest, Arrays.copyOfRange(data, (int) offset, data.length)));
        Transfer second = receiver(target, offset);
        FileUtil.writeToFile(second, 4096, new ByteArrayInputStream(rest));

        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertEquals(data.length, second.bytesTransferred);
    }

    private static byte[] send(File source, long offset) throws IOException {
        Transfer t = new Transfer("ann@example.com", "bob@example.com", "Photos", "space-1", "file-1",
                source, source.length(), offset, (byte) 25, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtil.copyToStream(t, 4096, out);
        return out.toByteArray();
    }

    private static Transfer receiver(File target, long offset) {
        return new Transfer("ann@example.com", "bob@example.com", "Photos", "space-1", "file-1",
                target, 100003, offset, (byte) 22, true);
    }
}
