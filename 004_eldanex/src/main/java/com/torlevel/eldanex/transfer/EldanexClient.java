/*
 * Singleton desktop client that talks to a remote file-sharing backend by posting small XML
 * requests, and keeps each successful reply in `doc` as the current picture of the user's profile
 * (`/self`), contacts and licenses. Preferences live in an encoded file in the data directory,
 * loaded by `initialize` and written back by `savePrefs`. Space, file and history storage is
 * handed to the `AccountApi` given to `initialize`. Events reach one listener per `EventType`
 * through a `TaskScheduler` thread. `initialize` must run before preferences or storage are used,
 * and `login` must succeed before `start` can bring the client online and begin polling, the
 * heartbeat and peer messaging.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.TransferReports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class EldanexClient implements AccountApi {

    /**
     * Created during class initialisation, so the constructor's network probing runs the first
     * time the class is touched, before `initialize` supplies a database or account store.
     */
    private final static EldanexClient instance = new EldanexClient();
    /**
     * Supplies the data directory and the per-user database; `loadPrefs`, `getDownloadDir`,
     * `start` and `goOffline` all dereference it, so it must be set through `initialize` first.
     */
    private LocalDatabase directoryProvider;
    /**
     * Backing store that nearly every `AccountApi` method on this class forwards to, sometimes
     * adding events or name lookups around the call.
     */
    private AccountApi api;
    private PollingThread poller;
    /**
     * Last server reply whose status was success; it is replaced by login, promo, space-message,
     * contact-option and transfer-record replies, and all contact, license and self lookups read
     * from it.
     */
    XmlDocument doc;
    private boolean loggedIn;
    private String userId;
    private String password;
    /**
     * Maps each `EventType` to a single listener; `setListener` replaces any earlier listener for
     * that type.
     */
    private final Map listeners = new HashMap();
    private String externalIp;
    private String internalIp;
    private String macAddress;
    /**
     * Preferences tree; stays null until `loadPrefs` runs, and `getPref` then returns the caller's
     * default because the null dereference is caught.
     */
    private XmlDocument prefs;
    private int defaultPort;
    private TaskScheduler taskRunner;
    /**
     * 0, 1 or 2 as chosen by `detectPeerType`; `start` reports 2 as SUPER and every other value as
     * BASIC.
     */
    private byte peerType;
    public String clientName;
    /**
     * Byte threshold: space lists are not offered once remaining bandwidth is at or below this,
     * which here means 1024 bytes.
     */
    private long minQuota;
    private Comparator contactOrder;
    /**
     * Per-contact lookup results keyed by user id (FNAME, FNAMELNAME, ENCRYPTED); cleared on
     * `goOffline` and dropped per contact in `updateContact`.
     */
    private Map contactCache;
    /**
     * A single shared formatter; `SimpleDateFormat` keeps internal state, which is why
     * `formatDate` locks on it.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy, h:mm a");
    private Logger logger = null;
     
    /**
     * Sets defaults, starts the event thread and computes the machine id and addresses once; the
     * IP detection includes an HTTP fetch, so constructing the singleton depends on network calls.
     */
    private EldanexClient() {
        loggedIn = false;
        peerType = 0;
        clientName = "DESKTOP";
        minQuota = 1024;
        contactOrder = new NameComparator(this);
        contactCache = new HashMap();
        defaultPort = new Long(System.currentTimeMillis()).intValue();
        // The value that remains is a random port from 49000 to 50000 inclusive (random in [0,1)
        // times 1001, plus 49000, truncated); `getPort` uses it only until an HTTPPORT preference
        // exists.
        defaultPort = (int)(Math.random()*1001 + 49000);; 
        taskRunner = new TaskScheduler();
        taskRunner.start();
        collectMacAddress();
        detectIps();
    }
    
    // Builds a stable machine id from the MAC addresses, or from host and JVM
    // properties when no hardware address is found.
    private void collectMacAddress(){
        // A sorted set makes the joined string independent of the order in which interfaces are
        // enumerated, so the derived id stays stable across runs.
        Set macs = new TreeSet();
        try{
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                try{
                    NetworkInterface n = (NetworkInterface) e.nextElement();
                    // Only interfaces that are up, not loopback and not virtual contribute, and an
                    // exception on one interface skips just that interface.
                    if(n.isUp() && !n.isLoopback() && !n.isVirtual()){
                        StringBuilder sb = new StringBuilder();
                        byte[] mac = n.getHardwareAddress();
                        // Null or one-byte hardware addresses are ignored; a normal six-byte
                        // address is formatted as upper-case hex pairs joined by dashes, such as
                        // 0A-1B-2C-3D-4E-5F.
                        if(mac != null && mac.length > 1){
                            for (int i = 0; i < mac.length; i++) {
                                String s = String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : "");
                                sb.append(s);
                            }
                            macs.add(sb.toString());
                        }
                    }
                }catch(Exception ex){
                    
                }
            }
        }catch(Exception e){
            
        }
        StringBuilder sb = new StringBuilder();
        // The fallback string joins host name, OS and JVM properties and the hash of `java.home`,
        // so it changes if any of these change.
        if(macs.isEmpty()){
            try{
                sb.append(InetAddress.getLocalHost().getHostName());
            }catch(Exception e){}
            sb.append(System.getProperty("os.name")).append(System.getProperty("os.version"))
              .append(System.getProperty("java.vm.name")).append(System.getProperty("java.vm.version"))
              .append(System.getProperty("java.vm.vendor")).append(System.getProperty("java.home").hashCode());
        }else{
            for(Iterator i = macs.iterator(); i.hasNext();){
                sb.append((String)i.next());
            }
        }
        // Name-based UUID built from the bytes of the string: the same input always yields the
        // same id, which is sent to the server as MAC.
        macAddress = UUID.nameUUIDFromBytes(sb.toString().getBytes()).toString();
    }

    private void detectIps() {
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            // Stops at the first qualifying address; the inner break only leaves the address loop
            // and this condition then ends the interface loop.
            while (interfaces.hasMoreElements() && internalIp == null) {
                NetworkInterface n = (NetworkInterface) interfaces.nextElement();
                Enumeration addresses = n.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = (InetAddress) addresses.nextElement();
                    // Accepts only IPv4 addresses that are neither loopback nor site-local (10.x,
                    // 172.16–31.x, 192.168.x), so on a host with only private addresses
                    // `internalIp` stays null.
                    if (address instanceof Inet4Address
                            && !address.isLoopbackAddress()
                            && !address.isSiteLocalAddress() && !address.isLoopbackAddress()) {
                        internalIp = address.getHostAddress().toString();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
        try{
            // The backend echoes the caller's public address as text; if the fetch throws,
            // `externalIp` stays null.
            externalIp = HttpTransport.fetchText("http://www.fileshare.example/be/geip", new HashMap(),new HashMap());
            // Any reply that is not four dot-separated groups of one to three digits is discarded
            // in favour of the address found above, which may itself be null.
            if(!externalIp.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")){
                externalIp = internalIp;
            }
        }catch(Exception e){
            
        }
        
    }

    /**
     * Must be called before the other instance methods that use storage; it wires the database and
     * account store into the shared instance and loads preferences, then returns that same
     * instance.
     */
    public static EldanexClient initialize(LocalDatabase dp, AccountApi ai) {
        instance.directoryProvider = dp;
        instance.api = ai;
        instance.loadPrefs();
        return instance;
    }
    
    public static EldanexClient getInstance() {
        return instance;
    }
    
    /**
     * Reads the encoded prefs file from the data directory; a missing file is replaced by an empty
     * tree and saved at once, and a file that cannot be read or parsed is deleted and replaced by
     * an empty tree in memory.
     */
    private void loadPrefs() {
        File dataDir = directoryProvider.getDataDir();
        File prefsFile = new File(dataDir, "prefs");
        try {
            if (prefsFile.exists()) {
                prefs = new XmlDocument(FileUtil.readWithKey(new FileInputStream(prefsFile), "PREFS_KEY_PLACEHOLDER"));
            } else {
                prefs = new XmlDocument("<?xml version=\"1.0\"?><preferences></preferences>");
                savePrefs();
            }
        } catch (Exception ex) {
            try {
                if (prefsFile.exists()) {
                    prefsFile.delete();
                    prefs = new XmlDocument("<?xml version=\"1.0\"?><preferences></preferences>");
                }
            } catch (Exception e) {
                
            }
        }finally{
            // Runs on every path, so the freshly detected external address always overwrites the
            // stored one.
            prefs.setText("", "EXTERNALIP", instance.externalIp);
        }
    }

    /**
     * Writes the whole tree over the prefs file; does nothing before `initialize`, and any
     * failure, including one during encoding, is swallowed.
     */
    private void savePrefs() {
        try {
            if (directoryProvider != null) {
                File dataDir = directoryProvider.getDataDir();
                File prefsFile = new File(dataDir, "prefs");
                FileOutputStream out = new FileOutputStream(prefsFile);
                FileUtil.writeWithKey(out, instance.prefs.toString(), "PREFS_KEY_PLACEHOLDER");
                out.close();
            }
        } catch (Throwable ex) {
          
        }
    }
    
    /**
     * A missing preference is created with the default value, so the default is kept in the tree
     * and written out by the next `savePrefs`; any failure returns the default.
     */
    public final String getPref(String name, String defaultValue) {
        try {
            if (prefs.selectNode("/" + name) == null) {
                prefs.ensurePath("/" + name);
                prefs.setText("", name, defaultValue);
                return defaultValue;
            } else {
                return prefs.getText("/" + name);
            }
        } catch (Exception ex) {
            return defaultValue;
        }
    }
    
    /**
     * Creates the path on first use and then sets the text; errors are ignored, and nothing
     * reaches disk until `savePrefs` runs.
     */
    public final void setPref(String name, String value) {
        try {
            if (prefs.selectNode("/" + name) == null) {
                prefs.ensurePath("/" + name);
            }
            prefs.setText("", name, value);
        } catch (Exception ex) {
        }
    }
    
    /**
     * Saves preferences, reloads them from disk when logged out, then logs in again with the
     * credentials kept from the last successful login, which are null before any login.
     */
    public final synchronized boolean reconnect() throws Exception {
        savePrefs();
        if (!loggedIn) {
            loadPrefs();
        }
        return login(userId, password);
    }
    
    /**
     * Posts action "l" with credentials, stored options, port, client build and peer details; a
     * success reply becomes `doc`, sets up file logging, saves the credentials as preferences and
     * reports pending contacts and licenses, while any other status throws with the server's
     * details text.
     */
    public final synchronized boolean login(String userId, String password) throws Exception {
        try {
            StringBuilder request = new StringBuilder();
            request.append(cdataTag("USERID", userId));
            request.append(cdataTag("PASSWORD", password));
            request.append(cdataTag("WEBDROP_ISALLOW", getPref("WEBDROP_ISALLOW", Boolean.toString(true))));
            request.append(cdataTag("ENCRYPTED", getPref("ENCRYPTED", Boolean.toString(false))));
            // Reading the port through preferences means the random default is stored as HTTPPORT
            // the first time a login is attempted.
            request.append(cdataTag("HTTPPORT", Integer.toString(getPort())));
            request.append(cdataTag("ISONLINE", TRUE_TEXT));
            request.append(cdataTag("BIN_VER", Double.toString(3.0)));
            request.append(cdataTag("PEERTYPE", Byte.toString(peerType)));
            request.append(cdataTag("CLIENT", clientName));
            // append some info about the PC and JVM
            appendSystemInfo(request);
            appendUnreadFlags(request);
            String doc = postRequest("l", request.toString());
            this.doc = new XmlDocument(doc);
            if (this.doc.getText("/status").equalsIgnoreCase("success")) {
                loggedIn = true;
                this.userId = userId;
                this.password = password;
                // The named logger writes to a file called after the user id inside the download
                // directory; a failure to open it is ignored and logging simply goes nowhere.
                logger = Logger.getLogger("eldanex");
                logger.setLevel(LOG_LEVEL);
                try{
                    String uid = "eldanex";
                    if(this.userId != null){
                        uid = this.userId;
                    }
                    String path = getDownloadDir().getAbsolutePath() + "/" + uid + ".log";
                    FileHandler fh = new FileHandler(path, true);
                    fh.setFormatter(new SimpleFormatter());
                    logger.addHandler(fh);
                    fh.setLevel(Level.ALL);
                }catch(Exception e){}
                setPref("USERID", this.userId);
                setPref("PASSWORD", password);
                savePrefs();
                loadPendingContacts();
                // The license refresh event lets listeners re-read bandwidth and license data from
                // the new `doc`.
                instance.fireEvent(EventType.LICENSEREFRESHED, "");
            } else {
                loggedIn = false;
                throw new Exception(this.doc.getText("/details"));
            }
        } catch (Exception ex) {
            loggedIn = false;
            throw ex;
        }
        return loggedIn;
    }
    
    /**
     * Adds the machine id, any known addresses, OS, JVM and OS user name; null values add nothing
     * because `cdataTag` returns an empty string for them.
     */
    private void appendSystemInfo(StringBuilder sb) {
        sb.append(cdataTag("MAC", macAddress));
        if(externalIp != null){
            sb.append(cdataTag("EXTERNALIP", externalIp));
        }
        if(internalIp != null){
            sb.append(cdataTag("INTERNALIP", internalIp));
        }
        try{
            sb.append(cdataTag("SYS_OS_NAME", System.getProperty("os.name")));
            sb.append(cdataTag("SYS_OS_VER", System.getProperty("os.version")));
        }catch(Throwable e){}
        try{
            sb.append(cdataTag("SYS_JVM", System.getProperty("java.vm.name")
                             + "-"
                             + System.getProperty("java.vm.version")
                             + "-"
                             + System.getProperty("java.vm.vendor")));
            sb.append(cdataTag("SYS_UNAME", System.getProperty("user.name")));
        }catch(Throwable e){}
    }
    
    /**
     * Sends each unread counter only when it is positive (or true for U_PIC); a stored value that
     * cannot be parsed is skipped.
     */
    private void appendUnreadFlags(StringBuilder sb) {
        try{
            int chat = Integer.parseInt(getPref("U_CHATMSG", Integer.toString(0)));
            if(chat > 0){
                sb.append(cdataTag("U_CHATMSG", Integer.toString(chat)));
            }
        }catch(Exception e){}
        try{
            int nofiles = Integer.parseInt(getPref("U_NOFILESMSG", Integer.toString(0)));
            if(nofiles > 0){
                sb.append(cdataTag("U_NOFILESMSG", Integer.toString(nofiles)));
            }
        }catch(Exception e){}
        try{
            boolean has = Boolean.parseBoolean(getPref("U_PIC", Boolean.toString(false)));
            if(has){
                sb.append(cdataTag("U_PIC", Boolean.toString(true)));
            }
        }catch(Exception e){}
    }
    
    /**
     * Registers given listener with client to receive events.
     *
     */
    public final synchronized void registerListener(EventListener l) {
        // The same listener is registered for fourteen event types, replacing whatever listener
        // each of those types had; types not listed here, such as CONTACTSTATUSCHANGED, keep their
        // current listener.
        setListener(EventType.CONNECTIONSTATUSCHANGED, l);
        setListener(EventType.FILERECEIVED, l);
        setListener(EventType.FILESENT, l);
        setListener(EventType.QUOTAFINISHED, l);
        setListener(EventType.XFERPROGRESSCHANGED, l);
        setListener(EventType.XFERENDED, l);
        setListener(EventType.SPACECHANGED, l);
        setListener(EventType.MESSAGE, l);
        setListener(EventType.PENDINGCONNECTION,l);
        setListener(EventType.SENTFILESMISSING,l);
        setListener(EventType.LICENSEREFRESHED,l);
        setListener(EventType.PROBLEM,l);
        setListener(EventType.ACCOUNTDEACTIVATED,l);
        setListener(EventType.FORCELOGOUT, l);
    }
    
    /**
     * Goes online: logs in again if needed, opens the user's database and starts polling.
     *
     */
    @Override
    public final synchronized void start() {
        // Any running poller is stopped first, so calling `start` twice leaves only one polling
        // thread.
        if (poller != null) {
            poller.shutdown();
            poller = null;
        }
        if (!loggedIn) {
            try {
                // A failed reconnect is rethrown as an unchecked exception, so callers see the
                // login error rather than an OFFLINE event.
                instance.reconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        if (!loggedIn) {
            return;
        }
        try {
            // Opens the user's database and starts the account store; if either step or the thread
            // start fails, listeners receive OFFLINE instead of a connection type.
            instance.directoryProvider.connect(userId, password);
            instance.api.start();
            if(peerType == 2){
                fireEvent(EventType.CONNECTIONSTATUSCHANGED, "SUPER");
            }else{
                fireEvent(EventType.CONNECTIONSTATUSCHANGED, "BASIC");
            }
            poller = new PollingThread(userId);
            poller.start();
            startHeartbeat();
        } catch (Exception e) {
            fireEvent(EventType.CONNECTIONSTATUSCHANGED, "OFFLINE");
        }
    }
    
    /**
     * Shuts down the HTTP client and stops the polling thread.
     *
     */
    public final synchronized void disconnect() {
        // Closes the shared HTTP client first; if no poller exists, the resulting exception is
        // swallowed.
        HttpTransport.shutdownClient();
        try {
            poller.shutdown();
            // Waits at most one minute (60000 ms) for the polling thread to finish.
            poller.join(1*60*1000);
            poller = null;
        } catch (Exception e) {
        }
    }
    
    /**
     * Stops local server, logs user out from EldanexServer, and notifies
     * connected peers that user has gone offline.
     *
     */
    public final synchronized void goOffline() {
        // Order matters: preferences are saved and the session is marked logged out before peers
        // and the server are told, and the database is closed only after polling has stopped.
        savePrefs();
        loggedIn = false;
        try {
            // notify online contacts
            List contacts = doc.selectNodes("/contacts/contact");
            for (int i = 0; i < contacts.size(); i++) {
                Node contact = (Node) contacts.get(i);
                if (doc.getTextOf(contact, "ISONLINE").equalsIgnoreCase(TRUE_TEXT)) {
                    // Topic "17" with an empty element tells each contact currently marked online
                    // that this user is leaving.
                    sendChat(doc.getTextOf(contact, "USERID"), "17", "<empty/>");
                }
            }
        } catch (Exception ex) {
        }
        try {
            if (userId != null) {
                StringBuilder sb = new StringBuilder();
                appendUnreadFlags(sb);
                sb.append(cdataTag("USERID", userId));
                // The logout request "lo" carries the unread counters, so they reach the server
                // even though no further login follows.
                postRequest("lo", sb.toString());
            }
        } catch (Exception e) {
        }
        contactCache.clear();
        disconnect();
        // The old scheduler is shut down and a fresh one is started, so events fired after the
        // next login still have a running thread.
        taskRunner.shutdown();
        // Events after a new login (Start Transfers, the port scan's refresh) need a running thread.
        taskRunner = new TaskScheduler();
        taskRunner.start();
        try {
            directoryProvider.closeDatabase();
        } catch (Exception e) {
        }
        try {
            HttpServer.stopServer();
        } catch (Exception ex) {
        }
    }
    
    
    /**
     * Lower-cases the email, checks field lengths and email format, then posts "ca"; any status
     * other than "error" counts as success and stores the new credentials with REMEMBER set to
     * true.
     */
    public final boolean register(String firstName, String lastName, String email, String password, String reminder, String answer) throws Exception {
        email = email.toLowerCase();
        validateField("First Name", firstName, 2, 32);
        validateField("Last Name", lastName, 2, 32);
        validateField("Password", password, 4, 32);
        // The reminder question itself has no length check; only its answer is validated.
        validateField("Reminder Answer", answer, 2, 32);
        // The pattern needs a local part of letters, digits, underscore, dot, dash or plus, then
        // at least one dotted domain label and a final group of 2–4 letters or digits.
        boolean matches = email.matches("^([a-zA-Z0-9_\\.\\-+])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$");
        if (!matches) {
            throw new Exception("Email is invalid");
        }
        StringBuilder xml = new StringBuilder();
        xml.append(cdataTag("USERID", email));
        xml.append(cdataTag("PASSWORD", password));
        xml.append(cdataTag("FNAME", firstName));
        xml.append(cdataTag("LNAME", lastName));
        xml.append(cdataTag("REMQ", reminder));
        xml.append(cdataTag("REMA", answer));
        appendSystemInfo(xml);
        String doc = postRequest("ca", xml.toString());
        XmlDocument xdoc = new XmlDocument(doc);
        String status = xdoc.getText("/status");
        String details = xdoc.getText("/details");
        if (status.equalsIgnoreCase("error")) {
            throw new Exception(details);
        } else {
            setPref("REMEMBER", Boolean.toString(true));
            setPref("USERID", email);
            setPref("PASSWORD", password);
            savePrefs();
            return true;
        }
    }
    
    
    /**
     * Posts "rp" with the new password and the reminder question and answer; an "error" status
     * throws the server details, and no preferences change here.
     */
    public final boolean resetPassword(String email, String password, String reminder, String answer, boolean remember) throws Exception {
        StringBuilder xml = new StringBuilder();
        xml.append(cdataTag("USERID", email));
        xml.append(cdataTag("PASSWORD", password));
        xml.append(cdataTag("REMQ", reminder));
        xml.append(cdataTag("REMA", answer));
        xml.append(cdataTag("REME", Boolean.toString(remember)));
        String doc = postRequest("rp", xml.toString());
        XmlDocument xdoc = new XmlDocument(doc);
        String status = xdoc.getText("/status");
        String details = xdoc.getText("/details");
        if (status.equalsIgnoreCase("error")) {
            throw new Exception(details);
        } else {
            return true;
        }
    }
    
    /**
     * The reply's details text is itself an XML document; when its own status is success it
     * replaces `doc` and licenses are refreshed. Returns false only on an "error" outer status or
     * an exception, and true otherwise.
     */
    public final boolean redeemPromo(String promo) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append(cdataTag("USERID", userId));
            xml.append(cdataTag("PROMOCODE", promo));
            String doc = postRequest("pc", xml.toString());
            XmlDocument xdoc = new XmlDocument(doc);
            String status = xdoc.getText("/status");
            String details = xdoc.getText("/details");
            if (status.equalsIgnoreCase("error")) {
                return false;
            } else {
                XmlDocument det = new XmlDocument(details);
                String s = det.getText("/status");
                if (s.equalsIgnoreCase("success")) {
                    this.doc = det;
                    instance.fireEvent(EventType.LICENSEREFRESHED, "");
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Plain concatenation without separators, so for example "a", "b", "c", "d" gives "abcd".
     */
    public final static String joinParts(String fromUser, String toUser, String spaceId, String fileId) {
        return fromUser + toUser + spaceId + fileId;
    }
    
    /**
     * Messages to oneself are dropped; topic "7" also adds one to the U_CHATMSG counter that login
     * and logout report.
     */
    public final void sendChat(String to, String topic, String content) {
        if (to.equalsIgnoreCase(userId)) {
            return;
        }
        postMessage(userId, to, to, topic, content);
        if(topic.equalsIgnoreCase("7")){
            incrementCounter("U_CHATMSG", 1);
        }
    }
    
    /**
     * Stores the parsed count plus one; a missing or unparsable count counts as 0, so it becomes
     * 1.
     */
    public final void incrementCounter(String prefValue, int i){
        int count = 0;
        try{
            count = Integer.parseInt(getPref(prefValue, Integer.toString(0)));
        }catch(Exception e){}
        setPref(prefValue,Integer.toString(count+1));
    }
    
    /**
     * Builds a message envelope with topic, sender and recipient in CDATA; content is inserted
     * unescaped and so must already be well-formed XML. Delivery errors are swallowed.
     */
    public final static void postMessage(String from, String to, String queueId, String topic, String content) {
        try {
            Map headers = new HashMap();
            headers.put("QUEUE", queueId);
            StringBuilder message = new StringBuilder();
            message.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message>");
            message.append(cdataTag("TOPIC", topic));
            message.append(cdataTag("FROM", from));
            message.append(cdataTag("TO", to));
            message.append("<content>").append(content).append("</content>");
            message.append("</message>");
            HttpTransport.postData("http://www.fileshare.example/be/x/pm", headers, message.toString(), queueId);
        } catch (Exception ex) {
        }
    }
    
    /**
     * Wraps the fields in a request element and posts them, with the action code sent both as the
     * URL query and as header "a"; the reply text is returned unparsed and I/O errors reach the
     * caller.
     */
    private static String postRequest(String action, String xml) throws IOException {
        StringBuilder message = new StringBuilder();
        message.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        message.append("<request>");
        message.append(xml);
        message.append("</request>");
        Map headers = new HashMap();
        headers.put("a", action);
        return HttpTransport.postData("http://www.fileshare.example/be/x/a?a=" + action, headers, message.toString(), UUID.nameUUIDFromBytes("APP_KEY_PLACEHOLDER".getBytes()).toString());
    }
    
    /**
     * Sends topic "0" carrying a days value of 7, unless a transfer of type 22 with that contact
     * is already active.
     */
    public final void sendDaysReminder(String to) {
        if (!TransferManager.isTransferActive(to, (byte) 22)) {
            sendChat(to, "0", cdataTag("days", "7"));
        }
    }
    
    /**
     * Checks quota once, then offers pending spaces to each contact whose ISONLINE text equals
     * TRUE_TEXT; `sendSpaceList` checks quota again for each contact.
     */
    public final void sendSpaceListsToOnline() {
        if (getRemainingBandwidth() <= minQuota) {
            fireEvent(EventType.QUOTAFINISHED, "");
            return;
        }
        List contacts = doc.selectNodes("/contacts/contact");
        for (int i = 0; i < contacts.size(); i++) {
            Node contact = (Node) contacts.get(i);
            if (doc.getTextOf(contact, "ISONLINE").equalsIgnoreCase(TRUE_TEXT)) {
                sendSpaceList(doc.getTextOf(contact, "USERID"));
            }
        }
    }
    
    /**
     * Sends topic "1" listing spaces still pending for one contact, with at most ten existing
     * files in total across all spaces. Example: space A with 7 files and space B with 6 sends all
     * of A, the first 3 of B, and then stops.
     */
    public final void sendSpaceList(String to) {
        if (getRemainingBandwidth() <= minQuota) {
            fireEvent(EventType.QUOTAFINISHED, "");
            return;
        }
        // No new list is sent while a type-25 transfer with this contact is in progress.
        if (TransferManager.isTransferActive(to, (byte) 25)) {
            return;
        }
        long time = System.currentTimeMillis();
        int maxFilesCount = 10;
        StringBuilder spaces = new StringBuilder();
        spaces.append("<spaces>");
        boolean add = false;
        List contactSpaces = listPending(to);
        if (contactSpaces.isEmpty()) {
            return;
        }
        Iterator iter = contactSpaces.iterator();
        while (iter.hasNext()) {
            Map contactSpace = (Map) iter.next();
            boolean addSpace = false;
            StringBuilder files = new StringBuilder();
            files.append("<files>");
            // Up to ten file records are requested for this space and contact.
            List spaceFiles = listPage((String) contactSpace.get("SPACEID"),to, 10);
            if (spaceFiles.isEmpty()) {
                //There are no files remaining with sender
                markSent((String) contactSpace.get("SPACEID"), to);
                continue;
            }
            Iterator iter2 = spaceFiles.iterator();
            while (iter2.hasNext()) {
                Map file = (Map) iter2.next();
                File ff = new File((String) file.get("URI"));
                // Records whose local file no longer exists are left out and do not count toward
                // the ten-file cap.
                if (!ff.exists()) {
                    continue;
                }
                add = true;
                addSpace = true;
                files.append("<file>");
                // Every key of the record is sent as its own CDATA element, so the record's map
                // keys become the element names.
                for (Iterator itr = file.keySet().iterator(); itr.hasNext();) {
                    String key = (String) itr.next();
                    files.append(cdataTag(key, (String) file.get(key)));
                }
                files.append("</file>");
                maxFilesCount--;
                if (maxFilesCount <= 0) {
                    break;
                }
            }
            files.append("</files>");
            //if the space did have some files that still exist with this contact
            //then append it.
            if (addSpace) {
                spaces.append("<space>");
                spaces.append(cdataTag("SUBJECT", (String) contactSpace.get("SUBJECT")));
                spaces.append(openTag("DESCRIPTION"))
                        .append(FileUtil.base64Encode(((String) contactSpace.get("DESCRIPTION")).getBytes()))
                        .append(closeTag("DESCRIPTION"));
                spaces.append(cdataTag("SPACEID", (String) contactSpace.get("SPACEID")));
                spaces.append(cdataTag("OWNER", (String) contactSpace.get("OWNER")));
                spaces.append(files.toString());
                spaces.append("</space>");
            }
            if (maxFilesCount <= 0) {
                break;
            }
        }
        spaces.append("</spaces>");
        // If no file anywhere was included, nothing is sent even though the spaces element was
        // built.
        if (add) {
            sendChat(to, "1", spaces.toString());
        }
    }
    
    /**
     * Sums allowed bandwidth (in MB) and consumed bandwidth (in bytes) over active licenses and
     * returns their difference in bytes. Example: 100 MB allowed and 10485760 bytes used gives
     * 104857600 − 10485760 = 94371840; the result goes negative when usage exceeds the allowance.
     */
    public final long getRemainingBandwidth() {
        long now = System.currentTimeMillis();
        long totalBandwidth = 0;
        long totalConsumed = 0;
        try {
            List licenses = doc.selectNodes("/licenses/license");
            for (int i = 0; i < licenses.size(); i++) {
                Node license = (Node) licenses.get(i);
                if (isLicenseActive(license)) {
                    try {
                        totalBandwidth += Long.parseLong(doc.getTextOf(license, "ALLOWEDBANDWIDTH"));
                    } catch (Exception ex) {
                    }
                    try {
                        totalConsumed += Long.parseLong(doc.getTextOf(license, "CONSUMEDBANDWIDTH"));
                    } catch (Exception ex) {
                    }
                }
            }
            if (totalBandwidth > 0) {
                // Two 10-bit shifts multiply by 1048576, converting MB to bytes: 5 becomes
                // 5242880.
                totalBandwidth = (totalBandwidth << 10) << 10;
            }
        } catch (Exception ex1) {
        }
        // With no `doc` or no active license, both sums stay 0 and the result is 0, which is below
        // `minQuota`.
        return totalBandwidth - totalConsumed;
    }
    
    /**
     * Total allowance of active licenses in bytes, using the same MB-to-bytes shift as
     * `getRemainingBandwidth`.
     */
    public final long getAllowedBandwidth() {
        long totalBandwidth = 0;
        try {
            List licenses = doc.selectNodes("/licenses/license");
            for (int i = 0; i < licenses.size(); i++) {
                Node license = (Node) licenses.get(i);
                if (isLicenseActive(license)) {
                    try {
                        totalBandwidth += Long.parseLong(doc.getTextOf(license, "ALLOWEDBANDWIDTH"));
                    } catch (Exception ex) {
                    }
                }
            }
            if (totalBandwidth > 0) {
                totalBandwidth = (totalBandwidth << 10) << 10;
            }
        } catch (Exception ex1) {
        }
        return totalBandwidth;
    }
    
    /**
     * Total consumed bytes over active licenses only; values that cannot be parsed add nothing.
     */
    public final long getConsumedBandwidth() {
        long totalConsumed = 0;
        try {
            List licenses = doc.selectNodes("/licenses/license");
            for (int i = 0; i < licenses.size(); i++) {
                Node license = (Node) licenses.get(i);
                if (isLicenseActive(license)) {
                    try {
                        totalConsumed += Long.parseLong(doc.getTextOf(license, "CONSUMEDBANDWIDTH"));
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception ex1) {
        }
        return totalConsumed;
    }
    
    public final String getQuotaMessage() {
        // The remaining amount is passed through `FileUtil.formatSize`, so a negative remainder is
        // formatted as is.
        return "Send or receive failed because only " + FileUtil.formatSize(getRemainingBandwidth()) + " remain.";
    }
    
    /**
     * Produces "FNAME(USERID) would like to connect with you. Accept?" from the request map;
     * missing keys appear as "null".
     */
    public final static String describeConnectionRequest(Map map) {
        return (String) map.get("FNAME") + "(" + (String) map.get("USERID") + ") would like to connect with you. Accept?";
    }
    
    /**
     * A license is active if it is named Flexi or Referral, otherwise if EXPIRESON holds epoch
     * milliseconds in the future, otherwise if BANDWIDTHRESETDATE does. A past EXPIRESON makes it
     * inactive without looking at the reset date, and any parse error makes it inactive.
     */
    private boolean isLicenseActive(Node license) {
        boolean active = false;
        // Flexi and Referral licenses are always active
        try {
            if(doc.getTextOf(license, "NAME").equalsIgnoreCase("Flexi") ||
               doc.getTextOf(license, "NAME").equalsIgnoreCase("Referral")){
                active = true;
            }else if (doc.getTextOf(license, "EXPIRESON") != null && doc.getTextOf(license, "EXPIRESON").length() > 0) {
                Date expiry = new Date(Long.parseLong(doc.getTextOf(license, "EXPIRESON")));
                Date now = new Date();
                if (expiry.getTime() > now.getTime()) {
                    active = true;
                } else {
                    active = false;
                }
            }else if (doc.getTextOf(license, "BANDWIDTHRESETDATE") != null && doc.getTextOf(license, "BANDWIDTHRESETDATE").length() > 0) {
                Date expiry = new Date(Long.parseLong(doc.getTextOf(license, "BANDWIDTHRESETDATE")));
                Date now = new Date();
                if (expiry.getTime() > now.getTime()) {
                    active = true;
                } else {
                    active = false;
                }
            }
        } catch (Exception ex) {
        }
        return active;
    }
    
    /**
     * Builds small HTML with active and expired license lines; a heading is written only when its
     * group has entries. Missing or unparsable ALLOWEDBANDWIDTH or CONSUMEDBANDWIDTH throws out of
     * this method.
     */
    public final String getLicenseSummary() {
        StringBuilder activeHtml = new StringBuilder();
        StringBuilder inactiveHtml = new StringBuilder();
        List licenses = doc.selectNodes("/licenses/license");
        for (int i = 0; i < licenses.size(); i++) {
            Node license = (Node) licenses.get(i);
            StringBuilder target;
            if (isLicenseActive(license)) {
                target = activeHtml;
            } else {
                target = inactiveHtml;
            }
            target.append("- Name: ");
            target.append(doc.getTextOf(license, "NAME"));
            int allowed = Integer.parseInt(doc.getTextOf(license, "ALLOWEDBANDWIDTH"));
            target.append(", allowed: ").append(allowed).append(" MB");
            long consumed = Long.parseLong(doc.getTextOf(license, "CONSUMEDBANDWIDTH"));
            if (consumed > 0) {
                try {
                    // Consumed bytes are rounded to whole MB before subtraction: 1572864 bytes is
                    // 1.5 and rounds to 2, so 10 MB allowed shows 8 remaining.
                    consumed = Math.round((float) consumed / 1048576);
                } catch (Exception ex) {
                }
            }
            target.append(", used: ").append(consumed).append(" MB");
            target.append(", remaining: ").append(allowed - consumed).append(" MB");
            Date expireDate = null;
            // The reset date wins over the expiry date; if neither parses, the line reads "
            // Never".
            if(doc.getTextOf(license, "BANDWIDTHRESETDATE") != null && doc.getTextOf(license, "BANDWIDTHRESETDATE").length() > 0){
                expireDate = new Date(Long.parseLong(doc.getTextOf(license, "BANDWIDTHRESETDATE")));
            }else{
                try{
                    expireDate = new Date(Long.parseLong(doc.getTextOf(license, "EXPIRESON")));
                }catch(Exception e){}
            }
            target.append(". Resets/expires on: ").append(expireDate == null ? " Never" : dateFormat.format(expireDate)).append(".<br>");
        }
        StringBuilder html = new StringBuilder();
        html.append("<html><body style=\"font-size:10px\">");
        if (activeHtml.length() > 0) {
            html.append("<b>Active Licenses</b><br>");
            html.append(activeHtml.toString());
        }
        if (inactiveHtml.length() > 0) {
            html.append("<br><b>Expired Licenses</b><br>");
            html.append(inactiveHtml.toString());
        }
        html.append("</body></html>");
        return html.toString();
    }
    
    /**
     * Lists each entry of UPLOAD_LINKS with the query "?p=1&u=" plus the user's UID, after the
     * commission amount from `doc`.
     */
    public final String getReferralHtml() {
        String uid = doc.getText("/self/UID");
        StringBuilder html = new StringBuilder();
        html.append("<html><body style=\"font-size:10px\">");
        html.append("You have earned <b>$").append(doc.getText("/commission")).append("</b> referral commission. It is very easy to earn commission. Just share any of the links listed below with your friends, family and coworkers  or post it online:");
        for (String link : UPLOAD_LINKS) {
            html.append("<br>").append(link).append("?p=1").append("&u=").append(uid);
        }
        html.append("</body></html>");
        return html.toString();
    }
    
    /**
     * Creates a new space with a random UUID, stores it as outgoing with type 1, adds members,
     * file records (direction 24) and options, then hands notification to a separate thread and
     * returns the id without waiting for it.
     */
    public final String sendSpace(String subject, String description, Collection contacts, List files, Map options) {
        Collection recipients = new HashSet();
        for (Iterator iter = contacts.iterator(); iter.hasNext();) {
            // Recipients are lower-cased into a set, so addresses differing only in case are
            // merged.
            recipients.add(((String) iter.next()).toLowerCase());
        }
        //save outgoing
        String spaceId = UUID.randomUUID().toString();
        saveOutgoing(userId, subject, description, spaceId, (byte) 1, new Date());
        addMembers(spaceId, recipients);
        //save and record each file
        for (Iterator it = files.iterator(); it.hasNext();) {
            Map map = (Map) it.next();
            // SIZE and CREATED must be decimal strings; a bad value throws after the space and
            // members have already been stored.
            saveFileRecord(spaceId, (String) map.get("FILEID"), (String) map.get("FILENAME"), Long.parseLong((String) map.get("SIZE")), (String) map.get("URI"), Long.parseLong((String) map.get("CREATED")), userId, (byte) 24);
        }
        //for each chat option
        for (Iterator ii = options.keySet().iterator(); ii.hasNext();) {
            String key = (String) ii.next();
            addOption(spaceId, key, (String) options.get(key));
        }
        new RecipientNotifier(this, options, files, spaceId, subject, description, recipients).start();
        return spaceId;
    }
    
    /**
     * Allows one reminder per 24 hours, counted from the last reminder or, before the first, from
     * the space's CREATED time. Example: created at T, called at T+23h, it throws naming T+24h.
     */
    public final void sendReminder(String spaceId) throws Exception {
        Map spaceInfo = getSpace(spaceId);
        long sent = Long.parseLong(EldanexClient.getInstance().getPref("reminder-" + spaceId, (String) spaceInfo.get("CREATED")));
        Calendar sentCal = Calendar.getInstance();
        sentCal.setTime(new Date(sent));
        sentCal.add(Calendar.HOUR, 24);
        long now = System.currentTimeMillis();
        if (now > sentCal.getTimeInMillis()) {
            Map spaceOptions = getOptions(spaceId);
            int numFiles = countItems(spaceId);
            List contactList = listMembers(spaceId);
            boolean allow = false;
            try {
                allow = Boolean.parseBoolean((String) spaceOptions.get("MSGOPT_ALLOWWEBAPP"));
            } catch (Exception ex) {
            }
            Collection recipients = new HashSet();
            // Only members not yet marked as sent for this space are reminded; if all have been,
            // nothing is sent and the timestamp is not updated.
            for (Iterator ii = contactList.iterator(); ii.hasNext();) {
                Map contact = (Map) ii.next();
                boolean received = EldanexClient.getInstance().isSent(spaceId, (String) contact.get("USERID"));
                if (received) {
                    continue;
                }
                recipients.add(contact.get("USERID"));
            }
            if (recipients.isEmpty()) {
                return;
            }
            try {
                // A failed send returns quietly, leaving the old timestamp so a retry is allowed
                // at once.
                sendSpaceMessage(spaceId, (String) spaceInfo.get("SUBJECT"), (String) spaceInfo.get("DESCRIPTION"),
                        recipients,
                        numFiles, allow, false);
            } catch (Exception ex) {
                return;
            }
            // The new time is saved to disk immediately, so the 24-hour wait holds across
            // restarts.
            EldanexClient.getInstance().setPref("reminder-" + spaceId, Long.toString(System.currentTimeMillis()));
            EldanexClient.getInstance().savePrefs();
        } else {
            throw new Exception("Next reminder can be sent after " + sentCal.getTime());
        }
    }
    
    @Override
    public final boolean saveOutgoing(String me, String subject, String description, String owner, byte toOrFrom, Date date) {
        boolean s = api.saveOutgoing(me, subject, description, owner, toOrFrom, date);
        if (s) {
            instance.fireEvent(EventType.SPACECHANGED, new Byte(toOrFrom));
        }
        return s;
    }
    
    @Override
    public final void addOption(String spaceId, String key, String value) {
        api.addOption(spaceId, key, value);
    }
    
    @Override
    public final Map getOptions(String spaceId) {
        return api.getOptions(spaceId);
    }
    
    @Override
    public final List listItems(byte status) {
        return api.listItems(status);
    }
    
    @Override
    public final Map getSpace(String spaceId) {
        return api.getSpace(spaceId);
    }
    
    @Override
    public final String getSpaceXml(String spaceId) {
        return api.getSpaceXml(spaceId);
    }
    
    @Override
    public final void deleteSpace(String spaceId, boolean deleteFiles) {
        // Space details are read before deletion because they are needed afterwards for the type,
        // owner and subject.
        Map info = api.getSpace(spaceId);
        api.deleteSpace(spaceId, deleteFiles);
        byte type = Byte.parseByte((String) info.get("TYPE"));
        // Only type-0 spaces have their download folder removed, and only when files are to be
        // deleted; the event then always reports type 0.
        if (type == 0 && deleteFiles) {
            File path = getDownloadFile((String) info.get("OWNER"), (String) info.get("SUBJECT"), spaceId);
            if (path.exists()) {
                FileUtil.deleteRecursively(path.getAbsolutePath());
            }
            instance.fireEvent(EventType.SPACECHANGED, new Byte((byte) 0));
        } else {
            instance.fireEvent(EventType.SPACECHANGED, new Byte(type));
        }
    }
    
    @Override
    public final void addMembers(String spaceId, Collection coll) {
        api.addMembers(spaceId, coll);
    }
    
    @Override
    public final List listMembers(String spaceId) {
        return api.listMembers(spaceId);
    }
    
    @Override
    public final boolean saveFileRecord(String spaceId, String fileId, String uri, long fileSize, String filePath, long created, String owner, byte dir) {
        if (fileSize <= 0) {
            return false;
        }
        return api.saveFileRecord(spaceId, fileId, uri, fileSize, filePath, created, owner, dir);
    }
    
    @Override
    public final void deleteFile(String spaceId, String fileId) {
        api.deleteFile(spaceId, fileId);
    }
    
    @Override
    public final void setFileUri(String spaceId, String fileId, String uri) {
        api.setFileUri(spaceId, fileId, uri);
    }
    
    @Override
    public final List listFiles(String spaceId) {
        return api.listFiles(spaceId);
    }
    
    @Override
    public final int countItems(String spaceId) {
        return api.countItems(spaceId);
    }
    
    @Override
    public final List listPage(String spaceId, String contact, int count) {
        return api.listPage(spaceId, contact, count);
    }
    
    @Override
    public final List listByType(String spaceId, byte status) {
        return api.listByType(spaceId, status);
    }
    
    /**
     * Adds each entry's FNAME through the cached name lookup, changing the maps returned by the
     * store in place.
     */
    @Override
    public final List listHistory(String spaceId) {
        List list = api.listHistory(spaceId);
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            Map map = (Map) iterator.next();
            map.put("FNAME", getFirstName((String) map.get("USERID")));
        }
        return list;
    }
    
    @Override
    public final void recordTransferEvent(String user, String subject, String spaceId, String fileName, String md5uid, byte oper, String ip, Date time) {
        api.recordTransferEvent(user, subject, spaceId, fileName, md5uid, oper, ip, time);
    }
    
    @Override
    public final void markSent(String spaceId, String contact) {
        api.markSent(spaceId, contact);
    }
    
    @Override
    public final boolean isSent(String spaceId, String contact) {
        return api.isSent(spaceId, contact);
    }
    
    /**
     * Writes an HTML table of transfer records, enhanced by a script library loaded from remote
     * URLs, into the given folder and returns the file. The name uses month-day-year-hour-minute,
     * so two reports in the same minute write to the same file.
     */
    public final static File writeReport(File dir, List records) throws IOException {
        StringBuilder html = new StringBuilder();
        String sentmsg = "Sent";
        String recvmsg = "Received";
        html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
                    "<html><head> <title>Eldanex Transfer Report</title>" +
                    "<style type=\"text/css\"> body { margin:0; padding:0; } #eldanex-log-container table{margin-left:auto;margin-right:auto}</style>" +
                    "  <link rel=\"stylesheet\" type=\"text/css\" href=\"http://yui.yahooapis.com/2.9.0/build/fonts/fonts-min.css\" />" +
                    " <link rel=\"stylesheet\" type=\"text/css\" href=\"http://yui.yahooapis.com/2.9.0/build/datatable/assets/skins/sam/datatable.css\" />" +
                    " <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/yahoo-dom-event/yahoo-dom-event.js\"></script>" +
                    " <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/element/element-min.js\"></script>" +
                    " <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/datasource/datasource-min.js\"></script>" +
                    " <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/event-delegate/event-delegate-min.js\"></script>" +
                    " <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/datatable/datatable-min.js\"></script> " +
                    " </head>");
        html.append("<body class=\"yui-skin-sam\"><div id=\"eldanex-log-container\"><table id=\"eldanex-log-table\" border=\"1\">" +
                    "<thead><tr><th>Status</th><th>Message</th><th>Contact</th><th>File</th><th>Date</th><th>IP</th></tr></thead><tbody>");
        for (Iterator iterator = records.iterator(); iterator.hasNext();) {
            Map record = (Map) iterator.next();            
            String type = (String) record.get("STATUS");
            String msg = "";
            // STATUS "23" is shown as Received and every other value as Sent.
            if (type.equalsIgnoreCase(Byte.toString((byte) 23))) {
                msg = recvmsg;
            } else {
                msg = sentmsg;
            }
            html.append("<tr><td>").append(msg).append("</td><td>")
                .append(TransferReports.escapeHtml((String) record.get("SUBJECT"))).append("</td><td>")
                .append(TransferReports.escapeHtml((String) record.get("FNAME"))).append("</td><td>")
                .append(TransferReports.escapeHtml((String) record.get("FILENAME"))).append("</td><td>");
            // CREATED must be epoch milliseconds as a string; a missing or bad value throws out of
            // the method before anything is written.
            Date dt = new Date(Long.parseLong((String) record.get("CREATED")));
            html.append(dateFormat.format(dt)).append("</td><td>")
                .append((String) record.get("IP")).append("</td></tr>");
        }
        html.append("</tbody></table></div>");

        html.append("<script type=\"text/javascript\"> " +
                    "YAHOO.util.Event.addListener(window, \"load\", function() { " +
                    "YAHOO.example.EnhanceFromMarkup = function() { " +
                    "var myColumnDefs = [ " + "{ key: \"a\", label:\"Status\",sortable:true}, " +
                    "{ key: \"b\", label:\"Message\",sortable:true}, " +
                    "{ key: \"c\", label:\"Contact\",sortable:true }, " +
                    "{ key: \"d\", label:\"File\",sortable:true}, " +
                    "{ key: \"e\", label:\"Date\",sortable:true}, " +
                    "{ key: \"f\", label:\"IP\",sortable:true} " +
                    "]; " +
                    "var myDataSource = new YAHOO.util.DataSource(YAHOO.util.Dom.get(\"eldanex-log-table\")); " +
                    "myDataSource.responseType = YAHOO.util.DataSource.TYPE_HTMLTABLE; " +
                    "myDataSource.responseSchema = { fields: [" + "{key:\"a\"}, " +
                    "{key:\"b\"}, " +
                    "{key:\"c\"}, " +
                    "{key:\"d\"}, " +
                    "{key:\"e\"}, " +
                    "{key:\"f\"}" +
                    "]" +
                    " }; " +
                    "var myDataTable = new YAHOO.widget.DataTable(\"eldanex-log-container\", myColumnDefs, " +
                    "myDataSource, {caption:\"Eldanex Transfer Report - ");
                    Date dt = new Date();
        html.append(dateFormat.format(dt))
            .append("\", sortedBy:{key:\"e\",dir:\"asc\"}} " +
                    "); " +
                    " " +
                    " return { " + "oDS: myDataSource, " + "oDT: myDataTable " + "}; " +
                    "}(); " +
                    "}); " +
                    "</script> ");

        html.append("</body></html>");
        Calendar cal = Calendar.getInstance();
        String name = new StringBuilder().append("Eldanex Report - ")
                .append(cal.get(Calendar.MONTH) + 1)
                .append("-")
                .append(cal.get(Calendar.DAY_OF_MONTH))
                .append("-")
                .append(cal.get(Calendar.YEAR))
                .append("-")
                .append(cal.get(Calendar.HOUR_OF_DAY))
                .append("-")
                .append(cal.get(Calendar.MINUTE))
                .append(".html").toString();

        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // Bytes use the platform default charset.
        out.write(html.toString().getBytes());
        out.flush();
        out.close();
        return file;
    }
    
    /**
     * Like `listHistory`, the returned maps are given an FNAME field in place.
     */
    @Override
    public final List listByDateRange(byte type, String spaceId, Date start, Date end) {
        List list = api.listByDateRange(type, spaceId, start, end);
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            Map map = (Map) iterator.next();
            map.put("FNAME", getFirstName((String) map.get("USERID")));
        }
        return list;
    }
    
    @Override
    public final Map getPendingFile(String userId) {
        return api.getPendingFile(userId);
    }
    
    @Override
    public final List listPending(String to) {
        return api.listPending(to);
    }
    
    @Override
    public final Map getFileRecord(String spaceId, String fileId) {
        return api.getFileRecord(spaceId, fileId);
    }
    
    /**
     * Looks up the contact by USERID inside an XPath string, so an id containing a double quote
     * changes the expression.
     */
    public final String getContactDetectedIp(String name) {
        return doc.getText("/contacts/contact[USERID = \"" + name + "\"]/DETECTEDIP");
    }
    
    /**
     * Decides whether a transfer to this contact may proceed; `uri` is used as the file id. An
     * unknown space sends topic "5", a missing local file sends topic "4", and an exhausted quota
     * fires QUOTAFINISHED. Example: a 10485760-byte file with 4194304 bytes received needs more
     * than 6291456 bytes remaining.
     */
    public final boolean checkQuota(String contact, String spaceId, String uri, long received) {
        Map spaceInfo = instance.getSpace(spaceId);
        if (spaceInfo == null || spaceInfo.isEmpty()) {
            StringBuilder content = new StringBuilder();
            content.append(cdataTag("SPACEID", spaceId));
            instance.sendChat(contact, "5", content.toString());
            return false;
        }
        Map settings = instance.getFileRecord(spaceId, uri);
        File file = new File((String) settings.get("URI"));
        if (file.exists()) {
            if (getRemainingBandwidth() > file.length() - received) {
                return true;
            } else {
                instance.fireEvent(EventType.QUOTAFINISHED, "");
                return false;
            }
        } else {
            StringBuilder b2 = new StringBuilder();
            b2.append(cdataTag("SPACEID", spaceId));
            b2.append(cdataTag("FILEID", uri));
            instance.sendChat(contact, "4", b2.toString());
        }
        return false;
    }
    
    /**
     * Records send event 26 with the transfer tag as the IP, reports to the server, notifies
     * listeners, and marks the space as sent once this contact has no files left.
     */
    public final void uploadFile(Transfer transfer, File file) {
        recordTransferEvent(transfer.toUser, transfer.subject, transfer.spaceId, file.getName(), transfer.fileId, (byte) 26, transfer.tag, new Date());
        sendTransferRecord(transfer);
        instance.fireEvent(EventType.FILESENT, transfer);
        instance.fireEvent(EventType.SPACECHANGED, new Byte((byte) 1));
        // A page size of one is enough to tell whether anything is still pending.
        List sentFiles = listPage(transfer.spaceId, transfer.toUser, 1);
        if (sentFiles.isEmpty()) {
            //The file was the last in this space
            markSent(transfer.spaceId, transfer.toUser);
        }
    }
    
    /**
     * Points the file record at the saved file and logs receive event 23; remote transfers also
     * create the file record and report to the server. The sender always gets a report, and any
     * failure stops the later steps without raising.
     */
    public final void completeDownload(Transfer transfer, File file, String remoteIp, boolean remote) {
        try {
            setFileUri(transfer.spaceId, transfer.fileId, file.getAbsolutePath());
            recordTransferEvent(transfer.fromUser, transfer.subject,
                                transfer.spaceId, file.getName(),
                                transfer.fileId, (byte) 23,
                                remoteIp,
                                new Date());
            if (remote) {
                saveFileRecord(transfer.spaceId, transfer.fileId, file.getName(), file.length(), file.getAbsolutePath(), new Date().getTime(), transfer.fromUser, (byte) 23);
                sendTransferRecord(transfer);
            }
            sendTransferReport(transfer);
            instance.fireEvent(EventType.FILERECEIVED, transfer);
            instance.fireEvent(EventType.SPACECHANGED, new Byte((byte) 0));
        } catch (Exception ex) {
            return;
        }
    }
    
    /**
     * Same completion steps for a transfer that already knows its local file; the IP is the
     * sender's server-detected address and the type is set to 23 before reporting.
     */
    public final void completeTransfer(Transfer transfer) {
        setFileUri(transfer.spaceId, transfer.fileId, transfer.localFile.getAbsolutePath());
        recordTransferEvent(transfer.fromUser, transfer.subject, transfer.spaceId, transfer.fileName, transfer.fileId, (byte) 23, getContactDetectedIp(transfer.fromUser), new Date());
        transfer.type = 23;
        sendTransferReport(transfer);
        instance.fireEvent(EventType.FILERECEIVED, transfer);
        instance.fireEvent(EventType.SPACECHANGED, new Byte((byte) 0));
    }
    
    /**
     * Sends topic "3" to the sender with timing, bandwidth, this client's address and name, and
     * whether the transfer was encrypted.
     */
    private void sendTransferReport(Transfer transfer) {
        StringBuilder content = new StringBuilder();
        content.append(openTag("file"));
        content.append(cdataTag("FILENAME", transfer.fileName));
        content.append(cdataTag("SUBJECT", transfer.subject));
        content.append(cdataTag("FILEID", transfer.fileId));
        content.append(cdataTag("SPACEID", transfer.spaceId));
        content.append(cdataTag("TIMETAKEN", Double.toString(transfer.getElapsedSeconds())));
        content.append(cdataTag("BANDWIDTH", Double.toString(transfer.getBandwidth())));
        content.append(cdataTag("IP", instance.getDetectedIp()));
        content.append(cdataTag("CLIENT", instance.clientName));
        content.append(cdataTag("ENCRYPTED", Boolean.toString(transfer.encrypted)));
        content.append(closeTag("file"));
        sendChat(transfer.fromUser, "3", content.toString());
    }
    
    /**
     * Posts action "u" describing the transfer for server accounting, and a success reply replaces
     * `doc`. For web-drop uploads the local user is the receiver, otherwise the sender, and `tag`
     * gives the other side's IP. All errors are swallowed.
     */
    private synchronized void sendTransferRecord(Transfer transfer) {
        try {            
            StringBuilder content = new StringBuilder();
            content.append(cdataTag("USERID", instance.userId));
            content.append(openTag("file"));
            if (transfer.webDrop) {
                content.append(cdataTag("TO", userId));
                content.append(cdataTag("TOIP", getDetectedIp()));
                content.append(cdataTag("FROM", transfer.fromUser));
                content.append(cdataTag("FROMIP", transfer.tag));
            } else {
                content.append(cdataTag("FROM", userId));
                content.append(cdataTag("FROMIP", getDetectedIp()));
                content.append(cdataTag("TO", transfer.toUser));
                content.append(cdataTag("TOIP", transfer.tag));
            }
            content.append(cdataTag("WP", Boolean.toString(transfer.webPush)));
            content.append(cdataTag("WD", Boolean.toString(transfer.webDrop)));
            content.append(cdataTag("SIZE", Long.toString(transfer.totalSize)));
            content.append(cdataTag("BANDWIDTH", Double.toString(transfer.getBandwidth())));
            content.append(cdataTag("TIMETAKEN".toString(), Double.toString(transfer.getElapsedSeconds())));
            content.append(cdataTag("FILENAME", transfer.fileName));
            content.append(cdataTag("SPACEID", transfer.spaceId));
            content.append(cdataTag("TOCLIENT", transfer.info));
            content.append(cdataTag("FROMCLIENT", instance.clientName));
            content.append(closeTag("file"));
            String doc = postRequest("u", content.toString());
            XmlDocument xdoc = new XmlDocument(doc);
            String status = xdoc.getText("/status");
            if (status.equalsIgnoreCase("success")) {
                this.doc = xdoc;
            }
        } catch (Throwable ex) {
        }
    }
    
    /**
     * Converts each contact node to a map and sorts the maps with the name comparator built in the
     * constructor.
     */
    public final List getContacts() {
        List list = doc.selectNodes("/contacts/contact");
        List contacts = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            Node contact = (Node) list.get(i);
            contacts.add(XmlDocument.toMap(contact));
        }
        Collections.sort(contacts, contactOrder);
        return contacts;
    }
    
    /**
     * Creates the per-contact map on first access, so a later lookup always returns a non-null
     * map.
     */
    private HashMap getContactCache(String name) {
        if (!contactCache.containsKey(name)) {
            HashMap c = new HashMap();
            contactCache.put(name, c);
        }
        return (HashMap) contactCache.get(name);
    }
    
    /**
     * Cached after the first lookup: the own name for oneself, otherwise the contact's FNAME, the
     * id itself when FNAME is empty, or the part before "@" when the lookup throws.
     */
    public final String getFirstName(String contact) {
        HashMap cache = getContactCache(contact);
        if (!cache.containsKey("FNAME")) {
            if (contact.equalsIgnoreCase(userId)) {
                cache.put("FNAME", instance.getSelfName());
            } else {
                try {
                    if (doc.getText("/contacts/contact[USERID = \"" + contact + "\"]/FNAME").length() <= 0) {
                        cache.put("FNAME", contact);
                    } else {
                        cache.put("FNAME", doc.getText("/contacts/contact[USERID = \"" + contact + "\"]/FNAME"));
                    }
                } catch (Exception ex) {
                    cache.put("FNAME", contact.substring(0, contact.indexOf("@")));
                }
            }
        }
        return (String) cache.get("FNAME");
    }
    
    /**
     * Same order as `getFirstName` but caches "FNAME LNAME"; a null LNAME leaves a trailing space,
     * such as "Ann ".
     */
    public final String getFullName(String contact) {
        HashMap cache = getContactCache(contact);
        if (!cache.containsKey("FNAMELNAME")) {
            if (contact.equalsIgnoreCase(userId)) {
                cache.put("FNAMELNAME", instance.getSelfName());
            } else {
                try {
                    if (doc.getText("/contacts/contact[USERID = \"" + contact + "\"]/FNAME").length() <= 0) {
                        cache.put("FNAMELNAME", contact);
                    } else {
                        String name = doc.getText("/contacts/contact[USERID = \"" + contact + "\"]/FNAME");
                        String last = doc.getText("/contacts/contact[USERID = \"" + contact + "\"]/LNAME");
                        if (last == null) {
                            last = "";
                        }
                        cache.put("FNAMELNAME", name + " " + last);
                    }
                } catch (Exception ex) {
                    cache.put("FNAMELNAME", contact.substring(0, contact.indexOf("@")));
                }
            }
        }
        return (String) cache.get("FNAMELNAME");
    }
    
    /**
     * True only if a contact node with exactly this USERID exists in the current `doc`.
     */
    public final boolean isContact(String name) {
        try {
            XmlDocument xdoc = this.doc;
            Node contact = xdoc.selectNode("/contacts/contact[USERID=\"" + name + "\"]");
            if (contact != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Caches the contact's ENCRYPTED text; a failed lookup is cached as FALSE_TEXT, and anything
     * other than "true" (any case) reads as false.
     */
    private boolean isEncryptedContact(String name) {
        HashMap cache = getContactCache(name);
        String encrypted;
        if (!cache.containsKey("ENCRYPTED")) {
            try {
                encrypted = doc.getText("/contacts/contact[USERID = \"" + name + "\"]/ENCRYPTED");
                cache.put("ENCRYPTED", encrypted);
            } catch (Exception ex) {
                cache.put("ENCRYPTED", FALSE_TEXT);
            }
        }
        encrypted = (String) cache.get("ENCRYPTED");
        return Boolean.parseBoolean(encrypted);
    }
    
    
    /**
     * Compares the current and previous external address, internal address and machine id reported
     * in `/self`, ignoring case; if any of them is missing, the exception is caught and false is
     * returned.
     */
    public final boolean isIpChanged() {
        boolean changed = false;
        try{
            String externalIp = doc.getText("/self/EXTERNALIP");
            String pevExternalIp = doc.getText("/self/EXTERNALIP_PREV");
            String internalIp = doc.getText("/self/INTERNALIP");
            String pevInternalIp = doc.getText("/self/INTERNALIP_PREV");
            String macAddress = doc.getText("/self/MAC");
            String pevMacAddress = doc.getText("/self/MAC_PREV");
            if(!externalIp.equalsIgnoreCase(pevExternalIp) ||
                    !internalIp.equalsIgnoreCase(pevInternalIp) ||
                        !macAddress.equalsIgnoreCase(pevMacAddress)){
                changed = true;
            }
        }catch(Exception e){}
        return changed;
    }
    
    /**
     * Sets the ISONLINE text that `goOffline` and `sendSpaceListsToOnline` use to pick online
     * contacts.
     */
    public final void setContactOnline(String name, boolean online) {
        try {
            XmlDocument xdoc = this.doc;
            xdoc.setText("/contacts/contact[USERID = \"" + name + "\"]", "ISONLINE", Boolean.toString(online));
        } catch (Exception ex) {
        }
    }
    
    /**
     * The cache entry is dropped first so that name and encryption lookups re-read the updated
     * node; each key becomes a child element, and keys that fail are skipped.
     */
    public final void updateContact(String name, Map contact) {
        contactCache.remove(name);
        Node node = doc.selectNode("/contacts/contact[USERID = \"" + name + "\"]");
        String key;
        for (Iterator iter = contact.keySet().iterator(); iter.hasNext();) {
            key = (String) iter.next();
            try {
                doc.setChildText(node, key, (String) contact.get(key));
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Each call starts another low-priority status thread.
     */
    public final synchronized void startHeartbeat() {
        Thread thread = new ContactStatusTask(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
    
    /**
     * Sends topic "8" with the user id, the `/self` XML and, if a picture named after the user
     * exists in the download folder, its base64 data and a flag.
     */
    public final void sendProfile(String contact) {
        StringBuilder xml = new StringBuilder();
        xml.append(cdataTag("FROM", instance.userId));
        File pic = new File(instance.getDownloadDir(), instance.userId + ".jpg");
        if (pic.exists()) {
            try {
                FileInputStream in = new FileInputStream(pic);
                byte[] data = FileUtil.readAllBytes(in);
                xml.append(cdataTag("PROFILEPIC", new String(FileUtil.base64Encode(data))));
                xml.append(cdataTag("CONTAINSPROFILEPIC", "true"));
            } catch (Exception ex) {
            }
        }
        xml.append(doc.getXml("/self"));
        instance.sendChat(contact, "8", xml.toString());
    }
    
    public final String getUserId() {
        return userId;
    }
    
    /**
     * Falls back to NAME when FNAME is null or empty.
     */
    public final String getSelfName() {
        String name = doc.getText("/self/FNAME");
        if (name == null || name.length() <= 0) {
            name = doc.getText("/self/NAME");
        }
        return name;
    }
    
    /**
     * Prefers the address the server observed; the locally fetched external address is used only
     * when that is empty.
     */
    public final String getDetectedIp() {
        String ip = doc.getText("/self/DETECTEDIP");
        if(ip == null || ip.length() <= 0){
            ip = externalIp;
        }
        return ip;
    }
    public final String getInternalIp() {
        return internalIp;
    }   
    
    private boolean isSelfEncrypted() {
        try {
            return Boolean.parseBoolean(doc.getText("/self/ENCRYPTED"));
        } catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Encryption is needed if either this user or the contact has it enabled.
     */
    public final boolean needsEncryption(String contact) {
        boolean self = isSelfEncrypted();
        boolean cont = isEncryptedContact(contact);
        if (self || cont) {
            return true;
        } else {
            return false;
        }
    }
    
    public final String getWebDropUrl() {
        String uid = doc.getText("/self/UID");
        return "http://www.fileshare.example/web-drop?uid=" + uid;
    }
    
    public final String getWebDropEmbed() {
        StringBuilder output = new StringBuilder();
        output.append("<div style=\"background-color: #cff1fd;width:300px;\">");
        output.append("<script type=\"text/javascript\">");
        output.append("var binferuid =\"").append(doc.getText("/self/UID")).append("\";");;
        output.append("</script>");
        output.append("<script src=\"http://www.fileshare.example/be/webdrop/webdrop.js").append("\" type=\"text/javascript\">");
        output.append("</script>");
        output.append("</div>");
        return output.toString();
    }
    
    /**
     * With more than one member, the own user id goes into the link; with exactly one, that
     * member's USERID does. No members or any error gives an empty string.
     */
    public final String getPickupUrl(String spaceId) {
        StringBuilder url = new StringBuilder();
        try {
            Map space = getSpace(spaceId);
            if (space != null) {
                List members = listMembers(spaceId);
                if (members.size() > 1) {
                    spaceId = (String) space.get("SPACEID");
                    String uid = doc.getText("/self/UID");
                    url.append(buildPickupUrl(spaceId, uid, userId));
                } else {
                    spaceId = (String) space.get("SPACEID");
                    String uid = doc.getText("/self/UID");
                    url.append(buildPickupUrl(spaceId, uid, (String) ((Map) members.get(0)).get("USERID")));
                }
            }
        } catch (Exception e) {}
        return url.toString();
    }
    
    /**
     * Puts uid, space id, email and a fixed last segment into the path after "?uid=", separated by
     * "/".
     */
    private static String buildPickupUrl(String sid, String uid, String email) {
        StringBuilder url = new StringBuilder();
        url.append("http://www.fileshare.example/web-pickup?uid=")
           .append(uid)
           .append("/").append(sid).append("/")
           .append(email).append("/")
           .append("PICKUP_KEY_PLACEHOLDER");
        return url.toString();
    }
    
    /**
     * Two fresh random UUIDs are added, so each call yields a different snippet for the same
     * space.
     */
    public final String getPickupEmbed(String sid) {
        StringBuilder output = new StringBuilder();
        output.append("<div style=\"background-color: #cff1fd;width:330px;height:380px;padding:16px;\">");
        output.append("<script type=\"text/javascript\">");
        output.append("var binferuid =\"").append(doc.getText("/self/UID")).append("/")
              .append(sid).append("/").append(UUID.randomUUID().toString()).append("/")
              .append(UUID.randomUUID().toString()).append("\";");
        output.append("</script>");
        output.append("<script src=\"http://www.fileshare.example/be/webpickup/webpickupembed.js").append("\" type=\"text/javascript\">");
        output.append("</script>");
        output.append("</div>");
        return output.toString();
    }
    
    public final void setPeerType(byte type) {
        peerType = type;
    }
    
    public final byte getPeerType() {
        return peerType;
    }
    
    /**
     * Returns 0 when the contact has no PEERTYPE or it cannot be parsed as a byte.
     */
    public final byte getContactPeerType(String contact) {
        byte type = 0;
        try {
            type = Byte.parseByte(doc.getText("/contacts/contact[USERID = \"" + contact + "\"]/PEERTYPE"));
        } catch (Exception ex) {
        }
        return type;
    }
    
    /**
     * Does nothing for types with no listener. FILERECEIVED, FILESENT and SPACECHANGED go through
     * `submit`, and all other types through `submitDelayed` with a delay of 0.
     */
    public final void fireEvent(EventType type, Object event) {
        EventListener listener = (EventListener) listeners.get(type);
        if (listener == null) {
            return;
        }
        
        switch (type) {
            case FILERECEIVED:
            case FILESENT:
            case SPACECHANGED:
                taskRunner.submit(type, listener, event);
                break;
            default:
                taskRunner.submitDelayed(type, listener, event, 0);
                break;
        }
    }
    
    public final void setListener(EventType type, EventListener listener) {
        listeners.put(type, listener);
    }
    
    public final void removeListener(EventType type) {
        listeners.remove(type);
    }
    
    /**
     * The DOWNLOADPATH preference defaults to the data directory; the folder is created on each
     * call if it is missing.
     */
    public final File getDownloadDir() {
        File base = directoryProvider.getDataDir();
        String path = getPref("DOWNLOADPATH", base.getAbsolutePath());
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }
    
    /**
     * The space folder is downloadDir/userId/owner/"subject - suffix", where the suffix is the
     * text after the last "-" in the space id (a UUID's final group) and characters such as \ / :
     * * ? " < > | % are removed from the subject, so "Q3: plans?" becomes "Q3 plans".
     */
    public final File getDownloadFile(String owner, String subject, String spaceId) {
        spaceId = spaceId.substring(spaceId.lastIndexOf("-") + 1, spaceId.length());
        subject = subject.replaceAll("[\\/:*?\"<>|%]", "");
        File spacedir = new File(getDownloadDir(), userId + "/" + owner + "/" + subject + " - " +
                spaceId);
        spacedir.mkdirs();
        return spacedir;
    }
    
    
    /**
     * Posts action "en" announcing a space to the listed recipients with the file count, web-app
     * and copy-to-self options and a base64 description. A success reply replaces `doc`; network
     * and parse errors reach the caller.
     */
    public final void sendSpaceMessage(String spaceId, String subject,
            String description, Collection contacts,
            int numFiles,
            boolean web, boolean copy) throws IOException,
            ParserConfigurationException, SAXException {
        StringBuilder space = new StringBuilder();
        space.append(cdataTag("USERID", userId));
        space.append(openTag("TO"));
        for (Iterator iter = contacts.iterator(); iter.hasNext();) {
            String recipient = (String) iter.next();
            space.append(cdataTag("USERID", recipient));
        }
        space.append(closeTag("TO"));
        space.append(cdataTag("FROM", userId));
        space.append(cdataTag("SUBJECT", subject));
        space.append(cdataTag("SPACEID", spaceId));
        space.append(openTag("DESCRIPTION"))
             .append(FileUtil.base64Encode(description.getBytes()))
             .append(closeTag("DESCRIPTION"));
        space.append(cdataTag("COUNT", Integer.toString(numFiles)));
        space.append(cdataTag("MSGOPT_ALLOWWEBAPP", Boolean.toString(web)));
        space.append(cdataTag("MSGOPT_EMAILCOPYSELF", Boolean.toString(copy)));
        String doc = postRequest("en", space.toString());
        XmlDocument xdoc = new XmlDocument(doc);
        String status = xdoc.getText("/status");
        if (status.equalsIgnoreCase("success")) {
            this.doc = xdoc;
        }
    }
    
    /**
     * Posts action "ct" to allow or block a contact, then always sends the profile and fires
     * CONTACTSTATUSCHANGED as long as no step throws.
     */
    public final void setContactOption(String contact, boolean allow) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append(cdataTag("USERID", userId));
            xml.append(cdataTag("TO", contact));
            xml.append(cdataTag("OPTION", Boolean.toString(allow)));
            String doc = postRequest("ct", xml.toString());
            XmlDocument xdoc = new XmlDocument(doc);
            String status = xdoc.getText("/status");
            if (status.equalsIgnoreCase("success")) {
                this.doc = xdoc;
            }            
            sendProfile(contact);
            instance.fireEvent(EventType.CONTACTSTATUSCHANGED, "");
        } catch (Exception e) {}
    }
    
    /**
     * Only the first pending request is reported in the event, though all pending nodes are
     * converted.
     */
    public final void loadPendingContacts() {
        List list = doc.selectNodes("/pendingcontacts/contact");
        List contacts = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            Node contact = (Node) list.get(i);
            contacts.add(XmlDocument.toMap(contact));
        }
        if (!contacts.isEmpty()) {
            instance.fireEvent(EventType.PENDINGCONNECTION, contacts.get(0));
        }
    }    
    
    /**
     * Starts the local HTTP server on the configured port, then classifies reachability: 2 if
     * reachable through the external address and confirmed by the backend, 1 if reachable through
     * `internalIp`, otherwise 0.
     */
    public final void detectPeerType() throws IOException {
        int http = getPort();
        HttpServer.startServer(http);        
        if(checkPort(getPort())){
            peerType = 2;
        }else if(pingRemote(instance.internalIp, getPort(), 2*1000)){
            peerType = 1;
        }else{
            peerType = 0;
        }
    }
    
    public static void closePortMapping(){        
        try {
           HttpServer.stopServer();
        } catch (Exception e) {            
        }
    }
    
    /**
     * A direct request to our own external address must succeed first; only then is the backend
     * asked to confirm the port from outside.
     */
    public final boolean checkPort(int port) {
        boolean r = false;
        r = pingRemote(instance.externalIp, port, 2*1000);
        if(r){
            r = checkExternalPort(instance.externalIp, port);
        }                
        return r;
    }
    
    /**
     * The backend answers with text; only "true" in any case gives true, and errors give false.
     */
    private static boolean checkExternalPort(String ip, int port) {
        try {
            Map headers = new HashMap();
            Map parms = new HashMap();
            parms.put("ip", ip);
            parms.put("port", Integer.toString(port));
            String result = HttpTransport.fetchText("http://www.fileshare.example/be/epr", headers, parms);
            return Boolean.parseBoolean(result);
        } catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Success means only that the request to /eldanex2be/rdx completed without an exception; the
     * reply body is ignored.
     */
    public static boolean pingRemote(String ip, int port, int timeout) {
        try {
            Map headers = new HashMap();
            HashMap parms = new HashMap();
            parms.put("ping", "yes");
            HttpTransport.fetchTextAlt("http://" + ip + ":" + port + "/eldanex2be/rdx", headers, parms);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
    
    public final void setPort(int port){
        setPref("HTTPPORT", Integer.toString(port));
    }
    
    /**
     * Reads HTTPPORT, storing the random default on first use; a non-numeric stored value throws
     * NumberFormatException.
     */
    public final int getPort(){
        return Integer.parseInt(getPref("HTTPPORT", Integer.toString(defaultPort)));
    }
    
    public static String openTag(String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(tag).append(">");
        return sb.toString();
    }
    
    public static String closeTag(String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("</").append(tag).append(">");
        return sb.toString();
    }
    
    /**
     * Returns an empty string for null or blank text, so optional fields simply leave out their
     * element; otherwise it wraps the trimmed text in CDATA.
     */
    public static String cdataTag(String tag, String text) {
        StringBuilder builder = new StringBuilder();
        if (text == null || text.trim().length() <= 0) {
            return builder.toString();
        }
        builder.append("<").append(tag).append("><![CDATA[").append(text.trim()).append("]]><").append("/").append(tag).append(">");
        return builder.toString();
    }
    
    /**
     * Rejects null, values shorter than `min`, and values longer than 32 characters.
     */
    private static void validateField(String prop, String value, int min, int max) throws Exception {
        if (value == null || value.length() < min || value.length() > 32) {
            throw new Exception(prop + " must be between " + min + " and 32");
        }
    }
    
    /**
     * Locks on the shared formatter because `SimpleDateFormat` is not thread-safe.
     */
    public static String formatDate(Date date) {
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    /**
     * Joins items in iteration order with ", ", for example "a, b"; an empty collection gives "".
     */
    public static String joinWithComma(Collection items) {
        StringBuilder text = new StringBuilder();
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            String item = (String) iter.next();
            text.append(item);
            if (iter.hasNext()) {
                text.append(", ");
            }
        }
        return text.toString();
    }
    
    /**
     * Results go into a set, so contacts with the same first name appear once and order is lost.
     */
    public final Collection resolveNames(Collection senders) {
        Collection names = new HashSet(senders.size());
        for (Iterator iter = senders.iterator(); iter.hasNext();) {
            String email = (String) iter.next();
            String fname = getFirstName(email);
            names.add(fname);
        }
        return names;
    }
    
    /**
     * Maps a relative path inside a space onto the space folder: each "/" segment loses forbidden
     * characters and "." or ".." segments are dropped, so "docs/../a:b.txt" becomes "docs/ab.txt".
     * A result outside the folder throws IllegalArgumentException, and parent folders are created.
     */
    public static File getFileForSpace(String subject, String userId, String filePath, String spaceId) {
        String fileName = "";
        if(filePath.contains("/")){
            String[] splits = filePath.split("/");
            for(int i = 0; i < splits.length; i++){
                try{
                    splits[i] = splits[i].replaceAll("[\\/:*?\"<>|%]", "");
                }catch(Exception e){}
            }
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for(int i = 0; i < splits.length; i++){
                if(splits[i].equals(".") || splits[i].equals("..")){
                    continue;
                }
                if(!first){
                    sb.append("/");
                }
                sb.append(splits[i]);
                first = false;
            }
            fileName = sb.toString();
        }else{
            fileName = filePath.replaceAll("[\\/:*?\"<>|%]", "");
        }
        // `userId` here is passed as the owner segment of the folder path.
        File spaceDir = instance.getDownloadFile(userId, subject, spaceId);
        File file = new File(spaceDir, fileName);
        if(!isInsideDir(spaceDir, file)){
            throw new IllegalArgumentException("Invalid file path: " + filePath);
        }
        try{
            file.getParentFile().mkdirs();
        }catch(Exception e){}
        return file;
    }
    
    /**
     * Compares canonical paths, so symlinks and relative steps are resolved; the added separator
     * stops "space2" from matching "space", and a file equal to the folder itself is rejected.
     */
    private static boolean isInsideDir(File dir, File file) {
        try{
            String base = dir.getCanonicalPath();
            if(!base.endsWith(File.separator)){
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }catch(IOException e){
            return false;
        }
    }
    
    /**
     * Builds the HTML notice shown when licenses run low, using the current remaining bandwidth.
     */
    public static String buildUpgradeMessage() {
        StringBuilder message = new StringBuilder();
        message.append("<html>");
        message.append("<b>Oops!</b> Looks like you have only ");
        message.append(FileUtil.formatSize(instance.getRemainingBandwidth()));
        message.append(" left in your licenses.<br>Get more licenses here:http://www.fileshare.example/plans");
        message.append("</html>");
        return message.toString();
    }
    
    /**
     * Maps the client's level to a `java.util.logging` level and writes through the logger; before
     * the first successful login the logger is null and messages are dropped.
     */
    public final void log(String msg, LogLevel level){
        Level lvl = Level.INFO;
        switch(level){
            case FINE:
                lvl = Level.FINE;
                break;
            case INFO:
                lvl = Level.INFO;
                break;
            case WARN:
                lvl = Level.WARNING;
                break;
            case SEVERE:
                lvl = Level.SEVERE;
                break;
            default:
                break;
        }
        if(logger != null) {
            logger.log(lvl, msg);
        }
    } 
}
