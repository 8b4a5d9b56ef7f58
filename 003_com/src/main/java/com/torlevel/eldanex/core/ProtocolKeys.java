package com.torlevel.eldanex.core;

import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Wire key names, each resolved once through KeyAliases.lookup when this interface is initialized.
 * The values come from method calls, so they are not compile-time constants. Callers read them at
 * run time, and they cannot serve as switch case labels. Implementing classes can use every name
 * unqualified.
 */
public interface ProtocolKeys extends MessageStore, RecordStore, RecordStore2, HistoryStore {
	/**
	 * Fields initialize in textual order, so an initializer can use only fields declared above it.
	 * A field read through a method before its turn is still null. This one holds "true".
	 */
	public static final String trueString						= initTrueString();
	/**
	 * Holds "false", from the same Boolean conversion as trueString.
	 */
	public static final String falseString						= Boolean.toString(false);

	public static final String from 							= initFrom();
	public static final String binVersion 						= KeyAliases.lookup(FieldName.BIN_VER);
	public static final String binRevision 						= KeyAliases.lookup(FieldName.BIN_REV);
	/**
	 * The helper first resolves SPACE, which has no field here, and discards the result before
	 * returning the SPACEID alias. Between them, the plain lookups and the init helpers call
	 * KeyAliases.lookup close to FieldName declaration order. Moving a field changes that call
	 * order.
	 */
	public static final String spaceId 							= initSpaceId();
	public static final String uidShort							= KeyAliases.lookup(FieldName.UID_SHORT);
	public static final String parentSpaceId					= KeyAliases.lookup(FieldName.PARENTSPACEID);
	public static final String name								= initName();
	public static final String subject 							= KeyAliases.lookup(FieldName.SUBJECT);
	public static final String description						= KeyAliases.lookup(FieldName.DESCRIPTION);
	public static final String type 							= KeyAliases.lookup(FieldName.TYPE);
	/**
	 * Resolves upper-case FieldName.STATUS. statusTag further down resolves lower-case
	 * FieldName.status, a separate constant that may map to a different string.
	 */
	public static final String status							= initStatus();
	/**
	 * Resolves upper-case OPTION. The lower-case FieldName.option is resolved separately inside
	 * initMessageTag.
	 */
	public static final String option							= initOption();
	public static final String value							= KeyAliases.lookup(FieldName.VALUE);
	public static final String uid								= KeyAliases.lookup(FieldName.UID);
	public static final String timeTaken						= KeyAliases.lookup(FieldName.TIMETAKEN);
	public static final String txnId							= KeyAliases.lookup(FieldName.TXNID);
	public static final String owner							= KeyAliases.lookup(FieldName.OWNER);
	public static final String firstName						= KeyAliases.lookup(FieldName.FNAME);
	public static final String lastName							= KeyAliases.lookup(FieldName.LNAME);
	public static final String remQ								= KeyAliases.lookup(FieldName.REMQ);
	public static final String remA								= KeyAliases.lookup(FieldName.REMA);
	public static final String remE								= KeyAliases.lookup(FieldName.REME);
	/**
	 * The helper resolves eleven account and referral keys before USERID. None of those eleven
	 * gets a field of its own.
	 */
	public static final String userId 							= initUserId();
	public static final String userIdContact					= KeyAliases.lookup(FieldName.USERIDCONTACT);
	public static final String password							= KeyAliases.lookup(FieldName.PASSWORD);
	public static final String remember							= KeyAliases.lookup(FieldName.REMEMBER);
	public static final String autoLogin						= KeyAliases.lookup(FieldName.AUTOLOGIN);
	public static final String email 							= KeyAliases.lookup(FieldName.EMAIL);
	public static final String fromIp							= KeyAliases.lookup(FieldName.FROMIP);
	public static final String to 								= KeyAliases.lookup(FieldName.TO);
	public static final String toIp 							= KeyAliases.lookup(FieldName.TOIP);
	public static final String isOnline							= KeyAliases.lookup(FieldName.ISONLINE);
	public static final String modified							= KeyAliases.lookup(FieldName.MODIFIED);
	public static final String pingCount						= KeyAliases.lookup(FieldName.PINGCOUNT);
	public static final String isLan							= KeyAliases.lookup(FieldName.ISLAN);
	public static final String toClient							= KeyAliases.lookup(FieldName.TOCLIENT);
	public static final String fromClient						= KeyAliases.lookup(FieldName.FROMCLIENT);
	/**
	 * Resolves IP, after DETECTEDIP in the helper. ipAddress below resolves OPT_IPADDRESS, a
	 * different key.
	 */
	public static final String ip 								= initIp();
	public static final String ipContact 						= KeyAliases.lookup(FieldName.IPCONTACT);
	public static final String webPickupCustomUrl 				= KeyAliases.lookup(FieldName.WEBPICKUPCUSTOMURL);
	public static final String webDropCustomUrl 				= KeyAliases.lookup(FieldName.WEBDROPCUSTOMURL);
	public static final String uPic								= KeyAliases.lookup(FieldName.U_PIC);
	public static final String uChatMsg							= KeyAliases.lookup(FieldName.U_CHATMSG);
	/**
	 * These three helpers each first resolve the enum constant just before their own:
	 * U_NOFILESMSG, EXTERNALIP_PREV and INTERNALIP_PEV. None of those gets a field.
	 */
	public static final String externalIp 						= initExternalIp();
	public static final String internalIp 						= initInternalIp();
	public static final String deviceId 						= initDeviceId();
	public static final String deviceIdFrom						= KeyAliases.lookup(FieldName.DEVICEIDFROM);
	public static final String deviceIdTo						= KeyAliases.lookup(FieldName.DEVICEIDTO);
	public static final String deviceIdContact					= KeyAliases.lookup(FieldName.DEVICEIDCONTACT);
	public static final String deviceHidden						= KeyAliases.lookup(FieldName.DEVICEHIDDEN);
	public static final String httpPort							= KeyAliases.lookup(FieldName.HTTPPORT);
	public static final String peerType							= initPeerType();
	public static final String relayIp							= KeyAliases.lookup(FieldName.RELAYIP);
	public static final String relayPort						= KeyAliases.lookup(FieldName.RELAYPORT);
	public static final String relayId							= KeyAliases.lookup(FieldName.RELAYID);
	public static final String relayDn							= KeyAliases.lookup(FieldName.RELAYDN);
	public static final String isPrivateCloud					= KeyAliases.lookup(FieldName.ISPRIVATECLOUD);
	/**
	 * The helper resolves ALLOWCELLULARXFER and DEVICE_ISPUBLIC, discarded, before SIZE.
	 */
	public static final String size 							= initSize();
	public static final String uri								= KeyAliases.lookup(FieldName.URI);
	public static final String uriId							= KeyAliases.lookup(FieldName.URIID);
	public static final String created							= KeyAliases.lookup(FieldName.CREATED);
	public static final String file								= KeyAliases.lookup(FieldName.FILE);
	public static final String fileName							= KeyAliases.lookup(FieldName.FILENAME);
	public static final String fileId							= KeyAliases.lookup(FieldName.FILEID);
	public static final String folderId							= KeyAliases.lookup(FieldName.FOLDERID);
	public static final String offset							= KeyAliases.lookup(FieldName.OFFSET);
	public static final String bandwidth						= KeyAliases.lookup(FieldName.BANDWIDTH);
	public static final String count							= KeyAliases.lookup(FieldName.COUNT);
	public static final String content							= initContent();
	public static final String topic							= KeyAliases.lookup(FieldName.TOPIC);
	public static final String queue							= KeyAliases.lookup(FieldName.QUEUE);
	public static final String lp								= KeyAliases.lookup(FieldName.LP);
	public static final String lpv								= KeyAliases.lookup(FieldName.LPV);
	public static final String client							= KeyAliases.lookup(FieldName.CLIENT);
	public static final String desktop							= KeyAliases.lookup(FieldName.DESKTOP);
	public static final String applet							= initApplet();
	public static final String android							= KeyAliases.lookup(FieldName.ANDROID);
	public static final String wp								= initWp();
	public static final String wd								= KeyAliases.lookup(FieldName.WD);
	public static final String lanSend							= KeyAliases.lookup(FieldName.LANSEND);
	/**
	 * Keys from here to privateConversation come from the OPT_ constants. optPassword and
	 * optExpiresOn keep the opt prefix to stay apart from password and expiresOn, which resolve
	 * PASSWORD and EXPIRESON.
	 */
	public static final String messageFolder					= KeyAliases.lookup(FieldName.OPT_MESSAGEFOLDER);
	public static final String messageDeliveryIdx				= KeyAliases.lookup(FieldName.OPT_MESSAGE_DELIVERY_IDX);
	public static final String messageShowOptionsBeforeSend		= KeyAliases.lookup(FieldName.OPT_MESSAGE_SHOWOPTIONSBEFORESEND);
	public static final String emailCopySelf					= KeyAliases.lookup(FieldName.OPT_EMAILCOPYSELF);
	public static final String webdropAllow						= KeyAliases.lookup(FieldName.OPT_WEBDROP_ALLOW);
	public static final String webdropLimitSize					= KeyAliases.lookup(FieldName.OPT_WEBDROP_LIMITSIZE);
	public static final String webdropPassword					= KeyAliases.lookup(FieldName.OPT_WEBDROP_PASSWORD);
	public static final String webdropEmailShow					= KeyAliases.lookup(FieldName.OPT_WEBDROP_EMAILSHOW);
	public static final String webdropCommentShow				= KeyAliases.lookup(FieldName.OPT_WEBDROP_COMMENTSHOW);
	public static final String webdropCombineUploads			= KeyAliases.lookup(FieldName.OPT_WEBDROP_COMBINEUPLOADS);
	public static final String allowWebApp						= KeyAliases.lookup(FieldName.OPT_ALLOWWEBAPP);
	public static final String webpickupSkinny					= KeyAliases.lookup(FieldName.OPT_WEBPICKUP_SKINNY);
	public static final String webpickupViewed					= KeyAliases.lookup(FieldName.OPT_WEBPICKUP_VIEWED);
	public static final String allowDownload					= KeyAliases.lookup(FieldName.OPT_ALLOWDOWNLOAD);
	public static final String mediaType						= KeyAliases.lookup(FieldName.OPT_MEDIATYPE);
	public static final String optPassword						= KeyAliases.lookup(FieldName.OPT_PASSWORD);
	public static final String ipAddress						= KeyAliases.lookup(FieldName.OPT_IPADDRESS);
	public static final String allowComments					= KeyAliases.lookup(FieldName.OPT_ALLOWCOMMENTS);
	public static final String optExpiresOn						= KeyAliases.lookup(FieldName.OPT_EXPIRESON);
	public static final String privateConversation				= KeyAliases.lookup(FieldName.OPT_PRIVATECONVERSATION);
	/**
	 * The helper resolves OPT_EXPIRESON again, already resolved for optExpiresOn, and then
	 * WEBDROPCODE before ENCRYPTED.
	 */
	public static final String encrypted						= initEncrypted();
	public static final String compressed						= KeyAliases.lookup(FieldName.COMPRESSED);
	public static final String autoConfigFw						= KeyAliases.lookup(FieldName.AUTOCONFIGFW);
	public static final String allowLanDisc						= KeyAliases.lookup(FieldName.ALLOWLANDISC);
	public static final String displayNotFn						= KeyAliases.lookup(FieldName.DISPLAYNOTFN);
	public static final String displayAutoTips					= KeyAliases.lookup(FieldName.DISPLAYAUTOTIPS);
	public static final String displayNoFilesWarn				= KeyAliases.lookup(FieldName.DISPLAYNOFILESWARN);
	public static final String displayNewMesg					= KeyAliases.lookup(FieldName.DISPLAYNEWMESG);
	public static final String sendChatMesgOnComplete			= KeyAliases.lookup(FieldName.SENDCHATMESGONCOMPLN);
	public static final String logNwError						= KeyAliases.lookup(FieldName.LOGNWERROR);
	public static final String messageRead						= KeyAliases.lookup(FieldName.MESSAGEREAD);
	public static final String sendDeviceOfflineEmail			= KeyAliases.lookup(FieldName.SENDDEVICEOFFLINEEMAIL);
	public static final String sendDeviceOnlineEmail			= KeyAliases.lookup(FieldName.SENDDEVICEONLINEEMAIL);
	public static final String doAutoUpdates					= KeyAliases.lookup(FieldName.DO_AUTO_UPDATES);
	public static final String sendMessageFullySentEmail		= KeyAliases.lookup(FieldName.SENDMESSAGEFULLYSENTEMAIL);
	public static final String autoShowTransfers				= KeyAliases.lookup(FieldName.AUTOSHOWTRANSFERS);
	/**
	 * The helper resolves ISPAID, AMOUNT, MAXUNITS and USEDUNITS, in that order, before
	 * BANDWIDTHRESETDATE. Their results are discarded.
	 */
	public static final String bandwidthResetDate				= initBandwidthResetDate();
	public static final String expiresOn						= KeyAliases.lookup(FieldName.EXPIRESON);
	public static final String promoCode						= initPromoCode();
	public static final String allowedBandwidth					= KeyAliases.lookup(FieldName.ALLOWEDBANDWIDTH);
	public static final String consumedBandwidth				= KeyAliases.lookup(FieldName.CONSUMEDBANDWIDTH);
	public static final String downloadPath						= KeyAliases.lookup(FieldName.DOWNLOADPATH);
	public static final String sysOsName						= KeyAliases.lookup(FieldName.SYS_OS_NAME);
	public static final String sysOsVer							= KeyAliases.lookup(FieldName.SYS_OS_VER);
	public static final String sysJvm							= KeyAliases.lookup(FieldName.SYS_JVM);
	public static final String sysUname							= KeyAliases.lookup(FieldName.SYS_UNAME);
	public static final String hasThumbnail						= KeyAliases.lookup(FieldName.HASTHUMBNAIL);
	public static final String sysFreeSpace						= KeyAliases.lookup(FieldName.SYS_FREESPACE);
	/**
	 * The helper resolves five system and log keys, SYS_RAMTOTAL through LOCATION, before
	 * RECEIVEPOLICY.
	 */
	public static final String receivePolicy					= initReceivePolicy();
	public static final String message							= KeyAliases.lookup(FieldName.MESSAGE);
	public static final String embeddedImages					= KeyAliases.lookup(FieldName.EMBEDDEDIMAGES);
	public static final String image							= KeyAliases.lookup(FieldName.IMAGE);
	public static final String containsProfilePic				= KeyAliases.lookup(FieldName.CONTAINSPROFILEPIC);
	public static final String profilePic						= KeyAliases.lookup(FieldName.PROFILEPIC);
	public static final String flexi							= initFlexi();
	/**
	 * Looks up the mixed-case constant Referral by that exact name, as flexi and completed do with
	 * Flexi and Features.
	 */
	public static final String referral							= KeyAliases.lookup(FieldName.Referral);
	public static final String completed						= initCompleted();
	
