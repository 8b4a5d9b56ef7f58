/*
 * Stores spaces, their options, members, files, per-user sent markers and a transfer log in six
 * LocalDatabase tables. Each SQL statement is built by replacing $NAME placeholders in the
 * template fields or by appending values in the insert builders. start() creates the tables; until
 * it has run, queries fail and come back as empty results. Quoted values pass through escapeQuotes
 * and numeric ones come from typed arguments. Query errors turn into the shared empty list or map,
 * and most write errors are dropped, so a miss and a failure look the same to callers. File
 * listings also check each URI on disk and fire SENTFILESMISSING with the space's subject.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LocalDatabase wrapper to peform all sql operations
 */
public final class SpaceStore implements AccountApi {
	private LocalDatabase db; //DB instance
	/**
	 * Punctuation pieces the insert builders join: column names inside parentheses separated by
	 * comma, then values wrapped in quote.
	 */
	private String sep = " ";
	private String comma = ",";
	private String openParen = "(";
	private String closeParen = ")";
	private String quote = "'";
	
	//Create tables
	private String createSpacesSql = "create table if not exists spaces "+
		"(SPACEID varchar(40), PARENTSPACEID varchar(40), OWNER varchar(75), SUBJECT longtext, " +
		"DESCRIPTION longtext, TYPE tinyint, CREATED bigint, primary key(SPACEID))";
	
	/**
	 * $TYPE is filled with a number and not quoted; newest spaces come first.
	 */
	private String selectSpacesByTypeSql = "select * from spaces where TYPE= $TYPE order by CREATED desc";
	/**
	 * $SPACEID sits inside quotes and is replaced with the escaped id; SPACEID is the primary key,
	 * so at most one row matches.
	 */
	private String selectSpaceByIdSql = "select * from spaces where SPACEID= '$SPACEID' order by CREATED asc";
	private String deleteSpaceSql = "delete from spaces where SPACEID= '$SPACEID'";
	/**
	 * Joins spaces to members on SPACEID for a given member USERID; distinct collapses repeated
	 * member rows for the same space.
	 */
	private String selectUserSpacesSql = "select distinct a.* from spaces as a, members as b where a.TYPE=1 and a.SPACEID=b.SPACEID "+
		"and a.TYPE=1 and b.USERID='$USERID' order by a.CREATED asc";
	
	/**
	 * Options has no key, so the same name can be stored twice for a space; getOptions then keeps
	 * whichever row it reads last.
	 */
	private String createOptionsSql = "create table if not exists options "+
		"(SPACEID varchar(40), OPTION longtext, VALUE longtext)";
	
	private String selectOptionsSql = "select OPTION,VALUE from options where SPACEID= '$SPACEID'";
	
	/**
	 * Members has no key; addMembers checks the stored ids before inserting, to avoid repeating a
	 * pair.
	 */
	private String createMembersSql = "create table if not exists members "+
		"(SPACEID varchar(40), USERID varchar(75))";
	private String selectMembersSql = "select USERID from members where SPACEID= '$SPACEID'";
	private String deleteMemberSql = "delete from members where SPACEID= '$SPACEID' and USERID= '$USERID'";
	
	/**
	 * One row per space and user pair that markSent records, read by isSent and listPending.
	 */
	private String createSentSpacesSql = "create table if not exists sentspaces "+
		"(SPACEID varchar(40), USERID varchar(75))";
	
	private String selectSentSpaceSql = "select USERID from sentspaces where SPACEID= '$SPACEID' and USERID= '$USERID'";
			
	/**
	 * Files has no key; saveFileRecord treats SPACEID plus FILEID as unique by checking before it
	 * inserts.
	 */
	private String createFilesSql = "create table if not exists files "+
		"(SPACEID varchar(40), FILEID varchar(40), FILENAME longtext, "+
		"SIZE bigint, URI longtext, OWNER varchar(75), STATUS tinyint, CREATED bigint)";
	private String selectFilesSql = "select * from files where SPACEID= '$SPACEID' order by CREATED asc";
	
	/**
	 * Counts file rows only, without checking whether their URIs exist on disk.
	 */
	private String countFilesSql = "select count(*) from files where files.SPACEID='$SPACEID'";
	
	/**
	 * $STATUS is numeric and unquoted; oldest files come first.
	 */
	private String selectFilesByStatusSql = "select * from files where SPACEID= '$SPACEID' and STATUS = $STATUS "+
		"order by CREATED asc";
	
