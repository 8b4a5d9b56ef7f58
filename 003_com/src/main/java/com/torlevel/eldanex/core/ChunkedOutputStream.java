/*
 * Encodes writes as HTTP/1.1 chunks: each write call, including a single byte, becomes one chunk
 * made of the hex length, CRLF, the data and CRLF, and is flushed immediately. It never writes the
 * terminating zero-size chunk itself.
 */
package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.OutputStream;

final class ChunkedOutputStream extends OutputStream {

	public ChunkedOutputStream(HttpServer owner, OutputStream out) {
		this.out = out;
	}

	@Override
	public final void write(byte[] b) throws IOException {
		writeChunk(b, 0, b.length);
	}

	@Override
	public final void write(byte[] b, int off, int len) throws IOException {
		writeChunk(b, off, len);
	}

	private void writeChunk(byte[] b, int off, int len) throws IOException {
		total += len;
		// A 300-byte write produces the header "12c"; a zero-length write emits "0" followed by
		// two CRLFs, which a reader takes as the end of the body.
		String lenHex = Integer.toHexString(len);
		out.write(lenHex.getBytes());
		out.write(HttpServer.CRLF);
		out.write(b, off, len);
		out.write(HttpServer.CRLF);
		out.flush();
	}

	@Override
	public final void write(int b) throws IOException {
		oneByte[0] = (byte) b;
		writeChunk(oneByte, 0, 1);
	}

	private OutputStream out;
	private byte[] oneByte = new byte[1];
	private long total = 0;
}
