package com.torlevel.eldanex.core;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Field key, XML tag and SQL keyword constants together with the record storage
 * operations. Some constants resolve several keys in sequence and keep only the
 * last result.
 */
public interface EldanexService {
	/**
	 * Level.OFF is above every other level, so a logger set to it records nothing.
	 */
	public static final Level  logLevel = Level.OFF;
	/**
	 * These hold "false" and "true", the strings Boolean.toString produces.
	 */
	public static final String falseText = Boolean.toString(false);
	public static final String trueText = Boolean.toString(true);

	/**
	 * Every constant here is computed once, when the interface is initialized, in textual order.
	 */
	public static final String fromField = KeyNames.of(ParamKey.FROM);
	public static final String binVersion = KeyNames.of(ParamKey.BIN_VER);
	public static final String binRevision = KeyNames.of(ParamKey.BIN_REV);
	/**
	 * This calls initSpaceId, which is declared below. Calling a static method is not a forward
	 * field reference, so it compiles.
	 */
	public static final String spaceId = initSpaceId();

	/**
	 * Resolves SPACE and discards the result, then returns the name for SPACEID. Only the last
	 * call's value is kept, but the earlier call still runs during initialization.
	 */
	static String initSpaceId() {
		KeyNames.of(ParamKey.SPACE);
		return KeyNames.of(ParamKey.SPACEID);
	}

	public static final String parentSpaceId = KeyNames.of(ParamKey.PARENTSPACEID);

	public static final String senderName = initSenderName();

	/**
	 * The SENDER result is dropped, and senderName holds the name resolved for NAME.
	 */
	static String initSenderName() {
		KeyNames.of(ParamKey.SENDER);
		return KeyNames.of(ParamKey.NAME);
	}

	public static final String subject = KeyNames.of(ParamKey.SUBJECT);
	public static final String description = KeyNames.of(ParamKey.DESCRIPTION);
	public static final String type = KeyNames.of(ParamKey.TYPE);
	/**
	 * mimeType holds the name resolved for STATUS and statusFlow the one for OPTION, as the two
	 * methods below show.
	 */
	public static final String mimeType = initMimeType();
	public static final String statusFlow = initStatusFlow();

	/**
	 * The MIMETYPE result is discarded, and the returned value is the STATUS name.
	 */
	static String initMimeType() {
		KeyNames.of(ParamKey.MIMETYPE);
		return KeyNames.of(ParamKey.STATUS);
	}

	/**
	 * The STATUS_FLOW result is dropped, and the OPTION name is returned.
	 */
	static String initStatusFlow() {
		KeyNames.of(ParamKey.STATUS_FLOW);
		return KeyNames.of(ParamKey.OPTION);
	}

	public static final String value = KeyNames.of(ParamKey.VALUE);
	public static final String timeTaken = initTimeTaken();

	/**
	 * The UID result is dropped, and timeTaken holds the TIMETAKEN name.
	 */
	static String initTimeTaken() {
		KeyNames.of(ParamKey.UID);
		return KeyNames.of(ParamKey.TIMETAKEN);
	}

	public static final String txnId = KeyNames.of(ParamKey.TXNID);
	public static final String owner = KeyNames.of(ParamKey.OWNER);
	public static final String firstName = KeyNames.of(ParamKey.FNAME);
	public static final String lastName = KeyNames.of(ParamKey.LNAME);
	public static final String remQ = KeyNames.of(ParamKey.REMQ);
	public static final String remA = KeyNames.of(ParamKey.REMA);
	public static final String remE = KeyNames.of(ParamKey.REME);
	public static final String userId = initUserId();

