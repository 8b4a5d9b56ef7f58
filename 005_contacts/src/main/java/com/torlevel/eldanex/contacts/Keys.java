/*
 * Gathers the string keys for the contacts code as interface constants, which are implicitly
 * public, static and final. Most fields take KeyText.of of the KeyName member with the same name.
 * Some go through a static helper further down, whose final KeyText.of call supplies the value.
 * The tag fields wrap the lowercase-named keys in angle brackets to form open and close markup
 * tags. None of these values are compile-time constants, so they are assigned top to bottom when
 * Keys is first initialized, and a field that reads another must be declared after it. A pattern
 * for file names to skip is kept here too.
 */
package com.torlevel.eldanex.contacts;

import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Constants from the four superinterfaces are reachable through Keys as well; a field declared
 * here with the same name as one of theirs hides it when accessed through Keys.
 */
public interface Keys extends BaseKeys, SharedKeys, CommonKeys, ExtendedKeys {
	/**
	 * Evaluates to "true" via trueText; Boolean.parseBoolean(TRUE_TEXT) is true, and since
	 * parseBoolean ignores case, so is parseBoolean("TRUE").
	 */
	public static final String TRUE_TEXT = trueText(); 
	/**
	 * Holds "false"; Boolean.parseBoolean yields false for this and for every other text that is
	 * not "true" in some case, null included.
	 */
	public static final String FALSE_TEXT = Boolean.toString(false);
	/**
	 * Set by fromKey during initialization, before BIN_VER is assigned; the value is the result of
	 * that helper's KeyText.of(KeyName.FROM) call.
	 */
	public static final String FROM = fromKey();