	/**
	 * Tag names come from the lower-case FieldName constants, which differ from the upper-case
	 * ones above. contentTag resolves content, while the field content resolves CONTENT.
	 */
	public static final String contentTag						= KeyAliases.lookup(FieldName.content);
	public static final String spacesTag 						= KeyAliases.lookup(FieldName.spaces);
	public static final String spaceTag 						= KeyAliases.lookup(FieldName.space);
	public static final String filesTag 						= KeyAliases.lookup(FieldName.files);
	public static final String fileTag 							= KeyAliases.lookup(FieldName.file);
	public static final String filesDeleted						= KeyAliases.lookup(FieldName.filesdeleted);
	public static final String membersTag 						= KeyAliases.lookup(FieldName.members);
	public static final String memberTag 						= KeyAliases.lookup(FieldName.member);
	public static final String optionsTag 						= KeyAliases.lookup(FieldName.options);

	/**
	 * The helper resolves lower-case option before message.
	 */
	public static final String messageTag 						= initMessageTag();
	public static final String requestTag 						= KeyAliases.lookup(FieldName.request);
	/**
	 * The helper resolves response before device.
	 */
	public static final String deviceTag 						= initDeviceTag();

	public static final String myDevices						= KeyAliases.lookup(FieldName.mydevices);
	/**
	 * The helpers here resolve contactdevices and contacts first, discarding both.
	 */
	public static final String pendingContactsTag 				= initPendingContactsTag();
	public static final String contactTag 						= initContactTag();
	public static final String statusTag 						= KeyAliases.lookup(FieldName.status);