	/**
	 * Eleven keys are resolved in this order and their results discarded. Only the USERID name is
	 * returned. userId then feeds userIdPlaceholder and the two XPath strings that filter on it.
	 */
	static String initUserId() {
		KeyNames.of(ParamKey.PWDRESETCODE);
		KeyNames.of(ParamKey.PWDRESETTIME);
		KeyNames.of(ParamKey.REFERER);
		KeyNames.of(ParamKey.REFERRALFREEMB);
		KeyNames.of(ParamKey.REFERRALCOMMISION);
		KeyNames.of(ParamKey.REFERERURL);
		KeyNames.of(ParamKey.MB);
		KeyNames.of(ParamKey.PAYPERINSTALL);
		KeyNames.of(ParamKey.COMMISSION);
		KeyNames.of(ParamKey.PROGRAM);
		KeyNames.of(ParamKey.ACTIVATED);

		return KeyNames.of(ParamKey.USERID);
	}

	public static final String password = KeyNames.of(ParamKey.PASSWORD);
	public static final String fromIp = KeyNames.of(ParamKey.FROMIP);
	public static final String toPeer = KeyNames.of(ParamKey.TO);
	public static final String toIp = KeyNames.of(ParamKey.TOIP);
	public static final String isOnline = KeyNames.of(ParamKey.ISONLINE);
	public static final String isLan = KeyNames.of(ParamKey.ISLAN);
	public static final String toClient = KeyNames.of(ParamKey.TOCLIENT);
	public static final String fromClient = KeyNames.of(ParamKey.FROMCLIENT);
	public static final String detectedIp = KeyNames.of(ParamKey.DETECTEDIP);
	public static final String ip = KeyNames.of(ParamKey.IP);
	public static final String webPickupUrl = KeyNames.of(ParamKey.WEBPICKUPCUSTOMURL);
	public static final String uPic = KeyNames.of(ParamKey.U_PIC);
	public static final String chatMessage = KeyNames.of(ParamKey.U_CHATMSG);
	public static final String noFilesMessage = KeyNames.of(ParamKey.U_NOFILESMSG);
	public static final String externalIp = KeyNames.of(ParamKey.EXTERNALIP);

	public static final String internalIp = initInternalIp();

	/**
	 * The EXTERNALIP_PREV result is dropped, and internalIp holds the INTERNALIP name.
	 */
	static String initInternalIp() {
		KeyNames.of(ParamKey.EXTERNALIP_PREV);
		return KeyNames.of(ParamKey.INTERNALIP);

	}

	public static final String deviceId = initDeviceId();

	/**
	 * The INTERNALIP_PEV result is dropped. deviceId holds the DEVICEID name and feeds
	 * deviceIdPlaceholder and the XPath strings.
	 */
	static String initDeviceId() {
		KeyNames.of(ParamKey.INTERNALIP_PEV);
		return KeyNames.of(ParamKey.DEVICEID);
	}

	public static final String deviceIdFrom = KeyNames.of(ParamKey.DEVICEIDFROM);
	public static final String deviceIdTo = KeyNames.of(ParamKey.DEVICEIDTO);
	public static final String httpPort = KeyNames.of(ParamKey.HTTPPORT);
	public static final String peerType = initPeerType();

	/**
	 * The CTX result is dropped, and PEERTYPE's name is returned.
	 */
	static String initPeerType() {
		KeyNames.of(ParamKey.CTX);
		return KeyNames.of(ParamKey.PEERTYPE);
	}

	public static final String relIp = KeyNames.of(ParamKey.RELIP);
	public static final String relPort = KeyNames.of(ParamKey.RELPO);

	public static final String relId = initRelId();

	/**
	 * RELID and ALLOWCELLULARXFER are resolved and dropped, so relId holds the DEVICE_ISDEFAULT
	 * name.
	 */
	static String initRelId() {
		KeyNames.of(ParamKey.RELID);
		KeyNames.of(ParamKey.ALLOWCELLULARXFER);
		return KeyNames.of(ParamKey.DEVICE_ISDEFAULT);
	}

	public static final String deviceSize = initDeviceSize();

