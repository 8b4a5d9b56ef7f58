/*
 * Runs a private cloud hosted on this device: one space of type 7 holds the cloud's settings as
 * properties and its clients as records, each keyed by the lowercased member name and a UUID
 * derived from that name. Members are added from text, and exportMemberFiles then writes one
 * encrypted ".pc" access file per member carrying the relay address, port and settings.
 * readAccessFile, isValidAccessFile, resetCloud and deleteAccessFiles work on ".pc" files found in
 * the base directory. handleRequest answers login, device-list, logout and upload requests locally
 * when the server licence is present and forwards other requests over HTTP. All of these calls
 * share the space key cached by getOrCreateGroup.
 */
package com.torlevel.eldanex.core;

import com.torlevel.eldanex.desktop.support.Updater;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.eldanex.email.AccountManager;
import org.w3c.dom.Node;

/**
 * Private cloud support: manages the clients of the cloud, writes and reads
 * their access files and answers some of their requests locally.
 */
public final class PrivateCloud {

	/**
	 * Key of the cloud's space. It stays null until getOrCreateGroup first runs, then is kept for
	 * the life of the process, and every settings and member call goes through it.
	 */
	private static String cloudGroupName = null;

	/**
	 * Synchronized so that only one thread can be in the creation branch while the cache is null,
	 * which stops two parallel first calls from both inserting a new space.
	 */
	private static synchronized String getOrCreateGroup(){
		if ( null == cloudGroupName ){
			// look for it in database first
			List spaces = SessionManager.getInstance().listSpacesByType((byte) 7);
			// With no type-7 space stored, a new key is built from the display name plus " Private
			// Cloud", the type and this device id, and then inserted. Otherwise the first listed
			// space is bound and any others are ignored.
			if ( spaces.isEmpty() ){
				cloudGroupName = SessionManager.buildTransferKey(ContactManager.getInstance().getDisplayName(SessionManager.getInstance().getUserId())+" Private Cloud",(byte) 7, SessionManager.getInstance().getDeviceId());
				// create it now
				SessionManager.getInstance().insertMessage(null, cloudGroupName, SessionManager.getInstance().getUserId(), "Private Cloud", "", (byte) 7, new Date().getTime());
			}else{
				// bind to first one
				cloudGroupName = (String) ((Map) spaces.get(0)).get(ProtocolKeys.spaceKey);
			}
		}
		return cloudGroupName;
	}

	/**
	 * Retrieve preferences that are being used by the cloud to configure it
	 * @return Map 
	 */
	public static Map getPreferences(){
		// Settings live as properties of the cloud space, so this returns whatever key/value pairs
		// applySettings stored there.
		return SessionManager.getInstance().getDetails(getOrCreateGroup());
	}

	/**
	 * Applies the settings and validates as well
	 * @param props
	 * @throws Exception
	 */
	public static void applySettings(Map props) throws Exception{
		// Every entry is stored before the domain check below runs, so a domain that fails the
		// check has already been written when the exception is thrown. Each value is cast to
		// String.
		for(String key:(Set<String>)props.keySet()){
			SessionManager.getInstance().setProperty(getOrCreateGroup(), key, (String) props.get(key));
		}
		// validate some fields
		String domain = (String) props.get(ProtocolKeys.relayDn);
		// InetAddress.getByName resolves the domain and throws UnknownHostException to the caller
		// when it cannot. Only the first address returned is compared, case-insensitively, with
		// the detected external IP.
		if ( null != domain && ! domain.isEmpty() ){
			InetAddress addr = InetAddress.getByName(domain);
			if ( ! addr.getHostAddress().equalsIgnoreCase(SessionManager.getInstance().externalIp) ){
				throw new Exception("The IP address of Domain is not same as your external IP.\nDomain: "+domain+".\nDomain IP: "+addr.getHostAddress()+"\nDetected IP: "+SessionManager.getInstance().externalIp);
			}
		}
	}

	/**
	 * nameUUIDFromBytes gives a type-3 (MD5) UUID of the lowercased bytes, so "Bob@x" and "bob@x"
	 * map to the same id. getBytes uses the platform default charset, so ids for non-ASCII names
	 * depend on that charset.
	 */
	private static String toUuid(String member){
		return UUID.nameUUIDFromBytes(member.toLowerCase().getBytes()).toString();
	}

