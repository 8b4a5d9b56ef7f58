/*
 * Handles each folder reached by the folder walk in SyncManager.syncSpace. For every folder it
 * adds to the shared folder, file and byte counters, creates a folder record in the session store
 * when none exists, sets the record's status to 0 when the on-disk info differs, and then has
 * SyncManager.syncFolder sync the folder's files. It shares SyncManager.pendingCount with
 * syncFolder and refreshes member states whenever that count reaches 1000.
 */
package com.torlevel.eldanex.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class SyncCallback implements PairHandler
{
	private AtomicLong addedCount;
	private AtomicLong fileTotal;
	private AtomicLong bytesTotal;
	private String spaceId;
	private Map params;
	private File folder;
	private boolean force;
	private SyncManager manager;
	SyncCallback(SyncManager syncManager,AtomicLong folderCount,AtomicLong fileCount,AtomicLong byteCount,String spid,Map pp,File f,boolean deep)
	{
		manager=syncManager;
		addedCount=folderCount;
		fileTotal=fileCount;
		bytesTotal=byteCount;
		spaceId=spid;
		params=pp;
		folder=f;
		force=deep;
	}
	@Override
	public final void handle(Object folder,Object data)
	{
		FolderInfo fi=(FolderInfo)data;
		addedCount.incrementAndGet();
		fileTotal.addAndGet(fi.fileCount);
		bytesTotal.addAndGet(fi.totalSize);
		Map map=SessionManager.getInstance().mapByTwoKeys(spaceId, fi.uuid);
		if (map.isEmpty()) {
			SessionManager.getInstance().insertFull(spaceId,fi.uuid,fi.folder.getAbsolutePath(),fi.entryCount,fi.totalSize,fi.lastModified,(byte)0);
			// The new record is read back so the comparison and syncFolder work from its stored
			// form.
			map=SessionManager.getInstance().mapByTwoKeys(spaceId, fi.uuid);
		} 
		FolderInfo fi_db=new FolderInfo(map);
		if (!fi.equals(fi_db)) {
			//folder changed on disk, mark its record for update
			HashMap h=new HashMap();
			h.put(ProtocolKeys.STATUS,(byte)0);
			SessionManager.getInstance().updateMap(spaceId, fi.uuid, h);
			Log.log((addedCount.get())+".updated changed folder.spaceid: "+spaceId+"\n>fi_fs:"+fi+"\n>fi_db:"+fi_db, LogLevel.DEBUG);
		}
		// this.folder is the space root given at construction; the walked folder passed to handle
		// is not used.
		manager.syncFolder(spaceId,params,this.folder,map,force);
		if (manager.pendingCount.get()>=1000) {
			// Reset before the refresh so the next refresh waits for another 1000 changes.
			manager.pendingCount.set(0);
			SessionManager.getInstance().refreshMemberStates(spaceId);
		}
		try {
			Thread.currentThread();
			Thread.yield();
		} catch (Exception e) {} 
	}
}
