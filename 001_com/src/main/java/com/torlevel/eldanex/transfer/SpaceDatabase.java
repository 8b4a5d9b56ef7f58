package com.torlevel.eldanex.transfer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A wrapper class for all space related database calls.
 *
 */
public final class SpaceDatabase implements Defaults {
	private Platform database;

	private final Map emptyMap = new HashMap(0);
	private final List emptyList = new ArrayList(0);

	private String space = " ";
	private String comma = ",";
	private String openParen = "(";
	private String closeParen = ")";
	private String quote = "'";

	private String createSpacesSql = "create table if not exists spaces (SPACEID varchar(40), PARENTSPACEID varchar(40), OWNER varchar(75), SUBJECT longtext, DESCRIPTION longtext, TYPE tinyint, CREATED bigint, primary key(SPACEID))";
	private String selectSpacesByTypeSql = "select * from spaces where TYPE= $TYPE order by CREATED desc";
	private String selectSpaceByIdSql = "select * from spaces where SPACEID= '$SPACEID' order by CREATED asc";
	private String deleteSpaceSql = "delete from spaces where SPACEID= '$SPACEID'";
	private String updateSpaceTimeSql = "update spaces set CREATED=$CREATED where SPACEID = '$SPACEID'";
	private String selectUserSpacesSql = "select distinct a.* from spaces as a, members as b where a.SPACEID=b.SPACEID and a.TYPE=1 and b.USERID='$USERID' and b.DEVICEID='$DEVICEID' order by a.CREATED asc";

	private String createOptionsSql = "create table if not exists options (SPACEID varchar(40), OPTION longtext, VALUE longtext)";
	private String selectOptionsSql = "select OPTION,VALUE from options where SPACEID= '$SPACEID'";

	private String createMembersSql = "create table if not exists members (SPACEID varchar(40), USERID varchar(75), DEVICEID varchar(40), primary key(USERID, DEVICEID, SPACEID))";
	private String selectMembersSql = "select * from members where SPACEID= '$SPACEID'";
	private String deleteMemberSql = "delete from members where SPACEID= '$SPACEID' and USERID= '$USERID'";

	private String createSentSpacesSql = "create table if not exists sentspaces (SPACEID varchar(40), USERID varchar(75) , DEVICEID varchar(40), primary key(USERID, DEVICEID, SPACEID))";
	private String selectSentSpaceSql = "select USERID from sentspaces where SPACEID= '$SPACEID' and USERID= '$USERID' and DEVICEID= '$DEVICEID'";
	private String deleteSentSpaceSql = "delete from sentspaces where SPACEID= '$SPACEID' and USERID= '$USERID' and DEVICEID= '$DEVICEID'";

	private String createFilesSql = "create table if not exists files (SPACEID varchar(40), FILEID varchar(40), FILENAME longtext, SIZE bigint, URI longtext, OWNER varchar(75), STATUS tinyint, CREATED bigint)";
	private String selectSpaceFilesSql = "select * from files where SPACEID= '$SPACEID' order by CREATED asc";
	private String countSpaceFilesSql = "select count(files.FILEID) from files where files.SPACEID='$SPACEID'";
	private String selectUnsentFilesSql = "select * from files where not exists (SELECT SPACEID,FILEID,USERID,DEVICEID from xferlog where files.SPACEID=xferlog.SPACEID and files.FILEID=xferlog.FILEID and XFERLOG.USERID='$USERID' and XFERLOG.DEVICEID='$DEVICEID') and SPACEID='$SPACEID' order by CREATED asc limit $COUNT";
	private String selectFilesByStatusSql = "select * from files where SPACEID= '$SPACEID' and STATUS = $STATUS order by CREATED asc";
	private String selectFileSql = "select * from files where SPACEID= '$SPACEID' and FILEID= '$FILEID' limit 1";
	private String updateFileUriSql = "update files set STATUS=" + Byte.toString((byte) 23) + ",URI" + " ='$URI" + "' where FILEID" + " = '$FILEID" + "' and SPACEID" + " = '$SPACEID" + "'";
	private String selectOwnerFileSql = "select * from files where STATUS= 21 and OWNER= '$OWNER' order by CREATED asc limit 1";
	private String deleteFileSql = "delete from files where SPACEID= '$SPACEID' and FILEID= '$FILEID'";

