package com.torlevel.eldanex.transfer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

final class SendThread extends Thread {
	
	private Transfer transfer;
	private long offset;
	private String url;
	private String txnId;
	
	SendThread(Transfer t, long offset, String url, String txnId) {
		this.transfer = t;
		this.offset = offset;
		this.url = url;
		this.txnId = txnId;
		
	}
	@Override
	public final void run() {
		try {
			Map params = new HashMap();
			String theTxnId = txnId;
			if(theTxnId != null)
			  params.put("TXNID", theTxnId);
			params.put("TYPE", "SND");
			params.put("FROM", AppService.getInstance().getUserId());
			params.put("DEVICEIDFROM", transfer.fromDevice);
			params.put("TO", transfer.toUser);
			params.put("DEVICEIDTO", transfer.toDevice);
			params.put("SIZE", Long.toString(transfer.file.length()));
			params.put("OFFSET", Long.toString(offset));
			params.put("FILENAME", URLEncoder.encode(transfer.file.getName(),
					"UTF-8"));
			params.put("FILEID", transfer.fileId);
			params.put("SUBJECT", URLEncoder.encode(transfer.subject, "UTF-8"));
			params.put("SPACEID", transfer.spaceId);
			params.put("WD", "false");
			params.put("CREATED", Long.toString(transfer.file.lastModified()));
			params.put("CLIENT", AppService.getInstance().clientName);
			AppService
					.getInstance()
					.log("FT.sendFile.START.url:" + url + ", xfer:" + transfer,
							LogLevel.INFO);
			Transport.sendTransfer(transfer, url, params);
			transfer.state = 26;
			AppService.getInstance().notifyEventHandler(
					EventType.FILESENT, transfer);
			
			AppService.getInstance().onFileSent(transfer,
					transfer.file);
			
			AppService
					.getInstance()
					.log("FT.sendFile.DONE.url:" + url + ", xfer:"
							+ transfer, LogLevel.INFO);

		} catch (Exception e) {
			transfer.state = 27;
			AppService.getInstance().log(
					"sendFile:" + transfer.toString() + 
					", err:" + e.getMessage(), LogLevel.SEVERE);

		} finally {
			AppService.getInstance().notifyEventHandler(
					EventType.XFERPROGRESSCHANGED, transfer);
			synchronized (FileTransfer.transfers) {
				FileTransfer.transfers.remove(transfer);
			}
			AppService.getInstance().notifyEventHandler(
					EventType.XFERENDED, transfer);

		}
	}

}