	/**
	 * Adds a collection of clients to the cloud, one member per line
	 * @param lines each line is a new member
	 */
	public static void addClientLines(String lines){
		BufferedReader reader = new BufferedReader(new StringReader(lines));
		String line = null;
		try{
			while ( (line = reader.readLine()) != null ){
				// add new member now - failures are ignored
				try{
					// Trims first, then turns the remaining tabs into spaces. For example,
					// "\tbob\tx " becomes "bob x".
					line = line.trim().replaceAll("\t", " ");
				}catch(Exception ex){}
				if ( line.isEmpty() ){
					continue;
				}
				try{
					// Each line is added on its own, and a failure skips only that line. Once the
					// licence limit is reached, addClient fires one PROBLEM event per remaining
					// line instead of throwing.
					addClient(line);
				}catch(Exception ex){}
			}
		}catch(Exception ex){}
	}

	/**
	 * Adds a new client to the cloud unless the licensed number of clients is reached.
	 * @param member
	 */
	public static void addClient(String member){
		// Lowercasing keeps the record key consistent with the UUID that toUuid derives.
		member = member.toLowerCase();
		// The limit comes from the licence feature. With 5 clients stored and a limit of 5, the
		// member is rejected and a PROBLEM event is fired or queued instead.
		if ( getClients().size() >= AccountManager.getFeatureIntNow(PrivateCloudFeature.PrivateCloud_Clients.name()) ){
			Events.fireOrQueue(EventType.PROBLEM, "License allows "+AccountManager.getFeatureIntNow(PrivateCloudFeature.PrivateCloud_Clients.name())+" clients.");
		}else{
			// The record is stored under the lowercased member and its UUID, and then
			// clearProperty is called with the same pair.
			SessionManager.getInstance().putRecord(getOrCreateGroup(), 
					member, toUuid(member));
			SessionManager.getInstance().clearProperty(getOrCreateGroup(), 
					member, toUuid(member));
		}
	}

	/**
	 * Replaces the record of the specified member and sends a request to it
	 * @param member
	 */
	public static void updateDeviceRecord(final String member){
		// Does nothing without the server licence.
		if ( isEnabled() ){
			// The member is used as given here. Because toUuid lowercases internally, the UUID
			// matches the one addClient derived for any letter case.
			SessionManager.getInstance().replaceRecord(getOrCreateGroup(), member, toUuid(member));
			// notify the member now
			{
				final String newMember = member;
				if ( isEnabled() ){
					// Sends request code 31 with an empty element to the member's derived device
					// id.
					SessionManager.getInstance().sendRequest(newMember, toUuid(newMember), "31", "<empty/>");
				}else{
					StringBuilder buf = new StringBuilder();
					buf.append(SessionManager.xmlElement(ProtocolKeys.userId, SessionManager.getInstance().getUserId()));
					SessionManager.getInstance().sendRequest(newMember, toUuid(newMember), "34", buf.toString());
				}
			}
		}
	}

	/**
	 * Get list of clients in the cloud
	 * @return
	 */
	public static List getClients(){
		// Returns the raw record maps of the cloud space. exportMemberFiles reads each member name
		// from their userId key.
		return SessionManager.getInstance().listRecords(getOrCreateGroup());
	}

	/**
	 * Check whether <code>member</code> is within the cloud
	 * @param member
	 * @return true if member exists
	 */
	public static boolean isMember(String member){
		// Short-circuits: without the server licence the result is false and the space is never
		// touched.
		return isEnabled() && SessionManager.getInstance().hasRecord(getOrCreateGroup(), member, toUuid(member));
	}

	/**
	 * Access files location
	 * @return
	 */
	public static File getAccessDirectory(){
		// exportMemberFiles wipes this folder and writes it again.
		return new File(SessionManager.getInstance().getDownloadDirectory(),"PrivateCloudAccessFiles");
	}

