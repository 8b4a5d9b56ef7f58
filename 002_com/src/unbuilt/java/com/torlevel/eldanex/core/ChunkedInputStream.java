package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.InputStream;

/**Supports read only for data in chunked transfer encoding
 */
public final class ChunkedInputStream extends InputStream
{
    private InputStream source;
    private boolean lastChunk = false;
    private int chunkSize, chunkRead;
    private boolean closed = false;
    private boolean firstChunk = true;
    private byte[] oneByte = new byte[1];

    public ChunkedInputStream(HttpServer server, InputStream in)
    {
        this.source = in;
    }

    @Override
    public final int read() throws IOException
    {
        int count = this.read(oneByte, 0, 1);
        if(count < 0)
        {
            return -1;
        }
        return oneByte[0] & 0xFF;
    }

    @Override
    public final int read(byte[] b) throws IOException
    {
        return this.read(b, 0, b.length);
    }

    @Override
    public final int read(byte[] buffer, int offset, int maxToRead) throws IOException
    {
        int total = 0;
        
        if(this.closed)
        {
            throw new IOException("Stream closed");
        }
        
        /* Already the last chunk is reached? */
        if(this.lastChunk)
        {
            return -1;
        }

        /* check if a new chunk to be read */
        if(this.chunkRead >= this.chunkSize)
        {
            /* Read a new chunk */
            this.chunkSize = this.readChunkHeader();
            if(this.chunkSize < 0)
            {
                throw new IOException("Negative chunk size");
            }
            
            this.chunkRead = 0;
            this.firstChunk = false;
            if(this.chunkSize == 0)
            {
                this.lastChunk = true;
            }

            if(this.lastChunk)
            {
                return -1;
            }
        }
        
        /* Read from the current chunk */
        total = Math.min(maxToRead, this.chunkSize - this.chunkRead);
        total = this.source.read(buffer, offset, total);
        this.chunkRead += total;
        return total;
    }
    
    
    private int readChunkHeader() throws IOException
    {
        if(!this.firstChunk)
        {
            /* remove cr-lf from end of last chunk */
            char cr = (char) this.source.read();
            char lf = (char) this.source.read();
            if(cr != '\r' || lf != '\n')
            {
                throw new IOException("CRLF expected at end of chunk");
            }
        }

        String tmp = new String(StreamUtil.readLineBytes(this.source));
        int semi = tmp.indexOf(';');

        /* Ignore extension attributes */
        if(semi < 0)
        {
            semi = tmp.length();
        }
        
        try
        {
            return Integer.parseInt(tmp.substring(0, semi).trim(), 16);
        }
        catch(NumberFormatException nfe)
        {
            throw new IOException("Bad chunk header:" + tmp);
        }
    }

    @Override
    public final void close() throws IOException
    {
        if(this.closed)
        {
            return;
        }
     
        try
        {
            /* Ensure all data are read from stream */
            if(!this.lastChunk)
            {
                byte[] tmp = new byte[1024];
                while (this.read(tmp) >= 0)
                {
                    ;
                }
            }
        }
        finally
        {
            this.lastChunk = true;
            this.closed = true;
        }
    }

}
