package com.torlevel.eldanex.transfer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * File receive transfer impl
 */
final class FileReceiveTask extends Thread {
	private XmlDocument content;
	
	/**
	 * Initialize receive task with content
	 */
	FileReceiveTask(XmlDocument content) {
		this.content = content;
	}
	
	/**
	 * Reads the transfer fields from the content document, opens a GET request with them as
	 * parameters and passes the response stream to TransferManager.receiveDirect from offset 0.
	 * Any failure is logged and ends the thread.
	 */
	@Override
	public final void run() {
		try {
			String from = content.getText("/content/FROM"); //User id from
			String spaceId = content.getText("/content/SPACEID"); //Space id
			String fileId = content.getText("/content/FILEID"); //File id
			String ip = content.getText("/content/IP"); //IP
			String subject = content.getText("/content/SUBJECT"); //Subject
			String description = FileUtil.base64DecodeString(content.getText("/content/DESCRIPTION"));
			String fileName = content.getText("/content/FILENAME"); //File name
			// A missing or non-numeric SIZE makes parseLong throw, so the task ends before any
			// connection is opened.
			long size = Long.parseLong(content.getText("/content/SIZE")); //Size
			String txnId = content.getText("/content/TXNID");
			
			String address = "http://www.fileshare.example/backend/rfx";
			
			Map transferParams = new HashMap();
			transferParams.put("TT", "RCV");
			transferParams.put("TS", from); //Sender id
			transferParams.put("TR", EldanexClient.getInstance().getUserId()); //Recipient id
			transferParams.put("TL", Long.toString(size)); //Length
			transferParams.put("TO", Long.toString(0L)); //File offset
			// Only the file name and subject are URL-encoded as UTF-8; the other values go in
			// exactly as read.
			transferParams.put("TFN", URLEncoder.encode(fileName, "UTF-8")); //File name
			transferParams.put("TST", URLEncoder.encode(subject, "UTF-8")); //Subject
			transferParams.put("TSI", spaceId);
			transferParams.put("TBN", fileId);
			transferParams.put("TEN", "false");
			transferParams.put("TXNID", txnId);
			
			InputStream inputStream = null;
			try {
				HttpURLConnection connection = HttpTransport.openConnection2(address, "GET", transferParams);
				inputStream = connection.getInputStream();
				TransferManager.receiveDirect(from, subject, description, spaceId, 
						fileId, fileName, size, 0L, inputStream, true, ip); 
			} catch (Exception ex) {
				EldanexClient.getInstance().log("receive file err:" + ex.getMessage(), LogLevel.SEVERE);
				// The stream is closed here only after a failure; on the normal path this method
				// leaves it open.
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (Exception e) {
			EldanexClient.getInstance().log("receive file err:" + e.getMessage(), LogLevel.SEVERE);
		}
	}
}
