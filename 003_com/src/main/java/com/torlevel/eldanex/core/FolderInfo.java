package com.torlevel.eldanex.core;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Data encapsulation of a folder.
 */
public class FolderInfo {
	/**
	 * This covers one folder level only: counts and sizes include direct files, while subfolders
	 * are listed in children but not descended into.
	 */
	public File folder;
	public long entryCount = 0L;
	public long totalSize = 0L;
	public long lastModified = 0L;
	public byte status = (byte) -1;
	private long dirCount = 0L;
	public long fileCount = 0L;
	public String uuid;
	public List children = new LinkedList();
	
	/**
	 * Constructor.
	 * @param f the folder to be encapsulated.
	 * @param ignore the regex pattern that specifies the files to be excluded from counting.
	 * @param comparator the comparator to be used for sorting.
	 */
	public FolderInfo(File f, Pattern ignore, Comparator comparator) {
		this.folder = f;
		// A name-based UUID of the absolute path, so the same path always yields the same uuid.
		this.uuid = UUID.nameUUIDFromBytes(f.getAbsolutePath().getBytes()).toString();
		File[] files = f.listFiles();
		// listFiles returns null for a non-directory or an unreadable folder; all counts then stay
		// 0.
		if (files != null && files.length > 0) {
			Arrays.sort(files, comparator);
			for (File file : files) {
				if (file.isDirectory()) {
					children.add(file);
					this.dirCount++;
				}
				else if (!ignore.matcher(file.getName()).find()) {
					this.totalSize += file.length();
					this.lastModified = Math.max(this.lastModified, file.lastModified());
					this.fileCount++;
				}
				else {
					continue;
				}
				this.entryCount++;
			}
		}
		
		
	}

	/**
	 * Constructor.
	 * @param childMap the map containing the values.
	 */
	public FolderInfo(Map childMap) {
		// Each field is parsed on its own, so a missing or malformed value leaves that field at
		// its default: 0, status -1, folder and uuid null.
		try {
			this.entryCount = Long.parseLong((String) childMap.get(ProtocolKeys.count));
		}
		catch (Exception e) {
			// Ignore
		}
		try {
			this.totalSize = Long.parseLong((String) childMap.get(ProtocolKeys.totalSize));
		}
		catch (Exception e) {
			// Ignore
		}
		try {
			this.lastModified = Long.parseLong((String) childMap.get(ProtocolKeys.modified));
		}
		catch(Exception e) {
			// Ignore
		}
		try {
			this.folder = new File((String) childMap.get(ProtocolKeys.uri));
			this.uuid = UUID.nameUUIDFromBytes(folder.getAbsolutePath().getBytes()).toString();
		}
		catch(Exception e) {
			// Ignore
		}
		try {
			this.status = Byte.parseByte((String) childMap.get(ProtocolKeys.status));
		}
		catch (Exception e) {
			// Ignore
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return this.folder.hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FolderInfo) {
			FolderInfo other = FolderInfo.class.cast(obj);
			// Only the size and time summary is compared, not the folder path or status, so two
			// different folders with equal values are equal.
			return this.lastModified == other.lastModified && this.entryCount == other.entryCount && this.totalSize == other.totalSize;
		}
		return super.equals(obj);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.folder.getAbsoluteFile() + ", tc:" + this.entryCount + ", sz:" + this.totalSize + ", st:" + this.status + ", lm:" + new Date(this.lastModified);
	}
}