	public static final String success 							= KeyAliases.lookup(FieldName.success);
	public static final String details 							= KeyAliases.lookup(FieldName.details);
	public static final String licenses							= KeyAliases.lookup(FieldName.licenses);
	public static final String license							= KeyAliases.lookup(FieldName.license);
	
	/**
	 * The helpers resolve xferlogs, log and sent before their own tags. None of those three gets a
	 * field.
	 */
	public static final String xferLogTag 						= initXferLogTag();
	public static final String syncFolders 						= KeyAliases.lookup(FieldName.syncfolders);
	public static final String sentSpacesTag					= initSentSpacesTag();
	public static final String commentsTag						= initCommentsTag();
	public static final String comment							= KeyAliases.lookup(FieldName.comment);
	/**
	 * The helper resolves lower-case database, discarded, before DOWNLOAD_FOLDER_INC_SELFID.
	 */
	public static final String downloadFolderIncSelfId			= initDownloadFolderIncSelfId();
	public static final String downloadFolderAlgo				= KeyAliases.lookup(FieldName.DOWNLOAD_FOLDER_ALGO);
	public static final String reportAutoEnabled				= KeyAliases.lookup(FieldName.REPORT_AUTO_ENABLED);
	public static final String reportAutoLocation				= KeyAliases.lookup(FieldName.REPORT_AUTO_LOCATION);
	
