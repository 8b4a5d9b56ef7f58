/*
 * Runs on its own thread to fetch one incoming file. It reads the transfer fields from an XML
 * document under the content tag and builds a GET query from them, adding this client's user
 * email, device id and device name. It opens the connection through HttpUtil and passes the
 * response stream, together with the same fields, to TransferManager.receiveStream. Every failure
 * is printed and ends the thread; nothing is reported back to the caller.
 */
package com.torlevel.eldanex.core;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

final class UploadThread extends Thread {

	/**
	 * Parsed request whose child elements under the content tag supply every transfer field; set
	 * once by the constructor and only read by run.
	 */
	private XmlDocument document;
	
	UploadThread (XmlDocument document) {
		super();
		this.document = document;
	}
	
	public final void run() {
		try {
			// Starting offset for both the request and receiveStream; nothing changes it, so the
			// query always carries offset 0.
			long oid = 0;
			String from = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.fromField);
			String spaceId = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceId);
			String fileId = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.fileId);
			String txnId = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.txnId);
			String subject = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.subject);
			// Only the message is run through StreamUtils.base64DecodeString; the other fields are used as read.
			String message = StreamUtils.base64DecodeString(document.getText("/" + EldanexService.contentTag + "/" + EldanexService.description));
			String filePath = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.fileName);
			// A size that Long.parseLong rejects throws here, before any request is made, and the
			// outer catch ends the run.
			long filesize = Long.parseLong(document.getText("/" + EldanexService.contentTag + "/" + EldanexService.deviceSize));
			String webdropCode = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.webdropCode);			

			String requestUrl = "http://www.transfer.example/backend/rfx";
			Map params = new HashMap();
			params.put(EldanexService.type, "RCV");
			params.put(EldanexService.fromField, from);
			params.put(EldanexService.toPeer, document.getText("/" + EldanexService.contentTag + "/" + EldanexService.toPeer));
			params.put(EldanexService.userId, ClientManager.getInstance().getUserEmail());
			params.put(EldanexService.deviceIdTo, ClientManager.getInstance().getDeviceId());
			params.put(EldanexService.deviceSize, Long.toString(filesize));
			params.put(EldanexService.offset, Long.toString(oid));
			// File name and subject are URL-encoded as UTF-8 before they go into the query; the
			// other values are put in as read.
			params.put(EldanexService.fileName, URLEncoder.encode(filePath, "UTF-8"));
			params.put(EldanexService.subject, URLEncoder.encode(subject, "UTF-8"));
			params.put(EldanexService.spaceId, spaceId);
			params.put(EldanexService.fileId, fileId);
			params.put(EldanexService.client, EldanexService.desktop);
			params.put(EldanexService.webdropCode, webdropCode);
			params.put(EldanexService.DEVICE_NAME, ClientManager.getInstance().deviceName);
				
			InputStream in = null;
			try {
				in = HttpUtil.openConnection2(requestUrl, "GET", params).getInputStream();

				TransferManager.receiveStream(from, document.getText("/" + EldanexService.contentTag + "/" + EldanexService.toPeer), subject, message, spaceId, from, fileId, filePath, filesize, 
						oid, in, true, txnId, false, 0);
			} catch (Exception e) {
				e.printStackTrace();
				// Only the failure path closes the stream here; if close itself throws, the outer
				// catch prints that too.
				if (in != null)
					in.close();
				return;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
