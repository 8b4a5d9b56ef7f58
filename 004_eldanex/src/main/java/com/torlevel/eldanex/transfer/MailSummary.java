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

	protected String key;
	protected String from;
	protected Set recipients;
	protected String subject;
	protected byte flags;
	protected Date date;
	private String location;
	protected boolean complete = false;
	private List files;
	public int fileCount = 0;

	public MailSummary(String key, String from, Set recipients,
			String subject, String location, byte flags, Date date) {
		MailSummary self = this;
		self.key = key;
		self.from = from;
		self.recipients = recipients;
		self.subject = subject;
		self.location = location;
		self.flags = flags;
		self.date = date;
	}

	public final String getKey() {
		MailSummary self = this;
		return self.key;
	}

	public final String getFrom() {
		MailSummary self = this;
		return self.from;
	}

	public final Set getRecipients() {
		MailSummary self = this;
		return self.recipients;
	}

	public final String getSubject() {
		MailSummary self = this;
		return self.subject;
	}

	public final String getLocation() {
		MailSummary self = this;
		return self.location;
	}

	public final Date getDate() {
		MailSummary self = this;
		return self.date;
	}

	public final void setDate(Date date) {
		MailSummary self = this;
		self.date = date;
	}

	public final byte getFlags() {
		MailSummary self = this;
		return self.flags;
	}
	
	public String toString(){
		return "From:"+from+", sub:"+subject+", to:"+recipients+", files:"+ (this.files==null ? "0": this.files.size());
	}
	
	/**
	 * Two summaries are equal when their keys match ignoring case, and the key of both must be
	 * non-null.
	 */
	public boolean equals(Object o){
		if(o instanceof MailSummary){
			MailSummary m = (MailSummary)o;
			MailSummary self = this;
			if(m.key.equalsIgnoreCase(self.key)){
				return true;
			}
		}
		return false;
	}
	
	public int hashCode(){
		MailSummary self = this;
		return self.key.toLowerCase(java.util.Locale.ROOT).hashCode();
	}
	
	/**
	 * true once the recipients have been checked against the contacts
	 */
	private boolean checked = false;
	/**
	 * Only summaries with flags equal to 1 are checked, and only once. The result is kept in
	 * checked. An empty recipient set counts as complete. Any other flags value returns complete
	 * unchanged.
	 */
	public boolean isComplete(){
		if (this.flags==1 && checked==false){
			MailSummary self = this;
			Collection all = new HashSet();
			all.addAll(self.recipients);
			Collection valid = new HashSet();
			for (Iterator it=all.iterator(); it.hasNext();){
				String r = (String)it.next();
				if (EldanexClient.getInstance().isValidContact(self.key, r))
					valid.add(r);
			}
			// What is left in all are the recipients that are not valid contacts for this key.
			all.removeAll(valid);
			
			if (all.isEmpty()) self.complete=true;
			checked = true;
		}
		return complete;
	}
	
	/** 
	 * the email is not complete and is older than one day
	 */
	public boolean isStale(){
		MailSummary self = this;
		// The date must be non-null. A summary is stale when it is incomplete and more than one
		// day old.
		if (self.isComplete() == false && System.currentTimeMillis() - self.date.getTime() > eDay) {
			return true;
		} else {
			return false;
		}
	}

	public final void setFiles(List files) {
		MailSummary self = this;
		self.files = files;
		// files must be non-null. fileCount keeps the size at this moment, while countFiles reads
		// the list's current size.
		self.fileCount = files.size();
	}
	
	public int countFiles(){
		MailSummary self = this;
		if (self.files==null) return 0;
		else 
			return self.files.size();
	}

	/**
	 * 1000*3600*24 = 86,400,000 ms, which fits in an int.
	 */
	private final static int eDay = 1000*3600*24;
}
