package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

final class HttpResponse {
	
	
	final HttpServer server;
	OutputStream out;
	String status;
	private List headerLines;
	
	ChunkedOutputStream bodyWriter;
	
	public HttpResponse(HttpServer server,final Socket s) throws IOException {
		this.server = server;
		this.headerLines= new ArrayList();
		//close at the moment
		this.headerLines.add("Connection: close");
		this.out = s.getOutputStream();
	}

	final ChunkedOutputStream getChunkOut() {
		if (bodyWriter == null) {
			bodyWriter = new ChunkedOutputStream(server, out);
		}
		return bodyWriter;
	}

	public final void sendHeaders() throws IOException {
		//status line
		StringBuilder httpResponse = new StringBuilder("HTTP/1.1");
		if(status==null) httpResponse.append(" 200 OK");
		else httpResponse.append(" ").append(status);
		write(httpResponse.toString());
		write("\r\n");
		write("Server: Jetty(9.0.0)");
		write("\r\n");
		//headers
		if(!this.headerLines.isEmpty()){
			for(String s:(List<String>)this.headerLines){
				write(s);
				write("\r\n");
			}
		}
		//end of headers, last crlf
		write("\r\n");
		out.flush();
		this.headerLines.clear();
	}
	
	public final void addHeader(String k,String v){
		this.headerLines.add(k+": "+v);
	}
	
	public final void addHeaderLine(String line){
		this.headerLines.add(line);
	}
	
	public final void setContentType(String v){
		this.headerLines.add("Content-Type: "+v);
	}
	
	public final void write(String v) throws IOException{
		out.write(v.getBytes());
		out.flush();
	}
	
	public final void writeBytes(byte[] bytes) throws IOException{
		out.write(bytes);
		out.flush();
	}
	
}
