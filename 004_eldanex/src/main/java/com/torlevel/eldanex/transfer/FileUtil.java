package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stream, file and text helpers of the client.
 *
 * Packed text (message bodies to and from the server, and the prefs file):
 * packWithKey(text, key) = AES/CBC/PKCS5Padding over the gzip of the UTF-8 text. The 128-bit AES
 * key is PBKDF2WithHmacSHA256 over the key text with SALT and ROUNDS; the IV is the fixed IV
 * below. readWithKey reverses it and throws an IOException when the key is wrong or the bytes
 * were not packed. The keys that the client uses:
 * - account actions POST /be/x/a?a=..: UUID.nameUUIDFromBytes("APP_KEY_PLACEHOLDER".getBytes());
 * - queue post POST /be/x/pm: the QUEUE header (the recipient's id);
 * - queue poll POST /backend/x/gm: UUID.nameUUIDFromBytes(QUEUE header bytes) (PollingThread);
 * - prefs file: "PREFS_KEY_PLACEHOLDER".
 * The server answers each request packed with the key of the request.
 *
 * File bytes of an encrypted transfer (Transfer.encrypted): AES/CTR/NoPadding, the key derived as
 * above from Transfer.transferKey (sender + receiver + spaceId + fileId, the same on both ends),
 * the counter starting at the fixed IV plus offset / 16 blocks, so either end can start or resume
 * at any offset.
 */
public final class FileUtil {

    private static final byte[] SALT = "eldanex.transfer.salt.v1".getBytes();
    private static final int ROUNDS = 10000;
    private static final byte[] IV = {0x3a, 0x11, 0x5e, 0x72, 0x09, 0x4d, 0x60, 0x2b,
                                      0x17, 0x7c, 0x31, 0x48, 0x05, 0x6f, 0x22, 0x59};
    private static final DecimalFormat sizeFormat = new DecimalFormat("0.##");

    private FileUtil() {
    }

    private static SecretKeySpec deriveKey(String key) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(String.valueOf(key).toCharArray(), SALT, ROUNDS, 128);
        byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return new SecretKeySpec(raw, "AES");
    }

    /**
     * Gzips and encrypts the text with the key.
     */
    public static byte[] packWithKey(String text, String key) throws IOException {
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(zipped);
            gzip.write(text.getBytes("UTF-8"));
            gzip.close();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(key), new IvParameterSpec(IV));
            return cipher.doFinal(zipped.toByteArray());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads the stream to its end and unpacks what packWithKey made with the same key.
     */
    public static String readWithKey(InputStream in, String key) throws IOException {
        byte[] data = readAllBytes(in);
        byte[] zipped;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(key), new IvParameterSpec(IV));
            zipped = cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot unpack: " + e.getMessage(), e);
        }
        GZIPInputStream gzip = new GZIPInputStream(new java.io.ByteArrayInputStream(zipped));
        return new String(readAllBytes(gzip), "UTF-8");
    }

    /**
     * Writes the packed text to the stream.
     */
    public static void writeWithKey(OutputStream out, String text, String key) throws IOException {
        out.write(packWithKey(text, key));
        out.flush();
    }

    private static Cipher transferCipher(Transfer transfer, int mode) throws GeneralSecurityException {
        BigInteger counter = new BigInteger(1, IV).add(BigInteger.valueOf(transfer.offset / 16));
        byte[] block = counter.toByteArray();
        byte[] iv = new byte[16];
        int n = Math.min(block.length, 16);
        System.arraycopy(block, block.length - n, iv, 16 - n, n);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, deriveKey(transfer.transferKey), new IvParameterSpec(iv));
        int skip = (int) (transfer.offset % 16);
        if (skip > 0) {
            cipher.update(new byte[skip]);
        }
        return cipher;
    }

    // Counts the bytes and fires XFERPROGRESSCHANGED at most every 250 ms; returns the time of the
    // last event. The callers fire a last one when the transfer ends.
    private static long progress(Transfer transfer, int count, long lastEvent) {
        transfer.bytesTransferred += count;
        long now = System.currentTimeMillis();
        if (now - lastEvent < 250) {
            return lastEvent;
        }
        EldanexClient.getInstance().fireEvent(EventType.XFERPROGRESSCHANGED, transfer);
        return now;
    }

    /**
     * Sends the transfer's local file from transfer.offset to the stream in chunks of chunkSize,
     * encrypted when transfer.encrypted. The stream is flushed, not closed.
     */
    public static void copyToStream(Transfer transfer, int chunkSize, OutputStream out) throws IOException {
        FileInputStream in = new FileInputStream(transfer.localFile);
        try {
            long skipped = 0;
            while (skipped < transfer.offset) {
                long n = in.skip(transfer.offset - skipped);
                if (n <= 0) {
                    throw new IOException("offset " + transfer.offset + " is beyond the file's end");
                }
                skipped += n;
            }
            Cipher cipher = transfer.encrypted ? transferCipher(transfer, Cipher.ENCRYPT_MODE) : null;
            byte[] buffer = new byte[chunkSize];
            int count;
            long lastEvent = 0;
            while ((count = in.read(buffer)) != -1) {
                if (cipher != null) {
                    out.write(cipher.update(buffer, 0, count));
                } else {
                    out.write(buffer, 0, count);
                }
                lastEvent = progress(transfer, count, lastEvent);
            }
            out.flush();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the stream into the transfer's local file from transfer.offset (bytes after the
     * offset are replaced), decrypting when transfer.encrypted. Throws when the stream ends before
     * transfer.totalSize bytes are in the file, so that a later receive resumes from there.
     */
    public static void writeToFile(Transfer transfer, int chunkSize, InputStream in) throws IOException {
        File parent = transfer.localFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        RandomAccessFile out = new RandomAccessFile(transfer.localFile, "rw");
        try {
            out.setLength(transfer.offset);
            out.seek(transfer.offset);
            Cipher cipher = transfer.encrypted ? transferCipher(transfer, Cipher.DECRYPT_MODE) : null;
            byte[] buffer = new byte[chunkSize];
            int count;
            long lastEvent = 0;
            while ((count = in.read(buffer)) != -1) {
                if (cipher != null) {
                    out.write(cipher.update(buffer, 0, count));
                } else {
                    out.write(buffer, 0, count);
                }
                lastEvent = progress(transfer, count, lastEvent);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            out.close();
        }
        if (transfer.totalSize > 0 && transfer.localFile.length() < transfer.totalSize) {
            throw new IOException("stream ended at " + transfer.localFile.length() + " of " + transfer.totalSize + " bytes");
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[65536];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readString(InputStream in) throws IOException {
        try {
            return new String(readAllBytes(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Reads one line byte by byte (nothing past it is consumed), without its CR LF. Empty at the
     * stream's end.
     */
    public static byte[] readLineBytes(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(128);
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toByteArray();
    }

    public static char[] base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }

    /**
     * Decodes base64, skipping whitespace and line breaks.
     */
    public static byte[] base64Decode(char[] data) {
        return Base64.getMimeDecoder().decode(new String(data));
    }

    /**
     * Decodes base64 text to a string; "" when there is none or it is not base64.
     */
    public static String base64DecodeString(String data) {
        try {
            return new String(base64Decode(data.toCharArray()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Size in bytes as text: "512 bytes", "1.5 KB", "2.25 MB", "1 GB".
     */
    public static String formatSize(long size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        if (size < 1024) {
            return size + " bytes";
        }
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return sizeFormat.format(value) + " " + units[unit];
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteRecursively(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    /**
     * Puts the file, or every non-empty file under the folder, into files keyed by its path
     * relative to the folder's parent ("folder/sub/name"), under relativeParent when given.
     */
    public static void collectFiles(String relativeParent, File file, Map files) {
        String name = relativeParent.length() <= 0 ? file.getName() : relativeParent + "/" + file.getName();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectFiles(name, child, files);
                }
            }
        } else if (file.length() > 0) {
            files.put(name, file);
        }
    }
}
