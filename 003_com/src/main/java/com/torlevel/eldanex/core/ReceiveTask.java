package com.torlevel.eldanex.core;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one polled download on the executor. Any Throwable marks the transfer 27, reports it and
 * ends the task. The finally always deregisters and fires the end events.
 */
final class ReceiveTask implements Runnable {
	private FileTransfer ft2;
	private StringBuilder xrUri2;
	private String pushOwner;
	private String pollKey;

	@Override
	public final void run() {
		// Raises this pool thread's priority for the duration of the download.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		try {
			Map blobParms = new HashMap();

			blobParms.put(ProtocolKeys.txnId, ft2.txnId);
			blobParms.put(ProtocolKeys.type, "RCV");
			blobParms.put(ProtocolKeys.owner, ft2.owner);
			blobParms.put(ProtocolKeys.deviceIdFrom, ft2.fromDeviceId);
			blobParms.put(ProtocolKeys.to, ft2.recipient);
			blobParms.put(ProtocolKeys.deviceIdTo, ft2.toDeviceId);
			blobParms.put(ProtocolKeys.size,
					Long.toString(ft2.size));
			blobParms.put(ProtocolKeys.offset,
					Long.toString(ft2.offset));
			blobParms.put(ProtocolKeys.fileName,
					URLEncoder.encode(ft2.fileName,
							"UTF-8"));
			blobParms.put(ProtocolKeys.subject,
					URLEncoder.encode(ft2.subject, "UTF-8"));
			blobParms.put(ProtocolKeys.fromUser, ft2.fromUser);
			blobParms.put(ProtocolKeys.fileId, ft2.fileId);
			blobParms.put(ProtocolKeys.encrypted,
					Boolean.toString(ft2.encrypted));
			blobParms.put(ProtocolKeys.priority,
					Integer.toString(ft2.priority));
			blobParms.put(ProtocolKeys.client, SessionManager
					.getInstance().osName);
			HttpClient.download(ft2, xrUri2.toString(),
					blobParms);
			SessionManager.getInstance().onFileReceived(ft2);
		} catch (Throwable re) {
			ft2.status = 27;
			SessionManager.getInstance().onTransferFailed(ft2);
			return;
		} finally {
			TransferManager.removeTransfer(ft2);
			Events.fireOrQueue(EventType.XFERPROGRESSCHANGED,
					ft2);
			Events.fireOrQueue(EventType.XFERENDED, ft2);
		}

		// Only a successful download chains to the next pending receive for the same owner and
		// device. Failures there are ignored.
		try {
			TransferManager.startPendingReceive(pushOwner,
					pollKey);
		} catch (Exception e) {
		}
	}

	ReceiveTask(FileTransfer ft, StringBuilder xrUri, String pushOwner,
			String pollKey) {
		this.ft2 = ft;
		this.xrUri2 = xrUri;
		this.pushOwner = pushOwner;
		this.pollKey = pollKey;
	}
}