	/**
	 * From here a plain field passes the KeyName member of its own name to KeyText.of; renaming or
	 * removing that member makes the line fail to compile, while renaming the field changes what
	 * callers must write.
	 */
	public static final String BIN_VER = KeyText.of(KeyName.BIN_VER);
	public static final String BIN_REV = KeyText.of(KeyName.BIN_REV);
	/**
	 * Like other helper-built fields, SPACEID is assigned only after its helper's earlier lookups,
	 * here KeyName.SPACE, have run; those results are not kept.
	 */
	public static final String SPACEID = spaceIdKey();
	public static final String UID_SHORT = KeyText.of(KeyName.UID_SHORT);
	public static final String PARENTSPACEID = KeyText.of(KeyName.PARENTSPACEID);
	public static final String NAME = nameKey();
	public static final String SUBJECT = KeyText.of(KeyName.SUBJECT);
	public static final String DESCRIPTION = KeyText.of(KeyName.DESCRIPTION);
	public static final String TYPE = KeyText.of(KeyName.TYPE);
	public static final String STATUS = statusKey();
	public static final String OPTION = optionKey();
	public static final String VALUE = KeyText.of(KeyName.VALUE);
	public static final String UID = KeyText.of(KeyName.UID);
	public static final String TIMETAKEN = KeyText.of(KeyName.TIMETAKEN);
	public static final String TXNID = KeyText.of(KeyName.TXNID);
	public static final String OWNER = KeyText.of(KeyName.OWNER);
	public static final String FNAME = KeyText.of(KeyName.FNAME);
	public static final String LNAME = KeyText.of(KeyName.LNAME);
	public static final String REMQ = KeyText.of(KeyName.REMQ);
	public static final String REMA = KeyText.of(KeyName.REMA);
	public static final String REME = KeyText.of(KeyName.REME);
	public static final String USERID = userIdKey();
	public static final String USERIDCONTACT = KeyText.of(KeyName.USERIDCONTACT);
	public static final String PASSWORD = KeyText.of(KeyName.PASSWORD);
	public static final String REMEMBER = KeyText.of(KeyName.REMEMBER);
	public static final String AUTOLOGIN = KeyText.of(KeyName.AUTOLOGIN);
	public static final String EMAIL = KeyText.of(KeyName.EMAIL);
	public static final String FROMIP = KeyText.of(KeyName.FROMIP);
	public static final String TO = KeyText.of(KeyName.TO);
	public static final String TOIP = KeyText.of(KeyName.TOIP);
	public static final String ISONLINE = KeyText.of(KeyName.ISONLINE);
	public static final String MODIFIED = KeyText.of(KeyName.MODIFIED);
	public static final String PINGCOUNT = KeyText.of(KeyName.PINGCOUNT);
	public static final String ISLAN = KeyText.of(KeyName.ISLAN);
	public static final String TOCLIENT = KeyText.of(KeyName.TOCLIENT);
	public static final String FROMCLIENT = KeyText.of(KeyName.FROMCLIENT);
	public static final String IP = ipKey();
	public static final String IPCONTACT = KeyText.of(KeyName.IPCONTACT);
	public static final String WEBPICKUPCUSTOMURL = KeyText.of(KeyName.WEBPICKUPCUSTOMURL);
	public static final String WEBDROPCUSTOMURL = KeyText.of(KeyName.WEBDROPCUSTOMURL);
	public static final String U_PIC = KeyText.of(KeyName.U_PIC);
	public static final String U_CHATMSG = KeyText.of(KeyName.U_CHATMSG);
	public static final String EXTERNALIP = externalIpKey();
	public static final String INTERNALIP = internalIpKey();
	public static final String DEVICEID = deviceIdKey();
	public static final String DEVICEIDFROM = KeyText.of(KeyName.DEVICEIDFROM);
	public static final String DEVICEIDTO = KeyText.of(KeyName.DEVICEIDTO);
	public static final String DEVICEIDCONTACT = KeyText.of(KeyName.DEVICEIDCONTACT);
	public static final String DEVICEHIDDEN = KeyText.of(KeyName.DEVICEHIDDEN);
	public static final String HTTPPORT = KeyText.of(KeyName.HTTPPORT);
	public static final String PEERTYPE = peerTypeKey();
	public static final String RELAYIP = KeyText.of(KeyName.RELAYIP);
	public static final String RELAYPORT = KeyText.of(KeyName.RELAYPORT);
	public static final String RELAYID = KeyText.of(KeyName.RELAYID);
	public static final String RELAYDN = KeyText.of(KeyName.RELAYDN);
	public static final String ISPRIVATECLOUD = KeyText.of(KeyName.ISPRIVATECLOUD);
	public static final String SIZE = sizeKey();
	public static final String URI = KeyText.of(KeyName.URI);
	public static final String URIID = KeyText.of(KeyName.URIID);
	public static final String CREATED = KeyText.of(KeyName.CREATED);
	public static final String FILE = KeyText.of(KeyName.FILE);
	public static final String FILENAME = KeyText.of(KeyName.FILENAME);
	public static final String FILEID = KeyText.of(KeyName.FILEID);
	public static final String FOLDERID = KeyText.of(KeyName.FOLDERID);
	public static final String OFFSET = KeyText.of(KeyName.OFFSET);
	public static final String BANDWIDTH = KeyText.of(KeyName.BANDWIDTH);
	public static final String COUNT = KeyText.of(KeyName.COUNT);
	/**
	 * Uppercase CONTENT and lowercase content further down are distinct fields; openContentTag and
	 * closeContentTag are built from the lowercase one.
	 */
	public static final String CONTENT = contentKey();
	public static final String TOPIC = KeyText.of(KeyName.TOPIC);
	public static final String QUEUE = KeyText.of(KeyName.QUEUE);
	public static final String LP = KeyText.of(KeyName.LP);
	public static final String LPV = KeyText.of(KeyName.LPV);
	public static final String CLIENT = KeyText.of(KeyName.CLIENT);
	public static final String DESKTOP = KeyText.of(KeyName.DESKTOP);
	public static final String APPLET = appletKey();
	public static final String ANDROID = KeyText.of(KeyName.ANDROID);
	public static final String WP = wpKey();
	public static final String WD = KeyText.of(KeyName.WD);
	
