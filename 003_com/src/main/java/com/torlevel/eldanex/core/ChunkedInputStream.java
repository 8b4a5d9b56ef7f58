/*
 * Decodes an HTTP/1.1 chunked transfer body from an underlying stream and hands callers only the
 * payload bytes. The three-argument read does the work. When the current chunk is used up, it
 * calls readChunkSize, which consumes the CRLF after the previous chunk and parses the next hex
 * size line; a zero size marks the end of the body. The single-byte and array reads delegate to
 * it, and close drains any remaining chunks through the same path.
 */
package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {

	public ChunkedInputStream(HttpServer owner, InputStream in) {
		this.in = in;
	}

	@Override
	public final int read() throws IOException {
		// Reuses the shared one-byte buffer; masking with 0xFF turns a byte such as -1 into 255 so
		// it is not mistaken for end of stream.
		int count = read(this.oneByte, 0, 1);
		if (count < 0) {
			return -1;
		}
		return this.oneByte[0] & 0xFF;
	}
	
	@Override
	public final int read(byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}
	
	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("Stream closed");
		}
		if (lastChunk) {
			return -1;
		}
		// Both counters start at zero, so the first call also lands here and reads the first size
		// line.
		if (this.chunkRead >= this.chunkSize) {
			this.chunkSize = this.readChunkSize();
			if (this.chunkSize < 0) {
				throw new IOException("Negative chunk size");
			}
			this.chunkRead = 0;
			this.firstChunk = false;
			if (this.chunkSize == 0) {
				this.lastChunk = true;
			}
			if (lastChunk) {
				return -1;
			}
		}
		// chunkSize > chunkRead.
		int sizeToRead = Math.min(len, this.chunkSize - this.chunkRead);
		int count = this.in.read(b, off, sizeToRead);
		this.chunkRead += count;
		return count;
	}

  private int readChunkSize() throws IOException {
    // Each chunk's data is followed by a CRLF that must be consumed before the next size line; the
    // first size line has no data before it.
    if (!this.firstChunk) {
      int CR = this.in.read();
      int LF = this.in.read();
      if ((CR != '\r') || (LF != '\n')) {
        throw new IOException("CRLF expected at end of chunk");
      }
    }
    String header = new String(StreamUtils.readLine(this.in));
    // Chunk extensions after a semicolon are ignored; for the line "1a;name=x" only "1a" is
    // parsed, giving 26.
    int semi = header.indexOf(';');
    if (semi < 0) {
      semi = header.length();
    }
    try {
      return Integer.parseInt(header.substring(0, semi).trim(), 16);
    } catch (NumberFormatException ex) {
      throw new IOException("Bad chunk header:" + header);
    }
  }  
	
	@Override
	public final void close() throws IOException {
		if (this.closed) {
			return;
		}
		try {
			// Reads through this stream rather than the underlying one, so chunk framing is
			// respected while the rest of the body is discarded.
			if (!this.lastChunk) {
				InputStream tmpIn = this;
				byte[] buf = new byte[1024];
				while (tmpIn.read(buf) >= 0);
			}
		} finally {
			// Set in finally so a failed drain still leaves the stream closed and later reads
			// rejected.
			this.lastChunk = true;
			this.closed = true;
		}
	}

	private InputStream in;
  /**
   * Size in bytes of the current chunk, parsed from its hex header.
   */
  private int chunkSize;
  /**
   * Payload bytes already returned from the current chunk; once it reaches chunkSize, the next
   * read parses a new header.
   */
  private int chunkRead;
  private boolean firstChunk = true;
  /**
   * Set once a zero-size chunk is seen; after that every read returns -1.
   */
  private boolean lastChunk = false;
  private boolean closed = false;
	private byte[] oneByte = new byte[1];
}