	/**
	 * Writes an encrypted access file for each member of the cloud.
	 */
	public static void exportMemberFiles(){
		// Exporting requires the client-count feature.
		if ( ! AccountManager.hasFeatureNow(PrivateCloudFeature.PrivateCloud_Clients.name()) ){
			return;
		}
		
		// clean all old data
		StreamUtils.deleteRecursively(getAccessDirectory().getAbsolutePath());
		// Old files were deleted first, so members removed since the last export leave no file
		// behind.
		List devices = getClients();
		for(Map device : (List<Map>) devices ){
			try{
				String member = (String) device.get(ProtocolKeys.userId);
				// isMember also needs the server licence. Without it, every member throws here and
				// is skipped, so no files are written.
				if ( ! isMember(member) ){
					throw new Exception(member+" is not a member");
				}
				Map prefs = getPreferences();
				// Fixed fields come first: the user id, the derived UUID as device id both plain
				// and with the _FORCE suffix, the relay address and port, and true for the
				// private-cloud, auto-login and remember flags.
				XmlDocument doc = new XmlDocument("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root/>");
				Node pro = doc.addChild("","preferences");
				doc.addCdataChild(pro, ProtocolKeys.userId, member);
				doc.addCdataChild(pro, ProtocolKeys.deviceId, toUuid(member));
				doc.addCdataChild(pro, ProtocolKeys.deviceId+"_FORCE", toUuid(member));
				doc.addCdataChild(pro, ProtocolKeys.relayIp, resolveServerAddress());
				doc.addCdataChild(pro, ProtocolKeys.relayPort, ""+SessionManager.getInstance().getOrChooseFreePort());
				doc.addCdataChild(pro, ProtocolKeys.isPrivateCloud, "true");
				doc.addCdataChild(pro, ProtocolKeys.autoLogin, "true");
				doc.addCdataChild(pro, ProtocolKeys.remember, "true");
				// Every cloud setting with a non-empty String value is then appended. A setting
				// that fails the cast is skipped on its own.
				for(String key: (Set<String>)prefs.keySet() ){
					try{
						String value = (String) prefs.get(key);
						if ( null != value && ! value.isEmpty() ){
							doc.addCdataChild(pro, key, value);
						}
					}catch(Exception ex){}
				}
				File dir = getAccessDirectory();
				dir.mkdirs();
				// One file per member, named after the member plus ".pc". This is the suffix the
				// reading methods look for.
				File file = new File(dir,member+".pc");
				FileOutputStream fout = new FileOutputStream(file);
				// The XML text is written encrypted with the same password that readAccessFile and
				// isValidAccessFile use to decrypt it.
				StreamUtils.writeEncrypted(fout,doc.toString(),"<access-file-password>");
				fout.close();
			}catch(Exception ex){
				// skip to next one
			}
		}
	}

	/**
	 * Order of choice: the configured relayDn, else the external IP if a ping to the chosen port
	 * there answers within the 5000 timeout, else the internal IP. exportMemberFiles calls this
	 * once per member, so each call may wait on the ping.
	 */
	private static String resolveServerAddress(){
		// a configured domain wins, else the external ip if the port answers there, else the internal ip
		Map prefs = getPreferences();
		String target = (String) prefs.get(ProtocolKeys.relayDn);
		if ( null == target || target.isEmpty() ){
			if ( SessionManager.getInstance().pingLocalPort(
					SessionManager.getInstance().externalIp,
					SessionManager.getInstance().getOrChooseFreePort(),
					5000) ){
				target = (SessionManager.getInstance().externalIp);
			}else{
				target = SessionManager.getInstance().internalIp;
			}
		}
		return target;
	}

	/**
	 * Deletes the access files, resets the relay settings and restarts the program
	 */
	public static void resetCloud(){
		// Scans the base directory, not the access directory that exportMemberFiles writes to.
		File files[] = SessionManager.getBaseDirectory().listFiles();
		for(File file: files  ){
			if ( file.isFile() && file.getName().endsWith(".pc") ){
				file.delete();
			}
		}
		// The relay host, port 80 and the cleared flag are written before restartApp, so they are
		// in place when the program starts again.
		Preferences.put(ProtocolKeys.relayIp, "service.example");
		Preferences.put(ProtocolKeys.relayPort, "80");
		Preferences.put(ProtocolKeys.isPrivateCloud, "false");
		// restart program
		new Updater(true).restartApp();
	}

