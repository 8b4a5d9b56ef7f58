/*
 * Record of one file transfer event, holding the file name, user, kind, session, date, IP and
 * recipient in public final fields.
 */
package com.torlevel.eldanex.desktop.transfer;

import java.util.Date;

public final class TransferRecord {
	public final String fileName;
	public final String user;
	public final byte kind;
	public final String sessionId;
	public final Date date;
	public final String ip;
	public final String recipient;

	public TransferRecord(String sessionId, String chatId, String userName,
			byte kind, String fileName, String recipient, Date createDate,
			String ip) {
		this.kind = kind;
		this.sessionId = sessionId;
		this.user = userName;
		this.fileName = fileName;
		this.date = createDate;
		this.ip = ip;
		this.recipient = recipient;
	}

	/**
	 * The text shows only file, user, date and IP, not kind, session or recipient.
	 */
	@Override
	public final String toString() {
		StringBuilder b = new StringBuilder();
		b.append("file:").append(fileName).append(", user:").append(user)
				.append(", on:").append(date).append(", IP:").append(ip);

		return b.toString();
	}
}
