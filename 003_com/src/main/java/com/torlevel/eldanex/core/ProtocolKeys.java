/*
 * Holds the protocol's key and tag names as interface constants, most of them filled by passing a
 * FieldName constant to KeyAliases.lookup when the interface is first initialized. Fields
 * initialize in textual order, so the init helper methods lower down and the derived open and
 * close tag strings read only values declared above them. An exception thrown by any lookup aborts
 * initialization of the whole interface. The tag strings wrap tag keys in angle brackets, and one
 * regular expression picks out file names to ignore.
 */
package com.torlevel.eldanex.core;

import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * A field declared here hides any same-named field of the four superinterfaces, so a name such as
 * status or direction read through ProtocolKeys gives this interface's value; initializing this
 * interface does not by itself initialize those superinterfaces.
 */
public interface ProtocolKeys extends MessageStore, RecordStore, RecordStore2, HistoryStore {
	/**
	 * Method calls keep every field here from being a compile-time constant, so javac does not
	 * inline them into callers, reading any one of them initializes the whole interface, and none
	 * can serve as a switch case label.
	 */
	public static final String trueString						= initTrueString();
	/**
	 * Boolean.toString(false) gives "false", the counterpart of trueString's "true"; as runtime
	 * strings both are best compared with equals.
	 */
	public static final String falseString						= Boolean.toString(false);

	/**
	 * Filled through initFrom, whose returned value is the lookup for FieldName.FROM.
	 */
	public static final String from 							= initFrom();
	/**
	 * A lookup that throws here or anywhere below stops interface initialization: the first access
	 * fails with ExceptionInInitializerError and every later access with NoClassDefFoundError.
	 */
	public static final String binVersion 						= KeyAliases.lookup(FieldName.BIN_VER);
	public static final String binRevision 						= KeyAliases.lookup(FieldName.BIN_REV);
	/**
	 * spaceId and the later SPACE_ID both end on FieldName.SPACEID, so they hold equal strings.
	 */
	public static final String spaceId 							= initSpaceId();
	public static final String uidShort							= KeyAliases.lookup(FieldName.UID_SHORT);
	public static final String parentSpaceId					= KeyAliases.lookup(FieldName.PARENTSPACEID);
	/**
	 * name ends on FieldName.NAME, the constant the uppercase NAME field also passes.
	 */
	public static final String name								= initName();
	public static final String subject 							= KeyAliases.lookup(FieldName.SUBJECT);
	/**
	 * description and DESCRIPTION both pass FieldName.DESCRIPTION and so hold the same lookup
	 * result; the same pairing holds for type and TYPE, uid and UID, and owner and OWNER.
	 */
	public static final String description						= KeyAliases.lookup(FieldName.DESCRIPTION);
	public static final String type 							= KeyAliases.lookup(FieldName.TYPE);
	/**
	 * status ends on the uppercase FieldName.STATUS, as STATUS does, while statusTag passes the
	 * lowercase FieldName.status, a different constant because Java names are case sensitive.
	 */
	public static final String status							= initStatus();
	/**
	 * option ends on the uppercase FieldName.OPTION, while initMessageTag separately resolves the
	 * lowercase FieldName.option.
	 */
	public static final String option							= initOption();
	public static final String value							= KeyAliases.lookup(FieldName.VALUE);
	public static final String uid								= KeyAliases.lookup(FieldName.UID);
	public static final String timeTaken						= KeyAliases.lookup(FieldName.TIMETAKEN);
	public static final String txnId							= KeyAliases.lookup(FieldName.TXNID);
	public static final String owner							= KeyAliases.lookup(FieldName.OWNER);
	/**
	 * firstName and lastName pass FNAME and LNAME, the same constants FIRST_NAME and LAST_NAME use
	 * further down.
	 */
	public static final String firstName						= KeyAliases.lookup(FieldName.FNAME);
	public static final String lastName							= KeyAliases.lookup(FieldName.LNAME);
	public static final String remQ								= KeyAliases.lookup(FieldName.REMQ);
	public static final String remA								= KeyAliases.lookup(FieldName.REMA);
	public static final String remE								= KeyAliases.lookup(FieldName.REME);
	/**
	 * userId ends on FieldName.USERID, the constant USER_ID also passes.
	 */
	public static final String userId 							= initUserId();
	public static final String userIdContact					= KeyAliases.lookup(FieldName.USERIDCONTACT);
	/**
	 * password and PASSWORD share FieldName.PASSWORD, while optPassword, webdropPassword,
	 * loginPassword and passwordKey each pass a different constant.
	 */
	public static final String password							= KeyAliases.lookup(FieldName.PASSWORD);
	public static final String remember							= KeyAliases.lookup(FieldName.REMEMBER);
	public static final String autoLogin						= KeyAliases.lookup(FieldName.AUTOLOGIN);
	public static final String email 							= KeyAliases.lookup(FieldName.EMAIL);
	/**
	 * fromIp and FROM_IP, to and TO, and toIp and TO_IP each pair on one constant; toClient with
	 * TO_CLIENT and fromClient with FROM_CLIENT pair the same way.
	 */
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
	 * ip ends on FieldName.IP; ipContact and ipAddress pass separate constants and can hold
	 * different strings.
	 */
	public static final String ip 								= initIp();
	public static final String ipContact 						= KeyAliases.lookup(FieldName.IPCONTACT);
	public static final String webPickupCustomUrl 				= KeyAliases.lookup(FieldName.WEBPICKUPCUSTOMURL);
	public static final String webDropCustomUrl 				= KeyAliases.lookup(FieldName.WEBDROPCUSTOMURL);
	public static final String uPic								= KeyAliases.lookup(FieldName.U_PIC);
	public static final String uChatMsg							= KeyAliases.lookup(FieldName.U_CHATMSG);
	/**
	 * externalIp, internalIp and deviceId end on EXTERNALIP, INTERNALIP and DEVICEID, the same
	 * constants EXTERNAL_IP, INTERNAL_IP and DEVICE_ID pass.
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
	 * size ends on FieldName.SIZE, the constant the uppercase SIZE field also passes.
	 */
	public static final String size 							= initSize();
	public static final String uri								= KeyAliases.lookup(FieldName.URI);
	public static final String uriId							= KeyAliases.lookup(FieldName.URIID);
	public static final String created							= KeyAliases.lookup(FieldName.CREATED);
	/**
	 * file passes the uppercase FieldName.FILE, as FILE does, whereas fileTag passes the lowercase
	 * FieldName.file, so the two can differ.
	 */
	public static final String file								= KeyAliases.lookup(FieldName.FILE);
	public static final String fileName							= KeyAliases.lookup(FieldName.FILENAME);
	public static final String fileId							= KeyAliases.lookup(FieldName.FILEID);
	public static final String folderId							= KeyAliases.lookup(FieldName.FOLDERID);
	/**
	 * offset and OFFSET share FieldName.OFFSET, and bandwidth and BANDWIDTH share
	 * FieldName.BANDWIDTH.
	 */
	public static final String offset							= KeyAliases.lookup(FieldName.OFFSET);
	public static final String bandwidth						= KeyAliases.lookup(FieldName.BANDWIDTH);
	public static final String count							= KeyAliases.lookup(FieldName.COUNT);
	/**
	 * content ends on the uppercase FieldName.CONTENT, which OUTGOING_ENVELOPE also passes; the
	 * contentTag wrapped by openContent and closeContent comes from the lowercase
	 * FieldName.content instead.
	 */
	public static final String content							= initContent();
	/**
	 * topic, TOPIC and MESSAGE_TYPE all pass FieldName.TOPIC, so all three are equal strings.
	 */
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
	 * Fields from here to privateConversation pass FieldName constants carrying an OPT_ prefix,
	 * each a separate constant from any unprefixed name.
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
	/**
	 * optExpiresOn passes OPT_EXPIRESON while expiresOn passes EXPIRESON; initEncrypted resolves
	 * OPT_EXPIRESON again as one of its steps.
	 */
	public static final String optExpiresOn						= KeyAliases.lookup(FieldName.OPT_EXPIRESON);
	public static final String privateConversation				= KeyAliases.lookup(FieldName.OPT_PRIVATECONVERSATION);
	/**
	 * encrypted ends on FieldName.ENCRYPTED, the constant ENCRYPTED also passes.
	 */
	public static final String encrypted						= initEncrypted();
	public static final String compressed						= KeyAliases.lookup(FieldName.COMPRESSED);
	/**
	 * autoConfigFw, VAL_AUTOLOGIN and autoConfigKey all pass FieldName.AUTOCONFIGFW, so the three
	 * hold the same string.
	 */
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
	/**
	 * autoShowTransfers and AUTO_SHOW_TRANSFERS both pass FieldName.AUTOSHOWTRANSFERS.
	 */
	public static final String autoShowTransfers				= KeyAliases.lookup(FieldName.AUTOSHOWTRANSFERS);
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
	/**
	 * hasThumbnail and HASTHUMBNAIL share FieldName.HASTHUMBNAIL.
	 */
	public static final String hasThumbnail						= KeyAliases.lookup(FieldName.HASTHUMBNAIL);
	public static final String sysFreeSpace						= KeyAliases.lookup(FieldName.SYS_FREESPACE);
	public static final String receivePolicy					= initReceivePolicy();
	/**
	 * message passes the uppercase FieldName.MESSAGE, shared with MESSAGE, while messageTag and
	 * the openMessage and closeMessage strings come from the lowercase FieldName.message.
	 */
	public static final String message							= KeyAliases.lookup(FieldName.MESSAGE);
	public static final String embeddedImages					= KeyAliases.lookup(FieldName.EMBEDDEDIMAGES);
	public static final String image							= KeyAliases.lookup(FieldName.IMAGE);
	public static final String containsProfilePic				= KeyAliases.lookup(FieldName.CONTAINSPROFILEPIC);
	public static final String profilePic						= KeyAliases.lookup(FieldName.PROFILEPIC);
	public static final String flexi							= initFlexi();
	public static final String referral							= KeyAliases.lookup(FieldName.Referral);
	/**
	 * completed ends on the lowercase FieldName.completed, resolved after FieldName.Features.
	 */
	public static final String completed						= initCompleted();
	