	private String selectFileSql = "select * from files where SPACEID= '$SPACEID' and FILEID= '$FILEID' limit 1";
	
	/**
	 * The STATUS value 23 is fixed in the text, so $URI, $FILEID and $SPACEID are the only
	 * placeholders.
	 */
	private String updateFileUriSql = "update files set STATUS="+Byte.toString((byte) 23)+
		",URI"+" ='$URI"+"' where FILEID"+
		" = '$FILEID"+"' and SPACEID"+" = '$SPACEID"+"'";
	
	/**
	 * Picks the single oldest STATUS 21 file of an owner, used by getPendingFile.
	 */
	private String selectPendingFileSql = "select * from files where STATUS= 21 and OWNER= '$OWNER' order by CREATED asc limit 1";
	
	private String deleteFileSql = "delete from files where SPACEID= '$SPACEID' and FILEID= '$FILEID'";
	
	//Transfer log
	private String createXferLogSql = "create table if not exists xferlog "+
		"(USERID varchar(75), SUBJECT longtext, SPACEID varchar(40), FILENAME longtext, "+
		"FILEID varchar(40), STATUS tinyint, IP varchar(50), CREATED bigint)";
	
	/**
	 * LIKE lets listByDateRange pass % to match every user. The window excludes AFTER, includes
	 * BEFORE, and lists the newest first.
	 */
	private String selectXferLogSql = "select * from xferlog where USERID LIKE '$USERID' and STATUS= $STATUS "+
		"and CREATED> $AFTER and CREATED<= $BEFORE order by CREATED desc";
	
	private String selectSpaceXferLogSql = "select * from xferlog where SPACEID= '$SPACEID' order by CREATED asc";
	
	/**
	 * FILEIDs this user already has in the log for the space, oldest first; listPage uses them to
	 * skip files.
	 */
	private String selectXferFileIdsSql = "select FILEID from xferlog where SPACEID= '$SPACEID' and USERID= "+
		"'$USERID' order by CREATED asc";
	
	/**
	 * Shared empty results returned for misses and errors; callers must not add to them, or later
	 * empty answers would carry the added entries.
	 */
	private final Map emptyMap = new HashMap(0);
	private final List emptyList = new ArrayList(0);
	
	public SpaceStore(LocalDatabase db) {
		this.db = db;
	}
	
	/**
	 * Create the tables if missing
	 */
	@Override
	public final void start() {
		// The creates share one try, so if one throws, the tables after it are not created and the
		// error is dropped.
		try {
			db.execute2(createSpacesSql);
			db.execute2(createOptionsSql);
			db.execute2(createMembersSql);
			db.execute2(createSentSpacesSql);
			db.execute2(createFilesSql);
			db.execute2(createXferLogSql);
		} catch (Exception ex) { }
	}
	
	/**
	 * Add a new space
	 */
	@Override
	public final boolean saveOutgoing(String owner, String subj, String desc, String spaceId,
			byte type, Date created) {
		// Inserts only when no row exists for spaceId; a duplicate id returns false and leaves the
		// stored row as it is.
		if (getSpace(spaceId).isEmpty()) {
			StringBuilder insSql = new StringBuilder();
			insSql.append("insert into spaces");
			insSql.append(sep).append(openParen).append("OWNER").append(comma)
				.append("SUBJECT").append(comma).append("DESCRIPTION").append(comma)
				.append("SPACEID").append(comma).append("TYPE").append(comma)
				.append("CREATED").append(closeParen);
			// TYPE is written quoted and CREATED as epoch milliseconds; a null created throws
			// NullPointerException to the caller.
			insSql.append(sep).append(" VALUES ").append(openParen)
				.append(quote).append(escapeQuotes(owner)).append(quote).append(comma).append(quote).append(escapeQuotes(subj)).append(quote).append(comma)
				.append(quote).append(escapeQuotes(desc)).append(quote).append(comma).append(quote).append(escapeQuotes(spaceId)).append(quote).append(comma)
				.append(quote).append(type).append(quote).append(comma).append(created.getTime())
				.append(closeParen);
			try {
				db.execute2(insSql.toString());
			} catch (Throwable ex) { }
			// A true result means no row existed before, not that the insert succeeded, since
			// insert errors are ignored.
			return true;
		}
		return false;
	}
	