	private String createXferLogSql = "create table if not exists xferlog (USERID varchar(75), SUBJECT longtext, SPACEID varchar(40), FILENAME longtext, FILEID varchar(40), STATUS tinyint, IP varchar(50), CREATED bigint , DEVICEID varchar(40))";
	private String selectXferLogsSql = "select * from xferlog where USERID LIKE '$USERID' and STATUS= $STATUS and CREATED> $AFTER and CREATED<= $BEFORE order by CREATED desc";
	private String selectSpaceXferLogsSql = "select * from xferlog where SPACEID= '$SPACEID' order by CREATED asc";

	public SpaceDatabase(Platform database) {
		this.database = database;
	}

	private void addDeviceIdColumns() {
		try {
			database.execute2("alter table members add DEVICEID VARCHAR(40)");
		} catch (Exception ignore) {
		}
		try {
			database.execute2("alter table xferlog add DEVICEID VARCHAR(40)");
		} catch (Exception ignore) {
		}
		try {
			database.execute2("alter table sentspaces add DEVICEID VARCHAR(40)");
		} catch (Exception ignore) {
		}
	}

	/**
	 * Creates database tables and indices if it does not exist.
	 */
	@Override
	public void start2() {
		try {
			database.execute2(createSpacesSql);
			database.execute2(createOptionsSql);
			database.execute2(createMembersSql);
			database.execute2(createSentSpacesSql);
			database.execute2(createFilesSql);
			database.execute2(createXferLogSql);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			database.execute2("create index if not exists index_spaces on spaces(SPACEID,PARENTSPACEID,OWNER,TYPE,CREATED)");
		} catch (Exception ignore) {
		}
		try {
			database.execute2("create index if not exists index_members on members(SPACEID,USERID)");
		} catch (Exception ignore) {
		}
		try {
			database.execute2("create index if not exists index_sentspaces on sentspaces(SPACEID,USERID)");
		} catch (Exception ignore) {
		}
		try {
			database.execute2("create index if not exists index_files on files(SPACEID,FILEID)");
		} catch (Exception ignore) {
		}
		try {
			database.execute2("create index if not exists index_xferlog on xferlog(USERID,SPACEID,FILEID,STATUS,IP ,CREATED)");
		} catch (Exception ignore) {
		}

		addDeviceIdColumns();
	}

