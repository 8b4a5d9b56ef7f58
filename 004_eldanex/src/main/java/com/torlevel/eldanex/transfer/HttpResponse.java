/*
 * Builds a response on the socket's output stream: headers are queued, then sendHeaders writes the
 * status line, a fixed Server header, the queued lines and the blank line. Body bytes go either
 * raw through write or chunk-framed through body, which wraps the same stream, so callers send the
 * headers first and write the final zero chunk themselves.
 */
package com.torlevel.eldanex.transfer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class HttpResponse {

    private List headers = new ArrayList();
    OutputStream out;
    ChunkedOutputStream body;
    String status;

    public HttpResponse(final HttpServer server, final Socket socket) throws IOException {
        super();
        this.out = socket.getOutputStream();
        this.body = new ChunkedOutputStream(server, out);
    }

    public final void sendHeaders() throws IOException {
        // A null status falls back to 200 OK.
        write("HTTP/1.1 " + (this.status == null ? "200 OK" : status));
        write("\r\n");
        write("Server: Jetty(6.1.x)");
        write("\r\n");
        if (!headers.isEmpty()) {
            for (Iterator iter = headers.iterator(); iter.hasNext();) {
                write((String) iter.next());
                write("\r\n");
            }
        }
        write("\r\n");
        out.flush();
        // Clearing the list means a second call does not repeat headers that were already sent.
        headers.clear();
    }

    public final void addHeader(String name, String value) {
        headers.add(name + ": " + value);
    }

    public final void addRawHeader(String line) {
        headers.add(line);
    }

    public final void setContentType(String contentType) {
        headers.add("Content-Type: " + contentType);
    }

    public final void write(String content) throws IOException {
        // getBytes uses the platform default charset.
        out.write(content.getBytes());
    }

    public final void flush() throws IOException {
        out.flush();
        body.flush();
    }
}