	/**
	 * Decodes the first access file found and returns it as an Xml document.
	 * The other access files are deleted.
	 * @return the document, or null if none could be read
	 */
	public static XmlDocument readAccessFile(){
		try{
			// The flag is reset to false up front, and nothing in this method sets it back to
			// true.
			Preferences.put(ProtocolKeys.isPrivateCloud, "false");
			File files[] = SessionManager.getBaseDirectory().listFiles();
			File newest = null;
			Set<File>others = new HashSet<File>();
			// Keeps the first ".pc" file in listFiles order, which that method leaves unspecified,
			// and collects the rest for deletion. With a.pc, b.pc and c.pc listed, the first one
			// is read and the other two are deleted.
			for(File file:files){
				if ( null == newest ){
					if ( file.isFile() && file.getName().endsWith(".pc") ){
						newest = file;
					}
				}else if ( file.isFile() && file.getName().endsWith(".pc") ){
					others.add(file);
				}
			}
			for(File file:others){
				file.delete();
			}
			// When no ".pc" file exists, newest is null and the FileInputStream constructor
			// throws. The catch below absorbs that and the method returns null.
			FileInputStream fin = new FileInputStream(newest);
			try{
				XmlDocument doc = new XmlDocument(StreamUtils.decryptStream(fin,"<access-file-password>"));
				return doc;
			}finally{
				fin.close();
			}
		}catch(Exception exx){}
		// Reached only on failure: the relay id, IP and port preferences are cleared before
		// returning null.
		Preferences.put(ProtocolKeys.relayId, null);
		Preferences.put(ProtocolKeys.relayIp, null);
		Preferences.put(ProtocolKeys.relayPort, null);
		return null;
	}

	/**
	 * Reads and decrypts a file to test its integrity
	 * @param file
	 * @return
	 */
	public static boolean isValidAccessFile(File file){
		// If the file cannot be opened, fin stays null, and the close in the finally throws
		// NullPointerException, which the inner catch swallows.
		FileInputStream fin = null;
		try{
			fin = new FileInputStream(file);
			// A file counts as valid when it decrypts with the shared password and parses as XML.
			// Its content is not checked.
			new XmlDocument(StreamUtils.decryptStream(fin,"<access-file-password>"));
			return true;
		}catch(Exception ex){
			return false;
		}finally{
			try{
				fin.close();
			}catch(Exception ex){}
		}
	}

	/**
	 * Delete all old access files
	 */
	public static void deleteAccessFiles(){
		// The same base-directory scan as resetCloud, without the restart. An error on one file
		// does not stop the others.
		File files[] = SessionManager.getBaseDirectory().listFiles();
		for(File file: files){
			try{
				if ( file.isFile() && file.getName().endsWith(".pc") ){
					file.delete();
				}
			}catch(Exception ex){}
		}
	}

	/**
	 * Builds the login reply. An exception inside the try appends an error status and message
	 * after whatever was already written, so the reply can hold both a success and an error
	 * status.
	 */
	private static String buildStatusResponse(XmlDocument doc){
		String me = doc.getText("/"+ProtocolKeys.userId);
		StringBuilder buf = new StringBuilder();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		try{
			buf.append("<status>success</status>");
	    	buf.append("<isversionmismatch>").append(isVersionMismatch(doc)).append("</isversionmismatch>");
	    	buf.append("<mydevices>");
	    	buf.append(ContactManager.getInstance().buildSummary(me));
	    	buf.append("</mydevices>");
	    	buf.append("<contacts>");
	    	buf.append("<contact><USERID>"+SessionManager.getInstance().getUserId()+"</USERID><DEVICEID>"+SessionManager.getInstance().getDeviceId()+"</DEVICEID></contact>");
	    	buf.append("</contacts>");
	    	buf.append("<contactdevices>");
	    	buf.append(ContactManager.getInstance().buildSummary(SessionManager.getInstance().getUserId()));
	    	buf.append("</contactdevices>");
	    	// send latest limits
	    	buf.append("<licenses>");
			// The quota list is iterated while holding its monitor.
			synchronized(SessionManager.getInstance().transferQuota){
		    	for(Map m: (List<Map>) SessionManager.getInstance().transferQuota ){
		    		try{
		    			String type = (String) m.get(ProtocolKeys.type);
		    			// A null type throws NullPointerException here, and the per-entry catch
		    			// drops only that licence.
		    			if ( type.contains("PrivateCloud") ){
		    				continue;// hide the private cloud support licenses from them
		    			}
		    			buf.append("<license>");
		    			for(Object k: m.keySet()){
		    				try{
		    					String key = (String) k;
		    					String val = (String)m.get(key);
		    					// A null value throws at toString, so only that key is skipped and
		    					// the licence element is still closed.
		    					buf.append(SessionManager.xmlElement(key, val.toString()));
		    				}catch(Exception ex){}
		    			}
		    			buf.append("</license>");
		    		}catch(Exception ex){}
		    	}
			}
	    	buf.append("</licenses>");
	    	buf.append("<preferences>");
	    	Map prefs = getPreferences();
	    	// Uses the same filter as the export: only non-empty String values are sent.
	    	for(String key: (Set<String>)prefs.keySet() ){
	    		try{
					String value = (String) prefs.get(key);
					if ( null != value && ! value.isEmpty() ){
						buf.append(SessionManager.xmlElement(key, value));
					}
				}catch(Exception ex){}
	    	}
	    	buf.append("</preferences>");
		}catch(Exception ex){
			buf.append("<status>error</status>");
			buf.append("<details>").append(ex.getMessage()).append("</details>");
		}
		buf.append("</response>");
		return buf.toString();
	}
	
