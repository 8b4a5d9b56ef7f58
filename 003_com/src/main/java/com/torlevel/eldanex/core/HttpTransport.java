package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

/**
 * Transport behind HttpClient's static methods. Input and output streams share one name space, so
 * one name can hold one of each.
 */
public interface HttpTransport {
    /**
     * Returns "OK" on success; any failure propagates as an exception.
     */
    String upload(FileTransfer ft, String url, Map headers) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException;
    String download(FileTransfer ft, String url, Map headers) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException;
    /**
     * values is encrypted with service as key, and the response is decrypted with the same key.
     */
    String  postBytes(String url, Map headers, String values , String service) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException;
    String get(String targetURL, Map headers, Map urlParameters);
    /**
     * connectionTimeout is in milliseconds.
     */
    String get(String targetURL, Map headers, Map urlParameters, int connectionTimeout);
    void closeAll();
    void closeStreams(String name);
    void addInputStream(String name, InputStream is);
    void addOutputStream(String name, OutputStream os);
    void removeStreams(String name);
}
