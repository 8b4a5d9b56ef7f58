/*
 * Frames every write as one HTTP chunk (hex length, CRLF, data, CRLF) and flushes it at once, so
 * each write call becomes its own chunk on the wire. The terminating zero-size chunk is not
 * written here; callers add it themselves through HttpResponse.write.
 */
package com.torlevel.eldanex.transfer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class ChunkedOutputStream extends OutputStream {

    private OutputStream out;
    private byte singleByte[] = new byte[1];

    public ChunkedOutputStream(HttpServer server, OutputStream out) {
        if (out instanceof BufferedOutputStream) {
            this.out = out;
        } else {
            this.out = new BufferedOutputStream(out, 128*1024);
        }
    }

    public final void write(byte b[]) throws IOException {
        writeChunk(b, 0, b.length);
    }

    public final void write(byte b[], int off, int len) throws IOException {
        writeChunk(b, off, len);
    }

    public final void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        writeChunk(singleByte, 0, 1);
    }

    private void writeChunk(byte b[], int off, int len) throws IOException {
        // The length is written in lowercase hex, e.g. 300 bytes gives "12c"; a zero-length write
        // would emit "0", which a peer reads as the end of the body.
        String chunkHeader = Integer.toHexString(len);
        out.write(chunkHeader.getBytes());
        out.write(HttpServer.CRLF);
        out.write(b, off, len);
        out.write(HttpServer.CRLF);
        out.flush();
    }
}