	/**
	 * Answers the requests of cloud members locally and forwards the others.
	 * @param method
	 * @param doc
	 * @return
	 */
	public static String handleRequest(String method, XmlDocument doc){
		// Every branch requires the server licence, and methods are matched case-insensitively. An
		// exception becomes an error reply, with String.valueOf turning a null message into
		// "null".
		try{
			if ( AccountManager.hasLicenseOfTypeNow(PrivateCloudFeature.Features_PrivateCloud_Server.name()) ){
				if ( method.equalsIgnoreCase("l") ){
					String userId = doc.getText("/"+ProtocolKeys.userId);
					String deviceId = doc.getText("/"+ProtocolKeys.deviceId);
					if ( PrivateCloud.isMember(userId) ){
						// return back membership settings from the cloud
						Map prefs = getPreferences();
						// The request's top-level values become the contact record. The relay
						// address (the domain if set, else the external IP), the port, the current
						// time as lastSeen and the online flag are then added or overwritten.
						Map info = doc.getChildValues("");
						if ( null != prefs.get(ProtocolKeys.relayDn) && ! ((String)prefs.get(ProtocolKeys.relayDn)).isEmpty() ){
							// user registered domain name. add the domain name
							info.put(ProtocolKeys.relayIp, (String)prefs.get(ProtocolKeys.relayDn));
						}else{
							info.put(ProtocolKeys.relayIp, SessionManager.getInstance().externalIp);
						}
						info.put(ProtocolKeys.relayPort, ""+SessionManager.getInstance().getOrChooseFreePort());
						info.put(ProtocolKeys.lastSeen, ""+(new Date()).getTime());
						info.put(ProtocolKeys.isOnline, ProtocolKeys.trueString);
						// Checked before putContact, so the online notice goes out only when the
						// device was not already connected.
						if ( ! ContactManager.getInstance().isConnected(userId, deviceId) ){
							notifyOnline(userId, deviceId);
						}
						ContactManager.getInstance().putContact(userId, deviceId, info);
						return buildStatusResponse(doc);
					}else{
						return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>error</status><details>$DETAILS</details></response>".replace("$DETAILS", "No such user");
					}
				}else if ( method.equalsIgnoreCase("gd") ){
					String userId = doc.getText("/"+ProtocolKeys.userId);
					if ( PrivateCloud.isMember(userId) ){
						StringBuilder buf = new StringBuilder();
			    		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
			    		buf.append("<status>success</status>");
			    		buf.append("<contactdevices>");
			    		// Returns the device summary of the requesting member.
			    		buf.append(ContactManager.getInstance().buildSummary(doc.getText("/"+ProtocolKeys.userId)));
			    		buf.append("</contactdevices>");
			    		buf.append("</response>");
			    		return buf.toString();
					}else{
						return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>error</status><details>$DETAILS</details></response>".replace("$DETAILS", "No devices");
					}
				}else if ( method.equalsIgnoreCase("lo") ){
					String userId = doc.getText("/"+ProtocolKeys.userId);
					if ( PrivateCloud.isMember(userId) ){
						// Passes the request's device id, which notifyOffline uses to look up that
						// device's last activity.
						notifyOffline(userId, doc.getText("/"+ProtocolKeys.deviceId));
						StringBuilder buf = new StringBuilder();
			    		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
			    		buf.append("<status>success</status>");
			    		buf.append("</response>");
			    		return buf.toString();
					}else{
						return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>error</status><details>$DETAILS</details></response>".replace("$DETAILS", "No devices");
					}
				}else if ( method.equalsIgnoreCase("u") ){// upload
					// The upload is recorded locally first and then forwarded. The forwarded
					// result is discarded, and the local reply is returned either way.
					String ret = processFileUpload(doc);
					try{
						forwardRequest(method, doc);
						return ret;// return local response from above
					}catch(Exception ex){
						return ret;
					}
				}else{
					return forwardRequest(method, doc);
				}
			}else{
				// no server license
				return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>error</status><details>$DETAILS</details></response>".replace("$DETAILS", "No license.");
			}
		}catch(Exception ex){
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>error</status><details>$DETAILS</details></response>".replace("$DETAILS", String.valueOf(ex.getMessage()));
		}
	}
	
