/*
 * Runs a single process-wide client that ties together encrypted preferences, a login session with
 * a remote server, a license and quota document, peer messaging and file-transfer bookkeeping.
 * init must be called first: it attaches the DataStore and the backend EldanexService, loads
 * preferences, opens the log file and derives a stable device id, after which connect or login
 * fill the session fields and the XML document that later license, contact and device lookups
 * read. Requests are built as CDATA-wrapped XML fragments through encodeMapEntry and go either
 * straight to a peer's local server (sendMessage) or to the server (postRequest). Most
 * EldanexService methods forward to the backend, some adding file checks, quota charges or events,
 * which reach the registered Callbacks through the TaskScheduler.
 */
package com.torlevel.eldanex.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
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
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Node;

import com.torlevel.eldanex.transfer.Poller;

/**
 * Implements EldanexService itself so callers can use it where the backend is expected; the
 * data-store methods forward to the backend field that init assigns, so calling them before init
 * ends in a NullPointerException.
 */
public final class ClientManager implements EldanexService
{
        static {
                try
                {
                        System.setProperty("", "true");
                }
                catch(Throwable t)
                {
                }
        }
        /**
         * Built eagerly at class load, so the constructor, and with it the event thread, runs
         * before any caller has had a chance to call init.
         */
        private static final ClientManager instance = new ClientManager();
        /**
         * Pattern gives day, abbreviated month, two-digit year and 12-hour time with an AM/PM
         * marker; the license summary, the transfer report and formatDate all share this one
         * static instance.
         */
        private static final SimpleDateFormat DATEFORMAT=new SimpleDateFormat("dd MMM yy, h:mm a");
        /**
         * Supplies the storage directory, the local database and file helpers; assigned by init
         * and null until then, which is why savePreferences checks it.
         */
        private DataStore environment;
        /**
         * Delegation target for the EldanexService methods; assigned by init.
         */
        private EldanexService backend;
        
        /**
         * Background poller created in purgeAll and stopped by purgeAll or shutdownPoll; null
         * whenever no poller is running.
         */
        private Poller pollThread;

        /**
         * Last server response accepted as current state: login, refreshLicense,
         * flushPendingRequests, sendReminderEmail, setContactStatus and setContactAllowed replace
         * it. License, contact, device and pending-connection lookups all read from it, so they
         * fail or fall back to defaults until the first login has stored a response.
         */
        private XmlDocument document;
        /**
         * Set only by a successful login and cleared by a failed login or by logout; purgeAll uses
         * it to decide whether to reconnect.
         */
        private boolean loggedIn=false;
        /**
         * Lower-cased, trimmed address of the logged-in user; left package-visible so the static
         * helpers at the end of the class can read it through the manager argument.
         */
        String userEmail;
        private String userKey;
        /**
         * Password of the last successful login; connect reuses it to log in again and purgeAll
         * passes it to openDatabase.
         */
        private String password2;
        /**
         * Holds one Callback per EventType; addListener replaces any earlier callback for the same
         * type.
         */
        private final Map listeners=new HashMap();
        /**
         * Result of the HTTP address lookup in detectDeviceId; falls back to localIp or an empty
         * string when the reply fails the format check.
         */
        private String publicIp;
        /**
         * Last IPv4 address found on an up, non-loopback interface that is neither link-local nor
         * site-local; copied from publicIp when no such address exists.
         */
        private String localIp;
        /**
         * Device id used in every request; taken from the DEVICE_ID preference when one is stored,
         * otherwise freshly derived and stored.
         */
        String deviceId2;
        /**
         * Preference tree kept in memory and written, encrypted, to the "prefs" file in the
         * storage directory by savePreferences.
         */
        private XmlDocument preferences;
        /**
         * Delivers queued events to callbacks; its thread is started by the constructor.
         */
        private TaskScheduler dispatcher = new TaskScheduler();
        /**
         * 0 when the local server cannot be reached, 1 when it answers on the local address, 2
         * when it is also reachable from the public address; set by startClient, sent at login,
         * and mapped to "SUPER" or "BASIC" in purgeAll.
         */
        private byte connectionLevel=0;
        /**
         * Starts as the defaultDeviceName constant of the interface; sent at login and with every
         * progress report, and public so the caller can rename the device.
         */
        public String deviceName=defaultDeviceName;
        /**
         * Fallback map that pickMap returns when no device matches; it holds DEVICE_ID "default"
         * and is returned as the same object each time.
         */
        private final Map defaults=new HashMap();
        /**
         * sendMessage does nothing while this is false.
         */
        private boolean enabled=true;
        /**
         * Synchronize file processing
         */
        private final Object fileLock=new Object();
        /**
         * List of files pending progress notification to peer
         */
        private Map pendingFiles=Collections.synchronizedMap(new HashMap());
        