	/**
	 * The lowercase tag keys from here to optionsTag feed the open and close tag strings built
	 * further down, so they must stay above those strings.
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
	 * messageTag ends on the lowercase FieldName.message, and openMessage and closeMessage wrap
	 * exactly this value.
	 */
	public static final String messageTag 						= initMessageTag();
	public static final String requestTag 						= KeyAliases.lookup(FieldName.request);
	public static final String deviceTag 						= initDeviceTag();

	public static final String myDevices						= KeyAliases.lookup(FieldName.mydevices);
	public static final String pendingContactsTag 				= initPendingContactsTag();
	/**
	 * contactTag ends on the lowercase FieldName.contact, the constant CONTACT also passes, so the
	 * two are equal.
	 */
	public static final String contactTag 						= initContactTag();
	public static final String statusTag 						= KeyAliases.lookup(FieldName.status);

	/**
	 * success and SUCCESS share FieldName.success and details and ERROR_MESSAGE share
	 * FieldName.details; license and licenses pair with LICENSE and LICENSES the same way.
	 */
	public static final String success 							= KeyAliases.lookup(FieldName.success);
	public static final String details 							= KeyAliases.lookup(FieldName.details);
	public static final String licenses							= KeyAliases.lookup(FieldName.licenses);
	public static final String license							= KeyAliases.lookup(FieldName.license);
	
	/**
	 * xferLogTag ends on the singular FieldName.xferlog; the uppercase XFERLOG is a separate
	 * constant resolved inside initReceivePolicy.
	 */
	public static final String xferLogTag 						= initXferLogTag();
	public static final String syncFolders 						= KeyAliases.lookup(FieldName.syncfolders);
	public static final String sentSpacesTag					= initSentSpacesTag();
	/**
	 * commentsTag ends on FieldName.comments and is the value openCommentsTag and closeCommentsTag
	 * wrap.
	 */
	public static final String commentsTag						= initCommentsTag();
	public static final String comment							= KeyAliases.lookup(FieldName.comment);
	public static final String downloadFolderIncSelfId			= initDownloadFolderIncSelfId();
	public static final String downloadFolderAlgo				= KeyAliases.lookup(FieldName.DOWNLOAD_FOLDER_ALGO);
	public static final String reportAutoEnabled				= KeyAliases.lookup(FieldName.REPORT_AUTO_ENABLED);
	public static final String reportAutoLocation				= KeyAliases.lookup(FieldName.REPORT_AUTO_LOCATION);
	
	public static final String reportAutoMinutes				= KeyAliases.lookup(FieldName.REPORT_AUTO_MINUTES);
	/**
	 * preferences and SETTINGS both pass FieldName.preferences.
	 */
	public static final String preferences						= KeyAliases.lookup(FieldName.preferences);
	public static final String licenseName						= KeyAliases.lookup(FieldName.LICENSE_NAME);
	public static final String store							= KeyAliases.lookup(FieldName.STORE);
	public static final String lastLoginDate					= KeyAliases.lookup(FieldName.LASTLOGINDATE);


	/**
	 * initOpenSpaces reads spacesTag inside a method, where the compiler's forward-reference check
	 * does not apply; were spacesTag moved below this line, openSpaces would silently become
	 * "<null>" instead of failing to compile.
	 */
	public static final String openSpaces 						= initOpenSpaces();
	/**
	 * Each close string is a tag key placed between "</" and ">", and each open string between "<"
	 * and ">"; for a key value t the pair is "<t>" and "</t>", so both halves follow one lookup
	 * result.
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
	/**
	 * openContent and closeContent wrap contentTag, from the lowercase FieldName.content, not the
	 * content field from the uppercase CONTENT.
	 */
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
	/**
	 * openCommentsTag wraps commentsTag, while openComment below wraps the singular comment key,
	 * so the plural and singular tags can differ.
	 */
	public static final String openCommentsTag					= "<" + commentsTag + ">";
	public static final String closeCommentsTag					= "</" + commentsTag + ">";
	public static final String openComment						= "<" + comment + ">";
	public static final String closeComment						= "</" + comment + ">";

