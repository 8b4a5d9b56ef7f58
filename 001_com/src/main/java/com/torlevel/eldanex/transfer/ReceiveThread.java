package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

final class ReceiveThread extends Thread {
	  
	    private Transfer transfer;
	    private String url;
	    private String fromDevice;
	    ReceiveThread(Transfer t, String url, String fromDevice) {
	      this.transfer = t;
	      this.url = url;
	      this.fromDevice = fromDevice;
	    }
	    @Override
	    public final void run() {
	    	boolean receiveAgain = false;
	      try{
	    	  EldanexService.getInstance().log("FT.receiveFile.START:" + transfer,
						LogLevel.INFO);
			  
			      Map params = new HashMap();
			      params.put("TXNID", transfer.txnId);
			      params.put("TYPE", "RCV");
			      params.put("FROM", transfer.fromUser);
			      params.put("DEVICEIDFROM", transfer.fromDevice);
			      params.put("TO", EldanexService.getInstance().getUserId());
			      params.put("DEVICEIDTO", transfer.toDevice);
			      params.put("SIZE", Long.toString(transfer.totalSize));
			      params.put("OFFSET", Long.toString(transfer.offset));
			      params.put("FILENAME", URLEncoder.encode(transfer.fileName, 
			    		  "UTF-8"));
			      params.put("SUBJECT", URLEncoder.encode(transfer.subject, "UTF-8"));
			      params.put("SPACEID", transfer.spaceId);
			      params.put("FILEID", transfer.fileId);
			      params.put("ENCRYPTED", "false");
				  params.put("CLIENT", EldanexService.getInstance().clientName);
			      Transport.receiveTransfer(transfer, url,
					  				params);
			      
			      transfer.type = 23;
			      EldanexService.getInstance().onFileReceived(transfer, transfer.localFile, true);
	    	  
				  receiveAgain = true;
				  EldanexService.getInstance().log(
						  "FT.receiveFile.DONE." + transfer, LogLevel.INFO);
			 
	      }catch(Exception e) {
	    	 receiveAgain = false;
	    	 transfer.type = 27;
				EldanexService.getInstance().log(
						"receiveFile:" + transfer.toString() + ", url:" + url
								+ ", err:" + e.getMessage(), LogLevel.SEVERE);
	    	 
	      } finally {
	    	  EldanexService.getInstance().notifyEventHandler(
						EventType.XFERPROGRESSCHANGED,
						transfer);
				synchronized (FileTransfer.transfers) {
					FileTransfer.transfers.remove(transfer);
				}
				EldanexService.getInstance().notifyEventHandler(
							EventType.XFERENDED, transfer);
				if (receiveAgain == true) {
					EldanexService.getInstance().log(
							"!!!!!FT.receive calling receive again:",
							LogLevel.INFO);
					FileTransfer.receiveFile(transfer.fromUser, fromDevice);
				}
	      }  
	    	  
	    }
}
