/*
 * Static file helpers: size formatting, channel-based file copy, writing a string or stream to a
 * file, stream-to-stream copy and lenient URL-to-URI conversion, plus a base-64 decode table built
 * at class load. I/O failures in writeStreamToFile and copyStream are rethrown unchanged through
 * sneakyThrow as unchecked throws, while toUri and formatSize turn failures into null or an empty
 * string.
 */
package com.jallevel.common.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Arrays;
import java.util.regex.Pattern;

public class FileUtils
{
    private static int patternFlags = Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.DOTALL | Pattern.UNICODE_CASE;

    static
    {
        // image file extensions
        Pattern.compile("(\\.)(jpg|jpeg|jpe|gif|bmp|png|ico)", patternFlags);
    }

    /**
     * long->String formatter
     * 
     * @param size the size to get the text representation from
     * @return a String representing the size in Giga, Mega, Kilo or Byte
     */
    public static String formatSize(long size)
    {
        try
        {
            long giga = 1024 * 1024 * 1024;
            long mega = 1024 * 1024;
            long kilo = 1024;

            // Thresholds are strict, so exactly 1024 bytes prints "1024 bytes". Above them the
            // quotient is rounded, so 1536 gives 1.5, which rounds to "2 KB".
            if (size > giga)
            {
                double sizeInGiga = (double) size / (double) giga;
                return Math.round(sizeInGiga) + " GB";
            }
            else if (size > mega)
            {
                double sizeInMega = (double) size / (double) mega;
                return Math.round(sizeInMega) + " MB";
            }
            else if (size > kilo)
            {
                double sizeInKilo = (double) size / (double) kilo;
                return Math.round(sizeInKilo) + " KB";
            }
            else
            {
                return size + " bytes";
            }
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static void copyFile(File src, File dst) throws IOException
    {
        if (!dst.exists())
        {
            dst.createNewFile();
        }

        FileChannel in = null;
        FileChannel out = null;

        try
        {
            in = new FileInputStream(src).getChannel();
            // FileOutputStream truncates an existing destination, so the copy replaces its content
            // rather than appending to it.
            out = new FileOutputStream(dst).getChannel();

            // Transfer bytes from in to out
            long size = in.size();

            // Copies the whole source length in one call, writing from position 0 of the
            // destination.
            out.transferFrom(in, 0, size);
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
            if (out != null)
            {
                out.close();
            }
        }
    }

    public static void writeStringToFile(String content, File file) {
        // getBytes uses the platform default charset, so the file's encoding follows the JVM's
        // setting.
        InputStream inputStream = new ByteArrayInputStream(content.getBytes());
        writeStreamToFile(inputStream, file);
    }

    private static void writeStreamToFile(InputStream stream, File file) {

        try {
            file.createNewFile();
            ByteBuffer bytes = ByteBuffer.allocate(65536);
            FileOutputStream fos = new FileOutputStream(file);
            FileChannel dest = fos.getChannel();
            ReadableByteChannel src = Channels.newChannel(stream);
            try {
                while (src.read(bytes) != -1) {
                // flip sets the limit to the bytes just read and rewinds to 0 for writing; clear
                // then readies the buffer for the next read.
                bytes.flip();
                dest.write(bytes);
                bytes.clear();
                }
                bytes.flip();
                while (bytes.hasRemaining()) {
                dest.write(bytes);
                }
            } catch (Exception ex) {
                throw ex;
            } finally {
                dest.close();
            } 
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    public static void copyStream(InputStream in, OutputStream out)
    {
        // Copies in 1 KB chunks. A read or write error is rethrown to the caller, and neither stream
        // is closed here.
        byte[] buf = new byte[1024];

        int len = 0;
        try
        {
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        catch (Exception ex)
        {
            throw sneakyThrow(ex);
        }
    }

    public static URI toUri(String url)
    {
        try
        {
            URL u = new URL(url);
            URI uri = null;
            try
            {
                // toURI rejects characters a URI forbids, such as a space in the path; the
                // multi-argument URI constructor below quotes them instead, turning a space into
                // %20.
                uri = u.toURI();
            }
            catch (Exception e)
            {
                uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
            }

            return uri;
        }
        catch (Exception ex)
        {
            // A malformed URL or a failed fallback both yield null, so callers must check the
            // result.
            return null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at call sites, so callers can write throw
        // sneakyThrow(ex) without a throws clause; the method itself never returns normally.
        throw (T) thrown;
    }

    // ////////////////////////////////////////////////////////////////////
    // base 64
    // ////////////////////////////////////////////////////////////////////
    /**
     * Byte to mime code map.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * mime code to byte map. Derived.
     */
    private static final int[] DECODE_TABLE = new int[256];

    static
    {
        // Any byte outside ALPHABET keeps -1, marking it invalid; each alphabet character then
        // gets its position, so 'B' maps to 1.
        Arrays.fill(DECODE_TABLE, -1);

        int iterations = ALPHABET.length;
        for (int i = 0; i < iterations; i++)
        {
            DECODE_TABLE[ALPHABET[i]] = i;
        }

        // The padding character maps to 0 rather than -1, so it is not treated as invalid.
        DECODE_TABLE['='] = 0;
    }

    // ////////////////////////////////////////////////////////////////////
}
