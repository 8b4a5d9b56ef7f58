/*
 * Serializable summary of one email identified by its key; two summaries whose keys match ignoring
 * case count as equal. It also works out whether the mail has reached every recipient, asking
 * EldanexClient only on the first check, and whether it is stale, meaning incomplete after more
 * than a day.
 */
package com.torlevel.eldanex.transfer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** email summary */
public class MailSummary implements Serializable {
	static final long serialVersionUID = 1;

	/**
	 * Identity of the summary; equals and hashCode both ignore its case, so it must be non-null.
	 */
	protected String key;
	protected String from;
	protected Set recipients;
	protected String subject;
	protected byte flags;
	protected Date date;
	private String location;
	protected boolean complete = false;
	private List files;
	/**
	 * Set only by setFiles, while countFiles reads the list itself instead.
	 */
	public int fileCount = 0;

	public MailSummary(String key, String from, Set recipients,
			String subject, String location, byte flags, Date date) {
		this.key = key;
		this.from = from;
		this.recipients = recipients;
		this.subject = subject;
		this.location = location;
		this.flags = flags;
		this.date = date;
	}

	public final String getKey() {
		return this.key;
	}

	public final String getFrom() {
		return this.from;
	}

	public final Set getRecipients() {
		return this.recipients;
	}

	public final String getSubject() {
		return this.subject;
	}

	public final String getLocation() {
		return this.location;
	}

	public final Date getDate() {
		return this.date;
	}

	public final void setDate(Date date) {
		this.date = date;
	}

	public final byte getFlags() {
		return this.flags;
	}
	
	public String toString(){
		return "From:"+from+", sub:"+subject+", to:"+recipients+", files:"+ (this.files==null ? "0": this.files.size());
	}
	
	public boolean equals(Object o){
		if(o instanceof MailSummary){
			MailSummary m = (MailSummary)o;
			if(m.key.equalsIgnoreCase(this.key)){
				return true;
			}
		}
		return false;
	}
	
	public int hashCode(){
		return this.key.toLowerCase(java.util.Locale.ROOT).hashCode();
	}
	
	/**
	 * true once the recipients have been checked against the contacts
	 */
	private boolean checked = false;
	/**
	 * Checks only when flags is 1 and only on the first call; a recipient counts once isSent
	 * reports it. With recipients {a, b} and only a sent, b remains, complete stays false, and
	 * later calls return that cached result.
	 */
	public boolean isComplete(){
		if (this.flags==1 && checked==false){
			Collection all = new HashSet();
			all.addAll(this.recipients);
			Collection valid = new HashSet();
			for (Iterator it=all.iterator(); it.hasNext();){
				String r = (String)it.next();
				if (EldanexClient.getInstance().isSent(this.key, r))
					valid.add(r);
			}
			all.removeAll(valid);
			
			if (all.isEmpty()) this.complete=true;
			checked = true;
		}
		return complete;
	}
	
	/** 
	 * the email is not complete and is older than one day
	 */
	public boolean isStale(){
		// eDay is 86,400,000 ms; a date 25 hours old is 90,000,000 ms behind and counts as stale
		// unless the mail is complete.
		if (this.isComplete() == false && System.currentTimeMillis() - this.date.getTime() > eDay) {
			return true;
		} else {
			return false;
		}
	}

	public final void setFiles(List files) {
		this.files = files;
		this.fileCount = files.size();
	}
	
	public int countFiles(){
		if (this.files==null) return 0;
		else 
			return this.files.size();
	}

	private final static int eDay = 1000*3600*24;
}