	/**
	 * An Android client is never a mismatch. Otherwise the result is true only when both version
	 * and revision are present and not exactly 4.0 and 7.9. For example, version 4.0 with revision
	 * 7.8 gives true, and a missing revision gives false.
	 */
	private static boolean isVersionMismatch(XmlDocument doc) {
    	// check for version mismatch
    	try{
    		if ( null != doc.getText("/"+ProtocolKeys.client) && doc.getText("/"+ProtocolKeys.client).equalsIgnoreCase(ProtocolKeys.android) ){
    			// not a problem with android devices
    			return false;
    		}
			String version = doc.getText("/"+ProtocolKeys.binVersion);
			String revision = doc.getText("/"+ProtocolKeys.binRevision);
			if ( null != version && ! version.isEmpty() && null != revision && ! revision.isEmpty() ){
				if ( version.equalsIgnoreCase("4.0") && revision.equalsIgnoreCase("7.9") ){
					// this version and revision are not treated as a mismatch
					return false;
				}
				return true;
			}
		}catch(Exception ex){}	
		return false;
	}
	
	/**
	 * Each /file element is written to history, and a failure skips only that file. The reply is
	 * success unless selectElements itself throws.
	 */
	private static String processFileUpload(XmlDocument doc){
		try{
			List files = doc.selectElements("/file");
			for(Node node: (List<Node>) files ){
				try{
					// An unparsable type throws and skips the file. Size and bandwidth instead
					// fall back to 0.
					byte transferType = Byte.parseByte(doc.getTextIn(node, ProtocolKeys.fileType));
					long fileSize = 0;
					try{
						fileSize = Long.parseLong(doc.getTextIn(node, ProtocolKeys.fileSize));
					}catch(Exception ex){}
					int bandwidth = 0;
					try{
						bandwidth = Integer.parseInt(doc.getTextIn(node, ProtocolKeys.bandwidth));
					}catch(Exception ex){}
					String subject = "Unknown"; 
					try{
						subject = doc.getTextIn(node, ProtocolKeys.subject);
					}catch(Exception ex){}
					String spaceKey = doc.getTextIn(node, ProtocolKeys.spaceKey);
					String fileName = doc.getTextIn(node, ProtocolKeys.fileName);
					String fileId = doc.getTextIn(node, ProtocolKeys.fileId);
					String fileKey = doc.getTextIn(node, ProtocolKeys.fileKey);
					String from = doc.getTextIn(node, ProtocolKeys.deviceIdFrom);
					String fromIp = doc.getTextIn(node, ProtocolKeys.fromIp);
					String to = doc.getTextIn(node, ProtocolKeys.to);
					String toDeviceId = doc.getTextIn(node, ProtocolKeys.deviceIdTo);
					String toIp = doc.getTextIn(node, ProtocolKeys.toIp);
					// For type 26, the recipient's fields and the file key are passed in the
					// sender's positions and the sender's in the recipient's.
					if ( transferType == 26 ){
						// the sending and receiving sides are swapped for this type
						SessionManager.getInstance().insertHistory(to, toDeviceId, toIp, fileKey, from, fromIp, subject, spaceKey, fileName, fileId, transferType, new Date(), bandwidth, fileSize);
					}else{
						SessionManager.getInstance().insertHistory(fileKey, from, fromIp, to, toDeviceId, toIp, subject, spaceKey, fileName, fileId, transferType, new Date(), bandwidth, fileSize);
					}
				}catch(Exception ex){}
			}
			return buildSimpleResponse(true);
		}catch(Exception ex){
			return buildSimpleResponse(false);
		}
	}
	
