/*
 * Coordinates one client of a peer-to-peer file sharing service: it derives a stable device id,
 * keeps preferences in an encoded file, logs in to the server and holds the server's XML reply
 * (licenses, contacts, device nodes) as the shared state in xmlDoc. Outgoing traffic goes through
 * postRequest for server calls and deliverMessage for peer messages, which picks a direct LAN,
 * direct external or default route from each peer's recorded PEERTYPE and ISLAN fields. Space,
 * file, device and history storage is forwarded to the Defaults delegate, with events, size checks
 * and missing-file handling added around those calls. Transfers are metered against license nodes
 * in xmlDoc and buffered per user until flushUsageBuffer reports them. initialize must run before
 * anything that touches platform, delegate or preferences.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Node;

import com.torlevel.eldanex.core.ConflictPolicy;
import com.torlevel.eldanex.core.TransferReports;

/**
 * Singleton whose instance is built in the static block; the private constructor only prepares
 * fields and starts the event dispatcher, while initialize supplies the platform and the storage
 * delegate. Most Defaults methods here forward to that delegate and add validation or SPACECHANGED
 * events.
 */
public final class EldanexService implements Defaults {
	/**
	 * Created eagerly during class loading, so getInstance returns an object whose platform,
	 * delegate and preferences stay null until initialize has been called.
	 */
	private static final EldanexService instance;

	private Platform platform;
	private Defaults delegate;
	private Poller pollThread;
	/**
	 * Latest server document: set by login and replaced whenever promo redemption, a usage flush,
	 * an invite, a contact change or a device removal gets a reply with status success. License,
	 * contact and device lookups all read it, so those lookups fail until a login has succeeded.
	 */
	private XmlDocument xmlDoc;

	/**
	 * Set only by login; start2 tries autoLogin when it is false, and logout clears it.
	 */
	private boolean loggedIn = false;
	String userId;
	/**
	 * Built after a successful login as userId + "#" + deviceId, the same shape deliverMessage
	 * uses for queue names.
	 */
	private String sessionKey;
	/**
	 * Kept in memory after login so that autoLogin and platform.connect in start2 can reuse it.
	 */
	private String password;
	/**
	 * Maps each EventType to at most one listener; setEventHandler replaces any earlier one, and
	 * notifyEventHandler drops events whose type has none.
	 */
	private final Map eventHandlers = new HashMap();

	private String externalIp;
	private String internalIp;
	private String deviceId;

	private XmlDocument preferences;
	/**
	 * Runs event delivery; it is started in the constructor, and both notify methods hand listener
	 * calls to it rather than calling listeners on the current thread.
	 */
	private TaskScheduler dispatcher;
	/**
	 * 0, 1 or 2 as set by detectHttp; start2 reports 2 as SUPER and any other value as BASIC, and
	 * login sends it to the server.
	 */
	private byte peerType;
	public String clientName;
	/**
	 * Fallback device map that pickDefaultDevice returns when no device node matches; it is
	 * shared, so changes made by a caller affect every later fallback.
	 */
	private final Map defaults;
	/**
	 * Checked by deliverMessage before anything is sent; isActive reports it.
	 */
	private boolean sendEnabled;
	/**
	 * Per-user lists of Transfer records waiting to be reported to the server; the map is
	 * synchronized, and the code also locks it explicitly because it iterates over it and then
	 * clears it.
	 */
	private Map usageBuffer;
	private Comparator entryComparator;
	/**
	 * Stops startPingThread from starting a second ContactSyncThread while one runs;
	 * clearPingRunning resets it.
	 */
	boolean pingRunning;

	// placeholders substituted into the device XPath templates below
	private String userIdToken;
	private String deviceIdToken;
	/**
	 * Example: for contactId bob the template becomes //device[USERID="bob"], which matches every
	 * device node of that user anywhere in xmlDoc.
	 */
	private String userDevicesXPath;
	private String deviceXPath;
	private String userDeviceXPath;

	/**
	 * Shared by license summaries, transfer reports and formatDate, so all of them print dates in
	 * one pattern.
	 */
	private static final SimpleDateFormat dateFormat;
	/**
	 * Stays null until initialize, so log() writes nothing before then.
	 */
	private Logger logger;

	static {
		// Any failure while setting the system property is swallowed, so class loading still goes
		// on to create the instance.
		try {
			System.setProperty("", "true");
		} catch (Throwable e) {
		}
		instance = new EldanexService();
		dateFormat = new SimpleDateFormat("dd MMM yy, h:mm a");
	}

	private EldanexService() {
		dispatcher = new TaskScheduler();
		peerType = 0;
		clientName = "DESKTOP";
		defaults = new HashMap();
		sendEnabled = true;
		usageBuffer = Collections.synchronizedMap(new HashMap());
		entryComparator = new UserComparator(this);
		pingRunning = false;
		userIdToken = "{USERID}";
		deviceIdToken = "{DEVICEID}";
		userDevicesXPath = "//device[USERID=\"{USERID}\"]";
		deviceXPath = "//device[DEVICEID=\"{DEVICEID}\"]";
		userDeviceXPath = "//device[USERID=\"{USERID}\"][DEVICEID=\"{DEVICEID}\"]";
		logger = null;
		// "default" is also the device id that addDevice and listUnsentSpaces use when a contact's
		// real device is not yet known.
		defaults.put("DEVICEID", "default");
		// Started here, before initialize, so any code path can submit events from the first call
		// onward.
		dispatcher.start();
	}

