/*
 * Builds a shared vocabulary of strings: most field keys, XML tag names and SQL keywords come from
 * KeyAliases.lookup with a FieldName constant, and the open/close tags, brace placeholders and
 * XPath expressions are then concatenated from those results. None of these fields is a
 * compile-time constant, so the first read of any of them initializes the whole interface once,
 * running every initializer top to bottom in textual order, including the extra lookups inside the
 * init helpers. The abstract methods declare record storage over tables, spaces and transfers
 * using raw List, Map and Collection types. The final block re-exports existing constants under
 * role names, so both names hold the same String reference.
 */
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
	 * Level.OFF is the highest java.util.logging level; a logger or handler set to it publishes no
	 * messages.
	 */
	public static final Level  logLevel = Level.OFF;
	/**
	 * Boolean.toString yields "false" here and "true" on the next line; because these are method
	 * calls rather than literals, the values are set during interface initialization and are not
	 * inlined into other classes.
	 */
	public static final String falseText = Boolean.toString(false);
	public static final String trueText = Boolean.toString(true);

	/**
	 * This is the first KeyAliases.lookup call made during initialization; each later field or
	 * helper adds its calls in the order written below.
	 */
	public static final String fromField = KeyAliases.lookup(FieldName.FROM);
	public static final String binVersion = KeyAliases.lookup(FieldName.BIN_VER);
	public static final String binRevision = KeyAliases.lookup(FieldName.BIN_REV);
	/**
	 * Initialized by calling a static helper declared just below; calling a method from a field
	 * initializer is legal even though the method appears later in the file.
	 */
	public static final String spaceId = initSpaceId();

	/**
	 * Two lookups run but only the second result is kept, so spaceId holds the SPACEID result and
	 * the SPACE result is discarded.
	 */
	static String initSpaceId() {
		KeyAliases.lookup(FieldName.SPACE);
		return KeyAliases.lookup(FieldName.SPACEID);
	}

	public static final String parentSpaceId = KeyAliases.lookup(FieldName.PARENTSPACEID);

	/**
	 * Holds the NAME lookup result; the SENDER lookup inside the helper is discarded.
	 */
	public static final String senderName = initSenderName();

	static String initSenderName() {
		KeyAliases.lookup(FieldName.SENDER);
		return KeyAliases.lookup(FieldName.NAME);
	}

	public static final String subject = KeyAliases.lookup(FieldName.SUBJECT);
	public static final String description = KeyAliases.lookup(FieldName.DESCRIPTION);
	public static final String type = KeyAliases.lookup(FieldName.TYPE);
	/**
	 * mimeType receives the STATUS lookup and statusFlow receives the OPTION lookup; the MIMETYPE
	 * and STATUS_FLOW results are discarded in their helpers.
	 */
	public static final String mimeType = initMimeType();
	public static final String statusFlow = initStatusFlow();

	/**
	 * Returns the last of its two lookups, so, for example, FILE_KIND and TYPE further down both
	 * carry the STATUS result.
	 */
	static String initMimeType() {
		KeyAliases.lookup(FieldName.MIMETYPE);
		return KeyAliases.lookup(FieldName.STATUS);
	}

	/**
	 * Only the OPTION result survives; DISABLED below shares this value.
	 */
	static String initStatusFlow() {
		KeyAliases.lookup(FieldName.STATUS_FLOW);
		return KeyAliases.lookup(FieldName.OPTION);
	}

	public static final String value = KeyAliases.lookup(FieldName.VALUE);
	/**
	 * Holds the TIMETAKEN result; the UID lookup that comes first is discarded.
	 */
	public static final String timeTaken = initTimeTaken();

	static String initTimeTaken() {
		KeyAliases.lookup(FieldName.UID);
		return KeyAliases.lookup(FieldName.TIMETAKEN);
	}

	public static final String txnId = KeyAliases.lookup(FieldName.TXNID);
	public static final String owner = KeyAliases.lookup(FieldName.OWNER);
	public static final String firstName = KeyAliases.lookup(FieldName.FNAME);
	public static final String lastName = KeyAliases.lookup(FieldName.LNAME);
	public static final String remQ = KeyAliases.lookup(FieldName.REMQ);
	public static final String remA = KeyAliases.lookup(FieldName.REMA);
	public static final String remE = KeyAliases.lookup(FieldName.REME);
	/**
	 * userId is the value EMAIL, the placeholder and the two XPaths below are built from, so it
	 * must be initialized before them.
	 */
	public static final String userId = initUserId();

	/**
	 * Runs eleven lookups whose results are discarded, in the order written, and then returns the
	 * USERID lookup as the only value kept.
	 */
	static String initUserId() {
		KeyAliases.lookup(FieldName.PWDRESETCODE);
		KeyAliases.lookup(FieldName.PWDRESETTIME);
		KeyAliases.lookup(FieldName.REFERER);
		KeyAliases.lookup(FieldName.REFERRALFREEMB);
		KeyAliases.lookup(FieldName.REFERRALCOMMISION);
		KeyAliases.lookup(FieldName.REFERERURL);
		KeyAliases.lookup(FieldName.MB);
		KeyAliases.lookup(FieldName.PAYPERINSTALL);
		KeyAliases.lookup(FieldName.COMMISSION);
		KeyAliases.lookup(FieldName.PROGRAM);
		KeyAliases.lookup(FieldName.ACTIVATED);

		return KeyAliases.lookup(FieldName.USERID);
	}

	public static final String password = KeyAliases.lookup(FieldName.PASSWORD);
	public static final String fromIp = KeyAliases.lookup(FieldName.FROMIP);
	public static final String toPeer = KeyAliases.lookup(FieldName.TO);
	public static final String toIp = KeyAliases.lookup(FieldName.TOIP);
	public static final String isOnline = KeyAliases.lookup(FieldName.ISONLINE);
	public static final String isLan = KeyAliases.lookup(FieldName.ISLAN);
	public static final String toClient = KeyAliases.lookup(FieldName.TOCLIENT);
	public static final String fromClient = KeyAliases.lookup(FieldName.FROMCLIENT);
	public static final String detectedIp = KeyAliases.lookup(FieldName.DETECTEDIP);
	public static final String ip = KeyAliases.lookup(FieldName.IP);
	public static final String webPickupUrl = KeyAliases.lookup(FieldName.WEBPICKUPCUSTOMURL);
	public static final String uPic = KeyAliases.lookup(FieldName.U_PIC);
	public static final String chatMessage = KeyAliases.lookup(FieldName.U_CHATMSG);
	public static final String noFilesMessage = KeyAliases.lookup(FieldName.U_NOFILESMSG);
	public static final String externalIp = KeyAliases.lookup(FieldName.EXTERNALIP);

	/**
	 * Holds the INTERNALIP result; LOCAL_IP below shares it.
	 */
	public static final String internalIp = initInternalIp();

	/**
	 * The EXTERNALIP_PREV result is discarded; only the second lookup is returned.
	 */
	static String initInternalIp() {
		KeyAliases.lookup(FieldName.EXTERNALIP_PREV);
		return KeyAliases.lookup(FieldName.INTERNALIP);

	}

	/**
	 * deviceId feeds deviceIdPlaceholder and both device XPaths, so its declaration has to stay
	 * above them.
	 */
	public static final String deviceId = initDeviceId();

	/**
	 * Looks up INTERNALIP_PEV first and discards it, then returns the DEVICEID lookup.
	 */
	static String initDeviceId() {
		KeyAliases.lookup(FieldName.INTERNALIP_PEV);
		return KeyAliases.lookup(FieldName.DEVICEID);
	}

	public static final String deviceIdFrom = KeyAliases.lookup(FieldName.DEVICEIDFROM);
	public static final String deviceIdTo = KeyAliases.lookup(FieldName.DEVICEIDTO);
	public static final String httpPort = KeyAliases.lookup(FieldName.HTTPPORT);
	/**
	 * Holds the PEERTYPE lookup; CONNECTION_LEVEL below shares it.
	 */
	public static final String peerType = initPeerType();

	static String initPeerType() {
		KeyAliases.lookup(FieldName.CTX);
		return KeyAliases.lookup(FieldName.PEERTYPE);
	}

	public static final String relIp = KeyAliases.lookup(FieldName.RELAYIP);
	public static final String relPort = KeyAliases.lookup(FieldName.RELAYPORT);

	/**
	 * relId ends up with the DEVICE_ISDEFAULT result, not the RELAYID one; DEFAULT_DEVICE below
	 * aliases it.
	 */
	public static final String relId = initRelId();

	/**
	 * Three lookups run in sequence; the RELAYID and ALLOWCELLULARXFER results are discarded and
	 * the third is returned.
	 */
	static String initRelId() {
		KeyAliases.lookup(FieldName.RELAYID);
		KeyAliases.lookup(FieldName.ALLOWCELLULARXFER);
		return KeyAliases.lookup(FieldName.DEVICE_ISDEFAULT);
	}

	/**
	 * Holds the SIZE lookup; FILE_SIZE below aliases this field.
	 */
	public static final String deviceSize = initDeviceSize();

	/**
	 * The DEVICE_ISPUBLIC result is discarded before SIZE is returned.
	 */
	static String initDeviceSize() {
		KeyAliases.lookup(FieldName.DEVICE_ISPUBLIC);
		return KeyAliases.lookup(FieldName.SIZE);
	}

	public static final String uri = KeyAliases.lookup(FieldName.URI);
	public static final String uriId = KeyAliases.lookup(FieldName.URIID);
	public static final String created = KeyAliases.lookup(FieldName.CREATED);
	public static final String file = KeyAliases.lookup(FieldName.FILE);
	public static final String fileName = KeyAliases.lookup(FieldName.FILENAME);
	public static final String fileId = KeyAliases.lookup(FieldName.FILEID);
	public static final String offset = KeyAliases.lookup(FieldName.OFFSET);
	public static final String bandwidth = KeyAliases.lookup(FieldName.BANDWIDTH);
	public static final String count = KeyAliases.lookup(FieldName.COUNT);
	/**
	 * Holds the CONTENT lookup; THUMBNAIL_DATA near the end makes its own separate CONTENT call.
	 */
	public static final String totalContent = initTotalContent();

	/**
	 * The TOTALFILESCOUNT and TOTALFILESSIZE results are discarded; only CONTENT is returned.
	 */
	static String initTotalContent() {
		KeyAliases.lookup(FieldName.TOTALFILESCOUNT);
		KeyAliases.lookup(FieldName.TOTALFILESSIZE);
		return KeyAliases.lookup(FieldName.CONTENT);
	}

	public static final String topic = KeyAliases.lookup(FieldName.TOPIC);
	public static final String queue = KeyAliases.lookup(FieldName.QUEUE);
	public static final String lp = KeyAliases.lookup(FieldName.LP);
	/**
	 * Holds the CLIENT lookup, which DEVICE_NAME later aliases.
	 */
	public static final String client = initClient();

	static String initClient() {
		KeyAliases.lookup(FieldName.LPV);
		return KeyAliases.lookup(FieldName.CLIENT);
	}

	public static final String desktop = KeyAliases.lookup(FieldName.DESKTOP);
	/**
	 * browser keeps the APPLET result; the BROWSER lookup run first is discarded.
	 */
	public static final String browser = initBrowser();

	static String initBrowser() {
		KeyAliases.lookup(FieldName.BROWSER);
		return KeyAliases.lookup(FieldName.APPLET);
	}

	/**
	 * android keeps the WP result; the ANDROID lookup is discarded.
	 */
	public static final String android = initAndroid();

	static String initAndroid() {
		KeyAliases.lookup(FieldName.ANDROID);
		return KeyAliases.lookup(FieldName.WP);
	}

	public static final String wd = KeyAliases.lookup(FieldName.WD);
	public static final String lanSend = KeyAliases.lookup(FieldName.LANSEND);
	public static final String webdropAllowed = KeyAliases.lookup(FieldName.OPT_WEBDROP_ALLOW);
	public static final String webdropLimitSize = KeyAliases.lookup(FieldName.OPT_WEBDROP_LIMITSIZE);
	public static final String webdropSkinny = KeyAliases.lookup(FieldName.WEBDROP_ISSKINNY);
	public static final String msgAllowWebApp = KeyAliases.lookup(FieldName.OPT_ALLOWWEBAPP);
	public static final String msgEmailCopySelf = KeyAliases.lookup(FieldName.OPT_EMAILCOPYSELF);
	public static final String msgWebPickupSkinny = KeyAliases.lookup(FieldName.OPT_WEBPICKUP_SKINNY);

	/**
	 * webdropCode keeps the ENCRYPTED lookup; the WEBDROPCODE result is discarded.
	 */
	public static final String webdropCode = initWebdropCode();

	static String initWebdropCode() {
		KeyAliases.lookup(FieldName.WEBDROPCODE);
		return KeyAliases.lookup(FieldName.ENCRYPTED);
	}

	public static final String autoConfigFw = KeyAliases.lookup(FieldName.AUTOCONFIGFW);
	public static final String allowLanDisc = KeyAliases.lookup(FieldName.ALLOWLANDISC);
	public static final String displayNotFn = KeyAliases.lookup(FieldName.DISPLAYNOTFN);
	public static final String displayAutoTips = KeyAliases.lookup(FieldName.DISPLAYAUTOTIPS);
	public static final String displayNoFilesWarn = KeyAliases.lookup(FieldName.DISPLAYNOFILESWARN);
	public static final String displayNewMesg = KeyAliases.lookup(FieldName.DISPLAYNEWMESG);
	public static final String sendDeviceOfflineEmail = KeyAliases.lookup(FieldName.SENDDEVICEOFFLINEEMAIL);

	/**
	 * isPaid keeps the BANDWIDTHRESETDATE result, which RESETS later aliases; the ISPAID result is
	 * discarded, and PAID_LICENSE_MARKER near the end calls lookup with ISPAID again.
	 */
	public static final String isPaid = initIsPaid();

	static String initIsPaid() {
		KeyAliases.lookup(FieldName.ISPAID);
		return KeyAliases.lookup(FieldName.BANDWIDTHRESETDATE);
	}

	public static final String expiresOn = KeyAliases.lookup(FieldName.EXPIRESON);
	public static final String promoCode = KeyAliases.lookup(FieldName.PROMOCODE);
	public static final String allowedBandwidth = KeyAliases.lookup(FieldName.ALLOWEDBANDWIDTH);
	public static final String consumedBandwidth = KeyAliases.lookup(FieldName.CONSUMEDBANDWIDTH);
	public static final String downloadPath = KeyAliases.lookup(FieldName.DOWNLOADPATH);
	public static final String sysOsName = KeyAliases.lookup(FieldName.SYS_OS_NAME);
	public static final String sysOsVer = KeyAliases.lookup(FieldName.SYS_OS_VER);
	public static final String sysJvm = KeyAliases.lookup(FieldName.SYS_JVM);
	public static final String sysUname = KeyAliases.lookup(FieldName.SYS_UNAME);
	public static final String hasThumbnail = KeyAliases.lookup(FieldName.HASTHUMBNAIL);
	public static final String sysFreeSpace = KeyAliases.lookup(FieldName.SYS_FREESPACE);
	/**
	 * Holds the RECEIVEPOLICY lookup, aliased below as CONFLICT_ACTION.
	 */
	public static final String receivePolicy = initReceivePolicy();

	/**
	 * Five lookups are discarded before RECEIVEPOLICY is returned; STAT is looked up again on its
	 * own for INCOMING at the end.
	 */
	static String initReceivePolicy() {
		KeyAliases.lookup(FieldName.SYS_RAMTOTAL);
		KeyAliases.lookup(FieldName.SYS_RAMFREE);
		KeyAliases.lookup(FieldName.XFERLOG);
		KeyAliases.lookup(FieldName.STAT);
		KeyAliases.lookup(FieldName.LOCATION);

		return KeyAliases.lookup(FieldName.RECEIVEPOLICY);
	}

	public static final String messageText = KeyAliases.lookup(FieldName.MESSAGE);
	public static final String embeddedImages = KeyAliases.lookup(FieldName.EMBEDDEDIMAGES);
	public static final String image = KeyAliases.lookup(FieldName.IMAGE);
	public static final String containsProfilePic = KeyAliases.lookup(FieldName.CONTAINSPROFILEPIC);
	public static final String profilePic = KeyAliases.lookup(FieldName.PROFILEPIC);
	public static final String licType = KeyAliases.lookup(FieldName.LICTYPE);
	public static final String lan = KeyAliases.lookup(FieldName.LAN);
	public static final String flexi = KeyAliases.lookup(FieldName.Flexi);
	public static final String referral = KeyAliases.lookup(FieldName.Referral);
	public static final String completed = KeyAliases.lookup(FieldName.completed);
	public static final String contentTag = KeyAliases.lookup(FieldName.content);
	public static final String spacesTag = KeyAliases.lookup(FieldName.spaces);
	public static final String spaceTag = KeyAliases.lookup(FieldName.space);
	public static final String filesTag = KeyAliases.lookup(FieldName.files);
	public static final String fileTag = KeyAliases.lookup(FieldName.file);
	public static final String membersTag = KeyAliases.lookup(FieldName.members);
	public static final String memberTag = KeyAliases.lookup(FieldName.member);
	public static final String optionsTag = KeyAliases.lookup(FieldName.options);
	/**
	 * messageValue holds the lowercase message lookup and is the name used for openMessageTag and
	 * closeMessageTag.
	 */
	public static final String messageValue = initMessageValue();

	/**
	 * The option result is discarded; optionsTag above comes from the separate options constant.
	 */
	static String initMessageValue() {
		KeyAliases.lookup(FieldName.option);
		return KeyAliases.lookup(FieldName.message);
	}

	public static final String requestTag = KeyAliases.lookup(FieldName.request);
	/**
	 * deviceTag supplies the element name in all three XPath expressions, so it must be
	 * initialized before them.
	 */
	public static final String deviceTag = initDeviceTag();

	/**
	 * The response lookup is discarded; the device result is returned.
	 */
	static String initDeviceTag() {
		KeyAliases.lookup(FieldName.response);
		return KeyAliases.lookup(FieldName.device);
	}

	public static final String myDevices = KeyAliases.lookup(FieldName.mydevices);
	public static final String contactDevices = KeyAliases.lookup(FieldName.contactdevices);
	public static final String pendingContacts = KeyAliases.lookup(FieldName.pendingcontacts);
	public static final String contacts = KeyAliases.lookup(FieldName.contacts);
	public static final String contact = KeyAliases.lookup(FieldName.contact);
	public static final String status = KeyAliases.lookup(FieldName.status);
	public static final String success = KeyAliases.lookup(FieldName.success);
	public static final String details = KeyAliases.lookup(FieldName.details);
	public static final String licenses = KeyAliases.lookup(FieldName.licenses);
	public static final String license = KeyAliases.lookup(FieldName.license);
	/**
	 * Holds the xferlog result; the xferlogs lookup run before it is discarded.
	 */
	public static final String xferLog = initXferLog();

	static String initXferLog() {

		KeyAliases.lookup(FieldName.xferlogs);
		return KeyAliases.lookup(FieldName.xferlog);

	}

	/**
	 * Holds the sentspaces result; the log lookup is discarded.
	 */
	public static final String sentSpaces = initSentSpaces();

	static String initSentSpaces() {
		KeyAliases.lookup(FieldName.log);
		return KeyAliases.lookup(FieldName.sentspaces);
	}

	/**
	 * createSql keeps the create result; the sent and database lookups are discarded.
	 */
	public static final String createSql = initCreateSql();

	static String initCreateSql() {
		KeyAliases.lookup(FieldName.sent);
		KeyAliases.lookup(FieldName.database);
		return KeyAliases.lookup(FieldName.create);
	}

	/**
	 * The SQL keywords are looked up like the field keys rather than written as literals, so their
	 * text is whatever KeyAliases.lookup returns for each constant.
	 */
	public static final String selectSql = KeyAliases.lookup(FieldName.select);
	public static final String deleteSql = KeyAliases.lookup(FieldName.delete);
	public static final String updateSql = KeyAliases.lookup(FieldName.update);
	public static final String alterSql = KeyAliases.lookup(FieldName.alter);
	public static final String tableSql = KeyAliases.lookup(FieldName.table);
	public static final String indexSql = KeyAliases.lookup(FieldName.index);
	public static final String varcharSql = KeyAliases.lookup(FieldName.varchar);
	public static final String longtextSql = KeyAliases.lookup(FieldName.longtext);
	public static final String tinyintSql = KeyAliases.lookup(FieldName.tinyint);
	public static final String bigintSql = KeyAliases.lookup(FieldName.bigint);
	public static final String fromSql = KeyAliases.lookup(FieldName.from);
	public static final String whereSql = KeyAliases.lookup(FieldName.where);

	/**
	 * Because spacesTag is a String, '<' + spacesTag is string concatenation, not char arithmetic;
	 * a name "s" gives "<s>" and the closing form "</s>". A null name would give "<null>". These
	 * fields can only refer to names declared above them, because a forward reference by simple
	 * name in an interface field initializer does not compile.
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
	 * The message element name comes from messageValue, the helper-derived field, so changing
	 * initMessageValue changes both tags.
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
	 * Wraps the key in braces; with a userId of "u" the result is "{u}". The token is placed
	 * literally inside the XPath strings below.
	 */
	public static final String userIdPlaceholder = '{' + userId + '}';
	public static final String deviceIdPlaceholder = '{' + deviceId + '}';

	/**
	 * Traced with deviceTag "d" and userId "u", this gives //d[u="{u}"]: any d element whose u
	 * child equals the literal placeholder text.
	 */
	public static final String userIdXPath = "//" + deviceTag + '[' + userId + '=' + '"' + userIdPlaceholder + '"' + ']';
	/**
	 * Same shape as the line above but keyed on deviceId, for example //d[v="{v}"] with deviceId
	 * "v".
	 */
	public static final String deviceIdXPath = "//" + deviceTag + '[' + deviceId + '=' + '"' + deviceIdPlaceholder + '"' + ']';
	/**
	 * Chains both predicates, so under XPath an element matches only when both the user and the
	 * device conditions hold: //d[u="{u}"][v="{v}"].
	 */
	public static final String userAndDeviceXPath = "//" + deviceTag + '[' + userId + '=' + '"' + userIdPlaceholder + '"' + ']' + '[' + deviceId + '=' + '"' + deviceIdPlaceholder + '"' + ']';

	/**
	 * Six URL strings held in one array; CONTACTURLPREFIXES below refers to the same array object
	 * rather than to a copy.
	 */
	public static final String[] advertUrls = {
			"http://www.filetool.example/af/file-transfer-program",
			"http://www.filetool.example/af/send-large-files",
			"http://www.filetool.example/af/transfer-big-files",
			"http://www.filetool.example/af/secure-communication",
			"http://www.filetool.example/af/share-large-videos",
			"http://www.filetool.example/af/cloudless-file-sharing"
	};

	/**
	 * The storage methods below use raw List, Map and Collection types, so elements come back as
	 * Object and callers cast them.
	 */
	void purgeAll();

	/**
	 * The only storage method returning boolean; it takes a byte operation code and a Date
	 * alongside four strings.
	 */
	boolean saveRecord(String subject, String value, String from, String type, byte operation, Date time);

	/**
	 * Selects by a single byte code; listByKind further down pairs a type string with a byte code.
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

	/**
	 * Takes eight arguments, mixing two long values (size and time) with strings and a trailing
	 * byte flag; argument order matters because several adjacent parameters share the String type.
	 */
	void addFileRecord(String tableName, String key, String name, long size, String path, long time, String status, byte flag);

	void setOwner(String username, String email);

	List fetchAll(String query);

	/**
	 * fetchSize is an int passed with the start and end range strings; the returned List is raw.
	 */
	List queryRange(String queryBase, String startRange, String endRange, int fetchSize);

	List listByKind(String type, byte code);

	Map mapFor(String folder, String envelope);

	Map lookupMap(String table, String query, String id);

	void updateStatus(String tableName, String updateSql, String newValue);

	/**
	 * Nine parameters, six of them Strings in a row, so a swapped argument still compiles; the
	 * final Date parameter is named type.
	 */
	void saveTransfer(String from, String to, String tableName, String value, String versionName, String time, byte tag, String space, Date type);

	List listPending(String field);

	/**
	 * Takes two Date bounds after a byte code and a value string.
	 */
	List listInRange(byte operation, String value, Date type, Date peerType);

	Map getSettings(String map);

	/**
	 * Combines a Map and a List into a raw Collection.
	 */
	Collection mergeResults(Map map, List source);

	/**
	 * The names the client code uses for the constants above (one role, two spellings).
	 * Where no constant above holds the role, the name comes from the same blank KeyAliases table.
	 */
	public static final String EMAIL = userId;
	/**
	 * Each name in this block is assigned from a field above, so it holds the identical String
	 * reference and compares equal even with ==.
	 */
	public static final String DEVICE_ID = deviceId;
	public static final String SENDER = fromField;
	public static final String SENDER_DEVICE = deviceIdFrom;
	public static final String RECEIVER = toPeer;
	public static final String RECEIVER_DEVICE = deviceIdTo;
	public static final String MESSAGE_TYPE = topic;
	public static final String ITEM_ID = queue;
	public static final String PUBLIC_IP = externalIp;
	public static final String LOCAL_IP = internalIp;
	public static final String PORT = httpPort;
	public static final String CONNECTION_LEVEL = peerType;
	public static final String LAN_PEER = isLan;
	public static final String DEVICE_STATUS = isOnline;
	public static final String FIRST_NAME = firstName;
	public static final String LAST_NAME = lastName;
	public static final String ANSWER = remA;
	public static final String REMINDER = remQ;
	public static final String CHANGE_FLAG = remE;
	public static final String PASSWORD = password;
	public static final String SUBJECT = subject;
	public static final String BODY = description;
	public static final String SPACE_ID = spaceId;
	public static final String FILE_ID = fileId;
	public static final String FILE_NAME = fileName;
	/**
	 * FILE_SIZE carries deviceSize, which holds the SIZE lookup result.
	 */
	public static final String FILE_SIZE = deviceSize;
	public static final String FILE_PATH = uri;
	public static final String LAST_MODIFIED = created;
	public static final String KIND = type;
	public static final String OWNER = owner;
	public static final String NAME = senderName;
	public static final String CHAT_TEXT = messageText;
	public static final String FILE_COUNT = count;
	public static final String OS_NAME = sysOsName;
	public static final String OS_VERSION = sysOsVer;
	public static final String JVM_INFO = sysJvm;
	public static final String OS_USER = sysUname;
	public static final String FREE_SPACE = sysFreeSpace;
	public static final String DEVICE_NAME = client;
	public static final String LOCAL_VERSION = binVersion;
	public static final String BACKEND_VERSION = binRevision;
	public static final String STORAGE_DIR = downloadPath;
	public static final String LICENSES = licenses;
	public static final String LICENSE = license;
	public static final String LICENSE_TYPE = licType;
	public static final String ALLOWED = allowedBandwidth;
	public static final String USED = consumedBandwidth;
	public static final String EXPIRES = expiresOn;
	/**
	 * RESETS aliases isPaid, which holds the BANDWIDTHRESETDATE result.
	 */
	public static final String RESETS = isPaid;
	public static final String TRANSACTION_ID = promoCode;
	public static final String bFREELICENSENAME = flexi;
	public static final String bPREPAIDLICENSENAME = referral;
	public static final String WEB_PICKUP_URL = webPickupUrl;
	public static final String ALLOW_WEB_DROP = webdropAllowed;
	public static final String ALLOW_PICKUP = msgAllowWebApp;
	public static final String BORROWED_SPACE = msgEmailCopySelf;
	public static final String CONTACT_LIST = contacts;
	public static final String CONTACT_ENTRY = contact;
	public static final String PENDING_CONNECTIONS = pendingContacts;
	public static final String MY_DEVICES = myDevices;
	public static final String OTHER_DEVICES = contactDevices;
	public static final String DEVICE = deviceTag;
	/**
	 * DEFAULT_DEVICE aliases relId, which holds the DEVICE_ISDEFAULT result.
	 */
	public static final String DEFAULT_DEVICE = relId;
	public static final String RESPONSE_STATUS = status;
	public static final String RESPONSE_MESSAGE = details;
	public static final String STATUS_SUCCESS = success;
	/**
	 * STATUS_ACTIVE is "true" and STATUS_INACTIVE is "false", from the Boolean.toString fields at
	 * the top.
	 */
	public static final String STATUS_ACTIVE = trueText;
	public static final String STATUS_INACTIVE = falseText;
	/**
	 * RPATHDEVICE needs both predicates, RPATHDEVICELIST the user one only, and RPATHWEBPICKUPCODE
	 * the device one only.
	 */
	public static final String RPATHDEVICE = userAndDeviceXPath;
	public static final String RPATHDEVICELIST = userIdXPath;
	public static final String RPATHWEBPICKUPCODE = deviceIdXPath;
	/**
	 * The two token names carry the brace placeholders, which appear verbatim inside the XPath
	 * strings above.
	 */
	public static final String RSRCURTOKEN = userIdPlaceholder;
	public static final String RSRCDEVTOKEN = deviceIdPlaceholder;
	public static final String SERVER_REQUEST_OPEN = openRequestTag;
	public static final String SERVER_REQUEST_CLOSE = closeRequestTag;
	public static final String REQUEST_OPEN = openMessageTag;
	public static final String REQUEST_CLOSE = closeMessageTag;
	public static final String DATA_OPEN = openContentTag;
	public static final String DATA_CLOSE = closeContentTag;
	public static final String MESSAGES_OPEN = openSpacesTag;
	public static final String MESSAGES_CLOSE = closeSpacesTag;
	public static final String MESSAGE_OPEN = openSpaceTag;
	public static final String MESSAGE_CLOSE = closeSpaceTag;
	public static final String FILES_OPEN = openFilesTag;
	public static final String FILES_CLOSE = closeFilesTag;
	public static final String FILE_OPEN = openFileTag;
	public static final String FILE_CLOSE = closeFileTag;
	public static final String SETTINGS_OPEN = openOptionsTag;
	public static final String SETTINGS_CLOSE = closeOptionsTag;
	public static final String CONTACTS_OPEN = openMembersTag;
	public static final String CONTACTS_CLOSE = closeMembersTag;
	public static final String CONTACT_OPEN = openMemberTag;
	public static final String CONTACT_CLOSE = closeMemberTag;
	public static final String PICTURE = profilePic;
	public static final String PICTURE_FLAG = containsProfilePic;
	public static final String THUMBNAILS = embeddedImages;
	public static final String THUMBNAIL = image;
	public static final String SENDER_ADDRESS = fromIp;
	public static final String RECEIVER_ADDRESS = toIp;
	public static final String CONFLICT_ACTION = receivePolicy;
	/**
	 * DISABLED aliases statusFlow, which holds the OPTION lookup.
	 */
	public static final String DISABLED = statusFlow;
	public static final String UPLOAD_COUNT = chatMessage;
	public static final String DOWNLOAD_COUNT = noFilesMessage;
	public static final String LOGIN_OPTION = allowLanDisc;
	public static final String PATH_HASH = uriId;
	/**
	 * IP_ADDRESS, CORRESPONDENT and IP (further below) all alias the same ip field.
	 */
	public static final String IP_ADDRESS = ip;
	public static final String CORRESPONDENT = ip;
	/**
	 * FILE_KIND and TYPE both alias mimeType, which holds the STATUS lookup result.
	 */
	public static final String FILE_KIND = mimeType;
	public static final String CONTACT = toPeer;
	/**
	 * DATE and LAST_MODIFIED share created; FILE and FILE_NAME share fileName; PATH and FILE_PATH
	 * share uri.
	 */
	public static final String DATE = created;
	public static final String FILE = fileName;
	public static final String IP = ip;
	public static final String MESSAGE = subject;
	public static final String PATH = uri;
	public static final String TYPE = mimeType;
	public static final String LAST_FILE = completed;
	public static final String SPEED = bandwidth;
	public static final String PROGRESS_KEY = timeTaken;
	public static final String TRANSFER_DETAILS = toClient;
	public static final String DEVICE_LABEL = fromClient;
	public static final String PREMIUM = lanSend;
	/**
	 * The same six-element array object as advertUrls.
	 */
	public static final String[] CONTACTURLPREFIXES = advertUrls;
	public static final Level LOG_LEVEL = logLevel;
	public static final String defaultDeviceName = desktop;
	/**
	 * These last lookups run after every other initializer in the interface, because
	 * initialization follows textual order.
	 */
	public static final String LOGIN_FLAG = KeyAliases.lookup(FieldName.AUTOLOGIN);
	public static final String LOGIN_PREFERENCE = KeyAliases.lookup(FieldName.REMEMBER);
	/**
	 * A separate lookup with DISPLAYNEWMESG, which displayNewMesg above also uses; each call is
	 * made independently.
	 */
	public static final String RECEIVED_FLAG = KeyAliases.lookup(FieldName.DISPLAYNEWMESG);
	public static final String PAID_LICENSE_MARKER = KeyAliases.lookup(FieldName.ISPAID);
	public static final String CACHED = KeyAliases.lookup(FieldName.STORE);
	/**
	 * CONTENT is looked up again here, independently of the call inside initTotalContent.
	 */
	public static final String THUMBNAIL_DATA = KeyAliases.lookup(FieldName.CONTENT);
	/**
	 * STAT is looked up again here, independently of the discarded call inside initReceivePolicy.
	 */
	public static final String INCOMING = KeyAliases.lookup(FieldName.STAT);
}
