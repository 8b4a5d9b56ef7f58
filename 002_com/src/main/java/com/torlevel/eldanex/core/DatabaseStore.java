package com.torlevel.eldanex.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class DatabaseStore implements EldanexService {
	private String space=" ";
	private String comma=",";
	private String openParen="(";
	private String closeParen=")";
	private String quote="'";
	private DataStore executor;

	private static final String spaceTable=spacesTag;
	private static final String settingTable=optionsTag;
	private static final String userDeviceTable=membersTag;
	private static final String shareTable=sentSpaces;
	private static final String fileTable=filesTag;
	private static final String eventTable=xferLog;
	private static final String createKeyword = createSql;
	private static final String selectKeyword = selectSql;
	private static final String deleteKeyword = deleteSql;
	private static final String updateKeyword= updateSql;
	private static final String indexKeyword=indexSql;
	private static final String alterKeyword=alterSql;
	private static final String tableKeyword = tableSql;
	private static final String varcharType =varcharSql;
	private static final String intType =longtextSql;
	private static final String longType=bigintSql;
	private static final String byteType=tinyintSql;
	private static final String fromKeyword=fromSql;
	private static final String whereKeyword =whereSql;

	private String createSpaceSql = createKeyword + " " + tableKeyword + " if not exists "+spaceTable+" (" 
	+ spaceId+ " " + varcharType + "(40), "
	+ parentSpaceId+ " " + varcharType + "(40), "
	+ owner  + " " + varcharType + "(75), "	
	+ subject + " " + intType + ", " 
	+ description + " " + intType + ", " 
	+ type + " " + byteType + ", " 
	+ created + " " + longType + ", " 
	+ "primary key("+spaceId+"))";

	private String spacesByTypeSql = selectKeyword + " * " + fromKeyword + " " + spaceTable + " " + whereKeyword + " " + type + "= $"
			+ type + " order by " + created + " desc";

	private String spaceByIdSql = selectKeyword + " * " + fromKeyword + " " + spaceTable + " " + whereKeyword + " " + spaceId + "= '$"
			+ spaceId + "' order by " + created + " asc";

	private String deleteSpaceSql = deleteKeyword + " " + fromKeyword + " " + spaceTable + " " + whereKeyword+ " "+ spaceId + "= '$" + spaceId+"'";

	private String touchSpaceSql = updateKeyword + " " + spaceTable + " set " + created + "=$"+ created + " " + whereKeyword + " " 
	+ spaceId +" = '$" +spaceId+ "'";
	
	private String sharedSpacesSql = selectKeyword
			+ " distinct a.* "
			+ fromKeyword
			+ " "
			+ spaceTable
			+ " as a, "
			+ userDeviceTable
			+ " as b "
			+ whereKeyword
			+ " a."
			+ spaceId
			+ "=b."
			+ spaceId
			+ " and a."
			+ type
			+ "=1"
			+ " and b."
			+ userId
			+ "='$"
			+ userId
			+ "' and b." 
			+ deviceId
			+ "='$"
			+ deviceId+"'";

	private String createSettingSql = createKeyword + " " + tableKeyword + " if not exists "+settingTable+" ("
	+ spaceId+ " " + varcharType + "(40), " 
	+ statusFlow + " " + intType + ", "
	+ value + " " + intType + ")";

	private String settingsSql = selectKeyword + " " + statusFlow + "," + value + " " + fromKeyword + " " + settingTable + " " + whereKeyword + " " + spaceId
			+ "= '$" + spaceId + "'";

	private String deleteSettingSql = deleteKeyword + " " + fromKeyword + " " + settingTable + " " + whereKeyword + " "+spaceId + "= '$" + spaceId+"'";

	private String createUserDeviceSql = createKeyword + " "+tableKeyword+" if not exists "+userDeviceTable+ " ("
	+ spaceId + " " + varcharType + "(40), "
	+ userId + " " + varcharType + "(75), "
	+ deviceId + " " + varcharType + "(40), " 
	+ "primary key("+userId+", "+deviceId+", "+spaceId+"))";

	private String userDevicesSql = selectKeyword + " * " + fromKeyword + " " + userDeviceTable + " " + whereKeyword + " " + spaceId + "= '$"
	+ spaceId + "'";

	private String deleteUserDeviceSql = deleteKeyword + " " + fromKeyword + " " + userDeviceTable + " " + whereKeyword + " "+spaceId + "= '$" + spaceId+"' and "+userId+"= '$"+userId+"'";

	private String createShareSql = createKeyword + " "+tableKeyword+" if not exists "+shareTable+ " ("+spaceId + " " + varcharType + "(40), " 
	+ userId + " " + varcharType + "(75) , "
	+ deviceId + " " + varcharType + "(40), " 
	+ "primary key("+userId+", "+deviceId+", "+spaceId+"))";

	private String shareLikeSql = selectKeyword+" " + userId + " " + fromKeyword + " " + shareTable+ " " + whereKeyword + " " + spaceId+ 
			"= '$" + spaceId + "' and " + userId + "= '$"+ userId + "' and "+deviceId+" LIKE '$"+deviceId+"'";

	private String deleteShareSql = deleteKeyword + " " + fromKeyword + " " + shareTable + " " + whereKeyword + " "+spaceId + "= '$" + spaceId+"' and "
	+userId+"= '$"+userId+"' and "+deviceId+"= '$"+deviceId+"'";

	private String createFileSql = createKeyword + " " + tableKeyword + " if not exists "+fileTable+" (" 
	+ spaceId + " " + varcharType+ "(40), "
	+ fileId + " " + varcharType + "(40), "
	+ fileName + " " + intType + ", "
	+ deviceSize + " " + longType + ", "
	+ uri  + " " + intType + ", "
	+ owner + " " + varcharType + "(75), "
	+ mimeType + " " + byteType + ", " 
	+ created + " " + longType+", "
	+ uriId +" "+ varcharType+"(40), "+"primary key("+spaceId+", "+fileId+"))";

	private String filesSql = selectKeyword + " * " + fromKeyword + " "+fileTable+" "+ whereKeyword + " "+spaceId+ "= '$" + spaceId 
	+ "' order by " + created+" asc";

	private String unreadFilesSql = selectKeyword + " * "+fromKeyword+" " + fileTable + " "+whereKeyword+" not exists (SELECT "+spaceId+","+fileId+","+userId+","+deviceId+
	" " + fromKeyword + " " + eventTable +" "+whereKeyword + " "+fileTable+"."+spaceId+"="+eventTable+"."+spaceId + " and "+fileTable+"."+fileId+"="+eventTable+"."+fileId
	+" and "+eventTable+"."+userId+"='$"+userId+"' and "+eventTable+"."+deviceId+"='$"+deviceId+"') and "+spaceId+"='$"+spaceId
	+"' order by " + created+" asc limit $"+count;
	
	private String filesByTypeSql= selectKeyword + " * "+fromKeyword+" " + fileTable + " "+whereKeyword+" "+spaceId+ "= '$" + spaceId
	+ "' and "+mimeType+" = $" + mimeType +" order by " + created+" asc";

	private String updateFileSql =updateKeyword+" " + fileTable+" set "+mimeType+"="+Byte.toString((byte) 23)+","+uri+" ='$"+uri+"' "+whereKeyword+" "+fileId+ " = '$" 
	+fileId+"' and "+spaceId+" = '$" +spaceId+"'";
	
	private String latestFileSql = selectKeyword + " * "+fromKeyword+" "+fileTable+" " 
	+ whereKeyword+" "+mimeType+"= 21 and "
	+owner+"= '$"+owner+"' order by "+created+" asc limit 1";

	private String deleteFileSql = deleteKeyword + " " + fromKeyword + " " + fileTable + " " 
	+ whereKeyword + " "+spaceId + "= '$" 
	+ spaceId + "' and "+fileId+ "= '$" + fileId+"'";

	private String createEventSql = createKeyword + " " + tableKeyword + " if not exists "+eventTable+" (" 
	+ userId + " " + varcharType + "(75), "
	+ subject + " " + intType + ", " 
	+ spaceId + " " + varcharType + "(40), " 
	+ fileName + " " + intType + ", " 
	+ fileId + " " + varcharType + "(40), "
	+ mimeType + " " + byteType + ", " 
	+ ip + " " + varcharType + "(50), " 
	+ created + " " + longType+" , " 
	+ deviceId + " " + varcharType+"(40))";

	private String selectTransfersSql = selectKeyword + " * "+fromKeyword+" " + eventTable+ " " + whereKeyword + " "
	+userId+ " LIKE '$"+userId+"' and "+mimeType+"= $" + mimeType +" and "+created+"> $AFTER and "+created+"<= $BEFORE order by " + created + " desc";
	
	private String eventsSql = selectKeyword + " * "+fromKeyword+" " + eventTable+ " " + whereKeyword + " "+spaceId
	+ "= '$" + spaceId + "' order by " + created+" asc";

	private final Map emptyMap=new HashMap(0);
	private final List emptyList=new ArrayList(0);
	

	public DatabaseStore(DataStore executor) {
		String totalUploadsSql = selectKeyword
				+ " count("
				+ fileTable
				+ "."
				+ fileId
				+ ") "
				+ fromKeyword
				+ " "
				+ fileTable
				+ " "
				+ whereKeyword
				+ " "
				+ fileTable
				+ "."
				+ spaceId
				+ "='$"
				+ spaceId + "'";
		String eventsByTypeSql = selectKeyword + " * "+fromKeyword+" " + eventTable+ " " + whereKeyword + " "
		+mimeType+ "= $" + mimeType +" and "+created+"> $"+ created + " order by " + created + " desc";
		this.executor=executor;
	}
	
	/*
	*Adds a space record unless one with the same id exists.
	*@param userId
	*	The owner of the space.
	*@param title
	*	 The title of the space.
	*@param detail
	*	 A short description for space.
	*@param id
	*	Unique id for space, cut to 39 characters when longer than 40.
	*@param mimeType
	*	The type of the space.
	*@param modified 
	*	Stored as the creation time of the space.
	*@return true if the record was added, false if the space exists.
	*/
	@Override
	public final boolean saveRecord(String userId, String title, String detail, String id, byte mimeType, Date modified) {
		if(id.length()>40){
			id=id.substring(0, 39);
		}
		Map space = getSpaceInfo(id);

		if (space.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			builder.append("insert into ").append(spaceTable);
			builder.append(this.space).append(openParen).append(owner).append(comma).append(subject).append(comma).append(description)
					.append(comma).append(spaceId).append(comma).append(type).append(comma).append(created).append(closeParen);
			builder.append(this.space).append(" VALUES ").append(openParen).append(quote)
			.append(escapeQuotes(userId)).append(quote).append(comma).append(quote).append(escapeQuotes(title)).append(quote)
					.append(comma).append(quote).append(escapeQuotes(detail)).append(quote).append(comma).append(quote).append(escapeQuotes(id))
					.append(quote).append(comma).append(quote).append(mimeType).append(quote).append(comma).append(modified.getTime())
					.append(closeParen);
			try {
				executor.execute2(builder.toString());
				return true;
			}
			catch (Throwable e) {
				throw new RuntimeException("Unable to add space:" + title + ", id:" + id+", err"+e.getMessage());
			}
		}
		return false;
	}

	/*
	*
	*Returns the spaces of the given type, newest first.
	*@param mimeType 
	*	The type of the spaces.
	*/
	@Override
	public final List listByType(byte mimeType) {
		String query=spacesByTypeSql.replace("$" + type, Byte.toString(mimeType));
		return query(query);

	}

	/*
	*Gets a space record given its id, or an empty map.
	*@param id.
	*/
	@Override
	public final Map getSpaceInfo(String id) {

		String query=spaceByIdSql.replace("$" + spaceId, escapeQuotes(id));
		final List spaces = query(query);
		if (spaces.isEmpty())
			return emptyMap;
		else
			return (Map) spaces.get(0);

	}
	
	/*
	* Creates the tables and indexes if missing, and adds columns
	* and keys to tables that lack them.
	*/
	@Override
	public final void purgeAll(){

		try {
			executor.execute2(createSpaceSql);
			executor.execute2(createSettingSql);
			executor.execute2(createUserDeviceSql);
			executor.execute2(createShareSql);
			executor.execute2(createFileSql);
			executor.execute2(createEventSql);
		} catch (Throwable e) {
			
		}
		
		// These fail where the column or key already exists.
		try {
			executor.execute2(alterKeyword +"  " + tableKeyword + " " + userDeviceTable + " add " + deviceId + " " + varcharType + "(40)");			
		} catch (Throwable e) {
			
		}		
		try {
			executor.execute2(alterKeyword +"  " + tableKeyword + " " + eventTable + " add " + deviceId + " " + varcharType + "(40)");			
		} catch (Throwable e) {
			
		}		
		try {
			executor.execute2(alterKeyword +"  " + tableKeyword + " " + shareTable + " add " + deviceId + " " + varcharType + "(40)");			
		} catch (Throwable e) {
			
		}	
		try {
			executor.execute2(alterKeyword +"  " + tableKeyword + " " + fileTable + " add " + uriId + " " + varcharType + "(40)");			
		} catch (Throwable e) {
			
		}		
		try {
			executor.execute2(alterKeyword +"  " + tableKeyword + " " + fileTable + " add primary key("+spaceId+", "+fileId+")");			
		} catch (Throwable e) {
			
		}
		try {
			executor.execute2(createKeyword + " " + indexKeyword + " if not exists " + "index_" + spaceTable + " on " + spaceTable + "("
					+ spaceId + ","+ parentSpaceId  + "," + owner + "," + type + "," + created + ")");
		} catch (Exception e) {
							
		}
		try {
			executor.execute2(createKeyword + " " + indexKeyword + " if not exists " + "index_" + userDeviceTable + " on " +userDeviceTable + "("
					+ spaceId + "," + userId + ")");			
		} catch (Exception e) {
						
		}
		try {
			executor.execute2(createKeyword + " " + indexKeyword + " if not exists " + "index_" + shareTable + " on " +shareTable + "("
					+ spaceId + "," + userId + ")");			
		} catch (Exception e) {
								
		}
		try {
			executor.execute2(createKeyword + " " + indexKeyword + " if not exists " + "index_" + fileTable +"_"+spaceId+"_"+fileId + " on " + fileTable + "("
					+ spaceId + "," + fileId  + ")");
		} catch (Exception e) {
						
		}
		try {
			executor.execute2(createKeyword + " " + indexKeyword + " if not exists " + "index_" + eventTable + " on " + eventTable + "("
					+ userId + "," + spaceId + ","+ fileId + "," + mimeType + "," + ip + " ,"+ created+ ")");
		} catch (Exception e) {
						
		}
		
		try {
			executor.execute2(createKeyword + " " + indexKeyword + " if not exists " + "index_" + fileTable +"_"+spaceId+"_"+uriId + " on " + fileTable + "("
					+ spaceId + "," + uriId  + ")");			
		} catch (Exception e) {	
											
		}
		
		try {
			executor.execute2(createKeyword + " " + indexKeyword + " if not exists " + "index_" + fileTable + "_"+spaceId + " on " + fileTable + "("
					+ spaceId + ")");
		} catch (Exception e) {
			
		}
		
		try {
			executor.execute2(createKeyword + " " + indexKeyword + " if not exists " + "index_" + fileTable + "_" + mimeType+ "_" + owner  + " on " + fileTable + "("
					+ mimeType + "," + owner + "," + created+")");
		} catch (Exception e) {
			
		}
	}
	
	/*
	*Deletes a space together with its files and its user and device entries.
	*@param id
	*	The id of the space.
	*@param staged
	*	Not used.
	*/
	@Override
	public final void setFlag(String id, boolean staged) {
		try {
			List metalist = fetchAll(id);
			for (Iterator it = metalist.iterator(); it.hasNext();) {
				Map rec = (Map) it.next();

				setOwner(id, (String) rec.get(fileId));
			}
			
			List list = listForSpace(id);
			for (Iterator it = list.iterator(); it.hasNext();) {
				Map recSpace = (Map) it.next();
				try {
				executor.execute2(deleteUserDeviceSql.replace("$" + spaceId, escapeQuotes(id)).replace("$" + userId, escapeQuotes(((CharSequence)recSpace.get(userId)).toString())));
				} catch (Exception e) {
										
				}
			}
			
			executor.execute2(deleteSpaceSql.replace("$" + spaceId, escapeQuotes(id)));
		} catch (Exception e) {
			return;
		}
	}
	
	/*
	*Inserts a setting.
	*@param space
	*	The space the setting belongs to.
	*@param name
	*	The name of the setting.
	*@param data
	*	The value of the setting.
	*
	*/
	@Override
	public final void insertRecord(String space, String name, String data){
		StringBuilder builder = new StringBuilder();
		builder.append("insert into ").append(settingTable);
		builder.append(this.space).append(openParen).append(spaceId).append(comma).append(statusFlow).append(comma).append(value).append(closeParen);
		builder.append(this.space).append(" VALUES ").append(openParen).append(quote).append(escapeQuotes(space)).append(quote).append(comma).append(quote).append(escapeQuotes(name))
				.append(quote).append(comma).append(quote).append(escapeQuotes(data)).append(quote).append(closeParen);
		try {
			executor.execute2(builder.toString());
		} catch (Exception e) {
			return;
		}
	}
	
	/*
	* Inserts or replaces a setting, keyed by space and name.
	* @param space
	* The space the setting belongs to.
	* @param name
	* The name of the setting.
	* @param data
	*  The value of the setting.
	*/
	@Override
	public final void updateRecord(String space, String name, String data){				
		String query = 	  "merge into "+settingTable
			+"(" + spaceId + "," + statusFlow + "," + value + ") key(" + spaceId + "," + statusFlow + ") values('"
			+escapeQuotes(space)+"','"+escapeQuotes(name)+"','"+escapeQuotes(data)+"')";
		
		try {
			executor.execute2(query);
		} catch (Exception e) {
			return;
		}

	}
	
	/*
	* Deletes the settings of a space.
	*/
	@Override
	public final void deleteById(String space) {
		try {
			executor.execute2(deleteSettingSql.replace("$" + spaceId, escapeQuotes(space)));
		} catch (Exception e) {
			return;
		}

	}
	
	/*
	* Returns the settings of a space as a map
	* from name to value.
	* @param space
	* The space the settings belong to.
	*/
	@Override
	public final Map loadMap(String space) {
		List metalist = query(settingsSql.replace("$" + spaceId, escapeQuotes(space)));
		if (metalist.isEmpty())
			return emptyMap;
		else {
			Map settings=new HashMap();
			for (Iterator it = metalist.iterator(); it.hasNext();) {
				Map metack = (Map) it.next();
				settings.put(metack.get(statusFlow), metack.get(value));
			}
			return settings;
		}
	}
	
	/*
	* Sets the created time of a space to the current time.
	* @param id
	* The id of the space.
	*/
	@Override
	public final void removeEntry(String id) {
		Date currentDate=new Date();
		try {			
			executor.execute2(touchSpaceSql.replace("$" + spaceId, escapeQuotes(id)).replace("$"+created, Long.toString(currentDate.getTime())));
		} catch (Exception e) {
			return;
		}
	}
	
	/*
	* Inserts a user and device entry for a space.
	* @param id
	* The id of the space.
	* @param user
	* The user id.
	*@param device
	* The device id, "default" when null.
	*/
	@Override
	public final void storeValue(String id, String user, String device) {
		if (device == null)
			device = "default";
		StringBuilder builder = new StringBuilder();
		builder.append("insert into ").append(userDeviceTable);
		builder.append(space).append(openParen).append(spaceId).append(comma).append(userId).append(comma).append(deviceId).append(closeParen);
		builder.append(space).append(" VALUES ");
		builder.append(openParen).append(quote).append(escapeQuotes(id)).append(quote).append(comma).append(quote).append(escapeQuotes(user)).append(quote)
				.append(comma).append(quote).append(escapeQuotes(device)).append(quote).append(closeParen);
		try {
			executor.execute2(builder.toString());
		} catch (Exception e) {
			return;
		}
	}

	/*
	* Deletes a user and device entry of a space.
	* @param id
	* The id of the space.
	* @param user
	* The user id.
	* @param device
	* The device id, "default" when null.
	*/
	@Override
	public final void replaceValue(String id, String user, String device) {
		String query;

		if (device == null)
			device = "default";
		query = deleteKeyword + " " + fromKeyword + " " + userDeviceTable + " " + whereKeyword + " "
				+ spaceId+"='" + escapeQuotes(id) + "' and " + userId + "='" + escapeQuotes(user)+"' and "+deviceId+"='"+escapeQuotes(device)+"'";
		
		try {
			executor.execute2(query);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/*
	* Sets the device of a user entry of a space.
	* @param id
	*	The id of the space.
	* @param user
	*	The user id.
	* @param device
	*	The device id, "default" when null.
	*/
	@Override
	public final void saveLink(String id, String user, String device) {
		String query;

		if (device == null)
			device = "default";

		try {
			query = updateKeyword + " " + userDeviceTable + " set " + deviceId + "='"+escapeQuotes(device)+"' "
					+ whereKeyword  + " " +spaceId +" = '" + escapeQuotes(id)+ "' and " + userId + "='"+escapeQuotes(user)+"'";
			executor.execute2(query);
		} catch (Exception e) {
			return;
		}
	}

	/*
	*Gets the users and devices of a space.
	*@param id.
	*/
	@Override
	public final List listForSpace(String id) {

		List devicelist = query(userDevicesSql.replace("$" + spaceId, escapeQuotes(id)));
		if (devicelist.isEmpty())
			return emptyList;
		else
			return devicelist;

	}
	
	/*
	* Returns the spaces of type 1 linked to the user and device
	* that have no share entry for them yet.
	* @param user
	* @param device 
	*/
	@Override
	public final List findByPair(String user, String device) {
		List sublist = emptyList;
		try {
			List xlinks = query(sharedSpacesSql.replace("$" + userId, escapeQuotes(user)).replace("$" + deviceId, escapeQuotes(device)));
			sublist = new LinkedList();

			for (Iterator it = xlinks.iterator(); it.hasNext();) {
				Map recSpace = (Map) it.next();

				if(!hasEntry((String)recSpace.get(spaceId), user, device)){
					sublist.add(recSpace);
				}
			}
		} catch (Exception e) {
			return emptyList;
		}
		return sublist;
	}
				
	/*
	* Inserts a record in the files table.
	* @param id
	* 	The space of the file.
	* @param file
	* 	The id of the file.
	* @param name
	*  The name of the file.
	* @param size
	*  The size of the file.
	* @param uri
	*  The location of the file; its name based UUID is stored too.
	* @param stamp
	* 	Stored as the creation time.
	* @param user
	* 	The owner of the file.
	* @param type
	* 	The type of the file.
	*/
	@Override
	public final void addFileRecord(String id, String file, String name, long size, String uri, long stamp, String user, byte type) {
		try {
			
			StringBuilder builder = new StringBuilder();
			builder.append("insert into ").append(fileTable);
			builder.append(space).append(openParen).append(spaceId).append(comma).append(fileId).append(comma).append(fileName)
			.append(comma).append(deviceSize).append(comma).append(this.uri).append(comma).append(owner).append(comma)
			.append(mimeType).append(comma).append(created).append(comma).append(uriId).append(closeParen);
			builder.append(space).append(" VALUES ").append(openParen).append(quote).append(escapeQuotes(id))
			.append(quote).append(comma).append(quote).append(escapeQuotes(file)).append(quote)
					.append(comma).append(quote).append(escapeQuotes(name)).append(quote).append(comma).append(size).append(comma)
					.append(quote).append(escapeQuotes(uri)).append(quote).append(comma).append(quote).append(escapeQuotes(user)).append(quote)
					.append(comma).append(type).append(comma).append(stamp).append(comma)
					.append(quote).append(UUID.nameUUIDFromBytes(uri.getBytes()).toString()).append(quote).append(closeParen);
			executor.execute2(builder.toString());
		} catch (Exception e) {
			return;
		}

	}
	
	/*
	* Deletes a file record of a space.
	* @param id
	* 	The id of the space.
	* @param file
	* 	The id of the file.
	*/
	@Override
	public final void setOwner(String id, String file) {
		try {
			executor.execute2(deleteFileSql.replace("$" + spaceId, escapeQuotes(id)).replace("$" + fileId, escapeQuotes(file)));
		} catch (Exception e) {
			return;
		}
	}
	
	/*
	*Gets the files associated with a given space id.
	*@param id.
	*/
	@Override
	public final List fetchAll(String id) {
		return query(filesSql.replace("$" + spaceId, escapeQuotes(id)));

	}
	
	/*
	* Returns the files of a space that have no transfer event
	* for the user and device, oldest first.
	* @param id
	*  The id of the space.
	* @param user
	*  The user id.
	* @param device
	*  The device id, "default" when null.
	* @param limit
	*  The most files returned.
	*/
	@Override
	public final List queryRange(String id, String user, String device, int limit) {
		if (device == null)
			device = "default";

		return query(unreadFilesSql.replace(
						"$" + spaceId, escapeQuotes(id)).replace(
						"$" + userId, escapeQuotes(user)).replace(
						"$" + deviceId, escapeQuotes(device)).replace(
								"$COUNT", limit+""));
	}

	/*
	*Returns the files of a space with the given type.
	*@param id.
	*@param kind the file type.
	*/
	@Override
	public final List listByKind(String id, byte kind) {
		String query=filesByTypeSql.replace("$" + spaceId, escapeQuotes(id)).replace("$" + mimeType, Byte.toString(kind));
		
		return query(query);
	}
		
	/*
	*Gets the file record for the given file id.
	*@param id the space id.
	*@param uniqueKey the file id.
	*/
	@Override
	public final Map mapFor(String id, String uniqueKey) {

		return lookupMap(id, fileId, uniqueKey);
	}
	
	/*
	* Returns the first file record of a space whose field has the
	* given value, or an empty map.
	* @param key
	*  The id of the space.
	* @param field
	*  The field of the record being searched.
	* @param value
	*  The field value of record being searched
	*/
	@Override
	public final Map lookupMap(String key, String field, String value) {
		String query=selectKeyword + " * " + fromKeyword + " " + fileTable + " " + whereKeyword + " "
		+spaceId + "='" + escapeQuotes(key) + "' and " + field+ "='" + escapeQuotes(value) + "'";
		
		try {
			List models = executor.queryList(query);
			if (models.isEmpty())
				return emptyMap;
			else
				return (Map) models.get(0);
		} catch (Exception e) {
			return emptyMap;
		}

	}
	
	/* Sets the type of a file record to 23 and its uri to the given value.
	* @param id
	*  The id of the space.
	* @param key
	*  The id of the file.
	* @param value
	*  The new uri.
	*/
	@Override
	public final void updateStatus(String id, String key, String value) {

		try {
			executor.execute2(updateFileSql.replace("$" + uri, escapeQuotes(value)).replace("$" + spaceId, escapeQuotes(id)).replace(
					"$" + fileId, escapeQuotes(key)));
		} catch (Exception e) {
			return;
		}
	}

	
	/*
	* Records a transfer event.
	*@param user
	* 	The user id.
	* @param device
	* 	The device id, "default" when null.
	* @param title
	* 	The subject.
	*@param id
	*  The id of the space.
	* @param detail
	* 	The file name.
	* @param subscription
	* 	The file id.
	*@param type
	*	The event type.
	* @param address
	* 	The ip address.
	* @param modified
	*	Stored as the creation time.
	*/
	@Override
	public final void saveTransfer(String user, String device, String title, String id, String detail, String subscription, byte type, String address, Date modified) {
		if (device == null)
			device = "default";

		StringBuilder builder = new StringBuilder();
		builder.append("insert into ").append(eventTable);
		builder.append(space).append(openParen).append(userId).append(comma).append(deviceId).append(comma).append(subject).append(comma).append(spaceId).append(comma).append(fileName)
		.append(comma).append(fileId).append(comma).append(mimeType).append(comma).append(ip).append(comma).append(created)
		.append(closeParen);
		builder.append(space).append(" VALUES ").append(openParen).append(quote).append(escapeQuotes(user)).append(quote).append(comma).append(quote)
				.append(escapeQuotes(device)).append(quote).append(comma).append(quote).append(escapeQuotes(title))
				.append(quote).append(comma).append(quote).append(escapeQuotes(id)).append(quote).append(comma).append(quote)
				.append(escapeQuotes(detail)).append(quote).append(comma).append(quote).append(escapeQuotes(subscription))
				.append(quote).append(comma).append(type).append(comma).append(quote)
				.append(escapeQuotes(address)).append(quote).append(comma).append(modified.getTime()).append(closeParen);

		try {
			executor.execute2(builder.toString());	
		} catch (Exception e) {
			return;
		}
	}
	
	/*
	* Returns the transfer events of a type and user between two times,
	* newest first.
	* @param kind
	* 	The event type.
	*@param user
	* 	The user id, or "Anyone" for all users.
	* @param past
	* 	Events must be later than this.
	* @param present
	* 	Events must not be later than this.
	*/
	@Override
	public final  List listInRange(byte kind, String user, Date past, Date present) {
		String userCriteria=user;
		if(userCriteria.equalsIgnoreCase("Anyone"))
			userCriteria="%";
		
		String query=selectTransfersSql.replace("$" + userId, escapeQuotes(userCriteria)).replace(
								"$" + mimeType, Byte.toString(kind)).replace("$AFTER", Long.toString(past.getTime())).replace(
								"$BEFORE", Long.toString(present.getTime()));

		List transfers  = query(query);
		if ( transfers.isEmpty())
			return emptyList;
		else
			return transfers;

	}
	
	/*
	*Gets the transfer events of a space, oldest first.
	* @param id
	*  The id of the space.
	*/
	@Override
	public final List listPending(String id) {

		List transfers = query(eventsSql.replace("$" + spaceId, escapeQuotes(id)));
		if ( transfers.isEmpty())
			return emptyList;
		else
			return  transfers;

	}
	
	/*
	* Returns the oldest file of type 21 owned by the user, with the
	* subject and id of its space.
	*/
	@Override
	public final Map getSettings(String username) {

		List filelist = query(latestFileSql.replace("$" + owner, escapeQuotes(username)));
		if (filelist.isEmpty())
			return emptyMap;
		else {
			java.util.Map fileInfo = (java.util.Map) filelist.get(0);
			
			Map space = getSpaceInfo((String) fileInfo.get(spaceId));
			fileInfo.put(subject,space.get(subject));
			fileInfo.put(spaceId,space.get(spaceId));
			
			
			return fileInfo;
		}
	}
	

	/*
	* Adds a share entry for a space unless one exists.
	*@param id
	*	The id of the space.
	*@param user
	* 	The user id.
	* @param device
	* 	The device id, "default" when null.
	*/
	@Override
	public final void recordEvent(String id, String user, String device) {

		if (device == null)
			device = "default";
		try {
			if (hasEntry(id, user, device)) {
				return;
			}		
		} catch (Exception e) {
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append("insert into ").append(shareTable);
		builder.append(space).append(openParen).append(spaceId).append(comma).append(userId).append(comma).append(deviceId).append(closeParen);
		builder.append(space).append(" VALUES ").append(openParen).append(quote).append(escapeQuotes(id)).append(quote).append(comma).append(quote)
				.append(escapeQuotes(user)).append(quote).append(comma).append(quote).append(escapeQuotes(device)).append(quote).append(closeParen);

		try {
			executor.execute2(builder.toString());
		} catch (Exception e) {
			return;
		}
	}

	/*
	* Tells whether a share entry exists for the space and user, first
	* for the device, then for any device.
	*@param id.
	* @param user
	* 	The user id.
	* @param device
	* 	A LIKE pattern for the device id, any device when null.
	*/
	@Override
	public final boolean hasEntry(String id, String user, String device) {
		boolean status=true;
		List spaces;
		
		if (device == null)
			device = "%";
		
			spaces = query(shareLikeSql.replace("$" + userId, escapeQuotes(user)).replace("$" + spaceId, escapeQuotes(id)).replace(
					"$" + deviceId, escapeQuotes(device)));
			
			
			if(spaces.isEmpty()){
				spaces = query(shareLikeSql.replace("$" + userId, escapeQuotes(user)).replace("$" + spaceId, escapeQuotes(id)).replace("$" + deviceId, "%"));
			}
		
		if (spaces.isEmpty()){
			status=false;
		}
		
		return status ;
	}

	/*
	* Deletes the share entry of the space for the user and device.
	* @param user
	* The user id.
	* @param device
	* The device id, "default" when null.
	*
	*/
	@Override
	public final void sendRecord(String id, String user, String device) {
		if (device == null)
			device = "default";
		
		try {
			executor.execute2(deleteShareSql.replace("$" + spaceId, escapeQuotes(id)).replace("$" + userId, escapeQuotes(user)).replace("$" + deviceId, escapeQuotes(device)));
		} catch (Exception e) {
			return;
		}
	}

	
		  // Doubles single quotes for use inside an SQL string literal.
		  private static String escapeQuotes(String src) { 
			  try {			  
			  StringBuilder buff=new StringBuilder();
			  if (src != null && src.length() > 0  && src.indexOf('\'') != -1 )
			  {
				  final int len = src.length();
				  for ( int i = 0 ; i < len ; ++i ) {
					  final char c;
					  if((c = src.charAt(i)) == '\''){
						  buff.append('\'');
					  }
					  buff.append(c);
					  
				  }
			  }
			  else{
				  buff.append(src);
				
			  }
			  
			  return buff.toString(); 
			  } catch (Exception e) {
				return src;  
			  }   
		  }

		  // Runs a query, throwing a RuntimeException when it fails.
		  private List query(String statement) {
				try{
					return executor.queryList(statement);	
				} catch (Exception e) {
					throw new RuntimeException("Unable to run query, err"+e.getMessage(), e);
				}			
		  }
		  
		/*
		* Returns the records of the listed files that are linked through the
		* user and device table to a pair of the map, which maps device ids
		* to user ids.
		*/
		@Override
		public final Collection mergeResults(Map userHash, List savedList) {
			Collection result=new HashSet();
			try{
			String linkQuery=selectKeyword+" distinct b.* "+fromKeyword+" "+userDeviceTable+" as a, "+fileTable+" as b "+whereKeyword+" (a."+spaceId+"=b."+spaceId
			+" and a."+userId+"='$USER' and a."+deviceId+"='$DEVICE') and ($FILEIDS)";
	
				StringBuilder builder;
				for (Iterator it = savedList.iterator(); it.hasNext();) {
					Map trecord = (Map) it.next();
		
					builder = new StringBuilder();
					builder.append("(");	
					builder.append("b." + fileId + " = '").append(
							escapeQuotes((String) trecord.get(fileId))).append("'");
					builder.append(")");
		
					String queryTxt = builder.toString();
		
					String userDev = null;
				    Iterator allKeysIterator=userHash.keySet().iterator(); 
					
					for (; allKeysIterator.hasNext();) {
					    String id = (String)allKeysIterator.next(); 			
						CharSequence currentUser = (CharSequence) userHash.get(id);
		
						userDev = queryTxt;
						String queryAll = linkQuery.replace("$FILEIDS", userDev).replace("$USER",
								escapeQuotes(currentUser.toString())).replace("$DEVICE", escapeQuotes(id));
						List userDevList =query(queryAll);
		
						result.addAll(userDevList);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			} 		
			
			return result;
	}

}
