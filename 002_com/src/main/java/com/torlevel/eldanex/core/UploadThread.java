package com.torlevel.eldanex.core;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Background thread that reads one incoming transfer's fields from the XmlDocument, requests the
 * file stream from the backend and hands the stream to TransferManager.
 */
final class UploadThread extends Thread {

	private XmlDocument signer;
	
	UploadThread (XmlDocument signer) {
		super();
		this.signer = signer;
	}
	
	public final void run() {
		try {
			// Always 0 in this method; sent as OID and passed to receiveStream.
			long oid = 0;
			String from = signer.getText("/" + PublicParameters.ROOT + "/" + PublicParameters.FROM);
			String did = signer.getText("/" + PublicParameters.ROOT + "/" + PublicParameters.DID);
			String fid = signer.getText("/" + PublicParameters.ROOT + "/" + PublicParameters.FID);
			String gid = signer.getText("/" + PublicParameters.ROOT + "/" + PublicParameters.GID);
			String subject = signer.getText("/" + PublicParameters.ROOT + "/" + PublicParameters.SUBJECT);
			// Only the message is run through TextUtil.decode; the other fields are used as read.
			String message = TextUtil.decode(signer.getText("/" + PublicParameters.ROOT + "/" + PublicParameters.MESSAGE));
			String filePath = signer.getText("/" + PublicParameters.ROOT + "/" + PublicParameters.FILE_PATH);
			// A missing or non-numeric size throws here, and the outer catch ends the thread
			// without any request being made.
			long filesize = Long.parseLong(signer.getText("/" + PublicParameters.ROOT + "/" + PublicParameters.FILE_SIZE));
			String mymailfile = signer.getText("/" + PublicParameters.ROOT + "/" + PublicParameters.MAIL_FILE);			

			String requestUrl = "http://www.transfer.example/backend/rfx";
			Map params = new HashMap();
			params.put(PublicParameters.ACTION, "RCV");
			params.put(PublicParameters.FROM, from);
			params.put(PublicParameters.TO, signer.getText("/" + PublicParameters.ROOT + "/" + PublicParameters.TO));
			params.put(PublicParameters.EMAIL, ClientManager.getInstance().getUserEmail());
			params.put(PublicParameters.DEVICE_ID, ClientManager.getInstance().getDeviceId());
			params.put(PublicParameters.FILE_SIZE, Long.toString(filesize));
			params.put(PublicParameters.OID, Long.toString(oid));
			// Only the file path and subject are URL-encoded as UTF-8; the other parameter values
			// go into the request as read.
			params.put(PublicParameters.FILE_PATH, URLEncoder.encode(filePath, "UTF-8"));
			params.put(PublicParameters.SUBJECT, URLEncoder.encode(subject, "UTF-8"));
			params.put(PublicParameters.DID, did);
			params.put(PublicParameters.FID, fid);
			params.put(PublicParameters.CLIENT, PublicParameters.CLIENT_NAME);
			params.put(PublicParameters.MAIL_FILE, mymailfile);
			params.put(PublicParameters.DEVICE_NAME, ClientManager.getInstance().deviceName);
				
			InputStream in = null;
			try {
				in = HttpUtil.openConnection2(requestUrl, "GET", params).getInputStream();

				TransferManager.receiveStream(from, signer.getText("/" + PublicParameters.ROOT + "/" + PublicParameters.TO), subject, message, did, fid, filePath, filesize, 
						oid, in, true, gid);
			} catch (Exception e) {
				// This close runs only when opening or receiving fails. On success the open stream
				// is passed to receiveStream.
				if (in != null)
					in.close();
				return;
			}
		}
		catch (Exception e) {

		}
	}
	
}
