/*
 * Keeps a space's stored file and folder records matched to the disk through SessionManager.
 * syncSpace runs two passes for a space: first every folder record with status 0 is checked
 * against its folder, then the folder tree is walked and SyncCallback hands each folder to
 * syncFolder; both reach syncFiles, which records new or modified files and writes back the
 * folder's status and totals. syncExistingRecords works from the other side, checking each stored
 * file record against its file. reportFiles sends each enabled remote contact device an XML list
 * of its file records.
 */
package com.torlevel.eldanex.core;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.store.SqlKeywords;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Keeps the file records of spaces in step with the files and folders on disk.
 */
public final class SyncManager 
{
	private static SyncManager instance;
	byte state=0;
	/**
	 * Status written to a folder record once all its files were synced; records left at 0 are
	 * picked up again by syncSpace.
	 */
	private byte folderStatus=1;
	/**
	 * Space ids with a sync running; syncSpace uses it so one space is synced by only one call at
	 * a time.
	 */
	private Collection activeSpaces=Collections.synchronizedSet(new HashSet());
	/**
	 * Changes counted by syncFolder across calls; SyncCallback resets it and refreshes member
	 * states at 1000.
	 */
	final AtomicInteger pendingCount=new AtomicInteger(0);
	public static SyncManager getInstance()
	{
		if (instance==null)
			instance=new SyncManager();
		return instance;
	}
	private SyncManager()
	{
	}
	/**
	 * Checks the stored file records of a space against the files on disk:
	 * modified files are recorded again, missing files are removed.
	 */
	public static void syncExistingRecords(Map map)
	{
		long st=System.currentTimeMillis();
		AtomicInteger count=new AtomicInteger(0);
		String sId=(String)map.get(ProtocolKeys.SPACE_ID);
		// The space folder is the base for the relative paths of re-recorded files.
		File folder=FolderResolver.resolveFolder((String)map.get(ProtocolKeys.SENDER),(String)map.get(ProtocolKeys.SUBJECT),sId);
		// Selects every record of the space whose status is not 21.
		String sql=SqlKeywords.selectKeyword+" * "+SqlKeywords.fromKeyword+" "+SqlKeywords.nameColumn+" "+SqlKeywords.whereKeyword+" "+
				ProtocolKeys.SPACE_ID+"= ?"+SqlKeywords.andKeyword+" "+ProtocolKeys.STATUS+"<>21";
		try {
			Connection conn=SessionManager.getDatabase().openConnection();
			PreparedStatement ps=conn.prepareStatement(sql);
			try {
				ps.setString(1,sId);
				ResultSet rs=ps.executeQuery();
				ResultSetMetaData rset=rs.getMetaData();
				int len=rset.getColumnCount();
				while (rs.next()) {
					try {
						Map item=new LinkedHashMap();
						// Each row becomes a map from column name to string value; a column that
						// fails to read is left out.
						for (int i=1;i<=len;i++) {
							try {
								String key=rset.getColumnName(i);
								item.put(key,rs.getString(key));
							} catch (Exception e) {}
						}
						try {
							File f=new File((String)item.get(ProtocolKeys.PATH));
							// An existing non-empty file is checked for changes; a missing or
							// zero-length file has its record removed.
							if (f.exists()&&f.length()>0) {
								//check for modified files
								if (ProtocolKeys.HIDDEN_FILE_PATTERN.matcher(f.getName()).find()){
									// Files with hidden names are left as they are, record
									// included.
									continue;
								}		
								try {
									long lm=Long.parseLong((String)item.get(ProtocolKeys.LAST_MODIFIED));
									// A changed modification time replaces the record: the old one
									// is removed, updateField is called, and a new type 24 record
									// is inserted under the file id of a record built from the
									// relative path; each replacement is counted.
									if (lm!=f.lastModified()) {
										String relPath=StreamUtils.relativePath(folder,f);
										Map msg=SessionManager.buildFileRecordWithPath(relPath, f);
										SessionManager.getInstance().removeItem(sId, (String)item.get(ProtocolKeys.FILE_ID));
										SessionManager.getInstance().updateField(sId, (String)item.get(ProtocolKeys.FILE_ID));
										SessionManager.getInstance().insertMessage(sId,(String)msg.get(ProtocolKeys.FILE_ID),(String)item.get(ProtocolKeys.FILE_NAME),f.length(), (String)item.get(ProtocolKeys.PATH),f.lastModified(),SessionManager.getInstance().getUserId(),(byte)24);
										count.incrementAndGet();
									} 
								} catch (Exception ex) {
									Log.log("Record replace failed for "+item.get(ProtocolKeys.FILE_ID)+": "+ex, LogLevel.WARNING);
								}
							} else {
								// In a type 4 space with SYNCDELETES set to "true", updateDevices
								// gets the row before the record is removed.
								if (((String)map.get(ProtocolKeys.TYPE)).equalsIgnoreCase(Byte.toString((byte)4))) {
									Map pp=SessionManager.getInstance().getDetails(sId);
									if ((pp.containsKey("SYNCDELETES")&&((String)pp.get("SYNCDELETES")).equalsIgnoreCase("true"))) {
										//sync on space and delete enabled
										SessionManager.getInstance().updateDevices(sId,item);
									}
								}	 
								SessionManager.getInstance().updateField(sId, (String)item.get(ProtocolKeys.FILE_ID));
								SessionManager.getInstance().removeItem(sId, (String)item.get(ProtocolKeys.FILE_ID));
							}
						} catch (Exception e) {}
					} catch (Exception ex) {}
				}					
			} catch (Throwable ee) {
			} finally {
				ps.close();			
				conn.close();
			}
		} catch (Exception e) {
		}
		// Refreshes only when a file was re-recorded; removals alone trigger none.
		if (count.get()>0) {
			SessionManager.getInstance().refreshSpace(sId);
			SessionManager.getInstance().refreshMemberStates(sId);
			UpdatePusher.pushAll();			
		}
		long tt=System.currentTimeMillis()-st;
		// Runs over 10,000 ms are logged with their SQL.
		if (tt>10*1000) {
			StringBuilder sb=new StringBuilder();
			sb.append("LONG.QUERY."+"tt:"+(System.currentTimeMillis()-st)+", "+sql);
			Log.log(sb.toString(), LogLevel.WARNING);
		}
	}
	/**
	 * For each enabled contact, skipping the "default" device and this user's own device, pages
	 * through the records of that device and sends one XML files list of file id, modification
	 * time and space id as request 29 to the contact's user id. Errors are caught per contact, so
	 * one failing contact does not stop the rest.
	 */
	public final void reportFiles()
	{
		List contacts=ContactManager.getInstance().getContacts();
		for (Iterator it=contacts.iterator();it.hasNext();) {
			Map map=(Map)it.next();
			try {
				if (((String)map.get(ProtocolKeys.DEVICE_ID)).equalsIgnoreCase("default")||(((String)map.get(ProtocolKeys.DEVICE_ID)).equalsIgnoreCase(SessionManager.getInstance().getDeviceId())&&((String)map.get(ProtocolKeys.USER_ID)).equalsIgnoreCase(SessionManager.getInstance().getUserId()))) {
					continue;
				}
				boolean enabled=Boolean.parseBoolean((String)map.get(ProtocolKeys.ENABLED));
				if (!enabled){
					continue;
				}
				// The user id is the topic; the device id is the pager key and the target.
				String userId=(String)map.get(ProtocolKeys.USER_ID);
				String deviceId=(String)map.get(ProtocolKeys.DEVICE_ID);
				boolean nonEmpty=false;
				String topic=userId;
				StringBuilder message=new StringBuilder();
				message.append(SessionManager.openTag("files"));
				try {
					// Records are read 1000 per page until EndOfResultsException or another error ends the loop.
					ResultPager pager=SessionManager.getInstance().openPagerAt(deviceId, 1000);
					while (true) {
						try {
							Iterator list=pager.nextPage().iterator();
							while (list.hasNext()) {
								Map item=(Map)list.next();
								try {
									message.append(SessionManager.openTag("file"));
									message.append(SessionManager.xmlElement(ProtocolKeys.FILE_ID, (String)item.get(ProtocolKeys.FILE_ID)));			
									message.append(SessionManager.xmlElement(ProtocolKeys.LAST_MODIFIED, (String)item.get(ProtocolKeys.LAST_MODIFIED)));
									message.append(SessionManager.xmlElement(ProtocolKeys.SPACE_ID, (String)item.get(ProtocolKeys.SPACE_ID)));
									message.append(SessionManager.closeTag("file"));
									nonEmpty=true;
								} catch (Exception e) {}
							}
						} catch (EndOfResultsException ee) {
							break;
						} catch (Exception e) {
							break;
						}
					}
				} catch (Exception ee) {								
				} finally {
					// Closed in finally so the XML stays complete when paging stops early; nothing
					// is sent when no file was added.
					message.append(SessionManager.closeTag("files"));
					if (nonEmpty) {
						SessionManager.getInstance().sendRequest(topic,deviceId,"29", message.toString());
					}
				}
			} catch (Exception e) {}
		}
	}
	/**
	 * Syncs one space in two passes and returns at once when the same space id is already being
	 * synced; FILEAGE and EXCLUDE in pp limit which files are taken, and deep takes files of any
	 * age.
	 */
	public final void syncSpace(String spaceId,Map pp,File folder,boolean deep)
	{
		synchronized(activeSpaces){
			if (activeSpaces.contains(spaceId)) {
				return;
			}
			activeSpaces.add(spaceId);			
		}
		//sync existing folder records
		final AtomicInteger counter=new AtomicInteger(0);
		final AtomicLong visited=new AtomicLong(0);
		//minimum age in minutes of files to sync
		long fileAge=3;
		// FILEAGE is read only when the Sync_Age feature is on; otherwise, or when it is
		// non-numeric, 3 minutes stays, and a negative value resets to 3.
		if (AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_Age.name())) {
			if (pp.containsKey("FILEAGE")) {
				try {
					fileAge=Integer.parseInt((String)pp.get("FILEAGE"));
				} catch (Exception e) {}
			}
			if (fileAge<0) {
				fileAge=3;
			}
		}
		if(deep) {
			//deep sync includes recently modified files
			fileAge=0 ;
		}
		if (fileAge>0) {
			// Minutes to milliseconds: FILEAGE "10" gives 600,000 ms; a deep sync keeps 0 and
			// takes every file.
			fileAge*=60000;
		}
		Pattern exclude=null;
		try {
			String ex=(String)pp.get("EXCLUDE");
			if(ex!=null&&!ex.isEmpty()) {
				// The pattern is matched with find against absolute file paths; an invalid pattern
				// leaves exclude null and nothing is excluded.
				exclude=Pattern.compile(ex, Pattern.CASE_INSENSITIVE|Pattern.UNIX_LINES|Pattern.DOTALL);
			}
		} catch (Exception e) {}
		try {
			// The first pass reads folder records with status 0; the loop ends only when nextPage
			// throws, normally EndOfResultsException.
			ResultPager pager=SessionManager.getInstance().openPagerByStatus(spaceId, (byte)0);
			try {
				while (true) {
					for (Iterator it=pager.nextPage().iterator();it.hasNext();) {
						Map item=(Map)it.next();
						try {
							Thread.currentThread();
							Thread.yield();
						} catch (Exception e) {}
						visited.incrementAndGet();
						if (item==null||item.isEmpty()) {
							// An empty item ends only the current page; the next page is still
							// read.
							break;
						}
						try {
							FolderInfo fi_db=new FolderInfo(item);
							// A folder no longer on disk goes to removeFolder and is not synced.
							if (!fi_db.folder.exists()) {
								SessionManager.getInstance().removeFolder(spaceId, fi_db.uuid);										
								continue;
							}
							FolderInfo fi_fs=new FolderInfo(new File((String)item.get(ProtocolKeys.PATH)),ProtocolKeys.HIDDEN_FILE_PATTERN,StreamUtils.fileComparator);
							// A folder is synced when its disk info differs from the record or its
							// record is still at status 0.
							if (!fi_fs.equals(fi_db)||fi_db.status==0) {
								syncFiles(spaceId,folder,fi_fs,fi_db,fileAge,exclude,counter);
							}
						} catch (Exception e) {}
					}
				}
			} catch (EndOfResultsException ee) {
			} catch (Exception e2) {
			}
		} catch (Exception e) {
		} finally {
			// Members are refreshed once after the first pass if any file changed.
			if (counter.get()>0) {
				SessionManager.getInstance().refreshMemberStates(spaceId);
			}
			counter.set(0);
		}
		//walk all folders of the space
		final AtomicLong folderCount=new AtomicLong(0);
		final AtomicLong fileCount=new AtomicLong(0);
		final AtomicLong byteCount=new AtomicLong(0);
		try {
			// Second pass: SyncCallback handles each folder of the tree and counts into
			// pendingCount rather than the local counter.
			StreamUtils.walkMatching(folder,ProtocolKeys.HIDDEN_FILE_PATTERN,new SyncCallback(this,folderCount,fileCount,byteCount,spaceId,pp,folder,deep),StreamUtils.fileComparator);
		} catch (Exception e2) {}
		synchronized(activeSpaces) {
			// Released only here, so the space can be synced again.
			activeSpaces.remove(spaceId);
		}
	}
	/**
	 * Records the plain files directly inside one folder and, when none was too young, writes the
	 * folder's status and any changed time, entry count or size to its record. count grows by one
	 * per removed old record and one per successful insert, so a modified file can count twice.
	 */
	final void syncFiles(String spaceId,File folder,FolderInfo fi_fs,FolderInfo fi_db,long fileAge,Pattern exclude,AtomicInteger count)
	{
		File folder2=fi_fs.folder;
		boolean syncUpdate=true;
		try {
			//folder contents sorted for a stable order
			File[] sets=folder2.listFiles();
			if (sets!=null&&sets.length>0) {
				Arrays.sort(sets,StreamUtils.fileComparator);
				for(int j=0;j<sets.length;j++) {
					File file=sets[j];
					if (!file.isFile()) {
						continue;
					}
					try {
						//files younger than the file age are left for a later sync
						if (System.currentTimeMillis()-file.lastModified()<fileAge) {
							syncUpdate=false;
							continue;
						}
						if (ProtocolKeys.HIDDEN_FILE_PATTERN.matcher(file.getName()).find()) {
							continue;
						}
						if (exclude!=null) {
							if (exclude.matcher(file.getAbsolutePath()).find()) {
								continue;
							}
						}
						// The stored record is found by a name-based UUID of the file's absolute
						// path.
						Map item=SessionManager.getInstance().mapByKey(spaceId, ProtocolKeys.PATH_ID, UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString());
						if (!item.isEmpty()) {
							//an unchanged file is skipped, a modified one is recorded again
							try {
								long lm=Long.parseLong((String)item.get(ProtocolKeys.LAST_MODIFIED));
								if (lm==file.lastModified()) {
									continue;
								}
								SessionManager.getInstance().removeItem(spaceId, (String)item.get(ProtocolKeys.FILE_ID));
								count.incrementAndGet();
							} catch (Exception e) {
							}
						}
						String relPath=StreamUtils.relativePath(folder,file);
						Map msg=SessionManager.buildFileRecordWithPath(relPath, file);
						if (SessionManager.getInstance().insertMessage(spaceId,(String)msg.get(ProtocolKeys.FILE_ID),(String)msg.get(ProtocolKeys.FILE_NAME),Long.parseLong((String)msg.get(ProtocolKeys.SIZE)),(String)msg.get(ProtocolKeys.PATH),Long.parseLong((String)msg.get(ProtocolKeys.LAST_MODIFIED)),SessionManager.getInstance().getUserId(),(byte)24)) {
							count.incrementAndGet();	
						}
					} catch (Exception e) {}
				} //endfor files
				if (syncUpdate) {//only when no file was too recent
					Map h=new HashMap();									
					h.put(ProtocolKeys.STATUS,folderStatus);
					// Besides the status, only values that differ from the record are written.
					if (fi_fs.lastModified!=fi_db.lastModified) {
						h.put(ProtocolKeys.UPDATE_TIME,fi_fs.lastModified);
					}
					if (fi_fs.entryCount!=fi_db.entryCount) {
						h.put(ProtocolKeys.FILE_COUNT,fi_fs.entryCount);
					}
					if (fi_fs.totalSize!=fi_db.totalSize) {
						h.put(ProtocolKeys.SIZE,fi_fs.totalSize);
					}
					SessionManager.getInstance().updateMap(spaceId, fi_fs.uuid,h);
				}
			}
		} catch (Exception e) {}
	}
	/**
	 * Syncs a single folder record with the same file age and exclude rules as syncSpace, removing
	 * the record when its folder is gone; changes are counted in the shared pendingCount.
	 */
	final void syncFolder(String spaceId,Map pp,File folder,Map item,boolean deep)
	{
		//minimum age in minutes of files to sync
		long fileAge=3;
		if (AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_Age.name())) {
			if (pp.containsKey("FILEAGE")) {
				try {
					fileAge=Integer.parseInt((String)pp.get("FILEAGE"));
				} catch (Exception e) {}
			}
			if (fileAge<0) {
				fileAge=3;
			}
		}
		if(deep) {
			//deep sync includes recently modified files
			fileAge=0 ;
		}
		if (fileAge>0) {
			fileAge*=60000;
		}
		Pattern exclude=null;
		try {
			String ex=(String)pp.get("EXCLUDE");
			if(ex!=null&&!ex.isEmpty()) {
				exclude=Pattern.compile(ex, Pattern.CASE_INSENSITIVE|Pattern.UNIX_LINES|Pattern.DOTALL);
			}
		} catch (Exception e) {}
		try {
			FolderInfo fi_db=new FolderInfo(item);
			if (!fi_db.folder.exists()) {
				SessionManager.getInstance().removeFolder(spaceId, fi_db.uuid);
				return;
			}
			FolderInfo fi_fs=new FolderInfo(new File((String)item.get(ProtocolKeys.PATH)),ProtocolKeys.HIDDEN_FILE_PATTERN,StreamUtils.fileComparator);
			if (!fi_fs.equals(fi_db)||fi_db.status==0) {
				syncFiles(spaceId,folder,fi_fs,fi_db,fileAge,exclude,pendingCount);
			}
		} catch (Exception e) {}
	}
}