        /**
         * Comparator used by sortContacts; it gets this manager so it can consult client state
         * while comparing.
         */
        private Comparator contactComparator=new MessageComparator(this);
        /**
         * Guards startPolling so later calls do not start another ContactSyncThread;
         * resetPollingFlag clears it.
         */
        boolean pollingStarted=false;
        /**
         * Stays null if the log file cannot be opened in init, in which case log drops every
         * message.
         */
        private Logger logger=null;
        /**
         * Caches loggers by name so retrieveLogger attaches a FileHandler only the first time a
         * name is requested.
         */
        private Map loggers=new HashMap();
        /**
         * Protected so that only the eager singleton and subclasses or same-package code can build
         * instances; preferences cannot be loaded yet because no DataStore is attached.
         */
        protected ClientManager()
        {
                System.currentTimeMillis();
                // Seeds the fallback device map that pickMap returns when a user has no known
                // device.
                defaults.put(DEVICE_ID, "default");
                // The event thread starts with the singleton, so events scheduled before init are
                // still processed.
                dispatcher.start();
        }
        /**
         * Determine the unique id of this device from its network interfaces
         * or, failing that, from system properties. The id is saved as part of
         * preferences so that it stays the same across application sessions.
         */
        private void detectDeviceId()
        {
                // A sorted set keeps the concatenated hardware addresses independent of the order
                // in which the platform lists interfaces, so the derived id is the same on every
                // run of an unchanged machine.
                Set set=new TreeSet();
                try
                {
                        // If listing the interfaces throws, the outer catch leaves the set empty
                        // and the property-based fallback below builds the id instead.
                        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                        while (en.hasMoreElements()) {
                                // Each interface has its own try, so an interface that throws is
                                // skipped without ending the scan.
                                try
                                {
                                        NetworkInterface nif = en.nextElement();
                                        // Interfaces without a hardware address, such as many
                                        // loopback or tunnel interfaces, return null here and are
                                        // skipped by the length test below.
                                        byte[] mac=nif.getHardwareAddress();
                                        StringBuilder sb = new StringBuilder();
                                        if(mac!=null&&mac.length>1)
                                        {
                                                // Walks every byte of the hardware address, passing
                                                // a dash as the separator argument for all bytes
                                                // except the last.
                                                for (int i = 0; i < mac.length; i++) {
                                                        sb.append(String.format("", mac[i], (i < mac.length - 1) ? "-" : ""));
                                                }                
                                        }
                                        if(sb.length()>0&&!set.contains(sb.toString()))
                                        {
                                                set.add(sb.toString());
                                        }
                                        // Only interfaces that are up and are not loopback are
                                        // consulted for localIp.
                                        if(nif.isUp()&&!nif.isLoopback())
                                        {
                                                Enumeration<InetAddress> addresses = nif.getInetAddresses();
                                                while(addresses.hasMoreElements())
                                                {
                                                        InetAddress nb=addresses.nextElement();
                                                        try
                                                        {
                                                                if (nb instanceof Inet4Address)
                                                                {
                                                                        // Skips 169.254.x.x link-local and the private 10/8,
                                                                        // 172.16/12 and 192.168/16 ranges; every later match
                                                                        // overwrites localIp, so the last qualifying address
                                                                        // found wins.
                                                                        if(!nb.isLinkLocalAddress()&&!nb.isSiteLocalAddress())
                                                                        {
                                                                                localIp=nb.getHostAddress();
                                                                        }                
                                                                }                
                                                        }
                                                        catch(Exception ce)
                                                        {
                                                        }
                                                }
                                        }
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                }
                catch(Exception ce)
                {
                }
                StringBuilder sb=new StringBuilder();
                // With no hardware address available, the id is derived from the host name,
                // working and home directories, user name, OS and JVM properties; each of the
                // first four has its own try so one failing lookup does not lose the rest.
                if(set.isEmpty())
                {
                        try
                        {
                                sb.append(InetAddress.getLocalHost().getHostName());
                        }
                        catch(Exception ce)
                        {
                        }
                        try
                        {
                                if(System.getProperty("user.dir")!=null)
                                {
                                        sb.append(System.getProperty("user.dir"));
                                }
                        }
                        catch(Exception ce)
                        {
                        }
                        try
                        {
                                if(System.getProperty("user.home")!=null)
                                {
                                        sb.append(System.getProperty("user.home"));
                                }
                        }
                        catch(Exception ce)
                        {
                        }
                        try
                        {
                                if(System.getProperty("user.name")!=null)
                                {
                                        sb.append(System.getProperty("user.name"));
                                }
                        }
                        catch(Exception ce)
                        {
                        }
                        // These lookups are outside any try; a missing property is appended as the
                        // text "null" rather than skipped.
                        sb.append(System.getProperty("os.arch")).append(System.getProperty("os.name")).append(System.getProperty("os.version"));
                        sb.append(System.getProperty("java.vm.name")).append(System.getProperty("java.vm.version")).append(System.getProperty("java.vm.vendor")).append(System.getProperty("java.home"));
                }
                else
                {
                        // Joins the sorted hardware-address strings with no separator.
                        for(Iterator it=set.iterator(); it.hasNext(); )
                        {
                                sb.append(it.next());
                        }
                }
                try
                {
                        // If the lookup throws, publicIp keeps its previous value, which is null
                        // on the first run.
                        publicIp=HttpUtil.getWithParams("", new HashMap(), new HashMap());
                        if(!publicIp.matches(""))
                        {
                                publicIp=localIp==null?"":localIp;
                        }
                }
                catch(Exception ce)
                {
                }
                // When no qualifying interface address was found, the public address, possibly
                // null, stands in for the local one.
                if(localIp==null)
                {
                        localIp=publicIp;
                }
                // Last resort so the name-based UUID below still has input when nothing else was
                // gathered.
                if(sb.length()<=0)
                {
                        sb.append(publicIp).append(localIp);
                }
                // nameUUIDFromBytes builds an MD5-based type 3 UUID, so the same input text gives
                // the same id on every call.
                String dev=UUID.nameUUIDFromBytes(sb.toString().getBytes()).toString();
                // getPreference stores an empty value when the key is missing, so a first run sees
                // length 0 and saves the fresh id; later runs keep the stored id even if the
                // hardware changes. The new value sits only in memory until savePreferences runs,
                // which connect and login do.
                if(getPreference(DEVICE_ID, "").length()==0)
                {
                        setPreference(DEVICE_ID, dev);
                        deviceId2=dev;
                }
                else
                {
                        deviceId2=getPreference(DEVICE_ID, dev);
                }                
        }
        /**
         * Initialize and return the singleton ClientManager.
         * @return instance
         */
        public static ClientManager init(DataStore environment, EldanexService backend)
        {
                // Calling init again rebinds the same instance to the new environment and backend
                // and reloads preferences.
                instance.environment=environment;
                instance.backend=backend;
                // Must come before getStorageDir, which reads the STORAGE_DIR preference and
                // stores its default when missing.
                instance.loadPreferences();
                
                File logDir=instance.getStorageDir();
                try
                {
                        // A failure to create the log file is caught; logger then stays null and
                        // log silently drops messages.
                        instance.logger=instance.retrieveLogger(logDir, "eldanex");
                        instance.logger.setLevel(LOG_LEVEL);
                }
                catch(Exception ce)
                {
                }
                
                try
                {
                        // Failures are swallowed so init still returns the instance; device fields
                        // may then stay null until connect runs detectDeviceId again.
                        instance.detectDeviceId();
                }
                catch(Exception ce)
                {
                }
                return instance;
        }
        public static ClientManager getInstance()
        {
                return instance;
        }
        private void loadPreferences()
        {
                try
                {
                        // With no environment this throws, the outer catch swallows it, and the
                        // current preferences object is left unchanged.
                        File dir=environment.getStorageDir();
                        File f=new File(dir, "prefs");
                        try
                        {
                                if(f.exists())
                                {
                                        // An existing file is decrypted by
                                        // StreamUtils.decryptStream and parsed as XML; any failure
                                        // falls through to the older-encoding attempt.
                                        preferences=new XmlDocument(StreamUtils.decryptStream(new FileInputStream(f), ""));
                                }
                                else
                                {
                                        // A missing file gets an empty preferences root and is
                                        // written at once so the file exists on the next start.
                                        preferences=new XmlDocument("<?xml version=\"1.0\"?><preferences></preferences>");
                                        savePreferences();
                                }
                        }
                        catch(Exception ce)
                        {
                                try
                                {
                                        /**
                                         * Fall back to the older encoding.
                                         */
                                        preferences=new XmlDocument(StreamUtils.xorWithKey(StreamUtils.readAllBytes(new FileInputStream(f)), ""));
                                }
                                catch(Exception ce2)
                                {
                                        // When neither decoding works the unreadable file is
                                        // deleted and an empty tree is used in memory; it is
                                        // written again on the next savePreferences.
                                        try
                                        {
                                                if(f.exists())
                                                {
                                                        f.delete();
                                                        preferences=new XmlDocument("<?xml version=\"1.0\"?><preferences></preferences>");
                                                }
                                        }
                                        catch(Exception ce3)
                                        {
                                        }
                                }
                        }
                        finally
                        {
                                // Runs on every path, including after a failure: it records the
                                // current public address in the tree, which is still null when
                                // init loads preferences because detectDeviceId runs afterwards,
                                // but holds the detected value when connect reloads.
                                preferences.setText("", PUBLIC_IP, instance.publicIp);
                        }
                }
                catch(Exception ce)
                {
                }
        }
        private void savePreferences()
        {
                try
                {
                        // Does nothing before init has attached an environment.
                        if(environment!=null)
                        {
                                File dir=environment.getStorageDir();
                                File f=new File(dir, "prefs");
                                // Opens the file for overwrite, so the whole tree is written each
                                // time rather than changes being appended.
                                FileOutputStream fos=new FileOutputStream(f);
                                StreamUtils.writeEncrypted(fos, instance.preferences.toString(), "");
                                fos.close();
                        }
                }
                catch(Throwable ce)
                {
                }
        }
        /**
         * Retrieve specified preference. If specified preference is not
         * found then return default value. New preference is set if default value
         * is returned. 
         * @param name of preference
         * @param defaultValue to be returned
         * @return value of specified preference or default value
         */
        public final String getPreference(String name, String defaultValue)
        {
                try
                {
                        // The name is used directly as an XPath under the root, so it must be a
                        // valid element name; otherwise the catch returns the default without
                        // storing it.
                        if(preferences.selectNode("/"+name)==null)
                        {
                                // A missing preference is created with the default, so the first
                                // default passed for a name becomes its stored value;
                                // getRandomPort depends on this to keep the same port across calls
                                // and runs.
                                preferences.ensureNode("/"+name);
                                preferences.setText("", name, defaultValue);
                                return defaultValue;
                        }
                        // An existing node's text is returned even when it is empty, so the
                        // default only applies to missing names.
                        return preferences.getText("/"+name);
                }
                catch(Exception ce)
                {
                }
                return defaultValue;
        }
        /**
         * Set the specified preference.
         * @param name of preference
         * @param value to be saved
         */
        public final void setPreference(String name, String value)
        {
                try
                {
                        // Creates the node first so setText has a target; like getPreference, this
                        // changes only the in-memory tree and callers must call savePreferences to
                        // persist it.
                        if(preferences.selectNode("/"+name)==null)
                        {
                                preferences.ensureNode("/"+name);
                        }
                        preferences.setText("", name, value);
                }
                catch(Exception ce)
                {
                }
        }
        /**
         * Detect the device, save and reload preferences if needed and log in again
         * with the stored credentials.
         * @return true if logged in
         * @throws Exception
         */
        public final synchronized boolean connect() throws Exception
        {
                // Detects the device again on every call so changed network addresses are picked
                // up before logging in.
                detectDeviceId();
                // Saves first so in-memory changes, such as a newly stored device id, are on disk
                // before a reload could replace the tree.
                savePreferences();
                if(!loggedIn)
                {
                        // Reloads preferences only while logged out.
                        loadPreferences();
                }
                // userEmail and password2 are set only by a successful login, so a first connect
                // passes nulls; login then fails on email.trim, clears loggedIn and rethrows.
                return login(userEmail, password2);
        }
        public final synchronized boolean login(String email, String password) throws Exception
        {
                try
                {
                        email=email.trim().toLowerCase();
                        StringBuilder sb=new StringBuilder();
                        // encodeMapEntry omits entries with a null or blank value, so absent
                        // settings do not reach the server at all.
                        sb.append(encodeMapEntry(EMAIL, email));
                        sb.append(encodeMapEntry(PASSWORD, password));
                        // Each preference read here stores its default when missing, so the first
                        // login fixes these flags in preferences.
                        sb.append(encodeMapEntry(LOGIN_FLAG, getPreference(LOGIN_FLAG, Boolean.toString(true))));
                        sb.append(encodeMapEntry(ALLOW_WEB_DROP, getPreference(ALLOW_WEB_DROP, Boolean.toString(false))));
                        sb.append(encodeMapEntry(LOGIN_OPTION, getPreference(LOGIN_OPTION, Boolean.toString(true))));
                        // Sends the persisted listening port, the same one startClient uses for
                        // the local server.
                        sb.append(encodeMapEntry(PORT, Integer.toString(getRandomPort())));
                        sb.append(encodeMapEntry(DEVICE_STATUS, STATUS_ACTIVE));
                        // Fixed version numbers 3.3 and 3.0 are reported under LOCAL_VERSION and
                        // BACKEND_VERSION.
                        sb.append(encodeMapEntry(LOCAL_VERSION, Double.toString(3.3)));
                        sb.append(encodeMapEntry(BACKEND_VERSION, Double.toString(3.0)));
                        sb.append(encodeMapEntry(CONNECTION_LEVEL, Byte.toString(connectionLevel)));
                        sb.append(encodeMapEntry(DEVICE_NAME, deviceName));
                        sb.append(encodeMapEntry(WEB_PICKUP_URL, getPreference(WEB_PICKUP_URL, "")));
                        sb.append(encodeMapEntry(LOGIN_PREFERENCE, getPreference(LOGIN_PREFERENCE, Boolean.toString(true))));
                        appendDeviceInfo(sb);
                        appendCounts(sb);
                        // postRequest appends SENDER and SENDER_DEVICE after these entries; before
                        // the first successful login the sender entry is empty and therefore
                        // omitted.
                        String s=postRequest("", sb.toString());
                        // The response replaces document even when it reports a failure, so
                        // license and contact lookups then read the failure response.
                        document=new XmlDocument(s);
                        if(document.getText("/"+EldanexService.RESPONSE_STATUS).equalsIgnoreCase(EldanexService.STATUS_SUCCESS))
                        {
                                loggedIn=true;
                                userEmail=email;
                                this.password2=password;
                                // The key combines the normalized email with the device id set by
                                // detectDeviceId.
                                userKey=userEmail+"#"+deviceId2;
                                setPreference(EMAIL, userEmail);
                                // The password is stored in the encrypted preferences so connect
                                // can log in again after a restart.
                                setPreference(PASSWORD, password);
                                savePreferences();
                        }
                        else
                        {
                                loggedIn=false;
                                // The server's message text becomes the exception message shown to
                                // the caller.
                                throw new Exception(document.getText("/"+RESPONSE_MESSAGE));
                        }
                }
                catch(Exception ce)
                {
                        loggedIn=false;
                        throw ce;
                }
                return loggedIn;
        }
        private void appendDeviceInfo(StringBuilder sb)
        {
                // A null device id makes encodeMapEntry drop this entry.
                sb.append(encodeMapEntry(DEVICE_ID, deviceId2));
                if(publicIp!=null)
                {
                        sb.append(encodeMapEntry(PUBLIC_IP, publicIp));
                }
                if(localIp!=null)
                {
                        sb.append(encodeMapEntry(LOCAL_IP, localIp));
                }
                try
                {
                        // Each group of system properties sits in its own try so a
                        // SecurityException drops only that group.
                        sb.append(encodeMapEntry(OS_NAME, System.getProperty("os.name")));
                        sb.append(encodeMapEntry(OS_VERSION, System.getProperty("os.version")));
                }
                catch(Throwable ce)
                {
                }
                try
                {
                        sb.append(encodeMapEntry(JVM_INFO, System.getProperty("java.vm.name")+"-"+System.getProperty("java.vm.version")+"-"+System.getProperty("java.vm.vendor")));
                        sb.append(encodeMapEntry(OS_USER, System.getProperty("user.name")));
                }
                catch(Throwable ce)
                {
                }
                try
                {
                        File dir=getStorageDir();
                        // Reports the free bytes of the configured storage directory.
                        sb.append(encodeMapEntry(FREE_SPACE, Long.toString(dir.getFreeSpace())));
                }
                catch(Throwable ce)
                {
                }
        }
        private void appendCounts(StringBuilder sb)
        {
                try
                {
                        // Unparsable counters are skipped; counters of zero or less are not sent
                        // at all.
                        int fupc=Integer.parseInt(getPreference(EldanexService.UPLOAD_COUNT, Integer.toString(0)));
                        if(fupc>0)
                        {
                                sb.append(encodeMapEntry(EldanexService.UPLOAD_COUNT, Integer.toString(fupc)));
                        }
                }
                catch(Exception ce)
                {
                }
                try
                {
                        int fdwc=Integer.parseInt(getPreference(EldanexService.DOWNLOAD_COUNT, Integer.toString(0)));
                        if(fdwc>0)
                        {
                                sb.append(encodeMapEntry(EldanexService.DOWNLOAD_COUNT, Integer.toString(fdwc)));
                        }
                }
                catch(Exception ce)
                {
                }
                try
                {
                        // The received flag is sent only when true; its absence means false.
                        boolean recd=Boolean.parseBoolean(getPreference(EldanexService.RECEIVED_FLAG, Boolean.toString(false)));
                        if(recd)
                        {
                                sb.append(encodeMapEntry(EldanexService.RECEIVED_FLAG, Boolean.toString(true)));
                        }
                }
                catch(Exception ce)
                {
                }
        }
        public final synchronized void registerCallbacks(Callback udc)
        {
                // The same callback is registered for 15 event types, replacing any earlier
                // registrations; CONTACTSTATUSCHANGED is not among them, so its events are dropped
                // unless a listener is added for it separately.
                addListener(EventType.CONNECTIONSTATUSCHANGED, udc);
                addListener(EventType.FILERECEIVED, udc);
                addListener(EventType.FILESENT, udc);
                addListener(EventType.QUOTAFINISHED, udc);
                addListener(EventType.XFERPROGRESSCHANGED, udc);
                addListener(EventType.XFERENDED, udc);
                addListener(EventType.SPACECHANGED, udc);
                addListener(EventType.MESSAGE, udc);
                addListener(EventType.PENDINGCONNECTION, udc);
                addListener(EventType.LICENSEREFRESHED, udc);
                addListener(EventType.PROBLEM, udc);
                addListener(EventType.ACCOUNTDEACTIVATED, udc);
                addListener(EventType.FORCELOGOUT, udc);
                addListener(EventType.CHECKUPDATE, udc);
                addListener(EventType.NOTIFY, udc);
        }
        /**
         * Reconnect if needed, open the local store and start the background threads.
         */
        @Override
        public final synchronized void purgeAll()
        {
                // Stops any previous poller without waiting for it, unlike shutdownPoll which
                // joins.
                if(pollThread!=null)
                {
                        pollThread.shutdown();
                        pollThread=null;
                }
                if(!loggedIn)
                {
                        try
                        {
                                // A failed reconnect is rethrown unchecked, so callers of purgeAll
                                // see a RuntimeException rather than a checked one.
                                connect();
                        }
                        catch(Exception ce)
                        {
                                throw new RuntimeException(ce);
                        }
                }
                // Stops here if the session is still not logged in.
                if(!loggedIn)
                {
                        return;
                }
                try
                {
                        // The local database is opened with the session credentials, so this needs
                        // a completed login.
                        environment.openDatabase(userEmail, password2);
                        // Forwards to the backend's purgeAll.
                        backend.purgeAll();
                        // Level 2, the publicly reachable case set by startClient, is reported as
                        // "SUPER"; any other level as "BASIC".
                        if(connectionLevel==2)
                        {
                                dispatchEventQueued(EventType.CONNECTIONSTATUSCHANGED, "SUPER");
                        }
                        else
                        {
                                dispatchEventQueued(EventType.CONNECTIONSTATUSCHANGED, "BASIC");
                        }
                        // A new poller is started after each successful open; startPolling below
                        // runs at most once per pollingStarted cycle.
                        pollThread = new Poller();
                        pollThread.start();
                        startPolling();
                }
                catch(Exception ce)
                {
                        // Any failure while opening the store or starting threads is reported to
                        // the GUI as "OFFLINE".
                        dispatchEventQueued(EventType.CONNECTIONSTATUSCHANGED, "OFFLINE");
                }
                // Runs whether or not the store opened, at minimum priority so startup work yields
                // to the GUI and transfers.
                Thread thread=new StartupThread(this);
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
        }
        public final boolean isEnabled()
        {
                return enabled;
        }
        public final synchronized void shutdownPoll()
        {
                try
                {
                        // A null poller throws here and the catch skips the rest; otherwise the
                        // caller waits up to 60 seconds for the poller to end.
                        pollThread.shutdown();
                        pollThread.join(60000);
                        pollThread=null;
                }
                catch(Exception ce)
                {
                }
                // Closes HTTP connections even when stopping the poller failed.
                HttpUtil.closeAll();
        }
        /**
         * Shutdown the client. This will cause client to logout from the
         * server, notify the active devices and close the datastore environment.
         */
        public final synchronized void logout()
        {
                // Order matters: polling stops first so no new work is queued, pending progress is
                // flushed while the session identity is still set, preferences are saved, and only
                // then is the session marked logged out.
                shutdownPoll();
                flushPendingRequests();
                savePreferences();
                loggedIn=false;
                try
                {
                        // The server is told about the logout together with the current upload and
                        // download counters.
                        if(userEmail!=null)
                        {
                                StringBuilder sb=new StringBuilder();
                                appendCounts(sb);
                                sb.append(encodeMapEntry(EMAIL, userEmail));
                                postRequest("", sb.toString());
                        }
                }
                catch(Exception ce)
                {
                }
                try
                {
                        // Every other device marked active gets a message of type "17"; a single
                        // try wraps the loop, so an exception from one contact, such as a missing
                        // DEVICE_STATUS, ends the loop for the remaining ones.
                        for(Iterator it=getContacts().iterator(); it.hasNext(); )
                        {
                                Map m=(Map)it.next();
                                if(((String)m.get(DEVICE_STATUS)).equalsIgnoreCase(STATUS_ACTIVE))
                                {
                                        sendMessage((String)m.get(EldanexService.EMAIL), (String)m.get(DEVICE_ID), "17", "<empty/>");
                                }
                        }
                }
                catch(Exception ce)
                {
                }
                try
                {
                        // Closes the DataStore after the messages above, since getContacts reads
                        // the document and not the store.
                        environment.close();
                }
                catch(Exception ce)
                {
                }
                try
                {
                        HttpServer.stopServer();
                }
                catch(Exception ce)
                {
                }
        }
        /**
         * Returns true or throws; any response status other than "error" counts as success.
         */
        public final boolean register(String firstName, String lastName, String email, String password, String answer, String reminder) throws Exception
        {
                // A null email throws before any check because this line is outside a try.
                email=email.trim().toLowerCase();
                // checkLength throws with a readable message when a value is null or shorter than
                // its minimum.
                checkLength("First Name", firstName, 2, 32);
                checkLength("Last Name", lastName, 2, 32);
                checkLength("Password", password, 4, 32);
                checkLength("Reminder Answer", password, 2, 32);
                if(!email.matches(""))
                {
                        throw new Exception("Email is invalid");
                }
                StringBuilder sb=new StringBuilder();
                sb.append(encodeMapEntry(EMAIL, email));
                sb.append(encodeMapEntry(PASSWORD, password));
                sb.append(encodeMapEntry(FIRST_NAME, firstName));
                sb.append(encodeMapEntry(LAST_NAME, lastName));
                sb.append(encodeMapEntry(ANSWER, answer));
                sb.append(encodeMapEntry(REMINDER, reminder));
                appendDeviceInfo(sb);
                // The request carries the device description from appendDeviceInfo as well as the
                // account fields.
                String response=postRequest("", sb.toString());
                XmlDocument xd=new XmlDocument(response);
                String status=xd.getText("/"+EldanexService.RESPONSE_STATUS);
                String msg=xd.getText("/"+RESPONSE_MESSAGE);
                if(status.equalsIgnoreCase("error"))
                {
                        throw new Exception(msg);
                }
                else
                {
                        // On success the credentials are remembered so the next connect can log in
                        // without asking.
                        setPreference("REMEMBER", Boolean.toString(true));
                        setPreference(EldanexService.EMAIL, email);
                        setPreference(EldanexService.PASSWORD, password);
                        savePreferences();
                }
                return true;
        }
        public final boolean changeAccount(String email, String password, String answer, String reminder, boolean change) throws Exception
        {
                // Unlike register and login, the email is sent as given, without trimming or
                // lower-casing.
                StringBuilder sb=new StringBuilder();
                sb.append(encodeMapEntry(EMAIL, email));
                sb.append(encodeMapEntry(PASSWORD, password));
                sb.append(encodeMapEntry(ANSWER, answer));
                sb.append(encodeMapEntry(REMINDER, reminder));
                sb.append(encodeMapEntry(CHANGE_FLAG, Boolean.toString(change)));
                // Only an "error" status fails; any other status returns true.
                String response=postRequest("", sb.toString());
                XmlDocument xd=new XmlDocument(response);
                String status=xd.getText("/"+EldanexService.RESPONSE_STATUS);
                String msg=xd.getText("/"+RESPONSE_MESSAGE);
                if(status.equalsIgnoreCase("error"))
                {
                        throw new Exception(msg);
                }
                return true;
        }
        /**
         * Update license information in local license document. The method
         * will fire an event so that updated information can be displayed on the GUI.
         */
        public final boolean refreshLicense(String transactionId)
        {
                try
                {
                        StringBuilder sb=new StringBuilder();
                        sb.append(encodeMapEntry(EMAIL, userEmail));
                        sb.append(encodeMapEntry(TRANSACTION_ID, transactionId));
                        // The response is read in two layers: the outer status says whether the
                        // request was handled, and its message field carries a second XML document
                        // with the license data.
                        String response=postRequest("", sb.toString());
                        XmlDocument xd=new XmlDocument(response);
                        String status=xd.getText("/"+EldanexService.RESPONSE_STATUS);
                        String msg=xd.getText("/"+RESPONSE_MESSAGE);
                        if(status.equalsIgnoreCase("error"))
                        {
                                return false;
                        }
                        // The inner document replaces document, and LICENSEREFRESHED fires, only
                        // when its own status is success; the method still returns true otherwise.
                        xd=new XmlDocument(msg);
                        status=xd.getText("/"+EldanexService.RESPONSE_STATUS);
                        if(status.equalsIgnoreCase(EldanexService.STATUS_SUCCESS))
                        {
                                document=xd;
                                dispatchEventQueued(EventType.LICENSEREFRESHED, "");
                        }
                        return true;
                }
                catch(Exception ce)
                {
                }
                return false;
        }
        /**
         * Plain concatenation without separators, so ("ab", "c") and ("a", "bc") in the same
         * positions give equal results; nulls are appended as "null".
         */
        public static String joinParts(String userKey, String senderEmail, String senderEbinder, String receiverEmail, String receiverEbinder, String subject)
        {
                StringBuilder sb=new StringBuilder();
                sb.append(userKey);
                sb.append(senderEmail);
                sb.append(senderEbinder);
                sb.append(receiverEmail);
                sb.append(receiverEbinder);
                sb.append(subject);
                return sb.toString();
        }
        /**
         * Same concatenation as joinParts, turned into a name-based UUID, so equal inputs always
         * give the same id.
         */
        public static String hashParts(String userKey, String senderEmail, String senderEbinder, String receiverEmail, String receiverEbinder, String subject)
        {
                StringBuilder sb=new StringBuilder();
                sb.append(userKey);
                sb.append(senderEmail);
                sb.append(senderEbinder);
                sb.append(receiverEmail);
                sb.append(receiverEbinder);
                sb.append(subject);
                return UUID.nameUUIDFromBytes(sb.toString().getBytes()).toString();
        }
        /**
         * Envelope for peer messages: header fields are CDATA entries, while data is inserted
         * unescaped between the DATA tags and must already be a well-formed XML fragment.
         */
        private static String buildRequestXml(String senderEmail, String senderDevice, String receiverEmail, String receiverDevice, String messageType, String data)
        {
                StringBuilder sb=new StringBuilder();
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(EldanexService.REQUEST_OPEN);
                sb.append(encodeMapEntry(MESSAGE_TYPE, messageType));
                sb.append(encodeMapEntry(SENDER, senderEmail));
                sb.append(encodeMapEntry(SENDER_DEVICE, senderDevice));
                // A null or empty receiver device, as with notifyPeer, is simply omitted from the
                // envelope.
                sb.append(encodeMapEntry(RECEIVER, receiverEmail));
                sb.append(encodeMapEntry(RECEIVER_DEVICE, receiverDevice));
                sb.append(EldanexService.DATA_OPEN).append(data).append(EldanexService.DATA_CLOSE).append(EldanexService.REQUEST_CLOSE);
                return sb.toString();
        }
        /**
         * Entries come out in the map's iteration order; keys and values must be Strings, and
         * entries with blank values are dropped by encodeMapEntry.
         */
        public static String encodeMap(Map m)
        {
                StringBuilder sb=new StringBuilder();
                for(Iterator it=m.keySet().iterator(); it.hasNext(); )
                {
                        String key=(String)it.next();
                        String value=(String)m.get(key);
                        sb.append(encodeMapEntry(key, value));
                }
                return sb.toString();
        }
        public final void notifyPeer(String us, String msgType, String data)
        {
                // With no device given, findDeviceNode receives null, String.replace throws, and
                // getField returns an empty string, so the connection level parses to 0 and no
                // direct URL is built.
                sendMessage(us, null, msgType, data);
        }
        /**
         * Send the specified message type and data to specified user on the specified
         * device.
         * @param us user to be notified
         * @param dev device to be notified
         * @param msgType message type
         * @param data payload
         */
        public final void sendMessage(String us, String dev, String msgType, String data)
        {
                // Skips messages to this very device; the check runs outside any try, so a null
                // recipient email throws to the caller.
                if(us.equalsIgnoreCase(userEmail)&&deviceId2.equalsIgnoreCase(dev))
                {
                        return;
                }
                if(enabled)
                {
                        try
                        {
                                String itemId;
                                // The item id is "email#device" when a device is given, otherwise
                                // just the email; deriveId turns it into the request id, so every
                                // message to the same target carries the same id.
                                if(dev!=null&&dev.length()!=0)
                                {
                                        itemId=us+"#"+dev;
                                }
                                else
                                {
                                        itemId=us;
                                }
                                Map m=new HashMap();
                                m.put(ITEM_ID, itemId);
                                byte conLvl=0;
                                try
                                {
                                        // An unknown or unparsable peer level counts as 0.
                                        conLvl=Byte.parseByte(getField(us, dev, CONNECTION_LEVEL));
                                }
                                catch(Exception ce)
                                {
                                }
                                String ecUrl="";
                                // Level 1, or level 2 for a peer flagged as on the same network,
                                // goes to the peer's local address; level 2 otherwise goes to its
                                // public address; any other level leaves the direct URL empty.
                                if(conLvl==1||(conLvl==2&&isLanPeer(us, dev)))
                                {
                                        /**
                                         * Send to the peer's local address
                                         */
                                        ecUrl="http://"+getField(us, dev, LOCAL_IP)+":"+getField(us, dev, PORT)+"/eldanex/x/pm";
                                }
                                else if(conLvl==2)
                                {
                                        /**
                                         * Send to the peer's public address
                                         */
                                        ecUrl="http://"+getField(us, dev, PUBLIC_IP)+":"+getField(us, dev, PORT)+"/eldanex/x/pm";
                                }
                                try
                                {
                                        HttpUtil.postData(ecUrl, m, buildRequestXml(userEmail, deviceId2, us, dev, msgType, data), deriveId(itemId));
                                }
                                catch(Exception ce)
                                {
                                        /**
                                         * If the direct connection fails then reset the level and use the default route
                                         */
                                        setField(us, dev, CONNECTION_LEVEL, Byte.toString((byte)0));
                                        // If this second post also throws, the outer catch
                                        // swallows it and the upload counter below is not
                                        // incremented.
                                        HttpUtil.postData("", m, buildRequestXml(userEmail, deviceId2, us, dev, msgType, data), deriveId(itemId));
                                }
                                // Messages of type "7" increase the UPLOAD_COUNT preference by
                                // one; the change stays in memory until the next save.
                                if(msgType.equalsIgnoreCase("7"))
                                {
                                        incrementCounter(EldanexService.UPLOAD_COUNT, 1);
                                }
                        }
                        catch(Exception ce)
                        {
                        }
                }
        }
        public static String deriveId(String discriminator)
        {
                // Deterministic: the same discriminator always yields the same UUID, for example
                // the same "email#device" item id.
                return UUID.nameUUIDFromBytes(discriminator.getBytes()).toString();
        }
        public final void incrementCounter(String group, int inc)
        {
                // Reads the stored counter, treating a missing or unparsable value as 0, and
                // stores the value plus one; the change is in memory only until savePreferences.
                int count=0;
                try
                {
                        count=Integer.parseInt(getPreference(group, Integer.toString(0)));
                }
                catch(Exception ce)
                {
                }
                count++;
                setPreference(group, Integer.toString(count));
        }
        public final String postRequest(String module, String data) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException
        {
                // The caller's entries come first and the sender identity is appended after them,
                // inside the server request tags.
                StringBuilder xml=new StringBuilder();
                xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                xml.append(EldanexService.SERVER_REQUEST_OPEN);
                xml.append(data);
                xml.append(encodeMapEntry(SENDER, userEmail));
                xml.append(encodeMapEntry(SENDER_DEVICE, deviceId2));
                xml.append(EldanexService.SERVER_REQUEST_CLOSE);
                HashMap m=new HashMap();
                m.put("", module);
                // The target is a fixed prefix followed by the module name, and the request id is
                // a name-based UUID of a constant, so it is identical for every server request.
                return HttpUtil.postData(""+module, m, xml.toString(), UUID.nameUUIDFromBytes("".getBytes()).toString());
        }
        /**
         * Ask every enabled device of the specified user, that is not currently
         * receiving, to resend the messages of the last 7 days.
         * @param us user email
         */
        public final void resendTo(String us)
        {
                // Reads the user's devices from the server document, not from the local store.
                List l=queryDevices(us);
                for(Iterator it=l.iterator(); it.hasNext(); )
                {
                        try
                        {
                                Map m=(Map)it.next();
                                /**
                                 * Skip this device of this user
                                 */
                                if(((String)m.get(EldanexService.DEVICE_ID)).equalsIgnoreCase(deviceId2)&&((String)m.get(EldanexService.EMAIL)).equalsIgnoreCase(userEmail))
                                {
                                        continue;
                                }
                                /**
                                 * Only enabled devices are synced
                                 */
                                if(!Boolean.parseBoolean((String)m.get(DEVICE_STATUS)))
                                {
                                        continue;
                                }
                                // Devices that are currently sending to us are not asked again;
                                // the others get a type "0" message carrying days=7, and each
                                // device has its own try so a bad record skips only that device.
                                if(!TransferManager.isReceiving((String)m.get(DEVICE_ID)))
                                {
                                        sendMessage(us, (String)m.get(DEVICE_ID), "0", encodeMapEntry("days", "7"));
                                }
                        }
                        catch(Exception ce)
                        {
                        }
                }
        }
        public final void resendAll()
        {
                // Same filters as resendTo, but over all contacts, asking each remaining device
                // for its file list through receiveFrom.
                List l=getContacts();
                for(Iterator it=l.iterator(); it.hasNext(); )
                {
                        try
                        {
                                Map m=(Map)it.next();
                                /**
                                 * Skip this device of this user
                                 */
                                if(((String)m.get(EldanexService.DEVICE_ID)).equalsIgnoreCase(deviceId2)&&((String)m.get(EldanexService.EMAIL)).equalsIgnoreCase(userEmail))
                                {
                                        continue;
                                }
                                /**
                                 * Only enabled devices are synced
                                 */
                                if(!Boolean.parseBoolean((String)m.get(DEVICE_STATUS)))
                                {
                                        continue;
                                }
                                receiveFrom((String)m.get(EldanexService.EMAIL), (String)m.get(EldanexService.DEVICE_ID));
                        }
                        catch(Exception ce)
                        {
                        }
                }
        }
        public final void resendFrom(String urName)
        {
                // Queries the devices of one user and applies the same filters before calling
                // receiveFrom for each of them.
                List l=queryDevices(urName);
                if(l.isEmpty())
                {
                        return;
                }
                for(Iterator it=l.iterator(); it.hasNext(); )
                {
                        try
                        {
                                Map m=(Map)it.next();
                                /**
                                 * Skip this device of this user
                                 */
                                if(((String)m.get(EldanexService.DEVICE_ID)).equalsIgnoreCase(deviceId2)&&((String)m.get(EldanexService.EMAIL)).equalsIgnoreCase(userEmail))
                                {
                                        continue;
                                }
                                /**
                                 * Only enabled devices are synced
                                 */
                                if(!Boolean.parseBoolean((String)m.get(DEVICE_STATUS)))
                                {
                                        continue;
                                }
                                receiveFrom(urName, (String)m.get(EldanexService.DEVICE_ID));
                        }
                        catch(Exception ce)
                        {
                        }
                }
        }
        private void receiveFrom(String us, String dev)
        {
                /**
                 * Unless sending to this device, send it the list of messages and files it should have
                 */
                List files;
                // The assignment sits inside the condition, so findByPair runs only when no send
                // to this device is in progress; it returns the spaces linked to this user and
                // device.
                if(!TransferManager.isSending(dev)&&!(files=findByPair(us, dev)).isEmpty())
                {
                        StringBuilder sqbBuf=new StringBuilder();
                        sqbBuf.append(EldanexService.MESSAGES_OPEN);
                        // A shared budget across all messages: at most 100 existing files are
                        // listed in total, so if the first message lists 60, the next can list at
                        // most 40 before the outer loop stops.
                        int count=100; 
                        boolean filesExist=false;
                        for(Iterator it=files.iterator(); it.hasNext(); )
                        {
                                filesExist=true;
                                Map m=(Map)it.next();
                                StringBuilder fBuf=new StringBuilder();
                                fBuf.append(EldanexService.FILES_OPEN);
                                // queryRange also drops missing files and may raise the
                                // missing-file notices handled in queryFiles.
                                for(Iterator fi=queryRange((String)m.get(EldanexService.SPACE_ID), us, dev, 100).iterator(); fi.hasNext(); )
                                {
                                        Map fm=(Map)fi.next();
                                        File entry=new File((String)fm.get(EldanexService.FILE_PATH));
                                        // Only files that still exist are listed and counted
                                        // against the budget.
                                        if(entry.exists())
                                        {
                                                fBuf.append(EldanexService.FILE_OPEN);
                                                for(Iterator i=fm.keySet().iterator(); i.hasNext(); )
                                                {
                                                        String key=(String)i.next();
                                                        String value=(String)fm.get(key);
                                                        fBuf.append(encodeMapEntry(key, value));
                                                }
                                                fBuf.append(EldanexService.FILE_CLOSE);
                                                count--;
                                                if(count<=0)
                                                {
                                                        break;
                                                }                                                        
                                        }
                                }
                                fBuf.append(EldanexService.FILES_CLOSE);
                                sqbBuf.append(EldanexService.MESSAGE_OPEN);
                                sqbBuf.append(encodeMapEntry(EldanexService.SUBJECT, (String)m.get(EldanexService.SUBJECT)));
                                // The body is Base64-encoded inside CDATA so any markup in it
                                // cannot break the XML; a message without a BODY throws a
                                // NullPointerException, and since this method has no try, it
                                // reaches the caller.
                                sqbBuf.append(openTag(EldanexService.BODY)).append("<![CDATA[").append(StreamUtils.base64Encode(((String)m.get(EldanexService.BODY)).getBytes())).append("]]>").append(closeTag(EldanexService.BODY));
                                sqbBuf.append(encodeMapEntry(EldanexService.SPACE_ID, (String)m.get(EldanexService.SPACE_ID)));
                                sqbBuf.append(encodeMapEntry(EldanexService.OWNER, (String)m.get(EldanexService.OWNER)));
                                sqbBuf.append(fBuf.toString());
                                Map space=loadMap((String)m.get(EldanexService.SPACE_ID));
                                sqbBuf.append(EldanexService.SETTINGS_OPEN);
                                for(Iterator i=space.keySet().iterator(); i.hasNext(); )
                                {
                                        String key=(String)i.next();
                                        String value=(String)space.get(key);
                                        sqbBuf.append(encodeMapEntry(key, value));
                                }
                                sqbBuf.append(EldanexService.SETTINGS_CLOSE);
                                sqbBuf.append(EldanexService.MESSAGE_CLOSE);
                                // The outer loop stops only after the current message element is
                                // closed, so the XML stays well formed.
                                if(count<=0)
                                {
                                        break;
                                }                                        
                        }
                        sqbBuf.append(EldanexService.MESSAGES_CLOSE);
                        if(filesExist)
                        {
                                // Type "1" carries the whole list of messages, files and settings
                                // to the peer device.
                                sendMessage(us, dev, "1", sqbBuf.toString());
                        }
                }
                // Sends any queued progress reports before deciding whether to receive.
                flushPendingRequests();
                if(!TransferManager.isReceiving(dev))
                {
                        // getSettings is called with the user's email as the space id; a pending
                        // receive starts only when that returns a non-empty map.
                        Map s=getSettings(us);
                        log("nothing to receive from:"+us+"#"+dev, LogLevel.DEBUG.ordinal());
                        if(!s.isEmpty())
                        {
                                TransferManager.startPendingReceive(us, dev);
                        }
                }
                else
                {
                        log("receive in progress so not receiving from:"+us+"#"+dev, LogLevel.DEBUG.ordinal());
                }
        }
        public final boolean canSendFile(String us, String dev, String msgId, String fileId, long currentFileLength)
        {
                boolean cs=true;
                // An unknown message makes the peer drop it through a type "5" message carrying
                // the space id, handled at the end.
                Map msg=getSpaceInfo(msgId);
                if(msg!=null&&!msg.isEmpty())
                {
                        try
                        {
                                Map m=mapFor(msgId, fileId);
                                if(m!=null&&!m.isEmpty())
                                {
                                        File tf=new File((String)m.get(EldanexService.FILE_PATH));
                                        if(tf.exists())
                                        {
                                                // Allowed when a paid license covers a peer on the
                                                // same network, or when remaining quota exceeds the
                                                // bytes still to send: a 10,000,000-byte file with
                                                // 4,000,000 already sent needs more than 6,000,000
                                                // bytes of quota.
                                                if((hasPaidLicense()&&isLanPeer(us, dev))||getRemainingQuota()>(tf.length()-currentFileLength))
                                                {
                                                }
                                                else
                                                {
                                                        // Refusal raises QUOTAFINISHED locally and sends the
                                                        // peer a type "7" message with an explanatory chat
                                                        // text.
                                                        cs=false;
                                                        dispatchEventQueued(EventType.QUOTAFINISHED, "");
                                                        /**
                                                         * Tell the peer about the missing license
                                                         */
                                                        Map qfm=new HashMap();
                                                        qfm.put(EldanexService.CHAT_TEXT, "Sorry, I do not have sufficient license to send files.");
                                                        sendMessage(us, dev, "7", encodeMap(qfm));
                                                }
                                        }
                                        else
                                        {
                                                // A missing record or file ends in the catch below,
                                                // which tells the peer through a type "4" message to
                                                // drop this file id.
                                                throw new Exception("File does not exists");
                                        }
                                }
                                else
                                {
                                        throw new Exception("File does not exists");
                                }
                        }
                        catch(Exception ce)
                        {
                                cs=false;
                                StringBuilder sb=new StringBuilder();
                                sb.append(encodeMapEntry(EldanexService.SPACE_ID, msgId));
                                sb.append(openTag("files"));
                                sb.append(openTag("file"));
                                sb.append(encodeMapEntry(EldanexService.FILE_ID, fileId));
                                sb.append(closeTag("file"));
                                sb.append(closeTag("files"));
                                sendMessage(us, dev, "4", sb.toString());
                        }
                }
                else
                {
                        cs=false;
                        StringBuilder sb=new StringBuilder();
                        sb.append(encodeMapEntry(EldanexService.SPACE_ID, msgId));
                        sendMessage(us, dev, "5", sb.toString());
                }
                return cs;
        }
        public final boolean hasQuota(long fileLength)
        {
                boolean cs=true;
                // The comparison is strict, so 100 bytes of remaining quota do not cover a
                // 100-byte file; a refusal raises QUOTAFINISHED.
                if(getRemainingQuota()>fileLength)
                {
                }
                else
                {
                        cs=false;
                        dispatchEventQueued(EventType.QUOTAFINISHED, "");
                }
                return cs;
        }
        /**
         * Consume specified quota. If more than one license just consume sequentially
         * rolling over to next license. Check for expired licenses and consume only
         * active licenses.
         * @param quota to be consumed
         */
        private synchronized void consumeQuota(long quota)
        {
                List nl=document.selectElements("/"+EldanexService.LICENSES+"/"+EldanexService.LICENSE);
                for(int i=0; i<nl.size(); i++)
                {
                        try
                        {
                                Node n=(Node)nl.get(i);
                                // Licenses whose type contains the paid marker are not metered and
                                // are skipped.
                                if(document.getTextIn(n, LICENSE_TYPE).contains(PAID_LICENSE_MARKER))
                                {
                                        continue;
                                }
                                if(!isLicenseActive(n))
                                {
                                        continue;
                                }
                                long total=0;
                                long used=0;
                                try
                                {
                                        // ALLOWED is stored in megabytes and shifted left by 20
                                        // bits into bytes, so 50 becomes 52,428,800; USED is
                                        // already in bytes.
                                        total=total+(Long.parseLong(document.getTextIn(n, ALLOWED))<<10<<10);
                                }
                                catch(Exception ce)
                                {
                                }
                                try
                                {
                                        used=used+Long.parseLong(document.getTextIn(n, USED));
                                }
                                catch(Exception ce)
                                {
                                }
                                // A license with more room than the charge absorbs it and the loop
                                // stops; otherwise the license is filled to its total and the rest
                                // carries to the next one. With A at 1,048,576 total and 1,000,000
                                // used and B at 2 MB, charging 100,000 fills A and leaves 51,424
                                // for B. Anything left after the last active license is dropped.
                                // Changes stay in document.
                                if((total-used)>quota)
                                {
                                        document.setChildText(n, USED, String.valueOf(used+quota));
                                        break;
                                }
                                else if((total-used)>0)
                                {
                                        document.setChildText(n, USED, String.valueOf(total));
                                        if((quota=quota-(total-used))<0)
                                        {
                                                quota=0;
                                        }                                        
                                }
                        }
                        catch(Throwable ce)
                        {
                        }
                }
        }
        public final long getRemainingQuota()
        {
                long total=0;
                long used=0;
                try
                {
                        // Sums every active, unmetered license; ALLOWED is added in megabytes and
                        // USED in bytes.
                        List nl=document.selectElements("/"+EldanexService.LICENSES+"/"+EldanexService.LICENSE);
                        for(int i=0; i<nl.size(); i++)
                        {
                                Node n=(Node)nl.get(i);
                                if(document.getTextIn(n, LICENSE_TYPE).contains(PAID_LICENSE_MARKER))
                                {
                                        continue;
                                }
                                if(!isLicenseActive(n))
                                {
                                        continue;
                                }
                                try
                                {
                                        total=total+Long.parseLong(document.getTextIn(n, ALLOWED));
                                }
                                catch(Exception ce)
                                {
                                }
                                try
                                {
                                        used=used+Long.parseLong(document.getTextIn(n, USED));
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        // Converts the megabyte total to bytes; allowed 10 and 5 give 15,728,640,
                        // and with 1,000,000 used the result is 14,728,640. The result can be
                        // negative when used exceeds the total.
                        if(total>0)
                        {
                                total=total<<10<<10;
                        }
                }
                catch(Exception ce)
                {
                }
                return total-used;
        }
        public final long getTotalQuota()
        {
                long total=0;
                try
                {
                        // Same selection as getRemainingQuota, returning the allowed total in
                        // bytes; a missing document is caught and gives 0.
                        List nl=document.selectElements("/"+EldanexService.LICENSES+"/"+EldanexService.LICENSE);
                        for(int i=0; i<nl.size(); i++)
                        {
                                Node n=(Node)nl.get(i);
                                if(!isLicenseActive(n))
                                {
                                        continue;
                                }
                                if(document.getTextIn(n, LICENSE_TYPE).contains(PAID_LICENSE_MARKER))
                                {
                                        continue;
                                }
                                try
                                {
                                        total=total+Long.parseLong(document.getTextIn(n, ALLOWED));
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        if(total>0)
                        {
                                total=total<<10<<10;
                        }
                }
                catch(Exception ce)
                {
                }
                return total;
        }
        public final long getUsedQuota()
        {
                long used=0;
                try
                {
                        // Returns the used bytes of every active, unmetered license, added without
                        // conversion.
                        List nl=document.selectElements("/"+EldanexService.LICENSES+"/"+EldanexService.LICENSE);
                        for(int i=0; i<nl.size(); i++)
                        {
                                Node n=(Node)nl.get(i);
                                if(!isLicenseActive(n))
                                {
                                        continue;
                                }
                                if(document.getTextIn(n, LICENSE_TYPE).contains(PAID_LICENSE_MARKER))
                                {
                                        continue;
                                }
                                try
                                {
                                        used=used+Long.parseLong(document.getTextIn(n, USED));
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                }
                catch(Exception ce)
                {
                }
                return used;
        }
        /**
         * Check and show warnings relating to low quota. Such warning will
         * be shown as a notification popup.
         * @param quota
         */
        public final void checkQuotaWarning(int quota)
        {
                long total=0;
                long used=0;
                try
                {
                        // Same totals as getRemainingQuota; the quota argument is not read.
                        List nl=document.selectElements("/"+EldanexService.LICENSES+"/"+EldanexService.LICENSE);
                        for(int i=0; i<nl.size(); i++)
                        {
                                Node n=(Node)nl.get(i);
                                if(document.getTextIn(n, LICENSE_TYPE).contains(PAID_LICENSE_MARKER))
                                {
                                        continue;
                                }
                                if(!isLicenseActive(n))
                                {
                                        continue;
                                }
                                try
                                {
                                        total=total+Long.parseLong(document.getTextIn(n, ALLOWED));
                                }
                                catch(Exception ce)
                                {
                                }
                                try
                                {
                                        used=used+Long.parseLong(document.getTextIn(n, USED));
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        if(total>0)
                        {
                                total=total<<10<<10;
                        }
                }
                catch(Exception ce)
                {
                }
                long per=100;
                try
                {
                        // Integer percentage: 9,000,000 used of 10,485,760 gives 85 and raises the
                        // warning; a zero total divides by zero, the catch leaves per at 100, and
                        // the warning fires too.
                        per=(used*100)/total;
                }
                catch(Exception ce)
                {
                }
                // Strictly above 80, so exactly 80 percent raises no warning.
                if(per>80)
                {
                        dispatchEventQueued(EventType.PROBLEM, "More than 80% license consumed");
                }
        }
        /**
         * Determine if the specified license is active.
         * @param n license node
         * @return true if active
         */
        private boolean isLicenseActive(Node n)
        {
                boolean active;
                active=false;
                try
                {
                        // Licenses named as the free or prepaid license count as active whatever
                        // their dates.
                        if(document.getTextIn(n, NAME).equalsIgnoreCase(EldanexService.bFREELICENSENAME)||document.getTextIn(n, NAME).equalsIgnoreCase(EldanexService.bPREPAIDLICENSENAME))
                        {
                                active=true;
                        }
                        else
                        {
                                // EXPIRES, epoch milliseconds, is checked first and RESETS only
                                // when EXPIRES is empty; a license with neither, or with an
                                // unparsable value, is inactive.
                                if(document.getTextIn(n, EXPIRES)!=null&&document.getTextIn(n, EXPIRES).length()>0)
                                {
                                        Date d=new Date(Long.parseLong(document.getTextIn(n, EXPIRES)));
                                        Date today=new Date();
                                        if(d.getTime()>today.getTime())
                                        {
                                                active=true;
                                        }
                                        else
                                        {
                                                active=false;
                                        }
                                }
                                else if(document.getTextIn(n, RESETS)!=null&&document.getTextIn(n, RESETS).length()>0)
                                {
                                        Date d=new Date(Long.parseLong(document.getTextIn(n, RESETS)));
                                        Date today=new Date();
                                        if(d.getTime()>today.getTime())
                                        {
                                                active=true;
                                        }
                                        else
                                        {
                                                active=false;
                                        }
                                }
                        }
                }
                catch(Exception ce)
                {
                }
                return active;
        }
        public final String buildLicenseSummary()
        {
                StringBuilder active=new StringBuilder();
                StringBuilder expired=new StringBuilder();
                List nl=document.selectElements("/"+EldanexService.LICENSES+"/"+EldanexService.LICENSE);
                for(int i=0; i<nl.size(); i++)
                {
                        Node n=(Node)nl.get(i);
                        StringBuilder buf;
                        if(isLicenseActive(n))
                        {
                                buf=active;
                        }
                        else
                        {
                                buf=expired;
                        }
                        buf.append("- Name: ");
                        buf.append(document.getTextIn(n, EldanexService.NAME));
                        // -1 marks a missing or unparsable ALLOWED, which also suppresses the
                        // remaining figure below.
                        int total=-1;
                        try
                        {
                                total=Integer.parseInt(document.getTextIn(n, EldanexService.ALLOWED));
                                buf.append(", allowed: ").append(total).append("");
                        }
                        catch(Exception ce)
                        {
                        }
                        long used=0;
                        try
                        {
                                used=Long.parseLong(document.getTextIn(n, EldanexService.USED));
                        }
                        catch(Exception ce)
                        {
                        }
                        if(used>0)
                        {
                                try
                                {
                                        // Converts bytes to whole megabytes with rounding, so
                                        // 1,572,864 bytes (1.5 MB) shows as 2.
                                        used=Math.round(used/(1024f*1024f));
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        buf.append(", used: ").append(used).append("");
                        if(total!=-1)
                        {
                                buf.append(", remaining: ").append(total-used).append("");
                        }
                        Date d=null;
                        // Here RESETS takes precedence over EXPIRES, the reverse of
                        // isLicenseActive; an unparsable RESETS value is outside any try and
                        // throws out of the method.
                        if(document.getTextIn(n, RESETS)!=null&&document.getTextIn(n, RESETS).length()>0)
                        {
                                d=new Date(Long.parseLong(document.getTextIn(n, RESETS)));
                        }
                        else
                        {
                                try
                                {
                                        d=new Date(Long.parseLong(document.getTextIn(n, EXPIRES)));
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        // A license with no usable date shows " Never".
                        buf.append(". Resets/expires on: ").append(d==null?" Never":DATEFORMAT.format(d)).append("");
                }
                StringBuilder res=new StringBuilder();
                res.append("<html><body style=\"font-size:10px\">");
                // Active licenses are listed first, expired ones after, each section only when it
                // has entries.
                if(active.length()>0)
                {
                        res.append("<b>Active Licenses</b>").append("<br>").append(active.toString());
                }
                if(expired.length()>0)
                {
                        res.append("<br>").append("<b>Expired Licenses</b>").append("<br>").append(expired.toString());
                }
                res.append("</body></html>");
                return res.toString();
        }
        public final boolean hasPaidLicense()
        {
                boolean active=false;
                try
                {
                        // Returns true as soon as one active license carries the paid marker; a
                        // missing document is caught and gives false.
                        List nl=document.selectElements("/"+EldanexService.LICENSES+"/"+EldanexService.LICENSE);
                        for(int i=0; i<nl.size(); i++)
                        {
                                Node n=(Node)nl.get(i);
                                if(!isLicenseActive(n))
                                {
                                        continue;
                                }
                                try
                                {
                                        if(document.getTextIn(n, LICENSE_TYPE).contains(PAID_LICENSE_MARKER))
                                        {
                                                return true;
                                        }
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                }
                catch(Exception ce)
                {
                }
                return active;
        }
        public final String buildReferralHtml()
        {
                StringBuilder sb=new StringBuilder();
                sb.append("<html><body style=\"font-size:10px\">");
                // The commission amount is taken from the /commission element of the server
                // document.
                sb.append("You have earned <b>$").append(document.getText("/commission")).append("</b> referral commission. It is very easy to earn commission. Just share any of the links listed below with your friends, family and coworkers  or post it online:");
                sb.append(encodeContactKey(userEmail));
                sb.append("</body></html>");
                return sb.toString();
        }
        private static String encodeContactKey(String us)
        {
                String ev=new StringBuilder("").append(us).toString();
                // The value is encrypted and URL-encoded by StreamUtils before being appended
                // after each prefix.
                ev=StreamUtils.urlEncodeEncrypted(ev);
                StringBuilder buf=new StringBuilder();
                String[] prefixes=EldanexService.CONTACTURLPREFIXES;
                // Reads six prefixes, so CONTACTURLPREFIXES needs at least six entries or an
                // ArrayIndexOutOfBoundsException is thrown.
                for(int i=0; i<6; i++)
                {
                        String tploc=prefixes[i];
                        buf.append("");
                        buf.append(tploc);
                        buf.append("");
                        buf.append(ev);
                }
                return buf.toString();
        }
        public final String sendFilesToGroup(String urName, String spaceId, String spaceName, Map users, Collection files, Map settings)
        {
                List fileRecords=new LinkedList();
                // collectFiles expands directories, keying each file by the name
                // StreamUtils.collectFiles gives it; later files with the same name replace
                // earlier ones.
                Map m=collectFiles(files);
                for(Iterator it=m.keySet().iterator(); it.hasNext(); )
                {
                        String fn=(String)it.next();
                        File f=(File)m.get(fn);
                        Map fr=new HashMap();
                        fr.put(EldanexService.FILE_NAME, fn);
                        fr.put(EldanexService.FILE_PATH, f.getAbsolutePath());
                        fr.put(EldanexService.FILE_SIZE, Long.toString(f.length()));
                        fr.put(EldanexService.LAST_MODIFIED, Long.toString(f.lastModified()));
                        fr.put(EldanexService.OWNER, instance.userEmail);
                        // The file id is a name-based UUID of path, length, modification time and
                        // owner, so editing or touching the file gives it a new id while an
                        // unchanged file keeps the same one.
                        fr.put(EldanexService.FILE_ID, UUID.nameUUIDFromBytes((f.getAbsolutePath()+f.length()+f.lastModified()+instance.userEmail).getBytes()).toString());
                        fileRecords.add(fr);
                }
                return sendFilesList(urName, spaceId, spaceName, users, fileRecords, settings);
        }
        public final String sendFilesList(String urName, String spaceId, String spaceName, Map users, List fileRecords, Map settings)
        {
                // The space record is created first, with type 1 and the current time; the four
                // strings fill saveRecord's ownerName, bbName, urName and spaceId in that order.
                saveRecord(userEmail, spaceId, spaceName, urName, (byte)1, new Date());
                long total=0;
                int count=0;
                for(Iterator it=fileRecords.iterator(); it.hasNext(); )
                {
                        Map fr=(Map)it.next();
                        // Any name containing "Thumbs.db" is skipped, since contains also matches
                        // longer names.
                        if(((String)fr.get(EldanexService.FILE_NAME)).contains("Thumbs.db"))
                        {
                                continue;
                        }
                        // FILE_SIZE must parse as a long or the exception reaches the caller;
                        // empty files are counted here but addFileRecord does not record them.
                        long len=Long.parseLong((String)fr.get(EldanexService.FILE_SIZE));
                        total=total+len;
                        addFileRecord(urName, (String)fr.get(EldanexService.FILE_ID), (String)fr.get(EldanexService.FILE_NAME), len, (String)fr.get(EldanexService.FILE_PATH), Long.parseLong((String)fr.get(EldanexService.LAST_MODIFIED)), userEmail, (byte)24);
                        count++;
                }
                Collection emails=new HashSet();
                // Keys of users are device ids and values are email addresses, as sendDropNotice
                // builds them; each recipient is lower-cased, linked to the space and given a send
                // record.
                for(Iterator it=users.keySet().iterator(); it.hasNext(); )
                {
                        String us=(String)it.next();
                        try
                        {
                                emails.add(((String)users.get(us)).toLowerCase());
                                storeValue(urName, ((String)users.get(us)).toLowerCase(), us);
                                sendRecord(urName, ((String)users.get(us)).toLowerCase(), us);
                        }
                        catch(Exception ce)
                        {
                        }
                }
                // The caller's settings map is modified: FILE_COUNT is added before every setting
                // is stored for the space.
                settings.put(FILE_COUNT, Integer.toString(count));
                long size=total;
                for(Iterator it=settings.keySet().iterator(); it.hasNext(); )
                {
                        String key=(String)it.next();
                        String value=(String)settings.get(key);
                        insertRecord(urName, key, value);
                }
                // The notification thread starts only when at least one recipient was added.
                if(!emails.isEmpty())
                {
                        Thread thread=new NotifyThread(this, settings, fileRecords, urName, spaceId, spaceName, emails, size);
                        thread.start();
                }
                // fireEvent schedules the event even when no listener is registered.
                fireEvent(EventType.SPACECHANGED, Byte.valueOf((byte)1));
                return urName;
        }
        @Override
        public final boolean saveRecord(String ownerName, String bbName, String urName, String spaceId, byte bbType, Date date)
        {
                // SPACECHANGED is raised only when the backend reports success.
                boolean succeeded=backend.saveRecord(ownerName, bbName, urName, spaceId, bbType, date);
                if(succeeded)
                {
                        dispatchEventQueued(EventType.SPACECHANGED, Byte.valueOf(bbType));
                        // Type 0 records also raise a NOTIFY whose body is the second argument.
                        if(bbType==0)
                        {
                                Map m=new HashMap();
                                m.put(EldanexService.SUBJECT, "Message Received");
                                m.put(EldanexService.BODY, bbName);
                                dispatchEventQueued(EventType.NOTIFY, m);
                        }
                }
                return succeeded;
        }
        @Override
        public final void insertRecord(String ownerName, String spaceName, String date)
        {
                backend.insertRecord(ownerName, spaceName, date);
        }
        @Override
        public final void updateRecord(String spaceId, String col2k, String col2v)
        {
                backend.updateRecord(spaceId, col2k, col2v);
        }
        @Override
        public final void deleteById(String spaceId)
        {
                backend.deleteById(spaceId);
        }
        @Override
        public final Map loadMap(String spaceId)
        {
                return backend.loadMap(spaceId);
        }
        @Override
        public final List listByType(byte kind)
        {
                return backend.listByType(kind);
        }
        @Override
        public final Map getSpaceInfo(String spaceId)
        {
                return backend.getSpaceInfo(spaceId);
        }
        /**
         * List all files that are related to a group in XML string.
         * @param urName group name
         * @return message as XML
         */
        public final String buildMessageXml(String urName)
        {
                // queryFiles removes missing files and refreshes size and modification time of the
                // rest, so the XML lists only files that were present at that moment.
                List fileRecords=queryFiles(urName, fetchAll(urName));
                StringBuilder XmlBuf=new StringBuilder();
                if(!fileRecords.isEmpty())
                {
                        // The space's own fields are written first as plain entries of the message
                        // element.
                        Map m=getSpaceInfo(urName);
                        XmlBuf.append(EldanexService.MESSAGE_OPEN);
                        for(Iterator fi=m.keySet().iterator(); fi.hasNext(); )
                        {
                                String key=(String)fi.next();
                                String value=(String)m.get(key);
                                XmlBuf.append(encodeMapEntry(key, value));
                        }
                        XmlBuf.append(EldanexService.FILES_OPEN);
                        for(Iterator fi=fileRecords.iterator(); fi.hasNext(); )
                        {
                                Map fm=(Map)fi.next();
                                // Checked again because a file can vanish between the query and
                                // this point.
                                if(isFilePresent(fm))
                                {
                                        XmlBuf.append(EldanexService.FILE_OPEN);
                                        for(Iterator i=fm.keySet().iterator(); i.hasNext(); )
                                        {
                                                String key=(String)i.next();
                                                String value=(String)fm.get(key);
                                                XmlBuf.append(encodeMapEntry(key, value));
                                        }
                                        /**
                                         * Flag the file as cached when a temporary copy exists.
                                         */
                                        try
                                        {
                                                File f;
                                                f=new File((String)fm.get(EldanexService.FILE_PATH));
                                                File cached=tempFileFor(f);
                                                // CACHED is added only when a non-empty temporary
                                                // copy from tempFileFor exists.
                                                if(cached.exists()&&cached.length()>0)
                                                {
                                                        XmlBuf.append(encodeMapEntry(EldanexService.CACHED, "true"));
                                                }
                                                else
                                                {
                                                        environment.deleteFile(f);
                                                }                                                
                                        }
                                        catch(Exception ce)
                                        {
                                        }
                                        XmlBuf.append(EldanexService.FILE_CLOSE);
                                }
                        }
                        XmlBuf.append(EldanexService.FILES_CLOSE);
                        XmlBuf.append(EldanexService.CONTACTS_OPEN);
                        // Every contact linked to the space is listed with all of its stored
                        // fields.
                        List contacts=listForSpace(urName);
                        for(Iterator fi=contacts.iterator(); fi.hasNext(); )
                        {
                                XmlBuf.append(EldanexService.CONTACT_OPEN);
                                Map fm=(Map)fi.next();
                                for(Iterator i=fm.keySet().iterator(); i.hasNext(); )
                                {
                                        String key=(String)i.next();
                                        String value=(String)fm.get(key);
                                        XmlBuf.append(encodeMapEntry(key, value));
                                }
                                XmlBuf.append(EldanexService.CONTACT_CLOSE);
                        }
                        XmlBuf.append(EldanexService.CONTACTS_CLOSE);
                        Map space=loadMap(urName);
                        XmlBuf.append(EldanexService.SETTINGS_OPEN);
                        for(Iterator i=space.keySet().iterator(); i.hasNext(); )
                        {
                                String key=(String)i.next();
                                String value=(String)space.get(key);
                                XmlBuf.append(encodeMapEntry(key, value));
                        }
                        // FILE_COUNT is written after the stored settings and reflects the files
                        // actually listed.
                        XmlBuf.append(encodeMapEntry(FILE_COUNT, Integer.toString(fileRecords.size())));
                        XmlBuf.append(EldanexService.SETTINGS_CLOSE);
                        XmlBuf.append(EldanexService.MESSAGE_CLOSE);
                }
                return XmlBuf.toString();
        }
        @Override
        public final synchronized void setFlag(String urName, boolean complete)
        {
                // Closes HTTP connections and stops the local server before touching the space;
                // the server is restarted on the persisted port at the end.
                HttpUtil.closeAll();
                HttpServer.stopServer();
                // Read before the space is deleted because KIND, OWNER and SUBJECT are needed
                // afterwards.
                Map m=backend.getSpaceInfo(urName);
                List fi=fetchAll(urName);
                for(Iterator it=fi.iterator(); it.hasNext(); )
                {
                        Map fr=(Map)it.next();
                        try
                        {
                                // Each file record and, below, each contact link is passed to
                                // setOwner or replaceValue before the backend flag is set and the
                                // space deleted.
                                setOwner(urName, (String)fr.get(EldanexService.FILE_ID));
                        }
                        catch(Exception ce)
                        {
                        }
                }
                List contacts=listForSpace(urName);
                for(Iterator it=contacts.iterator(); it.hasNext(); )
                {
                        Map buddy=(Map)it.next();
                        try
                        {
                                replaceValue(urName, (String)buddy.get(EldanexService.EMAIL), (String)buddy.get(EldanexService.DEVICE_ID));
                        }
                        catch(Exception ce)
                        {
                        }
                }
                backend.setFlag(urName, complete);
                deleteById(urName);
                // A missing KIND throws here and the local server is not restarted.
                byte kind=Byte.parseByte((String)m.get(KIND));
                // A completed type 0 message also has its local directory removed; every other
                // case raises SPACECHANGED for type 1 and starts a DeliveryReceiptThread.
                if(kind==0&&complete)
                {
                        File d=getMessageDir((String)m.get(OWNER), (String)m.get(EldanexService.SUBJECT), urName);
                        if(d.exists())
                        {
                                StreamUtils.deleteRecursively(d.getAbsolutePath());
                        }
                        EventType event=EventType.MESSAGE;
                        fireEvent(EventType.SPACECHANGED, Byte.valueOf((byte)0));
                }
                else
                {
                        EventType event=EventType.MESSAGE;
                        fireEvent(EventType.SPACECHANGED, Byte.valueOf((byte)1));
                        Thread thread=new DeliveryReceiptThread(this, urName, kind);
                        thread.start();
                }
                try
                {
                        HttpServer.start2(getRandomPort());
                }
                catch(Exception ce)
                {
                }
        }
        public final void dropFiles(String usingId, String dev, List files)
        {
                // Derived from this device and the target device, so every plain drop to the same
                // device reuses the same space.
                String spaceId=UUID.nameUUIDFromBytes((deviceId2+"-"+dev+"-contactdropped").getBytes()).toString();
                String spaceName="Files";
                try
                {
                        // The space is named after the first item: a directory's own name or a
                        // file's parent directory name; an empty list or a file without a parent
                        // keeps "Files".
                        File testf=(File)files.get(0);
                        if(testf.isDirectory())
                        {
                                spaceName=testf.getName();
                        }
                        else
                        {
                                spaceName=testf.getParentFile().getName();
                        }
                }
                catch(Exception ce)
                {
                }
                sendDropNotice(spaceId, usingId, dev, spaceName, "Dropped Files", files);
        }
        /**
         * Send previews of the files to the specified device and then send the
         * files themselves as a "Chat Files" message.
         * @param usingId email of recipient
         * @param dev deviceId of recipient
         * @param files list of files to be sent
         */
        public final void chatDropFiles(String usingId, String dev, List files)
        {
                /**
                 * Notify the peer with previews of the dropped files
                 */
                StringBuilder sb=new StringBuilder();
                // Previews and a chat text go first as a type "7" message so the peer sees the
                // drop at once.
                sb.append(buildFilesXml(files));
                sb.append(encodeMapEntry(EldanexService.CHAT_TEXT, "Files on their way. Check 'Chat Files' message in IN Bin."));
                sendMessage(usingId, dev, "7", sb.toString());
                /**
                 * Send the files as a chat files message
                 */
                String spaceId=UUID.nameUUIDFromBytes((deviceId2+"-"+dev+"-chatdropped").getBytes()).toString();
                String spaceName="Chat Files";
                try
                {
                        File testf=(File)files.get(0);
                        if(testf.isDirectory())
                        {
                                spaceName=testf.getName();
                        }
                        else
                        {
                                spaceName=testf.getParentFile().getName();
                        }
                }
                catch(Exception ce)
                {
                }
                sendDropNotice(spaceId, usingId, dev, spaceName, "Chat Files", files);
        }
        private String buildFilesXml(List files)
        {
                StringBuilder sb=new StringBuilder();
                sb.append(openTag(THUMBNAILS));
                /**
                 * Upper limit of chat dropped files
                 */
                int count=5;
                // The counter is tested after each file with a post-decrement, so it breaks when
                // the test sees 0, after the sixth file; failed reads still use up a slot.
                for(Iterator it=files.iterator(); it.hasNext(); )
                {
                        File file=(File)it.next();
                        try
                        {
                                // The preview data is whatever environment.readFileBytes returns,
                                // sent Base64-encoded.
                                byte[] sf=environment.readFileBytes(file);
                                sb.append(openTag(THUMBNAIL));
                                sb.append(encodeMapEntry(EldanexService.THUMBNAIL_DATA, new String(StreamUtils.base64Encode(sf))));
                                // The name uses the same path-UUID plus file-name pattern as
                                // tempFileFor.
                                sb.append(encodeMapEntry(EldanexService.NAME, UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString()+file.getName()));
                                sb.append(closeTag(THUMBNAIL));
                        }
                        catch(Throwable t)
                        {
                        }
                        if(count--<=0)
                        {
                                break;
                        }                                                
                }
                sb.append(closeTag(THUMBNAILS));
                return sb.toString();
        }
        public static File tempFileFor(File source)
        {
                // The directory is created on every call if missing; this static method depends on
                // the singleton's storage directory.
                File storageDir=new File(instance.getStorageDir()+File.separator+"");
                storageDir.mkdirs();
                // The name is a name-based UUID of the source's absolute path followed by its file
                // name, so equal paths map to the same temporary file.
                return new File(storageDir, UUID.nameUUIDFromBytes(source.getAbsolutePath().getBytes()).toString()+source.getName());
        }
        /**
         * Ensure that the supplied file is cached in temporary storage.
         * @param source
         * @return the temporary copy or, on failure, the source.
         */
        public final File cacheFile(File source)
        {
                try
                {
                        // When no copy exists, environment.readFileBytes is called for the source
                        // and its return value is ignored; the temporary path is returned whether
                        // or not a copy now exists.
                        if(!tempFileFor(source).exists())
                        {
                                environment.readFileBytes(source);
                        }
                        return tempFileFor(source);
                }
                catch(Exception ce)
                {
                }
                // Reached only when an exception occurred.
                return source;
        }
        @Override
        public final void removeEntry(String spaceId)
        {
                backend.removeEntry(spaceId);
        }
        /**
         * Send a reminder email about the specified message to contacts whose
         * devices have not received it. A reminder can be sent once every 24 hours.
         * @param spaceId message id
         * @throws Exception if the next reminder is not yet due
         */
        public final void sendReminder(String spaceId) throws Exception
        {
                Map space=getSpaceInfo(spaceId);
                // The last reminder time is a preference per space whose default is the space's
                // LAST_MODIFIED, so the first reminder waits 24 hours after the message changed; a
                // missing or unparsable value throws.
                long d=Long.parseLong(getPreference("reminder-"+spaceId, (String)space.get(EldanexService.LAST_MODIFIED)));
                Calendar c=Calendar.getInstance();
                c.setTime(new Date(d));
                c.add(Calendar.HOUR, 24);
                // Example: with the last reminder at time T, a call at T+23h throws and names
                // T+24h as the next allowed time.
                if(System.currentTimeMillis()>c.getTimeInMillis())
                {
                }
                else
                {
                        throw new Exception(new StringBuilder("Next reminder can be sent after ").append(c.getTime()).toString());
                }
                /**
                 * Get the settings
                 */
                Map settings=loadMap(spaceId);
                int fileCount=getFileCount(spaceId);
                List contacts=listForSpace(spaceId);
                boolean disableReminders=false;
                try
                {
                        // The flag is read from the space's ALLOW_PICKUP setting and passed on as
                        // disableReminders.
                        disableReminders=Boolean.parseBoolean((String)settings.get(EldanexService.ALLOW_PICKUP));
                }
                catch(Exception ce)
                {
                }
                Collection emails=new HashSet();
                for(Iterator it=contacts.iterator(); it.hasNext(); )
                {
                        Map contactInfo=(Map)it.next();
                        List devices=queryDevices((String)contactInfo.get(EldanexService.EMAIL));
                        for(Iterator di=devices.iterator(); di.hasNext(); )
                        {
                                Map device=(Map)di.next();
                                // An address is added once any of its devices lacks an entry for
                                // the space; the HashSet removes duplicates across devices.
                                if(!hasEntry(spaceId, (String)contactInfo.get(EldanexService.EMAIL), (String)device.get(EldanexService.DEVICE_ID)))
                                {
                                        emails.add(contactInfo.get(EldanexService.EMAIL));
                                }
                        }
                }
                if(!emails.isEmpty())
                {
                        try
                        {
                                // A totalSize of -1 leaves FILE_SIZE out of the request.
                                sendReminderEmail(spaceId, (String)space.get(EldanexService.SUBJECT), (String)space.get(EldanexService.BODY), emails, fileCount, -1, disableReminders, false);
                                // The timestamp is updated only when the request did not throw;
                                // with no recipients it is not updated at all.
                                setPreference("reminder-"+spaceId, Long.toString(System.currentTimeMillis()));
                                savePreferences();
                        }
                        catch(Exception ce)
                        {
                        }
                }                
        }
        /**
         * Ensure that the specified user and device are linked to the space.
         * @param spaceId
         * @param us
         * @param dev
         */
        @Override
        public final void storeValue(String spaceId, String us, String dev)
        {
                List l=listForSpace(spaceId);
                if(!l.isEmpty())
                {
                        /**
                         * Nothing to do if the contact is already linked.
                         */
                        for(Iterator it=l.iterator(); it.hasNext(); )
                        {
                                Map m=(Map)it.next();
                                // The existing-link check compares the device id as passed, before
                                // the substitution below.
                                if(((String)m.get(DEVICE_ID)).equalsIgnoreCase(dev)&&((String)m.get(EldanexService.EMAIL)).equalsIgnoreCase(us))
                                {
                                        return;
                                }
                        }
                }
                // A missing device id is stored as "default".
                if(dev==null||dev.length()==0)
                {
                        dev="default";
                }
                // The email is stored lower-cased, while the duplicate check above ignores case.
                backend.storeValue(spaceId, us.toLowerCase(), dev);
        }
        @Override
        public final void replaceValue(String spaceId, String us, String dev)
        {
                backend.replaceValue(spaceId, us, dev);
        }
        /**
         * Save the contact information to the link table.
         * @param spaceId
         * @param pub
         * @param dev
         */
        @Override
        public final void saveLink(String spaceId, String pub, String dev)
        {
                backend.saveLink(spaceId, pub, dev);
        }
        @Override
        public final List listForSpace(String space)
        {
                return backend.listForSpace(space);
        }
        private void sendDropNotice(String spaceId, String usingId, String dev, String spaceName, String spaceDesc, List files)
        {
                try
                {
                        final Map settings=new HashMap();
                        // Drops are sent with ALLOW_PICKUP false.
                        settings.put(EldanexService.ALLOW_PICKUP, Boolean.toString(false));
                        final Map contacts=new HashMap();
                        // A single-entry recipient map from device id to email, the shape
                        // sendFilesList expects.
                        contacts.put(dev, usingId);
                        sendFilesToGroup(spaceId, spaceName, spaceDesc, contacts, files, settings);
                }
                catch(Exception ce)
                {
                        // Failures are logged at error level rather than thrown.
                        log(ce.getMessage(), LogLevel.ERROR.ordinal());
                }
        }
        @Override
        public final void addFileRecord(String spaceId, String fileId, String fileName, long fileSize, String localFile, long lastModified, String owner, byte kind)
        {
                /**
                 * Empty files are not recorded.
                 */
                if(fileSize<=0)
                {
                        return;
                }
                try
                {
                        // environment.deleteFile is called for the local path before the record is
                        // written; its failures are ignored.
                        environment.deleteFile(new File(localFile));
                }
                catch(Exception ce)
                {
                }
                // Looks up an existing record by a name-based UUID of the local path, so each path
                // has at most one record per space.
                Map existing=backend.lookupMap(spaceId, PATH_HASH, UUID.nameUUIDFromBytes(localFile.getBytes()).toString());
                boolean add=true;
                if(!existing.isEmpty())
                {
                        if(!((String)existing.get(EldanexService.FILE_ID)).equalsIgnoreCase(fileId))
                        {
                                /**
                                 * Another file was recorded for the same path: drop its record and
                                 * resolve the conflict for received files.
                                 */
                                backend.setOwner(spaceId, (String)existing.get(EldanexService.FILE_ID));
                                // Conflict handling on disk applies only to kind 21; other kinds
                                // just replace the record.
                                if(kind==21)
                                {
                                        try
                                        {
                                                ConflictPolicy action=ConflictPolicy.OVERWRITE;
                                                try
                                                {
                                                        // An unset or unknown preference value falls back to
                                                        // OVERWRITE.
                                                        action=ConflictPolicy.valueOf(instance.getPreference(CONFLICT_ACTION, ConflictPolicy.OVERWRITE.toString()));
                                                }
                                                catch(Exception ce)
                                                {
                                                }
                                                File file=new File((String)existing.get(EldanexService.FILE_PATH));
                                                // An empty existing file is deleted whatever the
                                                // policy.
                                                if(file.length()==0)
                                                {
                                                        file.delete();
                                                }
                                                else
                                                {
                                                        long modified=file.lastModified();
                                                        switch(action)
                                                        {
                                                                case BACKUP:
                                                                {
                                                                        String name=file.getName();
                                                                        // The modification time goes at the end of a name
                                                                        // without a dot, otherwise between base name and
                                                                        // extension, so the extension is kept.
                                                                        int dot=name.lastIndexOf(".");
                                                                        try
                                                                        {
                                                                                if(dot==-1)
                                                                                {
                                                                                        name=name+""+modified;
                                                                                }
                                                                                else
                                                                                {
                                                                                        String base=name.substring(0, dot)+""+modified;
                                                                                        String ext=name.substring(dot+1, name.length());
                                                                                        name=base+"."+ext;
                                                                                }
                                                                        }
                                                                        catch(Exception ce)
                                                                        {
                                                                        }
                                                                        file.renameTo(new File(file.getParentFile(), name));
                                                                        break;
                                                                }
                                                                case OVERWRITE:
                                                                {
                                                                        // OVERWRITE deletes the existing file; any other
                                                                        // policy leaves it in place.
                                                                        file.delete();
                                                                        break;
                                                                }
                                                                default:
                                                                        break;
                                                        }
                                                }
                                        }
                                        catch(Exception ce)
                                        {
                                                ce.printStackTrace();
                                        }
                                }
                        }
                        else
                        {
                                // Same path and same file id means the record already exists, so
                                // nothing new is added.
                                add=false;
                        }
                }
                if(add)
                {
                        backend.addFileRecord(spaceId, fileId, fileName, fileSize, localFile, lastModified, owner, kind);
                }
        }
        @Override
        public final void setOwner(String uid, String newOwner)
        {
                backend.setOwner(uid, newOwner);
        }
        @Override
        public final void updateStatus(String uid, String newStatus, String owner)
        {
                backend.updateStatus(uid, newStatus, owner);
        }
        @Override
        public final List fetchAll(String owner)
        {
                return backend.fetchAll(owner);
        }
        /**
         * Ensure that specified list of files exist or else raise event to notify
         * user about failure. If one or more of the specified files do not exist
         * then notify the owner of the message about this condition.
         * @param urName message id
         * @param fileRecords list of files
         */
        private List queryFiles(String urName, List fileRecords)
        {
                /**
                 * Check for file existence
                 */
                try
                {
                        // Missing files are collected in a HashSet, so entries are compared by map
                        // contents.
                        Collection nf=new HashSet();
                        for(Iterator it=fileRecords.iterator(); it.hasNext(); )
                        {
                                Map fi=(Map)it.next();
                                if(!isFilePresent(fi))
                                {
                                        nf.add(fi);
                                }
                                else
                                {
                                        // Present files have size and modification time refreshed
                                        // in place, changing the maps the backend returned.
                                        File f=new File((String)fi.get(EldanexService.FILE_PATH));
                                        fi.put(EldanexService.FILE_SIZE, Long.toString(f.length()));
                                        fi.put(EldanexService.LAST_MODIFIED, Long.toString(f.lastModified()));
                                }
                        }
                        if(!nf.isEmpty())
                        {
                                boolean fileMod=false;
                                Map msg=getSpaceInfo(urName);
                                /**
                                 * Notify about missing files only once per message.
                                 */
                                String mfgroup=UUID.nameUUIDFromBytes(("Missing"+urName).getBytes()).toString();
                                if(backend.getSpaceInfo(mfgroup).isEmpty())
                                {
                                        StringBuilder sb=new StringBuilder();
                                        sb.append("<html><b>Files in message \"").append((String)msg.get(EldanexService.SUBJECT)).append("\" could not be found. Have they been moved or are unavailable?</b><br><br>If they were on an external device, such as shared drive, memory sticks, USB drive or NAS drive then you need to ensure that the device remains active and available. You will need to find the missing files and send them again in another message.<br><br>");
                                        sb.append("").append(nf.size()).append(" file(s) missing:</b><ol>");
                                        // Pre-decrement means the 100th missing file breaks before
                                        // it is moved or listed for contacts, so at most 99 files
                                        // are moved, though up to 100 paths appear in the notice.
                                        int count=100;
                                        StringBuilder filesBuf=new StringBuilder();
                                        filesBuf.append(openTag("files"));
                                        for(Iterator it=nf.iterator(); it.hasNext(); )
                                        {
                                                Map fi=(Map)it.next();
                                                try
                                                {
                                                        sb.append("").append((String)fi.get(EldanexService.FILE_PATH));
                                                }
                                                catch(Exception ce)
                                                {
                                                }
                                                /**
                                                 * We will show up to 100 files
                                                 */
                                                if(--count<=0)
                                                {
                                                        break;
                                                }                                                
                                                // Each listed missing file is passed to setOwner
                                                // with the message id, and its id goes into the list
                                                // sent to contacts.
                                                setOwner(urName, (String)fi.get(EldanexService.FILE_ID));
                                                fileMod=true;
                                                filesBuf.append(openTag("file"));
                                                filesBuf.append(encodeMapEntry(EldanexService.FILE_ID, (String)fi.get(EldanexService.FILE_ID)));
                                                filesBuf.append(closeTag("file"));
                                        }
                                        sb.append("</ol></html>");
                                        filesBuf.append(closeTag("files"));
                                        // Saved as a type 0 record, so saveRecord also raises
                                        // SPACECHANGED and NOTIFY.
                                        saveRecord("Sendora", new StringBuilder("'").append((String)msg.get(EldanexService.SUBJECT)).append("' is missing files").toString(), sb.toString(), mfgroup, (byte)0, new Date());
                                        // $SUBJECT in the popup text is replaced by the message
                                        // subject.
                                        dispatchEventQueued(EventType.PROBLEM, "Some files in the message \"$SUBJECT\" could not be found.\nHave they been moved or unavailable?\nSee IN Bin for details.".replace("$SUBJECT", (CharSequence)msg.get(EldanexService.SUBJECT)));
                                        List contacts=listForSpace(urName);
                                        /**
                                         * Send the list of missing file ids to the contacts
                                         */
                                        for(Iterator it=contacts.iterator(); it.hasNext(); )
                                        {
                                                Map contact=(Map)it.next();
                                                try
                                                {
                                                        // Each contact gets a type "4" message listing the
                                                        // missing file ids.
                                                        sendMessage((String)contact.get(EldanexService.EMAIL), (String)contact.get(EldanexService.DEVICE_ID), "4", filesBuf.toString());
                                                }
                                                catch(Exception ce)
                                                {
                                                }
                                        }
                                        log((String)msg.get(EldanexService.SUBJECT)+" missing:"+nf.size(), LogLevel.ERROR.ordinal());
                                        /**
                                         * Send notifications for the first time
                                         */
                                        if(getPreference("missingfilenotfnsent-"+urName, "false").equalsIgnoreCase("false"))
                                        {
                                                setPreference("missingfilenotfnsent-"+urName, "true");
                                                Thread thread=new FileStatusThread(this, urName);
                                                thread.start();
                                        }
                                }
                                /**
                                 * Remove missing files from the returned list
                                 */
                                for(Iterator it=nf.iterator(); it.hasNext(); )
                                {
                                        // Runs on every call, whether or not the notice was sent
                                        // earlier, so callers receive only present files.
                                        fileRecords.remove(it.next());
                                }
                                if(fileMod)
                                {
                                        // SPACECHANGED is raised only when records were moved in
                                        // this call.
                                        fireEvent(EventType.SPACECHANGED, Byte.valueOf((byte)1));
                                }
                        }                                
                }
                catch(Exception ce)
                {
                }
                // Any exception leaves the list partly filtered and it is returned as is.
                return fileRecords;
        }
        /**
         * Ensure that file is present.
         * @param fi
         * @return true is present else false
         */
        private static boolean isFilePresent(Map fi)
        {
                try
                {
                        File entry=new File((String)fi.get(EldanexService.FILE_PATH));
                        // A zero-length file counts as missing, as does a record without a path.
                        if(entry.exists()&&entry.length()>0)
                        {
                        }
                        else
                        {
                                return false;
                        }
                }
                catch(Exception ce)
                {
                        return false;
                }
                return true;
        }
        public final int getFileCount(String urName)
        {
                int fc=0;
                Map settings=loadMap(urName);
                try
                {
                        if(settings!=null)
                        {
                                // Reads the stored FILE_COUNT setting; absent, null or unparsable
                                // gives 0.
                                fc=Integer.parseInt((String)settings.get(EldanexService.FILE_COUNT));
                        }
                }
                catch(Exception ce)
                {
                }
                return fc;
        }
        @Override
        public final List queryRange(String spaceId, String peer, String peerDevice, int limit)
        {
                // Wrapped in queryFiles, so every range query filters missing files and may
                // trigger the missing-file notices.
                return queryFiles(spaceId, backend.queryRange(spaceId, peer, peerDevice, limit));
        }
        @Override
        public final List listByKind(String owner, byte kind)
        {
                return backend.listByKind(owner, kind);
        }
        @Override
        public final void saveTransfer(String fileId, String downloadedBytes, String ownerName, String owner, String spaceId, String spaceName, byte kind, String correspondent, Date lastPing)
        {
                backend.saveTransfer(fileId, downloadedBytes, ownerName, owner, spaceId, spaceName, kind, correspondent, lastPing);
        }
        /**
         * Store the received message delivery event for the specified space.
         * @param spaceId
         * @param buddyName
         * @param deviceId
         */
        @Override
        public final void recordEvent(String spaceId, String buddyName, String deviceId)
        {
                backend.recordEvent(spaceId, buddyName, deviceId);
                /**
                 * Send a completion message once
                 */
                if(getPreference("msgcomplchatmesg"+spaceId, "false").equalsIgnoreCase("false"))
                {
                        setPreference("msgcomplchatmesg"+spaceId, "true");
                        Map t=new HashMap();
                        t.put(EldanexService.CHAT_TEXT, new StringBuilder("Message '").append((String)getSpaceInfo(spaceId).get(EldanexService.SUBJECT)).append("' sent.").toString());
                        sendMessage(buddyName, deviceId, "7", encodeMap(t));
                }
                // Queued progress is sent before the GUI is told about the delivery.
                flushPendingRequests();
                fireEvent(EventType.SPACECHANGED, Byte.valueOf((byte)1));
                Map m=new HashMap();
                m.put(EldanexService.SUBJECT, "Message Delivered");
                m.put(EldanexService.BODY, new StringBuilder("Message delivered to ").append(buddyName).append(". Check OUT Bin for details.").toString());
                dispatchEventQueued(EventType.NOTIFY, m);
        }
        @Override
        public final boolean hasEntry(String spaceId, String us, String dev)
        {
                return backend.hasEntry(spaceId, us, dev);
        }
        @Override
        public final void sendRecord(String urName, String us, String dev)
        {
                backend.sendRecord(urName, us, dev);
        }
        /**
         * Write an HTML report to the specified directory.
         * 
         * @param dir output directory
         * @param list conversation history list
         * @return reference to report file
         * @throws IOException
         */
        public static File writeReport(File dir, List list) throws IOException
        {
                StringBuilder sb=new StringBuilder();
                String OUT="Sent";
                String IN="Received";
                sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html><head> <title>Sendora Transfer Report</title><style type=\"text/css\"> body { margin:0; padding:0; } #eldanex-log-container table{margin-left:auto;margin-right:auto}</style>  <link rel=\"stylesheet\" type=\"text/css\" href=\"http://yui.yahooapis.com/2.9.0/build/fonts/fonts-min.css\" /> <link rel=\"stylesheet\" type=\"text/css\" href=\"http://yui.yahooapis.com/2.9.0/build/datatable/assets/skins/sam/datatable.css\" /> <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/yahoo-dom-event/yahoo-dom-event.js\"></script> <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/element/element-min.js\"></script> <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/datasource/datasource-min.js\"></script> <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/event-delegate/event-delegate-min.js\"></script> <script type=\"text/javascript\" src=\"http://yui.yahooapis.com/2.9.0/build/datatable/datatable-min.js\"></script>  </head>");
                sb.append("<body class=\"yui-skin-sam\"><div id=\"eldanex-log-container\"><table id=\"eldanex-log-table\" border=\"1\"><thead><tr><th>Status</th><th>Message</th><th>Contact</th><th>File</th><th>Date</th></tr></thead><tbody>");
                for(Iterator it=list.iterator(); it.hasNext(); )
                {
                        Map m=(Map)it.next();
                        String status;
                        // Rows of kind "23", the kind used for received files in this class, show
                        // as received; every other kind shows as sent.
                        if(((String)m.get(FILE_KIND)).equalsIgnoreCase(Byte.toString((byte)23)))
                        {
                                status=IN;
                        }
                        else
                        {
                                status=OUT;
                        }
                        sb.append("").append(status).append("");
                        // User-supplied text is HTML-escaped before going into the table.
                        sb.append(TransferReports.escapeHtml((String)m.get(SUBJECT))).append("");
                        sb.append(TransferReports.escapeHtml((String)m.get(FIRST_NAME))).append("");
                        sb.append(TransferReports.escapeHtml((String)m.get(FILE_NAME))).append("");
                        // LAST_MODIFIED must be epoch milliseconds or the report fails with
                        // NumberFormatException.
                        Date d=new Date(Long.parseLong((String)m.get(EldanexService.LAST_MODIFIED)));
                        sb.append(DATEFORMAT.format(d)).append("");
                        sb.append((String)m.get(IP_ADDRESS)).append("");
                }
                sb.append("</tbody></table></div>");
                // Script that turns the table into a sortable data table sorted by the date
                // column, ascending.
                sb.append("<script type=\"text/javascript\"> YAHOO.util.Event.addListener(window, \"load\", function() { YAHOO.example.EnhanceFromMarkup = function() { var myColumnDefs = [ { key: \"a\", label:\"Status\",sortable:true}, { key: \"b\", label:\"Message\",sortable:true}, { key: \"c\", label:\"Contact\",sortable:true }, { key: \"d\", label:\"File\",sortable:true}, { key: \"e\", label:\"Date\",sortable:true}, { key: \"f\", label:\"IP\",sortable:true} ]; var myDataSource = new YAHOO.util.DataSource(YAHOO.util.Dom.get(\"eldanex-log-table\")); myDataSource.responseType = YAHOO.util.DataSource.TYPE_HTMLTABLE; myDataSource.responseSchema = { fields: [{key:\"a\"}, {key:\"b\"}, {key:\"c\"}, {key:\"d\"}, {key:\"e\"}, {key:\"f\"}] }; var myDataTable = new YAHOO.widget.DataTable(\"eldanex-log-container\", myColumnDefs, myDataSource, {caption:\"Sendora Transfer Report - ");
                sb.append(DATEFORMAT.format(new Date()));
                sb.append("\", sortedBy:{key:\"e\",dir:\"asc\"}} );  return { oDS: myDataSource, oDT: myDataTable }; }(); }); </script> ");
                sb.append("</body></html>");
                Calendar cal=Calendar.getInstance();
                // Calendar.MONTH is zero-based, hence the +1; names have minute precision, so two
                // reports written in the same minute overwrite each other.
                File f=new File(dir, new StringBuilder("Sendora Report - ").append(cal.get(Calendar.MONTH)+1).append("-").append(cal.get(Calendar.DAY_OF_MONTH)).append("-").append(cal.get(Calendar.YEAR)).append("-").append(cal.get(Calendar.HOUR_OF_DAY)).append("-").append(cal.get(Calendar.MINUTE)).append(".html").toString());
                FileOutputStream fos=new FileOutputStream(f);
                // Written with the platform default charset.
                fos.write(sb.toString().getBytes());
                fos.flush();
                fos.close();
                return f;
        }
        /**
         * List messages in the specified range.
         * @param kind of message
         * @param owner currently logged in user
         * @param start start date
         * @param end end date
         * @return list of Map objects
         */
        @Override
        public final List listInRange(byte kind, String owner, Date start, Date end)
        {
                List messageInfo=backend.listInRange(kind, owner, start, end);
                for(Iterator it=messageInfo.iterator(); it.hasNext(); )
                {
                        Map info=(Map)it.next();
                        // Each row gets FIRST_NAME from getDisplayName, which falls back to the
                        // email when no device is known.
                        info.put(FIRST_NAME, getDisplayName((String)info.get(EldanexService.EMAIL)));
                }
                return messageInfo;
        }
        @Override
        public final List listPending(String spaceId)
        {
                List messageInfo=backend.listPending(spaceId);
                for(Iterator it=messageInfo.iterator(); it.hasNext(); )
                {
                        Map info=(Map)it.next();
                        // Same display-name enrichment as listInRange, for pending entries.
                        info.put(FIRST_NAME, getDisplayName((String)info.get(EldanexService.EMAIL)));
                }
                return messageInfo;
        }
        @Override
        public final Map getSettings(String spaceId)
        {
                return backend.getSettings(spaceId);
        }
        @Override
        public final List findByPair(String owner, String spaceName)
        {
                // Spaces linked to the user's "default" device are first linked to the specific
                // device through saveLink, so a device seen later still receives spaces addressed
                // to the user in general.
                List contacts=backend.findByPair(owner, "default");
                if(!contacts.isEmpty()&&!spaceName.equalsIgnoreCase("default"))
                {
                        for(Iterator it=contacts.iterator(); it.hasNext(); )
                        {
                                Map entry=(Map)it.next();
                                saveLink((String)entry.get(SPACE_ID), owner, spaceName);
                        }
                }
                return backend.findByPair(owner, spaceName);
        }
        @Override
        public final Map mapFor(String u, String d)
        {
                return backend.mapFor(u, d);
        }
        @Override
        public final Map lookupMap(String owner, String spaceId, String correspondent)
        {
                return backend.lookupMap(owner, spaceId, correspondent);
        }
        /**
         * Update records after a file has been sent. The consumed quota is
         * charged and, when the last file of a message is sent, the delivery is recorded.
         * @param transfer
         * @param file that was sent
         */
        public final void completeSend(Transfer transfer, File file)
        {
                // Charges only the bytes sent in this session: resumed at 4,000,000 and finished
                // at 10,000,000 charges 6,000,000.
                consumeQuota(transfer.getTransferred()-transfer.offset);
                enqueueProgress(transfer);
                // Records and events follow only when the status is 26.
                if(transfer.status==26)
                {
                        saveTransfer(transfer.to, transfer.toHost, transfer.subject, transfer.toPort, file.getName(), transfer.toName, transfer.status, transfer.correspondentAddress, new Date());
                        if(transfer.lastFile)
                        {
                                try
                                {
                                        // On the last file, if no undelivered file of the space
                                        // remains for this peer and no delivery entry exists yet,
                                        // the delivery is recorded.
                                        List l=queryRange(transfer.toPort, transfer.to, transfer.toHost, 10);
                                        if(l.isEmpty()&&!hasEntry(transfer.toPort, transfer.to, transfer.toHost))
                                        {
                                                recordEvent(transfer.toPort, transfer.to, transfer.toHost);
                                        }
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        dispatchEventQueued(EventType.FILESENT, transfer);
                        dispatchEventQueued(EventType.SPACECHANGED, Byte.valueOf((byte)1));
                }
        }
        public final void completeReceive(Transfer transfer, File file, boolean incrementFileCount)
        {
                try
                {
                        if(incrementFileCount)
                        {
                                /**
                                 * Add file record. Use the time of receipt as the modification time
                                 */
                                addFileRecord(transfer.toPort, transfer.toName, file.getName(), file.length(), file.getAbsolutePath(), new Date().getTime(), transfer.from, (byte)23);
                                enqueueProgress(transfer);
                                /**
                                 * Increase the consumed quota
                                 */
                                consumeQuota(transfer.getTransferred());
                                incrementFileCount(transfer.toPort);
                        }
                        completeReceive(transfer);
                }
                catch(Exception ce)
                {
                }
        }
        public final void completeReceive(Transfer transfer)
        {
                synchronized(fileLock)
                {
                        try
                        {
                                if(transfer.isDownload)
                                {
                                        // Downloads take the peer address from the transfer; other
                                        // receives read CORRESPONDENT from the sender's device
                                        // record.
                                        saveTransfer(transfer.from, transfer.fromName, transfer.subject, transfer.toPort, transfer.fileName, transfer.toName, (byte)23, transfer.correspondentAddress, new Date());
                                }
                                else
                                {
                                        saveTransfer(transfer.from, transfer.fromName, transfer.subject, transfer.toPort, transfer.fileName, transfer.toName, (byte)23, getField(transfer.from, transfer.fromName, EldanexService.CORRESPONDENT), new Date());
                                        incrementFileCount(transfer.toPort);
                                }
                                updateStatus(transfer.toPort, transfer.toName, transfer.file.getAbsolutePath());
                        }
                        catch(Exception ce)
                        {
                        }
                }
                // The status is set to 23 after the records are written and before the events are
                // queued.
                transfer.status=23;
                dispatchEventQueued(EventType.FILERECEIVED, transfer);
                dispatchEventQueued(EventType.SPACECHANGED, Byte.valueOf((byte)0));
        }
        /**
         * Add 1 to the file count for the specified space.
         * @param spaceId
         */
        private void incrementFileCount(String spaceId)
        {
                int fi=0;
                try
                {
                        // A missing FILE_COUNT counts as 0, so the first file sets it to 1.
                        fi=Integer.parseInt((String)loadMap(spaceId).get(FILE_COUNT));
                }
                catch(Exception ce)
                {
                }
                fi++;
                updateRecord(spaceId, EldanexService.FILE_COUNT, Integer.toString(fi));
        }
        /**
         * Count the failed attempts of a transfer that made no progress. After
         * four attempts the transfer is cancelled and the owner and the peer are notified.
         * @param transfer that failed
         */
        public final void recordFailure(Transfer transfer)
        {
                try
                {
                        // Only attempts that made no progress count; any transfer that moved bytes
                        // returns at once.
                        if(transfer.getTransferred()!=transfer.offset)
                        {
                                return;
                        }
                        String key="failed-"+transfer.toName+transfer.toPort;
                        int attempts;
                        // The first four failures store 1 to 4; the fifth sees 4 and cancels, and
                        // since the count is not reset, every later failure takes the cancel
                        // branch again.
                        if((attempts=Integer.parseInt(instance.getPreference(key, "0")))<4)
                        {
                                attempts++;
                                setPreference(key, Integer.toString(attempts));
                        }
                        else
                        {
                                /**
                                 * Send failure notification to peer since transfer has failed enough times
                                 */
                                String gid=UUID.nameUUIDFromBytes(("FailedReceive-"+transfer.toPort).getBytes()).toString();
                                Map m=getSpaceInfo(gid);
                                if(m.isEmpty())
                                {
                                        saveRecord("Sendora", "Problem receiving some files for '"+transfer.subject+"'", "Sendora is having trouble receiving some files. Click Files tab to see list of files that have failed to download more than 5 times. This could be because of unreliable Internet connection, firewall blocking transmission or some other problem. The problem could also be on the sender's side. If you like, you may contact us with details here: http://www.sendora.example/contact-us", gid, (byte)0, new Date());
                                }
                                /**
                                 * Create the local file
                                 */
                                if(!transfer.file.exists())
                                {
                                        // An empty local file is created so the record has a path
                                        // to point to.
                                        transfer.file.createNewFile();
                                }
                                /**
                                 * Move the file record to the failure message
                                 */
                                setOwner(transfer.toPort, transfer.toName);
                                addFileRecord(gid, transfer.toName, transfer.fileName, transfer.size, transfer.file.getAbsolutePath(), transfer.file.lastModified(), userEmail, transfer.status);
                                StringBuilder sb=new StringBuilder();
                                sb.append(encodeMapEntry(SUBJECT, new StringBuilder("Problem sending file for '").append(transfer.subject).append("'").toString()));
                                String msg="Sendora is having trouble sending file: "+transfer.fileName+". Transfer has been cancelled after trying more than 5 times. This could be because of insufficient license, unreliable Internet connection, firewall blocking transmission or some other problem. The problem could also be on the receiver's side. If you like, you may contact us with details here: http://www.sendora.example/contact-us.";
                                sb.append(openTag(EldanexService.BODY)).append("<![CDATA[").append(StreamUtils.base64Encode(msg.getBytes())).append("]]>").append(closeTag(EldanexService.BODY));
                                sb.append(encodeMapEntry(SPACE_ID, gid));
                                // The sender's device gets a type "20" message with subject,
                                // Base64 body and the problem space id.
                                sendMessage(transfer.from, transfer.fromName, "20", sb.toString());
                        }
                }
                catch(Exception ce)
                {
                }
        }
        /**
         * Queue the progress update request.
         * @param transfer
         */
        private void enqueueProgress(Transfer transfer)
        {
                LinkedList l;
                int count;
                synchronized(pendingFiles)
                {
                        // Transfers are queued per sender address under the map lock, so the list
                        // and its size are read together.
                        l=(LinkedList)pendingFiles.get(transfer.from);
                        if(l==null)
                        {
                                l=new LinkedList();
                                pendingFiles.put(transfer.from, l);
                        }
                        l.add(transfer);
                        count=l.size();
                }
                // Flushes once 10 transfers are queued for a sender, or at once for a last file or
                // a download; the flush runs outside this block and takes the lock itself.
                if(count>=10||transfer.lastFile||transfer.isDownload)
                {
                        flushPendingRequests();
                }
        }
        /**
         * Send the queued progress updates to the server, one request per owner,
         * and clear the queue.
         */
        public final void flushPendingRequests()
        {
                // The lock is held for the whole network exchange, so enqueueProgress callers wait
                // until all reports are sent.
                synchronized(pendingFiles)
                {
                        Collection l=new HashSet();
                        for(Iterator i=pendingFiles.keySet().iterator(); i.hasNext(); )
                        {
                                String owner=(String)i.next();
                                // One server request per sender, each listing all of that sender's
                                // queued transfers.
                                StringBuilder sb=new StringBuilder();
                                sb.append(encodeMapEntry(EldanexService.EMAIL, userEmail));
                                for(Iterator it=((LinkedList)pendingFiles.get(owner)).iterator(); it.hasNext(); )
                                {
                                        Transfer xfer=(Transfer)it.next();
                                        sb.append(openTag("file"));
                                        try
                                        {
                                                // Incoming transfers report this client as receiver,
                                                // outgoing ones as sender, each with its public
                                                // address.
                                                if(xfer.isDownload)
                                                {
                                                        sb.append(encodeMapEntry(EldanexService.RECEIVER, userEmail));
                                                        sb.append(encodeMapEntry(EldanexService.RECEIVER_ADDRESS, publicIp));
                                                        sb.append(encodeMapEntry(EldanexService.SENDER, xfer.from));
                                                        sb.append(encodeMapEntry(EldanexService.SENDER_ADDRESS, xfer.correspondentAddress));
                                                }
                                                else
                                                {
                                                        sb.append(encodeMapEntry(EldanexService.SENDER, userEmail));
                                                        sb.append(encodeMapEntry(EldanexService.SENDER_ADDRESS, publicIp));
                                                        sb.append(encodeMapEntry(EldanexService.RECEIVER, xfer.to));
                                                        sb.append(encodeMapEntry(EldanexService.RECEIVER_ADDRESS, xfer.correspondentAddress));
                                                }
                                                sb.append(encodeMapEntry(EldanexService.LAST_FILE, Boolean.toString(xfer.lastFile)));
                                                sb.append(encodeMapEntry(EldanexService.INCOMING, Boolean.toString(xfer.isDownload)));
                                                // Reports only the bytes moved in this session,
                                                // matching the quota charge in completeSend.
                                                sb.append(encodeMapEntry(EldanexService.FILE_SIZE, Long.toString(xfer.getTransferred()-xfer.offset)));
                                                sb.append(encodeMapEntry(EldanexService.SPEED, Double.toString(xfer.getSpeedKbps())));
                                                sb.append(encodeMapEntry(EldanexService.PROGRESS_KEY.toString(), Double.toString(xfer.getPercent())));
                                                sb.append(encodeMapEntry(EldanexService.FILE_NAME, xfer.fileName));
                                                sb.append(encodeMapEntry(EldanexService.SPACE_ID, xfer.toPort));
                                                sb.append(encodeMapEntry(EldanexService.TRANSFER_DETAILS, xfer.note));
                                                sb.append(encodeMapEntry(EldanexService.DEVICE_LABEL, deviceName));
                                                // PREMIUM is added only when the transfer asks for
                                                // it and a paid license is active.
                                                if(xfer.premium&&hasPaidLicense())
                                                {
                                                        sb.append(encodeMapEntry(EldanexService.PREMIUM, "true"));
                                                }
                                        }
                                        catch(Exception ce)
                                        {
                                        }
                                        sb.append(closeTag("file"));
                                }
                                // The sender is scheduled for removal whether or not the request
                                // succeeds, so a failed report is discarded.
                                l.add(owner);
                                try
                                {
                                        String response=postRequest("", sb.toString());
                                        XmlDocument xd=new XmlDocument(response);
                                        if(xd.getText("/"+EldanexService.RESPONSE_STATUS).equalsIgnoreCase(EldanexService.STATUS_SUCCESS))
                                        {
                                                // A successful response becomes the new document,
                                                // bringing updated licenses and contacts with it.
                                                document=xd;
                                        }
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        // Entries are removed after iteration so the key set is not changed while
                        // it is being walked.
                        for(Iterator it=l.iterator(); it.hasNext(); )
                        {
                                String owner=(String)it.next();
                                ((LinkedList)pendingFiles.get(owner)).clear();
                                pendingFiles.remove(owner);
                        }
                }
        }
        /**
         * Sort the contacts list in preparation for GUI display.
         * @param contacts
         */
        public final void sortContacts(List contacts)
        {
                Collections.sort(contacts, contactComparator);
        }
        /**
         * Get the first name stored with the first device of the specified contact.
         * @param us contact email
         * @return name, or the email if no device is found.
         */
        public final String getDisplayName(String us)
        {
                try
                {
                        List d=queryDevices(us);
                        // An unknown contact throws IndexOutOfBoundsException and the email is
                        // returned; a device without FIRST_NAME yields null.
                        Map m=(Map)d.get(0);
                        return (String)m.get(EldanexService.FIRST_NAME);
                }
                catch(Exception ce)
                {
                        return us;
                }
        }
        /**
         * Get the full name stored with the first device of the specified contact.
         * @param us contact email
         * @return full name, or the email if no device is found.
         */
        public final String getDisplayFullName(String us)
        {
                try
                {
                        List d=queryDevices(us);
                        Map m=(Map)d.get(0);
                        StringBuilder sb=new StringBuilder();
                        // Missing name parts appear as "null" in the result.
                        sb.append((String)m.get(EldanexService.FIRST_NAME)).append(" ").append((String)m.get(EldanexService.LAST_NAME));
                        return sb.toString();
                }
                catch(Exception ce)
                {
                        return us;
                }
        }
        public final String describeDevice(String us, String dev)
        {
                StringBuilder sb=new StringBuilder();
                try
                {
                        String name=getField(us, dev, EldanexService.FIRST_NAME);
                        if(name==null||name.length()==0)
                        {
                                name=us;
                        }
                        // The part in parentheses is the OS user name and then the OS name, giving
                        // for example "name(osuser, Linux)".
                        String version=getField(us, dev, EldanexService.OS_USER);
                        String os=getField(us, dev, EldanexService.OS_NAME);
                        sb.append(name);
                        if((version!=null&&version.length()>0)||(os!=null&&os.length()>0))
                        {
                                sb.append("(");
                                sb.append(version);
                                sb.append(", ").append(os);
                                sb.append(")");
                        }
                }
                catch(Exception ce)
                {
                }
                return sb.toString();
        }
        /**
         * Determine if the specified sender is a known contact. The contact must exist in local
         * contact list.
         * @param sender
         * @return true if known contact else false
         */
        public final boolean isKnownContact(String sender)
        {
                boolean found=true;
                // Fixed system senders and this user's own address are known without a lookup.
                if(!sender.equalsIgnoreCase("Sendora")&&!sender.equalsIgnoreCase("Sendora")&&!sender.equalsIgnoreCase(userEmail))
                {
                        found=false;
                        try
                        {
                                /**
                                 * A quote would break out of the XPath literal
                                 */
                                if(sender.indexOf('"')>=0)
                                {
                                        found=false;
                                }
                                else
                                {
                                        // XPath string comparison is case-sensitive, unlike the
                                        // equalsIgnoreCase checks above.
                                        Node n=document.selectNode("/"+EldanexService.CONTACT_LIST+"/"+EldanexService.CONTACT_ENTRY+"["+EldanexService.EMAIL+"=\""+sender+"\"]");
                                        if(n==null)
                                        {
                                                found=false;
                                        }
                                        else
                                        {
                                                found=true;
                                        }
                                }
                        }
                        catch(Exception ce)
                        {
                                found=false;
                        }
                }
                if(!found)
                {
                        // An unknown sender also makes the client check for pending connection
                        // requests, which may raise PENDINGCONNECTION.
                        checkPendingConnections();
                }
                return found;
        }
        public final boolean isLanPeer(String us, String dev)
        {
                boolean lanPeer=false;
                try
                {
                        // Only a stored LAN_PEER value of "true" counts; anything else gives
                        // false.
                        lanPeer=Boolean.parseBoolean(getField(us, dev, LAN_PEER));
                }
                catch(Exception ce)
                {
                }
                return lanPeer;
        }
        public final boolean isReachable(String us, String dev)
        {
                boolean reachable=false;
                try
                {
                        /**
                         * Check if the external IP of the peer matches ours
                         */
                        if(getField(us, dev, PUBLIC_IP).equalsIgnoreCase(getField(userEmail, deviceId2, PUBLIC_IP)))
                        {
                        }
                        else
                        {
                                return false;
                        }
                        // The ping waits up to 10 seconds, so this call can block that long.
                        reachable=pingHost(getField(us, dev, LOCAL_IP), Integer.parseInt(getField(us, dev, PORT)), 10000);
                }
                catch(Exception ce)
                {
                        reachable=false;
                }
                return reachable;
        }
        public static String connectPrompt(Map contact)
        {
                return (String)contact.get(EldanexService.FIRST_NAME)+"("+(String)contact.get(EldanexService.EMAIL)+") would like to connect with you. Accept?";
        }
        public final void upsertDevice(String us, String dev, Map m)
        {
                /**
                 * Add the device node if it does not exist and then update its values.
                 */
                Node n=findDeviceNode(us, dev);
                if(n==null)
                {
                        // Other devices of this user go under MY_DEVICES; everything else,
                        // including this device when absent, goes under OTHER_DEVICES.
                        if(us.equalsIgnoreCase(userEmail)&&!dev.equalsIgnoreCase(deviceId2))
                        {
                                try
                                {
                                        document.ensureNode("/"+EldanexService.MY_DEVICES);
                                        n=document.addChild("/"+EldanexService.MY_DEVICES, EldanexService.DEVICE);
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        else
                        {
                                try
                                {
                                        document.ensureNode("/"+EldanexService.OTHER_DEVICES);
                                        n=document.addChild("/"+EldanexService.OTHER_DEVICES, EldanexService.DEVICE);
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                }
                if(n!=null)
                {
                        for(Iterator it=m.keySet().iterator(); it.hasNext(); )
                        {
                                try
                                {
                                        String key=(String)it.next();
                                        String value=(String)m.get(key);
                                        // Every supplied field is written separately, so a failing
                                        // key does not stop the others.
                                        document.setChildText(n, key, value);
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        // LAN_PEER is recomputed on each update through isReachable, which may
                        // wait up to 10 seconds.
                        document.setChildText(n, EldanexService.LAN_PEER, Boolean.toString(isReachable(us, dev)));
                        // Marks the device active again; sendProfile sets it inactive until the
                        // peer answers.
                        document.setChildText(n, EldanexService.DEVICE_STATUS, EldanexService.STATUS_ACTIVE);
                }
        }
        public final void startPolling()
        {
                // Later calls are no-ops until resetPollingFlag clears the flag.
                if(!pollingStarted)
                {
                        pollingStarted=true;
                        Thread thread=new ContactSyncThread(this);
                        thread.setPriority(Thread.MIN_PRIORITY);
                        thread.start();
                }
        }
        public final String getUserEmail()
        {
                return userEmail;
        }
        public final String getDeviceId()
        {
                return deviceId2;
        }
        public final String getUserKey()
        {
                return userKey;
        }
        public final String getPublicIp()
        {
                return publicIp;
        }
        public final Map getDeviceMap(String us, String dev)
        {
                // Returns all child values of the matching device element as a map.
                return document.getChildValuesOf(findDeviceNode(us, dev));
        }
        /**
         * List all devices other than this device, sorted for display.
         * @return contacts list
         */
        public final List getContacts()
        {
                // Selects device elements anywhere in the document through a predicate built from
                // this device's id and the user's email, then sorts the resulting maps for
                // display.
                List ret=toMaps(document.selectElements("//"+DEVICE+"["+DEVICE_ID+"!='"+deviceId2+""+EMAIL+"!='"+userEmail+"']"));
                /**
                 * Sort contacts list
                 */
                sortContacts(ret);
                return ret;
        }
        public final List queryDevices(String us)
        {
                // The email replaces the user token in the XPath template as is, without escaping.
                String xpath=RPATHDEVICELIST.replace(RSRCURTOKEN, us);
                return toMaps(document.selectElements(xpath));
        }
        private Node findDeviceNode(String us, String dev)
        {
                // A null device or user makes String.replace throw; getField relies on its catch
                // for that case.
                return document.selectNode(RPATHDEVICE.replace(RSRCDEVTOKEN, dev).replace(RSRCURTOKEN, us));
        }
        public final String getField(String us, String dev, String name)
        {
                try
                {
                        // Returns the stored value, null for an absent field, or an empty string
                        // when the device node or document is missing.
                        return (String)document.getChildValuesOf(findDeviceNode(us, dev)).get(name);
                }
                catch(Exception ce)
                {
                }
                return "";
        }
        public final void setField(String us, String dev, String key, String value)
        {
                try
                {
                        // An unknown device or a missing document is swallowed and nothing
                        // changes.
                        document.setChildText(findDeviceNode(us, dev), key, value);
                }
                catch(Throwable ce)
                {
                }
        }
        private List toMaps(List nlist)
        {
                List ret=new LinkedList();
                for(Iterator it=nlist.iterator(); it.hasNext(); )
                {
                        try
                        {
                                Node n=(Node)it.next();
                                // Nodes whose values cannot be read are skipped rather than
                                // failing the list.
                                ret.add(document.getChildValuesOf(n));
                        }
                        catch(Exception ce)
                        {
                        }
                }
                return ret;
        }
        /**
         * Find the default device of the specified user.
         * @param urName user email
         * @return device values
         */
        public final Map getDeviceByName(String urName)
        {
                String xpath=RPATHDEVICELIST.replace(RSRCURTOKEN, urName);
                return pickMap(document.selectElements(xpath));
        }
        private Map pickMap(List l)
        {
                Map m=null;
                try
                {
                        // A single device is returned directly.
                        if(l.size()==1)
                        {
                                m=document.getChildValuesOf((Node)l.get(0));
                        }
                        else
                        {
                                // With several devices, the one flagged DEFAULT_DEVICE "true"
                                // wins; if none is flagged, m is left at the last device iterated,
                                // so three unflagged devices return the third.
                                for(Iterator it=l.iterator(); it.hasNext(); )
                                {
                                        Node n=(Node)it.next();
                                        m=document.getChildValuesOf(n);
                                        if(m.get(EldanexService.DEFAULT_DEVICE)!=null&&((String)m.get(EldanexService.DEFAULT_DEVICE)).equalsIgnoreCase("true"))
                                        {
                                                break;
                                        }
                                }
                        }
                        if(m==null&&!l.isEmpty())
                        {
                                m=document.getChildValuesOf((Node)l.get(0));
                        }
                }
                catch(Exception ce)
                {
                }
                // No device at all returns the shared defaults map with DEVICE_ID "default".
                if(m==null)
                {
                        m=defaults;
                }
                return m;
        }
        public final String getPickupCode()
        {
                // Serializes this device's pickup-code element; sendProfile appends it raw to
                // outgoing profiles.
                return XmlDocument.nodeToString(document.selectNode(RPATHWEBPICKUPCODE.replace(RSRCDEVTOKEN, deviceId2)));
        }
        public final boolean canWebDrop(String urName, String dev)
        {
                try
                {
                        // Web drops are allowed when either this device's pickup-code settings or
                        // the peer's device record allow them; any failure means not allowed.
                        boolean codeAllows=Boolean.parseBoolean((String)document.getChildValuesOf(document.selectNode(RPATHWEBPICKUPCODE.replace(RSRCDEVTOKEN, deviceId2))).get(ALLOW_WEB_DROP));
                        boolean peerAllows=Boolean.parseBoolean(getField(urName, dev, ALLOW_WEB_DROP));
                        if(codeAllows||peerAllows)
                        {
                                return true;
                        }
                        return false;
                }
                catch(Exception ce)
                {
                }
                return false;
        }
        public final String getWebDropLink()
        {
                return buildWebDropLink(userEmail, deviceId2);
        }
        private static String buildWebDropLink(String us, String dev)
        {
                Map m=new HashMap();
                m.put(EMAIL, us);
                m.put(DEVICE_ID, dev);
                StringBuilder sb=new StringBuilder();
                try
                {
                        // Parameters are joined by encodeParams, encrypted, Base64-encoded and
                        // URL-encoded into one query value; failures give an empty string.
                        sb.append("http://www.sendora.example/web-drop?binferuid=").append(URLEncoder.encode(new String(StreamUtils.base64Encode(StreamUtils.encryptString(encodeParams(m), ""))), "UTF-8"));
                }
                catch(Exception ce)
                {
                }
                return sb.toString();
        }
        public final String getWebDropEmbed()
        {
                StringBuilder sb=new StringBuilder();
                try
                {
                        Map m=new HashMap();
                        m.put(EMAIL, userEmail);
                        m.put(DEVICE_ID, deviceId2);
                        sb.append("<div style=\"width:300px;height:420px;margin:0 auto\">");
                        sb.append("<script type=\"text/javascript\">");
                        // Same token as the web-drop link, placed in a script variable; on failure
                        // the exception text is returned instead of markup.
                        sb.append("var binferuid =\"").append(URLEncoder.encode(new String(StreamUtils.base64Encode(StreamUtils.encryptString(encodeParams(m), ""))), "UTF-8")).append("\";");
                        sb.append("</script>");
                        sb.append("").append("\" type=\"text/javascript\">");
                        sb.append("</script>");
                        sb.append("</div>");
                }
                catch(Exception ce)
                {
                        sb.append(ce.getMessage());
                }
                return sb.toString();
        }
        public final String getPickupLink(String spaceId)
        {
                StringBuilder sb=new StringBuilder();
                try
                {
                        Map m=getSpaceInfo(spaceId);
                        if(m!=null)
                        {
                                List files=listForSpace(spaceId);
                                // An empty or unset WEB_PICKUP_URL preference falls back to the
                                // built-in page.
                                String base=getPreference(EldanexService.WEB_PICKUP_URL, "");
                                if(base==null||base.length()<=0)
                                {
                                        base="http://www.sendora.example/web-pickup?";
                                }
                                // With exactly one linked contact that contact is the receiver;
                                // otherwise the user's own address is used.
                                if(files.size()==1)
                                {
                                        sb.append(buildPickupUrl(base, (String)m.get(SPACE_ID), userEmail, deviceId2, (String)((Map)files.get(0)).get(EldanexService.EMAIL), true));
                                }
                                else
                                {
                                        sb.append(buildPickupUrl(base, (String)m.get(SPACE_ID), userEmail, deviceId2, userEmail, true));
                                }
                        }
                }
                catch(Exception ce)
                {
                        sb.append(ce.getMessage());
                }
                return sb.toString();
        }
        private static String buildPickupUrl(String base, String groupId, String email, String deviceid, String owner, boolean canPickup)
        {
                Map m=new HashMap();
                m.put(SPACE_ID, groupId);
                m.put(SENDER, email);
                m.put(RECEIVER, owner);
                m.put(SENDER_DEVICE, deviceid);
                m.put(ALLOW_PICKUP, Boolean.toString(true));
                StringBuilder sb=new StringBuilder();
                try
                {
                        // ALLOW_PICKUP is always set to true in these parameters.
                        sb.append(base).append("&binferuid=").append(URLEncoder.encode(new String(StreamUtils.base64Encode(StreamUtils.encryptString(encodeParams(m), ""))), "UTF-8"));
                }
                catch(Exception ce)
                {
                        sb.append(ce.getMessage());
                }
                return sb.toString();
        }
        public final String getPickupEmbed(String spaceId)
        {
                StringBuilder sb=new StringBuilder();
                sb.append("<div style=\"width:100%;\">");
                sb.append("<script type=\"text/javascript\">");
                // The pickup token is embedded as a script variable read by the loader script
                // below.
                sb.append("var binferuid =\"").append(buildPickupParams(spaceId)).append("\";");
                sb.append("</script>");
                sb.append("<script src=\"http://www.sendora.example/app/webpickup/webpickupembed.js").append("\" type=\"text/javascript\">");
                sb.append("</script>");
                sb.append("</div>");
                return sb.toString();
        }
        private String buildPickupParams(String spaceId)
        {
                Map m=new HashMap();
                Map space=getSpaceInfo(spaceId);
                if(space!=null)
                {
                        List files=listForSpace(spaceId);
                        m.put(SPACE_ID, spaceId);
                        m.put(SENDER, userEmail);
                        m.put(SENDER_DEVICE, deviceId2);
                        Map s=instance.loadMap(spaceId);
                        // Pickup is allowed unless the space's settings say otherwise.
                        boolean canPickup=true;
                        if(s.containsKey(ALLOW_PICKUP))
                        {
                                try
                                {
                                        canPickup=Boolean.parseBoolean((String)s.get(ALLOW_PICKUP));
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        m.put(ALLOW_PICKUP, Boolean.toString(canPickup));
                        // One linked contact becomes the receiver; otherwise the user's own
                        // address.
                        if(files.size()==1)
                        {
                                m.put(RECEIVER, ((Map)files.get(0)).get(EldanexService.EMAIL));
                        }
                        else
                        {
                                m.put(RECEIVER, userEmail);
                        }
                }
                try
                {
                        // Returns an empty string if encryption or encoding fails.
                        return URLEncoder.encode(new String(StreamUtils.base64Encode(StreamUtils.encryptString(encodeParams(m), ""))), "UTF-8");
                }
                catch(Exception ce)
                {
                }
                return "";
        }
        public final void setWebPickupUrl(String site) throws Exception
        {
                // The URL is stored before it is verified, so it stays in preferences even when
                // verification throws.
                setPreference(EldanexService.WEB_PICKUP_URL, site);
                verifyWebPickupUrl(site);
                URL u=new URL(site);
        }
        /**
         * Verify the pickup url payload.
         * <ol>
         * <li>It must be reachable over HTTP</li>
         * <li>It must contain reference to the embed code.</li>
         * </ol>
         * @param site
         * @throws Exception
         */
        public static void verifyWebPickupUrl(String site) throws Exception
        {
                // The page is fetched once and must contain "binferuid" or "webpickup", or an
                // exception is thrown.
                URL u=new URL(site);
                InputStream input=u.openStream();
                String s=StreamUtils.readString(input);
                input.close();
                if(s.contains("binferuid")||s.contains("webpickup"))
                {
                }
                else
                {
                        throw new Exception("Web Pickup embed code not found");
                }
        }
        public static String getEmbedTemplate()
        {
                StringBuilder sb=new StringBuilder();
                sb.append("<div style=\"width:100%;\">");
                sb.append("<script type=\"text/javascript\">");
                // Leaves the token empty for the user to fill in.
                sb.append("var binferuid=\"\";");
                sb.append("</script>");
                sb.append("<script src=\"http://www.sendora.example/app/webpickup/webpickupembed.js").append("\" type=\"text/javascript\">");
                sb.append("</script>");
                sb.append("</div>");
                return sb.toString();
        }
        public final void setConnectionLevel(byte level)
        {
                connectionLevel=level;
        }
        public final byte getConnectionLevel()
        {
                return connectionLevel;
        }
        /**
         * Used to queue event to be fired later
         * @param typ to fire
         * @param ev payload
         */
        public final void fireEvent(EventType typ, Object ev)
        {
                // Schedules even when no listener is registered, passing a null callback to the
                // dispatcher.
                dispatcher.scheduleDelayed(typ, (Callback)listeners.get(typ), ev, 0L);
        }
        /**
         * Used to queue event to be fired later, if a listener is registered
         * @param typ to fire
         * @param ev payload
         */
        public final void dispatchEventQueued(EventType typ, Object ev)
        {
                // Events with no registered listener are dropped here.
                Callback listener=(Callback)listeners.get(typ);
                if(listener!=null)
                {
                        switch(typ)
                        {
                                // File and progress events use schedule; all other types use
                                // scheduleDelayed with zero delay.
                                case FILERECEIVED:
                                case FILESENT:
                                case XFERPROGRESSCHANGED:
                                {
                                        dispatcher.schedule(typ, listener, ev);
                                        return;
                                }
                                default:
                                {
                                        dispatcher.scheduleDelayed(typ, listener, ev, 0L);                                                
                                        break;
                                }
                        }
                }
        }
        /**
         * Add an event listener to listener map. Only one listener can
         * be registered for an event type.
         * 
         * @param evt event type
         * @param callback callback code to be executed when event fires
         */
        public final void addListener(EventType evt, Callback callback)
        {
                // A later call for the same event type replaces the earlier callback.
                listeners.put(evt, callback);
        }
        public final void removeListener(EventType key)
        {
                listeners.remove(key);
        }
        /**
         * Retrieve the configured storage directory.
         * @return storage directory
         */
        public final File getStorageDir()
        {
                // The STORAGE_DIR preference defaults to the environment's directory, which is
                // stored on first use; the directory is created on every call if missing.
                String dirName=getPreference(EldanexService.STORAGE_DIR, environment.getStorageDir().getAbsolutePath());
                File dir=new File(dirName);
                dir.mkdirs();
                return dir;                
        }
        public final File getMessageDir(String senderId, String groupName, String spaceId)
        {
                if(spaceId!=null)
                {
                        // Keeps only the text after the last '-', so
                        // "123e4567-e89b-12d3-a456-426614174000" becomes "426614174000".
                        spaceId=spaceId.substring(spaceId.lastIndexOf("-")+1, spaceId.length());
                }
                groupName=groupName.replaceAll("", "");
                StringBuilder sb=new StringBuilder();
                // The path is the user's email, then the sender when it is someone else, then the
                // group name with the id suffix; "Sync" groups get no suffix, giving for example
                // "me@x/you@y/Docs-426614174000".
                sb.append(userEmail);
                if(senderId!=null&&!senderId.equalsIgnoreCase(userEmail))
                {
                        sb.append("/").append(senderId);
                }
                sb.append("/").append(groupName);
                if(spaceId!=null)
                {
                        if(!groupName.equalsIgnoreCase("Sync"))
                        {
                                sb.append("-").append(spaceId);
                        }
                }
                File messageDir=new File(getStorageDir(), sb.toString());
                messageDir.mkdirs();
                return messageDir;
        }
        public static File getTargetFile(String groupName, String senderEmail, String fileName, String spaceId)
        {
                /**
                 * Build relative path by going forward one by one
                 */
                String relativePath;
                if(fileName.contains("/"))
                {
                        // Each path segment is cleaned separately and then joined again with '/'.
                        String parts[]=fileName.split("/");
                        for(int i=0; i<parts.length; i++)
                        {
                                try
                                {
                                        parts[i]=parts[i].replaceAll("", "");
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        StringBuilder resultBuf=new StringBuilder();
                        int end=parts.length;
                        for(int i=0; i<parts.length; i++)
                        {
                                resultBuf.append(parts[i]);
                                if(i<end-1)
                                {
                                        resultBuf.append("/");
                                }
                        }
                        relativePath=resultBuf.toString();
                }
                else
                {
                        relativePath=fileName.replaceAll("", "");
                }
                File messageDir=instance.getMessageDir(senderEmail, groupName, spaceId);
                File targetFile=new File(messageDir, relativePath);
                // The resolved target must lie inside the message directory, so names such as
                // "../../x" are rejected with IllegalArgumentException.
                if(!isWithinDir(messageDir, targetFile))
                {
                        throw new IllegalArgumentException("Invalid file name: "+fileName);
                }
                try
                {
                        // Creates the parent directories so the caller can write the file
                        // directly.
                        targetFile.getParentFile().mkdirs();                        
                }
                catch(Exception ce)
                {
                }
                return targetFile;
        }
        private static boolean isWithinDir(File dir, File file)
        {
                try
                {
                        // Canonical paths resolve ".." and links; the trailing separator stops
                        // "/data/msg2/file" from passing as inside "/data/msg".
                        String base=dir.getCanonicalPath();
                        if(!base.endsWith(File.separator))
                        {
                                base=base+File.separator;
                        }
                        return file.getCanonicalPath().startsWith(base);
                }
                catch(IOException ce)
                {
                        // A path that cannot be resolved counts as outside.
                        return false;
                }
        }
        /**
         * Ask the server to send a reminder about the specified message to the
         * specified contacts.
         * @param spaceId
         * @throws IOException
         * @throws InvalidAlgorithmParameterException
         * @throws InvalidKeyException
         * @throws NoSuchAlgorithmException
         * @throws InvalidKeySpecException
         * @throws NoSuchPaddingException
         */
        public final void sendReminderEmail(String spaceId, String subject, String description, Collection emails, int requested, long totalSize, boolean disableReminders, boolean borrowedSpace) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException
        {
                StringBuilder sb=new StringBuilder();
                sb.append(encodeMapEntry(EldanexService.EMAIL, userEmail));
                sb.append(openTag(RECEIVER));
                // Every recipient address is listed inside one RECEIVER element.
                for(Iterator it=emails.iterator(); it.hasNext(); )
                {
                        String peerEmail=(String)it.next();
                        sb.append(encodeMapEntry(EldanexService.EMAIL, peerEmail));
                }
                sb.append(closeTag(RECEIVER));
                sb.append(encodeMapEntry(SENDER, userEmail));
                sb.append(encodeMapEntry(SUBJECT, subject));
                sb.append(encodeMapEntry(SPACE_ID, spaceId));
                // The description is Base64-encoded and, unlike other bodies in this class, not
                // wrapped in CDATA.
                sb.append(openTag(BODY)).append(StreamUtils.base64Encode(description.getBytes())).append(closeTag(BODY));
                sb.append(encodeMapEntry(EldanexService.FILE_COUNT, Integer.toString(requested)));
                if(totalSize!=-1)
                {
                        sb.append(encodeMapEntry(FILE_SIZE, Long.toString(totalSize)));
                }
                // disableReminders is sent under the ALLOW_PICKUP key.
                sb.append(encodeMapEntry(ALLOW_PICKUP, Boolean.toString(disableReminders)));
                sb.append(encodeMapEntry(BORROWED_SPACE, Boolean.toString(borrowedSpace)));
                String response=postRequest("", sb.toString());
                XmlDocument xd=new XmlDocument(response);
                // A successful response replaces the server document.
                if(xd.getText("/"+EldanexService.RESPONSE_STATUS).equalsIgnoreCase(EldanexService.STATUS_SUCCESS))
                {
                        document=xd;
                }
        }
        public final void setContactStatus(String us, boolean disabled)
        {
                try
                {
                        StringBuilder sb=new StringBuilder();
                        sb.append(encodeMapEntry(EMAIL, userEmail));
                        sb.append(encodeMapEntry(RECEIVER, us));
                        sb.append(encodeMapEntry(DISABLED, Boolean.toString(disabled)));
                        String response=postRequest("", sb.toString());
                        XmlDocument xd=new XmlDocument(response);
                        if(xd.getText("/"+RESPONSE_STATUS).equalsIgnoreCase(EldanexService.STATUS_SUCCESS))
                        {
                                document=xd;
                        }
                        // Enabling a contact restarts the local server on the persisted port.
                        if(!disabled)
                        {
                                try
                                {
                                        HttpUtil.closeAll();
                                        HttpServer.stopServer();
                                        HttpServer.start2(getRandomPort());
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                        // This event reaches a listener only if one was added for
                        // CONTACTSTATUSCHANGED, since registerCallbacks does not register one.
                        dispatchEventQueued(EventType.CONTACTSTATUSCHANGED, "");
                }
                catch(Exception ce)
                {
                }
        }
        public final void setContactAllowed(String us, String dev)
        {
                try
                {
                        // The user's own devices are allowed with a device-level request; any
                        // other user is enabled through setContactStatus.
                        if(us.equalsIgnoreCase(userEmail))
                        {
                                StringBuilder sb=new StringBuilder();
                                sb.append(encodeMapEntry(EMAIL, userEmail));
                                sb.append(encodeMapEntry(DEVICE_ID, dev));
                                String response=postRequest("", sb.toString());
                                XmlDocument xd=new XmlDocument(response);
                                if(xd.getText("/"+RESPONSE_STATUS).equalsIgnoreCase(EldanexService.STATUS_SUCCESS))
                                {
                                        document=xd;
                                }
                                dispatchEventQueued(EventType.CONTACTSTATUSCHANGED, "");
                        }
                        else
                        {
                                setContactStatus(us, false);
                        }
                }
                catch(Exception ce)
                {
                }
        }
        public final void checkPendingConnections()
        {
                List l=document.selectElements("/"+PENDING_CONNECTIONS+"/"+CONTACT_ENTRY);
                List pending=new ArrayList(l.size());
                for(Iterator it=l.iterator(); it.hasNext(); )
                {
                        pending.add(document.getChildValuesOf((Node)it.next()));
                }
                if(!pending.isEmpty())
                {
                        // Only the first pending request is raised; the rest wait for a later
                        // check.
                        dispatchEventQueued(EventType.PENDINGCONNECTION, pending.get(0));
                }
        }
        /**
         * Start the local server and determine the connection level of this device.
         * @throws Exception if another instance is already listening
         */
        public final void startClient() throws Exception
        {
                // A reply on our own port within 2 seconds means another instance is listening, so
                // startup stops.
                if(pingHost(localIp, getRandomPort(), 2000))
                {
                        throw new Exception("Sendora already running");
                }
                HttpServer.start2(getRandomPort());
                // A reply within 3 seconds after starting gives level 1; the public check then
                // decides level 2, which also starts polling.
                if(pingHost(localIp, getRandomPort(), 3000))
                {
                        connectionLevel=(byte)1;
                        if(isPortReachable(getRandomPort()))
                        {
                                connectionLevel=(byte)2;
                                startPolling();
                                return;
                        }
                        // When the port is not publicly reachable a PortMappingThread is started
                        // and the level stays 1 here.
                        Thread thread=new PortMappingThread(this);
                        thread.start();
                        return;
                }
                // Level 0 when the local server does not answer.
                connectionLevel=(byte)0;
        }
        public static void stopServices()
        {
                try
                {
                        HttpServer.stopServer();
                }
                catch(Exception ce)
                {
                }
        }
        public final boolean isPortReachable(int servicePort)
        {
                // The port counts as reachable only if a direct ping to the public address works
                // and the external check in isPortOpen also confirms it.
                boolean portOpen=pingHost(publicIp, servicePort, 5000);
                if(portOpen)
                {
                        return isPortOpen(publicIp, servicePort);
                }
                return portOpen;
        }
        private static boolean isPortOpen(String localIp, int servicePort)
        {
                try
                {
                        Map m=new HashMap();
                        Map params=new HashMap();
                        params.put("", localIp);
                        params.put("port", Integer.toString(servicePort));
                        // The response body must parse as boolean true; errors count as closed.
                        String response=HttpUtil.getWithTimeout("", m, params, 10000);
                        return Boolean.parseBoolean(response);
                }
                catch(Exception ce)
                {
                }
                return false;
        }
        private static boolean pingHost(String host, int port, int wait)
        {
                try
                {
                        String url="http://"+host+":"+port+"";
                        Map headers=new HashMap();
                        Map params=new HashMap();
                        params.put("ping", "yes");
                        // Any response received without an exception counts as reachable; a
                        // timeout or connection error gives false.
                        HttpUtil.getWithTimeout(url, headers, params, wait);
                        return true;
                }
                catch(Exception ce)
                {
                }
                return false;
        }
        public final void setPort(int port)
        {
                // Stored in memory; persisted by the next savePreferences.
                setPreference(PORT, Integer.toString(port));
        }
        /**
         * Get the port configured for this instance for accepting connections. This
         * will be random port the first time and will persist in the next start
         * of the program.
         * @return port
         */
        public final int getRandomPort()
        {
                // Picks 49000 plus 0 to 1000, a port between 49000 and 50000 inclusive;
                // getPreference stores it on the first call, so later calls return the stored
                // port.
                int port=49000+(int)(Math.random()*1001);
                port=Integer.parseInt(getPreference(PORT, Integer.toString(port)));
                return port;
        }
        public final boolean hasDiskSpace(long size)
        {
                try
                {
                        File dir=getStorageDir();
                        // Strictly more free bytes than requested; if the free space cannot be
                        // read, the method assumes there is room.
                        if(dir.getFreeSpace()>size)
                        {
                                return true;
                        }
                }
                catch(Throwable t)
                {
                        return true;
                }
                return false;
        }
        public static String openTag(String name)
        {
                // Tag names are inserted without escaping.
                StringBuilder sb=new StringBuilder();
                sb.append("<").append(name).append(">");
                return sb.toString();
        }
        public static String closeTag(String name)
        {
                StringBuilder sb=new StringBuilder();
                sb.append("</").append(name).append(">");
                return sb.toString();
        }
        public static String encodeMapEntry(String key, String value)
        {
                StringBuilder sb=new StringBuilder();
                // Values are trimmed and blank or null values produce no element: ("name", "  Bo
                // ") gives the name element with CDATA "Bo", while ("name", " ") gives an empty
                // string.
                if(value!=null&&value.trim().length()>0)
                {
                        sb.append("<").append(key).append("><![CDATA[").append(value.trim()).append("]]><").append("/").append(key).append(">");
                }
                return sb.toString();
        }
        private static void checkLength(String key, String value, int min, int max) throws Exception
        {
                String message="";
                // A null value or one shorter than the minimum produces the error message thrown
                // below.
                if(value==null||value.length()<min||value.length()>32)
                {
                        message=key+" must be between "+min+" and 32";
                }
                if(message.length()>0)
                {
                        throw new Exception(message);
                }
        }
        public static String formatDate(Date date)
        {
                return DATEFORMAT.format(date);
        }
        public static String encodeParams(Map m)
        {
                StringBuilder sb=new StringBuilder();
                for(Iterator it=m.keySet().iterator(); it.hasNext(); )
                {
                        String name=(String)it.next();
                        String value=(String)m.get(name);
                        // An empty value is replaced by its key, so {a:"", b:"2"} encodes as
                        // "a=a,b=2," in map order; neither ',' nor '=' is escaped.
                        if(value==null||value.length()<=0)
                        {
                                value=name;
                        }
                        sb.append(name);
                        sb.append("=");
                        sb.append(value);
                        sb.append(",");
                }
                return sb.toString();
        }
        public static Map parseParams(String params)
        {
                Map ret=new TreeMap();
                // Reverses encodeParams for simple values: "a=1,b=2," gives a sorted map {a=1,
                // b=2}; an item without '=' is skipped, and "a=b=c" keeps only "b".
                String items[]=params.split(",");
                for(String item : items)
                {
                        if(item.length()>0)
                        {
                                String kv[]=item.split("=");
                                try
                                {
                                        ret.put(kv[0], kv[1]);
                                }
                                catch(Exception ce)
                                {
                                }
                        }
                }
                return ret;
        }
        /**
         * Collect the files of the specified list, keyed by name.
         * @param fileList files and directories
         * @return map of name to file
         */
        private static Map collectFiles(Collection fileList)
        {
                Map ret=new HashMap();
                for(Iterator it=fileList.iterator(); it.hasNext(); )
                {
                        File f=(File)it.next();
                        // Each entry is expanded by StreamUtils.collectFiles into the shared map.
                        StreamUtils.collectFiles("", f, ret);
                }
                return ret;
        }
        public static String buildLowQuotaMessage()
        {
                long quota=instance.getRemainingQuota();
                // A negative remaining quota is shown as zero.
                if(quota<0)
                {
                        quota=0;
                }
                StringBuilder sb=new StringBuilder();
                sb.append("<html><b>Oops!</b> You have only ").append(StreamUtils.formatSize(quota)).append(" left in your licenses.");
                sb.append("<p>Our mission and passion is to provide you with the <b>world's best, easiest, most secure & affordable file sharing tool</b>. And, we would like to accomplish it <b>without having to display advertisements or selling out your information to ad networks</b>(like other free services do).</p>");
                sb.append("<p>Our plans are <b>very reasonable and affordable</b>.</p>");
                sb.append("<p>Hopefully, you will find something that will suit your budget. See http://www.sendora.example/plans").append("</p></html>");
                return sb.toString();
        }
        public final String createGroup(String us)
        {
                // The id derives from the group name and this device, so the same name always maps
                // to the same group on this device.
                String spaceId=UUID.nameUUIDFromBytes((us+deviceId2).getBytes()).toString();
                if(getSpaceInfo(spaceId).isEmpty())
                {
                        // Created through the backend directly, bypassing this class's saveRecord,
                        // so only the SPACECHANGED event below is raised.
                        backend.saveRecord(deviceId2, us, us+" group.", spaceId, (byte)2, new Date());
                        dispatchEventQueued(EventType.SPACECHANGED, Byte.valueOf((byte)2));
                }
                return spaceId;
        }
        private void addToGroup(String spaceName, Map contact)
        {
                String spaceId=createGroup(spaceName);
                // The contact's device is linked with storeValue, which skips links that already
                // exist.
                storeValue(spaceId, (String)contact.get(EMAIL), (String)contact.get(DEVICE_ID));
        }
        /**
         * Log the specified message with the class and method of the caller.
         * @param message to be logged
         * @param logLevel one of the LogLevel values
         */
        public final void log(String message, int logLevel)
        {
                Level level=Level.INFO;
                // 1 maps to FINE, 2 to INFO, 3 to WARNING, 4 to SEVERE; any other value logs at
                // INFO.
                switch(logLevel)
                {
                        case 1:
                        {
                                level=Level.FINE;
                                break;
                        }
                        case 2:
                        {
                                level=Level.INFO;
                                break;
                        }
                        case 3:
                        {
                                level=Level.WARNING;
                                break;
                        }
                        case 4:
                        {
                                level=Level.SEVERE;
                                break;
                        }
                        default:
                                break;
                }
                if(logger!=null)
                {
                        // Frame 0 of this Throwable is log itself, so frame 1 names the caller;
                        // its class and method:line are reported as the log source.
                        Throwable t=new Throwable();
                        if(t.getStackTrace()[0].getClassName().equalsIgnoreCase(getClass().getName()))
                        {
                                logger.logp(level, t.getStackTrace()[1].getClassName(), t.getStackTrace()[1].getMethodName()+":"+t.getStackTrace()[1].getLineNumber(), message);                                
                        }
                        else
                        {
                                logger.logp(level, t.getStackTrace()[2].getClassName(), t.getStackTrace()[2].getMethodName()+":"+t.getStackTrace()[2].getLineNumber(), message);                                
                        }
                }
        }
        /**
         * Find or create the logger with the specified name, writing to a log file
         * in the specified directory.
         * @param baseDir directory of the log file
         * @param loggerName name of logger
         */
        private Logger retrieveLogger(File baseDir, String loggerName) throws Exception
        {
                if(baseDir==null)
                {
                        baseDir=getStorageDir();
                }
                Logger logger;
                // The file handler is added only when the name is first requested, so repeated
                // calls do not duplicate output.
                if((logger=(Logger)loggers.get(loggerName))==null)
                {
                        logger=Logger.getLogger(loggerName);
                        String logPath=baseDir.getAbsolutePath()+"/"+loggerName+".log";
                        // append is false, so the log file is overwritten each time a handler is
                        // created.
                        FileHandler fh=new FileHandler(logPath, false);
                        fh.setLevel(Level.ALL);
                        fh.setFormatter(new SimpleFormatter());
                        logger.addHandler(fh);
                        loggers.put(loggerName, logger);
                }
                return logger;
        }
        @Override
        public final Collection mergeResults(Map news, List origs)
        {
                return backend.mergeResults(news, origs);
        }
        /**
         * Add every known device to a group per user.
         */
        static void syncDeviceGroups(ClientManager manager)
        {
                // A TreeMap groups contacts by email, so groups are processed in address order.
                Map groups=new TreeMap();
                List contacts=manager.getContacts();
                for(Iterator it=contacts.iterator(); it.hasNext(); )
                {
                        Map contact=(Map)it.next();
                        try
                        {
                                Collection devices=(Collection)groups.get(contact.get(EMAIL));
                                if(devices==null)
                                {
                                        devices=new LinkedList();
                                        groups.put(contact.get(EMAIL), devices);
                                }
                                devices.add(contact);
                        }
                        catch(Exception ce)
                        {
                        }
                }
                for(Iterator it=groups.keySet().iterator(); it.hasNext(); )
                {
                        String us=(String)it.next();
                        try
                        {
                                String groupName;
                                // The user's own devices go to "My Devices", others to "<display
                                // name>'s Devices".
                                if(us.equalsIgnoreCase(manager.userEmail))
                                {
                                        groupName="My Devices";
                                }
                                else
                                {
                                        groupName=manager.getDisplayName(us)+"'s Devices";
                                }
                                Collection devices=(Collection)groups.get(us);
                                for(Iterator di=devices.iterator(); di.hasNext(); )
                                {
                                        Map device=(Map)di.next();
                                        try
                                        {
                                                // addToGroup creates the group on first use and
                                                // links each device; per-device tries keep one
                                                // failure from stopping the rest.
                                                manager.addToGroup(groupName, device);
                                        }
                                        catch(Exception ce)
                                        {
                                        }
                                }
                        }
                        catch(Exception ce)
                        {
                        }
                }
        }
        /**
         * Mark the device inactive and send it this device's profile, unless a
         * transfer with it is in progress.
         */
        static void sendProfile(ClientManager manager, String us, String dev)
        {
                // Skipped while any transfer with the device is running in either direction, and
                // for this device itself.
                if(!TransferManager.isReceiving(dev)&&!TransferManager.isSending(dev))
                {
                        if(!us.equalsIgnoreCase(manager.userEmail)||!manager.deviceId2.equalsIgnoreCase(dev))
                        {
                                // Marked inactive until the peer answers; upsertDevice sets it
                                // active again.
                                manager.setField(us, dev, DEVICE_STATUS, STATUS_INACTIVE);
                                StringBuilder sb=new StringBuilder();
                                sb.append(encodeMapEntry(SENDER, manager.userEmail));
                                sb.append(encodeMapEntry(SENDER_DEVICE, manager.deviceId2));
                                // A profile picture named after the user's email in the storage
                                // directory is attached when present, Base64-encoded.
                                File picture=new File(manager.getStorageDir(), manager.userEmail+".jpg");
                                if(picture.exists())
                                {
                                        try
                                        {
                                                sb.append(encodeMapEntry(PICTURE, new String(StreamUtils.base64Encode(StreamUtils.readAllBytes(new FileInputStream(picture))))));
                                                sb.append(encodeMapEntry(PICTURE_FLAG, STATUS_ACTIVE));
                                        }
                                        catch(Exception ce)
                                        {
                                        }
                                }
                                sb.append(manager.getPickupCode());
                                // The profile goes out as a type "8" message with the pickup code
                                // appended.
                                manager.sendMessage(us, dev, "8", sb.toString());
                        }
                }
        }
        static boolean resetPollingFlag(ClientManager manager, boolean started)
        {
                // Clears the flag so the next startPolling starts a new sync thread; the method
                // returns false whatever the argument.
                manager.pollingStarted=false;
                return false;
        }
}