	/**
	 * Adds a new space.
	 * 
	 * @param owner
	 *            The user who created/owns this space.
	 * @param subject
	 *            A short subject.
	 * @param description
	 *            A short description
	 * @param spaceId
	 *            The space id.
	 * @param type
	 *            The space type.
	 * @param timestamp
	 *            The timestamp of when this space is created.
	 * @return True if added, false otherwise.
	 */
	@Override
	public boolean recordSpace(String owner, String subject, String description, String spaceId, byte type, Date timestamp) {
		if (spaceId.length() > 40) {
			spaceId = spaceId.substring(0, 39);
		}

		// avoid duplicate
		Map map = getSpaceDetails(spaceId);
		if (!map.isEmpty()) {
			return false;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("insert into spaces");
		sb.append(space).append(openParen);
		sb.append("OWNER").append(comma);
		sb.append("SUBJECT").append(comma);
		sb.append("DESCRIPTION").append(comma);
		sb.append("SPACEID").append(comma);
		sb.append("TYPE").append(comma);
		sb.append("CREATED").append(closeParen);

		sb.append(space).append(" VALUES ").append(openParen);
		sb.append(quote).append(escapeQuotes(owner)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(subject)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(description)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(spaceId)).append(quote).append(comma);
		sb.append(quote).append(type).append(quote).append(comma);
		sb.append(timestamp.getTime()).append(closeParen);

		try {
			database.execute2(sb.toString());
		} catch (Throwable t) {
			throw new RuntimeException("Unable to add space:" + subject + ", id:" + spaceId + ", err" + t.getMessage());
		}

		return true;
	}

	/**
	 * Gets a list of spaces according to the requested type.
	 * 
	 * @param type
	 *            The space type.
	 * @return A list of spaces.
	 */
	@Override
	public List listSpacesByType(byte type) {
		return query(selectSpacesByTypeSql.replace("$TYPE", Byte.toString(type)));
	}

	/**
	 * Gets a space with the requested id.
	 * 
	 * @param id
	 *            The space id.
	 * @return The space found or an empty map.
	 */
	@Override
	public Map getSpaceDetails(String id) {
		List list = query(selectSpaceByIdSql.replace("$SPACEID", escapeQuotes(id)));

		if (list.isEmpty()) {
			return emptyMap;
		}

		return (Map) list.get(0);
	}

	/**
	 * Deletes a space with the specified id, together with its files and
	 * members.
	 * 
	 * @param id
	 *            The space id.
	 */
	@Override
	public void removeSpace(String id, boolean force) {
		try {
			Iterator it;
			for (it = getSpaceFiles(id).iterator(); it.hasNext();) {
				Map map = (Map) it.next();
				removeFile(id, (String) map.get("FILEID"));
			}

			List members = getDevices(id);
			for (Iterator m = members.iterator(); m.hasNext();) {
				Map user = (Map) m.next();

				try {
					database.execute2(deleteMemberSql.replace("$SPACEID", escapeQuotes(id)).replace("$USERID", escapeQuotes((String) user.get("USERID"))));
				} catch (Exception ignore) {
				}
			}

			database.execute2(deleteSpaceSql.replace("$SPACEID", escapeQuotes(id)));
		} catch (Exception ignore) {
		}
	}

	/**
	 * Adds a space option.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param option
	 *            The option variable.
	 * @param value
	 *            The option value.
	 */
	@Override
	public void addOption(String spaceId, String option, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("insert into options");
		sb.append(space).append(openParen);
		sb.append("SPACEID").append(comma);
		sb.append("OPTION").append(comma);
		sb.append("VALUE").append(closeParen);

		sb.append(space).append(" VALUES ").append(openParen);
		sb.append(quote).append(escapeQuotes(spaceId)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(option)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(value)).append(quote).append(closeParen);

		try {
			database.execute2(sb.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Gets all options for the specified space.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @return A map object containing all options.
	 */
	@Override
	public Map getSpaceOptions(String spaceId) {
		List list = query(selectOptionsSql.replace("$SPACEID", escapeQuotes(spaceId)));

		if (list.isEmpty()) {
			return emptyMap;
		}

		Map options = new HashMap();
		for (Iterator i = list.iterator(); i.hasNext();) {
			Map o = (Map) i.next();
			options.put(o.get("OPTION"), o.get("VALUE"));
		}
		return options;
	}

	/**
	 * Updates the space time to current;
	 * 
	 * @param spaceId
	 *            The space id.
	 */
	@Override
	public void refreshSpace(String spaceId) {
		Date date = new Date();
		try {
			database.execute2(updateSpaceTimeSql.replace("$SPACEID", escapeQuotes(spaceId)).replace("$CREATED", Long.toString(date.getTime())));
		} catch (Exception ignore) {
		}
	}

	/**
	 * Adds a space member.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param email
	 *            The email address of the member.
	 * @param deviceId
	 *            The deviceid
	 */
	@Override
	public void addDevice(String spaceId, String email, String deviceId) {
		StringBuilder sb = new StringBuilder();
		sb.append("insert into members");
		sb.append(space).append(openParen);
		sb.append("SPACEID").append(comma);
		sb.append("USERID").append(comma);
		sb.append("DEVICEID").append(closeParen);

		sb.append(space).append(" VALUES ");
		sb.append(openParen).append(quote).append(escapeQuotes(spaceId)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(email)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(deviceId)).append(quote).append(closeParen);

		try {
			database.execute2(sb.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes a space member.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param userId
	 *            The name of the member to be removed.
	 * @param deviceid
	 *            The device id
	 */
	@Override
	public void removeDevice(String spaceId, String userId, String deviceid) {
		String sql = "delete from members where SPACEID='" + escapeQuotes(spaceId) + "' and " + "USERID='" + escapeQuotes(userId) + "' and DEVICEID" + "='" + escapeQuotes(deviceid) + "'";
		try {
			database.execute2(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update device id for a member
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param userId
	 *            The name of the member.
	 * @param deviceId
	 *            The device id
	 */
	@Override
	public void assignDevice(String spaceId, String userId, String deviceId) {
		try {
			String sql = "update members set DEVICEID='" + escapeQuotes(deviceId) + "' where SPACEID" + " = '" + escapeQuotes(spaceId) + "' and USERID" + "='" + escapeQuotes(userId) + "'";
			database.execute2(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * Gets all members for the specified space id.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @return A list of members.
	 */
	@Override
	public List getDevices(String spaceId) {
		List list = query(selectMembersSql.replace("$SPACEID", escapeQuotes(spaceId)));

		if (list.isEmpty()) {
			return emptyList;
		}

		return list;
	}

	/**
	 * Gets all spaces that member is in and that were not yet sent to the
	 * member's device.
	 * 
	 * @param userId
	 *            The user id of the member.
	 * @return A list of spaces.
	 */
	@Override
	public List listUnsentSpaces(String userId, String deviceid) {
		List spaces = query(selectUserSpacesSql.replace("$USERID", escapeQuotes(userId)).replace("$DEVICEID", escapeQuotes(deviceid)));
		String spaceId;
		List filtered = new LinkedList();
		for (Iterator i = spaces.iterator(); i.hasNext();) {
			Map map = (Map) i.next();
			spaceId = (String) map.get("SPACEID");
			if (!isSendCompleted(spaceId, userId, deviceid)) {
				filtered.add(map);
			}
		}
		return filtered;
	}

	/**
	 * Adds a new file for transfer delivery.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param fileId
	 *            The file id.
	 * @param filename
	 *            The file name.
	 * @param size
	 *            The file size.
	 * @param fileUri
	 *            The file uri.
	 * @param timestamp
	 *            The file timestamp.
	 * @param owner
	 *            The user who transmitted this file.
	 * @param status
	 *            The file status.
	 * @return True if the file is added or already exists, false if adding failed.
	 */
	@Override
	public boolean recordFileTransfer(String spaceId, String fileId, String filename, long size, String fileUri, long timestamp, String owner, byte status) {
		if (refreshFile(spaceId, fileId, size, fileUri, timestamp, status)) {
			return true;
		}

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("insert into files");
			sb.append(space).append(openParen);

			sb.append("SPACEID").append(comma);
			sb.append("FILEID").append(comma);
			sb.append("FILENAME").append(comma);
			sb.append("SIZE").append(comma);
			sb.append("URI").append(comma);
			sb.append("OWNER").append(comma);
			sb.append("STATUS").append(comma);
			sb.append("CREATED").append(closeParen);

			sb.append(space).append(" VALUES ").append(openParen);
			sb.append(quote).append(escapeQuotes(spaceId)).append(quote).append(comma);
			sb.append(quote).append(escapeQuotes(fileId)).append(quote).append(comma);
			sb.append(quote).append(escapeQuotes(filename)).append(quote).append(comma);
			sb.append(size).append(comma);
			sb.append(quote).append(escapeQuotes(fileUri)).append(quote).append(comma);
			sb.append(quote).append(escapeQuotes(owner)).append(quote).append(comma);
			sb.append(status).append(comma);
			sb.append(timestamp).append(closeParen);

			database.execute2(sb.toString());
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	// Modifies an entry if exists but have a different fileId or size or
	// status.
	private boolean refreshFile(String spaceId, String fileId, long size, String uri, long timestamp, byte status) {
		try {
			String sql = "select * from files where SPACEID='" + escapeQuotes(spaceId) + "' and URI" + "='" + escapeQuotes(uri) + "'";
			List list = database.queryList(sql);
			if (!list.isEmpty()) {
				Map map = (Map) list.get(0);
				long oldSize = Long.parseLong(((String) map.get("SIZE")).toString());
				long oldTimestamp = Long.parseLong(((String) map.get("CREATED")).toString());
				byte oldStatus = Byte.parseByte(((String) map.get("STATUS")).toString());
				if (oldSize != size || oldStatus != status || ((oldTimestamp != timestamp) && !((String) map.get("FILEID")).equalsIgnoreCase(fileId))) {
					sql = "update files set CREATED=" + timestamp + ", SIZE" + "=" + size + ", STATUS" + "=" + status + ", FILEID" + "='"
							+ escapeQuotes(fileId) + "' where SPACEID" + " = '" + escapeQuotes(spaceId) + "' and FILEID" + "='" + escapeQuotes((String) map.get("FILEID")) + "'";
					database.execute2(sql);
				}
				return true;
			}
		} catch (Exception ignore) {
		}

		return false;
	}

	/**
	 * Deletes a file.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param fileId
	 *            The file id.
	 */
	@Override
	public void removeFile(String spaceId, String fileId) {
		try {
			database.execute2(deleteFileSql.replace("$SPACEID", escapeQuotes(spaceId)).replace("$FILEID", escapeQuotes(fileId)));
		} catch (Exception ignore) {
		}
	}

	/**
	 * Gets all added files.
	 * 
	 * @param spaceId
	 *            The space id
	 * @return A list of files.
	 */
	@Override
	public List getSpaceFiles(String spaceId) {
		return query(selectSpaceFilesSql.replace("$SPACEID", escapeQuotes(spaceId)));
	}

	/**
	 * Gets all files count.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @return The number of files, 0 on failure.
	 */
	@Override
	public int getFileCount(String spaceId) {
		int count = 0;
		try {
			count = database.queryCount(countSpaceFilesSql.replace("$SPACEID", escapeQuotes(spaceId)));
		} catch (Exception e) {
		}
		return count;
	}

	/**
	 * Gets files not yet transferred to a device.
	 * 
	 * @param spaceId
	 *            The space id
	 * @param userid
	 *            user id
	 * @param deviceId
	 *            device id
	 * @param count
	 *            The maximum number of files.
	 * @return A list of files.
	 */
	@Override
	public List listFiles(String spaceId, String userid, String deviceId, int count) {
		return query(selectUnsentFilesSql.replace("$SPACEID", escapeQuotes(spaceId)).replace("$USERID", escapeQuotes(userid)).replace("$DEVICEID", escapeQuotes(deviceId))
				.replace("$COUNT", count + ""));
	}

	/**
	 * Gets all files with the specified status and space id.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param status
	 *            The file status.
	 * @return A list of files.
	 */
	@Override
	public List listFilesByStatus(String spaceId, byte status) {
		return query(selectFilesByStatusSql.replace("$SPACEID", escapeQuotes(spaceId)).replace("$STATUS", Byte.toString(status)));
	}

	/**
	 * Gets a file of the specified space id.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param fileId
	 *            The file id.
	 * @return A file map or an empty map if not found.
	 */
	@Override
	public Map getFileDetails(String spaceId, String fileId) {
		List list = query(selectFileSql.replace("$SPACEID", escapeQuotes(spaceId)).replace("$FILEID", escapeQuotes(fileId)));

		if (list.isEmpty()) {
			return emptyMap;
		}

		return (Map) list.get(0);
	}

	/**
	 * Sets a file uri, the file status is updated also.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param fileId
	 *            The file id.
	 * @param fileUri
	 *            The file uri.
	 */
	@Override
	public void setFileUri(String spaceId, String fileId, String fileUri) {
		try {
			database.execute2(updateFileUriSql.replace("$URI", escapeQuotes(fileUri)).replace("$SPACEID", escapeQuotes(spaceId)).replace("$FILEID", escapeQuotes(fileId)));
		} catch (Exception ignore) {
		}
	}

	/**
	 * Adds a new xferlog. A message has been sent to or received from the
	 * address with the specified delivery status.
	 * 
	 * @param address
	 *            The address.
	 * @param deviceid
	 *            The device id.
	 * @param subject
	 *            The message subject.
	 * @param spaceId
	 *            The space id.
	 * @param filename
	 *            The filename or filenames.
	 * @param fileId
	 *            The file id.
	 * @param status
	 *            The delivery status.
	 * @param ip
	 *            The remote ip address where the address receives this message.
	 * @param timestamp
	 *            The operation timestamp.
	 */
	@Override
	public void recordHistory(String address, String deviceid, String subject, String spaceId, String filename, String fileId, byte status, String ip,
			Date timestamp) {
		StringBuilder sb = new StringBuilder();
		sb.append("insert into xferlog");
		sb.append(space).append(openParen);

		sb.append("USERID").append(comma);
		sb.append("DEVICEID").append(comma);
		sb.append("SUBJECT").append(comma);
		sb.append("SPACEID").append(comma);
		sb.append("FILENAME").append(comma);
		sb.append("FILEID").append(comma);
		sb.append("STATUS").append(comma);
		sb.append("IP").append(comma);
		sb.append("CREATED").append(closeParen);

		sb.append(space).append(" VALUES ").append(openParen);
		sb.append(quote).append(escapeQuotes(address)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(deviceid)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(subject)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(spaceId)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(filename)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(fileId)).append(quote).append(comma);
		sb.append(status).append(comma);
		sb.append(quote).append(escapeQuotes(ip)).append(quote).append(comma);

		sb.append(timestamp.getTime()).append(closeParen);

		try {
			database.execute2(sb.toString());
		} catch (Exception ignore) {
		}
	}

	/**
	 * Gets all xferlogs.
	 * 
	 * @param status
	 *            The delivery status.
	 * @param address
	 *            The address, or "Anyone" for all addresses.
	 * @param after
	 *            Selects messages after this date.
	 * @param before
	 *            Selects messages before this date.
	 * @return A list of xferlogs.
	 */
	@Override
	public List listHistory(byte status, String address, Date after, Date before) {
		if (address.equalsIgnoreCase("Anyone")) {
			address = "%";
		}

		List list = query(selectXferLogsSql.replace("$USERID", escapeQuotes(address)).replace("$STATUS", Byte.toString(status)).replace("$AFTER", Long.toString(after.getTime()))
				.replace("$BEFORE", Long.toString(before.getTime())));

		if (list.isEmpty()) {
			return emptyList;
		}

		return list;
	}

	/**
	 * Gets all xferlogs of a space.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @return A list of xferlogs.
	 */
	@Override
	public List listSpaceHistory(String spaceId) {
		List list = query(selectSpaceXferLogsSql.replace("$SPACEID", escapeQuotes(spaceId)));

		if (list.isEmpty()) {
			return emptyList;
		}

		return list;
	}

	/**
	 * Gets the oldest file with status 21 of the specified owner, together
	 * with the subject of its space.
	 * 
	 * @param owner
	 *            The file owner.
	 * @return A file map or an empty map if not found.
	 */
	@Override
	public Map getPendingFile(String owner) {
		List list = query(selectOwnerFileSql.replace("$OWNER", escapeQuotes(owner)));

		if (list.isEmpty()) {
			return emptyMap;
		}

		Map map = (Map) list.get(0);

		// get space id and subject
		Map space = getSpaceDetails((String) map.get("SPACEID"));
		map.put("SUBJECT", space.get("SUBJECT"));
		map.put("SPACEID", space.get("SPACEID"));

		return map;
	}

	/**
	 * Add the space as being added to recipient, so that there won't be
	 * duplicates.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param recipient
	 *            The recipient userId.
	 */
	@Override
	public void addSendCompleted(String spaceId, String recipient, String deviceid) {
		if (deviceid == null) {
			deviceid = "*";
		}
		try {
			if (isSendCompleted(spaceId, recipient, deviceid)) {
				return;
			}
		} catch (Exception ignored) {
		}

		StringBuilder sb = new StringBuilder();
		sb.append("insert into sentspaces");
		sb.append(space).append(openParen);
		sb.append("SPACEID").append(comma);
		sb.append("USERID").append(comma);
		sb.append("DEVICEID").append(closeParen);

		sb.append(space).append(" VALUES ").append(openParen);
		sb.append(quote).append(escapeQuotes(spaceId)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(recipient)).append(quote).append(comma);
		sb.append(quote).append(escapeQuotes(deviceid)).append(quote).append(closeParen);

		try {
			database.execute2(sb.toString());
		} catch (Exception ignore) {
		}
	}

	/**
	 * Checks recipient has received a space with the same id;
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param recipient
	 *            The recipient userId.
	 * @return True if sent, false otherwise.
	 */
	@Override
	public boolean isSendCompleted(String spaceId, String recipient, String deviceid) {
		if (deviceid == null) {
			deviceid = "*";
		}
		List list = query(selectSentSpaceSql.replace("$USERID", escapeQuotes(recipient)).replace("$SPACEID", escapeQuotes(spaceId)).replace("$DEVICEID", escapeQuotes(deviceid)));
		if (list.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * Deletes a sent space record.
	 * 
	 * @param spaceId
	 *            The space id.
	 * @param recipient
	 *            The recipient userId.
	 */
	@Override
	public void removeSentSpace(String spaceId, String recipient, String deviceid) {
		if (deviceid == null) {
			deviceid = "*";
		}
		try {
			database.execute2(deleteSentSpaceSql.replace("$SPACEID", escapeQuotes(spaceId)).replace("$USERID", escapeQuotes(recipient)).replace("$DEVICEID", escapeQuotes(deviceid)));
		} catch (Exception ignore) {
		}
	}

	private static String escapeQuotes(String text) {
		try {
			StringBuilder sb = new StringBuilder();

			if (text == null || text.length() <= 0 || text.indexOf('\'') == -1) {

				sb.append(text);
			} else {
				int len = text.length();

				for (int i = 0; i < len; i++) {
					char ch = text.charAt(i);

					if (ch == '\'') {

						sb.append('\'');
					}

					sb.append(ch);
				}
			}

			return sb.toString();
		} catch (Exception e) {
			return text;
		}
	}

	private List query(String sql) {
		try {
			return database.queryList(sql);
		} catch (Exception e) {
			EldanexService.getInstance().log("query failed." + "err:" + e.getMessage() + "\n" + sql, LogLevel.SEVERE);
		}

		return emptyList;
	}

	/**
	 * Gets the given files that belong to spaces of the recipients.
	 * 
	 * @param recipients
	 *            A map of device id to user id.
	 * @param files
	 *            The files to look up.
	 * @return The matching files.
	 */
	@Override
	public Collection findSentFiles(Map recipients, List files) {
		final String statement = "select distinct b.* from members as a, files as b where (a.SPACEID=b.SPACEID and a.USERID='$USER' and a.DEVICEID='$DEVICE') and ($FILEIDS)";
		Collection list = new HashSet();
		StringBuilder sb = new StringBuilder();

		for (Iterator i = files.listIterator(); i.hasNext();) {
			Map map = (Map) i.next();
			sb.append("(");
			sb.append("b.FILEID = '").append(escapeQuotes((String) map.get("FILEID"))).append("'");
			sb.append(")");
			if (i.hasNext()) {
				sb.append(" OR ");
			}
		}

		String user;
		for (Iterator p = recipients.keySet().iterator(); p.hasNext();) {
			user = (String) p.next();
			list.addAll(query(statement.replace("$FILEIDS", sb.toString()).replace("$USER", escapeQuotes((String) recipients.get(user))).replace("$DEVICE", escapeQuotes(user))));
		}
		return list;
	}
}