	/**
	 * Builds deviceId from a signature of the machine: sorted formatted hardware addresses when
	 * any exist, otherwise host name, user directories, user name and OS and JVM properties. It
	 * also fills internalIp and externalIp. The signature is hashed into a name-based UUID, but a
	 * DEVICEID already stored in preferences takes precedence, so the id stays fixed after the
	 * first run even if network interfaces change.
	 */
	private void collectDeviceId() {
		// A TreeSet drops duplicates and keeps sorted order, so the concatenated signature does
		// not depend on the order in which interfaces are enumerated.
		Collection localIps = new TreeSet();
		try {
			Enumeration en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				try {
					NetworkInterface ni = (NetworkInterface) en.nextElement();
					byte[] mac = ni.getHardwareAddress();
					StringBuilder mid = new StringBuilder();
					// Interfaces whose hardware address is missing or a single byte contribute
					// nothing to the signature.
					if (mac != null && mac.length > 1) {
						for (int i = 0; i < mac.length; i++) {
							mid.append(String.format("",
									Byte.valueOf(mac[i]),
									(i < (mac.length - 1)) ? "-" : ""));
						}
					}
					if (mid.length() > 0 && !localIps.contains(mid.toString())) {
						localIps.add(mid.toString());
					}
					// Only interfaces that are up and not loopback are searched for an address.
					if (ni.isUp() && !ni.isLoopback()) {
						for (Enumeration enumIpAddr = ni.getInetAddresses(); enumIpAddr
								.hasMoreElements();) {
							InetAddress inetAddress = (InetAddress) enumIpAddr
									.nextElement();
							try {
								// Only IPv4 addresses that are neither link-local nor site-local
								// are kept, and each match overwrites the previous one, so the
								// last such address enumerated wins; when none qualifies
								// internalIp stays as it was.
								if (inetAddress instanceof Inet4Address
										&& !inetAddress.isLinkLocalAddress()
										&& !inetAddress.isSiteLocalAddress()) {
									internalIp = inetAddress.getHostAddress();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder deviceSignature = new StringBuilder();
		// Fallback signature from host and environment properties, used only when no hardware
		// address was collected; each lookup is guarded separately so one failing property does
		// not drop the others.
		if (localIps.isEmpty()) {
			try {
				deviceSignature.append(InetAddress.getLocalHost().getHostName());
			} catch (Exception e) {
			}
			try {
				if (System.getProperty("user.dir") != null)
					deviceSignature.append(System.getProperty("user.dir"));
			} catch (Exception e) {
			}
			try {
				if (System.getProperty("user.home") != null)
					deviceSignature.append(System.getProperty("user.home"));
			} catch (Exception e) {
			}
			try {
				if (System.getProperty("user.name") != null)
					deviceSignature.append(System.getProperty("user.name"));
			} catch (Exception e) {
			}
			deviceSignature.append(System.getProperty("os.arch"))
					.append(System.getProperty("os.name"))
					.append(System.getProperty("os.version"))
					.append(System.getProperty("java.vm.name"))
					.append(System.getProperty("java.vm.version"))
					.append(System.getProperty("java.vm.vendor"))
					.append(System.getProperty("java.home"));
		} else {
			// Iterates the TreeSet in sorted order, so the same set of adapters always yields the
			// same signature.
			for (Iterator i = localIps.iterator(); i.hasNext();)
				deviceSignature.append((String) i.next());
		}
		// The fetched text is accepted as externalIp only when it passes the format check;
		// otherwise internalIp replaces it, or a fixed literal when internalIp is null. A failing
		// request leaves externalIp unchanged.
		try {
			externalIp = Transport.get("", new HashMap(),
					new HashMap());
			if (!externalIp.matches("")) {
				externalIp = (internalIp == null) ? "" : internalIp;
			}
		} catch (Exception e) {
		}
		// Ensures internalIp has a value whenever externalIp does, since deliverMessage and
		// detectHttp read it.
		if (internalIp == null)
			internalIp = externalIp;
		// Last resort: a signature that is still empty is made from the two addresses.
		if (deviceSignature.length() <= 0)
			deviceSignature.append(externalIp).append(internalIp);
		// nameUUIDFromBytes gives a type-3 UUID, so the same signature always produces the same
		// id.
		String deviceIdString = UUID.nameUUIDFromBytes(
				deviceSignature.toString().getBytes()).toString();
		// An empty stored DEVICEID, including the first run where getPreference creates the node,
		// means the new id is saved; otherwise the stored id is used and the computed one is
		// ignored.
		if (getPreference("DEVICEID", "").isEmpty()) {
			setPreference("DEVICEID", deviceIdString);
			deviceId = deviceIdString;
		} else {
			deviceId = getPreference("DEVICEID",
					deviceIdString);
		}
	}

	/**
	 * Wires the singleton to a platform and storage delegate, then runs the steps in the order
	 * they depend on each other: preferences first, because getDownloadDir reads DOWNLOADPATH from
	 * them, then the log file inside that directory, then the device id. Returns the shared
	 * instance.
	 */
	public static EldanexService initialize(Platform platform, Defaults delegate) {
		instance.platform = platform;
		instance.delegate = delegate;
		instance.loadPreferences();
		File downloadDir = instance.getDownloadDir();

		// login is the only writer of userId, so on a first initialize the log file is named
		// eldanex.log; a per-user name appears only when initialize runs again after a login.
		instance.logger = Logger.getLogger("eldanex");
		instance.logger.setLevel(LOG_LEVEL);
		try {
			String userName = "eldanex";
			if (instance.userId != null) {
				userName = instance.userId;
			}
			String logPath = downloadDir.getAbsolutePath() + "/" + userName
					+ ".log";
			// The second argument false makes the handler truncate the log file on every
			// initialize instead of appending.
			FileHandler fileHandler = new FileHandler(logPath, false);
			fileHandler.setFormatter(new SimpleFormatter());
			instance.logger.addHandler(fileHandler);
			fileHandler.setLevel(Level.ALL);
		} catch (Exception e) {
		}

		// A failure here is swallowed, so deviceId can remain null and later calls that compare
		// against it will throw.
		try {
			instance.collectDeviceId();
		} catch (Exception e) {
		}
		return instance;
	}

	public static EldanexService getInstance() {
		return instance;
	}

	/**
	 * Reads the prefs file from the platform data directory through FileUtil.readWithKey; a
	 * missing file yields a new empty preferences document that is saved at once. If decoding
	 * fails, a second attempt XORs the raw bytes; if that also fails, the file is deleted and an
	 * empty document is used. The finally step writes EXTERNALIP, which during initialize still
	 * holds its value from before collectDeviceId runs.
	 */
	private void loadPreferences() {
		try {
			File path = platform.getDataDir();
			File file = new File(path, "prefs");
			try {
				if (file.exists()) {
					preferences = new XmlDocument(FileUtil.readWithKey(
							new FileInputStream(file), ""));
				} else {
					preferences = new XmlDocument("<?xml version=\"1.0\"?><preferences></preferences>");
					savePreferences();
				}
			} catch (Exception e) {
				log("Failed to load preferences", LogLevel.SEVERE);
				// Second decoding attempt over the raw file bytes, reached only when the first
				// reader threw.
				try {
					preferences = new XmlDocument(com.torlevel.eldanex.core.StreamUtils.xorWithKey(FileUtil.readAllBytes(new FileInputStream(
							file)), ""));
				} catch (Exception e1) {
					// Both decoders failed: the unreadable file is removed so the next save
					// replaces it with the new empty document.
					try {
						if (file.exists()) {
							file.delete();
							preferences = new XmlDocument(
									"<?xml version=\"1.0\"?><preferences></preferences>");
						}
					} catch (Exception e2) {
					}
				}
			} finally {
				// If every branch left preferences null, this line throws and the outer catch only
				// prints the trace.
				preferences.setText("", "EXTERNALIP",
						instance.externalIp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole preferences document back through FileUtil.writeWithKey. Before initialize,
	 * platform is null and nothing is written, and any error is swallowed, so callers cannot tell
	 * whether the save worked.
	 */
	private void savePreferences() {
		try {
			if (platform != null) {
				File path = platform.getDataDir();
				File file = new File(path, "prefs");
				FileOutputStream fos = new FileOutputStream(file);
				FileUtil.writeWithKey(fos,
						instance.preferences.toString(),
						"");
				fos.close();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Keys become XPath paths ("/" + key). Reading a missing key creates its node and stores the
	 * default, so a default becomes a saved value at the next savePreferences. For example the
	 * first getHttpPort call fixes its random port this way; any error returns defaultValue
	 * without storing it.
	 */
	public final String getPreference(String key, String defaultValue) {
		try {
			if (preferences.selectNode("/" + key) == null) {
				preferences.ensurePath("/" + key);
				preferences.setText("", key, defaultValue);
				return defaultValue;
			}
			return preferences.getText("/" + key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Changes only the in-memory document; the value reaches disk on the next savePreferences.
	 */
	public final void setPreference(String key, String value) {
		try {
			if (preferences.selectNode("/" + key) == null) {
				preferences.ensurePath("/" + key);
			}
			preferences.setText("", key, value);
		} catch (Exception e) {
		}
	}

	/**
	 * Recomputes the device id and saves, reloads preferences when not logged in, then logs in
	 * with the credentials held in memory.
	 */
	public final synchronized boolean autoLogin() throws Exception {
		collectDeviceId();
		savePreferences();
		if (!loggedIn) {
			loadPreferences();
		}
		// userId and password are only ever set by login, so without an earlier successful login
		// username.trim() throws a NullPointerException that reaches the caller.
		return login(userId, password);
	}

	/**
	 * Sends credentials and device details to the server as CDATA elements and parses the reply
	 * into xmlDoc. Any status other than success throws an Exception carrying the reply's /details
	 * text. On success the normalised id, password and session key are stored and the credentials
	 * are written to preferences. Every failure clears loggedIn and is rethrown.
	 */
	public final synchronized boolean login(String username, String pass)
			throws Exception {
		try {
			String userid = username.trim().toLowerCase();
			StringBuilder req = new StringBuilder();
			req.append(cdataElement("USERID", userid));
			req.append(cdataElement("PASSWORD", pass));
			req.append(cdataElement("",
					getPreference("", Boolean.toString(true))));
			req.append(cdataElement("ENCRYPTED",
					getPreference("ENCRYPTED", Boolean.toString(false))));
			req.append(cdataElement("ALLOWLANDISC",
					getPreference("ALLOWLANDISC", Boolean.toString(true))));
			req.append(cdataElement("HTTPPORT", Integer.toString(getHttpPort())));
			req.append(cdataElement("ISONLINE", ISONLINE));
			req.append(cdataElement("", Double.toString(3.2)));
			req.append(cdataElement("",
					Double.toString(6.0)));
			req.append(cdataElement("PEERTYPE", Byte.toString(peerType)));
			req.append(cdataElement("CLIENT", clientName));
			appendDeviceParams(req);
			appendPendingCounts(req);
			String input = req.toString();

			// postRequest adds FROM from the current userId field; on a first login that is still
			// null, and cdataElement leaves the element out.
			String result = postRequest("", input);
			xmlDoc = new XmlDocument(result);
			// The status comparison ignores case; the document is kept in xmlDoc even when the
			// login fails.
			if (!xmlDoc.getText("/status").equalsIgnoreCase("success")) {
				loggedIn = false;
				throw new Exception(xmlDoc.getText("/details"));
			}
			loggedIn = true;
			this.userId = userid;
			this.password = pass;
			this.sessionKey = userId + "#" + deviceId;
			// Saving the password lets a later session restore the credentials from preferences.
			setPreference("USERID", userid);
			setPreference("PASSWORD", pass);
			savePreferences();
		} catch (Exception ex) {
			loggedIn = false;
			throw ex;
		}
		return loggedIn;
	}

	/**
	 * Adds this device's id, addresses, OS and JVM description, system user name and free space in
	 * the download directory. Each system lookup is guarded on its own, so one failure drops only
	 * that element.
	 */
	private void appendDeviceParams(StringBuilder req) {
		req.append(cdataElement("DEVICEID", deviceId));
		if (externalIp != null) {
			req.append(cdataElement("EXTERNALIP", externalIp));
		}
		if (internalIp != null) {
			req.append(cdataElement("INTERNALIP", internalIp));
		}
		try {
			req.append(cdataElement("", System.getProperty("os.name")));
			req.append(cdataElement("",
					System.getProperty("os.version")));
		} catch (Throwable t) {
		}
		try {
			req.append(cdataElement("",
					System.getProperty("java.vm.name") + "-"
							+ System.getProperty("java.vm.version") + "-"
							+ System.getProperty("java.vm.vendor")));
			req.append(cdataElement("SYS_UNAME", System.getProperty("user.name")));
		} catch (Throwable t) {
		}
		try {
			// Free space in bytes of the current download directory, so changing DOWNLOADPATH
			// changes what is reported.
			req.append(cdataElement("SYS_FREESPACE",
					Long.toString(getDownloadDir().getFreeSpace())));
		} catch (Throwable t) {
		}
	}

	/**
	 * Adds the chat and no-files counters only when they are positive, plus one boolean flag only
	 * when it is true; an unparsable stored value just omits that element.
	 */
	private void appendPendingCounts(StringBuilder req) {
		try {
			// U_CHATMSG is raised by incrementCounter each time deliverMessage sends topic "7".
			int c = Integer.parseInt(getPreference("U_CHATMSG",
					Integer.toString(0)));
			if (c > 0) {
				req.append(cdataElement("U_CHATMSG", Integer.toString(c)));
			}
		} catch (Exception e) {
		}
		try {
			int c = Integer.parseInt(getPreference("U_NOFILESMSG",
					Integer.toString(0)));
			if (c > 0) {
				req.append(cdataElement("U_NOFILESMSG", Integer.toString(c)));
			}
		} catch (Exception e) {
		}
		try {
			boolean c = Boolean.parseBoolean(getPreference(
					"", Boolean.toString(false)));
			if (c) {
				req.append(cdataElement("", Boolean.toString(true)));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Installs one listener for 14 event types; CONTACTSTATUSCHANGED is not among them, so
	 * setContactEnabled and removeUser reach a listener only if one was set for it separately.
	 */
	public final synchronized void registerListener(EventListener listener) {
		setEventHandler(EventType.CONNECTIONSTATUSCHANGED, listener);
		setEventHandler(EventType.FILERECEIVED, listener);
		setEventHandler(EventType.FILESENT, listener);
		setEventHandler(EventType.QUOTAFINISHED, listener);
		setEventHandler(EventType.XFERPROGRESSCHANGED, listener);
		setEventHandler(EventType.XFERENDED, listener);
		setEventHandler(EventType.SPACECHANGED, listener);
		setEventHandler(EventType.MESSAGE, listener);
		setEventHandler(EventType.PENDINGCONNECTION, listener);
		setEventHandler(EventType.LICENSEREFRESHED, listener);
		setEventHandler(EventType.PROBLEM, listener);
		setEventHandler(EventType.ACCOUNTDEACTIVATED, listener);
		setEventHandler(EventType.FORCELOGOUT, listener);
		setEventHandler(EventType.CHECKUPDATE, listener);
	}

	/**
	 * Brings the service online: replaces any running poller, logs in if needed, connects the
	 * platform, starts the delegate, announces the connection type, then starts the poller and the
	 * ping thread. Any failure after login is reported as OFFLINE. The license refresh thread
	 * starts in both of those cases, but not when the method returns early.
	 */
	@Override
	public final synchronized void start2() {
		// Shutting down the old poller first keeps at most one Poller thread per start2 call.
		if (pollThread != null) {
			pollThread.shutdown();
			pollThread = null;
		}
		// A failed autoLogin is rethrown as an unchecked RuntimeException, so start2 callers see
		// it even though the interface method declares no exceptions.
		if (!loggedIn) {
			try {
				autoLogin();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// autoLogin can return without throwing while loggedIn is still false; nothing is
		// connected in that case.
		if (!loggedIn) {
			return;
		}
		try {
			platform.connect(userId, password);
			delegate.start2();
			// Example: after detectHttp reached the server from outside, peerType is 2 and
			// listeners receive "SUPER"; 0 or 1 gives "BASIC".
			if (peerType == 2) {
				notifyEventHandler(EventType.CONNECTIONSTATUSCHANGED,
						"SUPER");
			} else {
				notifyEventHandler(EventType.CONNECTIONSTATUSCHANGED,
						"BASIC");
			}
			pollThread = new Poller();
			pollThread.start();
			startPingThread();
		} catch (Exception e) {
			notifyEventHandler(EventType.CONNECTIONSTATUSCHANGED, "OFFLINE");
		}
		// Lowest priority so the license check competes as little as possible with transfers.
		Thread checkUpdateThread = new LicenseRefreshThread(this);
		checkUpdateThread.setPriority(Thread.MIN_PRIORITY);
		checkUpdateThread.start();
	}

	public final boolean isActive() {
		return sendEnabled;
	}

	/**
	 * Shuts down the poller, waits up to 60 seconds for it to end, then shuts the Transport down.
	 * A null poller throws inside the try and is ignored, so Transport.shutdown still runs.
	 */
	public final synchronized void stop() {
		try {
			pollThread.shutdown();
			pollThread.join(60000);
			pollThread = null;
		} catch (Exception e) {
		}
		Transport.shutdown();
	}

	/**
	 * Tears the session down in a set order: stop polling, report buffered usage, save
	 * preferences, mark logged out, tell the server, send topic "17" to each online device, then
	 * close the database and the share server. Each network and shutdown step is guarded
	 * separately, so one failure does not skip the later steps.
	 */
	public final synchronized void logout() {
		stop();
		flushUsageBuffer();
		savePreferences();

		// Cleared before the server call, so the service counts as logged out even if that call
		// fails.
		loggedIn = false;
		try {
			// The logout request carries the pending counters, the same way login does.
			if (userId != null) {
				StringBuilder req = new StringBuilder();
				appendPendingCounts(req);
				req.append(cdataElement("USERID", userId));
				postRequest("", req.toString());
			}
		} catch (Exception e) {
		}

		try {
			// listOnlineDevices returns every device node other than this one; the ISONLINE test
			// below does the filtering.
			Collection devices = listOnlineDevices();
			for (Iterator iter = devices.iterator(); iter.hasNext();) {
				Map device = (Map) iter.next();
				// A device map without ISONLINE throws here, and the outer catch then ends the
				// notifications for all remaining devices.
				if (((String) device.get("ISONLINE"))
						.equalsIgnoreCase("true")) {
					deliverMessage((String) device.get("USERID"),
							(String) device.get("DEVICEID"),
							"17",
							"<empty/>");
				}
			}
		} catch (Exception e) {
		}

		try {
			platform.closeDatabase();
		} catch (Exception e) {
		}
		try {
			ShareServer.stopServer();
		} catch (Exception e) {
		}
	}

	/**
	 * Creates an account: checks field lengths and the email format, sends the details with device
	 * parameters, and throws with the server's /details text when the status is error. Any other
	 * status counts as success, and the new credentials are stored with REMEMBER set to true.
	 */
	public final boolean register(String firstName, String lastName,
			String email, String password, String remQuestion, String remAnswer)
			throws Exception {
		// Normalised before the checks, so the stored USERID matches the trimmed, lower-case form
		// that login sends.
		email = email.trim().toLowerCase();
		validateLength("First Name", firstName, 2, 32);
		validateLength("Last Name", lastName, 2, 32);
		validateLength("Password", password, 4, 32);
		validateLength("Reminder Answer", password, 2, 32);
		if (!(email.matches(""))) {
			throw new Exception("Email is invalid");
		}
		StringBuilder req = new StringBuilder();
		req.append(cdataElement("USERID", email));
		req.append(cdataElement("PASSWORD", password));
		req.append(cdataElement("FNAME", firstName));
		req.append(cdataElement("LNAME", lastName));
		req.append(cdataElement("REMQ", remQuestion));
		req.append(cdataElement("REMA", remAnswer));
		appendDeviceParams(req);
		String input = req.toString();
		String result = postRequest("", input);
		// Only the status "error" is treated as a failure; a reply with an unexpected status still
		// stores the credentials below.
		XmlDocument doc = new XmlDocument(result);
		String status = doc.getText("/status");
		String details = doc.getText("/details");
		if (status.equalsIgnoreCase("error")) {
			throw new Exception(details);
		}
		// Written together and saved at once so that a later session starts with these
		// credentials.
		setPreference("REMEMBER", Boolean.toString(true));
		setPreference("USERID", email);
		setPreference("PASSWORD", password);
		savePreferences();
		return true;
	}

	/**
	 * Updates the recovery question, answer and reminder option for an account; only a reply with
	 * status error fails, by throwing with the /details text.
	 */
	public final boolean updateRecovery(String userid, String password,
			String remQuestion, String remAnswer, boolean rememberOption)
			throws Exception {
		StringBuilder req = new StringBuilder();
		req.append(cdataElement("USERID", userid));
		req.append(cdataElement("PASSWORD", password));
		req.append(cdataElement("REMQ", remQuestion));
		req.append(cdataElement("REMA", remAnswer));
		req.append(cdataElement("REME", Boolean.toString(rememberOption)));

		String input = req.toString();
		String result = postRequest("", input);
		XmlDocument doc = new XmlDocument(result);
		String status = doc.getText("/status");
		String details = doc.getText("/details");
		if (status.equalsIgnoreCase("error")) {
			throw new Exception(details);
		}
		return true;
	}

	/**
	 * Sends a promo code for the current user. The reply's /details holds a nested XML document;
	 * when its own status is success it becomes xmlDoc and LICENSEREFRESHED fires. The method
	 * returns true whenever the outer status is not error, even if the nested status was not
	 * success, and false on error or any exception.
	 */
	public final boolean redeemPromoCode(String promoCode) {
		try {
			StringBuilder req = new StringBuilder();
			req.append(cdataElement("USERID", userId));
			req.append(cdataElement("PROMOCODE", promoCode));

			String input = req.toString();
			String result = postRequest("", input);
			XmlDocument doc = new XmlDocument(result);
			String status = doc.getText("/status");
			String details = doc.getText("/details");
			if (status.equalsIgnoreCase("error")) {
				return false;
			}
			// The nested document is parsed from the text of /details, so a reply whose details
			// are not XML throws and the method returns false.
			XmlDocument doc1 = new XmlDocument(details);
			if (doc1.getText("/status").equalsIgnoreCase("success")) {
				xmlDoc = doc1;
				notifyEventHandler(EventType.LICENSEREFRESHED, "");
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Plain concatenation; null arguments appear as the text "null".
	 */
	public static String join(String part1, String part2, String part3, String part4) {
		return part1 + part2 + part3 + part4;
	}

	/**
	 * Wraps a peer message in a message envelope. Header fields go through cdataElement, so empty
	 * ones are left out, while content is inserted raw and must already be well-formed XML.
	 */
	private static String buildMessageXml(String from, String deviceIdFrom,
			String to, String deviceIdTo, String topic, String content) {
		StringBuilder req = new StringBuilder();
		req.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message>");
		req.append(cdataElement("TOPIC", topic));
		req.append(cdataElement("FROM", from));
		req.append(cdataElement("DEVICEIDFROM", deviceIdFrom));
		req.append(cdataElement("", to));
		req.append(cdataElement("DEVICEIDTO", deviceIdTo));
		req.append("<content>");
		// content is not escaped or wrapped in CDATA, which is why callers build it from
		// cdataElement calls or complete XML fragments.
		req.append(content);
		req.append("</content></message>");
		return req.toString();
	}

	/**
	 * A null device means the message goes to the user's queue without a device part, and the
	 * self-check in deliverMessage cannot match it.
	 */
	public final void sendMessage(String to, String topic, String content) {
		deliverMessage(to, null, topic, content);
	}

	/**
	 * Each map entry becomes one CDATA element named after its key; the element order follows the
	 * map's iteration order.
	 */
	public final void sendMessageWithFields(String toUser, String toDevice,
			String msgType, Map map) {
		StringBuilder content = new StringBuilder();
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			content.append(cdataElement(key, (String) map.get(key)));
		}
		deliverMessage(toUser, toDevice, msgType, content.toString());
	}

	/**
	 * Sends one message to a user's device. Messages to this same user and device are refused, and
	 * nothing is sent while sending is disabled. The route comes from the peer's device node:
	 * PEERTYPE 1, or 2 together with ISLAN true, posts to the peer's internal address and
	 * HTTPPORT; PEERTYPE 2 without LAN posts to its external address; anything else keeps the
	 * initial URL literal. Every exception is swallowed, so callers get no error.
	 */
	public final void deliverMessage(String userIdTo, String devTo,
			String topic, String content) {
		// This check is outside the try, so a null userIdTo throws to the caller; a null devTo
		// simply fails the device comparison.
		if (userIdTo.equalsIgnoreCase(userId)
				&& deviceId.equalsIgnoreCase(devTo)) {
			log("not sending message to self.from:" + userId + "" + userIdTo + ", topic:" + topic
					, LogLevel.SEVERE);
			return;
		}
		if (!sendEnabled) {
			return;
		}
		try {
			// Example: user "bob" and device D give the queue "bob#D"; with no device the queue is
			// just "bob".
			String queueName = userIdTo;
			if (devTo != null && !devTo.isEmpty()) {
				queueName = queueName + "#" + devTo;
			}
			Map params = new HashMap();
			params.put("QUEUE", queueName);
			String url = "";
			byte peerType = 0;
			// A missing device node or a PEERTYPE that is not a number leaves peerType at 0, which
			// selects the initial URL.
			try {
				peerType = Byte
						.parseByte(getDeviceField(userIdTo, devTo, "PEERTYPE"));
			} catch (Exception e) {
			}
			// Example: PEERTYPE 2 with ISLAN "true" uses INTERNALIP, with ISLAN "false" uses
			// EXTERNALIP; PEERTYPE 1 always uses INTERNALIP.
			if ((peerType == 1 || (peerType == 2 && isLanDevice(
					userIdTo, devTo)))) {
				url = "http://"
						+ getDeviceField(userIdTo, devTo, "INTERNALIP") + ":"
						+ getDeviceField(userIdTo, devTo, "HTTPPORT")
						+ "/eldanex/x/pm";
			} else if (peerType == 2) {
				url = "http://"
						+ getDeviceField(userIdTo, devTo, "EXTERNALIP") + ":"
						+ getDeviceField(userIdTo, devTo, "HTTPPORT")
						+ "/eldanex/x/pm";
			}
			// uuidOf(queueName) gives the same value for every message to a queue, so messages to
			// one device share it.
			try {
				Transport.post(
						url,
						params,
						buildMessageXml(userId, deviceId, userIdTo, devTo,
								topic, content), uuidOf(queueName));
				log("SVC.sendMessage:" + topic + "" + queueName
								+ ", url:" + url + ", type:" + peerType
								+ ", islan:" + isLanDevice(userIdTo, devTo),
						LogLevel.INFO);
			} catch (Exception e) {
				// After a direct post fails, the peer is downgraded to PEERTYPE 0, so later
				// messages skip the direct attempt until a device update rewrites the field.
				setDeviceField(userIdTo, devTo, "PEERTYPE",
						Byte.toString((byte) 0));
				log("!EXPN.SVC.sendMessage.to:" + userIdTo
						+ ", url:" + url + ", err:" + e.getMessage(),
						LogLevel.WARN);
				// Retry over the same URL literal that peer type 0 selects; if this also fails,
				// the outer catch swallows the error.
				Transport
						.post("",
								params,
								buildMessageXml(userId, deviceId, userIdTo,
										devTo, topic, content),
								uuidOf(queueName));
			}
			// Only chat messages (topic "7") raise the U_CHATMSG counter that login and logout
			// report.
			if (topic.equalsIgnoreCase("7")) {
				incrementCounter("U_CHATMSG", 1);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Name-based UUID of the id's bytes, so equal ids always map to equal values.
	 */
	public static String uuidOf(String transactionId) {
		return UUID.nameUUIDFromBytes(transactionId.getBytes()).toString() + "";
	}

	/**
	 * Reads the stored count, with an unparsable value counting as 0, and stores that count plus
	 * one; example: stored "3" becomes "4". The change stays in memory until the next
	 * savePreferences.
	 */
	public final void incrementCounter(String countKey, int amount) {
		int count = 0;
		try {
			count = Integer.parseInt(getPreference(countKey, Integer.toString(0)));
		} catch (Exception e) {
		}
		setPreference(countKey, Integer.toString(count + 1));
	}

	/**
	 * Wraps content in a request element with FROM and DEVICEIDFROM appended, and posts it to a
	 * base URL extended by topic, with topic also sent as a parameter. The last argument is a UUID
	 * computed from a constant, so every server request uses the same value. Returns the raw reply
	 * text for the caller to parse.
	 */
	public final String postRequest(String topic, String content)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		StringBuilder req = new StringBuilder();
		req.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		req.append("<request>");
		req.append(content);
		req.append(cdataElement("FROM", userId));
		req.append(cdataElement("DEVICEIDFROM", deviceId));
		req.append("</request>");

		Map params = new HashMap();
		params.put("", topic);
		// Encryption and transport errors are not caught here; each caller decides whether to
		// swallow them.
		return Transport.post("" + topic, params, req.toString(),
				UUID.nameUUIDFromBytes("".getBytes()).toString());
	}

	/**
	 * Sends topic "0" with days=7 to each online device of fromUserId, skipping this exact device
	 * and devices that are already receiving from us.
	 */
	public final void notifyOnlineDevices(String fromUserId) {
		Collection devices = getUserDevices(fromUserId);
		for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
			Map device = (Map) iterator.next();
			try {
				// Precedence makes this (this user and this device) OR not online, so offline
				// devices are skipped as well as this device itself.
				if (((String) device.get("DEVICEID"))
						.equalsIgnoreCase(deviceId)
						&& ((String) device.get("USERID"))
								.equalsIgnoreCase(userId)
						|| !Boolean.parseBoolean((String) device.get("ISONLINE"))) {
					continue;
				}
				String deviceIdTo = (String) device.get("DEVICEID");
				// FileTransfer.isReceiving is checked per device id, so a device with a transfer
				// in flight gets no message.
				if (!FileTransfer.isReceiving(deviceIdTo)) {
					deliverMessage(fromUserId, deviceIdTo,
							"0",
							cdataElement("days", "7"));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs pushUpdates for every online device known in xmlDoc except this one; one failing device
	 * does not stop the others.
	 */
	public final void pushUpdatesToAll() {
		Collection devices = listOnlineDevices();
		for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
			Map device = (Map) iterator.next();
			try {
				if (((String) device.get("DEVICEID"))
						.equalsIgnoreCase(deviceId)
						&& ((String) device.get("USERID"))
								.equalsIgnoreCase(userId)
						|| !Boolean.parseBoolean((String) device.get("ISONLINE"))) {
					continue;
				}
				pushUpdates((String) device.get("USERID"),
						(String) device.get("DEVICEID"));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same as pushUpdatesToAll, but limited to the devices of one user.
	 */
	public final void pushUpdatesForUser(String targetUserId) {
		Collection devices = getUserDevices(targetUserId);
		for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
			Map device = (Map) iterator.next();
			try {
				if (((String) device.get("DEVICEID"))
						.equalsIgnoreCase(deviceId)
						&& ((String) device.get("USERID"))
								.equalsIgnoreCase(userId)
						|| !Boolean.parseBoolean((String) device.get("ISONLINE"))) {
					continue;
				}
				pushUpdates(targetUserId, (String) device.get("DEVICEID"));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends topic "1" listing unsent spaces and their files to one device, unless a send to that
	 * device is already running. Files are capped at 100 per message across all spaces, files
	 * whose local URI is gone are left out, and the usage buffer is flushed in every case.
	 */
	private void pushUpdates(String toUserId, String deviceId) {
		// listUnsentSpaces below also reassigns spaces queued for the device "default" to this
		// device, so calling this has that side effect.
		if (!FileTransfer.isSending(deviceId)) {
			List toSpaces = listUnsentSpaces(toUserId, deviceId);
			if (toSpaces.isEmpty()) {
				log("pushUpdates. no unsent spaces:" + toUserId + "#" + deviceId,
						LogLevel.INFO);
				return;
			}
			StringBuilder spacesXml = new StringBuilder();
			spacesXml.append("<spaces>");
			boolean spacesPresent = false;
			// Shared budget over all spaces. Example: spaces with 60, 50 and 10 files include 60,
			// then 40 of the 50, and the third space is left out; the log line still reports all
			// three spaces.
			int maxFiles = 100;
			int totalFiles = 0;
			for (Iterator j = toSpaces.iterator(); j.hasNext();) {
				Map space = (Map) j.next();
				spacesPresent = true;
				StringBuilder filesXml = new StringBuilder();
				filesXml.append("<files>");
				// The delegate limits each space to 100 rows, which matches the overall cap.
				Collection spaceFiles = listFiles((String) space.get("SPACEID"),
						toUserId, deviceId, 100);
				for (Iterator iterator3 = spaceFiles.iterator(); iterator3
						.hasNext();) {
					Map file = (Map) iterator3.next();
					File data = new File((String) file.get("URI"));
					// Missing files are skipped before the counters change, so they do not use up
					// the 100-file budget.
					if (!data.exists()) {
						log("pushUpdates. file missing:" + file
								+ "=" + toUserId + "#"
								+ deviceId, LogLevel.WARN);
						continue;
					}
					filesXml.append("<file>");
					Iterator iter1 = file.keySet().iterator();
					while (iter1.hasNext()) {
						String fileKey = (String) iter1.next();
						filesXml.append(cdataElement(fileKey,
								(String) file.get(fileKey)));
					}
					filesXml.append("</file>");
					// Counted only for files actually written into the XML.
					maxFiles--;
					totalFiles++;
					// Breaks the inner loop; the check after the space element breaks the outer
					// loop, so the partly filled space is still closed properly.
					if (maxFiles <= 0) {
						break;
					}
				}
				filesXml.append("</files>");
				spacesXml.append("<space>");
				spacesXml.append(cdataElement("SUBJECT",
						(String) space.get("SUBJECT")));
				// The description is base64-encoded so arbitrary text, including markup, cannot
				// break the message XML.
				spacesXml.append(openTag("DESCRIPTION"))
						.append(FileUtil.base64Encode(((String) space.get("DESCRIPTION")).getBytes()))
						.append(closeTag("DESCRIPTION"));
				spacesXml.append(cdataElement("SPACEID",
						(String) space.get("SPACEID")));
				spacesXml.append(cdataElement("OWNER",
						(String) space.get("OWNER")));
				spacesXml.append(filesXml.toString());
				spacesXml.append("</space>");
				if (maxFiles <= 0) {
					break;
				}
			}
			spacesXml.append("</spaces>");
			if (spacesPresent) {
				log("pushUpdates.spaces for:" + toUserId + "#" + deviceId + ", spaces:"
						+ toSpaces.size() + ", files:" + totalFiles,
						LogLevel.INFO);
				deliverMessage(toUserId, deviceId, "1",
						spacesXml.toString());
			} else {
				log("pushUpdates. nothing to send for:" + toUserId + "#" + deviceId,
						LogLevel.INFO);
			}

		} else {
			log("Xfer already in progress so not pushing updates for:" + toUserId + "#" + deviceId,
					LogLevel.INFO);
		}
		// Runs even when a transfer was in progress or nothing was sent.
		flushUsageBuffer();
	}

	/**
	 * Decides whether fileId of spaceId may go to a peer and tells the peer why when it may not.
	 * An unknown space sends topic "5", an unknown or vanished file sends topic "4", and a quota
	 * shortfall fires QUOTAFINISHED and sends a chat message. A license of the marked type
	 * together with a LAN peer skips the quota check.
	 */
	public final boolean canSendFile(String toUser, String toDevice,
			String spaceId, String fileId, long size) {
		boolean success = false;
		Map space = getSpaceDetails(spaceId);
		// An empty details map counts as no space, the same as null.
		if (space == null || space.isEmpty()) {
			StringBuilder xml = new StringBuilder();
			xml.append(cdataElement("SPACEID", spaceId));
			deliverMessage(toUser, toDevice,
					"5", xml.toString());
			success = false;
		} else
			try {
				// A missing record and a missing file on disk both throw, so both end in the topic
				// "4" reply from the catch.
				Map fileDetails = getFileDetails(spaceId, fileId);
				if (fileDetails == null || fileDetails.isEmpty()) {
					throw new Exception("File does not exists");
				}
				File f = new File((String) fileDetails.get("URI"));
				if (!f.exists()) {
					throw new Exception("File does not exists");
				} else if (hasLicenseType() && isLanDevice(toUser, toDevice)) {
					success = true;
				} else if (remainingBandwidth() > f.length() - size) {
					success = true;
				} else {
					success = false;
					// The local user is told through QUOTAFINISHED and the peer through a chat
					// message, so both sides learn why the transfer stopped.
					notifyEventHandler(EventType.QUOTAFINISHED, "");
					Map xml = new HashMap();
					xml.put("MESSAGE", "Sorry, I do not have sufficient license to send files.");
					sendMessageWithFields(toUser, toDevice,
							"7", xml);
					log("verifySendFile.License quota finished.has LAN lic:"
									+ hasLicenseType() + "" + toUser + ":"
									+ isLanDevice(toUser, toDevice),
							LogLevel.SEVERE);
				}
			} catch (Exception e) {
				StringBuilder xml = new StringBuilder();
				xml.append(cdataElement("SPACEID", spaceId));
				xml.append(cdataElement("FILEID", fileId));
				deliverMessage(toUser, toDevice,
						"4",
						xml.toString());
				success = false;
			}
		return success;
	}

	/**
	 * Strict comparison: a payload exactly equal to the remaining bytes is refused and
	 * QUOTAFINISHED fires.
	 */
	public final boolean checkCanSend(long payloadSize) {
		boolean success;
		if (remainingBandwidth() > payloadSize) {
			success = true;
		} else {
			success = false;
			notifyEventHandler(EventType.QUOTAFINISHED, "");
			log("checkCanSend.License quota finished", LogLevel.SEVERE);
		}
		return success;
	}

	/**
	 * Charges a finished transfer to active license nodes in document order. ALLOWEDBANDWIDTH is
	 * in megabytes and shifted left by 20 to get bytes, while CONSUMEDBANDWIDTH is kept in bytes.
	 * A node with more room than the payload takes all of it and the loop stops; otherwise the
	 * node is filled to its limit and the rest moves on to the next node. Bytes beyond every
	 * license are not recorded.
	 */
	private synchronized void consumeBandwidth(long payloadSize) {
		List nodes = xmlDoc.selectNodes("/licenses/license");
		for (int i = 0; i < nodes.size(); i++) {
			try {
				Node node = (Node) nodes.get(i);
				// Nodes whose LICTYPE contains the type marker, and inactive nodes, are never
				// charged.
				if (xmlDoc.getTextOf(node, "LICTYPE").contains("")
						|| !isLicenseActive(node)) {
					continue;
				}
				long consumed = 0;
				long allowed = 0;
				try {
					// Example: 3 MB allowed becomes 3 << 20 = 3,145,728 bytes; an unparsable value
					// leaves allowed at 0, so the node takes nothing.
					allowed += (Long.parseLong(xmlDoc.getTextOf(node,
							"ALLOWEDBANDWIDTH")) << 10 << 10);
				} catch (Exception e) {
				}
				try {
					consumed += Long.parseLong(xmlDoc.getTextOf(node,
							"CONSUMEDBANDWIDTH"));
				} catch (Exception e) {
				}
				// Example: 1,048,576 allowed, 1,000,000 consumed, payload 100,000: the 48,576 left
				// is not enough, so the node is set to 1,048,576 and 51,424 moves on to the next
				// node.
				if ((allowed - consumed) > payloadSize) {
					xmlDoc.setChildText(node, "CONSUMEDBANDWIDTH",
							String.valueOf(consumed + payloadSize));
					break;
				} else {
					// A node already full or over its limit is left unchanged.
					if ((allowed - consumed) > 0) {
						xmlDoc.setChildText(node, "CONSUMEDBANDWIDTH",
								String.valueOf(allowed));
						payloadSize = payloadSize - (allowed - consumed);
						if (payloadSize < 0) {
							payloadSize = 0;
						}
					}
					continue;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sums allowed megabytes and consumed bytes over active licenses without the type marker,
	 * converts the allowed total to bytes, and returns the difference. Example: 10 MB and 5 MB
	 * allowed with 2,000,000 bytes used gives 15,728,640 - 2,000,000 = 13,728,640. With no
	 * licenses the result is 0, and it is negative once usage passes the limit.
	 */
	public final long remainingBandwidth() {
		long consumedBandwidth = 0;
		long allowedBandwidth = 0;
		try {
			List nodes = xmlDoc.selectNodes("/licenses/license");
			for (int i = 0; i < nodes.size(); i++) {
				Node node = (Node) nodes.get(i);
				if (!xmlDoc.getTextOf(node, "LICTYPE").contains("")
						&& isLicenseActive(node)) {
					try {
						allowedBandwidth += Long.parseLong(xmlDoc.getTextOf(node,
								"ALLOWEDBANDWIDTH"));
					} catch (Exception e) {
					}
					try {
						consumedBandwidth += Long.parseLong(xmlDoc.getTextOf(node,
								"CONSUMEDBANDWIDTH"));
					} catch (Exception e) {
					}
				}
			}
			// The shift is applied once to the summed megabytes, after the loop.
			if (allowedBandwidth > 0) {
				allowedBandwidth = allowedBandwidth << 10 << 10;
			}
		} catch (Exception e) {
		}
		// Any failure while reading the document leaves the partial sums as they are.
		return allowedBandwidth - consumedBandwidth;
	}

	/**
	 * Same filter and megabyte-to-byte conversion as remainingBandwidth, returning only the
	 * allowed total in bytes.
	 */
	public final long allowedBandwidth() {
		long allowedBandwidth = 0;
		try {
			List nodes = xmlDoc.selectNodes("/licenses/license");
			for (int i = 0; i < nodes.size(); i++) {
				Node node = (Node) nodes.get(i);
				if (isLicenseActive(node)
						&& !xmlDoc.getTextOf(node, "LICTYPE").contains("")) {
					try {
						allowedBandwidth += Long.parseLong(xmlDoc.getTextOf(node,
								"ALLOWEDBANDWIDTH"));
					} catch (Exception e) {
					}
				}
			}
			if (allowedBandwidth > 0) {
				allowedBandwidth = allowedBandwidth << 10 << 10;
			}
		} catch (Exception e) {
		}
		return allowedBandwidth;
	}

	/**
	 * Consumed bytes over the same licenses; nothing is converted because consumption is already
	 * stored in bytes.
	 */
	public final long consumedBandwidth() {
		long consumedBandwidth = 0;
		try {
			List nodes = xmlDoc.selectNodes("/licenses/license");
			for (int i = 0; i < nodes.size(); i++) {
				Node node = (Node) nodes.get(i);
				if (isLicenseActive(node)
						&& !xmlDoc.getTextOf(node, "LICTYPE").contains("")) {
					try {
						consumedBandwidth += Long.parseLong(xmlDoc.getTextOf(node,
								"CONSUMEDBANDWIDTH"));
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
		return consumedBandwidth;
	}

	/**
	 * Usage tracking after a licence refresh (LicenseRefreshThread). The client names no tracking
	 * endpoint, so nothing is sent.
	 */
	public final void postTrackingEvent() {
	}

	/**
	 * Fires a PROBLEM event once more than 80 percent of the allowed bytes are used. Example: 9 MB
	 * used of 10 MB gives 90 and warns. With no qualifying license the division by zero throws,
	 * the percentage stays 100, and the warning fires as well.
	 */
	public final void checkLicenseUsage(int newBandwidth) {
		long allowedBandwidth = 0;
		long consumedBandwidth = 0;
		try {
			List nodes = xmlDoc.selectNodes("/licenses/license");
			for (int i = 0; i < nodes.size(); i++) {
				Node node = (Node) nodes.get(i);
				if (!xmlDoc.getTextOf(node, "LICTYPE").contains("")
						&& isLicenseActive(node)) {
					try {
						allowedBandwidth += Long.parseLong(xmlDoc.getTextOf(node,
								"ALLOWEDBANDWIDTH"));
					} catch (Exception e) {
					}
					try {
						consumedBandwidth += Long.parseLong(xmlDoc.getTextOf(node,
								"CONSUMEDBANDWIDTH"));
					} catch (Exception e) {
					}
				}
			}
			if (allowedBandwidth > 0) {
				allowedBandwidth = allowedBandwidth << 10 << 10;
			}
		} catch (Exception e) {
		}
		long percentageConsumed = 100;
		try {
			// Integer division: 8,400,000 bytes of 10,485,760 gives 80 and no warning, since the
			// test is strictly greater than 80.
			percentageConsumed = (consumedBandwidth * 100) / allowedBandwidth;
		} catch (Exception e) {
		}
		if (percentageConsumed > 80) {
			notifyEventHandler(EventType.PROBLEM, "More than 80% license consumed");
		}
	}

	public final String quotaMessage() {
		return "Send or receive failed because only " + FileUtil.formatSize(remainingBandwidth()) + " remain.";
	}

	/**
	 * Licenses named Flexi or Referral (any case) are always active. Otherwise a non-empty
	 * EXPIRESON millisecond timestamp decides, and only when it is empty does BANDWIDTHRESETDATE;
	 * the time must lie in the future. A license with neither, or with an unparsable value, is
	 * inactive.
	 */
	private boolean isLicenseActive(Node node) {
		boolean isActive = false;
		try {
			if (!xmlDoc.getTextOf(node, "NAME").equalsIgnoreCase("Flexi")
					&& !xmlDoc.getTextOf(node, "NAME").equalsIgnoreCase("Referral")) {
				// EXPIRESON is checked first, so a license with both dates is judged by its expiry
				// alone.
				if (xmlDoc.getTextOf(node, "EXPIRESON") != null
						&& xmlDoc.getTextOf(node, "EXPIRESON").length() > 0) {
					Date expiryTime = new Date(Long.parseLong(xmlDoc.getTextOf(node, "EXPIRESON")));
					Date currentTime = new Date();
					if (expiryTime.getTime() > currentTime.getTime()) {
						isActive = true;
					} else {
						isActive = false;
					}
				} else if (xmlDoc.getTextOf(node, "BANDWIDTHRESETDATE") != null
						&& xmlDoc.getTextOf(node, "BANDWIDTHRESETDATE").length() > 0) {
					Date resetTime = new Date(Long.parseLong(xmlDoc.getTextOf(node,
							"BANDWIDTHRESETDATE")));
					Date currentTime = new Date();
					if (resetTime.getTime() > currentTime.getTime()) {
						isActive = true;
					} else {
						isActive = false;
					}
				}
			} else {
				isActive = true;
			}
		} catch (Exception e) {
		}
		return isActive;
	}

	/**
	 * HTML summary listing active licenses and then expired ones, each with name, allowed and used
	 * megabytes, remaining megabytes and a reset or expiry date; a section with no entries is left
	 * out.
	 */
	public final String licenseSummaryHtml() {
		StringBuilder activeLics = new StringBuilder();
		StringBuilder inactiveLics = new StringBuilder();
		List nodes = xmlDoc.selectNodes("/licenses/license");
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node) nodes.get(i);
			StringBuilder summary;
			if (isLicenseActive(node)) {
				summary = activeLics;
			} else {
				summary = inactiveLics;
			}
			summary.append("- Name: ");
			summary.append(xmlDoc.getTextOf(node, "NAME"));

			int allowed = -1;
			try {
				// Shown as stored, in megabytes; when it cannot be parsed, both the allowed and
				// remaining parts are omitted.
				allowed = Integer.parseInt(xmlDoc.getTextOf(node, "ALLOWEDBANDWIDTH"));
				summary.append(", allowed: " + allowed + "");
			} catch (Exception e) {
			}
			long consumed = 0;
			try {
				consumed = Long.parseLong(xmlDoc.getTextOf(node, "CONSUMEDBANDWIDTH"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (consumed > 0) {
				try {
					// Bytes to megabytes, rounded: 52,428,800 bytes becomes 50.
					consumed = Math.round(consumed / 1.048576E06F);
				} catch (Exception e) {
				}
			}
			summary.append(", used: " + consumed + "");
			if (allowed != -1) {
				// Example: 100 allowed and 50 used shows remaining 50; remaining can be negative.
				summary.append(", remaining: " + (allowed - consumed) + "");
			}
			Date expiryDate = null;
			// Here the reset date takes priority over the expiry date, the opposite of
			// isLicenseActive; a license with neither prints " Never".
			if (xmlDoc.getTextOf(node, "BANDWIDTHRESETDATE") != null
					&& xmlDoc.getTextOf(node, "BANDWIDTHRESETDATE").length() > 0) {
				expiryDate = new Date(Long.parseLong((xmlDoc.getTextOf(node,
						"BANDWIDTHRESETDATE"))));
			} else {
				try {
					expiryDate = new Date(Long.parseLong((xmlDoc.getTextOf(node,
							"EXPIRESON"))));
				} catch (Exception e) {
				}
			}
			summary.append(". Resets/expires on: ")
					.append((expiryDate == null) ? " Never" : dateFormat
							.format(expiryDate)).append("");
		}
		return "<html><body style=\"font-size:10px\">"
				+ ((activeLics.length() > 0) ? "<b>Active Licenses</b><br>"
						+ activeLics.toString() : "")
				+ ((inactiveLics.length() > 0) ? "<br><b>Expired Licenses</b><br>"
						+ inactiveLics.toString() : "")
				+ "</body></html>";
	}

	/**
	 * True as soon as any active license's LICTYPE contains the type marker; errors on one node
	 * are printed and the search goes on.
	 */
	public final boolean hasLicenseType() {
		boolean hasType = false;
		try {
			List nodes = xmlDoc.selectNodes("/licenses/license");
			for (int i = 0; i < nodes.size(); i++) {
				Node node = (Node) nodes.get(i);
				if (isLicenseActive(node)) {
					try {
						if (xmlDoc.getTextOf(node, "LICTYPE").contains("")) {
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasType;
	}

	/**
	 * Shows the /commission value from xmlDoc followed by referral links built for the current
	 * user id.
	 */
	public final String referralHtml() {
		StringBuilder summary = new StringBuilder();
		summary.append("<html><body style=\"font-size:10px\">");
		summary.append("You have earned <b>$")
				.append(xmlDoc.getText("/commission"))
				.append("</b> referral commission. It is very easy to earn commission. Just share any of the links listed below with your friends, family and coworkers  or post it online:");
		summary.append(referralLinks(userId));
		summary.append("</body></html>");
		return summary.toString();
	}

	/**
	 * The user id is encoded once and appended after each entry of URL_REFERRALS.
	 */
	private static String referralLinks(String u) {
		String encoded = com.torlevel.eldanex.core.StreamUtils.urlEncodeEncrypted("" + u);
		StringBuilder links = new StringBuilder();
		for (String refUrl : URL_REFERRALS) {
			links.append("").append(refUrl).append("").append(encoded);
		}
		return links.toString();
	}

	/**
	 * Expands the given files and folders into name-to-File entries, describes each one in a map,
	 * and hands the list to sendFileList. FILEID is a name-based UUID of path, length,
	 * modification time and owner, so an unchanged file sent again gets the same id.
	 */
	public final String sendFiles(String spaceId, String title,
			String description, Map recipients, Collection files,
			Map options) {
		List fileList = new LinkedList();
		// FileUtil.collectFiles fills one map for all inputs, so two entries that resolve to the
		// same name keep only the last File.
		Map map = indexFiles(files);
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			String fileName = (String) iter.next();
			File f = (File) map.get(fileName);
			Map fileMap = new HashMap();
			fileMap.put("FILENAME", fileName);
			fileMap.put("URI", f.getAbsolutePath());
			fileMap.put("SIZE", Long.toString(f.length()));
			fileMap.put("CREATED", Long.toString(f.lastModified()));
			fileMap.put("OWNER", instance.userId);
			fileMap.put("FILEID", UUID.nameUUIDFromBytes(
					(f.getAbsolutePath() + f.length() + f.lastModified() + instance.userId).getBytes()).toString());
			fileList.add(fileMap);
		}
		return sendFileList(spaceId, title, description, recipients, fileList, options);
	}

	/**
	 * Records the outgoing space (type 1) and each file (status 24), adds every recipient device
	 * to the space, stores the options, and starts MessageDeliveryThread when there is at least
	 * one recipient. recipients maps device id to user id; user ids are lower-cased. Returns
	 * spaceId unchanged.
	 */
	public final String sendFileList(String spaceId, String title,
			String description, Map recipients, List fileList,
			Map options) {
		// recordSpace fires SPACECHANGED when the delegate accepts the space, and a second
		// SPACECHANGED is queued at the end of this method.
		recordSpace(userId, title, description, spaceId, (byte) 1,
				new Date());
		long totalSize = 0;
		boolean filesExist = false;
		for (Iterator files = fileList.iterator(); files.hasNext();) {
			Map fileMap = (Map) files.next();
			long size = Long.parseLong((String) fileMap.get("SIZE"));
			totalSize = totalSize + size;
			// Zero-size files are refused by recordFileTransfer and return false, but their size
			// is still part of totalSize.
			boolean exists = recordFileTransfer(spaceId,
					(String) fileMap.get("FILEID"),
					(String) fileMap.get("FILENAME"),
					size,
					(String) fileMap.get("URI"),
					Long.parseLong((String) fileMap.get("CREATED")),
					userId, (byte) 24);
			// True from any file makes removeSentSpace run for every recipient below, clearing
			// their send-completed state for this space.
			if (exists) {
				filesExist = true;
			}
		}
		Collection users = new HashSet();
		// Each key is a device id and each value the user id; a recipient that fails is printed
		// and the rest continue.
		for (Iterator iter = recipients.keySet().iterator(); iter.hasNext();) {
			String addr = (String) iter.next();
			try {
				users.add(((String) recipients.get(addr)).toLowerCase());
				addDevice(spaceId,
						((String) recipients.get(addr)).toLowerCase(), addr);
				if (filesExist) {
					removeSentSpace(spaceId,
							((String) recipients.get(addr)).toLowerCase(),
							addr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (Iterator iter = options.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			addOption(spaceId, key, (String) options.get(key));
		}
		// users is a set, so several devices of one user count as one recipient for the delivery
		// thread.
		if (!users.isEmpty()) {
			new MessageDeliveryThread(this, options, fileList, spaceId,
					title, description, users, totalSize).start();
		} else {
			log("not sending email notification as there are no recipients",
					LogLevel.WARN);
		}
		// Queued through notifyEvent, which submits even when no listener is registered.
		instance.notifyEvent(EventType.SPACECHANGED, Byte.valueOf((byte) 1));
		return spaceId;
	}

	/**
	 * Stores the space through the delegate and fires SPACECHANGED with the space type only when
	 * the delegate reports success.
	 */
	@Override
	public final boolean recordSpace(String owner, String subject,
			String description, String spaceId, byte type, Date createDate) {
		boolean success = delegate.recordSpace(owner, subject, description,
				spaceId, type, createDate);
		if (success) {
			notifyEventHandler(EventType.SPACECHANGED, Byte.valueOf(type));
		}
		return success;
	}

	@Override
	public final void addOption(String spaceId, String key, String value) {
		delegate.addOption(spaceId, key, value);
	}

	@Override
	public final Map getSpaceOptions(String spaceId) {
		return delegate.getSpaceOptions(spaceId);
	}

	@Override
	public final List listSpacesByType(byte type) {
		return delegate.listSpacesByType(type);
	}

	@Override
	public final Map getSpaceDetails(String spaceId) {
		return delegate.getSpaceDetails(spaceId);
	}

	/**
	 * Serialises a space with its detail fields, the files still present on disk, its member
	 * devices and its options. A space without files yields an empty string.
	 */
	public final String buildSpaceXml(String spaceId) {
		List files = getSpaceFiles(spaceId);
		StringBuilder spaceXml = new StringBuilder();
		// getSpaceFiles also runs the missing-file check, so building this XML can create a
		// missing-files notice.
		if (!files.isEmpty()) {
			Map space = getSpaceDetails(spaceId);
			spaceXml.append("<space>");
			for (Iterator i = space.keySet().iterator(); i.hasNext();) {
				String param = (String) i.next();
				spaceXml.append(cdataElement(param, (String) space.get(param)));
			}
			spaceXml.append("<files>");

			for (Iterator iter = files.iterator(); iter.hasNext();) {
				Map fileMap = (Map) iter.next();
				// Files whose URI no longer exists are left out of the XML but stay in the
				// delegate's records.
				if (fileExists(fileMap)) {
					spaceXml.append("<file>");
					for (Iterator iterator = fileMap.keySet().iterator(); iterator
							.hasNext();) {
						String fileKey = (String) iterator.next();
						spaceXml.append(cdataElement(fileKey,
								(String) fileMap.get(fileKey)));
					}
					spaceXml.append("</file>");
				}
			}
			spaceXml.append("</files>");
			spaceXml.append("<members>");
			List contacts = getDevices(spaceId);
			for (Iterator k = contacts.iterator(); k.hasNext();) {
				Map contact = (Map) k.next();
				spaceXml.append("<member>");
				for (Iterator j = contact.keySet().iterator(); j.hasNext();) {
					String fieldName = (String) j.next();
					spaceXml.append(cdataElement(fieldName, (String) contact.get(fieldName)));
				}
				spaceXml.append("</member>");
			}
			spaceXml.append("</members>");
			Map options = getSpaceOptions(spaceId);
			spaceXml.append("<options>");
			for (Iterator ite = options.keySet().iterator(); ite.hasNext();) {
				String key = (String) ite.next();
				String value = (String) options.get(key);
				spaceXml.append(cdataElement(key, value));
			}
			spaceXml.append("</options>");
			spaceXml.append("</space>");
		}
		return spaceXml.toString();
	}

	/**
	 * Deletes a space with the Transport and share server stopped: each file record and device
	 * entry is removed, then the delegate's space. A received space (TYPE 0) with removeFiles also
	 * loses its download folder; other spaces start DeleteMessageThread. The share server and ping
	 * thread are then started again.
	 */
	@Override
	public final synchronized void removeSpace(String spaceId,
			boolean removeFiles) {
		// Stopping traffic first means no transfer keeps using the space while its records are
		// removed.
		Transport.shutdown();
		ShareServer.stopServer();
		Map space = delegate.getSpaceDetails(spaceId);
		List files = instance.getSpaceFiles(spaceId);
		for (Iterator i = files.iterator(); i.hasNext();) {
			Map file = (Map) i.next();
			try {
				removeFile(spaceId, (String) file.get("FILEID"));
			} catch (Exception e) {
			}
		}
		List devices = instance.getDevices(spaceId);
		for (Iterator k = devices.iterator(); k.hasNext();) {
			Map device = (Map) k.next();
			try {
				removeDevice(spaceId, (String) device.get("USERID"), (String) device.get("DEVICEID"));
			} catch (Exception e) {
			}
		}
		delegate.removeSpace(spaceId, removeFiles);

		// Read from the details captured before the delegate removed the space.
		byte spaceType = Byte.parseByte((String) space.get("TYPE"));
		// Example: TYPE "0" with removeFiles true deletes the folder from getSpaceFile; TYPE "1"
		// keeps local files and notifies through DeleteMessageThread.
		if (spaceType == 0 && removeFiles) {
			File file = getSpaceFile((String) space.get("OWNER"), (String) space.get("SUBJECT"), spaceId);
			if (file.exists()) {
				FileUtil.deleteRecursively(file.getAbsolutePath());
			}
			notifyEvent(EventType.SPACECHANGED, Byte.valueOf((byte) 0));
		} else {
			notifyEvent(EventType.SPACECHANGED, Byte.valueOf((byte) 1));
			new DeleteMessageThread(this, spaceId).start();
		}
		// A server that fails to restart is ignored; the ping thread is still started.
		try {
			ShareServer.startServer(getHttpPort());
		} catch (Exception e) {
		}
		startPingThread();
	}

	/**
	 * The space id is a name-based UUID of both device ids plus a fixed suffix, so every drop to
	 * one contact device reuses the same space.
	 */
	public final void sendFilesToContact(String contactId, String contactDevice, List files) {
		createDropSpace(UUID.nameUUIDFromBytes((deviceId + "-" + contactDevice + "-contactdropped").getBytes()).toString(),
				contactId, contactDevice, "Files", "Files", files);
	}

	/**
	 * Like sendFilesToContact but with its own fixed space id, plus a chat message (topic "7")
	 * carrying previews of the files.
	 */
	public final void sendChatFiles(String contactId, String contactDevice, List files) {
		createDropSpace(UUID.nameUUIDFromBytes((deviceId + "-" + contactDevice + "-chatdropped").getBytes()).toString(),
				contactId, contactDevice, "Chat Files", "Chat Files", files);
		StringBuilder content = new StringBuilder();
		content.append(embedImages(files));
		content.append(cdataElement("MESSAGE", "Files on their way. Check 'Chat Files' message in IN Bin."));
		deliverMessage(contactId, contactDevice, "7", content.toString());
	}

	/**
	 * Sends files as a new space with the web and browser apps disabled; errors are only logged.
	 */
	private void createDropSpace(String spaceId, String contactId, String contactDevice,
			String title, String description, List files) {
		try {
			Map options = new HashMap();
			options.put("MSGOPT_ALLOWBROWSERAPP", Boolean.toString(false));
			options.put("MSGOPT_ALLOWWEBAPP", Boolean.toString(false));
			Map recipients = new HashMap();
			// sendFileList expects device id keys and user id values.
			recipients.put(contactDevice, contactId);
			sendFiles(spaceId, title, description, recipients, files, options);
		} catch (Exception e) {
			log(e.getMessage(), LogLevel.SEVERE);
		}
	}

	/**
	 * Wraps images that platform.loadImage can read as base64 CONTENT with a NAME built from a
	 * UUID of the path plus the file name. Files that fail to load are skipped but still count
	 * towards the cap; list elements must be File objects.
	 */
	private String embedImages(List files) {
		StringBuilder images = new StringBuilder();
		images.append(openTag("EMBEDDEDIMAGES"));
		int remaining = 5;
		for (Iterator i = files.iterator(); i.hasNext();) {
			File file = (File) i.next();
			try {
				byte[] bytes = platform.loadImage(file);
				images.append(openTag("IMAGE"));
				images.append(cdataElement("CONTENT", new String(FileUtil.base64Encode(bytes))));
				images.append(cdataElement("NAME",
						UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString() + file.getName()));
				images.append(closeTag("IMAGE"));
			} catch (Throwable e) {
			}
			// Post-decrement from 5: the test passes after the sixth file, so at most six files
			// are tried.
			if (remaining-- <= 0) {
				break;
			}
		}
		images.append(closeTag("EMBEDDEDIMAGES"));
		return images.toString();
	}

	/**
	 * Path in the download area named by a UUID of the source's absolute path followed by its file
	 * name, so same-named files from different folders do not collide; the folder is created
	 * first.
	 */
	public static File cacheFileFor(File file) {
		File dir = new File(instance.getDownloadDir() + "");
		dir.mkdirs();
		return new File(dir,
				UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString() + file.getName());
	}

	@Override
	public final void refreshSpace(String spaceId) {
		delegate.refreshSpace(spaceId);
	}

	/**
	 * Sends an invite reminder for a space at most once every 24 hours, counted from the last
	 * reminder or, before the first one, from the space's CREATED time. Recipients are the members
	 * that have at least one device without a completed send. Calling too early throws with the
	 * next allowed time.
	 */
	public final void sendReminder(String spaceId) throws Exception {
		Map space = getSpaceDetails(spaceId);
		// Reading the key through getPreference stores CREATED as the starting point when no
		// reminder has been recorded.
		long lastReminder = Long.parseLong(getPreference("reminder-" + spaceId,
				(String) space.get("CREATED")));
		Calendar next = Calendar.getInstance();
		next.setTime(new Date(lastReminder));
		next.add(Calendar.HOUR, 24);
		// Example: last reminder at time T, now T + 25 h: sent; now T + 23 h: the exception below.
		if (System.currentTimeMillis() > next.getTimeInMillis()) {
			Map options = getSpaceOptions(spaceId);
			int fileCount = getFileCount(spaceId);
			List members = getDevices(spaceId);
			boolean allowWebApp = false;
			try {
				allowWebApp = Boolean.parseBoolean((String) options.get("MSGOPT_ALLOWWEBAPP"));
			} catch (Exception e) {
			}
			Collection pending = new HashSet();
			for (Iterator i = members.iterator(); i.hasNext();) {
				Map member = (Map) i.next();
				List memberDevices = getUserDevices((String) member.get("USERID"));
				for (Iterator j = memberDevices.iterator(); j.hasNext();) {
					Map device = (Map) j.next();
					// Device ids come from xmlDoc while membership comes from the delegate, so a
					// member with no known devices is never counted as pending.
					if (!isSendCompleted(spaceId, (String) member.get("USERID"), (String) device.get("DEVICEID"))) {
						pending.add(member.get("USERID"));
					}
				}
			}
			if (!pending.isEmpty()) {
				try {
					// A total size of -1 makes sendSpaceInvite leave SIZE out; a failure returns
					// without recording the time or telling the caller.
					sendSpaceInvite(spaceId, (String) space.get("SUBJECT"), (String) space.get("DESCRIPTION"),
							pending, fileCount, -1L, allowWebApp, false);
					// Recorded only after a successful invite, which starts the next 24-hour wait.
					setPreference("reminder-" + spaceId, Long.toString(System.currentTimeMillis()));
					savePreferences();
					return;
				} catch (Exception e) {
					return;
				}
			}
			return;
		}
		// Reached only when fewer than 24 hours have passed since the last reminder.
		throw new Exception("Next reminder can be sent after " + next.getTime());
	}

	/**
	 * Adds a device to a space once: an existing entry with the same device and user, compared
	 * ignoring case, makes this a no-op. Empty device ids become "default", and the user id is
	 * stored in lower case.
	 */
	@Override
	public final void addDevice(String spaceId, String contactId, String contactDevice) {
		List devices = getDevices(spaceId);
		if (!devices.isEmpty()) {
			for (Iterator i = devices.iterator(); i.hasNext();) {
				Map device = (Map) i.next();
				// The duplicate check uses the device id as passed, before an empty one is
				// replaced with "default".
				if (((String) device.get("DEVICEID")).equalsIgnoreCase(contactDevice)
						&& ((String) device.get("USERID")).equalsIgnoreCase(contactId)) {
					return;
				}
			}
		}
		// "default" is the placeholder that listUnsentSpaces later reassigns to a contact's real
		// device.
		if (contactDevice == null || contactDevice.isEmpty()) {
			contactDevice = "default";
		}
		delegate.addDevice(spaceId, contactId.toLowerCase(), contactDevice);
	}

	@Override
	public final void removeDevice(String spaceId, String contactId, String contactDevice) {
		delegate.removeDevice(spaceId, contactId, contactDevice);
	}

	@Override
	public final void assignDevice(String spaceId, String contactId, String contactDevice) {
		delegate.assignDevice(spaceId, contactId, contactDevice);
	}

	@Override
	public final List getDevices(String spaceId) {
		return delegate.getDevices(spaceId);
	}

	/**
	 * Zero and negative sizes are rejected with false before reaching the delegate.
	 */
	@Override
	public final boolean recordFileTransfer(String spaceId, String fileId, String fileName, long size,
			String uri, long created, String owner, byte status) {
		if (size <= 0L) {
			return false;
		}
		return delegate.recordFileTransfer(spaceId, fileId, fileName, size, uri, created, owner, status);
	}

	@Override
	public final void removeFile(String spaceId, String fileId) {
		delegate.removeFile(spaceId, fileId);
	}

	@Override
	public final void setFileUri(String spaceId, String fileId, String uri) {
		delegate.setFileUri(spaceId, fileId, uri);
	}

	/**
	 * Returns the delegate's list and, when it is not empty, runs the missing-file check, which
	 * can fire events and create a notice space.
	 */
	@Override
	public final List getSpaceFiles(String spaceId) {
		List files = delegate.getSpaceFiles(spaceId);
		if (!files.isEmpty()) {
			return checkMissingFiles(spaceId, files);
		}
		return files;
	}

	/**
	 * For files whose URI no longer exists: fires PROBLEM naming the space, and once per space
	 * creates a received notice space listing the missing paths and starts FinishMessageThread
	 * once. Always returns the list it was given.
	 */
	private List checkMissingFiles(String spaceId, List files) {
		try {
			Collection missing = new HashSet();
			for (Iterator i = files.iterator(); i.hasNext();) {
				Map file = (Map) i.next();
				if (!fileExists(file)) {
					missing.add(file);
				}
			}
			// The PROBLEM event fires on every call that finds missing files, even after the
			// notice space exists.
			if (!missing.isEmpty()) {
				Map space = getSpaceDetails(spaceId);
				instance.notifyEventHandler(EventType.PROBLEM,
						"Some files in the message \"$SUBJECT\" could not be found.\nHave they been moved or unavailable?\nSee IN Bin for details."
								.replace("$SUBJECT", (CharSequence) space.get("SUBJECT")));
				// A name-based UUID of "Missing" plus the space id gives one fixed notice space
				// per space, so the emptiness check below creates it only once.
				String missingSpaceId = UUID.nameUUIDFromBytes(("Missing" + spaceId).getBytes())
						.toString();
				if (delegate.getSpaceDetails(missingSpaceId).isEmpty()) {
					StringBuilder html = new StringBuilder();
					html.append("<html><b>Files in message \"")
							.append((String) space.get("SUBJECT"))
							.append("\" could not be found. Have they been moved or are unavailable?</b><br><br>If they were on an external device, such as shared drive, memory sticks, USB drive or NAS drive then you need to ensure that the device remains active and available. You can either make the source available again or find the missing files and send another message.<br><br>");
					html.append("").append(missing.size()).append(" file(s) missing:</b><ol>");
					// Pre-decrement from 100 lists at most 100 paths, while the header still shows
					// the full count; for example 150 missing files lists 100.
					int remaining = 100;
					for (Iterator i = missing.iterator(); i.hasNext();) {
						Map file = (Map) i.next();
						try {
							html.append("").append((String) file.get("URI"));
						} catch (Exception e) {
						}
						if (--remaining <= 0) {
							break;
						}
					}
					html.append("</ol></html>");
					recordSpace("Eldanex",
							"Message \"" + (String) space.get("SUBJECT") + "\" is missing files",
							html.toString(), missingSpaceId, (byte) 0, new Date());
					// The preference flag keeps FinishMessageThread to one start per space across
					// sessions once preferences are saved.
					if (getPreference("missingfilenotfnsent-" + spaceId, "false")
							.equalsIgnoreCase("false")) {
						setPreference("missingfilenotfnsent-" + spaceId, "true");
						new FinishMessageThread(this, spaceId).start();
					}
					return files;
				}
			}
		} catch (Exception e) {
		}
		return files;
	}

	/**
	 * A missing or null URI throws inside the try and counts as not existing.
	 */
	private static boolean fileExists(Map fileMap) {
		try {
			return new File((String) fileMap.get("URI")).exists();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final int getFileCount(String spaceId) {
		return delegate.getFileCount(spaceId);
	}

	/**
	 * The delegate's rows pass through the missing-file check before being returned.
	 */
	@Override
	public final List listFiles(String spaceId, String contactId, String contactDevice, int max) {
		return checkMissingFiles(spaceId, delegate.listFiles(spaceId, contactId, contactDevice, max));
	}

	@Override
	public final List listFilesByStatus(String spaceId, byte status) {
		return checkMissingFiles(spaceId, delegate.listFilesByStatus(spaceId, status));
	}

	@Override
	public final void recordHistory(String contactId, String contactDevice, String subject, String spaceId,
			String fileName, String fileId, byte status, String ip, Date date) {
		delegate.recordHistory(contactId, contactDevice, subject, spaceId, fileName, fileId, status, ip, date);
	}

	/**
	 * Records a completed send, then once per space sends a chat message that the message was
	 * sent, flushes usage and fires SPACECHANGED.
	 */
	@Override
	public final void addSendCompleted(String spaceId, String contactId, String contactDevice) {
		log("addSendCompleted.spaceid:" + spaceId + ", user:" + contactId, LogLevel.INFO);
		delegate.addSendCompleted(spaceId, contactId, contactDevice);
		// The flag is per space, so with several recipients only the first one to complete gets
		// the chat message.
		if (getPreference("msgcomplchatmesg" + spaceId, "false").equalsIgnoreCase("false")) {
			setPreference("msgcomplchatmesg" + spaceId, "true");
			Map message = new HashMap();
			message.put("MESSAGE",
					"Message '" + (String) getSpaceDetails(spaceId).get("SUBJECT") + "' sent.");
			sendMessageWithFields(contactId, contactDevice, "7", message);
		}
		flushUsageBuffer();
		notifyEvent(EventType.SPACECHANGED, Byte.valueOf((byte) 1));
	}

	@Override
	public final boolean isSendCompleted(String spaceId, String contactId, String contactDevice) {
		return delegate.isSendCompleted(spaceId, contactId, contactDevice);
	}

	@Override
	public final void removeSentSpace(String spaceId, String contactId, String contactDevice) {
		delegate.removeSentSpace(spaceId, contactId, contactDevice);
	}

	/**
	 * Writes an HTML transfer report into dir and returns the file. Status 23 rows show "Received"
	 * and all others "Sent"; subject, first name and file name are HTML-escaped; CREATED is a
	 * millisecond timestamp. Each entry needs STATUS and CREATED, or the method throws.
	 */
	public static File writeReport(File dir, List entries) throws IOException {
		StringBuilder report = new StringBuilder();
		String sent = "Sent";
		String received = "Received";
		report.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html><head> <title>Eldanex Transfer Report</title><style type=\"text/css\"> body { margin:0; padding:0; } #eldanex-log-container table{margin-left:auto;margin-right:auto}</style>  <link rel=\"stylesheet\" type=\"text/css\" href=\"http://yui.yahooapis.com/2.9.0/build/fonts/fonts-min.css\" /> <link rel=\"stylesheet\" type=\"text/css\" href=\"http://yui.yahooapis.com/2.9.0/build/datatable/assets/skins/sam/datatable.css\" /> <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/yahoo-dom-event/yahoo-dom-event.js\"></script> <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/element/element-min.js\"></script> <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/datasource/datasource-min.js\"></script> <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/event-delegate/event-delegate-min.js\"></script> <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/datatable/datatable-min.js\"></script>  </head>");
		report.append("<body class=\"yui-skin-sam\"><div id=\"eldanex-log-container\"><table id=\"eldanex-log-table\" border=\"1\"><thead><tr><th>Status</th><th>Message</th><th>Contact</th><th>File</th><th>Date</th></tr></thead><tbody>");
		for (Iterator i = entries.iterator(); i.hasNext();) {
			Map entry = (Map) i.next();
			String status;
			// Compared as text against Byte.toString, so a stored "23" matches.
			if (((String) entry.get("STATUS")).equalsIgnoreCase(Byte.toString((byte) 23))) {
				status = received;
			} else {
				status = sent;
			}
			StringBuilder row = report.append("").append(status).append("")
					.append(TransferReports.escapeHtml((String) entry.get("SUBJECT"))).append("").append(TransferReports.escapeHtml((String) entry.get("FNAME")))
					.append("").append(TransferReports.escapeHtml((String) entry.get("FILENAME"))).append("");
			// Entries without a numeric CREATED throw NumberFormatException out of the method.
			Date date = new Date(Long.parseLong((String) entry.get("CREATED")));
			row.append(dateFormat.format(date)).append("").append((String) entry.get("")).append("");
		}
		StringBuilder tail = report.append("</tbody></table></div>");
		// Script that turns the table into a sortable data table when the page loads, initially
		// sorted by date ascending, with the generation time in its caption.
		StringBuilder script = new StringBuilder("<script type=\"text/javascript\"> YAHOO.util.Event.addListener(window, \"load\", function() { YAHOO.example.EnhanceFromMarkup = function() { var myColumnDefs = [ { key: \"a\", label:\"Status\",sortable:true}, { key: \"b\", label:\"Message\",sortable:true}, { key: \"c\", label:\"Contact\",sortable:true }, { key: \"d\", label:\"File\",sortable:true}, { key: \"e\", label:\"Date\",sortable:true}, { key: \"f\", label:\"IP\",sortable:true} ]; var myDataSource = new YAHOO.util.DataSource(YAHOO.util.Dom.get(\"eldanex-log-table\")); myDataSource.responseType = YAHOO.util.DataSource.TYPE_HTMLTABLE; myDataSource.responseSchema = { fields: [{key:\"a\"}, {key:\"b\"}, {key:\"c\"}, {key:\"d\"}, {key:\"e\"}, {key:\"f\"}] }; var myDataTable = new YAHOO.widget.DataTable(\"eldanex-log-container\", myColumnDefs, myDataSource, {caption:\"Eldanex Transfer Report - ");
		Date now = new Date();
		tail.append(script.append(dateFormat.format(now))
				.append("\", sortedBy:{key:\"e\",dir:\"asc\"}} );  return { oDS: myDataSource, oDT: myDataTable }; }(); }); </script> ")
				.toString()).append("</body></html>");
		Calendar calendar = Calendar.getInstance();
		// Calendar months count from 0, hence the +1; minutes are not zero-padded, so two reports
		// written in the same minute share a name and the second overwrites the first.
		File reportFile = new File(dir,
				"Eldanex Report - " + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH)
						+ "-" + calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.HOUR_OF_DAY) + "-"
						+ calendar.get(Calendar.MINUTE) + ".html");
		FileOutputStream stream = new FileOutputStream(reportFile);
		stream.write(report.toString().getBytes());
		stream.flush();
		stream.close();
		return reportFile;
	}

	/**
	 * Adds FNAME to each history row from the contact's first device node, falling back to the
	 * user id.
	 */
	@Override
	public final List listHistory(byte status, String contactId, Date from, Date to) {
		List history = delegate.listHistory(status, contactId, from, to);
		for (Iterator iterator = history.iterator(); iterator.hasNext();) {
			Map entry = (Map) iterator.next();
			entry.put("FNAME", getFirstName((String) entry.get("USERID")));
		}
		return history;
	}

	@Override
	public final List listSpaceHistory(String spaceId) {
		List history = delegate.listSpaceHistory(spaceId);
		for (Iterator iterator = history.iterator(); iterator.hasNext();) {
			Map entry = (Map) iterator.next();
			entry.put("FNAME", getFirstName((String) entry.get("USERID")));
		}
		return history;
	}

	@Override
	public final Map getPendingFile(String owner) {
		return delegate.getPendingFile(owner);
	}

	/**
	 * Spaces queued for the contact's "default" device are first assigned to the real device, then
	 * the real device's unsent list is returned, so a device seen later picks up work queued
	 * before its id was known.
	 */
	@Override
	public final List listUnsentSpaces(String contactId, String contactDevice) {
		// The query for "default" runs even when contactDevice is "default"; the assignment step
		// is skipped in that case.
		List spaces = delegate.listUnsentSpaces(contactId, "default");
		if (!spaces.isEmpty() && !contactDevice.equalsIgnoreCase("default")) {
			for (Iterator i = spaces.iterator(); i.hasNext();) {
				Map space = (Map) i.next();
				assignDevice((String) space.get("SPACEID"), contactId, contactDevice);
			}
		}
		// Queried again after the reassignment so the result includes the spaces just moved.
		return delegate.listUnsentSpaces(contactId, contactDevice);
	}

	@Override
	public final Map getFileDetails(String spaceId, String fileId) {
		return delegate.getFileDetails(spaceId, fileId);
	}

	/**
	 * Called after a file went out: history status 26, buffered usage, FILESENT and SPACECHANGED
	 * events, and finally the bytes are charged to the licenses.
	 */
	public final void onFileSent(Transfer transfer, File file) {
		recordHistory(transfer.toUser, transfer.toDevice, transfer.subject, transfer.spaceId, file.getName(),
				transfer.fileId, (byte) 26, transfer.peerIp, new Date());
		bufferUsage(transfer);
		notifyEventHandler(EventType.FILESENT, transfer);
		notifyEventHandler(EventType.SPACECHANGED, Byte.valueOf((byte) 1));
		// bytesTransferred is charged, not the file size, so a resumed transfer only uses quota
		// for the bytes actually sent.
		consumeBandwidth(transfer.bytesTransferred);
	}

	/**
	 * Called after a file arrived. With record true the file is stored (status 23), usage is
	 * buffered and bandwidth charged; in both cases recordReceived updates the URI and history and
	 * fires events.
	 */
	public final void onFileReceived(Transfer transfer, File file, boolean record) {
		try {
			// With record false the transfer is not charged and no file row is created here.
			if (record) {
				recordFileTransfer(transfer.spaceId, transfer.fileId, file.getName(), file.length(),
						file.getAbsolutePath(), new Date().getTime(), transfer.fromUser, (byte) 23);
				bufferUsage(transfer);
				consumeBandwidth(transfer.bytesTransferred);
			}
			recordReceived(transfer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Points the file record at the local copy, writes a status 23 history row with the sender's
	 * DETECTEDIP, marks the transfer as type 23, and fires FILERECEIVED and SPACECHANGED even if
	 * recording failed.
	 */
	public final void recordReceived(Transfer transfer) {
		try {
			setFileUri(transfer.spaceId, transfer.fileId, transfer.localFile.getAbsolutePath());
			recordHistory(transfer.fromUser, transfer.fromDevice, transfer.subject, transfer.spaceId,
					transfer.fileName, transfer.fileId, (byte) 23,
					getDeviceField(transfer.fromUser, transfer.fromDevice, "DETECTEDIP"), new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set after the history write so listeners see the transfer as received whether or not
		// recording succeeded.
		transfer.type = 23;
		notifyEventHandler(EventType.FILERECEIVED, transfer);
		notifyEventHandler(EventType.SPACECHANGED, Byte.valueOf((byte) 0));
	}

	// applies the receive policy to a local file that differs from the incoming one
	public final void handleExistingFile(Map fileMap) {
		// The local path is rebuilt from subject, owner, file name and space, so it matches where
		// resolveReceivedFile stores the incoming copy.
		try {
			File file = resolveReceivedFile((String) fileMap.get("SUBJECT"), (String) fileMap.get("OWNER"),
					(String) fileMap.get("FILENAME"), (String) fileMap.get("SPACEID"));
			if (!file.exists()) {
				return;
			}
			long length = file.length();
			long lastModified = file.lastModified();
			long expectedSize = Long.parseLong(((String) fileMap.get("SIZE")).toString());
			long expectedCreated = Long.parseLong(((String) fileMap.get("CREATED")).toString());
			// Equal size and modification time count as the same file, so nothing is changed.
			if (expectedSize == length && expectedCreated == lastModified) {
				return;
			}
			// RECEIVEPOLICY defaults to BACKUP and, through getPreference, is stored with that
			// default; a stored name that is not a ConflictPolicy constant throws and is only
			// printed.
			ConflictPolicy policy = ConflictPolicy.valueOf(getPreference("RECEIVEPOLICY",
					ConflictPolicy.BACKUP.toString()));
			switch (policy) {
			// BACKUP adds the old file's modification time to the base name and keeps the
			// extension, so report.pdf stays a .pdf file under a new name; a name without a dot
			// gets the time at the end.
			case BACKUP: {
				String name = file.getName();
				int lastIndexOf = name.lastIndexOf(".");
				try {
					if (lastIndexOf == -1) {
						name = name + "" + lastModified;
					} else {
						String base = name.substring(0, lastIndexOf) + "" + lastModified;
						String extension = name.substring(lastIndexOf + 1, name.length());
						name = base + "." + extension;
					}
				} catch (Exception e) {
				}
				file.renameTo(new File(file.getParentFile(), name));
				break;
			}
			// OVERWRITE deletes the old file so the incoming one can take its place; any other
			// policy leaves it alone.
			case OVERWRITE: {
				file.delete();
				return;
			}
			default:
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a transfer to the list of its fromUser, also for outgoing transfers, and flushes when
	 * that list reaches 10 entries or the transfer is completed or received.
	 */
	private void bufferUsage(Transfer transfer) {
		int size;
		synchronized (usageBuffer) {
			// Lookup and creation happen under one lock, so two threads cannot each create a list
			// for the same user.
			LinkedList transfers = (LinkedList) usageBuffer.get(transfer.fromUser);
			if (transfers == null) {
				transfers = new LinkedList();
				usageBuffer.put(transfer.fromUser, transfers);
			}
			transfers.add(transfer);
			size = transfers.size();
		}
		// Flushing runs outside this lock; flushUsageBuffer takes it again itself.
		if (size >= 10 || transfer.completed || transfer.received) {
			flushUsageBuffer();
		}
	}

	/**
	 * Posts one request per buffered user with a file element for each transfer: sender and
	 * receiver addresses depend on the direction, then size, speed, duration, names, space and
	 * client types. A reply with status success replaces xmlDoc, which refreshes license counters.
	 * Every key is cleared afterwards, whether its post succeeded or not, so failed reports are
	 * not retried.
	 */
	public final void flushUsageBuffer() {
		synchronized (usageBuffer) {
			Collection flushed = new HashSet();
			for (Iterator keys = usageBuffer.keySet().iterator(); keys.hasNext();) {
				String key = (String) keys.next();
				StringBuilder req = new StringBuilder();
				req.append(cdataElement("USERID", userId));
				// The lock is held across the network posts, so bufferUsage on other threads waits
				// until the whole flush ends.
				for (Iterator i = ((LinkedList) usageBuffer.get(key)).iterator(); i.hasNext();) {
					Transfer transfer = (Transfer) i.next();
					req.append(openTag("file"));
					try {
						// For received transfers this device is the receiver and the peer's
						// address is the source; for sent ones the roles swap.
						if (transfer.received) {
							req.append(cdataElement("", userId));
							req.append(cdataElement("TOIP", externalIp));
							req.append(cdataElement("FROM", transfer.fromUser));
							req.append(cdataElement("FROMIP", transfer.peerIp));
						} else {
							req.append(cdataElement("FROM", userId));
							req.append(cdataElement("FROMIP", externalIp));
							req.append(cdataElement("", transfer.toUser));
							req.append(cdataElement("TOIP", transfer.peerIp));
						}
						req.append(cdataElement("", Boolean.toString(transfer.completed)));
						req.append(cdataElement("", Boolean.toString(transfer.received)));
						req.append(cdataElement("SIZE", Long.toString(transfer.totalSize)));
						req.append(cdataElement("BANDWIDTH", Double.toString(transfer.getBandwidth())));
						req.append(cdataElement("TIMETAKEN", Double.toString(transfer.getElapsedSeconds())));
						req.append(cdataElement("FILENAME", transfer.fileName));
						req.append(cdataElement("SPACEID", transfer.spaceId));
						req.append(cdataElement("TOCLIENT", transfer.peerClient));
						req.append(cdataElement("FROMCLIENT", clientName));
						if (transfer.lan && hasLicenseType()) {
							req.append(cdataElement("LANSEND", "true"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					req.append(closeTag("file"));
				}
				// Marked before the post, so the key is cleared even when the post throws.
				flushed.add(key);
				try {
					String result = postRequest("", req.toString());
					XmlDocument doc = new XmlDocument(result);
					if (doc.getText("/status").equalsIgnoreCase("success")) {
						// Only a successful reply replaces xmlDoc, so a failed flush keeps the
						// previous license data.
						xmlDoc = doc;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				log("SVC.flushUsageBuffer:" + key + ",count:"
						+ ((LinkedList) usageBuffer.get(key)).size(), LogLevel.INFO);
			}
			// Keys are removed in a second loop because removing them while iterating keySet above
			// would break that iteration.
			for (Iterator i = flushed.iterator(); i.hasNext();) {
				String key = (String) i.next();
				((LinkedList) usageBuffer.get(key)).clear();
				usageBuffer.remove(key);
			}
		}
	}

	/**
	 * Sorts in place with the UserComparator created in the constructor.
	 */
	public final void sortEntries(List entries) {
		Collections.sort(entries, entryComparator);
	}

	/**
	 * Uses the first device node of the contact; with no devices the index lookup throws and the
	 * contact id is returned, and a node without FNAME gives null.
	 */
	public final String getFirstName(String contactId) {
		try {
			return (String) ((Map) getUserDevices(contactId).get(0)).get("FNAME");
		} catch (Exception e) {
			return contactId;
		}
	}

	/**
	 * First name and last name of the contact's first device node joined by a space, or the
	 * contact id when the contact has no device.
	 */
	public final String getFullName(String contactId) {
		try {
			Map device = (Map) getUserDevices(contactId).get(0);
			return (String) device.get("FNAME") + " " + (String) device.get("LNAME");
		} catch (Exception e) {
			return contactId;
		}
	}

	/**
	 * Returns the first name (or the contact id) followed, when either is present, by the system
	 * user name and one more device field in parentheses.
	 */
	public final String describeDevice(String contactId, String contactDevice) {
		StringBuilder description = new StringBuilder();
		try {
			String name = getDeviceField(contactId, contactDevice, "FNAME");
			if (name == null || name.isEmpty()) {
				name = contactId;
			}
			String systemUser = getDeviceField(contactId, contactDevice, "SYS_UNAME");
			String detail = getDeviceField(contactId, contactDevice, "");
			description.append(name);
			if (systemUser != null && !systemUser.isEmpty() || detail != null && !detail.isEmpty()) {
				description.append("(");
				description.append(systemUser);
				description.append(", ").append(detail);
				description.append(")");
			}
		} catch (Exception e) {
		}
		return description.toString();
	}

	/**
	 * The Eldanex account and the user's own id always count as linked; other ids are linked only
	 * when /contacts lists them. An unlinked id is logged and triggers loadPendingContacts, which
	 * may raise PENDINGCONNECTION.
	 */
	public final boolean isContactLinked(String contactId) {
		boolean linked;
		if (!contactId.equalsIgnoreCase("Eldanex") && !contactId.equalsIgnoreCase("Eldanex")
				&& !contactId.equalsIgnoreCase(instance.userId)) {
			try {
				Node node = xmlDoc.selectNode("/contacts/contact[USERID=\"" + contactId + "\"]");
				if (node == null) {
					linked = false;
				} else {
					linked = true;
				}
			} catch (Exception e) {
				linked = false;
			}
		} else {
			linked = true;
		}
		// Pending contacts are reported so an unknown sender can surface as a connection request.
		if (!linked) {
			log("SVC.contact not linked:" + contactId, LogLevel.SEVERE);
			loadPendingContacts();
		}
		return linked;
	}

	/**
	 * Reads the cached ISLAN flag written by updateContactInfo; no network call is made, and a
	 * missing or unreadable value means false.
	 */
	public final boolean isLanDevice(String contactId, String contactDevice) {
		boolean lan = false;
		try {
			lan = Boolean.parseBoolean(getDeviceField(contactId, contactDevice, "ISLAN"));
		} catch (Exception e) {
		}
		return lan;
	}

	/**
	 * Reachability test of the peer's internal address and HTTP port with a 4000 ms timeout;
	 * missing fields or a non-numeric port give false.
	 */
	private boolean probeLan(String contactId, String contactDevice) {
		boolean reachable;
		try {
			reachable = pingServer(getDeviceField(contactId, contactDevice, "INTERNALIP"),
					Integer.parseInt(getDeviceField(contactId, contactDevice, "HTTPPORT")), 4000);
			log("islan.userid:" + contactId + ", device:" + contactDevice + ", ?" + reachable, LogLevel.INFO);
		} catch (Exception e) {
			reachable = false;
		}
		return reachable;
	}

	/**
	 * Example: FNAME "Ann", USERID "ann@x" gives "Ann(ann@x) would like to connect with you.
	 * Accept?".
	 */
	public static String connectRequestText(Map contact) {
		return (String) contact.get("FNAME") + "(" + (String) contact.get("USERID")
				+ ") would like to connect with you. Accept?";
	}

	/**
	 * Writes info into the contact's device node in xmlDoc, creating the node when it is missing,
	 * then stores a fresh LAN probe result and marks the device online.
	 */
	public final void updateContactInfo(String contactId, String contactDevice, Map info) {
		log("updateContactInfo for:" + contactId + "#" + contactDevice, LogLevel.INFO);
		Node node = findDeviceNode(contactId, contactDevice);
		if (node == null) {
			log("no device node available for " + contactId + "#" + contactDevice, LogLevel.INFO);
			// Another device of this same user goes under /mydevices, any other device under
			// /contactdevices; this device's own node is never created here.
			if (contactId.equalsIgnoreCase(userId) && !contactDevice.equalsIgnoreCase(deviceId)) {
				try {
					xmlDoc.ensurePath("/mydevices");
					node = xmlDoc.appendElement(xmlDoc.selectNode("/mydevices"), "device");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					xmlDoc.ensurePath("/contactdevices");
					node = xmlDoc.appendElement(xmlDoc.selectNode("/contactdevices"), "device");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Only keys present in info are written; existing fields not in info keep their values.
		if (node != null) {
			for (Iterator i = info.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				try {
					xmlDoc.setChildText(node, key, (String) info.get(key));
				} catch (Exception e) {
				}
			}
			// probeLan runs on the calling thread and can block for up to its 4000 ms timeout.
			xmlDoc.setChildText(node, "ISLAN", Boolean.toString(probeLan(contactId, contactDevice)));
			xmlDoc.setChildText(node, "ISONLINE", ISONLINE);
			return;
		}
		log("failed to update device info for " + contactId + "#" + contactDevice, LogLevel.SEVERE);
	}

	/**
	 * Starts one low-priority ContactSyncThread; the flag stays set until clearPingRunning resets
	 * it, so calls in between do nothing.
	 */
	public final synchronized void startPingThread() {
		if (!pingRunning) {
			pingRunning = true;
			Thread thread = new ContactSyncThread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}

	private void pingAllDevices(String contactId) {
		List devices = getUserDevices(contactId);
		for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
			Map device = (Map) iterator.next();
			pingDevice(contactId, (String) device.get("DEVICEID"));
		}
	}

	/**
	 * Marks the peer offline, then sends topic "8" with this device's XML and, if present, a
	 * base64 profile picture; the device counts as offline until a later update sets ISONLINE
	 * again.
	 */
	final void pingDevice(String contactId, String contactDevice) {
		if (contactId.equalsIgnoreCase(userId) && deviceId.equalsIgnoreCase(contactDevice)) {
			log("not pinging self", LogLevel.SEVERE);
			return;
		}
		// Set before sending, so a peer that never answers stays offline.
		setDeviceField(contactId, contactDevice, "ISONLINE", ISOFFLINE);
		StringBuilder content = new StringBuilder();
		content.append(cdataElement("FROM", userId));
		content.append(cdataElement("DEVICEIDFROM", deviceId));
		// The picture is looked up as <userId>.jpg in the download directory; an unreadable file
		// is skipped and the ping still goes out.
		File picture = new File(getDownloadDir(), userId + ".jpg");
		if (picture.exists()) {
			try {
				content.append(cdataElement("PROFILEPIC",
						new String(FileUtil.base64Encode(FileUtil.readAllBytes(new FileInputStream(picture))))));
				content.append(cdataElement("CONTAINSPROFILEPIC", "true"));
			} catch (Exception e) {
			}
		}
		content.append(getSelfDeviceXml());
		deliverMessage(contactId, contactDevice, "8", content.toString());
	}

	public final String getUserId() {
		return userId;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final String getSessionKey() {
		return sessionKey;
	}

	public final String getExternalIp() {
		return externalIp;
	}

	public final String getInternalIp() {
		return internalIp;
	}

	public final Map getDeviceInfo(String contactId, String contactDevice) {
		return XmlDocument.toMap(findDeviceNode(contactId, contactDevice));
	}

	/**
	 * Despite its name this selects every device node except this exact user and device; callers
	 * check ISONLINE themselves.
	 */
	public final List listOnlineDevices() {
		return toMaps(xmlDoc.selectNodes("//device[DEVICEID!='" + deviceId + "' or USERID!='" + userId + "']"));
	}

	/**
	 * Converts each matching node with XmlDocument.toMap; a node that fails to convert is printed
	 * and skipped.
	 */
	private List getUserDevices(String contactId) {
		return toMaps(xmlDoc.selectNodes(userDevicesXPath.replace(userIdToken, contactId)));
	}

	/**
	 * The device token is replaced first, then the user token. Example: ("bob", "D1") gives
	 * //device[USERID="bob"][DEVICEID="D1"].
	 */
	private Node findDeviceNode(String contactId, String contactDevice) {
		return xmlDoc.selectNode(userDeviceXPath.replace(deviceIdToken, contactDevice).replace(userIdToken, contactId));
	}

	/**
	 * Returns the field's text from the device node, null when the node lacks that field, or an
	 * empty string when any exception occurs.
	 */
	public final String getDeviceField(String contactId, String contactDevice, String field) {
		try {
			return (String) XmlDocument.toMap(findDeviceNode(contactId, contactDevice)).get(field);
		} catch (Exception e) {
			return "";
		}
	}

	public final void setDeviceField(String contactId, String contactDevice, String field, String value) {
		try {
			xmlDoc.setChildText(findDeviceNode(contactId, contactDevice), field, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List toMaps(List nodes) {
		List maps = new LinkedList();
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			try {
				maps.add(XmlDocument.toMap(node));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return maps;
	}

	/**
	 * Picks one device of a contact through pickDefaultDevice.
	 */
	public final Map getDefaultDevice(String contactId) {
		return pickDefaultDevice(xmlDoc.selectNodes(userDevicesXPath.replace(userIdToken, contactId)));
	}

	/**
	 * One node: that device. Several: the first with DEVICE_ISDEFAULT true, else the last one
	 * visited, because the loop leaves device at the last map. None: the shared defaults map.
	 */
	private Map pickDefaultDevice(List nodes) {
		Map device = null;
		try {
			// Example: nodes [A, B] with neither marked default returns B; with B marked default
			// it also returns B, and with A marked it returns A.
			if (nodes.size() != 1) {
				for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
					device = XmlDocument.toMap((Node) iterator.next());
					if (device.get("DEVICE_ISDEFAULT") != null
							&& ((String) device.get("DEVICE_ISDEFAULT")).equalsIgnoreCase("true")) {
						break;
					}
				}
			} else {
				device = XmlDocument.toMap((Node) nodes.get(0));
			}
			// Applies when every conversion in the loop failed or left device null.
			if (device == null && !nodes.isEmpty()) {
				device = XmlDocument.toMap((Node) nodes.get(0));
			}
		} catch (Exception e) {
		}
		// The shared map is returned as is, so a caller that modifies it changes every later
		// fallback.
		if (device == null) {
			device = defaults;
		}
		return device;
	}

	/**
	 * XML of this device's own node, matched by device id alone.
	 */
	public final String getSelfDeviceXml() {
		return xmlDoc.getXml(deviceXPath.replace(deviceIdToken, deviceId));
	}

	/**
	 * True when either this device or the peer device has ENCRYPTED set to true; any error gives
	 * false.
	 */
	public final boolean isEncrypted(String contactId, String contactDevice) {
		try {
			boolean selfEncrypted = Boolean.parseBoolean((String) XmlDocument.toMap(
					xmlDoc.selectNode(deviceXPath.replace(deviceIdToken, deviceId))).get("ENCRYPTED"));
			boolean peerEncrypted = Boolean.parseBoolean(getDeviceField(contactId, contactDevice, "ENCRYPTED"));
			if (selfEncrypted || peerEncrypted) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public final String getWebDropUrl() {
		return buildWebDropUrl(userId, deviceId);
	}

	/**
	 * Packs USERID and DEVICEID with encodeParams, encodes them through FileUtil.packWithKey and
	 * base64, URL-encodes the result and appends it as the binferuid query value; a failure is
	 * printed and leaves the URL without that value.
	 */
	private static String buildWebDropUrl(String owner, String ownerDevice) {
		Map params = new HashMap();
		params.put("USERID", owner);
		params.put("DEVICEID", ownerDevice);
		StringBuilder url = new StringBuilder();
		try {
			url.append("http://www.fileshare.example/web-drop?binferuid=")
					.append(URLEncoder.encode(new String(FileUtil.base64Encode(FileUtil.packWithKey(encodeParams(params),
							""))),
							"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url.toString();
	}

	/**
	 * Same packed value as getWebDropUrl, emitted as a script variable inside a fixed-size div; a
	 * failure puts the exception message into the HTML.
	 */
	public final String getWebDropEmbed() {
		StringBuilder html = new StringBuilder();
		try {
			Map params = new HashMap();
			params.put("USERID", userId);
			params.put("DEVICEID", deviceId);
			html.append("<div style=\"width:300px;height:420px;margin:0 auto\">");
			html.append("<script type=\"text/javascript\">");
			html.append("var binferuid =\"")
					.append(URLEncoder.encode(new String(FileUtil.base64Encode(FileUtil.packWithKey(encodeParams(params),
							""))),
							"UTF-8")).append("\";");
			html.append("</script>");
			html.append("")
					.append("\" type=\"text/javascript\">");
			html.append("</script>");
			html.append("</div>");
		} catch (Exception e) {
			html.append(e.getMessage());
		}
		return html.toString();
	}

	/**
	 * With exactly one member the pickup link names that member's user id as recipient; otherwise
	 * it names this user. Errors end up as message text in the returned string.
	 */
	public final String getPickupUrl(String spaceId) {
		StringBuilder url = new StringBuilder();
		try {
			Map space = getSpaceDetails(spaceId);
			if (space != null) {
				List devices = getDevices(spaceId);
				if (devices.size() == 1) {
					url.append(buildPickupUrl((String) space.get("SPACEID"), userId, deviceId,
							(String) ((Map) devices.get(0)).get("USERID"), true));
				} else {
					url.append(buildPickupUrl((String) space.get("SPACEID"), userId, deviceId, userId, true));
				}
			}
		} catch (Exception e) {
			url.append(e.getMessage());
		}
		return url.toString();
	}

	/**
	 * Packs the space, sender, recipient and sender device into the binferuid value of the pickup
	 * URL, as buildWebDropUrl does.
	 */
	private static String buildPickupUrl(String spaceId, String from, String deviceIdFrom, String to,
			boolean allowWebApp) {
		Map params = new HashMap();
		params.put("SPACEID", spaceId);
		params.put("FROM", from);
		params.put("", to);
		params.put("DEVICEIDFROM", deviceIdFrom);
		params.put("MSGOPT_ALLOWWEBAPP", Boolean.toString(true));
		StringBuilder url = new StringBuilder();
		try {
			url.append("http://www.fileshare.example/web-pickup?binferuid=")
					.append(URLEncoder.encode(new String(FileUtil.base64Encode(FileUtil.packWithKey(encodeParams(params),
							""))),
							"UTF-8"));
		} catch (Exception e) {
			url.append(e.getMessage());
		}
		return url.toString();
	}

	/**
	 * Builds a script value from /self/UID, the space id and two random UUIDs, so each call
	 * returns different HTML.
	 */
	public final String getPickupEmbed(String spaceId) {
		StringBuilder html = new StringBuilder();
		html.append("<div style=\"background-color: #cff1fd;width:330px;height:380px;padding:16px;\">");
		html.append("<script type=\"text/javascript\">");
		html.append("var binferuid =\"").append(xmlDoc.getText("/self/UID")).append("/").append(spaceId).append("/")
				.append(UUID.randomUUID().toString()).append("/").append(UUID.randomUUID().toString()).append("\";");
		html.append("</script>");
		html.append("<script src=\"http://www.fileshare.example/eldanex2be/webpickup/webpickupembed.js")
				.append("\" type=\"text/javascript\">");
		html.append("</script>");
		html.append("</div>");
		return html.toString();
	}

	public final void setPeerType(byte type) {
		peerType = type;
	}

	public final byte getPeerType() {
		return peerType;
	}

	/**
	 * Submits even when no listener is registered for the type, unlike notifyEventHandler, and
	 * always through the delayed path with zero delay.
	 */
	public final void notifyEvent(EventType type, Object data) {
		dispatcher.submitDelayed(type, (EventListener) eventHandlers.get(type), data, 0L);
	}

	/**
	 * Events for types without a listener are dropped. File sent, file received and space changes
	 * go through submit; all other types go through submitDelayed with zero delay.
	 */
	public final void notifyEventHandler(EventType type, Object data) {
		EventListener listener = (EventListener) eventHandlers.get(type);
		if (listener != null) {
			switch (type) {
			case FILERECEIVED:
			case FILESENT:
			case SPACECHANGED:
				dispatcher.submit(type, listener, data);
				return;
			default:
				dispatcher.submitDelayed(type, listener, data, 0L);
				break;
			}
		}
	}

	public final void setEventHandler(EventType type, EventListener listener) {
		eventHandlers.put(type, listener);
	}

	public final void removeEventHandler(EventType type) {
		eventHandlers.remove(type);
	}

	/**
	 * DOWNLOADPATH defaults to the platform data directory, and that default is stored on first
	 * read; the directory is created on every call.
	 */
	public final File getDownloadDir() {
		String path = getPreference("DOWNLOADPATH", platform.getDataDir().getAbsolutePath());
		File dir = new File(path);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Folder for a space's files: <download>/<userId>/<owner>/<subject> - <suffix>, where suffix
	 * is the text after the last '-' of spaceId, or the whole id when it has none. The folder is
	 * checked against the download directory before it is created.
	 */
	public final File getSpaceFile(String owner, String subject, String spaceId) {
		// Example: a UUID space id ending in "-0123456789ab" gives the suffix "0123456789ab".
		String suffix = spaceId.substring(spaceId.lastIndexOf("-") + 1, spaceId.length());
		String cleanSubject = subject.replaceAll("", "");
		File downloadDir = getDownloadDir();
		File dir = new File(downloadDir,
				userId + "/" + owner + "/" + cleanSubject + " - " + suffix);
		// Owner or subject text that resolves outside the download directory, such as "..", throws
		// IllegalArgumentException before any folder is made.
		requireInside(downloadDir, dir);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Accepts file only when its canonical path equals base or starts with base plus a separator.
	 * Example: base /d accepts /d/x but rejects /dx and /d/../e. A canonicalisation failure also
	 * ends in the exception.
	 */
	private static File requireInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			// Adding the separator stops a sibling directory that shares the prefix from passing
			// the check.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (path.equals(basePath) || path.startsWith(prefix)) {
				return file;
			}
		} catch (IOException e) {
		}
		throw new IllegalArgumentException("Invalid path: " + file.getPath());
	}

	/**
	 * Asks the server to send an invite for a space to the given user ids, with the description
	 * base64-encoded and SIZE left out when totalSize is -1. A reply with status success replaces
	 * xmlDoc; any other status is ignored without an error.
	 */
	public final void sendSpaceInvite(String spaceId, String spaceSubject,
			String description, Collection to, int fileCount, long totalSize,
			boolean allowWebApp, boolean emailCopyToSelf)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, javax.xml.parsers.ParserConfigurationException,
			org.xml.sax.SAXException {
		StringBuilder req = new StringBuilder();
		req.append(cdataElement("USERID", userId));
		// Recipients appear as repeated USERID elements inside this wrapper element, one per entry
		// of to.
		req.append(openTag(""));
		for (Iterator iterator = to.iterator(); iterator.hasNext();) {
			String recipient = (String) iterator.next();
			req.append(cdataElement("USERID", recipient));
		}
		req.append(closeTag(""));
		req.append(cdataElement("FROM", userId));
		req.append(cdataElement("SUBJECT", spaceSubject));
		req.append(cdataElement("SPACEID", spaceId));
		req.append(openTag("DESCRIPTION"))
				.append(FileUtil.base64Encode(description.getBytes()))
				.append(closeTag("DESCRIPTION"));
		req.append(cdataElement("COUNT", Integer.toString(fileCount)));
		if (totalSize != -1) {
			req.append(cdataElement("SIZE", Long.toString(totalSize)));
		}
		req.append(cdataElement("MSGOPT_ALLOWWEBAPP", Boolean.toString(allowWebApp)));
		req.append(cdataElement("MSGOPT_EMAILCOPYSELF", Boolean.toString(emailCopyToSelf)));
		String input = req.toString();
		String result = postRequest("", input);
		XmlDocument doc = new XmlDocument(result);
		String status = doc.getText("/status");
		if (status.equalsIgnoreCase("success")) {
			xmlDoc = doc;
		}
	}

	/**
	 * Enables or disables a contact on the server; a successful reply replaces xmlDoc. Enabling
	 * pings all of the contact's devices; disabling restarts the Transport and share server, which
	 * drops open connections, and starts the ping thread. CONTACTSTATUSCHANGED fires in both
	 * cases.
	 */
	public final void setContactEnabled(String contactId, boolean enabled) {
		try {
			StringBuilder req = new StringBuilder();
			req.append(cdataElement("USERID", userId));
			req.append(cdataElement("", contactId));
			req.append(cdataElement("OPTION", Boolean.toString(enabled)));
			String input = req.toString();
			String result = postRequest("", input);
			XmlDocument doc = new XmlDocument(result);
			String status = doc.getText("/status");
			if (status.equalsIgnoreCase("success")) {
				xmlDoc = doc;
			}

			if (enabled) {
				pingAllDevices(contactId);
			} else {
				// The restart runs even when the server did not report success.
				try {
					Transport.shutdown();
					ShareServer.stopServer();
					ShareServer.startServer(getHttpPort());
				} catch (Exception e) {
				}
				startPingThread();
			}
			notifyEventHandler(EventType.CONTACTSTATUSCHANGED, "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * For the user's own id this removes one of the user's own devices on the server; for any
	 * other id it disables the contact through setContactEnabled.
	 */
	public final void removeUser(String removeUserId, String removeDeviceId) {
		log("remove userid:" + removeUserId + "#" + removeDeviceId, LogLevel.INFO);
		try {
			if (removeUserId.equalsIgnoreCase(userId)) {
				StringBuilder xml = new StringBuilder();
				xml.append(cdataElement("USERID", userId));
				xml.append(cdataElement("DEVICEID", removeDeviceId));
				String result = postRequest("", xml.toString());
				XmlDocument doc = new XmlDocument(result);
				String status = doc.getText("/status");
				if (status.equalsIgnoreCase("success")) {
					xmlDoc = doc;
				}
				notifyEventHandler(EventType.CONTACTSTATUSCHANGED, "");
			} else {
				setContactEnabled(removeUserId, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts every pending contact node, but only the first one is reported through
	 * PENDINGCONNECTION; the rest wait for later calls.
	 */
	public final void loadPendingContacts() {
		List contacts = xmlDoc.selectNodes("/pendingcontacts/contact");
		List contactMaps = new ArrayList(contacts.size());
		for (Iterator i = contacts.iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			contactMaps.add(XmlDocument.toMap(node));
		}
		if (!contactMaps.isEmpty()) {
			notifyEventHandler(EventType.PENDINGCONNECTION,
					contactMaps.get(0));
		}
	}

	/**
	 * Finds out how reachable this device is and sets peerType: 1 when the share server answers on
	 * the internal address, 2 when it also answers from outside, 0 when it does not answer
	 * locally. Throws if something already answers on the address and port before the server is
	 * started.
	 */
	public final void detectHttp() throws Exception {
		// A reply before startServer means another process already serves this port, so the method
		// stops instead of starting a second server.
		if (pingServer(instance.internalIp, instance.getHttpPort(), 2000)) {
			throw new Exception("Eldanex already running");
		}
		ShareServer.startServer(getHttpPort());
		if (pingServer(internalIp, getHttpPort(), 2000)) {
			peerType = 1;
			log("SVC.detectHTTP.local http avail. now testing external", LogLevel.INFO);
			// When the external check fails, peerType stays 1.
			if (isPortReachable(getHttpPort())) {
				log("SVC.detectHTTP.external http avail", LogLevel.INFO);
				peerType = 2;
				return;
			}
		} else {
			log("SVC.detectHTTP.no http server avail", LogLevel.SEVERE);
			peerType = 0;
		}
	}

	public static void flushCaches() {
		try {
			ShareServer.stopServer();
		} catch (Exception e) {
		}
	}

	/**
	 * First a direct ping of the external address, then a second check through isHttpResponding;
	 * both must succeed.
	 */
	public final boolean isPortReachable(int port) {
		boolean success = pingServer(externalIp, port, 2000);
		if (success) {
			return isHttpResponding(externalIp, port);
		}
		return success;
	}

	/**
	 * Asks a remote service, with a 3000 ms timeout, whether host and port answer HTTP; the result
	 * is the reply text parsed as a boolean, so any text other than "true" (any case) gives false.
	 */
	private static boolean isHttpResponding(String host, int port) {
		try {
			Map params = new HashMap();
			Map content = new HashMap();
			content.put("", host);
			content.put("port", Integer.toString(port));
			String res = Transport.getWithRetries("", params, content, 3000);
			return Boolean.parseBoolean(res);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Any reply counts as reachable; only an exception, including a timeout, gives false.
	 */
	private static boolean pingServer(String host, int port, int timeout) {
		try {
			Map params = new HashMap();
			Map content = new HashMap();
			content.put("ping", "yes");
			String url = "http://" + host + ":" + port + "";
			Transport.getWithRetries(url, params, content, timeout);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final void setHttpPort(int port) {
		setPreference("HTTPPORT", Integer.toString(port));
	}

	/**
	 * The first call stores a random port from 49000 to 50000, since Math.random() * 1001 + 49000
	 * truncated to int lies in that range; later calls return the stored port. A stored value that
	 * is not a number throws NumberFormatException.
	 */
	public final int getHttpPort() {
		String port = getPreference("HTTPPORT",
				Integer.toString((int) (Math.random() * 1001.0 + 49000.0)));
		return Integer.parseInt(port);
	}

	/**
	 * When free space cannot be read, the payload is assumed to fit and true is returned.
	 */
	public final boolean hasFreeSpace(long payloadSize) {
		try {
			if (getDownloadDir().getFreeSpace() > payloadSize) {
				return true;
			}
			return false;
		} catch (Throwable e) {
			return true;
		}
	}

	public static String openTag(String tagname) {
		return "<" + tagname + ">";
	}

	public static String closeTag(String tagname) {
		return "</" + tagname + ">";
	}

	/**
	 * Trims the value and wraps it in a CDATA element; a null or blank value returns an empty
	 * string, so the element is left out. Example: ("A", " x ") gives <A><![CDATA[x]]></A>.
	 */
	public static String cdataElement(String name, String value) {
		StringBuilder buf = new StringBuilder();
		// The length test runs on the trimmed value, so whitespace-only values are dropped as
		// well.
		if (value != null && value.trim().length() > 0) {
			buf.append("<").append(name)
					.append("><![CDATA[")
					.append(value.trim())
					.append("]]><").append("/").append(name)
					.append(">");
		}
		return buf.toString();
	}

	private static void validateLength(String fieldName, String value, int min,
			int max) throws Exception {
		if (value != null && value.length() >= min && value.length() <= 32) {
			return;
		}
		throw new Exception(fieldName + " must be between " + min + " and 32");
	}

	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}

	/**
	 * Joins entries as key=value, with each pair followed by a comma; a null or empty value is
	 * replaced by its key. Example: {A=1, B=""} gives "A=1,B=B," in the map's iteration order.
	 */
	public static String encodeParams(Map map) {
		StringBuilder encoded = new StringBuilder();
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			encoded.append(key);
			String value = (String) map.get(key);
			// The key substitution means parseParams never sees an empty value.
			if (value == null || value.length() <= 0) {
				value = key;
			}
			encoded.append("=");
			encoded.append(value);
			encoded.append(",");
		}
		return encoded.toString();
	}

	/**
	 * Splits on commas and then on '='; parts without a value are dropped and anything after a
	 * second '=' is lost. Example: "A=1,B,C=x=y" gives {A=1, C=x}; the TreeMap returns keys
	 * sorted.
	 */
	public static Map parseParams(String paramString) {
		Map params = new TreeMap();
		for (String param : paramString.split(",")) {
			if (param.length() > 0) {
				// nameVal[1] throws for a part without '=', and the catch simply skips that part.
				String[] nameVal = param.split("=");
				try {
					params.put(nameVal[0], nameVal[1]);
				} catch (Exception e) {
				}
			}
		}
		return params;
	}

	/**
	 * Maps an incoming file name, which may contain '/'-separated folders, to a path inside the
	 * space folder from getSpaceFile. Each segment is cleaned separately and joined again with
	 * '/', the result must stay inside the space folder, and missing parent folders are created.
	 */
	public static File resolveReceivedFile(String subject, String owner, String fileName, String spaceId) {
		String relativePath;
		// Splitting first lets each folder level be cleaned on its own while the folder structure
		// is kept.
		if (fileName.contains("/")) {
			String[] parts = fileName.split("/");
			for (int i = 0; i < parts.length; i++) {
				try {
					parts[i] = parts[i].replaceAll("", "");
				} catch (Exception e) {
				}
			}
			StringBuilder path = new StringBuilder();
			int length = parts.length;
			for (int i = 0; i < parts.length; i++) {
				path.append(parts[i]);
				if (i < length - 1) {
					path.append("/");
				}
			}
			relativePath = path.toString();
		} else {
			relativePath = fileName.replaceAll("", "");
		}
		File spaceDir = instance.getSpaceFile(owner, subject, spaceId);
		// Names that resolve outside the space folder throw IllegalArgumentException before any
		// folder is created.
		File file = requireInside(spaceDir, new File(spaceDir, relativePath));
		try {
			file.getParentFile().mkdirs();
		} catch (Exception e) {
		}
		return file;
	}

	/**
	 * FileUtil.collectFiles adds each file or folder's contents to one shared map; a later entry
	 * with the same name replaces an earlier one.
	 */
	private static Map indexFiles(Collection files) {
		Map fileMap = new HashMap();
		for (Iterator i = files.iterator(); i.hasNext();) {
			File f = (File) i.next();
			FileUtil.collectFiles("", f, fileMap);
		}
		return fileMap;
	}

	/**
	 * Warning HTML stating the remaining license bytes, with negative values shown as zero.
	 */
	public static String licenseWarningHtml() {
		long size = instance.remainingBandwidth();
		if (size < 0) {
			size = 0;
		}

		return "<html><body>You have only <b>" + FileUtil.formatSize(size)
				+ " left</b> in your licenses. This message will be sent but <b>transfers will stop after the license limit is reached</b>.<br><br>To purchase a plan click <a href=\"http://www.fileshare.example/plans"
				+ "\">http://www.fileshare.example/plans</a>. To learn how to get free licenses click <a href=\"http://www.fileshare.example/promotions\">http://www.fileshare.example/promotions</a>.<br><br>Eldanex's direct file transfers are <b>fast, easy and secure</b>. Your files are <b>never uploaded</b> on unknown servers. There are other awesome features like <a href=\"http://www.fileshare.example/features\">auto resumes, free secure chat, folder transfers etc</a>. Our service is <b>ad free</b> and we do not sell your information to ad networks(like other free services do).</body></html>";
	}

	/**
	 * Space id is a name-based UUID of the name plus this device id, so each name maps to one
	 * group space per device. A missing group is stored directly through the delegate as type 2
	 * owned by the device id, so the SPACECHANGED event is fired here by hand.
	 */
	public final String ensureGroupSpace(String personName) {
		String groupSpaceName = UUID
				.nameUUIDFromBytes((personName + deviceId).getBytes())
				.toString();
		if (getSpaceDetails(groupSpaceName).isEmpty()) {
			delegate.recordSpace(deviceId, personName,
					personName + " group.", groupSpaceName,
					(byte) 2, new Date());
			notifyEventHandler(EventType.SPACECHANGED,
					Byte.valueOf((byte) 2));
		}
		return groupSpaceName;
	}

	/**
	 * Adds one device map, using its USERID and DEVICEID, to the group space for personName,
	 * creating the space on first use.
	 */
	private void addToGroup(String personName, Map contact) {
		addDevice(ensureGroupSpace(personName), (String) contact.get("USERID"),
				(String) contact.get("DEVICEID"));
	}

	/**
	 * Maps LogLevel to java.util.logging levels and logs with the caller's class and method, read
	 * from a new Throwable's stack trace. Frame 0 is this method, so when its class matches this
	 * object's class the caller is frame 1; otherwise frame 2 is used.
	 */
	public final void log(String message, LogLevel level) {
		Level jdkLevel = Level.INFO;
		switch (level) {
		case FINE:
			jdkLevel = Level.FINE;
			break;
		case INFO:
			jdkLevel = Level.INFO;
			break;
		case WARN:
			jdkLevel = Level.WARNING;
			break;
		case SEVERE:
			jdkLevel = Level.SEVERE;
			break;
		default:
			break;
		}
		// Messages before initialize are dropped because logger is still null.
		if (logger != null) {
			Throwable th = new Throwable();
			if (th.getStackTrace()[0].getClassName().equalsIgnoreCase(
					this.getClass().getName())) {
				logger.logp(jdkLevel, th.getStackTrace()[1].getClassName(),
						th.getStackTrace()[1].getMethodName(), message);
				return;
			}
			logger.logp(jdkLevel, th.getStackTrace()[2].getClassName(),
					th.getStackTrace()[2].getMethodName(), message);
		}
	}

	@Override
	public final Collection findSentFiles(Map recipients, List files) {
		return delegate.findSentFiles(recipients, files);
	}

	/**
	 * Groups all non-self device nodes by USERID in sorted order and adds each device to a group
	 * space: "My Devices" for the user's own devices, otherwise the owner's first name followed by
	 * "'s Devices". Failures are logged per device and per owner, so one bad entry does not stop
	 * the rest.
	 */
	static void buildDeviceGroups(EldanexService service) {
		Map groups = new TreeMap();
		List devices = service.listOnlineDevices();
		for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
			Map device = (Map) iterator.next();
			try {
				// A device without USERID is stored under a null key, which a TreeMap rejects;
				// that device is logged and skipped.
				Collection group = (Collection) groups.get(device.get("USERID"));
				if (group == null) {
					group = new LinkedList();
					groups.put(device.get("USERID"), group);
				}
				group.add(device);
			} catch (Exception e) {
				service.log("problem adding device:" + device + ", err:" + e.getMessage(), LogLevel.WARN);
			}
		}
		for (Iterator iterator = groups.keySet().iterator(); iterator.hasNext();) {
			String owner = (String) iterator.next();
			try {
				String groupName;
				// Owner names are compared ignoring case, matching the lower-cased ids that login
				// stores.
				if (owner.equalsIgnoreCase(service.userId)) {
					groupName = "My Devices";
				} else {
					groupName = service.getFirstName(owner) + "'s Devices";
				}
				Collection group = (Collection) groups.get(owner);
				for (Iterator k = group.iterator(); k.hasNext();) {
					Map device = (Map) k.next();
					try {
						service.addToGroup(groupName, device);
					} catch (Exception e) {
						service.log("failed to add device:" + device + " to group:" + groupName
								+ ", err:" + e.getMessage(), LogLevel.WARN);
					}
				}
			} catch (Exception e) {
				service.log("problem add device:" + owner + ", err:" + e.getMessage(), LogLevel.WARN);
			}
		}
	}

	/**
	 * Clears pingRunning so the next startPingThread can start a new ContactSyncThread; it always
	 * returns false.
	 */
	static boolean clearPingRunning(EldanexService service, boolean running) {
		service.pingRunning = false;
		return false;
	}
}
