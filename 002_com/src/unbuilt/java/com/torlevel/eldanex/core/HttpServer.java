/*
 * Runs a single listening thread that accepts connections on one port and hands each socket to a
 * ClientHandler on a cached thread pool. startListening stops and replaces any running instance.
 * stopListening shuts it down by clearing the shared running flag, closing the socket and stopping
 * the pool. The static handlers do the request work: handleDownload streams a transfer into a
 * chunked response, handleSend feeds the request body to TransferManager.receiveStream, and
 * handleMessage reads a key-encoded XML message and answers with a key-encoded success reply.
 */
package com.torlevel.eldanex.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpServer extends Thread {

    private ServerSocket serverSocket;
    private ExecutorService workers;
    /**
     * Written by stopServer from the caller's thread and read by the accept loop, which is why it
     * is atomic.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    private int port;

    /**
     * Read and replaced only inside the class-locked startListening and stopListening.
     */
    private static HttpServer instance;

    private HttpServer(final int port) throws IOException {
        this.port = port;
        // Because binding happens here, startListening throws the IOException, for example for a
        // port already in use, before any thread starts.
        serverSocket = new ServerSocket(this.port);
        workers = Executors.newCachedThreadPool();
        running.set(true);
    }

    public synchronized static void startListening(final int port) throws IOException {
        // The old server is stopped first so its socket is closed before the new one binds, which
        // lets a restart reuse the same port.
        if (instance != null) {
            instance.stopServer();
            // Clearing the field means a failed bind below leaves no instance at all.
            instance = null;
        }

        instance = new HttpServer(port);
        instance.start();
    }

    public synchronized static void stopListening() {
        try {
            // With no instance, the NullPointerException is swallowed. The field is not cleared,
            // so the next startListening stops this server again.
            instance.stopServer();
        } catch (Throwable ex) {
        }
    }

    private void stopServer() {
        try {
            // Clearing the flag first keeps the loop from accepting again. An interrupt alone does
            // not wake a blocked ServerSocket.accept, so closing the socket below is what ends the
            // wait.
            running.set(false);
            interrupt();
        } catch (Exception ex) {
        }

        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception ex) {
        }

        try {
            if (workers != null) {
                // shutdownNow interrupts handlers that are still running and drops any that have
                // not started.
                workers.shutdownNow();
            }
        } catch (Exception ex) {
        }

    }
    
    @Override
    public void run() {
        while (running.get()) {
            ClientHandler handler;

            try {
                Socket socket = serverSocket.accept();
                handler = new ClientHandler(this, socket);
                workers.submit(handler);
            } catch (Exception ex) {
                // Any accept failure, not only the one caused by closing the socket, ends the loop
                // for good; serving again needs a new startListening.
                running.set(false);
                return;
            }
        }
    }

    static void serveTestDownload(final HttpResponse response) throws IOException {
        System.out.println("TESTGET:");
        File file = new File("C:\\Users\\devuser\\Downloads\\a.txt");
        file = new File("C:\\Users\\devuser\\Downloads\\centos-5.3-x86.7z");
        file = new File("C:\\Users\\devuser\\Downloads\\jackrabbit-standalone-2.6.0.jar");
        response.setContentType("application/octet-stream");
        response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\";");
        response.addHeader("FOO", "" + new Date().toString());
        response.addHeader("OS", "" + System.getProperty("os.name"));
        response.addHeaderLine("Transfer-Encoding: chunked");
        response.sendHeaders();
        // A zero-length chunk followed by an empty line ends a chunked body, so this response
        // carries headers but no file data.
        response.write("0\r\n\r\n");
        response.flush();
    }

    static void handleDownload(final HttpRequest request, final HttpResponse response) throws IOException {
        String destPeerId = request.getHeader(EldanexService.toPeer);
        // These string fields take the header when it is present and not empty, and otherwise the
        // query parameter of the same name.
        if (destPeerId == null || destPeerId.length() <= 0) {
            destPeerId = request.getParam(EldanexService.toPeer);
        }

        String fileName = request.getHeader(EldanexService.fileName);
        if (fileName == null || fileName.length() <= 0) {
            fileName = request.getParam(EldanexService.fileName);
        }

        String subject = request.getHeader(EldanexService.subject);
        if (subject == null || subject.length() <= 0) {
            subject = request.getParam(EldanexService.subject);
        }

        String fileId = request.getHeader(EldanexService.fileId);
        if (fileId == null || fileId.length() <= 0) {
            fileId = request.getParam(EldanexService.fileId);
        }

        String transferId = request.getHeader(EldanexService.spaceId);
        if (transferId == null || transferId.length() <= 0) {
            transferId = request.getParam(EldanexService.spaceId);
        }

        long size = 0L;

        try {
            // parseLong(null) throws NumberFormatException, so a missing header falls back to the
            // parameter. If both are missing or unparsable, the value stays 0.
            size = Long.parseLong(request.getHeader(EldanexService.deviceSize));
        } catch (Exception ex) {
            try {
                size = Long.parseLong(request.getParam(EldanexService.deviceSize));
            } catch (Exception ex2) {
            }
        }

        long offset = 0L;

        try {
            offset = Long.parseLong(request.getHeader(EldanexService.offset));
        } catch (Exception ex) {
            try {
                offset = Long.parseLong(request.getParam(EldanexService.offset));
            } catch (Exception ex2) {
            }
        }

        String receivedIp = request.getClientIp();

        // When present, a RIP header replaces the socket's address as the received IP.
        if (request.getHeader("RIP") != null) {
            receivedIp = request.getHeader("RIP");
        }

        String sourceIp = request.getHeader(EldanexService.client);
        // Here only a missing header falls back to the parameter; an empty header value is kept.
        if (sourceIp == null) {
            sourceIp = request.getParam(EldanexService.client);
        }

        if (sourceIp == null) {
            sourceIp = "";
        }

        boolean isMobile = false;

        if (request.getHeader(EldanexService.android) != null) {
            isMobile = Boolean.valueOf(request.getHeader(EldanexService.android));
        } else {
            try {
                isMobile = Boolean.valueOf(request.getParam(EldanexService.android));
            } catch (Exception ex) {
            }
        }
        
        String myPeerId = request.getHeader(EldanexService.deviceIdFrom);
        if (myPeerId == null) {
            myPeerId = request.getParam(EldanexService.deviceIdFrom);
        }
        
        String action = request.getHeader("action");
        if (action == null || action.length() <= 0) {
            action = request.getParam("action");
        }
        
        if (action == null) {
            action = "";
        }
        

        if (fileName != null) {
            // CR, LF, double quote and backslash become underscores, so the name cannot end the
            // header line or the quoted string. For example, a"b followed by CRLF becomes a_b__.
            fileName = fileName.replaceAll("[\\r\\n\"\\\\]", "_");
        }
        response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\";");
        // Only mobile requests whose action is neither "stn" nor "szp", compared ignoring case,
        // get a Content-Length equal to the requested size.
        if (isMobile && (!action.equalsIgnoreCase("stn") && !action.equalsIgnoreCase("szp"))) {
            response.addHeader("Content-Length", Long.toString(size));
        }
        response.setContentType(MimeTypes.getInstance().getMimeType(fileName));
        response.addHeaderLine("Transfer-Encoding: chunked");
        response.sendHeaders();

        try {
            // The transfer is written from offset into the chunked stream. On failure the socket
            // is closed without the end chunk, so the client sees a cut-off response rather than a
            // complete one.
            TransferManager.sendToStream(destPeerId, myPeerId, transferId, fileId, offset, response.chunkedOut, isMobile, receivedIp, sourceIp,
                    action);
        } catch (Exception ex) {
            request.socket.close();
            return;
        }
        // Reached only after sendToStream returns, this ends the chunked body.
        response.write("0\r\n\r\n");
        response.flush();
    }

    static final byte[] CRLF = "\r\n".getBytes();

    static void handleChunkedPost(final HttpRequest request, final HttpResponse response) throws IOException {
        // A missing size header makes parseLong throw NumberFormatException, which leaves the
        // method before the body is read.
        long size = Long.parseLong(request.getHeader(EldanexService.deviceSize));
        String fileName = request.getHeader(EldanexService.fileName);

        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);

        // The whole body is held in memory and printed with the platform charset, and the reply is
        // headers only.
        StreamUtil.copyStream(request.input, out);

        System.out.println("CHUNKED POST DATA:" + new String(out.toByteArray()));

        response.sendHeaders();
        response.flush();
    }

    static void handleSend(final HttpRequest request, final HttpResponse response) throws IOException {
        // Reads on this socket that wait more than 40,000 ms (40 seconds) throw
        // SocketTimeoutException.
        request.socket.setSoTimeout(40000);
        long totalLength = 0;
        try {
            try {
                totalLength = Long.parseLong(request.getHeader(EldanexService.deviceSize));
            } catch (Exception ex) {
            }

            String clientPeerId = request.getHeader(EldanexService.fromField);
            if (clientPeerId == null || clientPeerId.length() <= 0) {
                clientPeerId = request.getParam(EldanexService.fromField);
            }

            String fileName = request.getHeader(EldanexService.fileName);
            if (fileName == null || fileName.length() <= 0) {
                fileName = request.getParam(EldanexService.fileName);
            }

            if (fileName != null) {
                try {
                    // Decoding as UTF-8 turns "a%20b.txt" or "a+b.txt" into "a b.txt"; a malformed
                    // value is kept as received.
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                } catch (Exception ex) {
                }
            }

            String message = request.getHeader(EldanexService.subject);
            if (message == null || message.length() <= 0) {
                message = request.getParam(EldanexService.subject);
            }

            if (message != null) {
                try {
                    message = URLDecoder.decode(message, "UTF-8");
                } catch (Exception ex) {
                }
            }

            // These two ids come only from headers, with no query-parameter fallback.
            String transferId = request.getHeader(EldanexService.spaceId);
            String fileId = request.getHeader(EldanexService.fileId);

            long startOffset = 0L;

            try {
                startOffset = Long.parseLong(request.getHeader(EldanexService.offset));
            } catch (Exception ex) {
            }

            String from = "";
            boolean webdrop = false;

            try {
                // The sender description is read only when the wd header is "true", in any case.
                webdrop = Boolean.parseBoolean(request.getHeader(EldanexService.wd));

                if (webdrop) {
                    from = request.getHeader(EldanexService.description);
                    if (from == null || from.length() <= 0) {
                        from = request.getParam(EldanexService.description);
                    }
                    
                    if (from != null) {
                        try {
                            from = URLDecoder.decode(from, "UTF-8");
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (Exception ex) {
            }

            String senderIp = request.getClientIp();

            if (request.getHeader("SIP") != null) {
                // A SIP header replaces the socket's address as the sender IP.
                senderIp = request.getHeader("SIP");
            }

            String uid = request.getHeader(EldanexService.deviceIdFrom);

            TransferManager.receiveStream(clientPeerId, uid, message, from, transferId, fileId, fileName, totalLength, startOffset, request.input,
                    webdrop, senderIp);

            // Set only after receiveStream returns; any exception before this point turns the
            // answer into 400.
            response.statusLine = "200 OK";
        } catch (Exception ex) {
            response.statusLine = "400 Bad Request";
        } finally {
            // Because this is in finally, headers go out on both paths, so the client always gets
            // a status line.
            response.sendHeaders();
        }
    }

    // Reads the posted XML message and hands it on; always answers with a success response.
    static void handleMessage(final HttpServer server, final HttpRequest request, final HttpResponse response) {
        try {
            // Content-Length gives the number of bytes to read straight from the socket stream,
            // decoded with a key derived from the user's key. A missing header makes parseInt
            // throw, and the silent catch takes it.
            int length = Integer.parseInt(request.getHeader("Content-Length"));
            InputStream in = request.socket.getInputStream();
            String xml = StreamUtil.readString(in, ClientManager.deriveKey(ClientManager.getInstance().getUserKey()), length);
            XmlMessage message = new XmlMessage(xml);
            message.extract("/" + EldanexService.payload);
            message.extract("/" + EldanexService.fromField);
            GatewayDevice.processMessage(message);
        } catch (Exception ex) {
        } finally {
            try {
                // The reply is encoded with the same derived key, and Content-Length is the
                // encoded byte count, so it matches what is written.
                byte[] bytes = StreamUtil.getBytes("<?xml version=\"1.0\"?><response><status>success</status></response>",
                        ClientManager.deriveKey(ClientManager.getInstance().getUserKey()));
                response.addHeader("Content-Length", Integer.toString(bytes.length));
                response.setContentType("application/octet-stream");
                response.sendHeaders();
                // The body goes to the plain output stream rather than the chunked one, since its
                // length is declared above.
                OutputStream out = response.out;
                out.write(bytes);
                out.flush();
            } catch (Exception ex) {
            }
        }
    }
}
