package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.OutputStream;

final class ChunkedOutputStream extends java.io.OutputStream
{
    private OutputStream out;

    private byte[] oneByte = new byte[1];
    
    public ChunkedOutputStream(HttpServer server, OutputStream out)
    {
        this.out = out;
    }

    @Override
    public final void write(byte[] b) throws IOException
    {
        this.writeChunk(b, 0, b.length);
    }

    @Override
    public final void write(byte[] b, int offset, int len) throws IOException
    {
        this.writeChunk(b, offset, len);;
    }

    private void writeChunk(byte[] data, int offset, int len) throws IOException
    {
        String tmp = Integer.toHexString(len);
        this.out.write(tmp.getBytes());
        this.out.write(HttpServer.CRLF);
        this.out.write(data, offset, len);
        this.out.write(HttpServer.CRLF);
        this.out.flush();
    }

    @Override
    public final void write(int b) throws IOException
    {
        this.oneByte[0] = (byte) b;
        this.writeChunk(this.oneByte, 0, 1);
    }
}
