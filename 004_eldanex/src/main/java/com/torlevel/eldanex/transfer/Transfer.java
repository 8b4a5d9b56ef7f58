/*
 * Mutable record of one file transfer plus the derived figures shown to users: bandwidth, percent
 * done, remaining time and elapsed seconds. Identity comes from transferKey, the plain
 * concatenation of sender, recipient, space and file IDs, and equality compares it ignoring case.
 * Each getter recomputes its figure and caches it in a field; while stalled is true, the cached
 * values are returned unchanged.
 */
package com.torlevel.eldanex.transfer;

import java.io.File;

public class Transfer {
	public final String subject;
    public final String fromUser;
    public final String toUser;
    public final String spaceId;
    public final String fileId;
    public final String transferKey;
    public final File localFile;
    public final String fileName;
    /**
     * The shown code sets 22 or 25 when a receive or a send starts, 23 or 26 when it finishes, and
     * 27 on failure.
     */
    public byte type;
    public final long totalSize;
    public long offset = 0;
    public long bytesTransferred = 0;
    public long startTime = System.currentTimeMillis();
    private long creationTime = System.currentTimeMillis();
    public double elapsedSeconds = 0;
    public double bandwidth = 0;
    private double percent = 0;
    private String etaText = "0";
    boolean stalled = false;
    public boolean webDrop = false;
    public boolean webPush = false;
    public boolean encrypted = false;
    public String tag;
    public String info;
    public String fromName;
    public String toName;
    public final String transferId;
    /** Devices, relay transaction and usage details of 001's transfers (one user, several devices). */
    public String fromDevice, toDevice, txnId, peerIp, peerClient;
    public boolean recordable, peerInfo, lan, completed, received;

	public Transfer(final String fromUser, final String fromDevice, final String toUser,
			final String toDevice, final String subject, final String spaceId, final String fileId,
			final File localFile, final long totalSize, final long offset, final byte type,
			final boolean encrypted) {
		this(fromUser, toUser, subject, spaceId, fileId, localFile, totalSize, offset, type, encrypted);
		this.fromDevice = fromDevice;
		this.toDevice = toDevice;
	}

	public Transfer(final String fromUser, final String toUser,
			final String subject, final String spaceId, final String fileId,
			final File localFile, final long totalSize, final long offset,
			final byte type, final boolean encrypted) {
		super();
		this.subject = subject;
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.spaceId = spaceId;
		this.fileId = fileId;
		this.localFile = localFile;
		// localFile must not be null, since the file name is read from it here.
		this.fileName = localFile.getName();
		this.type = type;
		this.totalSize = totalSize;
		this.offset = offset;
		this.transferId = this.transferKey = fromUser + toUser + spaceId + fileId;
		this.encrypted = encrypted;
		// Counting starts at the offset, so bandwidth and ETA reflect only the bytes moved since
		// this transfer began.
		this.bytesTransferred = offset;
		try {
			// If the name lookup fails, the raw user ID is kept as the display name.
			this.toName  = EldanexClient.getInstance().getFirstName(toUser);
		} catch (Exception e) {
			this.toName =  toUser;
		}
		try {
			this.fromName = EldanexClient.getInstance().getFirstName(fromUser);
		} catch (Exception e) {
			this.fromName =  fromUser;
		}

	}
	
	
	public final double getBandwidth(){
		if (!this.stalled) {
			try {
				// Divides the bits moved since the start by the elapsed milliseconds in integer
				// arithmetic: 1,000,000 new bytes over 2,000 ms gives 8,000,000/2,000 = 4000. A
				// zero elapsed time throws ArithmeticException, which is caught, and the previous
				// value is kept.
				this.bandwidth = ((this.bytesTransferred-this.offset) << 3) / (System.currentTimeMillis() - this.startTime);
			}catch (final Exception ignore){}
		}
		return this.bandwidth;
	}
	
	public final double getPercent(){
		if (!this.stalled) {
			try {
				// An exact match reports 100 directly; otherwise 2,500,000 of 10,000,000 bytes
				// gives 25.0.
				if(bytesTransferred==this.totalSize){
					this.percent = 100d;
				}else{
					this.percent = 100d*this.bytesTransferred / this.totalSize;
				}
			}catch (final Exception ignore){}
		}
		return this.percent;
	}
	
	public final String getEta(){
		if (this.stalled) return etaText;
		try{
			long secs = (System.currentTimeMillis() - this.startTime)/1000;
			if(secs == 0){
				this.etaText = "0";
			}else{
				// Once everything has been transferred, the last computed text is kept.
				if(bytesTransferred>=this.totalSize) return etaText;
				// Divides the remaining bits by bandwidth times 1024: 4,096,000 bytes left at 4000
				// gives 32,768,000/4,096,000 = 8, shown as "8s"; a result of 3725 shows as "1h 2m
				// 5s".
				double result = ((this.totalSize-this.bytesTransferred) <<3) / (getBandwidth()*1024);
				if(result>0){
					int seconds = (int) (result % 60);
					int minutes = (int) (result % 3600) / 60;
					int hours = (int) (result / 3600);
					this.etaText = (hours > 0 ? hours + "h " : "") +(minutes > 0 ? minutes + "m " : "")+(seconds > 0 ? seconds + "s" : "");
				}
			}
		}catch(final Exception ignore){ return "?";}
			return etaText;
	}
	
	public final double getElapsedSeconds() {
		if (!this.stalled) {
			this.elapsedSeconds = (System.currentTimeMillis() - this.startTime)/1000d;
		}
		return this.elapsedSeconds;
	}
	
	@Override
	public int hashCode() {
		return this.transferKey.hashCode();
	}

	@Override
	public boolean equals(final Object other) {
		final boolean result;	
		if (other instanceof Transfer) {
			final Transfer that = Transfer.class.cast(other);
			result = this.transferKey.equalsIgnoreCase(that.transferKey);
		} else {
			result = super.equals(other);
		}
		return result;
	}
	
	@Override
	public String toString(){
		return      "from:" + this.fromUser + 
					", to:" + this.toUser +
					", sub:" + this.subject +
					", file:" + this.fileName +
                    ", bw:" + this.getBandwidth() +
                    ", %" + this.getPercent() +
                    ", eta:" + this.getEta() +
                    ", offset:" + this.offset +
                    ", xfered:" + this.bytesTransferred + 
                    " of " + this.totalSize +
                    ", iswp:" + this.webPush +
                    ", iswd:" + this.webDrop +
                    ", isenc:" + this.encrypted;
	}

}