	/**
	 * The DEVICE_ISPUBLIC result is dropped, and deviceSize holds the SIZE name.
	 */
	static String initDeviceSize() {
		KeyNames.of(ParamKey.DEVICE_ISPUBLIC);
		return KeyNames.of(ParamKey.SIZE);
	}

	public static final String uri = KeyNames.of(ParamKey.URI);
	public static final String uriId = KeyNames.of(ParamKey.URIID);
	public static final String created = KeyNames.of(ParamKey.CREATED);
	public static final String file = KeyNames.of(ParamKey.FILE);
	public static final String fileName = KeyNames.of(ParamKey.FILENAME);
	public static final String fileId = KeyNames.of(ParamKey.FILEID);
	public static final String offset = KeyNames.of(ParamKey.OFFSET);
	public static final String bandwidth = KeyNames.of(ParamKey.BANDWIDTH);
	public static final String count = KeyNames.of(ParamKey.COUNT);
	public static final String totalContent = initTotalContent();

	/**
	 * Both file-total keys are resolved and dropped, and totalContent holds the CONTENT name.
	 */
	static String initTotalContent() {
		KeyNames.of(ParamKey.TOTALFILESCOUNT);
		KeyNames.of(ParamKey.TOTALFILESSIZE);
		return KeyNames.of(ParamKey.CONTENT);
	}

	public static final String topic = KeyNames.of(ParamKey.TOPIC);
	public static final String queue = KeyNames.of(ParamKey.QUEUE);
	public static final String lp = KeyNames.of(ParamKey.LP);
	public static final String client = initClient();

	/**
	 * The LPV result is dropped, and client holds the CLIENT name.
	 */
	static String initClient() {
		KeyNames.of(ParamKey.LPV);
		return KeyNames.of(ParamKey.CLIENT);
	}

	public static final String desktop = KeyNames.of(ParamKey.DESKTOP);
	public static final String browser = initBrowser();

	/**
	 * The BROWSER result is dropped, and browser holds the APPLET name.
	 */
	static String initBrowser() {
		KeyNames.of(ParamKey.BROWSER);
		return KeyNames.of(ParamKey.APPLET);
	}

	public static final String android = initAndroid();

	/**
	 * The ANDROID result is dropped, and android holds the WP name.
	 */
	static String initAndroid() {
		KeyNames.of(ParamKey.ANDROID);
		return KeyNames.of(ParamKey.WP);
	}

	public static final String wd = KeyNames.of(ParamKey.WD);
	public static final String lanSend = KeyNames.of(ParamKey.LANSEND);
	public static final String webdropAllowed = KeyNames.of(ParamKey.WEBDROP_ISALLOW);
	public static final String webdropLimitSize = KeyNames.of(ParamKey.WEBDROP_LIMITSIZE);
	public static final String webdropSkinny = KeyNames.of(ParamKey.WEBDROP_ISSKINNY);
	public static final String msgAllowWebApp = KeyNames.of(ParamKey.MSGOPT_ALLOWWEBAPP);
	public static final String msgEmailCopySelf = KeyNames.of(ParamKey.MSGOPT_EMAILCOPYSELF);
	public static final String msgWebPickupSkinny = KeyNames.of(ParamKey.MSGOPT_WEBPICKUP_SKINNY);

	public static final String webdropCode = initWebdropCode();

	/**
	 * The WEBDROPCODE result is dropped, and webdropCode holds the ENCRYPTED name.
	 */
	static String initWebdropCode() {
		KeyNames.of(ParamKey.WEBDROPCODE);
		return KeyNames.of(ParamKey.ENCRYPTED);
	}

	public static final String autoConfigFw = KeyNames.of(ParamKey.AUTOCONFIGFW);
	public static final String allowLanDisc = KeyNames.of(ParamKey.ALLOWLANDISC);
	public static final String displayNotFn = KeyNames.of(ParamKey.DISPLAYNOTFN);
	public static final String displayAutoTips = KeyNames.of(ParamKey.DISPLAYAUTOTIPS);
	public static final String displayNoFilesWarn = KeyNames.of(ParamKey.DISPLAYNOFILESWARN);
	public static final String displayNewMesg = KeyNames.of(ParamKey.DISPLAYNEWMESG);
	public static final String sendDeviceOfflineEmail = KeyNames.of(ParamKey.SENDDEVICEOFFLINEEMAIL);

