/*
 * Downloads one queued file on a pool thread for TransferManager.startPendingReceive. run builds
 * the receive parameters from the FileTransfer, passes them with the receive URL to
 * HttpClient.download, and reports success or failure to SessionManager. The finally block always
 * drops the transfer from TransferManager's active list and fires the progress and ended events.
 * The next pending receive for the same owner and device is started only after a successful
 * download, so a queue drains one file per task.
 */
package com.torlevel.eldanex.core;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

final class ReceiveTask implements Runnable {
	private FileTransfer transfer;
	private StringBuilder receiveUrl;
	private String pushOwner;
	private String pollKey;

	@Override
	public final void run() {
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		try {
			Map params = new HashMap();

			params.put(ProtocolKeys.txnId, transfer.txnId);
			params.put(ProtocolKeys.type, "RCV");
			params.put(ProtocolKeys.owner, transfer.owner);
			params.put(ProtocolKeys.deviceIdFrom, transfer.fromDeviceId);
			params.put(ProtocolKeys.to, transfer.recipient);
			params.put(ProtocolKeys.deviceIdTo, transfer.toDeviceId);
			params.put(ProtocolKeys.size,
					Long.toString(transfer.size));
			params.put(ProtocolKeys.offset,
					Long.toString(transfer.offset));
			// Only the file name and subject are URL-encoded; the other values go in as they are.
			params.put(ProtocolKeys.fileName,
					URLEncoder.encode(transfer.fileName,
							"UTF-8"));
			params.put(ProtocolKeys.subject,
					URLEncoder.encode(transfer.subject, "UTF-8"));
			params.put(ProtocolKeys.fromUser, transfer.fromUser);
			params.put(ProtocolKeys.fileId, transfer.fileId);
			params.put(ProtocolKeys.encrypted,
					Boolean.toString(transfer.encrypted));
			params.put(ProtocolKeys.priority,
					Integer.toString(transfer.priority));
			params.put(ProtocolKeys.client, SessionManager
					.getInstance().osName);
			HttpClient.download(transfer, receiveUrl.toString(),
					params);
			SessionManager.getInstance().onFileReceived(transfer);
		} catch (Throwable re) {
			// Any Throwable, an Error included, lands here; the return still runs the finally
			// block but skips starting the next receive.
			transfer.status = 27;
			SessionManager.getInstance().onTransferFailed(transfer);
			return;
		} finally {
			TransferManager.removeTransfer(transfer);
			Events.fireOrQueue(EventType.XFERPROGRESSCHANGED,
					transfer);
			Events.fireOrQueue(EventType.XFERENDED, transfer);
		}

		try {
			TransferManager.startPendingReceive(pushOwner,
					pollKey);
		} catch (Exception e) {
		}
	}

	ReceiveTask(FileTransfer transfer, StringBuilder receiveUrl, String pushOwner,
			String pollKey) {
		this.transfer = transfer;
		this.receiveUrl = receiveUrl;
		this.pushOwner = pushOwner;
		this.pollKey = pollKey;
	}
}