	public static final String LANSEND = KeyText.of(KeyName.LANSEND);

	/**
	 *  ******************* OPTIONS ***********************
	 */
	public static final String OPT_MESSAGEFOLDER = KeyText.of(KeyName.OPT_MESSAGEFOLDER);
	/**
	 * Option keys follow the plain pattern, each taking the KeyName member named like the field;
	 * none of them goes through a helper.
	 */
	public static final String OPT_MESSAGE_DELIVERY_IDX = KeyText.of(KeyName.OPT_MESSAGE_DELIVERY_IDX);
	public static final String OPT_MESSAGE_SHOWOPTIONSBEFORESEND = KeyText.of(KeyName.OPT_MESSAGE_SHOWOPTIONSBEFORESEND);
	public static final String OPT_EMAILCOPYSELF = KeyText.of(KeyName.OPT_EMAILCOPYSELF);
	public static final String OPT_WEBDROP_ALLOW = KeyText.of(KeyName.OPT_WEBDROP_ALLOW);
	public static final String OPT_WEBDROP_LIMITSIZE = KeyText.of(KeyName.OPT_WEBDROP_LIMITSIZE);
	public static final String OPT_WEBDROP_PASSWORD = KeyText.of(KeyName.OPT_WEBDROP_PASSWORD);
	public static final String OPT_WEBDROP_EMAILSHOW = KeyText.of(KeyName.OPT_WEBDROP_EMAILSHOW);
	public static final String OPT_WEBDROP_COMMENTSHOW = KeyText.of(KeyName.OPT_WEBDROP_COMMENTSHOW); 
	public static final String OPT_WEBDROP_COMBINEUPLOADS = KeyText.of(KeyName.OPT_WEBDROP_COMBINEUPLOADS);
	public static final String OPT_ALLOWWEBAPP = KeyText.of(KeyName.OPT_ALLOWWEBAPP);
	public static final String OPT_WEBPICKUP_SKINNY = KeyText.of(KeyName.OPT_WEBPICKUP_SKINNY); 
	public static final String OPT_WEBPICKUP_VIEWED = KeyText.of(KeyName.OPT_WEBPICKUP_VIEWED);
	public static final String OPT_ALLOWDOWNLOAD = KeyText.of(KeyName.OPT_ALLOWDOWNLOAD);
	public static final String OPT_MEDIATYPE = KeyText.of(KeyName.OPT_MEDIATYPE);
	public static final String OPT_PASSWORD = KeyText.of(KeyName.OPT_PASSWORD);
	public static final String OPT_IPADDRESS = KeyText.of(KeyName.OPT_IPADDRESS);
	public static final String OPT_ALLOWCOMMENTS = KeyText.of(KeyName.OPT_ALLOWCOMMENTS);
	public static final String OPT_EXPIRESON = KeyText.of(KeyName.OPT_EXPIRESON);
	public static final String OPT_PRIVATECONVERSATION = KeyText.of(KeyName.OPT_PRIVATECONVERSATION); 
	
	/**
	 * encryptedKey repeats the KeyText.of(KeyName.OPT_EXPIRESON) lookup that set OPT_EXPIRESON
	 * above; that result is dropped and ENCRYPTED holds only the ENCRYPTED text.
	 */
	public static final String ENCRYPTED = encryptedKey();
	public static final String COMPRESSED = KeyText.of(KeyName.COMPRESSED);
	public static final String AUTOCONFIGFW = KeyText.of(KeyName.AUTOCONFIGFW);
	public static final String ALLOWLANDISC = KeyText.of(KeyName.ALLOWLANDISC);
	public static final String DISPLAYNOTFN = KeyText.of(KeyName.DISPLAYNOTFN);
	public static final String DISPLAYAUTOTIPS = KeyText.of(KeyName.DISPLAYAUTOTIPS);
	public static final String DISPLAYNOFILESWARN = KeyText.of(KeyName.DISPLAYNOFILESWARN); 
	public static final String DISPLAYNEWMESG = KeyText.of(KeyName.DISPLAYNEWMESG);
	public static final String SENDCHATMESGONCOMPLN = KeyText.of(KeyName.SENDCHATMESGONCOMPLN);
	public static final String LOGNWERROR = KeyText.of(KeyName.LOGNWERROR);
	public static final String MESSAGEREAD = KeyText.of(KeyName.MESSAGEREAD);
	public static final String SENDDEVICEOFFLINEEMAIL = KeyText.of(KeyName.SENDDEVICEOFFLINEEMAIL);
	
