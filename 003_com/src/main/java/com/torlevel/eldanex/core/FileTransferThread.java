/*
 * Relays one file straight from a sending HTTP request to a waiting receiving HTTP response, with
 * the two connection threads meeting on this object's monitor. Whichever of addSender and
 * addReceiver arrives first waits up to a minute for the other; the later one notifies, and the
 * first starts this thread once woken. run copies the sender's body to the receiver's output and
 * counts progress in a FileTransfer, then finish removes both sessions and sets both status lines.
 * Meanwhile both add methods poll the finished flag every five seconds, so neither HTTP handler
 * returns before the copy ends.
 */
package com.torlevel.eldanex.core;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

final class FileTransferThread extends Thread {

  /**
   * Stores the sender's request, reply and parameter copy, which run and toString read later; size
   * and offset are parsed leniently and keep -1 and 0 when missing or malformed.
   */
  public final synchronized void addSender(HttpRequest src, final HttpResponse destResponse, final Map destParamsCopy) {	
    source = src;
    sourceReply = destResponse;
    paramsSender = destParamsCopy;
    long msTimeout = 60000;
    try {
      try {
        contentLength = Long.parseLong((String) destParamsCopy.get(ProtocolKeys.size));
      } catch(Exception e) {}
      try {
        resumeOffset = Long.parseLong((String) destParamsCopy.get(ProtocolKeys.offset));
      } catch(Exception e) {}
      // Set before waiting so that a receiver arriving later sees it and notifies instead of
      // waiting itself.
      sourceReady = true;
      if (!destReady) {
        this.wait(msTimeout);
        if (!destReady) {
            throw new RuntimeException("T.addSender. Failed to find receiver in alloted time.");
        } else {
           start();
        }
      } else {
          this.notify();
      }
      // Holds the sender's handler until run sets finished; wait releases the monitor, so the
      // other add method can still enter.
      while (true) {
        if (finished) {
          return;
        }
        this.wait(5000);
        if (finished) {
          break;
        }
      }
      this.notify();
      return;
    } catch(Throwable e) {
      // Any failure, including the timeout above, is rethrown unchecked together with the transfer
      // description from toString.
      throw new RuntimeException("T.addSender failed for:" + this.toString() + ", e:" + e.getMessage());
    }
  }
  
  public final synchronized void addReceiver(HttpRequest destination, HttpResponse destReply, Map destParamsCopy) {	
	  this.destination = destination;
	  destReplyHolder = destReply;
	  paramsReceiver = destParamsCopy;
	  long msTimeout = 60000;
    
	  try {
        // The MIME type comes from the fileName in the receiver's own parameter copy.
        destReply.setContentType(MimeTypes.getInstance().getMimeType((String) destParamsCopy.get(ProtocolKeys.fileName)));
	      destReady = true;
	      if (!sourceReady) {
	        this.wait(msTimeout);
	        if (!sourceReady) {
	            throw new RuntimeException("FXFERNIO.addSender. Failed to find receiver in alloted time.");
	        }
	        // Runs only on the path where the receiver waited, because contentLength and
	        // resumeOffset are set by addSender; for example, size 1000 with offset 400 gives
	        // Content-Length 600.
	        if (contentLength > 0) {
	          destReply.addHeader("Content-Length", Long.toString(contentLength - resumeOffset));
	        }
	        start();
	      } else {
	        this.notify();
	      }
	      while (true) {
	        if (finished) {
	          return;
	        }
	        this.wait(5000);
	        if (finished) {
	          break;
	        }
	      }
	      this.notify();
	      return;
	    } catch(Throwable e) {
	      throw new RuntimeException("T.addReceiver failed for:" + this.toString() + ", e:" + e.getMessage());
	    }
	  
  }
  
  
  @Override
  public final void run() {
    try {
      // Built from the sender's parameters; its update calls below count the bytes and blocks that
      // toString reports.
      tmpFileObject = new FileTransfer((String) paramsSender.get(ProtocolKeys.sender), (String) paramsSender.get(ProtocolKeys.deviceIdFrom), (String) paramsSender.get(ProtocolKeys.to), (String) paramsSender.get(ProtocolKeys.deviceIdTo), (String) paramsSender.get(ProtocolKeys.subject), (String) paramsSender.get(ProtocolKeys.hash), (String) paramsSender.get(ProtocolKeys.fileId), new File((String) paramsSender.get(ProtocolKeys.fileName)), contentLength, resumeOffset, (byte) 25, false, 0);
      tmpFileObject.active = false;
      InputStream in = source.getBody();
      OutputStream out = destReplyHolder.out;
      // Copies in 128 KiB blocks and flushes each one, so the receiver gets data as it arrives.
      byte[] b = new byte[1024*128];
      int b_len = 0;
      while ((b_len = in.read(b)) != -1) {
        out.write(b, 0, b_len);
        out.flush();
        // A zero-byte read also ends the copy, so a stream that returns 0 cannot keep the loop
        // spinning.
        if (b_len == 0) {
          break;
        }
        tmpFileObject.update(b_len);
      }
      // Set before closing, so finish reports success only when the whole body was copied.
      completed = true;
      destination.close();
      source.close();
    } catch(Throwable t) {
      // On failure completed stays false, so finish marks both replies as 400.
      finish();
      finished = true;
      return;
    }
    finish();
    finished = true;
  }// run()
  
