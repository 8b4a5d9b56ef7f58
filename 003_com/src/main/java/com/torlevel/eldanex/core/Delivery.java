/*
 * Holds one delivery of a space: sender, subject, folder, type, recipients and times, built either
 * from a protocol map of string values or from explicit arguments. Two deliveries are equal when
 * their space ids match ignoring case. Properties and the file count are fetched from
 * SessionManager on first use and then cached, and getFileCount reads its value through
 * getProperties. For type 1 deliveries, isExpired answers whether 24 hours have passed since the
 * timestamp and, as a side effect, can post a one-time notice to the space after two hours when no
 * recipient is receiving.
 */
package com.torlevel.eldanex.core;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Delivery implements Serializable 
{
	static final long serialVersionUID=1L;
	protected String spaceId;
	protected String ownerId;
	protected String sender;
	protected String subject;
	protected String folderPath;
	protected Collection recipients;
	protected byte type;
	protected long timestamp;
	protected long updateTime;
	protected boolean archived=false;
	protected List files;
	protected Map properties;
	/**
	 * -1 means not yet loaded; getFileCount replaces it with the stored count, or 0, on first
	 * call.
	 */
	private int fileCount=-1;

	public Delivery(Map map)
	{
		spaceId=(String)map.get(ProtocolKeys.SPACE_ID);
		ownerId=(String)map.get(ProtocolKeys.OWNER_ID);
		sender=(String)map.get(ProtocolKeys.SENDER);
		subject=(String)map.get(ProtocolKeys.SUBJECT);
		folderPath=(String)map.get(ProtocolKeys.FOLDER_PATH);
		// Byte.parseByte throws NumberFormatException on a missing or non-numeric type, so the map
		// must carry TYPE or construction fails; a missing or bad LAST_MODIFIED below only leaves
		// timestamp at 0.
		type=Byte.parseByte((String)map.get(ProtocolKeys.TYPE));
		try {
			timestamp=Long.parseLong((String)map.get(ProtocolKeys.LAST_MODIFIED));
		} catch (Exception e) {}
		try {
			// Without a usable update time it falls back to the timestamp: LAST_MODIFIED "5000"
			// and no UPDATE_TIME give both fields 5000.
			updateTime=Long.parseLong((String)map.get(ProtocolKeys.UPDATE_TIME));
		} catch (Exception e) {
			updateTime=timestamp;
		}
	}
	/**
	 * Leaves owner id, recipients and properties null and the file count unloaded.
	 */
	public Delivery(String spaceId,String sender,String subject,String folderPath,byte type,long sentDate,long updateDate)
	{
		this.spaceId=spaceId;
		this.sender=sender;
		this.subject=subject;
		this.folderPath=folderPath;
		this.type=type;
		this.timestamp=sentDate;
		this.updateTime=updateDate;
	}
	public final String getSpaceId()
	{
		return spaceId;
	}
	public final String getOwnerId()
	{
		return ownerId;
	}
	public final String getSender()
	{
		return sender;
	}
	public final Collection getRecipients()
	{
		// A fresh empty set is returned on each call while unset, so adding to it does not change
		// this delivery; use setRecipients.
		if (recipients==null)
			return new HashSet();
		return recipients;
	}
	public final String getSubject()
	{
		return subject;
	}
	public final void setSubject(String s)
	{
		subject=s;
	}
	public final String getFolderPath()
	{
		return folderPath;
	}
	public final void setFolderPath(String s)
	{
		folderPath=s;
	}
	public final long getTimestamp()
	{
		return timestamp;
	}
	public final long getUpdateTime()
	{
		return updateTime;
	}
	public final void setTimestamp(long s)
	{
		timestamp=s;
	}
	public final void setUpdateTime(long s)
	{
		updateTime=s;
	}
	public final byte getType()
	{
		return type;
	}
	public boolean equals(Object obj)
	{
		if (obj instanceof Delivery){
			Delivery d=(Delivery)obj;
			// Only the space id decides equality; the other delivery's space id must be non-null.
			if (d.spaceId.equalsIgnoreCase(spaceId))
				return true;
		}		
		return false;
	}
	public int hashCode()
	{
		return spaceId.toLowerCase(Locale.ROOT).hashCode();
	}
	public final boolean isStored()
	{
		SessionManager sm=SessionManager.getInstance();
		// Stored means the session store holds at least one record of type 26 for this space.
		return sm.countByType(spaceId, (byte)26)>0;
	}
	public final boolean isExpired()
	{
		// Only type 1 deliveries with at least one recipient can expire; all others return false.
		if (type==1) {
			if (getRecipients().isEmpty())
				return false;
			// The notice is considered only when the delivery has files; getFileCount may query
			// the store here.
			if (getFileCount()>0) {
				try {
					// A per-space preference set to "true" after posting keeps the notice from
					// being posted again.
					String prefKey="delayed-2hrs-mesg-"+spaceId;
					if (Preferences.get(prefKey,"false").equalsIgnoreCase("false")) {
						long timeout=TimeUnit.MINUTES.toMillis(120);
						if (System.currentTimeMillis()-timestamp>timeout) {
							boolean receiving=false;
							// Each recipient is a map carrying a DEVICE_ID; one device that is
							// receiving skips the notice for this call only, so a later call may
							// still post it.
							for(Iterator it=recipients.iterator();it.hasNext();) {
								Map pm=(Map)it.next();
								if (TransferManager.isReceiving((String)pm.get(ProtocolKeys.DEVICE_ID))) {
									receiving=true;
									break;								
								}
							}
							if (!receiving) {
								String message="<b>You sent the message 2 hours ago and it has not been delivered yet! What is going on?</b>"+
										"<br/><br/>Relax. Take a deep breath. We have notified the recipients via email. "+
										"Unless the recipient was expecting and waiting for your files, more"+
										" that one of the following may have happened:"+
										"<ol>"+
										"<li>The recipient is busy and has not seen the email notification yet. "+
												"Hopefully, the recipient will see the email soon."+
										"<li>If you sent the message to a work email address, the recipient may not "+
												"be in the office. You may have to wait until the recipient is available again."+
										"<li>The recipient is using a different email address more actively than "+
												"the one you have sent the files to, and may not be checking that email address frequently."+
										"<li>The recipient does not who you are or has not recognized your email address and has ignored your message."+
										"<li>The recipient's email address was incorrect. Check your email Inbox for "+
												"any incorrect email message. If you have the wrong email address then resend the message "+
												"again with the correct one."+
										"</ol>"+
										"All we can suggest, is to have patience and ensure that Sendora remains online. "+
										"If you have other means, such as phone, social network contact etc, then let the recipient "+
										"know that you have sent files.";
								// The message id is a name-based UUID of the space id, so it is
								// the same for a space on every call.
								SessionManager.getInstance().insertMessage(spaceId, UUID.nameUUIDFromBytes(spaceId.getBytes()).toString(), "Sendora", "'"+subject+"' undelivered! Don't panic.", message, (byte)0, new Date().getTime());
								Preferences.put(prefKey, "true");
							}
						}
					} // if sent2hrs mesg
				} catch (Exception e) {}
			} // get file count
			// Expiry is checked whether or not the notice step ran or failed, since its exceptions
			// are swallowed above; 24 hours is 86,400,000 ms.
			long timeout=TimeUnit.HOURS.toMillis(24);
			if (System.currentTimeMillis()-timestamp>timeout)
				return true;
		}
		return false;
	}
	public final void setRecipients(Collection coll)
	{
		recipients=coll;
	}
	public final void setProperties(Map map)
	{
		properties=map;
	}
	public final Map getProperties()
	{
		// Fetched from the store once and cached; a null result leads to another fetch on the next
		// call.
		if (properties==null) {
			properties=SessionManager.getInstance().getDetails(spaceId);
		}
		return properties;
	}
	public String toString()
	{
		return "From:"+sender+", sub:"+subject+", to:"+recipients+", files:"+(files==null?"0":(files.size()+","+"type:"+type));
	}
	public Delivery copy()
	{
		// Recipients and properties are not carried over; the copy fetches properties again if
		// asked.
		Delivery de=new Delivery(spaceId, sender, subject, folderPath, type, timestamp,updateTime);
		// getFileCount loads the count if needed, so copying may query the store.
		de.fileCount=getFileCount();
		if (getFileCount()>0 && files!=null) {
			// The copy gets its own list holding the same file objects.
			de.files=new LinkedList();
			de.files.addAll(files);
		}
		de.archived=archived;
		de.ownerId=ownerId;
		return de;
	}
	public final void setFileCount(int count)
	{
		fileCount=count;
	}
	public final int getFileCount()
	{
		// A missing or non-numeric FILE_COUNT caches 0, so the lookup runs once unless the count
		// is set back to -1.
		if (fileCount==-1) {
			try {
				fileCount=Integer.parseInt((String)getProperties().get(ProtocolKeys.FILE_COUNT));
			} catch (Exception e) {fileCount=0;}
		}
		return fileCount;
	}
	public Object clone() 
	{
		// Delegates to copy rather than Object.clone, so the same fields are kept or dropped as
		// there.
		return copy();
	}
}