	public static final String SENDDEVICEONLINEEMAIL = KeyText.of(KeyName.SENDDEVICEONLINEEMAIL);
	public static final String DO_AUTO_UPDATES = KeyText.of(KeyName.DO_AUTO_UPDATES);
	public static final String SENDMESSAGEFULLYSENTEMAIL = KeyText.of(KeyName.SENDMESSAGEFULLYSENTEMAIL);
	public static final String AUTOSHOWTRANSFERS = KeyText.of(KeyName.AUTOSHOWTRANSFERS);
	
	public static final String BANDWIDTHRESETDATE = bandwidthResetDateKey();	
	public static final String EXPIRESON = KeyText.of(KeyName.EXPIRESON);
	public static final String PROMOCODE = promoCodeKey();
	public static final String ALLOWEDBANDWIDTH = KeyText.of(KeyName.ALLOWEDBANDWIDTH);
	public static final String CONSUMEDBANDWIDTH = KeyText.of(KeyName.CONSUMEDBANDWIDTH);
	public static final String DOWNLOADPATH = KeyText.of(KeyName.DOWNLOADPATH);
	
	public static final String SYS_OS_NAME = KeyText.of(KeyName.SYS_OS_NAME);
	public static final String SYS_OS_VER = KeyText.of(KeyName.SYS_OS_VER);
	public static final String SYS_JVM = KeyText.of(KeyName.SYS_JVM);
	public static final String SYS_UNAME = KeyText.of(KeyName.SYS_UNAME);
	public static final String HASTHUMBNAIL = KeyText.of(KeyName.HASTHUMBNAIL);
	public static final String SYS_FREESPACE = KeyText.of(KeyName.SYS_FREESPACE);
	public static final String RECEIVEPOLICY = receivePolicyKey();
	public static final String MESSAGE = KeyText.of(KeyName.MESSAGE);	
	public static final String EMBEDDEDIMAGES = KeyText.of(KeyName.EMBEDDEDIMAGES);
	public static final String IMAGE = KeyText.of(KeyName.IMAGE);
	public static final String CONTAINSPROFILEPIC = KeyText.of(KeyName.CONTAINSPROFILEPIC);
	
	public static final String PROFILEPIC = KeyText.of(KeyName.PROFILEPIC);
	/**
	 * Flexi, Referral and completed keep the exact casing of their KeyName members, so code must
	 * spell them the same way; Flexi and completed come from helpers.
	 */
	public static final String Flexi = flexiKey();
	public static final String Referral =  KeyText.of(KeyName.Referral);
	public static final String completed = completedKey();

	/**
	 * Java names are case-sensitive, so content, status, message, file and the other lowercase
	 * fields below are separate constants from CONTENT, STATUS, MESSAGE and FILE above, each read
	 * from its own KeyName member.
	 */
	public static final String content = KeyText.of(KeyName.content);
	public static final String spaces = KeyText.of(KeyName.spaces);
	public static final String space = KeyText.of(KeyName.space);
	public static final String files = KeyText.of(KeyName.files);
	public static final String file = KeyText.of(KeyName.file);
	public static final String filesdeleted = KeyText.of(KeyName.filesdeleted);
	public static final String members = KeyText.of(KeyName.members);
	public static final String member = KeyText.of(KeyName.member);
	public static final String options = KeyText.of(KeyName.options);
	/**
	 * message must stay above openMessageTag and closeMessageTag, which concatenate it later in
	 * the same pass; moved below them, it would leave both tags holding "null" in place of the
	 * key.
	 */
	public static final String message = messageKey();
	