	/**
	 * Alternatives match a tilde followed by one or more ASCII letters, digits or underscores, or
	 * the literal texts Thumbs.db, .part, .lnk, .bak. and .DS_Store, with ASCII case ignored. With
	 * find, "~WRL0001.tmp" hits on "~WRL0001" and "notes.PART" hits on ".PART"; with matches, the
	 * whole name must equal one alternative, so "notes.part" fails. No unescaped dot, ^ or $
	 * appears, so UNIX_LINES and DOTALL change nothing.
	 */
	public static final Pattern ignoredFilesPattern = Pattern.compile("~\\w+|Thumbs\\.db|\\.part|\\.lnk|\\.bak\\.|\\.DS_Store", Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * Both names refer to the one Pattern object; Pattern is immutable, and each caller builds its
	 * own Matcher from it.
	 */
	public static final Pattern HIDDEN_FILE_PATTERN = ignoredFilesPattern;
	
	/**
	 * Takes name() of the FieldName constant directly rather than passing it through
	 * KeyAliases.lookup as its neighbours do.
	 */
	public static final String inactiveSinceHoursName = FieldName.INACTIVESINCEHOURS.name();
	/**
	 * Fields from here to WEB_PICKUP_ENABLED run roughly in alphabetical order of name, and many
	 * repeat a constant that an earlier lowercase field already passes.
	 */
	public static final String ACCESS_ENABLED = KeyAliases.lookup(FieldName.ACCESS_ENABLED);
	public static final String ACCESS_KEY = KeyAliases.lookup(FieldName.ACCESS_KEY);
	public static final String ACK_PREFIX = KeyAliases.lookup(FieldName.ACK_PREFIX);
	public static final String ANSWER = KeyAliases.lookup(FieldName.ANSWER);
	public static final String APP_VERSION = KeyAliases.lookup(FieldName.APP_VERSION);
	public static final String AUTO_SHOW_TRANSFERS = KeyAliases.lookup(FieldName.AUTOSHOWTRANSFERS);
	public static final String BLOCK_DATA = KeyAliases.lookup(FieldName.BLOCK_DATA);
	public static final String BODY = KeyAliases.lookup(FieldName.BODY);
	public static final String BODY_CLOSE = KeyAliases.lookup(FieldName.BODY_CLOSE);
	public static final String BODY_OPEN = KeyAliases.lookup(FieldName.BODY_OPEN);
	public static final String BROADCAST_ENABLED = KeyAliases.lookup(FieldName.BROADCAST_ENABLED);
	public static final String CAPTION = KeyAliases.lookup(FieldName.CAPTION);
	public static final String CATEGORY = KeyAliases.lookup(FieldName.CATEGORY);
	public static final String CHAT_TEXT = KeyAliases.lookup(FieldName.CHAT_TEXT);
	public static final String CHUNK_SIZE = KeyAliases.lookup(FieldName.CHUNK_SIZE);
	public static final String CLOUD_HOST = KeyAliases.lookup(FieldName.CLOUD_HOST);
	public static final String CLOUD_PORT = KeyAliases.lookup(FieldName.CLOUD_PORT);
	public static final String COMMAND_CLOSE = KeyAliases.lookup(FieldName.COMMAND_CLOSE);
	public static final String COMMAND_OPEN = KeyAliases.lookup(FieldName.COMMAND_OPEN);
	/**
	 * COMPLETED_ENVELOPE and the other envelope keys in this run each pass their own FieldName
	 * constant, but OUTGOING_ENVELOPE further down passes CONTENT.
	 */
	public static final String COMPLETED_ENVELOPE = KeyAliases.lookup(FieldName.COMPLETED_ENVELOPE);
	public static final String CONFIRMED = KeyAliases.lookup(FieldName.CONFIRMED);
	public static final String CONNECTION_TYPE = KeyAliases.lookup(FieldName.CONNECTION_TYPE);
	/**
	 * CONTACT passes the lowercase FieldName.contact, the value initContactTag returns, so it
	 * equals contactTag.
	 */
	public static final String CONTACT = KeyAliases.lookup(FieldName.contact);
	public static final String CONTACTS_ENVELOPE = KeyAliases.lookup(FieldName.CONTACTS_ENVELOPE);
	public static final String CONTACT_ENVELOPE = KeyAliases.lookup(FieldName.CONTACT_ENVELOPE);
	public static final String CONTACT_ID = KeyAliases.lookup(FieldName.CONTACT_ID);
	public static final String CONTACT_NAME = KeyAliases.lookup(FieldName.CONTACT_NAME);
	public static final String COUNTER = KeyAliases.lookup(FieldName.COUNTER);
	public static final String DATA = KeyAliases.lookup(FieldName.DATA);
	public static final String DATE = KeyAliases.lookup(FieldName.DATE);
	public static final String DESCRIPTION = KeyAliases.lookup(FieldName.DESCRIPTION);
	public static final String DEVICE_ID = KeyAliases.lookup(FieldName.DEVICEID);
	public static final String DOMAIN = KeyAliases.lookup(FieldName.DOMAIN);
	public static final String DOWNLOADED_FLAG_PREFIX = KeyAliases.lookup(FieldName.DOWNLOADED_FLAG_PREFIX);
	public static final String ENABLED = KeyAliases.lookup(FieldName.ENABLED);
	/**
	 * ERROR_MESSAGE is filled from FieldName.details and so equals details.
	 */
	public static final String ERROR_MESSAGE = KeyAliases.lookup(FieldName.details);
	public static final String EXTERNAL_IP = KeyAliases.lookup(FieldName.EXTERNALIP);
	public static final String FAILURE_REPORT_DEVICE = KeyAliases.lookup(FieldName.FAILURE_REPORT_DEVICE);
	/**
	 * FILE equals file and FILES equals filesTag, each pair passing one constant; FILES uses the
	 * lowercase FieldName.files.
	 */
	public static final String FILE = KeyAliases.lookup(FieldName.FILE);
	public static final String FILES = KeyAliases.lookup(FieldName.files);
	public static final String FILES_ENVELOPE = KeyAliases.lookup(FieldName.FILES_ENVELOPE);
	public static final String FILE_COUNT = KeyAliases.lookup(FieldName.FILE_COUNT);
	public static final String FILE_ENVELOPE = KeyAliases.lookup(FieldName.FILE_ENVELOPE);
	/**
	 * FILE_ID and FILE_NAME pass the unsplit FILEID and FILENAME constants, matching fileId and
	 * fileName.
	 */
	public static final String FILE_ID = KeyAliases.lookup(FieldName.FILEID);
	public static final String FILE_MODIFIED = KeyAliases.lookup(FieldName.FILE_MODIFIED);
	public static final String FILE_NAME = KeyAliases.lookup(FieldName.FILENAME);
	public static final String FILE_OWNER = KeyAliases.lookup(FieldName.FILE_OWNER);
	public static final String FILE_PATH = KeyAliases.lookup(FieldName.FILE_PATH);
	public static final String FILE_SIZE = KeyAliases.lookup(FieldName.FILE_SIZE);
	public static final String FILE_STATUS = KeyAliases.lookup(FieldName.FILE_STATUS);
	public static final String FIRST_NAME = KeyAliases.lookup(FieldName.FNAME);
	public static final String FI_CLOSE = KeyAliases.lookup(FieldName.FI_CLOSE);
	public static final String FI_OPEN = KeyAliases.lookup(FieldName.FI_OPEN);
	public static final String FOLDER_PATH = KeyAliases.lookup(FieldName.FOLDER_PATH);
	public static final String FREE_SPACE = KeyAliases.lookup(FieldName.FREE_SPACE);
	public static final String FROM_DEVICE = KeyAliases.lookup(FieldName.FROM_DEVICE);
	public static final String FROM_USER = KeyAliases.lookup(FieldName.FROM_USER);
	public static final String FR_CLOSE = KeyAliases.lookup(FieldName.FR_CLOSE);
	public static final String FR_OPEN = KeyAliases.lookup(FieldName.FR_OPEN);
	public static final String GENERATE_PASSWORD = KeyAliases.lookup(FieldName.GENERATE_PASSWORD);
	public static final String HASTHUMBNAIL = KeyAliases.lookup(FieldName.HASTHUMBNAIL);
		public static final String HIDDEN_MODE = KeyAliases.lookup(FieldName.HIDDEN_MODE);
	public static final String HS_CLOSE = KeyAliases.lookup(FieldName.HS_CLOSE);
	public static final String HS_OPEN = KeyAliases.lookup(FieldName.HS_OPEN);
	public static final String INTERNAL_IP = KeyAliases.lookup(FieldName.INTERNALIP);
	public static final String ITEM_ID = KeyAliases.lookup(FieldName.ITEM_ID);
	public static final String ITEM_NAME = KeyAliases.lookup(FieldName.ITEM_NAME);
	public static final String JAVA_VM = KeyAliases.lookup(FieldName.JAVA_VM);
	public static final String LAST_MODIFIED = KeyAliases.lookup(FieldName.LAST_MODIFIED);
	public static final String LAST_NAME = KeyAliases.lookup(FieldName.LNAME);
	public static final String LENGTH = KeyAliases.lookup(FieldName.LENGTH);
	public static final String LICENSE = KeyAliases.lookup(FieldName.license);
	public static final String LICENSES = KeyAliases.lookup(FieldName.licenses);
	public static final String MEMBER_ID = KeyAliases.lookup(FieldName.MEMBER_ID);
	public static final String MEMBER_TYPE = KeyAliases.lookup(FieldName.MEMBER_TYPE);
	public static final String MESSAGE = KeyAliases.lookup(FieldName.MESSAGE);
	public static final String MESSAGE_ID = KeyAliases.lookup(FieldName.MESSAGE_ID);
	/**
	 * MESSAGE_TYPE is looked up from FieldName.TOPIC, so it equals topic and TOPIC.
	 */
	public static final String MESSAGE_TYPE = KeyAliases.lookup(FieldName.TOPIC);
	public static final String NAME = KeyAliases.lookup(FieldName.NAME);
	public static final String NEW_PASSWORD = KeyAliases.lookup(FieldName.NEW_PASSWORD);
	public static final String NOTIFY_ENABLED = KeyAliases.lookup(FieldName.NOTIFY_ENABLED);
	public static final String OBJECT_TYPE = KeyAliases.lookup(FieldName.OBJECT_TYPE);
	public static final String ONLINE = KeyAliases.lookup(FieldName.ONLINE);
	public static final String OS_NAME = KeyAliases.lookup(FieldName.OS_NAME);
	public static final String OS_VERSION = KeyAliases.lookup(FieldName.OS_VERSION);
	/**
	 * OUTGOING_ENVELOPE passes FieldName.CONTENT, the value initContent returns, so it equals
	 * content.
	 */
	public static final String OUTGOING_ENVELOPE = KeyAliases.lookup(FieldName.CONTENT);
	public static final String OWNER = KeyAliases.lookup(FieldName.OWNER);
	public static final String OWNER_ID = KeyAliases.lookup(FieldName.OWNER_ID);
	public static final String PARENT_ID = KeyAliases.lookup(FieldName.PARENT_ID);
	public static final String PASSWORD = KeyAliases.lookup(FieldName.PASSWORD);
	public static final String PATH = KeyAliases.lookup(FieldName.PATH);
	/**
	 * PATH_HASH and PATH_ID both pass FieldName.PATH_HASH, so they are equal strings.
	 */
	public static final String PATH_HASH = KeyAliases.lookup(FieldName.PATH_HASH);
	public static final String PATH_ID = KeyAliases.lookup(FieldName.PATH_HASH);
	public static final String PHOTO = KeyAliases.lookup(FieldName.PHOTO);
	public static final String PHOTO_DATA = KeyAliases.lookup(FieldName.PHOTO_DATA);
	public static final String PICKUP_ENABLED = KeyAliases.lookup(FieldName.PICKUP_ENABLED);
	public static final String PLATFORM = KeyAliases.lookup(FieldName.PLATFORM);
	public static final String PORT = KeyAliases.lookup(FieldName.PORT);
	public static final String PRIMARY_SEND_OPTION = KeyAliases.lookup(FieldName.PRIMARY_SEND_OPTION);
	public static final String PRIORITY = KeyAliases.lookup(FieldName.PRIORITY);
	public static final String PROFILE = KeyAliases.lookup(FieldName.PROFILE);
	public static final String PROPERTIES = KeyAliases.lookup(FieldName.PROPERTIES);
	public static final String PROTOCOL_VERSION = KeyAliases.lookup(FieldName.PROTOCOL_VERSION);
	public static final String QUESTION = KeyAliases.lookup(FieldName.QUESTION);
	public static final String RA_CLOSE = KeyAliases.lookup(FieldName.RA_CLOSE);
	public static final String RA_OPEN = KeyAliases.lookup(FieldName.RA_OPEN);
	public static final String RC_CLOSE = KeyAliases.lookup(FieldName.RC_CLOSE);
	public static final String RC_OPEN = KeyAliases.lookup(FieldName.RC_OPEN);
	public static final String RECEIVE_ENABLED = KeyAliases.lookup(FieldName.RECEIVE_ENABLED);
	public static final String RECIPIENT_ADDRESS = KeyAliases.lookup(FieldName.RECIPIENT_ADDRESS);
	public static final String RECIPIENT_EMAIL = KeyAliases.lookup(FieldName.RECIPIENT_EMAIL);
	public static final String RECIPIENT_NAME = KeyAliases.lookup(FieldName.RECIPIENT_NAME);
	public static final String REGISTERED = KeyAliases.lookup(FieldName.REGISTERED);
	public static final String RELAY_ENABLED = KeyAliases.lookup(FieldName.RELAY_ENABLED);
	public static final String REPLY_TO = KeyAliases.lookup(FieldName.REPLY_TO);
	public static final String REPORT_ENABLED = KeyAliases.lookup(FieldName.REPORT_ENABLED);
	public static final String REPORT_FOLDER = KeyAliases.lookup(FieldName.REPORT_FOLDER);
	public static final String REPORT_INTERVAL = KeyAliases.lookup(FieldName.REPORT_INTERVAL);
	public static final String RESOURCE_ID = KeyAliases.lookup(FieldName.RESOURCE_ID);
	public static final String RESUME_ENABLED = KeyAliases.lookup(FieldName.RESUME_ENABLED);
	public static final String ROOT_CLOSE = KeyAliases.lookup(FieldName.ROOT_CLOSE);
	public static final String ROOT_OPEN = KeyAliases.lookup(FieldName.ROOT_OPEN);
	public static final String ROUTE = KeyAliases.lookup(FieldName.ROUTE);
	public static final String SECONDARY_SEND_OPTION = KeyAliases.lookup(FieldName.SECONDARY_SEND_OPTION);
	public static final String SECURE = KeyAliases.lookup(FieldName.SECURE);
	public static final String SENDER = KeyAliases.lookup(FieldName.SENDER);
	/**
	 * SENDER_ID passes FieldName.FROM_USER, as FROM_USER and fromUser do, so all three are equal;
	 * SENDER holds a separate lookup.
	 */
	public static final String SENDER_ID = KeyAliases.lookup(FieldName.FROM_USER);
	public static final String SEND_MSGCOMPLNTFNSWITCHON_CHAT = KeyAliases.lookup(FieldName.SEND_MSGCOMPLNTFNSWITCHON_CHAT);
	public static final String SERVER_NAME = KeyAliases.lookup(FieldName.SERVER_NAME);
	public static final String SERVER_OS = KeyAliases.lookup(FieldName.SERVER_OS);
	/**
	 * SETTINGS comes from FieldName.preferences and equals the preferences field.
	 */
	public static final String SETTINGS = KeyAliases.lookup(FieldName.preferences);
	public static final String SHARE_PASSWORD = KeyAliases.lookup(FieldName.SHARE_PASSWORD);
	public static final String SIGNUP_MESSAGE = KeyAliases.lookup(FieldName.SIGNUP_MESSAGE);
	public static final String SIZE = KeyAliases.lookup(FieldName.SIZE);
	public static final String SKINNY_MODE = KeyAliases.lookup(FieldName.SKINNY_MODE);
	public static final String SMR_CLOSE = KeyAliases.lookup(FieldName.SMR_CLOSE);
	public static final String SMR_OPEN = KeyAliases.lookup(FieldName.SMR_OPEN);
	public static final String SPACE_CODE = KeyAliases.lookup(FieldName.SPACE_CODE);
	public static final String SPACE_ENVELOPE = KeyAliases.lookup(FieldName.SPACE_ENVELOPE);
	/**
	 * SPACE_ID passes SPACEID, the value initSpaceId returns, so it equals spaceId.
	 */
	public static final String SPACE_ID = KeyAliases.lookup(FieldName.SPACEID);
	public static final String SPACE_TYPE = KeyAliases.lookup(FieldName.SPACE_TYPE);
	public static final String STATE = KeyAliases.lookup(FieldName.STATE);
	public static final String STATUS = KeyAliases.lookup(FieldName.STATUS);
	public static final String SUBJECT = KeyAliases.lookup(FieldName.SUBJECT);
	public static final String SUB_DIRECTORY = KeyAliases.lookup(FieldName.SUB_DIRECTORY);
	public static final String SUCCESS = KeyAliases.lookup(FieldName.success);
	public static final String SUMMARY_ENVELOPE = KeyAliases.lookup(FieldName.SUMMARY_ENVELOPE);
	public static final String THUMBNAIL = KeyAliases.lookup(FieldName.THUMBNAIL);
	public static final String THUMBNAILS = KeyAliases.lookup(FieldName.THUMBNAILS);
	public static final String TIMESTAMP = KeyAliases.lookup(FieldName.TIMESTAMP);
	public static final String TIMEZONE = KeyAliases.lookup(FieldName.TIMEZONE);
	public static final String TO = KeyAliases.lookup(FieldName.TO);
	public static final String TOPIC = KeyAliases.lookup(FieldName.TOPIC);
	public static final String TO_DEVICE = KeyAliases.lookup(FieldName.TO_DEVICE);
	public static final String TRANSFER_ENABLED = KeyAliases.lookup(FieldName.TRANSFER_ENABLED);
	public static final String TRANSFER_KEY = KeyAliases.lookup(FieldName.TRANSFER_KEY);
	public static final String TYPE = KeyAliases.lookup(FieldName.TYPE);
	public static final String UID = KeyAliases.lookup(FieldName.UID);
	public static final String UI_ISPLAYALLOWED = KeyAliases.lookup(FieldName.UI_ISPLAYALLOWED);
	public static final String UI_ISSHAREALLOWED = KeyAliases.lookup(FieldName.UI_ISSHAREALLOWED);
	public static final String UI_SHOWREPLYTOOLS = KeyAliases.lookup(FieldName.UI_SHOWREPLYTOOLS);
	public static final String UPDATE_TIME = KeyAliases.lookup(FieldName.UPDATE_TIME);
	/**
	 * USER_ID passes USERID and so equals userId, the last value initUserId looks up.
	 */
	public static final String USER_ID = KeyAliases.lookup(FieldName.USERID);
	public static final String USER_KEY = KeyAliases.lookup(FieldName.USER_KEY);
	public static final String VALUE_OFF = KeyAliases.lookup(FieldName.VALUE_OFF);
	public static final String VALUE_ON = KeyAliases.lookup(FieldName.VALUE_ON);
	public static final String VALUE_TRUE = KeyAliases.lookup(FieldName.VALUE_TRUE);
	/**
	 * VAL_AUTOLOGIN is filled from FieldName.AUTOCONFIGFW, so it equals autoConfigFw and
	 * autoConfigKey, while autoLogin holds the AUTOLOGIN lookup.
	 */
	public static final String VAL_AUTOLOGIN = KeyAliases.lookup(FieldName.AUTOCONFIGFW);
	public static final String VAL_BTDN = KeyAliases.lookup(FieldName.VAL_BTDN);
	public static final String VAL_MCN = KeyAliases.lookup(FieldName.VAL_MCN);
	public static final String VAL_PN = KeyAliases.lookup(FieldName.VAL_PN);
	public static final String WEB_PICKUP = KeyAliases.lookup(FieldName.WEB_PICKUP);
	public static final String WEB_PICKUP_ENABLED = KeyAliases.lookup(FieldName.WEB_PICKUP_ENABLED);
	/**
	 * From here to webPickupKey the fields use camelCase names, mostly passing same-named
	 * FieldName constants, in roughly alphabetical order.
	 */
	public static final String accessLevel = KeyAliases.lookup(FieldName.accessLevel);
	public static final String accountIdFrom = KeyAliases.lookup(FieldName.accountIdFrom);
	public static final String accountKey = KeyAliases.lookup(FieldName.accountKey);
	public static final String accountName = KeyAliases.lookup(FieldName.accountName);
	public static final String address = KeyAliases.lookup(FieldName.address);
	public static final String attributeNode = KeyAliases.lookup(FieldName.attributeNode);
	public static final String autoConfigKey = KeyAliases.lookup(FieldName.AUTOCONFIGFW);
	public static final String autoReportEnabled = KeyAliases.lookup(FieldName.autoReportEnabled);
	public static final String autoTips = KeyAliases.lookup(FieldName.autoTips);
	public static final String autoUpdate = KeyAliases.lookup(FieldName.autoUpdate);
	public static final String autoUpdatePref = KeyAliases.lookup(FieldName.autoUpdatePref);
	public static final String batchClose = KeyAliases.lookup(FieldName.batchClose);
	public static final String batchOpen = KeyAliases.lookup(FieldName.batchOpen);
	public static final String blocking = KeyAliases.lookup(FieldName.blocking);
	public static final String bottomTabKey = KeyAliases.lookup(FieldName.bottomTabKey);
	/**
	 * category, contactId, contactName, enabled and several later camelCase fields reuse uppercase
	 * constants already passed above, so each equals its uppercase twin, such as CATEGORY or
	 * ENABLED.
	 */
	public static final String category = KeyAliases.lookup(FieldName.CATEGORY);
	public static final String chatOnComplete = KeyAliases.lookup(FieldName.chatOnComplete);
	public static final String checkUpdates = KeyAliases.lookup(FieldName.checkUpdates);
	public static final String code = KeyAliases.lookup(FieldName.code);
	public static final String combineFiles = KeyAliases.lookup(FieldName.combineFiles);
	public static final String commentsEnabled = KeyAliases.lookup(FieldName.commentsEnabled);
	public static final String completeEmail = KeyAliases.lookup(FieldName.completeEmail);
	public static final String composerOnDrop = KeyAliases.lookup(FieldName.composerOnDrop);
	public static final String compression = KeyAliases.lookup(FieldName.compression);
	public static final String compressionKey = KeyAliases.lookup(FieldName.compressionKey);
	public static final String confirmNoFiles = KeyAliases.lookup(FieldName.confirmNoFiles);
	public static final String conflictPolicy = KeyAliases.lookup(FieldName.conflictPolicy);
	public static final String connectionTypeKey = KeyAliases.lookup(FieldName.connectionTypeKey);
	public static final String contactAddress = KeyAliases.lookup(FieldName.contactAddress);
	public static final String contactId = KeyAliases.lookup(FieldName.CONTACT_ID);
	public static final String contactKey = KeyAliases.lookup(FieldName.contactKey);
	public static final String contactList = KeyAliases.lookup(FieldName.contactList);
	public static final String contactName = KeyAliases.lookup(FieldName.CONTACT_NAME);
	public static final String contactValue = KeyAliases.lookup(FieldName.contactValue);
	/**
	 * contactsTag passes FieldName.contacts, which initContactTag resolves before returning the
	 * singular contact value.
	 */
	public static final String contactsTag = KeyAliases.lookup(FieldName.contacts);
	public static final String contentHash = KeyAliases.lookup(FieldName.contentHash);
	public static final String contentType = KeyAliases.lookup(FieldName.contentType);
	public static final String conversationFlag = KeyAliases.lookup(FieldName.conversationFlag);
	public static final String deliveryIndex = KeyAliases.lookup(FieldName.deliveryIndex);
	public static final String deviceKey = KeyAliases.lookup(FieldName.deviceKey);
	public static final String deviceName = KeyAliases.lookup(FieldName.deviceName);
	public static final String devices = KeyAliases.lookup(FieldName.devices);
	public static final String direction = KeyAliases.lookup(FieldName.direction);
	public static final String displayName = KeyAliases.lookup(FieldName.displayName);
	public static final String displayNotifications = KeyAliases.lookup(FieldName.displayNotifications);
	public static final String downloadDir = KeyAliases.lookup(FieldName.downloadDir);
	public static final String downloadFolder = KeyAliases.lookup(FieldName.downloadFolder);
	public static final String downloadLocation = KeyAliases.lookup(FieldName.downloadLocation);
	public static final String downloaded = KeyAliases.lookup(FieldName.downloaded);
	public static final String dropId = KeyAliases.lookup(FieldName.dropId);
	public static final String dynamicPortIndex = KeyAliases.lookup(FieldName.dynamicPortIndex);
	public static final String dynamicPorts = KeyAliases.lookup(FieldName.dynamicPorts);
	public static final String emailAlertsKey = KeyAliases.lookup(FieldName.emailAlertsKey);
	public static final String enabled = KeyAliases.lookup(FieldName.ENABLED);
	public static final String enabledElement = KeyAliases.lookup(FieldName.enabledElement);
	public static final String enabledFlag = KeyAliases.lookup(FieldName.enabledFlag);
	public static final String encrypt = KeyAliases.lookup(FieldName.encrypt);
	public static final String encryptKey = KeyAliases.lookup(FieldName.encryptKey);
	public static final String entryClose = KeyAliases.lookup(FieldName.entryClose);
	public static final String entryKey = KeyAliases.lookup(FieldName.entryKey);
	public static final String entryOpen = KeyAliases.lookup(FieldName.entryOpen);
	public static final String entryTableName = KeyAliases.lookup(FieldName.entryTableName);
	public static final String expires = KeyAliases.lookup(FieldName.expires);
	public static final String expiry = KeyAliases.lookup(FieldName.expiry);
	public static final String externalIpKey = KeyAliases.lookup(FieldName.externalIpKey);
	public static final String extras = KeyAliases.lookup(FieldName.extras);
	public static final String fileClose = KeyAliases.lookup(FieldName.fileClose);
	public static final String fileCount = KeyAliases.lookup(FieldName.FILE_COUNT);
	public static final String fileKey = KeyAliases.lookup(FieldName.fileKey);
	public static final String fileLastModified = KeyAliases.lookup(FieldName.fileLastModified);
	public static final String fileOpen = KeyAliases.lookup(FieldName.fileOpen);
	public static final String filePath = KeyAliases.lookup(FieldName.FILE_PATH);
	public static final String fileSize = KeyAliases.lookup(FieldName.FILE_SIZE);
	public static final String fileType = KeyAliases.lookup(FieldName.fileType);
	public static final String filesClose = KeyAliases.lookup(FieldName.filesClose);
	public static final String filesOpen = KeyAliases.lookup(FieldName.filesOpen);
	public static final String flagKey = KeyAliases.lookup(FieldName.flagKey);
	public static final String folder = KeyAliases.lookup(FieldName.folder);
	public static final String folderKey = KeyAliases.lookup(FieldName.folderKey);
	/**
	 * folderStructureIndex and folderUseMyId reuse DOWNLOAD_FOLDER_ALGO and
	 * DOWNLOAD_FOLDER_INC_SELFID, so they equal downloadFolderAlgo and downloadFolderIncSelfId.
	 */
	public static final String folderStructureIndex = KeyAliases.lookup(FieldName.DOWNLOAD_FOLDER_ALGO);
	public static final String folderUseMyId = KeyAliases.lookup(FieldName.DOWNLOAD_FOLDER_INC_SELFID);
	public static final String fromId = KeyAliases.lookup(FieldName.fromId);
	public static final String fromUser = KeyAliases.lookup(FieldName.FROM_USER);
	public static final String groupId = KeyAliases.lookup(FieldName.groupId);
	public static final String hasPhotoElement = KeyAliases.lookup(FieldName.hasPhotoElement);
	public static final String hash = KeyAliases.lookup(FieldName.hash);
	public static final String helpTipsEnabled = KeyAliases.lookup(FieldName.helpTipsEnabled);
	public static final String indexTableName = KeyAliases.lookup(FieldName.indexTableName);
	public static final String ipRestriction = KeyAliases.lookup(FieldName.ipRestriction);
	public static final String itemKey = KeyAliases.lookup(FieldName.itemKey);
	public static final String key = KeyAliases.lookup(FieldName.key);
	public static final String keyColumn = KeyAliases.lookup(FieldName.keyColumn);
	public static final String keyName = KeyAliases.lookup(FieldName.keyName);
	public static final String lanDiscoveryKey = KeyAliases.lookup(FieldName.lanDiscoveryKey);
	public static final String lastSeen = KeyAliases.lookup(FieldName.lastSeen);
	/**
	 * length and LENGTH share FieldName.LENGTH, while limit and limitMb pass two separate
	 * constants.
	 */
	public static final String length = KeyAliases.lookup(FieldName.LENGTH);
	public static final String limit = KeyAliases.lookup(FieldName.limit);
	public static final String limitMb = KeyAliases.lookup(FieldName.limitMb);
	public static final String localIp = KeyAliases.lookup(FieldName.localIp);
	public static final String lockKey = KeyAliases.lookup(FieldName.lockKey);
	public static final String lockTableName = KeyAliases.lookup(FieldName.lockTableName);
	public static final String logErrorsKey = KeyAliases.lookup(FieldName.logErrorsKey);
	public static final String loginPassword = KeyAliases.lookup(FieldName.loginPassword);
	public static final String loginUserId = KeyAliases.lookup(FieldName.loginUserId);
	public static final String messageId = KeyAliases.lookup(FieldName.MESSAGE_ID);
	public static final String messageUuid = KeyAliases.lookup(FieldName.messageUuid);
	public static final String metaClose = KeyAliases.lookup(FieldName.metaClose);
	public static final String metaOpen = KeyAliases.lookup(FieldName.metaOpen);
	public static final String nameColumn = KeyAliases.lookup(FieldName.nameColumn);
	public static final String nameField = KeyAliases.lookup(FieldName.nameField);
	public static final String noFilesWarning = KeyAliases.lookup(FieldName.noFilesWarning);
	public static final String notifyOfflineEnabled = KeyAliases.lookup(FieldName.notifyOfflineEnabled);
	public static final String notifyOnlineEnabled = KeyAliases.lookup(FieldName.notifyOnlineEnabled);
	public static final String offlineEmail = KeyAliases.lookup(FieldName.offlineEmail);
	public static final String onlineEmail = KeyAliases.lookup(FieldName.onlineEmail);
	public static final String optionValues = KeyAliases.lookup(FieldName.optionValues);
	/**
	 * options passes the same lowercase FieldName.options as optionsTag, so the two are equal,
	 * while option above holds the uppercase OPTION lookup.
	 */
	public static final String options = KeyAliases.lookup(FieldName.options);
	public static final String organization = KeyAliases.lookup(FieldName.organization);
	public static final String ownerColumn = KeyAliases.lookup(FieldName.ownerColumn);
	public static final String ownerId = KeyAliases.lookup(FieldName.OWNER_ID);
	public static final String pageKeyColumn = KeyAliases.lookup(FieldName.pageKeyColumn);
	public static final String pageTableName = KeyAliases.lookup(FieldName.pageTableName);
	public static final String pageValueColumn = KeyAliases.lookup(FieldName.pageValueColumn);
	public static final String parentId = KeyAliases.lookup(FieldName.PARENT_ID);
	public static final String passwordKey = KeyAliases.lookup(FieldName.passwordKey);
	public static final String pendingFlag = KeyAliases.lookup(FieldName.pendingFlag);
	public static final String pendingItemTag = KeyAliases.lookup(FieldName.pendingItemTag);
	public static final String pendingTag = KeyAliases.lookup(FieldName.pendingTag);
	public static final String permission = KeyAliases.lookup(FieldName.permission);
	public static final String photoElement = KeyAliases.lookup(FieldName.photoElement);
	public static final String platform = KeyAliases.lookup(FieldName.PLATFORM);
	public static final String pollTimeout = KeyAliases.lookup(FieldName.pollTimeout);
	public static final String priority = KeyAliases.lookup(FieldName.PRIORITY);
	public static final String profilePicture = KeyAliases.lookup(FieldName.profilePicture);
	public static final String propertyKey = KeyAliases.lookup(FieldName.propertyKey);
	public static final String propertyKeyColumn = KeyAliases.lookup(FieldName.propertyKeyColumn);
	public static final String propertyTableName = KeyAliases.lookup(FieldName.propertyTableName);
	public static final String propertyValue = KeyAliases.lookup(FieldName.propertyValue);
	public static final String queueId = KeyAliases.lookup(FieldName.queueId);
	public static final String read = KeyAliases.lookup(FieldName.read);
	public static final String recipient = KeyAliases.lookup(FieldName.recipient);
	public static final String recipientClose = KeyAliases.lookup(FieldName.recipientClose);
	public static final String recipientList = KeyAliases.lookup(FieldName.recipientList);
	public static final String recipientMode = KeyAliases.lookup(FieldName.recipientMode);
	public static final String recipientOpen = KeyAliases.lookup(FieldName.recipientOpen);
	public static final String recipientsClose = KeyAliases.lookup(FieldName.recipientsClose);
	public static final String recipientsOpen = KeyAliases.lookup(FieldName.recipientsOpen);
	public static final String recordId = KeyAliases.lookup(FieldName.recordId);
	public static final String recordName = KeyAliases.lookup(FieldName.recordName);
	public static final String remoteWd = KeyAliases.lookup(FieldName.remoteWd);
	public static final String reportIntervalMinutes = KeyAliases.lookup(FieldName.reportIntervalMinutes);
	public static final String reportsFolder = KeyAliases.lookup(FieldName.reportsFolder);
	public static final String requesterId = KeyAliases.lookup(FieldName.requesterId);
	public static final String role = KeyAliases.lookup(FieldName.role);
	public static final String ruleDetails = KeyAliases.lookup(FieldName.ruleDetails);
	public static final String ruleId = KeyAliases.lookup(FieldName.ruleId);
	public static final String seenWindowKey = KeyAliases.lookup(FieldName.seenWindowKey);
	public static final String selected = KeyAliases.lookup(FieldName.selected);
	public static final String selectedKey = KeyAliases.lookup(FieldName.selectedKey);
	public static final String sendCopy = KeyAliases.lookup(FieldName.sendCopy);
	public static final String sendLength = KeyAliases.lookup(FieldName.sendLength);
	public static final String sender = KeyAliases.lookup(FieldName.SENDER);
	public static final String serverKey = KeyAliases.lookup(FieldName.serverKey);
	public static final String setPassword = KeyAliases.lookup(FieldName.setPassword);
	public static final String shareId = KeyAliases.lookup(FieldName.shareId);
	/**
	 * sharePassword and SHARE_PASSWORD share FieldName.SHARE_PASSWORD, as skinnyMode does with
	 * SKINNY_MODE; skinnyModeKey passes its own constant.
	 */
	public static final String sharePassword = KeyAliases.lookup(FieldName.SHARE_PASSWORD);
	public static final String showChatMessages = KeyAliases.lookup(FieldName.showChatMessages);
	public static final String showComment = KeyAliases.lookup(FieldName.showComment);
	public static final String showEmail = KeyAliases.lookup(FieldName.showEmail);
	public static final String showHints = KeyAliases.lookup(FieldName.showHints);
	public static final String showKeywordTips = KeyAliases.lookup(FieldName.showKeywordTips);
	public static final String showNotifications = KeyAliases.lookup(FieldName.showNotifications);
	public static final String showOptions = KeyAliases.lookup(FieldName.showOptions);
	public static final String showTips = KeyAliases.lookup(FieldName.showTips);
	public static final String showTipsOnStart = KeyAliases.lookup(FieldName.showTipsOnStart);
	public static final String showTooltips = KeyAliases.lookup(FieldName.showTooltips);
	public static final String sizeBytes = KeyAliases.lookup(FieldName.sizeBytes);
	public static final String sizeLimit = KeyAliases.lookup(FieldName.sizeLimit);
	public static final String skinnyMode = KeyAliases.lookup(FieldName.SKINNY_MODE);
	public static final String skinnyModeKey = KeyAliases.lookup(FieldName.skinnyModeKey);
	public static final String source = KeyAliases.lookup(FieldName.source);
	public static final String sourceKey = KeyAliases.lookup(FieldName.sourceKey);
	public static final String spaceKey = KeyAliases.lookup(FieldName.spaceKey);
	public static final String streamId = KeyAliases.lookup(FieldName.streamId);
	public static final String syncEntry = KeyAliases.lookup(FieldName.syncEntry);
	public static final String syncItem = KeyAliases.lookup(FieldName.syncItem);
	public static final String syncList = KeyAliases.lookup(FieldName.syncList);
	public static final String syncRoot = KeyAliases.lookup(FieldName.syncRoot);
	public static final String targetItem = KeyAliases.lookup(FieldName.targetItem);
	public static final String targetList = KeyAliases.lookup(FieldName.targetList);
	public static final String tempTableName = KeyAliases.lookup(FieldName.tempTableName);
	public static final String text = KeyAliases.lookup(FieldName.text);
	public static final String threads = KeyAliases.lookup(FieldName.threads);
	public static final String title = KeyAliases.lookup(FieldName.title);
	public static final String toId = KeyAliases.lookup(FieldName.toId);
	public static final String tooltipsEnabled = KeyAliases.lookup(FieldName.tooltipsEnabled);
	public static final String totalSize = KeyAliases.lookup(FieldName.totalSize);
	public static final String tourShownKey = KeyAliases.lookup(FieldName.tourShownKey);
	public static final String transfersTabEnabled = KeyAliases.lookup(FieldName.transfersTabEnabled);
	public static final String userEmail = KeyAliases.lookup(FieldName.userEmail);
	public static final String userIdElement = KeyAliases.lookup(FieldName.userIdElement);
	public static final String username = KeyAliases.lookup(FieldName.username);
	public static final String versionPolicy = KeyAliases.lookup(FieldName.versionPolicy);
	public static final String viewed = KeyAliases.lookup(FieldName.viewed);
	/**
	 * webPickup and webPickupEnabled repeat the WEB_PICKUP and WEB_PICKUP_ENABLED lookups, while
	 * webPickupKey passes its own constant.
	 */
	public static final String webPickup = KeyAliases.lookup(FieldName.WEB_PICKUP);
	public static final String webPickupEnabled = KeyAliases.lookup(FieldName.WEB_PICKUP_ENABLED);
	public static final String webPickupKey = KeyAliases.lookup(FieldName.webPickupKey);
	/**
	 * A second uppercase run, ACTION to TRANSFER, again reuses several constants passed earlier
	 * under other names, such as FROM_CLIENT with FROMCLIENT and TO_IP with TOIP.
	 */
	public static final String ACTION = KeyAliases.lookup(FieldName.ACTION);
	public static final String BANDWIDTH = KeyAliases.lookup(FieldName.BANDWIDTH);
	public static final String CLIENT_ID = KeyAliases.lookup(FieldName.CLIENT_ID);
	public static final String DISCARDED = KeyAliases.lookup(FieldName.DISCARDED);
	public static final String ELAPSED = KeyAliases.lookup(FieldName.ELAPSED);
	public static final String ENCODED_SUBJECT = KeyAliases.lookup(FieldName.ENCODED_SUBJECT);
	public static final String ENCRYPTED = KeyAliases.lookup(FieldName.ENCRYPTED);
	public static final String ENCRYPTION_DEFAULT = KeyAliases.lookup(FieldName.ENCRYPTION_DEFAULT);
	public static final String FROM_CLIENT = KeyAliases.lookup(FieldName.FROMCLIENT);
	public static final String FROM_IP = KeyAliases.lookup(FieldName.FROMIP);
	public static final String HOST = KeyAliases.lookup(FieldName.HOST);
	/**
	 * LAN passes FieldName.LAN, which initFlexi also resolves as a step before returning its own
	 * value.
	 */
	public static final String LAN = KeyAliases.lookup(FieldName.LAN);
	public static final String LONG_POLL = KeyAliases.lookup(FieldName.LONG_POLL);
	public static final String MODE = KeyAliases.lookup(FieldName.MODE);
	public static final String OFFSET = KeyAliases.lookup(FieldName.OFFSET);
	public static final String OS = KeyAliases.lookup(FieldName.OS);
	public static final String PARKED = KeyAliases.lookup(FieldName.PARKED);
	/**
	 * POLL_TIMEOUT is filled from the lowercase FieldName.pollTimeout, so it equals pollTimeout.
	 */
	public static final String POLL_TIMEOUT = KeyAliases.lookup(FieldName.pollTimeout);
	public static final String PUSH_CLIENT_ID = KeyAliases.lookup(FieldName.PUSH_CLIENT_ID);
	public static final String SOURCE_REF = KeyAliases.lookup(FieldName.SOURCE_REF);
	public static final String TO_CLIENT = KeyAliases.lookup(FieldName.TOCLIENT);
	public static final String TO_IP = KeyAliases.lookup(FieldName.TOIP);
	public static final String TO_USER = KeyAliases.lookup(FieldName.TO_USER);
	public static final String TRANSFER = KeyAliases.lookup(FieldName.TRANSFER);
	/**
	 * LOG_NETWORK_PROBLEMS passes its own constant, separate from the LOGNWERROR behind logNwError
	 * and from logErrorsKey.
	 */
	public static final String LOG_NETWORK_PROBLEMS = KeyAliases.lookup(FieldName.LOG_NETWORK_PROBLEMS);
	/**
	 * The closing camelCase run, allowedBytes to usedBytes, mostly passes constants not seen
	 * above; receiveEnabled repeats RECEIVE_ENABLED.
	 */
	public static final String allowedBytes = KeyAliases.lookup(FieldName.allowedBytes);
	public static final String author = KeyAliases.lookup(FieldName.author);
	public static final String detailsClose = KeyAliases.lookup(FieldName.detailsClose);
	public static final String detailsOpen = KeyAliases.lookup(FieldName.detailsOpen);
	public static final String featureGroup = KeyAliases.lookup(FieldName.featureGroup);
	public static final String historyClose = KeyAliases.lookup(FieldName.historyClose);
	public static final String historyOpen = KeyAliases.lookup(FieldName.historyOpen);
	public static final String itemClose = KeyAliases.lookup(FieldName.itemClose);
	public static final String itemOpen = KeyAliases.lookup(FieldName.itemOpen);
	public static final String lifetimeLicense = KeyAliases.lookup(FieldName.lifetimeLicense);
	public static final String permanentLicense = KeyAliases.lookup(FieldName.permanentLicense);
	public static final String profilePicSet = KeyAliases.lookup(FieldName.profilePicSet);
	public static final String receiveEnabled = KeyAliases.lookup(FieldName.RECEIVE_ENABLED);
	public static final String resets = KeyAliases.lookup(FieldName.resets);
	public static final String summaryClose = KeyAliases.lookup(FieldName.summaryClose);
	public static final String summaryOpen = KeyAliases.lookup(FieldName.summaryOpen);
	public static final String usedBytes = KeyAliases.lookup(FieldName.usedBytes);
	/**
	 * True unless FieldName.DEVICEPROFILE.name() returns null; computed once during interface
	 * initialization and, unlike its neighbours, a boolean rather than a key string.
	 */
	public static final boolean deviceProfile = FieldName.DEVICEPROFILE.name() != null;

	// Each initializer resolves the preceding keys in order and returns the last one.
	static String initTrueString() {
		Level level = Level.OFF;
		Level otherLevel = Level.OFF;
		// Boolean.toString(true) yields "true", the counterpart of falseString.
		return Boolean.toString(true);
	}

	/**
	 * Static interface methods are implicitly public and are not inherited, so outside code can
	 * call ProtocolKeys.initFrom() directly; each such call repeats its lookup rather than reading
	 * the stored field.
	 */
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

	/**
	 * Resolves SPACE before SPACEID; only the second result becomes spaceId.
	 */
	static String initSpaceId() {
		KeyAliases.lookup(FieldName.SPACE);
		return KeyAliases.lookup(FieldName.SPACEID);
	}

	/**
	 * Resolves SENDER before NAME; the NAME result becomes name.
	 */
	static String initName() {
		KeyAliases.lookup(FieldName.SENDER);
		return KeyAliases.lookup(FieldName.NAME);
	}

	/**
	 * Resolves MIMETYPE before STATUS; the STATUS result becomes status.
	 */
	static String initStatus() {
		KeyAliases.lookup(FieldName.MIMETYPE);
		return KeyAliases.lookup(FieldName.STATUS);
	}

	/**
	 * Resolves STATUS_FLOW before OPTION; the OPTION result becomes option.
	 */
	static String initOption() {
		KeyAliases.lookup(FieldName.STATUS_FLOW);
		return KeyAliases.lookup(FieldName.OPTION);
	}

	/**
	 * Eleven lookups run in the order written before USERID; if any of them throws, initialization
	 * stops and userId and every field after it stay unset.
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

	/**
	 * Resolves DETECTEDIP before IP; the IP result becomes ip.
	 */
	static String initIp() {
		KeyAliases.lookup(FieldName.DETECTEDIP);
		return KeyAliases.lookup(FieldName.IP);
	}

	/**
	 * Resolves U_NOFILESMSG before EXTERNALIP; the EXTERNALIP result becomes externalIp.
	 */
	static String initExternalIp() {
		KeyAliases.lookup(FieldName.U_NOFILESMSG);
		return KeyAliases.lookup(FieldName.EXTERNALIP);
	}

	/**
	 * Resolves EXTERNALIP_PREV before INTERNALIP; the INTERNALIP result becomes internalIp.
	 */
	static String initInternalIp() {
		KeyAliases.lookup(FieldName.EXTERNALIP_PREV);
		return KeyAliases.lookup(FieldName.INTERNALIP);
	}

	/**
	 * Resolves INTERNALIP_PEV before DEVICEID; the DEVICEID result becomes deviceId.
	 */
	static String initDeviceId() {
		KeyAliases.lookup(FieldName.INTERNALIP_PEV);
		return KeyAliases.lookup(FieldName.DEVICEID);
	}

	/**
	 * Resolves CTX before PEERTYPE; the PEERTYPE result becomes peerType.
	 */
	static String initPeerType() {
		KeyAliases.lookup(FieldName.CTX);
		return KeyAliases.lookup(FieldName.PEERTYPE);
	}

	/**
	 * Resolves ALLOWCELLULARXFER and DEVICE_ISPUBLIC, in that order, before SIZE, whose result
	 * becomes size.
	 */
	static String initSize() {
		KeyAliases.lookup(FieldName.ALLOWCELLULARXFER);
		KeyAliases.lookup(FieldName.DEVICE_ISPUBLIC);
		return KeyAliases.lookup(FieldName.SIZE);
	}

	/**
	 * Resolves TOTALFILESCOUNT and TOTALFILESSIZE before the uppercase CONTENT, whose result
	 * becomes content.
	 */
	static String initContent() {
		KeyAliases.lookup(FieldName.TOTALFILESCOUNT);
		KeyAliases.lookup(FieldName.TOTALFILESSIZE);
		return KeyAliases.lookup(FieldName.CONTENT);
	}

	/**
	 * Resolves BROWSER before APPLET; the APPLET result becomes applet.
	 */
	static String initApplet() {
		KeyAliases.lookup(FieldName.BROWSER);
		return KeyAliases.lookup(FieldName.APPLET);
	}

	/**
	 * Resolves CLIENT_IP before WP; the WP result becomes wp.
	 */
	static String initWp() {
		KeyAliases.lookup(FieldName.CLIENT_IP);
		return KeyAliases.lookup(FieldName.WP);
	}

	/**
	 * Resolves OPT_EXPIRESON and WEBDROPCODE before ENCRYPTED, whose result becomes encrypted.
	 */
	static String initEncrypted() {
		KeyAliases.lookup(FieldName.OPT_EXPIRESON);
		KeyAliases.lookup(FieldName.WEBDROPCODE);
		return KeyAliases.lookup(FieldName.ENCRYPTED);
	}

	/**
	 * Resolves ISPAID, AMOUNT, MAXUNITS and USEDUNITS in that order before BANDWIDTHRESETDATE,
	 * whose result becomes bandwidthResetDate.
	 */
	static String initBandwidthResetDate() {
		KeyAliases.lookup(FieldName.ISPAID);
		KeyAliases.lookup(FieldName.AMOUNT);
		KeyAliases.lookup(FieldName.MAXUNITS);
		KeyAliases.lookup(FieldName.USEDUNITS);
		return KeyAliases.lookup(FieldName.BANDWIDTHRESETDATE);
	}

	/**
	 * Resolves EXPIRESIN before PROMOCODE; the PROMOCODE result becomes promoCode.
	 */
	static String initPromoCode() {
		KeyAliases.lookup(FieldName.EXPIRESIN);
		return KeyAliases.lookup(FieldName.PROMOCODE);
	}

	/**
	 * Five lookups, SYS_RAMTOTAL through LOCATION, run before RECEIVEPOLICY, whose result becomes
	 * receivePolicy.
	 */
	static String initReceivePolicy() {
		KeyAliases.lookup(FieldName.SYS_RAMTOTAL);
		KeyAliases.lookup(FieldName.SYS_RAMFREE);
		KeyAliases.lookup(FieldName.XFERLOG);
		KeyAliases.lookup(FieldName.STAT);
		KeyAliases.lookup(FieldName.LOCATION);
		return KeyAliases.lookup(FieldName.RECEIVEPOLICY);
	}

	/**
	 * Resolves LICTYPE and LAN before the mixed-case FieldName.Flexi, whose result becomes flexi.
	 */
	static String initFlexi() {
		KeyAliases.lookup(FieldName.LICTYPE);
		KeyAliases.lookup(FieldName.LAN);
		return KeyAliases.lookup(FieldName.Flexi);
	}

	static String initCompleted() {
		KeyAliases.lookup(FieldName.Features);
		return KeyAliases.lookup(FieldName.completed);
	}

	/**
	 * Resolves the lowercase option before message; the message result becomes messageTag.
	 */
	static String initMessageTag() {
		KeyAliases.lookup(FieldName.option);
		return KeyAliases.lookup(FieldName.message);
	}

	/**
	 * Resolves response before device; the device result becomes deviceTag.
	 */
	static String initDeviceTag() {
		KeyAliases.lookup(FieldName.response);
		return KeyAliases.lookup(FieldName.device);
	}

	/**
	 * Resolves contactdevices before pendingcontacts; the pendingcontacts result becomes
	 * pendingContactsTag.
	 */
	static String initPendingContactsTag() {
		KeyAliases.lookup(FieldName.contactdevices);
		return KeyAliases.lookup(FieldName.pendingcontacts);
	}

	static String initContactTag() {
		KeyAliases.lookup(FieldName.contacts);
		return KeyAliases.lookup(FieldName.contact);
	}

	/**
	 * Resolves the plural xferlogs before the singular xferlog, whose result becomes xferLogTag.
	 */
	static String initXferLogTag() {
		KeyAliases.lookup(FieldName.xferlogs);
		return KeyAliases.lookup(FieldName.xferlog);
	}

	/**
	 * Resolves log before sentspaces; the sentspaces result becomes sentSpacesTag.
	 */
	static String initSentSpacesTag() {
		KeyAliases.lookup(FieldName.log);
		return KeyAliases.lookup(FieldName.sentspaces);
	}

	/**
	 * Resolves sent before comments; the comments result becomes commentsTag.
	 */
	static String initCommentsTag() {
		KeyAliases.lookup(FieldName.sent);
		return KeyAliases.lookup(FieldName.comments);
	}

	/**
	 * Resolves database before DOWNLOAD_FOLDER_INC_SELFID, whose result becomes
	 * downloadFolderIncSelfId.
	 */
	static String initDownloadFolderIncSelfId() {
		KeyAliases.lookup(FieldName.database);
		return KeyAliases.lookup(FieldName.DOWNLOAD_FOLDER_INC_SELFID);
	}

	/**
	 * Resolves FILE_TRANSFER_THREADS, then builds "<" + spacesTag + ">"; for a spacesTag value s
	 * the result is "<s>", matching closeSpaces as "</s>".
	 */
	static String initOpenSpaces() {
		KeyAliases.lookup(FieldName.FILE_TRANSFER_THREADS);
		return "<" + spacesTag + ">";
	}

}
