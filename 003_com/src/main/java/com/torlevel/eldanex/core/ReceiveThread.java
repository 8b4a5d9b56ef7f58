package com.torlevel.eldanex.core;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the transfer described in the request document from offset 0 and hands the stream to
 * TransferManager.
 */
final class ReceiveThread extends Thread
{
	private XmlDocument request;
	
	ReceiveThread(XmlDocument request) {
		super();
		
		this.request = request;
	}
	
	@Override
	public final void run() {
		InputStream is = null;
		try {
			String c = request.getText("/" + Tags.TRANSFER + "/" + Tags.FROM_USER);
			String f = request.getText("/" + Tags.TRANSFER + "/" + Tags.SPACE_ID);
			String h = request.getText("/" + Tags.TRANSFER + "/" + Tags.HOST);
			String fileId = request.getText("/" + Tags.TRANSFER + "/" + Tags.FILE_ID);
			String sourceRef = request.getText("/" + Tags.TRANSFER + "/" + Tags.SOURCE_REF);
			
			String sub = request.getText("/" + Tags.TRANSFER + "/" + Tags.SUBJECT);
			
			String isSubEnc = request.getText("/" + Tags.TRANSFER + "/" + Tags.ENCODED_SUBJECT);
			// The decoded subject is used locally, while the plain subject goes URL-encoded into
			// the query.
			String subject = CryptoUtil.base64DecodeString(isSubEnc);
			
			String name = request.getText("/" + Tags.TRANSFER + "/" + Tags.FILE_NAME);
			// A missing or non-numeric size throws, and the outer catch reports and abandons the
			// whole receive.
			long size = Long.parseLong(request.getText("/" + Tags.TRANSFER + "/" + Tags.SIZE));
			
			String r = request.getText("/" + Tags.TRANSFER + "/" + Tags.ROUTE);
			
			boolean isComp = false;
			// A missing or unreadable flag leaves isComp false instead of aborting the receive.
			try {
				String isCompEnc = request.getText("/" + Tags.TRANSFER + "/" + Tags.DISCARDED);
				isComp = Boolean.parseBoolean(isCompEnc);
			}
			catch (Exception e1) {

			}
			
			String url = "http://www.transfer.example/b4/rfx";
			Map params = new HashMap();
			params.put(Tags.ACTION, "RCV");
			params.put(Tags.FROM_USER, c);
			params.put(Tags.FROM_CLIENT, request.getText("/" + Tags.TRANSFER + "/" + Tags.FROM_CLIENT));
			params.put(Tags.TO_USER, SessionManager.getInstance().getUserId());
			params.put(Tags.TO_CLIENT, SessionManager.getInstance().getDeviceId());
			params.put(Tags.SIZE, Long.toString(size));
			params.put(Tags.OFFSET, Long.toString(0));
			params.put(Tags.FILE_NAME, URLEncoder.encode(name, "UTF-8"));
			params.put(Tags.SUBJECT, URLEncoder.encode(sub, "UTF-8"));
			params.put(Tags.SPACE_ID, f);
			params.put(Tags.FILE_ID, fileId);
			params.put(Tags.ENCRYPTED, Tags.ENCRYPTION_DEFAULT);
			params.put(Tags.ROUTE, r);
			
			params.put(Tags.OS, SessionManager.getInstance().osName);
			params.put("DEVICETYPE", ContactManager.getInstance().desktopName);
			
			// On success the stream is left to the receiver; this thread closes it only after an
			// exception. A connection that fails before receiveStream, which reports its own
			// failures, goes to the outer catch.
			try {
				is = HttpClient.openConnection2(url, "GET", params).getInputStream();
				TransferManager.receiveStream(c, request.getText("/" + Tags.TRANSFER + "/" + Tags.FROM_CLIENT), sub, subject, h, f, fileId, name, size, 0L, is, isComp, sourceRef, false, 0);
			}
			catch (Exception ex) {
				// the stream is only closed here when the receive failed
				if (is != null) {
					is.close();
					return;
				}
				throw ex;
			}
		}
		catch (Exception e1) {
			Events.fireOrQueue(EventType.PROBLEM, "Problem receiving a file.<br>Error: " + e1.getMessage());
		}
	}
}
