package com.torlevel.eldanex.model;

import com.torlevel.eldanex.core.Delivery;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.PropertyName;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * {@link Delivery Delivery} subclass that also holds a list of
 * {@link ItemBean ItemBean} items.
 */
public final class FileSelection extends Delivery {

	/**
	 * A raw list of ItemBean. toFileMap casts each element, so other element types fail there.
	 */
	private List						items;

	public FileSelection(Map properties) {
		super( properties);
	}

	public FileSelection( String spaceId
						, String sender
						, String subject
						, String folderPath
						, byte type
						, long timeUploadStarted
						, long timeUploadEnded) {
		super( spaceId, sender, subject, folderPath, type, timeUploadStarted, timeUploadEnded);
	}
	
	/**
	 * @param items the items to set
	 */
	public final void setItems( List items) {
		// Stores the caller's list itself, so later changes made by the caller show through here.
		this.items = items;
	}

	/**
	 * @return the items
	 */
	public final List getItems() {
		return items;
	}
	
	/**
	 * Convenience method for creating a {@link Map Map} of {@link java.io.File File} objects
	 * keyed by file name.
	 */
	public final Map toFileMap() {
		HashMap<String, File>	m	= new HashMap<String, File>();
		// Null or empty items give an empty map. Items with the same file name overwrite each
		// other, so the last one wins.
		if (items != null && !items.isEmpty()) {
			Iterator<ItemBean>	i	= items.iterator();
			while (i.hasNext()) {
				ItemBean	ib	= i.next();
				m.put( ib.getProperty( ProtocolKeys.fileName).toString(), new File( ib.getProperty( PropertyName.URI.toString()).toString()));
			}
		}
		return m;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public final Object clone() {
		return copy2();
	}

	/**
	 * Creates a clone of this delivery object.
	 */
	@Override
	public final Delivery copy() {
		return copy2();
	}

	/**
	 * Creates a clone of this delivery object.
	 */
	public final FileSelection copy2() {
		// The copy gets new lists, sets and maps, but their elements are the same objects as in
		// this instance.
		FileSelection	r	= new FileSelection( spaceId, sender, subject, folderPath, type, timestamp, updateTime);
		r.setFileCount( getFileCount());
		// files is copied only when the file count is positive and files is non-null.
		if (getFileCount() > 0) {
			if (files != null) {
				r.files	= new LinkedList();
				r.files.addAll( this.files);
			}
		}
		r.archived		= archived;
		r.ownerId		= ownerId;
		if (properties != null) {
			r.properties	= new HashMap();
			r.properties.putAll( properties);
		}
		// An empty items list is not carried over to the copy.
		if (items != null && !items.isEmpty()) {
			r.items			= new LinkedList();
			r.items.addAll( items);
		}
		if (recipients != null) {
			r.recipients	= new HashSet();
			r.recipients.addAll( recipients);
		}
		return r;
	}

	/**
	 * Message text, from the space details.
	 */
	public final String getBody() {
		Object body = getProperties() == null ? null : getProperties().get(ProtocolKeys.BODY);
		return body == null ? "" : body.toString();
	}

	/**
	 * Replaces the message text (a reply or forward copy gets the quoted text).
	 */
	public final void setBody(String body) {
		if (getProperties() == null) {
			setProperties(new HashMap());
		}
		getProperties().put(ProtocolKeys.BODY, body);
	}

	/**
	 * Id of the space this one belongs to (the thread of a comment), from the space details.
	 */
	public final String getParentId() {
		return getProperties() == null ? null : (String) getProperties().get(ProtocolKeys.parentSpaceId);
	}


	// The names the rule views and the contact loader use for the same values.
	public final String getId() {
		return getSpaceId();
	}

	public final String getName() {
		return getSubject();
	}

	public final String getGroup() {
		return getSender();
	}

	public final String getOwner() {
		return getOwnerId() == null ? getSender() : getOwnerId();
	}

	public final Map getSettings() {
		return getProperties() == null ? new HashMap() : getProperties();
	}

	public final void setDetails( Map details) {
		setProperties( details);
	}

	public final void setMessageCount( int count) {
		setFileCount( count);
	}

	public final long getCreated() {
		return getTimestamp();
	}

	public final void setCreated( long created) {
		setTimestamp( created);
	}

	public final void setModified( long modified) {
		setUpdateTime( modified);
	}
}