	public static final String reportAutoMinutes				= KeyAliases.lookup(FieldName.REPORT_AUTO_MINUTES);
	public static final String preferences						= KeyAliases.lookup(FieldName.preferences);
	public static final String licenseName						= KeyAliases.lookup(FieldName.LICENSE_NAME);
	public static final String store							= KeyAliases.lookup(FieldName.STORE);
	public static final String lastLoginDate					= KeyAliases.lookup(FieldName.LASTLOGINDATE);


	/**
	 * Built inside a helper, so the compiler does not check declaration order here. spacesTag must
	 * stay declared above this line, or the result becomes "<null>".
	 */
	public static final String openSpaces 						= initOpenSpaces();
	/**
	 * Each pair wraps a tag resolved above: a tag "x" gives "<x>" and "</x>". These expressions
	 * name the tags directly, so moving a tag below its use fails to compile instead of yielding
	 * null.
	 */
	public static final String closeSpaces 						= "</" + spacesTag + ">";
	public static final String openSpace 						= "<" + spaceTag + ">";
	public static final String closeSpace 						= "</" + spaceTag + ">";
	public static final String openFiles 						= "<" + filesTag + ">";
	public static final String closeFiles 						= "</" + filesTag + ">";
	public static final String openFile 						= "<" + fileTag + ">";
	public static final String closeFile 						= "</" + fileTag + ">";
	public static final String openMessage						= "<" + messageTag + ">";
	public static final String closeMessage						= "</" + messageTag + ">";
	public static final String openContent						= "<" + contentTag + ">";
	public static final String closeContent						= "</" + contentTag + ">";
	public static final String openRequest						= "<" + requestTag + ">";
	public static final String closeRequest						= "</" + requestTag + ">";
	public static final String openMembers						= "<" + membersTag + ">";
	public static final String closeMembers						= "</" + membersTag + ">";
	public static final String openMember						= "<" + memberTag + ">";
	public static final String closeMember						= "</" + memberTag + ">";
	public static final String openOptions						= "<" + optionsTag + ">";
	public static final String closeOptions						= "</" + optionsTag + ">";
	public static final String openCommentsTag					= "<" + commentsTag + ">";
	public static final String closeCommentsTag					= "</" + commentsTag + ">";
	public static final String openComment						= "<" + comment + ">";
	public static final String closeComment						= "</" + comment + ">";