	public static final String isPaid = initIsPaid();

	/**
	 * The ISPAID result is dropped, and isPaid holds the BANDWIDTHRESETDATE name.
	 */
	static String initIsPaid() {
		KeyNames.of(ParamKey.ISPAID);
		return KeyNames.of(ParamKey.BANDWIDTHRESETDATE);
	}

	public static final String expiresOn = KeyNames.of(ParamKey.EXPIRESON);
	public static final String promoCode = KeyNames.of(ParamKey.PROMOCODE);
	public static final String allowedBandwidth = KeyNames.of(ParamKey.ALLOWEDBANDWIDTH);
	public static final String consumedBandwidth = KeyNames.of(ParamKey.CONSUMEDBANDWIDTH);
	public static final String downloadPath = KeyNames.of(ParamKey.DOWNLOADPATH);
	public static final String sysOsName = KeyNames.of(ParamKey.SYS_OS_NAME);
	public static final String sysOsVer = KeyNames.of(ParamKey.SYS_OS_VER);
	public static final String sysJvm = KeyNames.of(ParamKey.SYS_JVM);
	public static final String sysUname = KeyNames.of(ParamKey.SYS_UNAME);
	public static final String hasThumbnail = KeyNames.of(ParamKey.HASTHUMBNAIL);
	public static final String sysFreeSpace = KeyNames.of(ParamKey.SYS_FREESPACE);
	public static final String receivePolicy = initReceivePolicy();

	/**
	 * Five keys are resolved and dropped, and only the RECEIVEPOLICY name is returned.
	 */
	static String initReceivePolicy() {
		KeyNames.of(ParamKey.SYS_RAMTOTAL);
		KeyNames.of(ParamKey.SYS_RAMFREE);
		KeyNames.of(ParamKey.XFERLOG);
		KeyNames.of(ParamKey.STAT);
		KeyNames.of(ParamKey.LOCATION);

		return KeyNames.of(ParamKey.RECEIVEPOLICY);
	}

	public static final String messageText = KeyNames.of(ParamKey.MESSAGE);
	public static final String embeddedImages = KeyNames.of(ParamKey.EMBEDDEDIMAGES);
	public static final String image = KeyNames.of(ParamKey.IMAGE);
	public static final String containsProfilePic = KeyNames.of(ParamKey.CONTAINSPROFILEPIC);
	public static final String profilePic = KeyNames.of(ParamKey.PROFILEPIC);
	public static final String licType = KeyNames.of(ParamKey.LICTYPE);
	public static final String lan = KeyNames.of(ParamKey.LAN);
	public static final String flexi = KeyNames.of(ParamKey.Flexi);
	public static final String referral = KeyNames.of(ParamKey.Referral);
	public static final String completed = KeyNames.of(ParamKey.completed);
	public static final String contentTag = KeyNames.of(ParamKey.content);
	public static final String spacesTag = KeyNames.of(ParamKey.spaces);
	public static final String spaceTag = KeyNames.of(ParamKey.space);
	public static final String filesTag = KeyNames.of(ParamKey.files);
	public static final String fileTag = KeyNames.of(ParamKey.file);
	public static final String membersTag = KeyNames.of(ParamKey.members);
	public static final String memberTag = KeyNames.of(ParamKey.member);
	public static final String optionsTag = KeyNames.of(ParamKey.options);
	public static final String messageValue = initMessageValue();

	/**
	 * The lower-case option result is dropped. messageValue holds the lower-case message name,
	 * which openMessageTag and closeMessageTag use.
	 */
	static String initMessageValue() {
		KeyNames.of(ParamKey.option);
		return KeyNames.of(ParamKey.message);
	}

