package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;

/**
 * Streams are kept by name so that closeStreams or closeAll, called from other code, can close a
 * transfer that is in progress.
 */
final class HttpTransportImpl implements HttpTransport {

    private Map inputStreams;
    private Map outputStreams;

    HttpTransportImpl() {
        inputStreams = new HashMap();
        outputStreams = new HashMap();
    }

    @Override
    public final void addInputStream(String name, InputStream is) {
        // A second stream under the same name replaces the first without closing it.
        inputStreams.put(name, is);
    }

    @Override
    public final void addOutputStream(String name, OutputStream os) {
        outputStreams.put(name, os);
    }

    @Override
    public final void closeAll() {
        // Each close has its own guard so one failing stream does not stop the rest; the map is
        // cleared afterwards either way.
        try {
            Collection c = inputStreams.values();
            Iterator iter = c.iterator();
            while (iter.hasNext()) {
                try {
                    final InputStream is = (InputStream) iter.next();
                    is.close();
                } catch (Exception e) {
                }
            }
            inputStreams.clear();
        } catch (Exception e) {
        }
        try {
            Collection c = outputStreams.values();
            Iterator iter = c.iterator();
            while (iter.hasNext()) {
                // Flush and close are guarded separately so a failed flush still lets close run.
                final OutputStream os = (OutputStream) iter.next();
                try {
                    os.flush();
                } catch (Exception e) {
                }
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            outputStreams.clear();
        } catch (Exception e) {
        }
    }

    @Override
    public final void closeStreams(String name) {
        // An unknown name is a no-op: closing the missing stream throws, that is ignored, and the
        // finally still removes the entry.
        try {
            final InputStream is = (InputStream) inputStreams.get(name);
            is.close();
        } catch (Exception e) {
        } finally {
            inputStreams.remove(name);
        }
        try {
            final OutputStream os = (OutputStream) outputStreams.get(name);
            os.flush();
        } catch (Exception e) {
        }
        try {
            final OutputStream os = (OutputStream) outputStreams.get(name);
            os.close();
        } catch (Exception e) {
        } finally {
            outputStreams.remove(name);
        }
    }

    @Override
    public final void removeStreams(String name) {
        // Removes without closing; the streams stay open and owned by the caller.
        try {
            inputStreams.remove(name);
        } catch (Exception e) {
        }
        try {
            outputStreams.remove(name);
        } catch (Exception e) {
        }
    }

    @Override
    public final String upload(FileTransfer ft, String bucket, Map headers) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        final long startTime = System.currentTimeMillis();
        HttpURLConnection con = HttpClient.openConnection2(bucket, "POST", headers);
        // 1024*1024/8 = 131072-byte chunks, also used as the write buffer size. Must be set before
        // getOutputStream.
        con.setChunkedStreamingMode((1024*1024/8));
        try {
        	OutputStream os = con.getOutputStream();
            // Registered under ft.id so closeStreams(ft.id) from elsewhere can abort the upload.
            outputStreams.put(ft.id, os);

            if (Preferences.getBoolean(FieldNames.LOG_NETWORK_PROBLEMS, false)) {
                long tt = System.currentTimeMillis() - startTime;
                // Logged only when the preference is on and opening took more than 40 s.
                if (tt > (40 * 1000)) {
                    SessionManager.getInstance().logNetworkProblem("Network problem. Connection took " + (tt / 1000) + " seconds!");
                }
            }
            CryptoUtil.writeFileTo(ft, (1024*1024/8), os);
            os.flush();
            final int responseCode = con.getResponseCode();

            // Only 200 counts as success; any other code throws and goes through the catch below.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return "OK";
            } else {
                throw new Exception("Error " + responseCode);
            }
        } catch (Throwable e) {
            final String error = e.getMessage();
            if (Preferences.getBoolean(FieldNames.LOG_NETWORK_PROBLEMS, false)) {
                long tt = System.currentTimeMillis() - startTime;
                if (tt > (40 * 1000)) {
                    SessionManager.getInstance().logNetworkProblem("Network problem. Sending file: " + ft.fileName + ".<br>Error: " + error);
                }
            }
            // Every failure, checked or not, leaves as a plain Exception carrying the url, thrown
            // unchecked.
            throw rethrow(new Exception(error + ", url:" + bucket + ", url:" + bucket));

        } finally {
            // Runs on success too, so the stream is always closed and unregistered.
            closeStreams(ft.id);
            con.disconnect();
        }
    }

    @Override
    public final String download(FileTransfer ft, String url, Map headers) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        final long startTime = System.currentTimeMillis();
        HttpURLConnection con = HttpClient.openConnection2(url, "GET", headers);
        try {
            InputStream is = con.getInputStream();
            inputStreams.put(ft.id, is);

            if (Preferences.getBoolean(FieldNames.LOG_NETWORK_PROBLEMS, false)) {
                long tt = System.currentTimeMillis() - startTime;
                if (tt > (40 * 1000)) {
                    SessionManager.getInstance().logNetworkProblem("Network problem. Connection took " + (tt / 1000) + " seconds!");
                }
            }
            CryptoUtil.readFileFrom(ft, (1024*1024/8), is);
            return "OK";
        } catch (Throwable e) {
            String error = "error: " + e.getMessage() + ", cause:" + e.getCause();
            if (Preferences.getBoolean(FieldNames.LOG_NETWORK_PROBLEMS, false)) {
                long tt = System.currentTimeMillis() - startTime;
                if (tt > (40 * 1000)) {
                    // Failures here go out as a PROBLEM event rather than through
                    // logNetworkProblem.
                    Events.fireLater(EventType.PROBLEM, "Network problem. Receiving file: " + ft.fileName + ".<br>Error: " + error);
                }
            }
            throw rethrow(new Exception(error, e));
        } finally {
            closeStreams(ft.id);
            con.disconnect();
        }
    }

    @Override
    public final String postBytes(String url, Map headers, String values, String service) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {

        final long startTime = System.currentTimeMillis();
        // A random name keeps this call's streams apart from any others in the registries.
        final String keyStream = UUID.randomUUID().toString();
        HttpURLConnection con = HttpClient.openConnection2(url, "POST", headers);

        if (Preferences.getBoolean(FieldNames.LOG_NETWORK_PROBLEMS, false)) {
            long tt = System.currentTimeMillis() - startTime;
            if (tt > (40 * 1000)) {
                SessionManager.getInstance().logNetworkProblem("Network problem. Connection took " + (tt / 1000) + " seconds!");
            }
        }
        con.setRequestProperty("Content-Type", "application/octet-stream");

        try {
            byte[] messageData = CryptoUtil.encryptString(values, service);

            // Uses the encrypted length. Request headers must be set before getOutputStream is
            // called.
            con.setRequestProperty("Content-Length", Long.toString((messageData.length)));

            OutputStream os = con.getOutputStream();
            outputStreams.put(keyStream, os);

            os.write(messageData);
            os.flush();

            final InputStream is = con.getInputStream();
            inputStreams.put(keyStream, is);

            int contentLength = -1;
            try {
                contentLength = con.getContentLength();
            } catch (Exception e) {
            }
            // A positive length bounds the read; -1 (unknown) or 0 falls back to reading until end
            // of stream.
            if (contentLength > 0) {
                return CryptoUtil.decryptStreamLimited(is, service, contentLength);
            } else {
                return CryptoUtil.decryptStream(is, service);
            }

        } catch (Throwable e) {
            final String message = e.getMessage();
            throw rethrow(new Exception(message, e));
        } finally {
            closeStreams(keyStream);
            con.disconnect();
        }
    }

    @Override
    public final String get(String targetURL, Map headers, Map urlParameters) {
        // 60000 ms matches the connect timeout openConnection2 already sets.
        return get(targetURL, headers, urlParameters, 60000);
    }

    @Override
    public final String get(String targetURL, Map headers, Map urlParameters, int connectionTimeout) {
        try {
            // Build the query string
            final StringBuilder sb = new StringBuilder();
            // Values are URL-encoded, keys are not: {a="x y"} gives "a=x+y". Values must be
            // Strings; an empty map leaves a bare "?" on the url.
            final Iterator<String> iter = urlParameters.keySet().iterator();
            int i = 0;
            while (iter.hasNext()) {
                String key = iter.next();
                String query = (String) urlParameters.get(key);
                sb.append(key).append("=").append(URLEncoder.encode(query, "UTF-8"));
                if (i < (urlParameters.size() - 1)) {
                    sb.append("&");
                }
                i++;
            }
            final String queryParams = sb.toString();
            targetURL = targetURL + "?" + queryParams;
            final HttpURLConnection connection = HttpClient.openConnection2(targetURL, "GET", headers);
            // Replaces the 60000 ms connect timeout set in openConnection2; the 65000 ms read
            // timeout stays.
            connection.setConnectTimeout(connectionTimeout);
            // sends the request
            connection.getResponseCode();
            InputStream is = null;
            try {

                is = connection.getInputStream();
                final String result = CryptoUtil.readString(is);
                is.close();
                return result;

            } catch (Exception e) {
                String res = "";
                try {
                    is = connection.getErrorStream();
                    res = CryptoUtil.readString(is);
                    is.close();
                    res = "/" + res;
                } catch (Exception ignore) {
                }
                // The original exception is rethrown once the error stream has been read and
                // closed.
                throw e;
            } finally {
                connection.disconnect();
            }
        } catch (Throwable t) {
            // Callers receive checked exceptions too, although this method declares none.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts any
        // Throwable here. Nothing is ever returned; the return type only allows "throw
        // rethrow(...)".
        throw (T) thrown;
    }

}
