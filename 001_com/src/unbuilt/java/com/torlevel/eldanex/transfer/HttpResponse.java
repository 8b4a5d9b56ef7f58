/*
 * Builds an HTTP/1.1 response over a socket: header lines are queued and written together by
 * flushHeaders, after which data goes either straight to out or framed through chunkedOut, both on
 * the same socket stream.
 */
package com.torlevel.eldanex.transfer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class HttpResponse {

  OutputStream out;
  private List headerLines = new ArrayList();
  String status;

	
  ChunkedOutputStream chunkedOut;
	
  public HttpResponse(ShareServer ws, Socket socket) throws IOException{
    this.out = socket.getOutputStream();
    this.chunkedOut = new ChunkedOutputStream(ws, out);
  }
	
  public void flushHeaders() throws IOException{
       // A null status defaults to 200 OK; a fixed Server line always follows the status line.
       writeString("HTTP/1.1 " + (status==null?"200 OK":status));
       writeString("\r\n");
       writeString("Server: Jetty(6.1.x)");
       writeString("\r\n");
       if (!headerLines.isEmpty()) {
           Iterator i = headerLines.iterator();
           while(i.hasNext()) {
             writeString((String) (i.next()));
             writeString("\r\n");
           }
       }
       writeString("\r\n");
       out.flush();
       
       // Cleared after writing, so a second call sends only the status and Server lines.
       headerLines.clear();
	}
	
	public void addHeader(String key, String value) {
		addHeaderLine(key + ": " + value);
	}

	public void addHeaderLine(String headerLine) {
		headerLines.add(headerLine);
	}
	
   public void setContentType(String s) {
      // Each call queues another Content-Type line; earlier ones are not replaced.
      headerLines.add("Content-Type: " + s);
   }

   
  public void writeString(String message) throws IOException {
     out.write(message.getBytes());
  }

  public void flush() throws IOException {
    out.flush();
    chunkedOut.flush();
  }

}