	/**
	 * List spaces of a type
	 */
	@Override
	public final List listItems(byte type) {
		String sql = selectSpacesByTypeSql.replace("$TYPE", Byte.toString(type));
		return query(sql);
	}
	
	/**
	 * Get a space
	 */
	@Override
	public final Map getSpace(String folderId) {
		Map acctMap = null;
		String sql = selectSpaceByIdSql.replace("$SPACEID", escapeQuotes(folderId));
		List acctList = query(sql);
		// A missing id yields the shared emptyMap rather than null, so callers test isEmpty().
		if (acctList.isEmpty()) {
			acctMap = emptyMap;
		} else {
			acctMap = (Map) acctList.get(0);
		}
		return acctMap;
	}
	
	/**
	 * A space with its files, members and options as XML
	 */
	@Override
	public final String getSpaceXml(String spaceId) {
		// Builds an XML string from the space row, its files that still exist on disk, its members
		// and its options, wrapping each value with EldanexClient.cdataTag.
		Map accountValues = getSpace(spaceId);
		// Each column name of the space row becomes an element name, with its value wrapped by
		// cdataTag.
		StringBuilder builder = new StringBuilder();
		builder.append("<space>");
		Set<String> keySet = accountValues.keySet();
		for (String key : keySet) {
			builder.append(EldanexClient.cdataTag(key, (String) accountValues.get(key)));
		}
		int fileCount = 0;
		
		//Files
		builder.append("<files>");
		// listFiles may already have fired SENTFILESMISSING here; this loop also leaves files
		// missing from disk out of the XML.
		List fileList = listFiles(spaceId);
		for (Object fileObj : fileList) {
			Map file = (Map) fileObj;
			if (fileExists(file)) {
				fileCount++;
				builder.append("<file>");
				Set<String> fileKeySet = file.keySet();
				for (String key : fileKeySet) {
					builder.append(EldanexClient.cdataTag(key, (String) file.get(key)));
				}
				builder.append("</file>");
			}
		}
		builder.append("</files>");
		
		//Seems file is deleted
		if (fileCount <= 0) {
			// Also fires for a space with no file rows at all. When rows exist but every URI is
			// missing, listFiles has already fired the same event once.
			EldanexClient.getInstance().fireEvent(EventType.SENTFILESMISSING, accountValues.get("SUBJECT"));
		}
		
		//Members
		builder.append("<members>");
		// Member rows hold just USERID, as selectMembersSql selects only that column.
		List members = listMembers(spaceId);
		for (Object memberObj : members) {
			Map<String, String> member = (Map<String, String>) memberObj;
			builder.append("<member>");
	
			Set<String> keySet2 = member.keySet();
			for (String key : keySet2) {
				builder.append(EldanexClient.cdataTag(key, member.get(key)));
			}
			builder.append("</member>");
		}
		builder.append("</members>");
		
		//Options
		Map options = getOptions(spaceId);
		// Options appear as elements named after each OPTION, holding its VALUE.
		builder.append("<options>");
		Set<String> keySet3 = options.keySet();
		for (String key : keySet3) {
			builder.append(EldanexClient.cdataTag(key, (String) options.get(key)));
		}
		builder.append("</options>");
		builder.append("</space>");
		return builder.toString();
	}
	