	/**
	 * Searched for one of: "~" plus word characters, "Thumbs.db", ".part", ".lnk", ".bak." or
	 * ".DS_Store". Dots are escaped, so they match only a literal dot. Case is ignored, so
	 * "Backup.PART" holds ".PART". With matches() the whole name must be one alternative, such as
	 * "~tmp1"; with find() any occurrence counts. Only CASE_INSENSITIVE affects this pattern,
	 * because it has no unescaped dot and no line anchors.
	 */
	public static final Pattern ignoredFilesPattern = Pattern.compile("~\\w+|Thumbs\\.db|\\.part|\\.lnk|\\.bak\\.|\\.DS_Store", Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
	/**
	 * Uses the enum's own name, "INACTIVESINCEHOURS", not a KeyAliases alias.
	 */
	public static final String inactiveSinceHoursName = FieldName.INACTIVESINCEHOURS.name();
	/**
	 * Always true, because Enum.name() never returns null.
	 */
	public static final boolean deviceProfile = FieldName.DEVICEPROFILE.name() != null;

	// Each initializer resolves the preceding keys in order and returns the last one.
	static String initTrueString() {
		Level level = Level.OFF;
		Level otherLevel = Level.OFF;
		// Same text as Boolean.toString(true), "true".
		return Boolean.toString(true);
	}

	static String initFrom() {
		String[] landingPages = {
			"http://www.filesender.example/af/file-transfer-program",
			"http://www.filesender.example/af/send-large-files",
			"http://www.filesender.example/af/transfer-big-files",
			"http://www.filesender.example/af/secure-communication",
			"http://www.filesender.example/af/share-large-videos",
			"http://www.filesender.example/af/cloudless-file-sharing"
			};
		return KeyAliases.lookup(FieldName.FROM);
	}

	static String initSpaceId() {
		KeyAliases.lookup(FieldName.SPACE);
		return KeyAliases.lookup(FieldName.SPACEID);
	}

	static String initName() {
		KeyAliases.lookup(FieldName.SENDER);
		return KeyAliases.lookup(FieldName.NAME);
	}

	static String initStatus() {
		KeyAliases.lookup(FieldName.MIMETYPE);
		return KeyAliases.lookup(FieldName.STATUS);
	}

	static String initOption() {
		KeyAliases.lookup(FieldName.STATUS_FLOW);
		return KeyAliases.lookup(FieldName.OPTION);
	}

	/**
	 * Resolves PWDRESETCODE through ACTIVATED in FieldName order, discarding each result, then
	 * returns the USERID alias.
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

	static String initIp() {
		KeyAliases.lookup(FieldName.DETECTEDIP);
		return KeyAliases.lookup(FieldName.IP);
	}

	static String initExternalIp() {
		KeyAliases.lookup(FieldName.U_NOFILESMSG);
		return KeyAliases.lookup(FieldName.EXTERNALIP);
	}

	static String initInternalIp() {
		KeyAliases.lookup(FieldName.EXTERNALIP_PREV);
		return KeyAliases.lookup(FieldName.INTERNALIP);
	}

	static String initDeviceId() {
		KeyAliases.lookup(FieldName.INTERNALIP_PEV);
		return KeyAliases.lookup(FieldName.DEVICEID);
	}

	static String initPeerType() {
		KeyAliases.lookup(FieldName.CTX);
		return KeyAliases.lookup(FieldName.PEERTYPE);
	}

	static String initSize() {
		KeyAliases.lookup(FieldName.ALLOWCELLULARXFER);
		KeyAliases.lookup(FieldName.DEVICE_ISPUBLIC);
		return KeyAliases.lookup(FieldName.SIZE);
	}

	static String initContent() {
		KeyAliases.lookup(FieldName.TOTALFILESCOUNT);
		KeyAliases.lookup(FieldName.TOTALFILESSIZE);
		return KeyAliases.lookup(FieldName.CONTENT);
	}

	static String initApplet() {
		KeyAliases.lookup(FieldName.BROWSER);
		return KeyAliases.lookup(FieldName.APPLET);
	}

	static String initWp() {
		KeyAliases.lookup(FieldName.CLIENT_IP);
		return KeyAliases.lookup(FieldName.WP);
	}

	/**
	 * OPT_EXPIRESON's alias was already fetched for optExpiresOn, so this call repeats that
	 * lookup.
	 */
	static String initEncrypted() {
		KeyAliases.lookup(FieldName.OPT_EXPIRESON);
		KeyAliases.lookup(FieldName.WEBDROPCODE);
		return KeyAliases.lookup(FieldName.ENCRYPTED);
	}

	static String initBandwidthResetDate() {
		KeyAliases.lookup(FieldName.ISPAID);
		KeyAliases.lookup(FieldName.AMOUNT);
		KeyAliases.lookup(FieldName.MAXUNITS);
		KeyAliases.lookup(FieldName.USEDUNITS);
		return KeyAliases.lookup(FieldName.BANDWIDTHRESETDATE);
	}

	static String initPromoCode() {
		KeyAliases.lookup(FieldName.EXPIRESIN);
		return KeyAliases.lookup(FieldName.PROMOCODE);
	}

	static String initReceivePolicy() {
		KeyAliases.lookup(FieldName.SYS_RAMTOTAL);
		KeyAliases.lookup(FieldName.SYS_RAMFREE);
		KeyAliases.lookup(FieldName.XFERLOG);
		KeyAliases.lookup(FieldName.STAT);
		KeyAliases.lookup(FieldName.LOCATION);
		return KeyAliases.lookup(FieldName.RECEIVEPOLICY);
	}

	static String initFlexi() {
		KeyAliases.lookup(FieldName.LICTYPE);
		KeyAliases.lookup(FieldName.LAN);
		return KeyAliases.lookup(FieldName.Flexi);
	}

	static String initCompleted() {
		KeyAliases.lookup(FieldName.Features);
		return KeyAliases.lookup(FieldName.completed);
	}

	static String initMessageTag() {
		KeyAliases.lookup(FieldName.option);
		return KeyAliases.lookup(FieldName.message);
	}

	static String initDeviceTag() {
		KeyAliases.lookup(FieldName.response);
		return KeyAliases.lookup(FieldName.device);
	}

	static String initPendingContactsTag() {
		KeyAliases.lookup(FieldName.contactdevices);
		return KeyAliases.lookup(FieldName.pendingcontacts);
	}

	static String initContactTag() {
		KeyAliases.lookup(FieldName.contacts);
		return KeyAliases.lookup(FieldName.contact);
	}

	static String initXferLogTag() {
		KeyAliases.lookup(FieldName.xferlogs);
		return KeyAliases.lookup(FieldName.xferlog);
	}

	static String initSentSpacesTag() {
		KeyAliases.lookup(FieldName.log);
		return KeyAliases.lookup(FieldName.sentspaces);
	}

	static String initCommentsTag() {
		KeyAliases.lookup(FieldName.sent);
		return KeyAliases.lookup(FieldName.comments);
	}

	static String initDownloadFolderIncSelfId() {
		KeyAliases.lookup(FieldName.database);
		return KeyAliases.lookup(FieldName.DOWNLOAD_FOLDER_INC_SELFID);
	}

	/**
	 * Runs while the fields are still being initialized. spacesTag is read at call time and is set
	 * only because it is declared earlier. If the order is swapped, this returns "<null>".
	 */
	static String initOpenSpaces() {
		KeyAliases.lookup(FieldName.FILE_TRANSFER_THREADS);
		return "<" + spacesTag + ">";
	}

}
