/*
 * Decodes an HTTP chunked transfer body from an underlying stream, handing out only payload bytes
 * and returning -1 once the zero-size chunk is reached. Both public read overloads funnel into
 * read(byte[],int,int), which calls readChunkSize whenever the current chunk is used up. chunkSize
 * and chunkRead track the position inside the current chunk, and firstChunk tells readChunkSize
 * whether the CRLF closing the previous chunk must be consumed first. close drains any remaining
 * chunks through the same read path.
 */
package com.torlevel.eldanex.transfer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {

    private InputStream source;
    private boolean lastChunk = false;
    private boolean closed = false;
    private boolean firstChunk = true;
    private int chunkSize;
    private int chunkRead;
    private byte singleByte[] = new byte[1];

    public ChunkedInputStream(HttpServer server, InputStream source) {
        // The source is wrapped in a 128 KiB buffer because chunk parsing makes many one-byte
        // reads; a stream that is already buffered is used as is.
        if (source instanceof BufferedInputStream) {
            this.source = source;
        } else {
            this.source = new BufferedInputStream(source, 128*1024);
        }
    }

    public final int read() throws IOException {
        int n = read(singleByte, 0, 1);
        if (n < 0) {
            return -1;
        }
        // Masking with 0xff maps the signed byte into 0..255, so only the end of the stream yields
        // -1.
        return singleByte[0] & 0xff;
    }

    public final int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    public final int read(byte b[], int off, int len) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        if (lastChunk) {
            return -1;
        }
        // Both counters start at 0, so the first call always reads a chunk header before any data.
        if (chunkRead >= chunkSize) {
            chunkSize = readChunkSize();
            if (chunkSize < 0) {
                throw new IOException("Negative chunk size");
            }

            chunkRead = 0;
            firstChunk = false;

            if (chunkSize == 0) {
                lastChunk = true;
            }
            if (lastChunk) {
                return -1;
            }
        }

        // Caps the read at what is left in this chunk; e.g. a header of 10 (16 bytes) with
        // chunkRead 10 limits a 1024-byte request to 6.
        len = Math.min(len, (chunkSize - chunkRead));
        int read = source.read(b, off, len);
        chunkRead += read;

        return read;
    }

    private int readChunkSize() throws IOException {
        // Every chunk's data is followed by CRLF, which has to be consumed before the next size
        // line can be read.
        if (!firstChunk) {
            int a = source.read();
            int b = source.read();
            if (a != '\r' || b != '\n') {
                throw new IOException("CRLF expected at end of chunk");
            }
        }

        String chunkHeader = new String(FileUtil.readLineBytes(source));
        // Chunk extensions after ';' are ignored and the size is parsed as hex, so "1a;name=x"
        // gives 26.
        int semi = chunkHeader.indexOf(';');
        if (semi < 0) {
            semi = chunkHeader.length();
        }

        try {
            return Integer.parseInt(chunkHeader.substring(0, semi).trim(), 16);
        } catch (NumberFormatException e) {
            throw new IOException("Bad chunk header:" + chunkHeader);
        }
    }

    public final void close() throws IOException {
        if (!closed) {
            try {
                if (!lastChunk) {
                    // Drains through read so the remaining chunks, up to the zero-size one, are
                    // consumed before the stream is marked closed.
                    byte buf[] = new byte[1024];
                    while ((read(buf)) >= 0);
                }
            } finally {
                lastChunk = true;
                closed = true;
            }
        }
    }
}
