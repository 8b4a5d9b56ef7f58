/*
 * Serves one accepted socket: parses the request, routes it by substrings of the path and by query
 * parameters, then tears the socket down. Whether the ShareServer handlers or the static
 * HttpServer handlers run depends only on whether the share field was set through the first
 * constructor, in which case the server field is null. The finally block always runs: it skips
 * unread input, then flushes and closes the streams and the socket so the reply reaches the peer.
 */
package com.torlevel.eldanex.transfer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class ConnectionHandler implements Runnable {
    
    private HttpServer server;
    /** 001's server: it serves the same paths with its own handlers, and peer messages on x/pm. */
    private ShareServer share;
    private Socket socket;
    
    /**
     * Chains with a null HttpServer; run then takes the ShareServer branches because share is
     * non-null.
     */
    public ConnectionHandler(ShareServer share, Socket socket) {
        this((HttpServer) null, socket);
        this.share = share;
    }

    public ConnectionHandler(HttpServer server, Socket socket) {
        super();
        this.server = server;
        this.socket = socket;
        try {
            // Disables Nagle's algorithm so small writes such as headers and single chunks go out
            // without delay; a failure is only printed.
            this.socket.setTcpNoDelay(true);
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }
    
    public final void run() {
        try {
            final HttpRequest req = new HttpRequest(this.server, socket);
            HttpResponse resp = new HttpResponse(this.server, socket);
            if (this.share != null) {
                EldanexService.getInstance().log("RequestHandler:" + req, LogLevel.FINE);
            } else {
                EldanexClient.getInstance().log("RequestHandler:" + req, LogLevel.FINE);
            }
            // Routing uses contains, not exact matching, and the order of the tests decides
            // overlaps, e.g. a path containing both sdx and rdx is handled as sdx.
            if (req.path.contains("eldanex")) {
                if (this.share != null && req.path.contains("x/pm")) {
                    this.share.handleMessage(req, resp);
                } else if (req.path.contains("sdx")) {
                    // A tp query parameter selects the chunked-POST handlers; without it the
                    // request goes to the upload handlers.
                    if (req.getParam("tp") != null) {
                        if (this.share != null) {
                            ShareServer.handleChunkedPost(req, resp);
                        } else {
                            this.server.receiveChunkedPost(req, resp);
                        }
                    } else if (this.share != null) {
                        ShareServer.handleReceive(req, resp);
                    } else {
                        this.server.handleUpload(req, resp);
                    }
                } else if (req.path.contains("rdx")) {
                    // ping answers with a fixed text body and no content headers, so it can serve
                    // as a liveness check.
                    if (req.getParam("ping") != null) {
                        resp.sendHeaders();
                        resp.write("Eldanex is On");
                        resp.flush();
                    } else if (req.getParam("tg") != null) {
                        if (this.share != null) {
                            ShareServer.sendTestFile(resp);
                        } else {
                            HttpServer.sendFileChunked(resp);
                        }
                    } else if (this.share != null) {
                        ShareServer.handleSend(req, resp);
                    } else {
                        this.server.sendDownload(req, resp);
                    }
                } else if (req.path.contains("stats")) {
                    // The page is written only when c equals @ld0, ignoring case; any other or
                    // missing value sends no response at all before the socket is closed.
                    if (req.getParam("c") != null) {
                        if (req.getParam("c").equalsIgnoreCase("@ld0")) {
                            resp.sendHeaders();
                            resp.write(this.share != null ? FileTransfer.getTransfersHtml() : TransferManager.buildStatusPage());
                            resp.flush();
                        }
                    }
                }
            } else {
                // Paths without "eldanex" get a 404 status line and no body.
                resp.status = "404 Not Found";
                resp.sendHeaders();
                resp.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            OutputStream out = null;
            InputStream in = null;
            try {
                // The streams are fetched again from the socket rather than from req and resp, so
                // cleanup also runs when request parsing threw; if fetching fails, the null
                // streams make each later step throw into its empty catch.
                out = socket.getOutputStream();
                in = socket.getInputStream();
            } catch (Exception ae) {
            }
            
            // Request bytes that no handler read (the empty chunked body that a GET with output
            // carries) would make close() reset the connection before the peer has read the reply.
            try {
                in.skip(in.available());
            } catch (Exception ae) {
            }
            try {
                // Flush comes before close so buffered reply bytes are not lost; closing a
                // socket's output stream also closes the socket itself.
                out.flush();
                out.close();
            } catch (Exception ae) {
            }
            try {
                in.close();
            } catch (Exception ae) {
            }
            try {
                socket.close();
            } catch (Exception ae) {
            }
        }
    }
}
