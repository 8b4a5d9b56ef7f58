package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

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
			if(txnId != null)
			  params.put("TXNID", txnId);
			params.put("TYPE", "SND");
			params.put("FROM", EldanexService.getInstance().getUserId());
			params.put("DEVICEIDFROM", transfer.fromDevice);
			params.put("TO", transfer.toUser);
			params.put("DEVICEIDTO", transfer.toDevice);
			params.put("SIZE", Long.toString(transfer.localFile.length()));
			params.put("OFFSET", Long.toString(offset));
			params.put("FILENAME", URLEncoder.encode(transfer.localFile.getName(),
					"UTF-8"));
			params.put("FILEID", transfer.fileId);
			params.put("SUBJECT", URLEncoder.encode(transfer.subject, "UTF-8"));
			params.put("SPACEID", transfer.spaceId);
			params.put("WD", "false");
			params.put("CREATED", Long.toString(transfer.localFile.lastModified()));
			params.put("CLIENT", EldanexService.getInstance().clientName);
			EldanexService
					.getInstance()
					.log("FT.sendFile.START.url:" + url + ", xfer:" + transfer,
							LogLevel.INFO);
			Transport.sendTransfer(transfer, url, params);
			transfer.type = 26;
			EldanexService.getInstance().notifyEventHandler(
					EventType.FILESENT, transfer);
			
			EldanexService.getInstance().onFileSent(transfer,
					transfer.localFile);
			
			EldanexService
					.getInstance()
					.log("FT.sendFile.DONE.url:" + url + ", xfer:"
							+ transfer, LogLevel.INFO);

		} catch (Exception e) {
			transfer.type = 27;
			EldanexService.getInstance().log(
					"sendFile:" + transfer.toString() + 
					", err:" + e.getMessage(), LogLevel.SEVERE);

		} finally {
			EldanexService.getInstance().notifyEventHandler(
					EventType.XFERPROGRESSCHANGED, transfer);
			synchronized (FileTransfer.transfers) {
				FileTransfer.transfers.remove(transfer);
			}
			EldanexService.getInstance().notifyEventHandler(
					EventType.XFERENDED, transfer);

		}
	}

}