	public static final String request = KeyText.of(KeyName.request);
	
	public static final String device = deviceKey();
	public static final String mydevices = KeyText.of(KeyName.mydevices);
	public static final String contactdevices = KeyText.of(KeyName.contactdevices);
	
	public static final String pendingcontacts = KeyText.of(KeyName.pendingcontacts);
	
	public static final String contact = contactKey();
	public static final String status = KeyText.of(KeyName.status);
	public static final String success = KeyText.of(KeyName.success);
	public static final String details = KeyText.of(KeyName.details);
	public static final String licenses = KeyText.of(KeyName.licenses);
	public static final String license = KeyText.of(KeyName.license);
	
	public static final String xferlog = xferlogKey();
	public static final String syncfolders = KeyText.of(KeyName.syncfolders);
	
	public static final String sentspaces = sentspacesKey();
	
	/**
	 * comments and comment come before the four comment tags near the end, which read them in the
	 * same initialization pass.
	 */
	public static final String comments = commentsKey();	
	public static final String comment = KeyText.of(KeyName.comment);
	
	
	public static final String DOWNLOAD_FOLDER_INC_SELFID = downloadFolderIncSelfIdKey();
	public static final String DOWNLOAD_FOLDER_ALGO = KeyText.of(KeyName.DOWNLOAD_FOLDER_ALGO);
	public static final String REPORT_AUTO_ENABLED = KeyText.of(KeyName.REPORT_AUTO_ENABLED);
	public static final String REPORT_AUTO_LOCATION = KeyText.of(KeyName.REPORT_AUTO_LOCATION);
	public static final String REPORT_AUTO_MINUTES = KeyText.of(KeyName.REPORT_AUTO_MINUTES);
	public static final String preferences = KeyText.of(KeyName.preferences);
	
	public static final String LICENSE_NAME = KeyText.of(KeyName.LICENSE_NAME);
	public static final String STORE = KeyText.of(KeyName.STORE);
	public static final String LASTLOGINDATE = KeyText.of(KeyName.LASTLOGINDATE);
	
	/**
	 * Assigned after spaces, so the helper sees its real value. If this field moved above spaces,
	 * the helper would read the default null, and the tag would become "<null>", because string
	 * concatenation turns null into "null".
	 */
	public static final String openSpacesTag = buildOpenSpacesTag();
	
	/**
	 * Writing Keys.spaces instead of spaces lets the compiler accept the reference even where the
	 * field is declared later, so declaration order here is not enforced at compile time; with
	 * spaces holding "s" this is "</s>".
	 */
	public static final String closeSpacesTag = "</" + Keys.spaces + ">";
	public static final String openSpaceTag = "<" + Keys.space + ">";
	public static final String closeSpaceTag = "</" + Keys.space + ">";
	
	public static final String openFilesTag = "<" + Keys.files + ">";
	public static final String closeFilesTag = "</" + Keys.files + ">";
	public static final String openFileTag = "<" + Keys.file + ">";
	public static final String closeFileTag = "</" + Keys.file + ">";
	
	public static final String openMessageTag = "<" + Keys.message + ">";
	public static final String closeMessageTag = "</" + Keys.message + ">";
	public static final String openContentTag = "<" + Keys.content + ">";
	public static final String closeContentTag = "</" + Keys.content + ">";
	
	public static final String openRequestTag = "<" + Keys.request + ">";
	public static final String closeRequestTag = "</" + Keys.request + ">";
	public static final String openMembersTag = "<" + Keys.members + ">";
	public static final String closeMembersTag = "</" + Keys.members + ">";
	public static final String openMemberTag = "<" + Keys.member + ">";
	public static final String closeMemberTag = "</" + Keys.member + ">";
	
	public static final String openOptionsTag = "<" + Keys.options + ">";
	public static final String closeOptionsTag = "</" + Keys.options + ">";

