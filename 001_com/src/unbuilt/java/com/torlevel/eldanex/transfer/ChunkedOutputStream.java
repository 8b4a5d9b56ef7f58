/*
 * Frames every write as one HTTP chunk and flushes it at once; writing 300 bytes sends "12c",
 * CRLF, the data, then CRLF.
 */
package com.torlevel.eldanex.transfer;

import java.io.IOException;
import java.io.OutputStream;

final class ChunkedOutputStream extends OutputStream {

  private OutputStream out;
  private byte[] oneByte = new byte[1];

  public ChunkedOutputStream(ShareServer ws, OutputStream out) {
    this.out = out;
  }

  @Override
  public void write(byte[] chunk) throws IOException {
    writeChunk(chunk, 0, chunk.length);
  }

  @Override
  public void write(byte[] chunk, int off, int len) throws IOException {
    writeChunk(chunk, off, len);
  }

  private void writeChunk(byte[] chunk, int off, int len) throws IOException {
    // A zero-length write produces "0" CRLF CRLF, which a reader takes as the final chunk.
    String hex = Integer.toHexString(len);
    out.write(hex.getBytes());
    out.write(ShareServer.CRLF);
    out.write(chunk,  off,  len);
    out.write(ShareServer.CRLF);
    out.flush();
  }

  @Override
  public void write(int b) throws IOException {
    oneByte[0] = (byte) b;
    writeChunk(oneByte,0,1);
  }
}
