/*
 * Tracks the file transfers in progress and runs them in both directions: direct inbound streams,
 * queued polled receives, uploads, and single-file, thumbnail and zipped sends to a caller's
 * stream. Most paths register a FileTransfer in the shared transfers list under that list's lock,
 * usually after a contains check that depends on FileTransfer equality. They then fire
 * XFERSTARTED, move the bytes, and in a finally block remove the transfer and fire
 * XFERPROGRESSCHANGED and XFERENDED. Polled receives chain: startPendingReceive takes one row from
 * a per-owner-and-device cache filled by nextPendingReceive and hands it to a ReceiveTask, which
 * calls startPendingReceive again after each success.
 */
package com.torlevel.eldanex.core;

import com.eldanex.email.AccountManager;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class TransferManager {
	/**
	 * Transfers currently active. The synchronized wrapper only guards single calls, so iteration
	 * and each contains-then-add pair below take the list's own lock explicitly to stay atomic.
	 */
	private static final List transfers = Collections
			.synchronizedList(new LinkedList());
	/**
	 * A cached pool starts a new thread whenever none is idle, so receive, port-mapping, upload
	 * and background tasks never wait behind one another.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Maps an "owner#device" key to a LinkedList of record maps still to be received; it is only
	 * read and written inside nextPendingReceive.
	 */
	private static final Map pendingReceives = new ConcurrentHashMap();

	public static int count() {
		return transfers.size();
	}

	public static boolean isActive(FileTransfer ft) {
		return transfers.contains(ft);
	}

	/**
	 * The check and the add share one lock, so two threads registering equal transfers leave a
	 * single entry.
	 */
	public static void addTransfer(FileTransfer ft) {
		synchronized (transfers) {
			if (!transfers.contains(ft))
				transfers.add(ft);
		}
	}

	/**
	 * Exceptions from remove are swallowed, so removing a transfer that is absent or was never
	 * added does nothing.
	 */
	public static void removeTransfer(FileTransfer ft) {
		synchronized (transfers) {
			try {
				transfers.remove(ft);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * True when some active transfer has a toDeviceId equal to user, ignoring case, and status 25,
	 * the status that startDownload and the send methods give new transfers. A transfer whose
	 * toDeviceId is null throws inside the loop, is caught and skipped.
	 */
	public static boolean isReceiving(String user) {
		boolean r = false;

		synchronized (transfers) {
			for (Iterator it = transfers.iterator(); it.hasNext();) {
				FileTransfer ft = (FileTransfer) it.next();

				try {
					if (!ft.toDeviceId.equalsIgnoreCase(user))
						continue;

					if (ft.status == 25) {
						r = true;
						break;
					}
				} catch (Exception e) {
				}
			}

			return r;
		}
	}

	/**
	 * Mirrors isReceiving, but matches fromDeviceId and status 22, the status createTransfer gives
	 * new incoming transfers.
	 */
	public static boolean isSending(String user) {
		boolean r = false;

		synchronized (transfers) {
			for (Iterator it = transfers.iterator(); it.hasNext();) {
				FileTransfer ft = (FileTransfer) it.next();

				try {
					if (!ft.fromDeviceId.equalsIgnoreCase(user))
						continue;

					if (ft.status == 22) {
						r = true;
						break;
					}
				} catch (Exception e) {
				}
			}

			return r;
		}
	}

	/**
	 * Starts at most one queued receive for the pair. It does nothing when offline, when isSending
	 * reports the device busy, when the contact is not connected, when no row is pending, or when
	 * the local copy already matches.
	 */
	public static void startPendingReceive(String ownerId, String toDeviceId) {
		if (!SessionManager.getInstance().isOnline())
			return;

		boolean sending = isSending(toDeviceId);
		// isConnected is consulted only when the device is not sending, so the second test only
		// catches a disconnected contact.
		boolean ready = !sending
				&& ContactManager.getInstance().isConnected(ownerId,
						toDeviceId);

		if (sending || !ready)
			return;

		Map row = nextPendingReceive(ownerId, toDeviceId);
		FileTransfer ft;

		if (row == null || row.isEmpty())
			return;

		// Size comes from the row and must parse as a long; a missing or bad value throws out of
		// this method, and ReceiveTask swallows that when chaining. Encrypted and priority come
		// from Preferences, defaulting to false and 0.
		ft = createTransfer((String) row.get(ProtocolKeys.fromUser),
				(String) row.get(ProtocolKeys.subject),
				(String) row.get(ProtocolKeys.fileId),
				(String) row.get(ProtocolKeys.fileName),
				Long.parseLong((String) row.get(ProtocolKeys.size)), ownerId,
				toDeviceId, Boolean.parseBoolean(Preferences.get(
						ProtocolKeys.encrypted, "false")),
				Integer.parseInt(Preferences.get(ProtocolKeys.priority, "0")));

		// createTransfer returns null when the local file already has the expected hash, so
		// nothing is downloaded.
		if (ft == null)
			return;

		// This early check keeps an already-active transfer from sending the notify request below.
		// The add is checked again under the lock later because the list can change in between.
		synchronized (transfers) {
			if (transfers.contains(ft))
				return;
		}

		ft.displayName = ContactManager.getInstance().getField(ownerId,
				toDeviceId, ProtocolKeys.nameField);

		ConnectionSettings cLocal = new ConnectionSettings(ownerId, toDeviceId);

		if (cLocal.useSsl) {
			StringBuilder notifyUrl = new StringBuilder();
			StringBuilder params = new StringBuilder();

			notifyUrl.append("http://");
			notifyUrl.append(cLocal.host);

			try {
				int portNumber = Integer.parseInt(cLocal.port);

				if (portNumber != 80)
					notifyUrl.append(":").append(cLocal.port);
			} catch (Exception e) {
			}

			notifyUrl.append("/").append("b4").append("/")
					.append(cLocal.sendKey);

			params.append(SessionManager.xmlElement(ProtocolKeys.fileId,
					ft.fileId));
			params.append(SessionManager.xmlElement(ProtocolKeys.externalIp,
					SessionManager.getInstance().externalIp));
			params.append(SessionManager.xmlElement(ProtocolKeys.fromUser,
					ft.fromUser));
			params.append(SessionManager.xmlElement(ProtocolKeys.txnId,
					ft.txnId));
			params.append(SessionManager.xmlElement(ProtocolKeys.encrypted,
					Boolean.toString(ft.encrypted)));
			params.append(SessionManager.xmlElement(ProtocolKeys.priority,
					Integer.toString(ft.priority)));
			params.append(SessionManager.xmlElement(ProtocolKeys.offset,
					Long.toString(ft.offset)));
			params.append(SessionManager.xmlElement(ProtocolKeys.uri,
					notifyUrl.toString()));
			params.append(SessionManager.xmlElement(ProtocolKeys.client,
					SessionManager.getInstance().osName));
			params.append(SessionManager.xmlElement(ProtocolKeys.owner,
					ft.owner));
			params.append(SessionManager.xmlElement(
					ProtocolKeys.deviceIdFrom, ft.fromDeviceId));
			params.append(SessionManager.xmlElement(ProtocolKeys.to,
					ft.recipient));
			params.append(SessionManager.xmlElement(ProtocolKeys.deviceIdTo,
					ft.toDeviceId));
			SessionManager.getInstance().sendRequest(ft.owner, ft.fromDeviceId,
					"2", params.toString());
		}

		// The polled download happens only when pollEnabled is set. The receive URL is built as
		// above with receiveKey, except that the port is compared as text, so any value other than
		// "80" (ignoring case) is appended.
		try {
			if (!cLocal.pollEnabled)
				return;

			StringBuilder receiveUrl = new StringBuilder();

			receiveUrl.append("http://");
			receiveUrl.append(cLocal.host);

			if (!cLocal.port.equalsIgnoreCase("80"))
				receiveUrl.append(":").append(cLocal.port);

			receiveUrl.append("/").append("b4").append("/")
					.append(cLocal.receiveKey);

			// Contains and add happen together under the lock; if another thread registered an
			// equal transfer meanwhile, this call gives up.
			synchronized (transfers) {
				if (transfers.contains(ft))
					return;

				transfers.add(ft);
			}

			Events.fireOrQueue(EventType.XFERSTARTED, ft);

			// The owner and device ids go along so the task can start the next pending receive
			// when it succeeds.
			ReceiveTask dRun = new ReceiveTask(ft, receiveUrl, ownerId, toDeviceId);

			executor.execute(dRun);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads an inbound file from is into the local target on the caller's thread. rs marks a
	 * direct transfer: it gets the quota check, forces encryption off, calls activateReceive,
	 * skips onTransferFailed on error and never schedules the BackgroundRunner. Without rs, a
	 * successful read is followed by a BackgroundRunner for the owner and device.
	 */
	public static void receiveStream(String owner, String ownerDeviceId,
			String subject, String ownerKey, String folderId,
			String fromJID, String fileId, String fileName, long fileSize,
			long transferredBytes, InputStream is, boolean rs,
			String displayName, boolean encrypted, int priority) {
		FileTransfer ft;
		boolean bgRun = true;
		boolean duplicate = false;

		/* refuse direct transfer if quota exceeded * */
		if (rs) {
			bgRun = false;

			try {
				// The bytes still to come are checked against the remaining quota. For example,
				// fileSize 1000 with 400 already transferred needs 600, so 500 remaining fires
				// QUOTAFINISHED and stops. If the quota lookup throws, the transfer proceeds.
				long rBytes = AccountManager.getRemainingBytesNow();
				long sSize = (fileSize - transferredBytes);

				if (rBytes < sSize) {
					Events.fireOrQueue(EventType.QUOTAFINISHED, "");
					return;
				}
			} catch (Exception e) {
			}
		}

		// With no summary yet for fromJID, a folder message is inserted first, with type byte 0
		// for one fixed owner name and 6 for any other.
		if (SessionManager.getInstance().getSummary(fromJID).isEmpty()) {
			if (owner.equalsIgnoreCase("Eldanex"))
				SessionManager.getInstance().insertMessage(folderId,
						fromJID, owner, subject, ownerKey,
						(byte) 0, (new Date()).getTime());
			else
				SessionManager.getInstance().insertMessage(folderId,
						fromJID, owner, subject, ownerKey,
						(byte) 6, (new Date()).getTime());
		}

		ft = createTransfer(fromJID, subject, fileId, fileName, fileSize,
				owner, ownerDeviceId, encrypted, priority);

		// Null means the local file already matches, so no transfer, events or background run
		// happen.
		if (ft == null)
			return;

		try {
			try {
				if (rs) {
					ft.encrypted = false;
					ft.activateReceive();
				}

				// Returning here still passes through the finally block below, which leaves an
				// equal transfer that is already active untouched.
				synchronized (transfers) {
					if (transfers.contains(ft)) {
						duplicate = true;
						return;
					}

					transfers.add(ft);
				}

				ft.displayName = displayName;
				ft.offset = transferredBytes;
				Events.fireOrQueue(EventType.XFERSTARTED, ft);
				// The stream stays registered with HttpClient under txnId until the finally block
				// removes it. Reading uses 128 KiB (131072-byte) buffers.
				HttpClient.addInputStream(ft.txnId, is);
				StreamUtils.readFileFrom(ft, 128 * 1024, is);
				// Status 23 is set before success is reported. Then the pending flags on both the
				// folder and fromJID are cleared and the folder item is removed.
				ft.status = 23;
				SessionManager.getInstance()
						.onTransferFinished(ft, rs);
				SessionManager.getInstance().setProperty(folderId,
						ProtocolKeys.pendingFlag, "false");
				SessionManager.getInstance().setProperty(fromJID,
						ProtocolKeys.pendingFlag, "false");
				SessionManager.getInstance().removeItem(folderId);
			} catch (Exception e) {
				// A failure disables the background run, logs, sets status 27 and rethrows; the
				// finally block still fires the end events and unregisters the stream.
				bgRun = false;
				Log.log("receive direct failed." + "err:" + e.getMessage(),
						LogLevel.ERROR);
				ft.status = 27;

				if (!rs) {
					SessionManager.getInstance().onTransferFailed(ft);
				}

				throw e;
			}
		} finally {
			// Only the duplicate return skips cleanup, because the equal transfer in the list
			// belongs to another call.
			if (duplicate)
				return;

			Events.fireOrQueue(EventType.XFERPROGRESSCHANGED, ft);
			Events.fireOrQueue(EventType.XFERENDED, ft);
			removeTransfer(ft);

			try {
				HttpClient.removeStreams(ft.txnId);

				if (bgRun) {
					BackgroundRunner bgRun2 = new BackgroundRunner(
							owner, ownerDeviceId);

					executor.submit(bgRun2);
				}
			} catch (Exception bgE) {
			}
		}
	}

	/**
	 * Builds an incoming FileTransfer, or returns null when the local copy is already complete.
	 * The remote owner and device are passed before the local user and device, the reverse of the
	 * send paths. The offset is target.length(), so a partial file resumes: 300 bytes on disk out
	 * of 1000 gives offset 300, and a missing file gives 0. An unknown record is inserted with
	 * status byte 21 and the file's modification time, or now.
	 */
	private static FileTransfer createTransfer(String fromJID,
			String subject, String fileId, String fileName, long fileSize,
			String owner, String ownerDeviceId, boolean encrypted,
			int priority) {
		FileTransfer ft = null;
		Map oldItem;
		boolean startTransfer = true;
		File target;

		/* try to replace corresponding file name */
		oldItem = SessionManager.getInstance().getRecordByKey(fromJID, fileId);

		if (!oldItem.isEmpty())
			fileName = (String) oldItem.get(ProtocolKeys.fileName);

		/* resolve the file */
		target = FolderResolver.resolveSubFolder(subject, owner, fileName,
				fromJID);

		if (oldItem.isEmpty()) {
			SessionManager.getInstance().insertMessage(
					fromJID,
					fileId,
					fileName,
					fileSize,
					target.getAbsolutePath(),
					target.exists() ? target.lastModified() : (new Date())
							.getTime(), owner, (byte) 21);
		} else if (target.exists() && target.length() == fileSize) {
			/* check if local file is the same file, if its - skip transfer */
			String hash = SessionManager
					.computeFileHash(target, fileName);

			if (fileId.equalsIgnoreCase(hash)) // no need to get the file.
			{
				startTransfer = false;
				SessionManager.getInstance().updateStatus(fromJID,
						fileId, target.getAbsolutePath(),
						target.length(),
						(byte) 23,
						target.lastModified());
			}
		}

		if (startTransfer) {
			ft = new FileTransfer(owner, ownerDeviceId,
					SessionManager.getInstance().getUserId(),
					SessionManager.getInstance().getDeviceId(), subject,
					fromJID, fileId, target, fileSize, target.length(),
					(byte) 22, encrypted, priority);
		}

		return ft;
	}

	/**
	 * Prepares a transfer of a local file to owner's device. The local user and device come first
	 * and the status is 25, as in the send paths. canTransferFile gates the call, and a
	 * PortMappingTask on the pool carries out the transfer.
	 */
	public static void startDownload(String owner, String ownerDeviceId,
			String fromJID, String fileId, long offset, String nat,
			boolean ssl, String displayName, String description,
			String fileName, String fileTarget, String fileParms,
			boolean encrypted, int priority) {
		File file;

		if (!SessionManager.getInstance().canTransferFile(owner,
				ownerDeviceId, fromJID, fileId, offset))
			return;

		Map summary = SessionManager.getInstance().getSummary(
				fromJID);
		Map recordEntry = SessionManager.getInstance()
				.getRecordByKey(fromJID, fileId);

		// "stn" sends a thumbnail instead. fileParms is split with "/" and ":" as separators, and
		// w and h default to 400 when missing or not numbers.
		if (fileTarget != null && fileTarget.equalsIgnoreCase("stn")) {
			int height = 400;
			int width = 400;
			Map parms = SessionManager.parseMap(fileParms, "/", ":");

			try {
				width = Integer.parseInt(parms.get("w").toString());
			} catch (Exception e) {
			}

			try {
				height = Integer.parseInt(parms.get("h").toString());
			} catch (Exception e) {
			}

			// The thumbnail source is looked up through the fileId stored in the first record, not
			// the requested one.
			Map recordEntry2 = SessionManager.getInstance()
					.getRecordByKey(fromJID,
							(String) recordEntry.get(ProtocolKeys.fileId));
			file = SessionManager.getInstance().getThumbnail(
					new File((String) recordEntry2
							.get(ProtocolKeys.uri)),
							width, height);
			// The id becomes a name-based UUID of the thumbnail path, so the same path always
			// yields the same id.
			fileId = UUID
					.nameUUIDFromBytes(file.getAbsolutePath().getBytes())
					.toString();
		} else
			file = new File((String) recordEntry.get(ProtocolKeys.uri));

		final FileTransfer ft = new FileTransfer(SessionManager
				.getInstance().getUserId(), SessionManager.getInstance()
				.getDeviceId(), owner, ownerDeviceId,
				(String) summary.get(ProtocolKeys.subject), fromJID, fileId,
				file, file.length(), offset,
				(byte) 25, encrypted, priority);

		// An ssl transfer turns off the encrypted flag and calls activate before registration.
		if (ssl) {
			ft.encrypted = false;
			ft.activate();
		}

		// An equal transfer that is already active ends the call without starting another.
		synchronized (transfers) {
			if (transfers.contains(ft))
				return;

			transfers.add(ft);
		}

		ft.displayName = displayName;
		ft.description = description;
		Events.fireOrQueue(EventType.XFERSTARTED, ft);

		final PortMappingTask sRun = new PortMappingTask(ft, offset, nat,
				fileName);

		executor.execute(sRun);
	}

	/**
	 * Uploads ft.file to uri synchronously on the caller's thread. The size sent is the file's
	 * current length, not ft.size, and txnId is left out when null. Success sets status 26 and
	 * fires FILESENT; failure sets 27, counts a send failure and rethrows unchecked. Either way
	 * the finally block unregisters the transfer, reports it to onFileSent and fires the end
	 * events.
	 */
	public static void uploadFile(FileTransfer ft, long offset,
			String uri, String txnId) {
		try {
			try {
				/* upload it */
				Map params = new HashMap();

				if (txnId != null)
					params.put(ProtocolKeys.txnId, txnId);

				params.put(ProtocolKeys.type, "SND");
				params.put(ProtocolKeys.owner, SessionManager
						.getInstance().getUserId());
				params.put(ProtocolKeys.deviceIdFrom, ft.fromDeviceId);
				params.put(ProtocolKeys.to, ft.recipient);
				params.put(ProtocolKeys.deviceIdTo, ft.toDeviceId);
				params.put(ProtocolKeys.size,
						Long.toString(ft.file.length()));
				params.put(ProtocolKeys.offset, Long.toString(offset));
				params.put(ProtocolKeys.fileName,
						URLEncoder.encode(ft.fileName, "UTF-8"));
				params.put(ProtocolKeys.subject,
						URLEncoder.encode(ft.subject, "UTF-8"));
				params.put(ProtocolKeys.fileId, ft.fileId);
				params.put(ProtocolKeys.fromUser, ft.fromUser);
				params.put(ProtocolKeys.wd, "false");
				params.put(ProtocolKeys.created,
						Long.toString(ft.file.lastModified()));
				params.put(ProtocolKeys.client, SessionManager
						.getInstance().osName);
				HttpClient.upload(ft, uri, params);
				ft.status = 26;
				Events.fireOrQueue(EventType.FILESENT, ft);
			} catch (Exception e) {
				ft.status = 27;
				SessionManager.getInstance()
						.countSendFailure();
				throw sneakyThrow(e);
			}
		} finally {
			removeTransfer(ft);
			SessionManager.getInstance().onFileSent(ft,
					ft.file);
			Events.fireOrQueue(EventType.XFERPROGRESSCHANGED, ft);
			Events.fireOrQueue(EventType.XFERENDED, ft);
		}
	}

	/**
	 * Three modes: fileName "stn" sends a thumbnail sized by target, fromJID equal to fileId or
	 * "szp" zips the whole folder, otherwise one file is sent. The single-file refusal, thumbnail
	 * setup failures and zip failures throw; other write failures only set status 27.
	 */
	public static void sendFileToStream(String owner, String ownerDeviceId,
			String fromJID, String fileId, long offset, OutputStream os,
			boolean ssl, String displayName, String description,
			String fileName, String target, boolean encrypted, int priority)
			throws Exception {
		FileTransfer ft = null;

		// In the thumbnail branch the transfer uses the record's own fileId, offset 0, no
		// encryption and priority 0, and fires no XFERSTARTED.
		if (fileName != null && fileName.equalsIgnoreCase("stn")) {
			try {
				Map summary = SessionManager.getInstance().getSummary(
						fromJID);
				Map parms = SessionManager.parseMap(target, "/",
						":");
				int height = 400;
				int width = 400;

				try {
					width = Integer.parseInt(parms.get("w").toString());
				} catch (Exception e) {
				}

				try {
					height = Integer.parseInt(parms.get("h").toString());
				} catch (Exception e) {
				}

				Map recordEntry = SessionManager.getInstance()
						.getRecordByKey(fromJID, fileId);
				Map recordEntry2 = SessionManager.getInstance()
						.getRecordByKey(fromJID,
								(String) recordEntry.get(ProtocolKeys.fileId));
				File file = SessionManager.getInstance().getThumbnail(
						new File((String) recordEntry2
								.get(ProtocolKeys.uri)),
								width, height);

				ft = new FileTransfer(
						SessionManager.getInstance().getUserId(),
						SessionManager.getInstance().getDeviceId(), owner,
						ownerDeviceId, (String) summary
								.get(ProtocolKeys.subject), fromJID,
								(String) recordEntry
								.get(ProtocolKeys.fileId), file, file.length(), 0,
								(byte) 25, false, 0);
			} catch (Exception ern) {
				// Setup errors, a missing record included, reach the caller before anything is
				// registered.
				throw ern;
			}

			ft.displayName = displayName;

			try {
				synchronized (transfers) {
					// The transfer is added without a contains check, unlike in the single-file
					// branch.
					transfers.add(ft);
				}

				HttpClient.addOutputStream(ft.txnId, os);
				StreamUtils.writeFileTo(ft, 128 * 1024, os);
				ft.status = 26;
				Events.fireOrQueue(EventType.FILESENT, ft);
				// enabled is refreshed only after a successful write.
				ft.enabled = ContactManager.getInstance().isEnabledFor(
						ft.recipient, ft.toDeviceId);
			} catch (Exception e) {
				// Write failures are absorbed here, so the caller sees a normal return with status
				// 27.
				ft.status = 27;
			} finally {
				try {
					SessionManager.getInstance().onFileSent(ft, ft.file);
					HttpClient.removeStreams(ft.txnId);
					Events.fireOrQueue(EventType.XFERPROGRESSCHANGED, ft);
					Events.fireOrQueue(EventType.XFERENDED, ft);
				} catch (Exception e) {
				} finally {
					removeTransfer(ft);
				}
			}
		} else if (fromJID.equalsIgnoreCase(fileId)
				|| (fileName != null && fileName.equalsIgnoreCase("szp"))) {
			// The branch is chosen when fromJID equals fileId, ignoring case, or when fileName is
			// "szp".
			sendZipped(owner, ownerDeviceId, fromJID, os, displayName, description);
		} else {
			if (!SessionManager.getInstance().canTransferFile(owner,
					ownerDeviceId, fromJID, fileId, offset)) {
				throw new Exception("Unable to send file");
			}

			Map summary = SessionManager.getInstance().getSummary(
					fromJID);
			Map recordEntry = SessionManager.getInstance()
					.getRecordByKey(fromJID, fileId);
			File file = new File((String) recordEntry.get(ProtocolKeys.uri));

			ft = new FileTransfer(SessionManager.getInstance()
					.getUserId(), SessionManager.getInstance().getDeviceId(),
					owner, ownerDeviceId,
					(String) summary.get(ProtocolKeys.subject), fromJID,
					fileId, file, file.length(), offset,
					(byte) 25, encrypted, priority);

			if (ssl) {
				ft.encrypted = false;
				ft.activate();
			}

			ft.displayName = displayName;
			ft.description = description;

			synchronized (transfers) {
				// Returns without writing to os when an equal transfer is already active.
				if (transfers.contains(ft))
					return;

				transfers.add(ft);
			}

			Events.fireOrQueue(EventType.XFERSTARTED, ft);

			try {
				HttpClient.addOutputStream(ft.txnId, os);
				StreamUtils.writeFileTo(ft, 128 * 1024, os);
				ft.status = 26;
				Events.fireOrQueue(EventType.FILESENT, ft);
			} catch (Exception e) {
				ft.status = 27;
				// Unlike the thumbnail branch, a failed write here also counts a send failure.
				SessionManager.getInstance().countSendFailure();
			} finally {
				try {
					SessionManager.getInstance().onFileSent(ft, file);
					HttpClient.removeStreams(ft.txnId);
					Events.fireOrQueue(EventType.XFERPROGRESSCHANGED, ft);
					Events.fireOrQueue(EventType.XFERENDED, ft);
				} catch (Exception e) {
				} finally {
					removeTransfer(ft);
				}
			}
		}
	}

	/**
	 * Queues an UploadTask on the pool and returns at once.
	 */
	public static void queueSend(String target, String destFolder,
			String owner, String fileId, String sFolderId, String fileName,
			String uKey, String folderName) {
		UploadTask sTask = new UploadTask(target, fileId, owner, folderName,
				destFolder, sFolderId, fileName, uKey);

		executor.execute(sTask);
	}

	/**
	 * Writes every file listed for fromJID into one ZIP on os, each as its own short-lived
	 * FileTransfer that is registered, written and removed in turn.
	 */
	public static void sendZipped(String owner, String ownerDeviceId,
			String fromJID, OutputStream os, String displayName, String description) {
		Map summary = SessionManager.getInstance().getSummary(fromJID);
		List enumerated = SessionManager.getInstance().listByFolder(
				fromJID, ProtocolKeys.created, true);
		FileTransfer ft = null;
		long dataRequested = 0L;

		// Sizes that are missing or not numeric count as zero: rows of 100, 200 and a bad value
		// ask for 300 bytes. The total is checked against the remaining quota before anything is
		// written to os.
		for (Iterator sizeIt = enumerated.iterator(); sizeIt.hasNext();) {
			Map line = (Map) sizeIt.next();

			try {
				dataRequested += Long.parseLong(((String) line
						.get(ProtocolKeys.size)).toString());
			} catch (Exception e) {
			}
		}

		if (AccountManager.getRemainingBytesNow() < dataRequested) {
			Events.fireOrQueue(EventType.QUOTAFINISHED, "");
			return;
		}

		try {
			ZipOutputStream zOut = new ZipOutputStream(
					new BufferedOutputStream(os));

			for (Iterator it = enumerated.iterator(); it.hasNext();) {
				Map enumeratedEntry = (Map) it.next();
				Map fileEntry = SessionManager.getInstance()
						.getRecordByKey(fromJID,
								(String) enumeratedEntry.get(ProtocolKeys.fileId));
				File f = new File((String) fileEntry.get(ProtocolKeys.uri));

				// Entries are named by the file name alone, so a repeated name makes putNextEntry
				// throw ZipException, which aborts the archive.
				zOut.putNextEntry(new ZipEntry(f.getName()));
				ft = new FileTransfer(SessionManager.getInstance()
						.getUserId(), SessionManager.getInstance().getDeviceId(),
						owner, ownerDeviceId,
						(String) summary.get(ProtocolKeys.subject), fromJID,
						(String) enumeratedEntry.get(ProtocolKeys.fileId), f, f.length(), 0,
						(byte) 25, false, 0);
				ft.encrypted = false;
				ft.activate();
				ft.displayName = displayName;
				ft.description = description;
				ft.encrypted = false;

				synchronized (transfers) {
					transfers.add(ft);
				}

				Events.fireOrQueue(EventType.XFERSTARTED, ft);

				try {
					// A failed entry sets status 27 and rethrows, so later files are skipped; the
					// finally block still closes the entry and unregisters the transfer.
					StreamUtils.writeFileTo(ft, 128 * 1024, zOut);
					ft.status = 26;
					Events.fireOrQueue(EventType.FILESENT, ft);
				} catch (Exception e) {
					ft.status = 27;
					throw e;
				} finally {
					try {
						SessionManager.getInstance().onFileSent(ft, f);
						zOut.flush();
						zOut.closeEntry();
						Events.fireOrQueue(EventType.XFERPROGRESSCHANGED, ft);
						Events.fireOrQueue(EventType.XFERENDED, ft);
					} catch (Exception e) {
					} finally {
						removeTransfer(ft);
					}
				}
			}

			// Closing the ZipOutputStream also closes the caller's os.
			zOut.finish();
			zOut.close();
		} catch (Exception zE) {
			// Errors leave as an unchecked rethrow of the original exception.
			throw sneakyThrow(zE);
		}
	}

	/**
	 * Renders the active transfers as an HTML fieldset, or a fixed notice when the connection type
	 * is not 2. Rows with status 22 show the remote owner as sender and this user as recipient;
	 * other rows show this user sending to ft.recipient.
	 */
	public static String getStatusHtml() {
		StringBuilder sb = new StringBuilder();

		sb.append("<fieldset><legend>");
		sb.append("DXFERS for ").append(SessionManager.getInstance().getUserId()).append(", ").append(ProtocolKeys.externalIp).append(":")
				.append(SessionManager.getInstance().externalIp);
		sb.append("</legend>");

		if (SessionManager.getInstance().getConnectionType() == 2) {
			synchronized (transfers) {
				if (transfers.isEmpty() == false) {
					for (Iterator it = transfers.iterator(); it.hasNext();) {
						FileTransfer ft = (FileTransfer) it.next();

						try {
							sb.append(ProtocolKeys.owner).append(":");

							if (ft.status == 22) {
								sb.append(TransferReports.escapeHtml(ft.owner));
								sb.append("(")
										.append(ContactManager.getInstance().getField(ft.owner,
												ft.fromDeviceId, ProtocolKeys.nameField));

								if (ft.isWdSet())
									sb.append("/").append(ProtocolKeys.wd);

								sb.append("/").append(TransferReports.escapeHtml(ft.description));
								sb.append(")");
								sb.append(", ").append(ProtocolKeys.to).append(":");
								sb.append(SessionManager.getInstance().getUserId())
										.append("(")
										.append(SessionManager.getInstance().externalIp).append("/")
										.append(SessionManager.getInstance().osName).append(")");
							} else {
								sb.append(SessionManager.getInstance().getUserId());
								sb.append("(").append(SessionManager.getInstance().externalIp).append("/")
										.append(SessionManager.getInstance().osName);
								sb.append(")");
								sb.append(", ").append(ProtocolKeys.to).append(":");
								sb.append(TransferReports.escapeHtml(ft.recipient))
										.append("(")
										.append(ContactManager.getInstance().getField(ft.recipient,
												ft.toDeviceId, ProtocolKeys.nameField));

								if (ft.isRemoteWdSet())
									sb.append("/").append(ProtocolKeys.remoteWd);

								sb.append("/").append(TransferReports.escapeHtml(ft.description));
								sb.append(")");
							}

							sb.append(", ").append(ProtocolKeys.file).append(":");
							sb.append(TransferReports.escapeHtml(ft.fileName));
							sb.append(", X:");
							sb.append(StreamUtils.formatSize(ft.getTransferredBytes()));
							sb.append(" of ");
							sb.append(StreamUtils.formatSize(ft.size));
							sb.append(", @:");
							sb.append(ft.getChunkStart()).append("/").append(ft.getChunkEnd());
							sb.append(", ETA:");
							sb.append(ft.getEta());
						} catch (Exception e) {
							sb.append(e.getMessage());
						}

						sb.append("<br>");
					}
				}
			}
		} else
			sb.append("HTTP is not open!");

		sb.append("</fieldset>");
		return sb.toString();
	}

	/**
	 * Returns the next queued record for the pair, refilling an empty cache from listRange with
	 * 100 as its argument. The method is synchronized on the class, so concurrent ReceiveTasks
	 * take distinct rows.
	 */
	private static synchronized Map nextPendingReceive(String ownerId, String deviceId) {
		long s = System.currentTimeMillis();

		try {
			List pendingList;
			String key = ownerId + "#" + deviceId;

			pendingList = (List) pendingReceives.get(key);

			if (pendingList == null) {
				pendingList = new LinkedList();
				pendingReceives.put(key, pendingList);
			}

			if (pendingList.isEmpty()) {
				List enumerated = SessionManager.getInstance().listRange(
						ownerId, deviceId, 100);

				for (Iterator it = enumerated.iterator(); it.hasNext();) {
					Map fileEntry = (Map) it.next();
					pendingList.add(fileEntry);
				}

				s = System.currentTimeMillis();
			}

			if (! pendingList.isEmpty()) {
				Map result = (Map) pendingList.remove(0);

				// When exactly one row is left after this removal, refreshSpace runs for the
				// owner; a cache of 2 triggers it on the first take.
				if (pendingList.size() == 1)
					SessionManager.getInstance().refreshSpace(ownerId);

				return result;
			}
		} catch (Exception e) {
			// Errors are logged and yield null, which startPendingReceive treats as nothing
			// pending.
			Log.log("problem getNextPendingReceive:" + ownerId + "#" + deviceId + e.getMessage(), LogLevel.WARNING);
		}

		return null;
	}

	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// At each "throw sneakyThrow(e)" site T is inferred as RuntimeException, so the compiler
		// accepts a checked exception. The cast is erased, the original object is thrown, and the
		// method never returns normally.
		throw (T) thrown;
	}

	private TransferManager() {
	}
}
