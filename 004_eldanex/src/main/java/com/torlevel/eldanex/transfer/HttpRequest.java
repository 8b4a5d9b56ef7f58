/*
 * Parses an HTTP request head from a socket: the request line into method, path and version, the
 * query string into a map of value lists, and the header lines into a map until the blank line.
 * All parsing happens in the constructor, reading straight from the socket stream, which leaves
 * the body bytes for the ChunkedInputStream held in body.
 */
package com.torlevel.eldanex.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class HttpRequest {

    Socket socket;
    Map headers = new HashMap();
    private Map params = new HashMap();
    String path;
    private String method;
    private String version;
    ChunkedInputStream body;

    public HttpRequest(final HttpServer server, final Socket socket)
            throws IOException {
        super();
        this.socket = socket;
        InputStream in = this.socket.getInputStream();
        // The body stream is created before the head is read but reads nothing yet, so the line
        // reads below on the raw stream still see the request line first.
        this.body = new ChunkedInputStream(server, in);

        String line = new String(FileUtil.readLineBytes(in));
        // A request line with fewer than three whitespace-separated parts throws
        // ArrayIndexOutOfBoundsException out of the constructor.
        String parts[] = line.split("\\s+");
        method = parts[0];
        path = parts[1];
        version = parts[2];
        parseQuery(path);

        while (!line.equals("")) {
            line = new String(FileUtil.readLineBytes(in));

            if (!line.equals("")) {
                try {
                    // Splits on the first colon only, so "Host: a:8080" keeps "a:8080"; a line
                    // without a colon throws and is skipped. A repeated header overwrites the
                    // earlier value, and keys are case sensitive.
                    String header[] = line.split(":", 2);
                    headers.put(header[0].trim(), header[1].trim());
                } catch (Exception ae) {
                }
            }
        }
    }

    private void parseQuery(String path) {
        try {
            String parts[] = path.split("\\?");
            if (parts.length > 1) {
                String qparam = parts[1];
                String kvparts[] = qparam.split("&");
                for (String kvpart : kvparts) {
                    // Keys and values are URL-decoded after splitting, so an encoded & or =
                    // survives; "a=1&a=2&b" gives a→[1,2] and b→[""].
                    String kv[] = kvpart.split("=");
                    String key = URLDecoder.decode(kv[0].trim(), "UTF-8");
                    String value = "";
                    if (kv.length > 1) {
                        value = URLDecoder.decode(kv[1].trim(), "UTF-8");
                    }
                    List list = (List) params.get(key);
                    if (list == null) {
                        list = new LinkedList();
                        params.put(key, list);
                    }
                    list.add(value);
                }
            }
        } catch (Exception ex) {
        }
    }

    public String getHeader(String key) {
        if (headers.containsKey(key)) {
            return (String) headers.get(key);
        }
        return null;
    }

    public String getParam(String key) {
        if (params.containsKey(key)) {
            List list = (List) params.get(key);
            // For a repeated parameter only the first value is returned.
            return (String) list.get(0);
        }
        return null;
    }

    public String getRemoteAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    public String toString() {
        return method + "/" + version + "/" + path + "/" + params + "/"
                + headers;
    }
}
