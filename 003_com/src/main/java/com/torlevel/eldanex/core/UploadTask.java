package com.torlevel.eldanex.core;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides implementation to run an upload task.
 */
final class UploadTask implements Runnable {
	private String token;
	private String uploadUrl;
	private String clientKey;
	private String chunkSize;
	private String checksum;
	private String sessionId, fileId;
    
	/**
	 * Constructor, for internal use.
	 * @param clientKey the id of the receiving device.
	 * @param token the token.
	 * @param sessionId the txnId.
	 * @param fileId the uuid of the zipped folder.
	 * @param uploadUrl the upload url.
	 * @param chunkSize the chunk size.
	 * @param checksum the checksum.
	 */
	UploadTask(String token, String difference, String fileId, String sessionId, String clientKey, String uploadUrl, String chunkSize, String checksum) {
		this.token = token;
		this.sessionId = sessionId;
		this.fileId = fileId;
		this.clientKey = clientKey;
		this.uploadUrl = uploadUrl;
		this.chunkSize = chunkSize;
		this.checksum = checksum;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
    	OutputStream os = null;
    	try {
    		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			// The summary subject becomes the file name. It is URL-encoded before use in headers,
			// e.g. "My File" becomes "My+File.zip".
			String fileName = (String) SessionManager.getInstance().getSummary(this.fileId).get(ProtocolKeys.subject);
			fileName = URLEncoder.encode(fileName, "UTF-8") + ".zip";
			Map headers = new HashMap();
			// The txnId header is sent only when a session id was given.
			if (this.sessionId != null) {
				headers.put(ProtocolKeys.txnId, this.sessionId);
			}
			headers.put(ProtocolKeys.type, "SND");
			headers.put(ProtocolKeys.userId, SessionManager.getInstance().getUserId());
			headers.put(ProtocolKeys.deviceIdFrom, SessionManager.getInstance().getDeviceId()); 
			headers.put(ProtocolKeys.to, this.token);
			headers.put(ProtocolKeys.deviceIdTo, this.clientKey);
			headers.put(ProtocolKeys.totalSize, "-1");
			headers.put(ProtocolKeys.totalSize, "-1");
			headers.put(ProtocolKeys.fileName, fileName);
			headers.put("Content-Disposition", "attachment; filename=\""+ fileName + "\";");
			headers.put(ProtocolKeys.client, SessionManager.getInstance().osName);
			HttpURLConnection conn = HttpClient.openConnection2(this.uploadUrl, "POST", headers);
			// Chunked mode streams the zipped body without knowing its length up front; 0 selects
			// the default chunk size.
			conn.setChunkedStreamingMode(0);
			os = conn.getOutputStream();
			// Writes the zipped folder into the request body. Any exception here or above is
			// reported as a problem.
			TransferManager.sendZipped(this.token, this.clientKey, this.fileId, os, this.chunkSize, this.checksum);
		}
		catch (Exception e) {
			Events.fireOrQueue(EventType.PROBLEM, "Sending files to " + this.token + " failed: " + e.getMessage());
		}
	}
}
