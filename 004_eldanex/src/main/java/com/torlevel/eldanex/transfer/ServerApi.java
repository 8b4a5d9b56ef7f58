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
    void registerInputStream(String key, InputStream in);

    /** Registers a transfer's output stream under its key so that it can be closed. */
    void registerOutputStream(String key, OutputStream out);

    /** POSTs the transfer's file to the URI; returns "OK". */
    String postFile(Transfer transfer, String uri, Map headers) throws IOException;

    /** GETs the transfer's file from the URI; returns "OK". */
    String getFile(Transfer transfer, String uri, Map headers) throws IOException;

    /** POSTs the message packed with the key and returns the unpacked answer. */
    String postForm(String uri, Map headers, String message, String key) throws IOException;

    /** GETs the URI with the query parameters and returns the body as text. */
    String fetchText(String uri, Map headers, Map params);

    /** Closes every open stream. */
    void closeAll();

    /** Closes and forgets the streams of one transfer. */
    void closeStreams(String key);

    /** Forgets the streams of one transfer. */
    void forgetStreams(String key);
}
