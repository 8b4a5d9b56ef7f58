/*
 * Tracks running file transfers in one shared list and moves files between contacts in both
 * directions. Downloads take the next pending record from a queue kept per sender and receiver,
 * which is refilled from the log. The peer is told over HTTP, and a DownloadTask runs on the
 * thread pool; pushed incoming streams are instead written in the calling thread. Uploads are
 * queued as UploadTask or QueuedSendTask jobs, or written straight to a given output stream,
 * either plainly, as a thumbnail, or as a zip of every record under one name. Each started
 * transfer goes into the list and publishes start, progress and end events. The paths that copy
 * bytes in the calling thread take the transfer out of the list again in a finally block.
 */
package com.torlevel.eldanex.contacts;

import com.eldanex.account.Quota;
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
	 * Synchronized list, but every check-then-add and every iteration still locks it explicitly.
	 * Duplicate detection goes through contains, so it depends on how Transfer defines equality.
	 */
	private static final List activeTransfers = Collections.synchronizedList(new LinkedList());
	/**
	 * A cached pool has no thread limit. It runs every DownloadTask, UploadTask and QueuedSendTask
	 * started here.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Maps the sender id joined directly to the receiver id to a list of pending record maps. It
	 * is only touched inside the synchronized nextQueued.
	 */
	private static final Map queuedRecords = new ConcurrentHashMap();

	private TransferManager() {
	}

	//===============================================================
	public static int activeCount() {
		// A single size call is atomic on the synchronized list, so no explicit lock is needed.
		return activeTransfers.size();
	}

	//===============================================================
	public static boolean isActive(final Transfer transfer) {
		return activeTransfers.contains(transfer);
	}

	//===============================================================
	public static void addTransfer(Transfer t) {
		// Holding the lock makes the contains test and the add one step, so two threads cannot
		// both add an equal transfer.
		synchronized (activeTransfers) {
			if (!activeTransfers.contains(t)) {
				activeTransfers.add(t);
			}
		}
	}

	//===============================================================
	public static void removeTransfer(Transfer t) {
		synchronized (activeTransfers) {
			try {
				// Removing a transfer that is absent just returns false; any exception is ignored.
				activeTransfers.remove(t);
			} catch (Exception e) {
			}
		}
	}
	
	//===============================================================
	public static boolean isReceiving(String contactId) {
		// Iterating a synchronized list needs its monitor held by hand, or a concurrent add or
		// remove could break the iterator.
		synchronized (activeTransfers) {
			for (Iterator iter = activeTransfers.iterator(); iter.hasNext();) {
				Transfer t = (Transfer) iter.next();
				// A transfer with a null id throws here; the exception is caught and that entry is
				// skipped.
				try {
					if (!t.receiverId.equalsIgnoreCase(contactId)) continue;
					// True only for a transfer to this contact in state 25, the byte that the
					// upload paths pass when they build a Transfer.
					if (t.state == 25) return true;
				} catch (Exception e) {
					continue;
				}
			}
			return false;
		}		
	}
	
	//===============================================================
	public static boolean isSending(String contactId) {
		synchronized (activeTransfers) {
			for (Iterator iter = activeTransfers.iterator(); iter.hasNext();) {
				Transfer t = (Transfer) iter.next();
				try {
					if (!t.senderId.equalsIgnoreCase(contactId)) continue;
					// State 22 is the byte createTransfer passes when it builds a download.
					if (t.state == 22) return true;
				} catch (Exception e) {
					continue;
				}
			}
			return false;
		}		
	}
	
	//===============================================================
	public static void startDownload(final String sender, final String receiver) {
		// While offline nothing is dequeued, so queued records stay queued.
		if (!Log.getInstance().isOnline()) return;		
		// Only one record is started per call. The call does nothing if a transfer with the
		// receiver as sender is already in state 22, or if the contact pair is not accepted.
		if (!isSending(receiver) && ContactManager.getInstance().isAccepted(sender, receiver)) {
			Map r = nextQueued(sender, receiver);
			// Both the in-memory queue and the log's pending records are empty, so the sender's
			// pending marker is cleared.
			if (r == null || r.isEmpty()) {
				Log.getInstance().clearPending(sender);
				return;
			}
			// Record values are stored as strings; a non-numeric SIZE throws here uncaught.
			// Resumable and priority come from preferences, defaulting to false and 0. The result
			// is null when disk space is short or an identical file is already on disk.
			final Transfer t = createTransfer((String) r.get(Keys.FILE_NAME), (String) r.get(Keys.PATH), (String) r.get(Keys.FILE_ID), (String) r.get(Keys.ENCODED_NAME), Long.parseLong((String) r.get(Keys.SIZE)), sender, receiver, Boolean.parseBoolean(Preferences.get(Keys.RESUMABLE, "false")), Integer.parseInt(Preferences.get(Keys.PRIORITY, "0")));
			if (t == null) return;
			synchronized (activeTransfers) {
				// nextQueued has already removed this record from the in-memory queue, so
				// returning here does not put it back.
				if (activeTransfers.contains(t)) return;
			}
			t.comment = ContactManager.getInstance().getValue(sender, receiver, Keys.NICKNAME);
			Endpoint ep = new Endpoint(sender, receiver);
			if (ep.notifiable) {
				StringBuilder notifyUrl = new StringBuilder();
				notifyUrl.append("http://").append(ep.host);
				try {
					if (Integer.parseInt(ep.port) != 80) {
						notifyUrl.append(":").append(ep.port);
					}
				} catch (Exception e) {
				}
				notifyUrl.append("/").append("b4").append("/").append(ep.notifyPath);
				StringBuilder params = new StringBuilder();
				params.append(Log.param(Keys.FILE_ID, t.fileId));
				params.append(Log.param(Keys.PORT, Log.getInstance().port));
				params.append(Log.param(Keys.FILE_NAME, t.fileName));
				params.append(Log.param(Keys.LOCAL_PATH, t.tempFile));
				params.append(Log.param(Keys.RESUMABLE, Boolean.toString(t.resumable)));
				params.append(Log.param(Keys.PRIORITY, Integer.toString(t.priority)));
				params.append(Log.param(Keys.OFFSET, Long.toString(t.offset)));
				params.append(Log.param(Keys.LOCATION, notifyUrl.toString()));
				params.append(Log.param(Keys.LIMIT, Log.getInstance().limit));
				params.append(Log.param(Keys.ID, t.id));
				params.append(Log.param(Keys.SENDER, t.senderId));
				params.append(Log.param(Keys.OWNER, t.ownerId));
				params.append(Log.param(Keys.RECEIVER, t.receiverId));
				// The parameters are joined through Log.param and sent to the sender as message
				// type "2" under the transfer id.
				Log.getInstance().sendMessage(t.id, t.senderId, "2", params.toString());
			}
			try {
				if (ep.reachable) {
					StringBuilder receiveUrl = new StringBuilder();
					receiveUrl.append("http://").append(ep.host);
					// This URL compares the port as text, so only the exact string "80" is left
					// out.
					if (!ep.port.equalsIgnoreCase("80")) receiveUrl.append(":").append(ep.port);
					receiveUrl.append("/").append("b4").append("/").append(ep.transferPath);
					// The transfer is listed before the task starts, so isSending sees it at once.
					synchronized (activeTransfers) {
						activeTransfers.add(t);
					}
					EventDispatcher.publish(EventType.XFERSTARTED, t);
					DownloadTask dt = new DownloadTask(t, receiveUrl, sender, receiver);
					executor.execute(dt);
				}
			} catch (Exception e) {
			}
		}
	}
	
	//===============================================================
	public static void receiveStream(final String senderId, final String receiverId, final String path, final String receiverName, final String transferId, final String fileName, final String fileId, final String encodedName, final long size, final long offset, final InputStream is, final boolean saveTransfer, final String note, final boolean resumable, final int priority) {
		
		try {
			// Only bytes still missing are checked: size 1000 at offset 400 needs 600 of quota. If
			// the quota lookup itself throws, receiving goes ahead.
			if (saveTransfer && Quota.remaining() < (size - offset)) {
				EventDispatcher.publish(EventType.QUOTAFINISHED, "");
				return;				
			}
		} catch (Exception e) {
		}

		// A log record is added only if none exists for this file name. The kind byte is 0 for one
		// fixed sender id and 6 for any other.
		if (Log.getInstance().getRecord(fileName).isEmpty()) {
			if (senderId.equalsIgnoreCase("Eldanex")) {
				Log.getInstance().addRecord(transferId, fileName, senderId, path, receiverName, (byte) 0, new Date().getTime()); 
			} else {
				Log.getInstance().addRecord(transferId, fileName, senderId, path, receiverName, (byte) 6, new Date().getTime()); 
			}
		}

		// A null result means there was no space or the complete file is already present, so the
		// input stream is left unread.
		final Transfer t = createTransfer(fileName, path, fileId, encodedName, size, senderId, receiverId, resumable, priority);
		if (t == null) return;
		synchronized (activeTransfers) {
			// This return comes before the try, so the finally block below cannot remove or clean
			// up the equal transfer that is already running.
			if (activeTransfers.contains(t)) return;
			activeTransfers.add(t);
		}
		try {
			// A saved transfer is never resumable and is reset before any bytes arrive.
			if (saveTransfer) {
				t.resumable = false;
				t.reset();
			}
			t.comment = note;
			t.offset = offset;
			EventDispatcher.publish(EventType.XFERSTARTED, t);
			// The temp file is registered against the stream first, then data is copied in chunks
			// of 131072 bytes (128 KiB).
			TransferStreams.save(t.tempFile, is);
			Packet.copy(t, 131072, is);
			// State 23 is set only after the whole copy. The pending flag is then cleared under
			// both the transfer id and the file name.
			t.state = 23;
			//update the record/pending status
			Log.getInstance().saveTransfer(t, saveTransfer);
			Log.getInstance().setValue(transferId, Keys.PENDING, "false");
			Log.getInstance().setValue(fileName, Keys.PENDING, "false");
			Log.getInstance().notifyChanged(transferId);
		} catch (Exception e) {
			// State 27 marks every failure here. An unsaved transfer is dropped from the log, and
			// the exception still reaches the caller after the finally block.
			t.state = 27;
			if (!saveTransfer) {
				Log.getInstance().dropTransfer(t);
			}
			throw e;
		} finally {
			// Runs on success and on failure: end events go out, the transfer leaves the list, and
			// errors while deleting the temp file are ignored.
			EventDispatcher.publish(EventType.XFERPROGRESSCHANGED, t);
			EventDispatcher.publish(EventType.XFERENDED, t);
			removeTransfer(t);
			try {
				TransferStreams.delete(t.tempFile);
			} catch (Exception e) {
			}
		}
	}
	
	//===============================================================
	private static Transfer createTransfer(String name, String path, String fileId, String encodedName, long size, String sender, String receiver, boolean resumable, int priority) {
		// Without space the method publishes a problem, tells the peer once per encoded name,
		// removes the record and returns null.
		if (StorageUtil.hasSpace(size)) {
			Transfer t = null;
			boolean receive = true;
			Map status = Log.getInstance().findRecord(name, fileId);
			if (!status.isEmpty()) {
				// The encoded name stored earlier wins over the caller's, so the file path
				// resolves to the same place as before.
				encodedName = (String) status.get(Keys.ENCODED_NAME);
			}
			File f = StorageUtil.fileFor(path, sender, encodedName, name);
			if (status.isEmpty()) {
				// A new record gets kind byte 21 and the existing file's modified time, or the
				// current time if the file does not exist.
				Log.getInstance().addRecord(name, fileId, encodedName, size, f.getAbsolutePath(), f.exists() ? f.lastModified() : new Date().getTime(), sender, (byte) 21); 
			} else if (f.exists() && f.length() == size) {
				// The file counts as complete only if its length equals size and its hash matches
				// fileId. It is then marked 23 and no transfer is made.
				if (fileId.equalsIgnoreCase(Log.fileHash(f, encodedName))) {
					Log.getInstance().updateRecord(name, fileId, f.getAbsolutePath(), f.length(), (byte) 23, f.lastModified()); 
					receive = false;
				}
			} 
			if (receive) {
				// The current length of the file on disk is passed next to the expected size.
				t = new Transfer(sender, receiver, Log.getInstance().getLocalId(), Log.getInstance().getLocalName(), path, name, fileId, f, size, f.length(), (byte) 22, resumable, priority);
			}
			return t;
		} else {
			EventDispatcher.publish(EventType.PROBLEM, "Not enough disk space to receive " + encodedName + ", size:" + size + ", from:" + ContactManager.getInstance().getDisplayName(sender));
			// The per-name preference flag stays "true" after the first message. Later shortfalls
			// for the same name only publish the problem event.
			if (Preferences.get("msglowdisk" + encodedName, "false").equalsIgnoreCase("false")) {
				Preferences.put("msglowdisk" + encodedName, "true");
				Map m = new HashMap();
				m.put(Keys.MESSAGE, "I do not have enough disk space to download " + encodedName + ", size:" + size); 
				Log.getInstance().sendMessage(sender, receiver, "7", Log.encodeMap(m));
			}
			Log.getInstance().removeRecord(name, fileId);
			return null;
		}
	}
	
	//===============================================================
	public static void queueDownload(final String owner, final String receiver, String name, String fileId, long size, String action, boolean saveTransfer, String note, String info, String path, String trx, String option, boolean resumable, int priority) {
		
		// If the reservation is refused, nothing is queued and no event is published.
		if (Log.getInstance().reserve(owner, receiver, name, fileId, size)) {
			Map rec = Log.getInstance().getRecord(name);
			Map status = Log.getInstance().findRecord(name, fileId);
			File f = null;
			// For "stn" a thumbnail is sent. Width and height come from keys w and h of the parsed
			// options, and a missing or non-numeric value falls back to 100.
			if ((trx != null) && trx.equalsIgnoreCase("stn")) {
				Map o = Log.parseOptions(option, "/", ":");
				int tw = 100;
				try {
					tw = Integer.parseInt(o.get("w").toString());
				} catch (Exception e) {
				}
				int th = 100;
				try {
					th = Integer.parseInt(o.get("h").toString());
				} catch (Exception e) {
				}
				Map r = Log.getInstance().findRecord(name, (String) status.get(Keys.FILE_ID));
				f = Log.getInstance().thumbnail(new File((String) r.get(Keys.LOCATION)), tw, th);
				// The name-based (MD5) UUID of the thumbnail path replaces fileId. The same path
				// always gives the same id, and it differs from the source file's id.
				fileId = UUID.nameUUIDFromBytes(f.getAbsolutePath().getBytes()).toString();
			} else {
				f = new File((String) status.get(Keys.LOCATION));
			}
			final Transfer t = new Transfer(Log.getInstance().getLocalId(), Log.getInstance().getLocalName(), owner, receiver, (String) rec.get(Keys.PATH), name, fileId, f, f.length(), size, (byte) 25, resumable, priority);
			if (saveTransfer) {
				t.resumable = false;
				// A saved transfer is made non-resumable and prepared before it is listed.
				t.prepare();
			}
			synchronized (activeTransfers) {
				// Returns before any event if an equal transfer is already running.
				if (activeTransfers.contains(t)) return;
				activeTransfers.add(t);
			}
			t.comment = note;
			t.info = info;
			EventDispatcher.publish(EventType.XFERSTARTED, t);
			UploadTask dt = new UploadTask(t, size, action, path);
			executor.execute(dt);
		}
	}

	//===============================================================
	public static void sendFile(final String owner, String receiver, String name, String fileId, long size, final OutputStream os, final boolean saveTransfer, String note, String info, String trx, String option, boolean resumable, int priority) throws Exception {
		
		// Three branches: a thumbnail for "stn", a zip when name equals fileId or trx is "szp",
		// and otherwise the reserved stored file.
		if ((trx != null) && trx.equalsIgnoreCase("stn")) {
			try {
				Map rec = Log.getInstance().getRecord(name);
				Map o = Log.parseOptions(option, "/", ":");
				int tw = 100;
				try {
					tw = Integer.parseInt(o.get("w").toString());
				} catch (Exception e) {
				}
				int th = 100;
				try {
					th = Integer.parseInt(o.get("h").toString());
				} catch (Exception e) {
				}
				Map status = Log.getInstance().findRecord(name, fileId);
				Map r = Log.getInstance().findRecord(name, (String) status.get(Keys.FILE_ID));
				File f = Log.getInstance().thumbnail(new File((String) r.get(Keys.LOCATION)), tw, th);
				// The thumbnail path skips both reserve and the duplicate check. Its transfer is
				// non-resumable with size 0 and priority 0.
				final Transfer t = new Transfer(Log.getInstance().getLocalId(), Log.getInstance().getLocalName(), owner, receiver, (String) rec.get(Keys.PATH), name, (String) status.get(Keys.FILE_ID), f, f.length(), 0, (byte) 25, false, 0);
				t.comment = note;
				try {
					synchronized (activeTransfers) {
						activeTransfers.add(t);
					}
					TransferStreams.save(t.tempFile, os);
					Packet.copy(t, 131072, os);
					t.state = 26;
					EventDispatcher.publish(EventType.FILESENT, t);
					// The selected flag is recorded only after a successful copy.
					t.selected = ContactManager.getInstance().isSelected(t.ownerId, t.receiverId);
				} catch (Exception e) {
					// A copy failure is only recorded as state 27 and is not passed to the caller.
					t.state = 27;
				} finally {
					try {
						Log.getInstance().finishTransfer(t, f);
						TransferStreams.delete(t.tempFile);
						EventDispatcher.publish(EventType.XFERPROGRESSCHANGED, t);
						EventDispatcher.publish(EventType.XFERENDED, t);
					} catch (Exception e) {
					} finally {
						// Innermost finally, so the transfer leaves the list even if finishing,
						// deleting or publishing throws.
						removeTransfer(t);
					}
				}
			} catch (Exception e) {
				throw e;
			}
		} else if (name.equalsIgnoreCase(fileId) || (trx != null && trx.equalsIgnoreCase("szp"))) {
			sendZipped(owner, receiver, name, os, note, info);
		} else {
			// A refused reservation ends in an exception rather than a silent return.
			if (Log.getInstance().reserve(owner, receiver, name, fileId, size)) {
				Map rec = Log.getInstance().getRecord(name);
				Map status = Log.getInstance().findRecord(name, fileId);
				File f = new File((String)status.get(Keys.LOCATION));
				final Transfer t = new Transfer(Log.getInstance().getLocalId(), Log.getInstance().getLocalName(), owner, receiver, (String) rec.get(Keys.PATH), name, fileId, f, f.length(), size, (byte) 25, resumable, priority);
				if (saveTransfer) {
					t.resumable = false;
					t.prepare();
				}
				t.comment = note;
				t.info = info;
				synchronized (activeTransfers) {
					// A duplicate returns silently, before XFERSTARTED and before the try, so the
					// running transfer is not finished or removed.
					if (activeTransfers.contains(t)) return;
					activeTransfers.add(t);
				}
				EventDispatcher.publish(EventType.XFERSTARTED, t);
				try {
					TransferStreams.save(t.tempFile, os);
					Packet.copy(t, 131072, os);
					t.state = 26;
					EventDispatcher.publish(EventType.FILESENT, t);
				} catch (Exception e) {
					t.state = 27;
					// The log is flushed on failure; the error is swallowed here too.
					Log.getInstance().flush();
				} finally {
					try {
						Log.getInstance().finishTransfer(t, f);
						TransferStreams.delete(t.tempFile);
						EventDispatcher.publish(EventType.XFERPROGRESSCHANGED, t);
						EventDispatcher.publish(EventType.XFERENDED, t);
					} catch (Exception e) {
					} finally {
						removeTransfer(t);
					}
				}
			} else {
				throw new Exception("Unable to send file");
			}
		}
	}
	
	//===============================================================
	public static void queueSend(String owner, String receiver, String sender, String name, String fileId, String encodedName, String trx, String event) {
		// The arguments go in the order the task's constructor takes them, which differs from this
		// method's parameter order.
		QueuedSendTask qt = new QueuedSendTask(owner, name, sender, event, receiver, fileId, encodedName, trx);
		executor.execute(qt);
	}
	
	//===============================================================
	public static void sendZipped(String owner, String receiver, String name, final OutputStream os, String note, String info) {
		Map rec = Log.getInstance().getRecord(name);
		List list = Log.getInstance().findRecords(name, Keys.MODIFIED, true);
		long total = 0;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Map status = (Map) iter.next();
			try {
				// Sizes that do not parse are skipped: "100", "x" and "50" total 150. An exception
				// from the quota lookup below propagates.
				total = total + Long.parseLong(((String) status.get(Keys.SIZE)).toString());
			} catch (Exception e) {
			}
		}
		if (Quota.remaining() < total) {
			EventDispatcher.publish(EventType.QUOTAFINISHED, "");
			return;
		}

		try {
			// One zip wraps the whole stream. Each record becomes one entry named after its file.
			ZipOutputStream zOut = new ZipOutputStream(new BufferedOutputStream(os));
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Map status = (Map) iter.next();
				Map r = Log.getInstance().findRecord(name, (String) status.get(Keys.FILE_ID));
				File f = new File((String)r.get(Keys.LOCATION));
				zOut.putNextEntry(new ZipEntry(f.getName()));
				final Transfer t = new Transfer(Log.getInstance().getLocalId(), Log.getInstance().getLocalName(), owner, receiver, (String) rec.get(Keys.PATH), name, (String) status.get(Keys.FILE_ID), f, f.length(), 0, (byte) 25, false, 0);
				t.resumable = false;
				// Each entry gets its own prepared, non-resumable transfer with size 0.
				t.prepare();
				t.comment = note;
				t.info = info;
				t.resumable = false;
				synchronized (activeTransfers) {
					activeTransfers.add(t);
				}
				EventDispatcher.publish(EventType.XFERSTARTED, t);
				try {
					Packet.copy(t, 131072, zOut);
					t.state = 26;
					EventDispatcher.publish(EventType.FILESENT, t);
				} catch (Exception e) {
					t.state = 27;
					// Rethrowing after the entry's finally ends the whole zip. The outer catch
					// then rethrows it unchecked.
					throw e;
				} finally {
					try {
						Log.getInstance().finishTransfer(t, f);
						zOut.flush();
						// The entry is flushed and closed even after a failed copy, but errors
						// here are ignored.
						zOut.closeEntry();
						EventDispatcher.publish(EventType.XFERPROGRESSCHANGED, t);
						EventDispatcher.publish(EventType.XFERENDED, t);
					} catch (Exception e) {
					} finally {
						removeTransfer(t);
					}
				}
			}
			zOut.finish();
			// Closing the ZipOutputStream also closes the caller's stream.
			zOut.close();
		} catch (Exception e) {
			throw rethrow(e);
		}
	}
	
	//===============================================================
	public static String getStatusHtml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<fieldset><legend>DXFERS for ").append(Log.getInstance().getLocalId()).append(", ").append(Keys.PORT).append(":").append(Log.getInstance().port).append("</legend>");
		// Rows are listed only when the log state is 2; otherwise a fixed notice is shown.
		if (Log.getInstance().getState() == 2) {
			synchronized(activeTransfers) {
				if (!activeTransfers.isEmpty()) {
					for (Iterator iter = activeTransfers.iterator(); iter.hasNext();) {
						Transfer t = (Transfer) iter.next();
						try {
							sb.append(Keys.ID).append(":");
							// State-22 rows start with the transfer id and the sender's nickname;
							// all other rows start with the local id. The & is escaped first, so
							// entities added by the later replacements are not escaped twice.
							if (t.state == 22) {
								sb.append(t.id.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
								sb.append("(").append(ContactManager.getInstance().getValue(t.id, t.senderId, Keys.NICKNAME));
								if (t.isSecure()) sb.append("/").append(Keys.SECURE);
								sb.append("/").append(t.info);
								sb.append(")");
								sb.append(", ").append(Keys.OWNER).append(":");
								sb.append(Log.getInstance().getLocalId()).append("(").append(Log.getInstance().port).append("/").append(Log.getInstance().limit);
								sb.append(")");
							} else {
								sb.append(Log.getInstance().getLocalId());
								sb.append("(").append(Log.getInstance().port).append("/").append(Log.getInstance().limit);
								sb.append(")");
								sb.append(", ").append(Keys.OWNER).append(":");
								sb.append(t.ownerId.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("(").append(ContactManager.getInstance().getValue(t.ownerId, t.receiverId, Keys.NICKNAME));
								if (t.isCompressed()) sb.append("/").append(Keys.COMPRESSED);
								sb.append("/").append(t.info);
								sb.append(")");
							}
							sb.append(", ").append(Keys.NAME).append(":");
							sb.append(t.name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
							sb.append(", X:");
							sb.append(Packet.formatSize(t.getTransferred()));
							sb.append(" of ");
							sb.append(Packet.formatSize(t.total));
							sb.append(", @:");
							sb.append(t.getCurrent()).append("/").append(t.getTotal());
							sb.append(", ETA:");
							sb.append(t.getEta());
						} catch (Exception e) {
							// An error in one row writes its message in place of the rest of that
							// row, which still ends with a line break.
							sb.append(e.getMessage());
						}
						sb.append("<br>");
					}
				}
			}
		} else {
			sb.append("HTTP is not open!");
		}
		sb.append("</fieldset>");
		return sb.toString();
	}

	//===============================================================
	private static synchronized Map nextQueued(String id, String name) {
		Map r = null;
		try {
			String key = id + name;
			List pending = (List) queuedRecords.get(key);
			if (pending == null) {
				pending = new LinkedList();
				queuedRecords.put(key, pending);
			}
			if (pending.isEmpty()) {
				// An empty queue is refilled with up to 100 pending records from the log.
				List list = Log.getInstance().findPending(id, name, 100);
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					Map map = (Map) iter.next();
					pending.add(map);
				}
			}
			// Removing from a still-empty list throws; the catch turns that into a null return.
			r = (Map) pending.remove(0);
		} catch (Exception e) {
		}
		return r;
	}

	//===============================================================
	public static void sendFileTransfer(Transfer t, long size, String action, String path) {
		try {
			Map headers = new HashMap();
			if (path != null) headers.put(Keys.LOCAL_PATH, path);
			headers.put(Keys.TYPE, "SND");
			headers.put(Keys.ID, Log.getInstance().getLocalId());
			headers.put(Keys.SENDER, t.senderId);
			headers.put(Keys.OWNER, t.ownerId);
			headers.put(Keys.RECEIVER, t.receiverId);
			// SIZE carries the file's current length, while OFFSET carries the size argument.
			headers.put(Keys.SIZE, Long.toString(t.file.length()));
			headers.put(Keys.OFFSET, Long.toString(size));
			headers.put(Keys.ENCODED_NAME, URLEncoder.encode(t.name, "UTF-8"));
			headers.put(Keys.FILE_ID, t.fileId);
			headers.put(Keys.PATH, URLEncoder.encode(t.path, "UTF-8"));
			headers.put(Keys.FILE_NAME, t.fileName);
			// SECURE is always sent as "false" on this path.
			headers.put(Keys.SECURE, "false");
			headers.put(Keys.MODIFIED, Long.toString(t.file.lastModified()));
			headers.put(Keys.LIMIT, Log.getInstance().limit);
			TransferStreams.send(t, action, headers);
			t.state = 26;
			EventDispatcher.publish(EventType.FILESENT, t);
		} catch (Exception e) {
			t.state = 27;
			Log.getInstance().flush();
			// The log is flushed and the original exception rethrown without wrapping.
			throw rethrow(e);
		} finally {
			// In contrast to sendFile, the transfer leaves the list before finishTransfer runs.
			removeTransfer(t);
			Log.getInstance().finishTransfer(t, t.file);
			EventDispatcher.publish(EventType.XFERPROGRESSCHANGED, t);
			EventDispatcher.publish(EventType.XFERENDED, t);
		}
	}

	//===============================================================
	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
		// The cast to E is erased, so the original throwable is thrown unchanged. The
		// RuntimeException return type lets callers write throw rethrow(e) so the compiler sees
		// the branch end.
		throw (E) thrown;
	}
}