	/**
	 * Delete the folder with its files and members
	 */
	@Override
	public final void deleteSpace(String folderId, boolean flag) {
		// Deletes in order: the space's file rows, its member rows one at a time, and then the
		// space row.
		try {
			//Delete the files
			List fileList = listFiles(folderId);
			// deleteFile swallows its own errors, so one failed file row does not stop the loop.
			for (Iterator it = fileList.iterator(); it.hasNext();) {
				Map fileMap = (Map) it.next();
				deleteFile(folderId, (String) fileMap.get("FILEID"));
			}

			//Trash the contacts
			List memberList = listMembers(folderId);
			for (Iterator mit = memberList.iterator(); mit.hasNext();) {
				Map member = (Map) mit.next();
				try {
					// Each member delete has its own try, so one failure skips neither the other
					// members nor the space delete.
					db.execute2(deleteMemberSql.replace("$SPACEID", escapeQuotes(folderId)).replace("$USERID",
							escapeQuotes((String) member.get("USERID"))));
				} catch (Exception e) {
				}
			}
			//Delete the folder
			db.execute2(deleteSpaceSql.replace("$SPACEID", escapeQuotes(folderId)));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Add an option to a space
	 */
	@Override
	public final void addOption(String spaceId, String name, String value) {
		// Appends a row without looking for an existing option of the same name.
		StringBuilder insSql = new StringBuilder();
		insSql.append("insert into options");
		insSql.append(sep).append(openParen).append("SPACEID").append(comma)
			.append("OPTION").append(comma).append("VALUE").append(closeParen);
		insSql.append(sep).append(" VALUES ").append(openParen)
			.append(quote).append(escapeQuotes(spaceId)).append(quote).append(comma).append(quote).append(escapeQuotes(name)).append(quote).append(comma)
			.append(quote).append(escapeQuotes(value)).append(quote).append(closeParen);
		try {
			db.execute2(insSql.toString());
		} catch (Exception ex) { }
	}
	
	/**
	 * Get space options
	 */
	@Override
	public final Map getOptions(String folderId) {
		Map folderMap = null;
		String sql = selectOptionsSql.replace("$SPACEID", escapeQuotes(folderId));
		List folderList = query(sql);
		// No rows gives the shared emptyMap; otherwise a fresh map is filled from OPTION to VALUE.
		if (folderList.isEmpty()) {
			return emptyMap;
		}
		folderMap = new HashMap();
		for (Object fieldObj : folderList) {
			Map field = (Map) fieldObj;
			// If a name appears in several rows, the value read last replaces earlier ones.
			folderMap.put(field.get("OPTION"), field.get("VALUE"));
		}
		return folderMap;
	}
	
	@Override
	public final void addMembers(String folderId, Collection userIds) {
		// Collects the requested ids already stored for the space, so that only new ones are
		// inserted.
		Collection oldUserIds = new HashSet();
		List memberList = listMembers(folderId);
		for (Object memberObj : memberList) {
			Map member = (Map) memberObj;
			if (userIds.contains(member.get("USERID"))) {
				oldUserIds.add(member.get("USERID"));
			}
		}
		for (Object userIdObj : userIds) {
			String userId = (String) userIdObj;
			// Only stored ids are filtered. A List input of [a, a] with no stored a therefore
			// inserts two rows; a Set input avoids this.
			if (!oldUserIds.contains(userId)) {
				StringBuilder insSql = new StringBuilder();

				insSql.append("insert into members");
				insSql.append(sep).append(openParen).append("SPACEID").append(comma).append("USERID").append(closeParen);
				insSql.append(sep).append(" VALUES ").append(openParen).append(quote).append(escapeQuotes(folderId)).append(quote).append(comma).append(quote)
						.append(escapeQuotes(userId)).append(quote).append(closeParen);
				try {
					db.execute2(insSql.toString());
				} catch (Exception ex) {
				}
			}
		}
	}
	
	/**
	 * List members
	 */
	@Override
	public final List listMembers(String folderId) {
		List memberList = null;
		String sql = selectMembersSql.replace("$SPACEID", escapeQuotes(folderId));
		List queryList = query(sql);
		// An empty result is replaced by the shared emptyList.
		if (queryList.isEmpty()) {
			memberList = emptyList;
		} else {
			memberList = queryList;
		}
		return memberList;
	}
	
	/**
	 * List the outgoing spaces the user is a member of and has not yet been sent
	 */
	@Override
	public final List listPending(String ownerId) {
		long createdDate = System.currentTimeMillis();
		List folderList = null;
		// Spaces that have ownerId as a member, oldest first.
		String sql = selectUserSpacesSql.replace("$USERID", escapeQuotes(ownerId));
		List spaceList = query(sql);
		folderList = new LinkedList();
		for (Object spaceObj : spaceList) {
			Map space = (Map) spaceObj;
			// One isSent query per space; spaces already marked for this user by markSent are left
			// out.
			if (!isSent((String) space.get("SPACEID"), ownerId)) {
				folderList.add(space);
			}
		}
		return folderList;
	}
	
	/**
	 * Save file metadata
	 */
	@Override
	public final boolean saveFileRecord(String folderId, String fileId, String fileName,
			long size, String uri, long createdDate, String ownerId, byte status) {
		try {
			// Inserts only if no record exists for this space and file pair; otherwise returns
			// false.
			Map settingsMap = getFileRecord(folderId, fileId);
			if (settingsMap.isEmpty()) {
				StringBuilder insSql = new StringBuilder();
				insSql.append("insert into files");
				insSql.append(sep).append(openParen).append("SPACEID").append(comma).append("FILEID")
						.append(comma).append("FILENAME").append(comma).append("SIZE").append(comma).append("URI")
						.append(comma).append("OWNER").append(comma).append("STATUS").append(comma)
						.append("CREATED").append(closeParen);
				// SIZE, STATUS and CREATED go in unquoted as numbers; the text values are escaped
				// and quoted.
				insSql.append(sep).append(" VALUES ").append(openParen).append(quote).append(escapeQuotes(folderId)).append(quote).append(comma)
						.append(quote).append(escapeQuotes(fileId)).append(quote).append(comma).append(quote).append(escapeQuotes(fileName))
						.append(quote).append(comma).append(size).append(comma).append(quote)
						.append(escapeQuotes(uri)).append(quote).append(comma).append(quote).append(escapeQuotes(ownerId)).append(quote)
						.append(comma).append(status).append(comma).append(createdDate).append(closeParen);
				db.execute2(insSql.toString());
				return true;
			}
		} catch (Exception e) {
			// An insert error is printed and the method returns false; lookup errors become an
			// empty map inside query, so they lead to an insert attempt.
			System.out.println("EXPN.SQLP.addFile.err:"+e.getMessage());
		}
		return false;
	}
	
	/**
	 * Delete a file record
	 */
	@Override
	public final void deleteFile(String folderId, String fileId) {
		try {
			// Removes the row only; the file at its URI is not touched.
			db.execute2(deleteFileSql.replace("$SPACEID", escapeQuotes(folderId)).replace("$FILEID", escapeQuotes(fileId)));
		} catch (Exception e) {
		}
	}
	
	/**
	 * List files
	 */
	@Override
	public final List listFiles(String folderId) {
		List fileList = null;
		String sql = selectFilesSql.replace("$SPACEID", escapeQuotes(folderId));
		List queryList = query(sql);
		if (queryList.isEmpty()) {
			fileList = emptyList;
		} else {
			// checkFilesExist returns the list unchanged. It only fires SENTFILESMISSING when some
			// URI is missing.
			fileList = checkFilesExist(folderId, queryList);
		}
		return fileList;
	}
	
	@Override
	public final int countItems(String folderId) {
		int retVal = 0;
		try {
			// Returns 0 on a query error, the same as a space without files.
			retVal = db.queryCount(countFilesSql.replace("$SPACEID", escapeQuotes(folderId)));
		} catch (Exception e) {
		}
		return retVal;
	}
	
	/**
	 * Paged file list
	 */
	@Override
	public final List listPage(String folderId, String contactId, int pageSize) {
		// Keeps the space's files, oldest first, that have no log entry for contactId, and stops
		// once pageSize files are kept. Example: files A, B, C, log [B], pageSize 2: A is kept (1
		// left), B matches and is skipped, C is kept (0 left), giving [A, C].
		List fileList = null;
		String fileSql = selectFilesSql.replace("$SPACEID", escapeQuotes(folderId));
		String histSql = selectXferFileIdsSql.replace("$SPACEID", escapeQuotes(folderId)).replace(
				"$USERID", escapeQuotes(contactId));
		List fileHistory = query(fileSql);
		List xferHistory = query(histSql);
		int historySize = xferHistory.size();
		// A negative pageSize makes this constructor throw IllegalArgumentException.
		fileList = new ArrayList(pageSize);
		for (Object fileObj : fileHistory) {
			Map fileMap = (Map) fileObj;
			boolean running = true;
			Map fileXfer = null;
			for (Object xferObj : xferHistory) {
				Map xferMap = (Map) xferObj;
				// FILEIDs are compared ignoring case.
				if (((String) fileMap.get("FILEID"))
						.equalsIgnoreCase((String) xferMap.get("FILEID"))) {
					running = false;
					fileXfer = xferMap;
					break;
				}
			}
			if (running) {
				fileList.add(fileMap);
				pageSize--;
			} else {
				// Removing the matched entry means it can hide only one file row; a second row
				// with the same FILEID is kept.
				xferHistory.remove(fileXfer);
			}
			// The check comes after the first file, so pageSize 0 still returns up to one file.
			if (pageSize <= 0) {
				break;
			}
		}
		return checkFilesExist(folderId, fileList);
	}
	
	/**
	 * List files by type 
	 */
	@Override
	public final List listByType(String folderId, byte status) {
		List fileList = null;
		// Both placeholders are replaced; STATUS is written as an unquoted number.
		String sql = selectFilesByStatusSql.replace("$SPACEID", escapeQuotes(folderId)).replace(
				"$STATUS", Byte.toString(status));
		List queryList = query(sql);
		if (queryList.isEmpty()) {
			fileList = emptyList;
		} else {
			fileList = checkFilesExist(folderId, queryList);
		}
		return fileList;
	}
	
	/**
	 * Check if uri exist
	 */
	private List checkFilesExist(String folderId, List fileList) {
		// Stops at the first missing URI and fires a single SENTFILESMISSING with the space's
		// SUBJECT.
		boolean fileExists = true;
		try {
			for (Object fileObj : fileList) {
				Map file = (Map) fileObj;
				fileExists = fileExists(file);
				if (!fileExists) {
					break;
				}
			}
			if (!fileExists) {
				// getSpace is queried only when a file is missing; an absent space gives a null
				// subject.
				EldanexClient.getInstance().fireEvent(EventType.SENTFILESMISSING, getSpace(folderId).get("SUBJECT"));
			}
		} catch (Exception ex) { }
		return fileList;
	}
	
	/**
	 * Check if file exists
	 */
	private static boolean fileExists(Map file) {
		try {
			// A null URI makes the File constructor throw NullPointerException, which is caught
			// and counted as missing.
			File downloadFile = new File(((String) file.get("URI")));
			if (!downloadFile.exists()) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Get a file record
	 */
	@Override
	public final Map getFileRecord(String folderId, String fileId) {
		String selectSql = selectFileSql.replace("$SPACEID", escapeQuotes(folderId)).replace("$FILEID",
				escapeQuotes(fileId));
		List queryList = query(selectSql);
		// A miss returns the shared emptyMap, which saveFileRecord reads as no record.
		if (queryList.isEmpty()) {
			return emptyMap;
		}
		return (Map) queryList.get(0);
	}
	
	/**
	 * Store a file's URI
	 */
	@Override
	public final void setFileUri(String folderId, String fileId, String uri) {
		try {
			// Besides storing the URI, the update sets STATUS to 23; if no row matches, nothing
			// changes and nothing is reported.
			String updateSql = updateFileUriSql.replace("$URI", escapeQuotes(uri))
					.replace("$SPACEID", escapeQuotes(folderId)).replace("$FILEID", escapeQuotes(fileId));
			db.execute2(updateSql);
		} catch (Exception ex) { }
	}
	
	/***
	 * Record transfer event
	 */
	@Override
	public final void recordTransferEvent(String ownerId, String subject, String folderId,
			String fileName, String fileId, byte status, String ip, Date created) {
		StringBuilder insSql = new StringBuilder();
		insSql.append("insert into xferlog");
		insSql.append(sep).append(openParen).append("USERID").append(comma).append("SUBJECT").append(comma)
				.append("SPACEID").append(comma).append("FILENAME").append(comma).append("FILEID").append(comma)
				.append("STATUS").append(comma).append("IP").append(comma).append("CREATED")
				.append(closeParen);
		// STATUS and CREATED are written as numbers and the rest as escaped, quoted text. This
		// builder runs outside the try, so a null created throws to the caller.
		insSql.append(sep).append(" VALUES ").append(openParen).append(quote).append(escapeQuotes(ownerId)).append(quote).append(comma)
				.append(quote).append(escapeQuotes(subject)).append(quote).append(comma).append(quote).append(escapeQuotes(folderId)).append(quote).append(comma)
				.append(quote).append(escapeQuotes(fileName)).append(quote).append(comma).append(quote).append(escapeQuotes(fileId)).append(quote).append(comma)
				.append(status).append(comma).append(quote).append(escapeQuotes(ip)).append(quote).append(comma)
				.append(created.getTime()).append(closeParen);
		
		try {
			db.execute2(insSql.toString());
		} catch (Exception ex) { }
	}
	
	/**
	 * List records by created date
	 */
	@Override
	public final List listByDateRange(byte status, String ownerId, Date fromDate, Date toDate) {
		// Anyone in any letter case becomes the LIKE wildcard %, matching every user; a null
		// ownerId throws NullPointerException.
		if (ownerId.equalsIgnoreCase("Anyone")) {
			ownerId = "%";
		}
		List retList = null;
		// Example: fromDate 1000 ms and toDate 5000 ms select rows with 1000 < CREATED <= 5000.
		String sql = selectXferLogSql.replace("$USERID", escapeQuotes(ownerId)).replace("$STATUS",
				Byte.toString(status)).replace("$AFTER", Long.toString(fromDate.getTime()))
				.replace("$BEFORE", Long.toString(toDate.getTime()));
		List xferList = query(sql);
		if (xferList.isEmpty()) {
			retList = emptyList;
		} else {
			retList = xferList;
		}
		return retList;
	}
	
	/**
	 * List space history
	 */
	@Override
	public final List listHistory(String folderId) {
		List historyList = null;
		// The space's whole log, oldest first, with no paging.
		List queryList = query(selectSpaceXferLogSql.replace("$SPACEID", escapeQuotes(folderId)));
		if (queryList.isEmpty()) {
			historyList = emptyList;
		} else {
			historyList = queryList;
		}
		return historyList;
	}
	
	/***
	 * Get the oldest pending file of the user
	 */
	@Override
	public final Map getPendingFile(String userId) {
		Map status = null;
		List pendingList = query(selectPendingFileSql.replace("$OWNER", escapeQuotes(userId)));
		if (pendingList.isEmpty()) {
			status = emptyMap;
		} else {
			// The row of the oldest STATUS 21 file gets SUBJECT and SPACEID copied in from its
			// space row.
			status = (Map) pendingList.get(0);
			Map settings = getSpace((String) status.get("SPACEID"));
			status.put("SUBJECT", settings.get("SUBJECT"));
			// If the space row is gone, getSpace returns emptyMap and both entries become null.
			status.put("SPACEID", settings.get("SPACEID"));
		}
		return status;
	}
	
	/**
	 * Mark the space as sent to the user
	 */
	@Override
	public final void markSent(String folderId, String newUserId) {
		try {
			// An existing marker skips the insert, so pairs added through here stay single. If
			// isSent hits a query error it reports false and the insert goes ahead.
			if (isSent(folderId, newUserId)) {
				return;
			}
		} catch (Exception e) {
		}
		StringBuilder insSql = new StringBuilder();
		insSql.append("insert into sentspaces");
		insSql.append(sep).append(openParen).append("SPACEID").append(comma).append("USERID").append(closeParen);
		insSql.append(sep).append(" VALUES ").append(openParen).append(quote).append(escapeQuotes(folderId)).append(quote).append(comma)
				.append(quote).append(escapeQuotes(newUserId)).append(quote).append(closeParen);
		try {
			db.execute2(insSql.toString());
		} catch (Exception ex) { }
	}
	
	/**
	 * Check if the space was sent to the user
	 */
	@Override
	public final boolean isSent(String folderId, String userId) {
		// Any row for the pair counts as sent; a query error reads as not sent.
		String sql = selectSentSpaceSql.replace("$USERID", escapeQuotes(userId)).replace("$SPACEID", escapeQuotes(folderId));
		List queryList = query(sql);
		if (queryList.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	private List query(String sql) {
		List queryList = null;
		try {
			// Any exception becomes the shared emptyList, so an SQL error cannot be told apart
			// from no rows.
			queryList = db.queryList(sql);
		} catch (Exception e) {
			queryList = emptyList;
		}
		return queryList;
	}
	
	/**
	 * Escape quotes
	 */
	private static String escapeQuotes(String input) {
		// Doubles each single quote so the value can sit between quotes in SQL; for example, it's
		// becomes it''s.
		try {
			char quoteMark = '\'';
			StringBuilder buffer = new StringBuilder();
			// Null, empty or quote-free input is appended as is; a null input becomes the
			// four-letter text null.
			if (input == null || input.length() <= 0 || input.indexOf(quoteMark) == -1) {
				buffer.append(input);
			} else {
				for (int i = 0, len = input.length(); i < len; i++) {
					char c = input.charAt(i);
					if (c == quoteMark) {
						buffer.append(quoteMark);
					}
					buffer.append(c);
				}
			}
			return buffer.toString();
		} catch (Exception e) {
			return input;
		}
	}
}