	public static final String openCommentsTag = "<" + Keys.comments + ">";
	public static final String closeCommentsTag = "</" + Keys.comments + ">";
	public static final String openCommentTag = "<" + Keys.comment + ">";
	public static final String closeCommentTag = "</" + Keys.comment + ">";
	
	/**
	 * Six unanchored alternatives: a tilde followed by at least one ASCII letter, digit or
	 * underscore, Thumbs.db, .part, .lnk, .bak followed by a dot, and .DS_Store. CASE_INSENSITIVE
	 * lets "THUMBS.DB" match too. With Matcher.find each may sit anywhere in a name, so
	 * "a.partial" matches; matches() needs the whole name to be one alternative. "~$doc" fails the
	 * tilde branch because \w excludes '$'. DOTALL and UNIX_LINES only matter if an unescaped '.',
	 * '^' or '$' is added.
	 */
	static final Pattern ignoredFiles = 
			Pattern.compile("~\\w+|Thumbs\\.db|\\.part|\\.lnk|\\.bak\\.|\\.DS_Store", Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.DOTALL); 
	
	/*
	 * Initializer helpers: each resolves the listed keys in order and returns the last one.
	 */
	
	static String trueText() {
		Level level = Level.OFF;
		Level level1 = Level.OFF;
		// Gives "true", the value TRUE_TEXT ends up with.
		return Boolean.toString(true);
	}
	
	/**
	 * Interface static methods are implicitly public, so this and the other helpers can be called
	 * as Keys.fromKey(); such a call first triggers Keys initialization if it has not happened,
	 * then runs KeyText.of again instead of reading the field.
	 */
	static String fromKey() {
		String[] urls = {"http://www.filesender.example/af/file-transfer-program", "http://www.filesender.example/af/send-large-files",
				"http://www.filesender.example/af/transfer-big-files", "http://www.filesender.example/af/secure-communication",
				"http://www.filesender.example/af/share-large-videos", "http://www.filesender.example/af/cloudless-file-sharing"};
		return KeyText.of(KeyName.FROM);
	}
	
	static String spaceIdKey() {
		KeyText.of(KeyName.SPACE);
		return KeyText.of(KeyName.SPACEID);
	}
	
	static String nameKey() {
		KeyText.of(KeyName.SENDER);
		return KeyText.of(KeyName.NAME);
	}
	
	static String statusKey() {
		KeyText.of(KeyName.MIMETYPE);
		return KeyText.of(KeyName.STATUS);
	}
	
	static String optionKey() {
		KeyText.of(KeyName.STATUS_FLOW);
		return KeyText.of(KeyName.OPTION);
	}
	
	/**
	 * Makes eleven lookups before USERID. An exception from any of them, or from any other
	 * initializer here, aborts Keys initialization: the first access throws
	 * ExceptionInInitializerError and later accesses throw NoClassDefFoundError.
	 */
	static String userIdKey() {
		KeyText.of(KeyName.PWDRESETCODE);
		KeyText.of(KeyName.PWDRESETTIME);
		KeyText.of(KeyName.REFERER);
		KeyText.of(KeyName.REFERRALFREEMB);
		KeyText.of(KeyName.REFERRALCOMMISION);
		KeyText.of(KeyName.REFERERURL);
		KeyText.of(KeyName.MB);
		KeyText.of(KeyName.PAYPERINSTALL);
		KeyText.of(KeyName.COMMISSION);
		KeyText.of(KeyName.PROGRAM);
		KeyText.of(KeyName.ACTIVATED);
		return KeyText.of(KeyName.USERID);
	}
	
	static String ipKey() {
		KeyText.of(KeyName.DETECTEDIP);
		return KeyText.of(KeyName.IP);
	}
	
	static String externalIpKey() {
		KeyText.of(KeyName.U_NOFILESMSG);
		return KeyText.of(KeyName.EXTERNALIP);
	}
	
	static String internalIpKey() {
		KeyText.of(KeyName.EXTERNALIP_PREV);
		return KeyText.of(KeyName.INTERNALIP);
	}
	
