/*
 * Runs a minimal HTTP server on one port: a single accept thread hands each socket to a
 * ConnectionHandler on a cached thread pool, and the static handlers turn requests into file
 * transfers or messages. startServer and stopServer manage one shared instance, replacing any
 * running one. Request values are read from headers first and, for most fields, from query
 * parameters when the header is missing or empty. File downloads use chunked transfer coding and
 * end with a zero-length chunk.
 */
package com.torlevel.eldanex.transfer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HTTP 1.1 implementation
 */
public class ShareServer  extends Thread{
	
	 /**
	  * The one running server; startServer and stopServer are synchronized on the class so
	  * replacement and shutdown do not interleave.
	  */
	 private static ShareServer instance;	    
	  private ServerSocket serverSocket;
	  private ExecutorService pool;
	  private AtomicBoolean running = new AtomicBoolean(true);
	  private int port;

	  private ShareServer(int port) throws IOException {
	    this.port = port;
	    // Binding happens here, so a port already in use makes startServer throw before any thread
	    // starts, leaving instance null.
	    serverSocket = new ServerSocket(port);
	    pool = Executors.newCachedThreadPool();
	    running.set(true);
	  }

	  public static synchronized void startServer(int port) throws IOException {
	    
	      if(instance!=null){
	        EldanexService.getInstance().log("WS.instance is not null.closing",LogLevel.INFO);
	        instance.shutdown();
	        instance=null;
	      }
	      instance = new ShareServer(port);
	      instance.start();    
	    EldanexService.getInstance().log("WS.started.intip:"+ EldanexService.getInstance().getInternalIp()+", extip:"+ EldanexService.getInstance().getExternalIp() +", port:"+port,LogLevel.INFO);
	  }
	  
	  public static synchronized void stopServer() {
	    try{
	      // Any failure, including no server having been started, is swallowed.
	      instance.shutdown();
	    }catch(Throwable t){
	      
	    }
	  }
	  
	  private void shutdown(){
	    try{
	      running.set(false);
	      // Clearing running stops the loop; closing the socket below is what unblocks a pending
	      // accept, which then throws and ends run.
	      interrupt();
	    }catch(Exception e){
	      
	    }
	    try{
	      if(serverSocket!=null){
	        serverSocket.close();
	      }
	    }catch(Exception e){
	      
	    }
	    try{
	      if(pool!=null){
	        // shutdownNow interrupts handler threads that are still working.
	        pool.shutdownNow();
	      }
	    }catch(Exception e){
	      
	    }
	  }

	  @Override
	  public void run() {
	    // Any accept error, including the one caused by closing the socket, ends the loop for
	    // good.
	    while (running.get()) {
	      try {
	        Socket socket = serverSocket.accept();
	        pool.submit(new ConnectionHandler(this, socket));
	      } catch (Exception e) {
	        running.set(false);
	        break;
	      }
	    }
	  }

	  /**
	   * Line terminator shared with ChunkedOutputStream for chunk framing.
	   */
	  final static byte[] CRLF = "\r\n".getBytes();

	  static void sendTestFile(HttpResponse response) throws IOException {
	    System.out.println("TESTGET:");
	    File file;

	    file = new File("C:\\Users\\user\\Downloads\\a.txt");

	    file = new File("C:\\Users\\user\\Downloads\\centos-5.3-x86.7z");
	    file = new File("C:\\Users\\user\\Downloads\\jackrabbit-standalone-2.6.0.jar");



	    response.setContentType("application/octet-stream");
	    response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\";");
	    response.addHeader("FOO", "" + new Date().toString());
	    response.addHeader("OS", "" + System.getProperty("os.name"));
	    response.addRawHeader("Transfer-Encoding: chunked");
	    response.sendHeaders();            

