package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;

/**
 * Client to use for http GET and POST requests
 */
public final class HttpClient {

    private static String userAgent;
    private static HttpTransport transport;

    static {
        // Set once at class load, before any connection is opened. A failure to set them is
        // ignored so the class still loads.
        try {
            System.setProperty("http.keepAlive", "false");
            System.setProperty("sun.net.http.retryPost", "false");
            System.setProperty("java.net.preferIPv4Stack", "true");
        } catch (Throwable t) {
        }
        userAgent = "Mozilla/5.0 (compatible)";
        // Every static method delegates to this one transport, so its named stream registries are
        // shared across the whole process.
        transport = new HttpTransportImpl();
    }

    /**
     * Upload file
     *
     * @return OK if upload terminated without errors
     */
    public static String upload(FileTransfer ft, String url, Map headers) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        return transport.upload(ft, url, headers);
    }

    /**
     * Download a file
     *
     * @return OK if download terminated without errors
     */
    public static String download(FileTransfer ft, String url, Map headers) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        return transport.download(ft, url, headers);
    }

    /**
     * Send data using POST method. The data is encrypted with {@code service} as key
     * and the response is decrypted with it.
     */
    public static String postBytes(String url, Map headers, String data, String service) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        return transport.postBytes(url, headers, data, service);
    }

    /**
     * Send a http GET request with web parameters
     */
    public static String get(String url, Map headers, Map params) {
        return transport.get(url, headers, params);
    }
    
    /**
     * Send a http GET request with web parameters
     *
     * @param timeout connect timeout in milliseconds
     */
    public static String get(String url, Map headers, Map params, int timeout) {
        return transport.get(url, headers, params, timeout);
    }

    /**
     * Closes all the streams(both input and output streams)
     */
    public static void closeAll() {
        transport.closeAll();
    }

    public static void addInputStream(String name, InputStream is) {
        transport.addInputStream(name, is);
    }

    public static void addOutputStream(String name, OutputStream os) {
        transport.addOutputStream(name, os);
    }

    public static void removeStreams(String name) {
        transport.removeStreams(name);
    }

    /**
     * To close the streams only by name
     *
     * @param name associated to the stream
     */
    public static void closeStreams(String name) {
        transport.closeStreams(name);
    }

    // Opens a connection with the default request headers
    public static HttpURLConnection openConnection2(String targetURL, String method, Map headers) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        final URL url = new URL(targetURL);
        final HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // Read timeout is 5 s longer than connect timeout: 65000 ms against 60000 ms.
        con.setConnectTimeout(60000);
        con.setReadTimeout(65000);
        con.setDefaultUseCaches(false);
        con.setRequestProperty("Content-Type", "application/octet-stream");
        con.setDoInput(true);
        // Output is enabled only for POST; a GET connection opened here cannot be written to.
        if (method.equalsIgnoreCase("POST")) {
            con.setDoOutput(true);
        }
        // Method must be an HTTP method name accepted by HttpURLConnection, otherwise
        // ProtocolException; a null method throws NullPointerException one step earlier.
        con.setRequestMethod(method);
        con.setRequestProperty("User-Agent", userAgent);
        con.setRequestProperty("Accept", "*/*");
        con.setRequestProperty("Cache-Control", "private,no-cache,no-store");
        con.setRequestProperty("Connection", "close");
        // h1 holds two random UUIDs encrypted under a third random UUID, so its value differs on
        // every request.
        String uuid = UUID.randomUUID().toString() + UUID.randomUUID().toString();
        final String salt = UUID.randomUUID().toString();
        final String value = new String(CryptoUtil.base64Encode(CryptoUtil.encryptString(uuid, salt)));
        con.setRequestProperty("h1", value);
        final String api = "API_ID_PLACEHOLDER";
        con.setRequestProperty("h2", new String(CryptoUtil.base64Encode(CryptoUtil.encryptString(api, UUID.randomUUID().toString()))));
        // The caller's headers are not sent as separate headers; they are joined into one query
        // string and sent encrypted in h3.
        final String headersAsString = SessionManager.mapToQueryString(headers);
        final String key = "SECRET_KEY_PLACEHOLDER";
        con.setRequestProperty("h3", new String(CryptoUtil.base64Encode(CryptoUtil.encryptString(headersAsString, key))));
        // Exactly one of h4 or h5 is added per request; both carry only random UUID data.
        if (SessionManager.randomInRange(1, 10) > 5) {
            con.setRequestProperty("h4", new String(CryptoUtil.base64Encode(CryptoUtil.encryptString(UUID.randomUUID().toString(), UUID.randomUUID().toString()))));
        } else {
            con.setRequestProperty("h5", new String(CryptoUtil.base64Encode(CryptoUtil.encryptString(UUID.randomUUID().toString(), UUID.randomUUID().toString()))));
        }
        return con;
    }

    // Decrypts a base64 string into a map of comma separated key=value pairs
    public static Map parseMap(String values) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        // Same key as h3 in openConnection2. A null values throws NullPointerException before any
        // decryption.
        final String key = "SECRET_KEY_PLACEHOLDER";
        return SessionManager.parseMap(CryptoUtil.decryptToString(CryptoUtil.base64Decode(values.toCharArray()), key), ",", "=");
    }
}