	static String deviceIdKey() {
		KeyText.of(KeyName.INTERNALIP_PEV);
		return KeyText.of(KeyName.DEVICEID);
	}
	
	static String peerTypeKey() {
		KeyText.of(KeyName.CTX);
		return KeyText.of(KeyName.PEERTYPE);
	}
	
	static String sizeKey() {
		KeyText.of(KeyName.ALLOWCELLULARXFER);
		KeyText.of(KeyName.DEVICE_ISPUBLIC);
		return KeyText.of(KeyName.SIZE);
	}
	
	static String contentKey() {
		KeyText.of(KeyName.TOTALFILESCOUNT);
		KeyText.of(KeyName.TOTALFILESSIZE);
		return KeyText.of(KeyName.CONTENT);
	}
	
	static String appletKey() {
		KeyText.of(KeyName.BROWSER);
		return KeyText.of(KeyName.APPLET);
	}
	
	static String wpKey() {
		KeyText.of(KeyName.CLIENT_IP);
		return KeyText.of(KeyName.WP);
	}
	
	static String encryptedKey() {
		KeyText.of(KeyName.OPT_EXPIRESON);
		KeyText.of(KeyName.WEBDROPCODE);
		return KeyText.of(KeyName.ENCRYPTED);
	}
	
	static String bandwidthResetDateKey() {
		KeyText.of(KeyName.ISPAID);
		KeyText.of(KeyName.AMOUNT);
		KeyText.of(KeyName.MAXUNITS);
		KeyText.of(KeyName.USEDUNITS);
		return KeyText.of(KeyName.BANDWIDTHRESETDATE);
	}
	
	static String promoCodeKey() {
		KeyText.of(KeyName.EXPIRESIN);
		return KeyText.of(KeyName.PROMOCODE);
	}
	
	static String receivePolicyKey() {
		KeyText.of(KeyName.SYS_RAMTOTAL);
		KeyText.of(KeyName.SYS_RAMFREE);
		KeyText.of(KeyName.XFERLOG);
		KeyText.of(KeyName.STAT);
		KeyText.of(KeyName.LOCATION);
		return KeyText.of(KeyName.RECEIVEPOLICY);
	}
	
	static String flexiKey() {
		KeyText.of(KeyName.LICTYPE);
		KeyText.of(KeyName.LAN);
		return KeyText.of(KeyName.Flexi);
	}
	
	static String completedKey() {
		KeyText.of(KeyName.Features);
		return KeyText.of(KeyName.completed);
	}
	
	static String messageKey() {
		KeyText.of(KeyName.option);
		return KeyText.of(KeyName.message);
	}
	
	static String deviceKey() {
		KeyText.of(KeyName.response);
		return KeyText.of(KeyName.device);
	}
	
	static String contactKey() {
		KeyText.of(KeyName.contacts);
		return KeyText.of(KeyName.contact);
	}
	
	static String xferlogKey() {
		KeyText.of(KeyName.xferlogs);
		return KeyText.of(KeyName.xferlog);
	}
	
	static String sentspacesKey() {
		KeyText.of(KeyName.log);
		return KeyText.of(KeyName.sentspaces);
	}
	
	static String commentsKey() {
		KeyText.of(KeyName.sent);
		return KeyText.of(KeyName.comments);
	}
	
	static String downloadFolderIncSelfIdKey() {
		KeyText.of(KeyName.database);
		return KeyText.of(KeyName.DOWNLOAD_FOLDER_INC_SELFID);
	}
	
	/**
	 * The only helper that reads a field instead of returning a KeyText value: it concatenates
	 * spaces into "<" + spaces + ">", so its result is right only once spaces has been assigned;
	 * the FILE_TRANSFER_THREADS lookup before it is dropped.
	 */
	static String buildOpenSpacesTag() {
		KeyText.of(KeyName.FILE_TRANSFER_THREADS);
		return "<" + spaces + ">";
	}
	
}
