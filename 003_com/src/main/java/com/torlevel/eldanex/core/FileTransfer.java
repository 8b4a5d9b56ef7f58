/*
 * Tracks the state and timing of one file transfer, sending or receiving. The constructor fixes
 * the parties, derives key and txnId through SessionManager and, for status 22, switches to a
 * .part file and resumes from its length. Callers then call markStart, directly or through start
 * or activate, and feed byte counts to updateProgress, which refreshes rates and fires
 * XFERPROGRESSCHANGED at most every six seconds. Finally they call complete, which checks the
 * count against totalSize and either renames the .part file or sets status 27 and throws. Equality
 * and hashing follow txnId, which park and discard replace with a random UUID.
 */
package com.torlevel.eldanex.core;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FileTransfer
{
	public String fileName;
	public String subject, spaceId, recipient, fromClient, toClient, sender, clientId, fromIp, fileId;
	
	/**
	 * offset is the byte position this session started from; updateRates subtracts it so bandwidth
	 * counts only bytes moved since markStart.
	 */
	public long totalSize, offset = 0;
	public File file;
	public byte status;
	public String txnId;
	// False for transfers the user does not start (e-mail attachments saved by MailFetcher).
	public boolean visible = true;
	/**
	 * Joined from sender, both client ids, recipient, space id and file id; txnId hashes the same
	 * parts but, unlike key, can be replaced later.
	 */
	public final String key;
	
	public boolean encrypted = false;
	
	public boolean lanSend = false;
	
	private boolean parked = false;
	private boolean discarded = false;

	// used for timing downloads
	private long startNanos = System.nanoTime(), elapsedSeconds = 0, lastProgressNanos = 0;
	
	// during transfers and end of transfer
	private long transferred = 0, bandwidthSum = 0;
	private double percent = 0;
	double bandwidth = 0;
	public double averageBandwidth = 0;
	private String eta = "0";
	private boolean finished = false;
	private int samples = 0;
	
	public final int compression;
	private static long PROGRESS_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(6);
	
	public boolean notifyProgress = true;

	public boolean sizeKnown = true;

	// This device and the peer, whichever way the file goes; the offset and size it started with.
	public final String localUserId, localDeviceId, remoteUserId, remoteDeviceId;
	public String remoteIp;
	public final long startOffset, expectedSize;
	public boolean webDrop = false, webPickup = false;

	// The names the transfer manager, the message handler, the relay thread and the stream code
	// give the same values; each starts from the constructor's arguments.
	public String fromUser, owner, fromDeviceId, toDeviceId, userId, deviceId, sourceId, deviceIdFrom, token, id;
	public String displayName, description, password;
	public long size;
	public byte type;
	public int priority = 0;
	public boolean enabled = true, active = false;
	public final int compressionLevel;
	/**
	 * 131072 bytes, which is 128 KiB; the chunk and block getters divide byte counts by it.
	 */
	private static final int CHUNK_SIZE = 131072;
	
	public FileTransfer(String fSender, String fFromClient, String forRecipient, String fForClient, String szSubject, String sSpaceId, String sFileId, 
	        File f, long intFileSize, long lOffset, byte nDirection, boolean encrypted, int compression) {
		subject = szSubject;
		sender = fSender;
		recipient = forRecipient;
		spaceId = sSpaceId;
		fileId = sFileId;
		
		status = nDirection;
				
		this.key = SessionManager.joinParts(fSender, fFromClient, forRecipient, fForClient, sSpaceId, fileId);
		this.txnId = SessionManager.hashParts(fSender, fFromClient, forRecipient, fForClient, sSpaceId, fileId);
		
		this.encrypted = encrypted;
		
		this.compression = compression;
		
		fromClient = fFromClient;
		toClient = fForClient;
		
		if (status != 22 && status != 23) {

		    try {
				ContactManager.getInstance().getDisplayName(SessionManager.getInstance().getUserId());
			}
			catch (Exception e1) {
				
			}
			
			try {
				ContactManager.getInstance().getDisplayName(forRecipient);
			}
			catch (Exception e1) {
				
			}
		}
		else {
			// receiving 
			try {
				ContactManager.getInstance().getDisplayName(fSender);
			}
			catch (Exception e1) {
			}
			
			try {
				ContactManager.getInstance().getDisplayName(SessionManager.getInstance().getUserId());
			}
			catch (Exception e1) {	
			}
		}
		
		fileName = f.getName();

		// A status-22 receive writes to name.part beside f, ignores lOffset and resumes from that
		// file's current length: a 300000-byte .part file gives offset 300000, and a missing one
		// gives 0.
		if (status == 22) {
			// continue from the existing .part file
			file = new File(f.getParent(), fileName + ".part");
			offset = file.length();
		}
		else {
			file = f;
			offset = lOffset;
		}
		
		totalSize = intFileSize;
		
		// transferred starts at the resume offset, so percent and the chunk positions also count
		// bytes from earlier sessions.
		transferred = offset;

		// Statuses 22 and 23 count as receiving, so the recipient is the local side; otherwise the
		// sender is.
		boolean receiving = status == 22 || status == 23;
		localUserId = receiving ? forRecipient : fSender;
		localDeviceId = receiving ? fForClient : fFromClient;
		remoteUserId = receiving ? fSender : forRecipient;
		remoteDeviceId = receiving ? fFromClient : fForClient;
		startOffset = offset;
		expectedSize = intFileSize;

		fromUser = owner = sourceId = fSender;
		fromDeviceId = deviceIdFrom = fFromClient;
		toDeviceId = deviceId = fForClient;
		userId = forRecipient;
		id = password = txnId;
		displayName = fileName;
		description = szSubject;
		size = intFileSize;
		type = nDirection;
		compressionLevel = compression;
	}

	public final void start() {
		markStart();
	}

	public final void activate() {
		active = true;
		markStart();
	}

	public final void activateReceive() {
		activate();
	}

	public final void finish() {
		active = false;
		complete();
	}

	public final void addProgress(int byteCount) {
		updateProgress(byteCount);
	}

	public final void update(int byteCount) {
		updateProgress(byteCount);
	}

	public final long getBytesTransferred() {
		return transferredBytes();
	}

	public final long getTransferredBytes() {
		return transferredBytes();
	}

	public final long getEndTime() {
		return transferredBytes();
	}

	public final int getParts() {
		return averageKbps();
	}

	public final String getEta() {
		return eta();
	}

	public final long getChunkStart() {
		// Integer division gives the zero-based chunk that holds the next byte: 300000 transferred
		// bytes gives 2, since 262144 ≤ 300000 < 393216.
		return transferredBytes() / CHUNK_SIZE;
	}

	public final long getChunkEnd() {
		// Rounds up so a partial last chunk counts: 300000 bytes gives (300000 + 131071) / 131072
		// = 3, and a zero size gives 0.
		return (totalSize + CHUNK_SIZE - 1) / CHUNK_SIZE;
	}

	public final long getBlockIndex() {
		return getChunkStart();
	}

	public final long getBlockCount() {
		return getChunkEnd();
	}

	public final boolean isWdSet() {
		return webDrop;
	}

	public final boolean isRemoteWdSet() {
		return webPickup;
	}

	public final long getPosition() {
		return transferredBytes();
	}

	public final int getItemCount() {
		return averageKbps();
	}

	public final boolean isWebDrop() {
		return webDrop;
	}

	public final boolean isWebPickup() {
		return webPickup;
	}
	
	/**
	 * Every count is added, but rates are recomputed only after six seconds have passed since the
	 * last refresh. markStart sets that reference, so the first refresh comes six seconds after
	 * the start.
	 */
	public final void updateProgress(long byteCount) {
		transferred += byteCount;
		if (System.nanoTime() - lastProgressNanos >= PROGRESS_INTERVAL_NANOS) {
			lastProgressNanos = System.nanoTime();
			updateRates();
			if (notifyProgress) {
				Events.fireOrQueue(EventType.XFERPROGRESSCHANGED, this);
			}
		}
	}
	
	public final void markStart() {
		startNanos = lastProgressNanos = System.nanoTime();
	}

	/**
	 * Sets finished first so that eta reports "0". With an unknown size, the byte count becomes
	 * totalSize and the mismatch check below cannot trigger.
	 */
	public final void complete() {
		finished = true;
		
		if (sizeKnown == false) {
			totalSize = transferred;
		}
		
		
		updateRates();
		percent();
		eta();
		
		// Too few or too many bytes fails the transfer: status becomes 27, both events fire and a
		// RuntimeException carrying toString's summary is thrown. A receive's .part file is
		// deleted only when bytes overshot or none arrived and the transfer was not discarded; a
		// short partial file is kept.
		if (transferred < totalSize || transferred > totalSize) {
			if (status == 22) {	
				// remove the partial file unless it was discarded
				if ((transferred > totalSize || transferred == 0) && discarded == false) {
					file.delete();
			    }
			}
			
			status = 27;
			
			if (notifyProgress) {
				Events.fireOrQueue(EventType.XFERPROGRESSCHANGED, this);
			}
			
			Events.fireOrQueue(EventType.XFERENDED, "");
				
			throw new RuntimeException("Xfer failed:" + toString());
		}
		else if (transferred == totalSize && status == 22) {
			File renamedFile = new File(file.getParent(), fileName);
			
			FolderResolver.applyOverwritePolicy(renamedFile);
			
			file.renameTo(renamedFile);
			file = new File(file.getParent(), fileName);
			status = 23;	
		}
		
		if (notifyProgress) {
		    Events.fireLater(EventType.XFERPROGRESSCHANGED, this);
        }
		
		Events.fireOrQueue(EventType.XFERENDED, "");
	}
	
	/**
	 * bandwidth is the bytes since offset per second since markStart, computed in long arithmetic:
	 * 1300000 transferred from offset 100000 over 6 s gives 200000. The average is bandwidthSum
	 * over samples, and += truncates each sample to a long, so samples of 200000 and 100000 give
	 * 150000. A zero elapsed time throws in the long division and is caught as bandwidth 0.
	 */
	private void updateRates() {
		// received bytes / second
		
		try {
			bandwidth = (transferred - offset) * TimeUnit.SECONDS.toNanos(1L) / (System.nanoTime() - startNanos);
			elapsedSeconds = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - startNanos);
		}
		catch (Throwable t) {
			bandwidth = 0;
		}

		if (bandwidth < 0) {
			bandwidth = 0;
			offset = totalSize - transferred;
		}

		try {
			bandwidthSum += bandwidth;
			samples++;
			averageBandwidth = bandwidthSum / samples;
		}
		catch (Throwable t) {
			averageBandwidth = 0;
		}

		if (averageBandwidth < 0) {
			averageBandwidth = 0;
		}
	}
	
	public final long transferredBytes() {
		return transferred;
	}
	
	/**
	 * Converts bytes per second to kilobits per second: 200000 B/s divided by 1024 and multiplied
	 * by 8 is 1562.5, which rounds to 1563.
	 */
	public final int currentKbps() {
		double d = bandwidth / 1024d * 8;
		
		return roundToInt(d);
	}
	
	public final int averageKbps() {
		double d = averageBandwidth / 1024d * 8;
		
		return roundToInt(d);
	}
	
	/**
	 * Math.round rounds half up to a long, and intValue keeps its low 32 bits.
	 */
	private static int roundToInt(double d) {
		int i = 0;
		try {
			long l = Math.round(d);
			Long wrapperLong = l;
			i = wrapperLong.intValue();
		}
		catch (Exception e1) {
			i = (int)d;
		}
		
		return i;
	}

	/** returns percent of file sent */
	public final double percent() {
		// Equal counts give exactly 100, so an empty file that moved 0 bytes reads 100; otherwise
		// 300000 of 1200000 gives 25.0. The result is also cached in the percent field.
		try {
			if (transferred == totalSize) {
				percent = 100;
			}
			else {
				percent = 100.0 * transferred / totalSize;
			}
		}
		catch (Throwable e) {
		}
		
		return percent;
	}
	
	/**
	 * Returns "0" once finished or before the first rate refresh. While bytes remain, it divides
	 * them by bandwidth and formats whole hours, minutes and seconds, dropping zero parts, so 3725
	 * s gives "1h 2m 5s". With nothing remaining, the previous text is kept.
	 */
	public final String eta() {
		if (finished) {
			eta = "0";
		}
		else {
			try {
				if (elapsedSeconds == 0) {
					eta = "0";
				}
				else if (transferred < totalSize) {
					// time = (bytes remaining) / (bytes per second)
					double timeRemaining = (totalSize - transferred) / bandwidth;
					if (timeRemaining > 0) {
						int dh, dm, ds;
						ds = (int)(timeRemaining % 60);
						dm = (int)(timeRemaining % 3600) / 60;
						dh = (int)(timeRemaining / 3600);
						eta = (dh > 0 ? (dh + "h ") : "") + (dm > 0 ? (dm + "m ") : "") + (ds > 0 ? (ds + "s") : "");
					}
				}
			}
			catch (Throwable e) {
				return "?";
			}
		}
		
		return eta;
	}
	
	public final double elapsedSeconds() {
		return elapsedSeconds;
	}
	
	/**
	 * Lowercasing with the root locale makes ids that differ only in case hash alike, in line with
	 * the equalsIgnoreCase test in equals.
	 */
	@Override
	public int hashCode() {
		return txnId.toLowerCase(java.util.Locale.ROOT).hashCode();
	}
	
	// called when checking if in collections
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FileTransfer) {
			return txnId.equalsIgnoreCase(FileTransfer.class.cast(obj).txnId);
		}
		return super.equals(obj);
	}

	/**
	 * Replacing txnId changes equals and hashCode. A transfer held in a hash-based set or map must
	 * be removed before this call and re-added afterwards to stay findable.
	 */
	public final void park() {
		parked = true;
		txnId = UUID.randomUUID().toString();
	}
	
	public final boolean isParked() {
		return parked;
	}
	
	// not the same as parked
	public final void discard() {
		// Also assigns a new txnId; apart from the flag, discard differs from park in that
		// complete keeps a discarded receive's .part file.
		discarded = true;
		txnId = UUID.randomUUID().toString();
	};
	
	public final boolean isDiscarded() {
		return discarded;
	};
	
	@Override
	public String toString() {
		return "status:" + status + ", sub:" + subject + ", spaceid:" + spaceId + "\nfrom:" + sender + "#" + fromClient + ", to:" 
		+ recipient + "/" + toClient + "\nfile:" + fileName + ", locn:" + (file == null ? "file is null" : file.getAbsolutePath()) + ", fileid:" 
		+ fileId + ", lm:" + file.lastModified() + "\nbw:" + bandwidth + "/" + averageBandwidth + ", %" + percent()
		+ ", eta:" + eta() + ", offset:" + offset + ", xfered:" + transferred + " of " + totalSize + ", iswp:" + parked + ", iswd:" + discarded + ", isenc:" + encrypted
		+ ", compression:" + compression + ", tt:" + elapsedSeconds + ", txn:" + txnId;
	}
}
