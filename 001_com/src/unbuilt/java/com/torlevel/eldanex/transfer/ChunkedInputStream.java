/*
 * Decodes an HTTP chunked body from an underlying stream, handing out only data bytes and
 * reporting end of stream after the zero-size chunk. Each read stays within the current chunk, and
 * close drains whatever is left so the underlying stream ends up past the body.
 */
package com.torlevel.eldanex.transfer;

import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {
    /** The input stream */
    private InputStream source;

    private byte[] oneByte = new byte[1];

    public ChunkedInputStream(ShareServer ws, InputStream source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        if (read(oneByte, 0, 1) < 0) {
            return -1;
        }
        // Masking turns the signed byte into the 0 to 255 range that InputStream.read must return.
        return oneByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    private boolean closed = false;
    private int chunkSize;
    private int chunkPos;
    private boolean lastChunk = false;
    /**
     * Becomes false after the first chunk header, so each later header is preceded by the CRLF
     * that ends the previous chunk's data.
     */
    private boolean atChunkStart = true;

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        if (lastChunk) {
            return -1;
        }
        // The current chunk is used up, or none has started yet, so the next size line is read.
        if (chunkPos >= chunkSize)
        {
            chunkSize = readChunkSize();
            if (chunkSize < 0) {
                throw new IOException("Negative chunk size");
            }
            chunkPos = 0;
            atChunkStart = false;
            if (chunkSize == 0) {
                lastChunk = true;
            }
            if (lastChunk) {
                return -1;
            }
        }
        // Never reads past the chunk end: with 10 bytes left and len 4096, only 10 are requested.
        int chunkLen = Math.min(len, chunkSize - chunkPos);
        int read = source.read(b, off, chunkLen);
        chunkPos += read;
        return read;
    }

    private int readChunkSize() throws IOException {
        if (!atChunkStart) {
            int cr = source.read();
            int lf = source.read();
            if (cr != '\r' || lf != '\n') {
                throw new IOException("CRLF expected at end of chunk");
            }
        }
        String chunkHeader = new String(StreamUtils.readLine(source));
        // Chunk extensions after ';' are ignored, so "1a;name=x" gives size 26; a size beyond int
        // range throws NumberFormatException, reported as a bad header.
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

    @Override
    public void close() throws IOException {
        if (!closed) {
            try {
                if (!lastChunk) {
                    InputStream buf = this;
                    byte[] b = new byte[1024];
                    // Reading through this stream rather than the source keeps the chunk framing,
                    // so draining stops exactly after the last chunk.
                    while (buf.read(b) >= 0) {
                    }
                }
            } finally {
                lastChunk = true;
                closed = true;
            }
        }
    }

}