	/**
	 * Posts the request to the service URL, with the method both as the query parameter and as
	 * header "a", plus a UUID derived from a fixed seed. Only "en" gets the remote reply back.
	 * Every other method, and any failure, gets the "No handler for request" error.
	 */
	private static String forwardRequest(String method, XmlDocument doc){
		try{
			Map headers = new HashMap();
			headers.put("a", method);
			String resp = HttpClient.postBytes("http://service.example/b4/x/a?a="+method, headers, doc.toString(), UUID.nameUUIDFromBytes("<request-key-seed>".getBytes()).toString());
			if ( method.equalsIgnoreCase("en") ){
				return resp;
			}
		}catch(Exception ex){
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>error</status><details>$DETAILS</details></response>".replace("$DETAILS", "No handler for request");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>error</status><details>$DETAILS</details></response>".replace("$DETAILS", "No handler for request");
	}
	
	/**
	 * Returns the url used for pinging the server by the user
	 * @return
	 */
	public static String getPingUrl(){
		StringBuilder buf = new StringBuilder();
		buf.append("http://");
		buf.append(resolveServerAddress());
		buf.append(":").append(SessionManager.getInstance().getOrChooseFreePort()).append("/b4");
		buf.append("/rdx?ping=true");
		return buf.toString();
	}
	
	/**
	 * Returns whether private cloud is enabled
	 * @return
	 */
	public static boolean isEnabled(){
		// The same licence check that gates handleRequest.
		return AccountManager.hasLicenseOfTypeNow(PrivateCloudFeature.Features_PrivateCloud_Server.name());
	}
	
	/**
	 * Returns whether the private cloud flag is set in the preferences
	 * @return
	 */
	public static boolean isSyncInProgress(){
		try{
			// parseBoolean is true only for "true" in any letter case, and a missing preference
			// defaults to "false".
			return Boolean.parseBoolean(Preferences.get(ProtocolKeys.isPrivateCloud, "false"));
		}catch(Exception ex){}
		return false;
	}
	
	/**
	 * Notifies the user that a member of their cloud is now offline
	 * @param member
	 */
	public static void notifyOffline(String member,String devid){
		// Acts only when the cloud is enabled and the member belongs to it.
		if ( isEnabled() && isMember(member) ){
			boolean activeUser = false;
			try{
				// one hour
				long lastSeen = Long.parseLong(ContactManager.getInstance().getField(member, devid, ProtocolKeys.modified));
				if ( System.currentTimeMillis()-lastSeen < TimeUnit.HOURS.toMillis(1) ){
					activeUser = true;
				}
			}catch(Exception ex){
				activeUser = false;
			}
			if ( activeUser ){
				try{
					Map cloud = getPreferences();
					// If notifyOfflineEnabled is unset, the cast gives null, and the resulting
					// NullPointerException is swallowed, so an absent setting means no broadcast.
					if ( ((String)cloud.get(ProtocolKeys.notifyOfflineEnabled)).equalsIgnoreCase("true") ){
						Set users = new HashSet();
						// The broadcast is addressed to this user alone.
						users.add(SessionManager.getInstance().getUserId());
						SessionManager.getInstance().sendBroadcast(users, member+" is offline", member+" ("+devid+") went offline around "+(new Date()));
					}
				}catch(Exception ex){}
			}else{
				Log.log("member not active. not sending member offline email:"+member+"#"+devid, LogLevel.DEBUG);
			}
		}
	}
	
	/**
	 * Notifies the user that a member of their cloud is now online
	 * @param member
	 */
	private static void notifyOnline(String member,String devid){
		// Unlike notifyOffline there is no membership or activity check here. handleRequest calls
		// this only for members whose device was not connected.
		if ( isEnabled() ){
			// a member came online, send email if the user is interested
			try{
				Map cloud = getPreferences();
				// An unset notifyOnlineEnabled also ends in a swallowed NullPointerException, so
				// no message is sent.
				if ( ((String)cloud.get(ProtocolKeys.notifyOnlineEnabled)).equalsIgnoreCase("true") ){
					Set users = new HashSet();
					users.add(SessionManager.getInstance().getUserId());
					SessionManager.getInstance().sendBroadcast(users, member+" is online", member+" ("+devid+") came online around "+(new Date()));
				}
			}catch(Exception ex){}
		}
	}

	/**
	 * Minimal status-only reply, used by processFileUpload.
	 */
	private static String buildSimpleResponse(boolean success){
		StringBuilder buf = new StringBuilder();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		buf.append("<status>").append(success?"success":"error").append("</status>");
		buf.append("</response>");
		return buf.toString();
	}
}