  /**
   * Removes both transaction sessions, ignoring errors, and sets the status on both replies; run
   * calls it on each exit path.
   */
  public final void finish() {
      try {
        SessionTable.removeSession((String) paramsReceiver.get(ProtocolKeys.txnId));    
      } catch(Exception e) {}
      try {
    	SessionTable.removeSession((String) paramsSender.get(ProtocolKeys.txnId));
      } catch(Exception e) {}
      if (completed) {
        sourceReply.status = "200 OK";
        destReplyHolder.status = "200 OK";
      } else {
        sourceReply.status = "400 Bad Request Man!";
        destReplyHolder.status = "400 Bad Request Man!";
      }      
  }
  
  @Override
  public final String toString() {
    StringBuilder tmp = new StringBuilder();
    try {
      // A flag counts only when it is present and parses as true; a missing or other value gives
      // false.
      final boolean wd = (paramsSender.get(TransferHeader.WD.toString()) == null) || !Boolean.valueOf(((String) paramsSender.get(TransferHeader.WD.toString())).toString()) ? false : true;
      final boolean wp = (paramsSender.get(TransferHeader.WP.toString()) == null) || !Boolean.valueOf(((String) paramsSender.get(TransferHeader.WP.toString())).toString()) ? false : true;
      tmp.append("FROM:");
      tmp.append((String) paramsSender.get(TransferHeader.FROM.toString())).append("(").append(source.getRemoteAddress()).append(wd ? "/WD" : "").append("/").append((String) paramsSender.get("SCLI")).append(")");
      tmp.append(", TO:");
      tmp.append((String) paramsSender.get(TransferHeader.TO.toString())).append("(").append(destination.getRemoteAddress()).append(wp ? "/WP" : "").append("/").append((String) paramsSender.get("RCLI")).append(")");
      tmp.append(", FILE:");
      tmp.append((String) paramsSender.get(TransferHeader.FILENAME.toString()));
      tmp.append(", XFERED:");
      tmp.append(StreamUtils.formatSizeShort(tmpFileObject.getBytesTransferred()));
      tmp.append(" of ");
      tmp.append(StreamUtils.formatSizeShort(tmpFileObject.size));
      tmp.append(", @:");
      tmp.append(tmpFileObject == null ? "?" : (tmpFileObject.getBlockIndex() + "/" + tmpFileObject.getBlockCount()));
      tmp.append(", ETA:").append(tmpFileObject.getEta());
      return tmp.toString();
    } catch(Throwable t) {}
    // Reached when building the detailed description fails, for example before the sender
    // parameters or the FileTransfer exist.
    tmp.append(tmpFileObject == null ? "Xfer object is null" : tmpFileObject.toString());
    return tmp.toString();
  }

  HttpRequest source;
  HttpRequest destination;
  private HttpResponse sourceReply;
  private HttpResponse destReplyHolder;
  private Map paramsSender;
  private Map paramsReceiver;
  private boolean sourceReady = false;
  private boolean destReady = false;
  boolean completed = false;
  private boolean finished = false;
  private FileTransfer tmpFileObject;
  private long contentLength = -1L;
  private long resumeOffset = 0L;
}