	    // terminating zero-length chunk
	    response.write("0\r\n\r\n");
	    response.flush();
	  }

	  
	  /**
	   * Streams a stored file to the requester as a chunked download starting at OFFSET, with the
	   * reading done by FileTransfer.sendFileDirect.
	   */
	  static void handleSend(HttpRequest httpRequest, HttpResponse response) throws IOException {

	    String to = httpRequest.getHeader("TO");
	    if (to == null || to.length() <= 0) {
	      to = httpRequest.getParam("TO");
	    }
	    
	    String fileName = httpRequest.getHeader("FILENAME");
	    if (fileName == null || fileName.length() <= 0) {
	        fileName = httpRequest.getParam("FILENAME");
	    }
	    
	    String subject = httpRequest.getHeader("SUBJECT");
	    if (subject == null || subject.length() <= 0) {
	        subject = httpRequest.getParam("SUBJECT");
	    }
	    
	    String fileId = httpRequest.getHeader("FILEID");
	    if (fileId == null || fileId.length() <= 0) {
	        fileId = httpRequest.getParam("FILEID");
	    }
	    
	    String spaceId = httpRequest.getHeader("SPACEID");
	    if (spaceId == null || spaceId.length() <= 0) {
	      spaceId = httpRequest.getParam("SPACEID");
	    }
	    
	    String txnId = httpRequest.getHeader("TXNID");
	    if (txnId == null || txnId.isEmpty()) {
	      txnId = httpRequest.getParam("TXNID");
	    }
	    
	    // SIZE and OFFSET fall back to the query parameter when the header is absent or not a
	    // number; if both fail, size stays -1 and offset 0.
	    long size = -1;
	    try {
	      size = Long.parseLong(httpRequest.getHeader("SIZE"));
	    } catch (Exception e) {
	      try {
	        size = Long.parseLong(httpRequest.getParam("SIZE"));
	      } catch (Exception e1) {
	      }
	    }

	    long offset = 0;
	    try {
	      offset = Long.parseLong(httpRequest.getHeader("OFFSET"));
	    } catch (Exception e) {
	      try {
	        offset = Long.parseLong(httpRequest.getParam("OFFSET"));
	      } catch (Exception e1) {
	      }
	    }
	    
	    String remoteIp = httpRequest.getRemoteAddress();
	    // An RIP header overrides the socket's peer address passed on as the remote IP.
	    if (httpRequest.getHeader("RIP") != null) {
	      remoteIp = httpRequest.getHeader("RIP");
	    }

	    String client = httpRequest.getHeader("CLIENT");
	    if (client == null) {
	      client = httpRequest.getParam("CLIENT");
	    }
	    if (client == null) {
	      client = "";
	    }

	    boolean wp = false;
	    if (httpRequest.getHeader("WP") != null) {
	      // Boolean.valueOf yields true only for "true" in any letter case; anything else,
	      // including null, yields false.
	      wp = Boolean.valueOf(httpRequest.getHeader("WP"));
	    } else {
	      try {
	        wp = Boolean.valueOf(httpRequest.getParam("WP"));
	      } catch (Exception e) {}
	    }

	    boolean str = false;
	    try{
	      str = Boolean.valueOf(httpRequest.getHeader("STR"));
	    }catch(Exception e){}

	    String deviceIdTo = httpRequest.getHeader("DEVICEIDTO");
	    
	    if (fileName != null) {
	      // CR, LF, double quote and backslash become underscores so the name cannot leave the
	      // quoted Content-Disposition value or the header line; a"b.txt becomes a_b.txt.
	      fileName = fileName.replaceAll("[\\r\\n\"\\\\]", "_");
	    }
	    response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\";");
	    response.setContentType("application/octet-stream");
	    response.addRawHeader("Transfer-Encoding: chunked");
	    // Headers go out before the transfer starts, so a later failure cannot change the status.
	    response.sendHeaders();
	    
	    // Transfer errors are dropped; the finally block still writes the zero-length chunk so the
	    // client sees a complete chunked body.
	    try {
	      FileTransfer.sendFileDirect(to, deviceIdTo, spaceId, fileId, offset, response.body, wp, remoteIp, client);
	    } catch (Exception e) {
	      
	    } finally {
	        // terminating zero-length chunk
	        response.write("0\r\n\r\n");
	        response.flush();
	    }
	  }

	  /**
	   * Reads the whole chunked body into memory, prints it and answers with bare headers; SIZE
	   * must be a valid number or parseLong throws before anything is read.
	   */
	  static void handleChunkedPost(HttpRequest httpRequest, HttpResponse response) throws IOException {
	    long size = Long.parseLong(httpRequest.getHeader("SIZE"));
	    String fileName = httpRequest.getHeader("FILENAME");

	    ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
	    FileUtil.copyStream(httpRequest.body, os);
	    
	    
	    String newmsg = "CHUNKED POST DATA:" + new String(os.toByteArray());                
	    
	    System.out.println(newmsg);
	    
	    response.sendHeaders();
	    response.flush();

	  }
	  
	  static void handleReceive(HttpRequest httpRequest, HttpResponse response) throws IOException{
	    // A 40,000 ms read timeout makes a stalled upload fail instead of holding the handler
	    // thread.
	    httpRequest.socket.setSoTimeout(40000);

	    long size = 0;
	    try {
	    try {
	      size = Long.parseLong(httpRequest.getHeader("SIZE"));
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    

	    String from = httpRequest.getHeader("FROM");
	    if (from == null || from.length() <= 0) {
	        from = httpRequest.getParam("FROM");
	    }
	    
	    String fileName = httpRequest.getHeader("FILENAME");
	    if (fileName == null || fileName.length() <= 0) {
	        fileName = httpRequest.getParam("FILENAME");
	    }
	    if(fileName!=null){
	      try{
	        // A decoding failure keeps the raw value.
	        fileName = URLDecoder.decode(fileName, "UTF-8");
	      }catch(Exception e){
	        
	      }
	    }
	    
	    String subject = httpRequest.getHeader("SUBJECT");
	    if (subject == null || subject.length() <= 0) {
	        subject = httpRequest.getParam("SUBJECT");
	    }
	    if(subject!=null){
	      try{
        subject = URLDecoder.decode(subject, "UTF-8");
      }catch(Exception e){
        
      }
	    }
	    
	    String spaceId = httpRequest.getHeader("SPACEID");
	    String fileId = httpRequest.getHeader("FILEID");
	    
	    long position = 0;
	    try{
	      position = Long.parseLong(httpRequest.getHeader("OFFSET"));
	    }catch(Exception e){}
	    
	    boolean wd = false;
	    String description = "";
	    try{
	      // DESCRIPTION is only read when the WD header is "true" in any letter case; otherwise it
	      // stays empty.
	      wd = Boolean.parseBoolean(httpRequest.getHeader("WD"));
	      if (wd) {
	        description = httpRequest.getHeader("DESCRIPTION");
	        if (description == null || description.length() <= 0) {
	        description = httpRequest.getParam("DESCRIPTION");
	      }
	        if(description!=null){
	          try{
              description = URLDecoder.decode(description, "UTF-8");
            }catch(Exception e){
              
            }
	        }
	      }
	    }catch(Exception e){}
	    
	    String remoteAddress1 = httpRequest.getRemoteAddress();
	    // An SIP header replaces the socket's peer address passed to the receiver.
	    if (httpRequest.getHeader("SIP") != null) {
	      remoteAddress1 = httpRequest.getHeader("SIP");
	    }
	    
	    String fromDeviceId = httpRequest.getHeader("DEVICEIDFROM");
	    
	      // Any exception from here or from the parsing above turns into 400 Bad Request; the
	      // finally block sends headers in both cases.
	      FileTransfer.receiveFileDirect(from, fromDeviceId, subject, description, spaceId, fileId, fileName, size, position, httpRequest.body, wd, remoteAddress1);
	      response.status = "200 OK";
	    } catch (Exception e) {
	      response.status = "400 Bad Request";        
	    }finally{
	      response.sendHeaders();
	    }
	  }

	  void handleMessage(HttpRequest httpRequest, HttpResponse response) {
	    try {
	      // Reads exactly Content-Length bytes from the raw socket stream, not the chunked body; a
	      // missing or non-numeric header throws and goes straight to logging.
	      int length = Integer.parseInt(httpRequest.getHeader("Content-Length"));
	      InputStream in = httpRequest.socket.getInputStream();
	      byte[] body = new byte[length];
	      new java.io.DataInputStream(in).readFully(body);
	      // Both reading the message and packing the reply use a key derived from the service's
	      // current session key.
	      String text = FileUtil.readWithKey(new java.io.ByteArrayInputStream(body), EldanexService.uuidOf(EldanexService.getInstance().getSessionKey()));
	      XmlDocument message = new XmlDocument(text);
	      message.getText("/TOPIC");
	      message.getText("/FROM");
	      HttpMessenger.handleMessage(message);
	    } catch (Exception e) {
	      EldanexService.getInstance().log("err.1:" + e.getMessage() + ",uri:" + httpRequest.path + ", headers:" + httpRequest.headers, LogLevel.SEVERE);
	    } finally {
	      try {
	        // The success reply is sent from finally, so it goes out even when reading or handling
	        // the message failed; Content-Length matches the packed byte count.
	        byte[] reply = FileUtil.packWithKey("<?xml version=\"1.0\"?><response><status>success</status></response>", EldanexService.uuidOf(EldanexService.getInstance().getSessionKey()));
	        response.addHeader("Content-Length", Integer.toString(reply.length));
	        response.setContentType("application/octet-stream");
	        response.sendHeaders();
	        OutputStream out = response.out;
	        out.write(reply);
	        out.flush();
	      } catch (Exception e) {
	        EldanexService.getInstance().log("err.2:" + e.getMessage(), LogLevel.SEVERE);
	      }
	    }
	  }
}
