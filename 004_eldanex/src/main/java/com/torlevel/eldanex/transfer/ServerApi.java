package com.torlevel.eldanex.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * HTTP side of the client (HttpTransfer), reached through HttpTransport's static methods.
 */
public interface ServerApi {

    /** Registers a transfer's input stream under its key so that it can be closed. */
    void writeStream(String key, InputStream in);

    /** Registers a transfer's output stream under its key so that it can be closed. */
    void readStream(String key, OutputStream out);

    /** POSTs the transfer's file to the URI; returns "OK". */
    String postItem(Transfer transfer, String uri, Map headers) throws IOException;

    /** GETs the transfer's file from the URI; returns "OK". */
    String sendItem(Transfer transfer, String uri, Map headers) throws IOException;

    /** POSTs the message packed with the key and returns the unpacked answer. */
    String postForm(String uri, Map headers, String message, String key) throws IOException;

    /** GETs the URI with the query parameters and returns the body as text. */
    String postMap(String uri, Map headers, Map params);

    /** Closes every open stream. */
    void close2();

    /** Closes and forgets the streams of one transfer. */
    void deleteFile(String key);

    /** Forgets the streams of one transfer. */
    void deleteDirectory(String key);
}
