/*
 * Runs an accept loop on its own thread and hands each socket to a ConnectionHandler on a pool of
 * 100 workers. The static instance field holds one server; startServer shuts down and joins any
 * previous one before starting a new one. The static handlers are what ConnectionHandler calls for
 * requests not bound to a ShareServer: sendDownload streams a file out as chunks, handleUpload
 * passes the chunked request body to TransferManager, receiveChunkedPost prints a posted body, and
 * sendFileChunked streams a fixed local file.
 */
package com.torlevel.eldanex.transfer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple http service listening on a port. Runs on its own thread.
 */
public class HttpServer extends Thread {

    /**
     * Read by the accept thread and set from other threads by shutdown, hence an AtomicBoolean.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    private ServerSocket serverSocket;
    private ExecutorService workers;
    private int port;
    private static HttpServer instance;
    static final byte[] CRLF = "\r\n".getBytes();

    private HttpServer(int port) throws IOException {
        this.port = port;
        serverSocket = new ServerSocket(this.port);
        // The fixed pool queues connections beyond 100 until a worker frees up.
        workers = Executors.newFixedThreadPool(100);
        running.set(true);
    }

    @Override
    public void run() {
        while (running.get()) {
            try {
                // accept blocks; closing serverSocket in shutdown makes it throw, which ends the
                // loop.
                Socket client = serverSocket.accept();
                workers.submit(new ConnectionHandler(this, client));
            } catch (Exception ex) {
                running.set(false);
                break;
            }
        }
    }

    public static void startServer(int port) throws IOException {
        if (HttpServer.instance != null) {
            // The old server is shut down and joined for up to 5 seconds before the new socket is
            // bound; whether the join finished in time is not checked.
            HttpServer.instance.shutdown();
            try {
                HttpServer.instance.join(5000);
            } catch (InterruptedException ex) {
            }
            HttpServer.instance = null;
        }
        HttpServer.instance = new HttpServer(port);
        HttpServer.instance.start();
    }

    public static void stopServer() {
        // Throws NullPointerException if startServer was never called.
        HttpServer.instance.shutdown();
    }

    private void shutdown() {
        try {
            this.running.set(false);
            // interrupt alone does not unblock ServerSocket.accept; the socket close below does.
            this.interrupt();
        } catch (Exception ex) {
        }
        try {
            if (this.serverSocket != null) {
                this.serverSocket.close();
            }
        } catch (Exception ex) {
        }
        try {
            if (this.workers != null) {
                // shutdownNow interrupts running handlers and drops connections still queued
                // without serving them.
                this.workers.shutdownNow();
            }
        } catch (Exception ex) {
        }
    }

    static void sendFileChunked(HttpResponse resp) throws Exception {
        resp.setContentType("text/html");
        // The headers announce chunked encoding; the data then goes through resp.body and is ended
        // with the zero chunk.
        resp.addRawHeader("Transfer-Encoding: chunked");
        resp.addHeader("FOO", "" + new Date().toString());
        resp.addHeader("OS", "" + System.getProperty("os.name"));
        System.out.println("OS:" + System.getProperty("os.name"));
        resp.sendHeaders();
        File file = new File("C:\\Users\\demo\\Downloads\\a.txt");
        Transfer t = new Transfer("me", "you", "chunky", "1", "2", file, file.length(), 0, (byte) 0, false);

        FileUtil.copyToStream(t, 2, resp.body);
        resp.write("0\r\n\r\n");
        resp.flush();
    }

    static void sendDownload(HttpRequest req, HttpResponse resp) throws IOException {

        // Each value is taken from a header first, falling back to the query parameter of the same
        // name when the header is missing or empty.
        String tbm = req.getHeader("TR");
        if (tbm == null || tbm.length() <= 0) {
            tbm = req.getParam("TR");
        }

        String tfn = req.getHeader("TFN");
        if (tfn == null || tfn.length() <= 0) {
            tfn = req.getParam("TFN");
        }

        String tst = req.getHeader("TST");
        if (tst == null || tst.length() <= 0) {
            tst = req.getParam("TST");
        }

        String tbn = req.getHeader("TBN");
        if (tbn == null || tbn.length() <= 0) {
            tbn = req.getParam("TBN");
        }

        String tsi = req.getHeader("TSI");
        if (tsi == null || tsi.length() <= 0) {
            tsi = req.getParam("TSI");
        }
        // A missing or unparsable TL or TO header falls back to the query parameter, and to 0 if
        // that also fails.
        long tl = 0;
        try {
            tl = Long.parseLong(req.getHeader("TL"));
        } catch (Exception nfe) {
            try {
                tl = Long.parseLong(req.getParam("TL"));
            } catch (Exception nf) {
            }
        }
        long startpos = 0;
        try {
            startpos = Long.parseLong(req.getHeader("TO"));
        } catch (Exception nfe) {
            try {
                startpos = Long.parseLong(req.getParam("TO"));
            } catch (Exception nf) {
            }
        }
        // RIP and CLI override the socket's remote address and, unlike the other values, have no
        // query fallback.
        String senderIp = req.getRemoteAddress();
        if (req.getHeader("RIP") != null) {
            senderIp = req.getHeader("RIP");
        }
        String clientIp = req.getRemoteAddress();
        if (req.getHeader("CLI") != null) {
            clientIp = req.getHeader("CLI");
        }

        boolean webPush = false;
        if (req.getHeader("WP") != null) {
            // Boolean.valueOf gives true only for "true" ignoring case, and false for null.
            webPush = Boolean.valueOf(req.getHeader("WP"));
        } else {
            try {
                webPush = Boolean.valueOf(req.getParam("WP"));
            } catch (Exception pe) {
            }
        }

        boolean stream = false;

        try {
            stream = Boolean.valueOf(req.getHeader("STR")).booleanValue();
        } catch (Exception ex) {
        }

        if (tfn != null) {
            // CR, LF, double quote and backslash become underscores so the name stays inside the
            // quoted filename and the header line, e.g. a"b.txt gives a_b.txt; a missing name
            // stays null and is written as the text null.
            tfn = tfn.replaceAll("[\\r\\n\"\\\\]", "_");
        }
        resp.addHeader("Content-Disposition",
                "attachment; filename=\"" + tfn + "\";");
        resp.setContentType("application/octet-stream");
        resp.addRawHeader("Transfer-Encoding: chunked");
        // The headers go out before the transfer starts, so an error while sending cannot change
        // the status; the finally block still ends the chunked body so the client gets a complete
        // reply.
        resp.sendHeaders();
        try {
            TransferManager.sendFileDirect(tbm, tsi, tbn, startpos, resp.body, webPush, senderIp, clientIp);
        } catch (Exception ex) {
            // do nothing
        } finally {
            resp.write("0\r\n\r\n");
            resp.flush();
        }

    }

    static void receiveChunkedPost(HttpRequest req, HttpResponse resp) throws IOException {
        // A missing or non-numeric TL makes parseLong throw out of this method, and
        // ConnectionHandler then closes the socket without a reply.
        long tl = Long.parseLong(req.getHeader("TL"));
        String tfn = req.getHeader("TFN");
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        // The whole chunked body is read into memory before the reply is sent.
        FileUtil.copyStream(req.body, out);
        System.out.println("CHUNKED POST DATA:" + new String(out.toByteArray()));
        resp.sendHeaders();
        resp.flush();

    }

    static void handleUpload(HttpRequest req, HttpResponse resp) throws IOException {

        try {

            long fileSize = 0;
            try {
                // Failures to parse TL, TO or TWD leave the defaults 0, 0 and false.
                fileSize = Long.parseLong(req.getHeader("TL"));
            } catch (Exception ex) {
            }

            // The sender value comes from the TS header only, with no query fallback.
            String tbm = req.getHeader("TS");

            String tfn = req.getHeader("TFN");
            if (tfn == null || tfn.length() <= 0) {
                tfn = req.getParam("TFN");
            }
            if (tfn != null) {
                try {
                    // The name, type and target folder are URL-decoded after the header or query
                    // lookup; a decoding error keeps the raw value.
                    tfn = URLDecoder.decode(tfn, "UTF-8");
                } catch (Exception e) {
                }
            }


            String tst = req.getHeader("TST");
            if (tst == null || tst.length() <= 0) {
                tst = req.getParam("TST");
            }

            if (tst != null) {
                try {
                    tst = URLDecoder.decode(tst, "UTF-8");
                } catch (Exception e) {
                }
            }

            String sessionId = req.getHeader("TSI");

            String sender = req.getHeader("TBN");

            long startPos = 0;

            try {
                startPos = Long.parseLong(req.getHeader("TO"));
            } catch (Exception ex) {
            }

            // targetPath stays empty unless TWD is true; it is then taken from TSD or the query
            // and may end up null.
            String targetPath = "";
            boolean webDrop = false;
            try {
                webDrop = Boolean.parseBoolean(req.getHeader("TWD"));

                if (webDrop) {
                    targetPath = req.getHeader("TSD");
                    if (targetPath == null || targetPath.length() <= 0) {
                        targetPath = req.getParam("TSD");
                    }
                    if (targetPath != null) {
                        try {
                            targetPath = URLDecoder.decode(targetPath, "UTF-8");
                        } catch (Exception e) {
                        }
                    }
                }

            } catch (Exception e) {
            }

            String senderIp = req.getRemoteAddress();
            if (req.getHeader("SIP") != null) {
                senderIp = req.getHeader("SIP");
            }
            // TransferManager reads the file data from req.body; any exception it throws turns the
            // reply into 400 Bad Request.
            TransferManager.receiveDirect(tbm, tst, targetPath, sessionId, sender, tfn,
                    fileSize, startPos, req.body, webDrop, senderIp);
            resp.status = "200 OK";
        } catch (Exception ex) {
            resp.status = "400 Bad Request";
        } finally {
            // Headers are sent only after the body has been consumed and no content follows, so
            // the status line is the whole reply.
            resp.sendHeaders();
        }
    }
}