	public static final String requestTag = KeyNames.of(ParamKey.request);
	public static final String deviceTag = initDeviceTag();

	/**
	 * The response result is dropped. deviceTag holds the device name, which is the element every
	 * XPath below selects.
	 */
	static String initDeviceTag() {
		KeyNames.of(ParamKey.response);
		return KeyNames.of(ParamKey.device);
	}

	public static final String myDevices = KeyNames.of(ParamKey.mydevices);
	public static final String contactDevices = KeyNames.of(ParamKey.contactdevices);
	public static final String pendingContacts = KeyNames.of(ParamKey.pendingcontacts);
	public static final String contacts = KeyNames.of(ParamKey.contacts);
	public static final String contact = KeyNames.of(ParamKey.contact);
	public static final String status = KeyNames.of(ParamKey.status);
	public static final String success = KeyNames.of(ParamKey.success);
	public static final String details = KeyNames.of(ParamKey.details);
	public static final String licenses = KeyNames.of(ParamKey.licenses);
	public static final String license = KeyNames.of(ParamKey.license);
	public static final String xferLog = initXferLog();

	/**
	 * The xferlogs result is dropped, and xferLog holds the singular xferlog name.
	 */
	static String initXferLog() {

		KeyNames.of(ParamKey.xferlogs);
		return KeyNames.of(ParamKey.xferlog);

	}

	public static final String sentSpaces = initSentSpaces();

	/**
	 * The log result is dropped, and sentspaces is returned.
	 */
	static String initSentSpaces() {
		KeyNames.of(ParamKey.log);
		return KeyNames.of(ParamKey.sentspaces);
	}

	public static final String createSql = initCreateSql();

	/**
	 * sent and database are resolved and dropped, so createSql holds the create name.
	 */
	static String initCreateSql() {
		KeyNames.of(ParamKey.sent);
		KeyNames.of(ParamKey.database);
		return KeyNames.of(ParamKey.create);
	}

	public static final String selectSql = KeyNames.of(ParamKey.select);
	public static final String deleteSql = KeyNames.of(ParamKey.delete);
	public static final String updateSql = KeyNames.of(ParamKey.update);
	public static final String alterSql = KeyNames.of(ParamKey.alter);
	public static final String tableSql = KeyNames.of(ParamKey.table);
	public static final String indexSql = KeyNames.of(ParamKey.index);
	public static final String varcharSql = KeyNames.of(ParamKey.varchar);
	public static final String longtextSql = KeyNames.of(ParamKey.longtext);
	public static final String tinyintSql = KeyNames.of(ParamKey.tinyint);
	public static final String bigintSql = KeyNames.of(ParamKey.bigint);
	public static final String fromSql = KeyNames.of(ParamKey.from);
	public static final String whereSql = KeyNames.of(ParamKey.where);

	/**
	 * These read the tag constants by simple name, so they must stay below those declarations, or
	 * the compiler rejects an illegal forward reference. "</" is a String literal, because two
	 * char operands such as '<' + '/' would add numerically. A tag name s gives "<s>" and "</s>".
	 */
	public static final String openSpacesTag = '<' + spacesTag + '>';
	public static final String closeSpacesTag = "</" + spacesTag + '>';

	public static final String openSpaceTag = '<' + spaceTag + '>';
	public static final String closeSpaceTag = "</" + spaceTag + '>';

	public static final String openFilesTag = '<' + filesTag + '>';
	public static final String closeFilesTag = "</" + filesTag + '>';

	public static final String openFileTag = '<' + fileTag + '>';
	public static final String closeFileTag = "</" + fileTag + '>';

	/**
	 * The message element is built from messageValue, not from messageText.
	 */
	public static final String openMessageTag = '<' + messageValue + '>';
	public static final String closeMessageTag = "</" + messageValue + '>';

