/*
 * Downloads one file announced by an incoming message, on a thread of its own. run reads the
 * sender, space, file id, name, subject, size and base64 description from the message's /content
 * paths and adds the receiving user and device from EldanexService. It then opens a GET to the
 * backend and passes the response stream to FileTransfer.receiveFileDirect. A failure at any step
 * is logged and ends the thread.
 */
package com.torlevel.eldanex.transfer;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

final class FileReceiveThread extends Thread{
	private XmlDocument message;
	
	FileReceiveThread(final XmlDocument message) {
		this.message = message;
	}
	
	public final void run() {
		try {
			final String FROM = message.getText("/content/FROM");
			final String SPACEID = message.getText("/content/SPACEID");
			final String FILEID = message.getText("/content/FILEID");
			final String IP = message.getText("/content/IP");
			final String SUBJECT = message.getText("/content/SUBJECT");
			final String DESCRIPTION =  FileUtil.base64DecodeString(message.getText("/content/DESCRIPTION"));
			final String FILENAME = message.getText("/content/FILENAME");
			// A missing or non-numeric SIZE throws here and lands in the outer catch before any
			// request is made.
			final long SIZE = Long.parseLong(message.getText("/content/SIZE"));
			final String TXNID = message.getText("/content/TXNID");
			
			final String url = "http://www.fileservice.example/backend/rfx";
			final Map params = new HashMap();
			params.put("TYPE", "RCV");
			params.put("FROM", FROM);
			params.put("DEVICEIDFROM", message.getText("/content/DEVICEIDFROM"));
			params.put("TO", EldanexService.getInstance().getUserId());
			params.put("DEVICEIDTO", EldanexService.getInstance().getDeviceId());
			params.put("SIZE", Long.toString(SIZE));
			// Offset 0 asks for the file from its first byte, matching the 0 passed to
			// receiveFileDirect.
			params.put("OFFSET", Long.toString(0));
			// Only the request copies of FILENAME and SUBJECT are URL-encoded; receiveFileDirect
			// gets the raw values.
			params.put("FILENAME", URLEncoder.encode(FILENAME, "UTF-8"));
			params.put("SUBJECT", URLEncoder.encode(SUBJECT, "UTF-8"));
			params.put("SPACEID",SPACEID);
			params.put("FILEID", FILEID);
			params.put("ENCRYPTED", "false");
			params.put("TXNID", TXNID);
			params.put("CLIENT", EldanexService.getInstance().clientName);
		    InputStream in = null;
			try {
				EldanexService.getInstance().log("receive file url:"+url, LogLevel.INFO);
				in = Transport.openConnection2(url, "GET", params).getInputStream();
				FileTransfer.receiveFileDirect(FROM, message.getText("/content/DEVICEIDFROM"), SUBJECT, DESCRIPTION, SPACEID, FILEID, FILENAME, SIZE, 0, in, true, IP);
			} catch (Exception e) {
				EldanexService.getInstance().log("failed receive file.err:"+e.getMessage(), LogLevel.SEVERE);
				e.printStackTrace();
				// The stream is closed here only when opening or receiving fails; an IOException
				// from close goes to the outer catch.
				if (in != null) {
					in.close();
				}
			}
		} catch (Exception e) {
			EldanexService.getInstance().log("failed receive file.err:"+e.getMessage(), LogLevel.SEVERE);
			e.printStackTrace();
		}
	}
}
