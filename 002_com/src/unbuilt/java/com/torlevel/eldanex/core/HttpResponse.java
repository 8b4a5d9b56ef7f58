package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

final class HttpResponse
{
    private List<String> headers = new ArrayList<String>();
    ChunkedOutputStream chunkedOut;
    OutputStream out;
    String statusLine;
    
    public HttpResponse(HttpServer server, Socket socket) throws IOException
    {
        this.out = socket.getOutputStream();

        /* create chunked stream over the socket output */
        this.chunkedOut = new ChunkedOutputStream(server, this.out);
    }

    public final void sendHeaders() throws IOException
    {
        this.write("HTTP/1.1 " + (this.statusLine == null ? "200 OK" : this.statusLine));
        this.write("\r\n");
        this.write("Server: Jetty(6.1.x)");
        this.write("\r\n");

        if(!this.headers.isEmpty())
        {
            for(String header : this.headers)
            {
                this.write(header);
                this.write("\r\n");
            }
        }
        
        this.write("\r\n");
        this.out.flush();
        this.headers.clear();
    }

    public final void addHeader(String key, String value)
    {
        this.headers.add(key + ": " + value );
    }

    public final void addHeaderLine(String value)
    {
        this.headers.add(value);
    }

    public final void setContentType(String propertyValue)
    {
        this.headers.add("Content-Type: " + propertyValue);
    }

    public final void write(String str) throws IOException
    {
        this.out.write(str.getBytes());
    }

    public final void flush() throws IOException
    {
        this.out.flush();
        this.chunkedOut.flush();
    }
}