	public static final String openContentTag = '<' + contentTag + '>';
	public static final String closeContentTag = "</" + contentTag + '>';

	public static final String openRequestTag = '<' + requestTag + '>';
	public static final String closeRequestTag = "</" + requestTag + '>';

	public static final String openMembersTag = '<' + membersTag + '>';
	public static final String closeMembersTag = "</" + membersTag + '>';

	public static final String openMemberTag = '<' + memberTag + '>';
	public static final String closeMemberTag = "</" + memberTag + '>';

	public static final String openOptionsTag = '<' + optionsTag + '>';
	public static final String closeOptionsTag = "</" + optionsTag + '>';

	/**
	 * Braces wrap the key name, so a key name k gives "{k}".
	 */
	public static final String userIdPlaceholder = '{' + userId + '}';
	public static final String deviceIdPlaceholder = '{' + deviceId + '}';

	/**
	 * With device tag d and user key u, this reads //d[u="{u}"]. The placeholder is literal here,
	 * so the unchanged string matches only a value equal to "{u}".
	 */
	public static final String userIdXPath = "//" + deviceTag + '[' + userId + '=' + '"' + userIdPlaceholder + '"' + ']';
	public static final String deviceIdXPath = "//" + deviceTag + '[' + deviceId + '=' + '"' + deviceIdPlaceholder + '"' + ']';
	/**
	 * Two chained predicates must both hold, e.g. //d[u="{u}"][i="{i}"].
	 */
	public static final String userAndDeviceXPath = "//" + deviceTag + '[' + userId + '=' + '"' + userIdPlaceholder + '"' + ']' + '[' + deviceId + '=' + '"' + deviceIdPlaceholder + '"' + ']';

	public static final String[] advertUrls = {
			"http://www.filetool.example/af/file-transfer-program",
			"http://www.filetool.example/af/send-large-files",
			"http://www.filetool.example/af/transfer-big-files",
			"http://www.filetool.example/af/secure-communication",
			"http://www.filetool.example/af/share-large-videos",
			"http://www.filetool.example/af/cloudless-file-sharing"
	};

	void purgeAll();

	/**
	 * This is the only write that reports its outcome, as a boolean. The other writers return
	 * void.
	 */
	boolean saveRecord(String subject, String value, String from, String type, byte operation, Date time);

	/**
	 * The List, Map and Collection results here are raw types with no element type, so callers
	 * must cast what they read.
	 */
	List listByType(byte file2);

	Map getSpaceInfo(String spaceId2);

	void setFlag(String spaceName, boolean isExtended);

	void insertRecord(String tableName, String keyField, String valueField);

	void updateRecord(String tableName, String keyField, String valueField);

	void deleteById(String tableName);

	Map loadMap(String rootTag);

	void removeEntry(String name);

	void storeValue(String table, String field, String value);

	void replaceValue(String table, String field, String value);

	List listForSpace(String spaceId);

	void saveLink(String tableName, String keyField, String statusCode);

	List findByPair(String tableName, String keyField);

	void recordEvent(String tableName, String timeField, String payload);

	boolean hasEntry(String tableName, String fieldName, String fieldValue);

	void sendRecord(String eventType, String payload, String timestamp);

	void addFileRecord(String tableName, String key, String name, long size, String path, long time, String status, byte flag);

	void setOwner(String username, String email);

	List fetchAll(String query);

	List queryRange(String queryBase, String startRange, String endRange, int fetchSize);

	List listByKind(String type, byte code);

	Map mapFor(String folder, String envelope);

	Map lookupMap(String table, String query, String id);

	void updateStatus(String tableName, String updateSql, String newValue);

	void saveTransfer(String from, String to, String tableName, String value, String versionName, String time, byte tag, String space, Date type);

	List listPending(String field);

	List listInRange(byte operation, String value, Date type, Date peerType);

	Map getSettings(String map);

	Collection mergeResults(Map map, List source);
}
