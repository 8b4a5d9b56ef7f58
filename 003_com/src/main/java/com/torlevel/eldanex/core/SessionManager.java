/*
 * Process-wide session singleton: it prepares the local folders, derives a stable device id from
 * network hardware, logs the user in to the central server with XML requests whose values sit in
 * CDATA, and then starts periodic tasks and a push thread. Most persistence calls are forwarded to
 * the DataStore given to initialize, and some of them add events, notifications or checks on top.
 * Peer messages go through sendRequest, which either queues encrypted bytes for private-cloud
 * members or posts them to a URL chosen by buildServerUrl. Server commands go through postRequest
 * and parseResponse; parseResponse also replaces the licence list in transferQuota and copies
 * server settings into Preferences. Transfer callbacks charge that quota, record history and batch
 * transfers for SyncThread. The expected order is setHomeDirectory (optional),
 * createAppDirectories, initialize and then login; the first successful login runs startServices.
 */
package com.torlevel.eldanex.core;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.desktop.support.Updater;
import com.torlevel.eldanex.store.DataStore;
import com.torlevel.eldanex.storage.HtmlPane;
import com.torlevel.eldanex.storage.ReceiveRuleController;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Node;

public final class SessionManager implements ProtocolKeys {
	
	 /**
	  * Root of all per-application folders. createAppDirectories sets it, and until then the
	  * directory getters build paths relative to a null parent.
	  */
	 private static File baseDir;
	 /**
	  * Default download folder, used by getDownloadDirectory when no preference overrides it. It
	  * is null until createAppDirectories runs.
	  */
	 private static File downloadDir;
	 /**
	  * Starts as the JVM's user.home. setHomeDirectory can replace it, and both the folder layout
	  * and the device-id fallback read it.
	  */
	 private static String homeDir = System.getProperty("user.home");
	 /**
	  * Eager singleton built in the static block, so getInstance never returns null. database and
	  * store stay null until initialize.
	  */
	 private static SessionManager instance;
	 private ReceiveRuleController database;
	 public DataStore store;
	 private PushThread2 pushThread;
	 /**
	  * Becomes true only at the end of startServices' first pass and is reset by clearSession or a
	  * failed login. It gates both the one-time service setup and the preference reload in
	  * reconnect.
	  */
	 private boolean connected = false;
	 private String userId;
	 /**
	  * Password of the last login attempt, kept so reconnect can log in again with the same
	  * credentials.
	  */
	 private String password2;
	 /**
	  * Public address reported by the server. computeDeviceId fills it, and connect,
	  * checkExternalPort and the private-cloud settings reuse it.
	  */
	 public String externalIp;
	 /**
	  * First public IPv4 address found reachable on a local interface. computeDeviceId never
	  * assigns it when no such address exists.
	  */
	 public String internalIp;
	 private   String deviceId;
	 /**
	  * 2 means the external port was confirmed reachable (see connect). Login reports this value
	  * to the server, and startServices announces SUPER for 2 and BASIC for anything else.
	  */
	 private   byte connectionType;
	 public String osName;
	 /**
	  * Licence records from the last server response, one Map per LICENSE element. The list is
	  * synchronized, and parseResponse also locks it while swapping contents, so readers never see
	  * it half refilled.
	  */
	 public final List transferQuota;
	 private boolean databaseOpened;
	 /**
	  * Starts true. goOffline and goOnline flip it, and sendRequest sends nothing while it is
	  * false.
	  */
	 private AtomicBoolean online;
	 /**
	  * Transfers waiting for a sync, keyed by remote user id, each value a LinkedList.
	  * queueTransfer guards the get-then-put with a lock on the map so two threads cannot create
	  * two lists for one user.
	  */
	 final Map pendingTransfers;
	 /**
	  * Guard that lets startSync launch at most one SyncThread while the flag stays true.
	  */
	 AtomicBoolean syncScheduled;
	 private static final SimpleDateFormat dateFormatShort;
	 private static final SimpleDateFormat dateFormatLong;
	 private static final SimpleDateFormat dateFormatDay;

	 static {
		// The IPv4 preference is set before the singleton is created and before any network lookup
		// in this class, because the JVM reads it when networking first starts. A
		// SecurityException or any other failure is ignored.
		try {
			System.setProperty("java.net.preferIPv4Stack", "true");
		} catch (Throwable t) {
		}
		 // Creating the instance here runs Events.init as part of class loading, so events can be
		 // fired as soon as the class is used.
		 instance=new SessionManager();
		 // The three formats are shared by every thread, and SimpleDateFormat is not thread-safe,
		 // so formatDate and formatDateStyle lock each one while using it.
		 dateFormatShort=new SimpleDateFormat("dd MMM yy, h:mm a");
		 dateFormatLong=new SimpleDateFormat("dd MMM yy, h:mm:s a");
		 dateFormatDay=new SimpleDateFormat("dd-MMM-yy");
	 }

	 /**
	  * Must run before createAppDirectories to take effect, because baseDir is built from homeDir.
	  * It also rewrites user.home for the whole JVM and ignores a refusal from a security manager.
	  */
	 public static void setHomeDirectory(String newUserHome) {
		 homeDir=newUserHome;
		 try {
			 System.setProperty("user.home",newUserHome);
		} catch (Exception e) {
		}
		}

	 public static String getHomeDirectory() {
		    return homeDir;
		  }

		  /**
		   * Creates <home>/Filora for settings and data. Downloads go into a Filora-Downloads
		   * folder on the user's Desktop when a Desktop folder exists, and otherwise into the base
		   * folder.
		   */
		  public static void createAppDirectories() {
		   
			  // mkdirs failures are ignored here. The directory getters later call mkdirs again on
			  // the subfolders they return.
			  try {
				  baseDir = new File(getHomeDirectory(),"Filora");
				  baseDir.mkdirs();
			} catch (Exception e) {
			}
			  try {
				  File desktopDir=new File(getHomeDirectory(),"Desktop");
				   if(desktopDir.exists()){
					   desktopDir = new File(desktopDir,"Filora-Downloads");
					   downloadDir=desktopDir;
					   desktopDir.mkdirs();
				   }else{
					   downloadDir=baseDir;
				   }
			} catch (Exception e) {
				 // Any error while probing the Desktop leaves downloads in the base folder, so
				 // downloadDir is set on every path through this method.
				 downloadDir=baseDir;
			}
		    
		  }
	 
	 /**
	  * Protected and called only from the static block. The call to System.currentTimeMillis has
	  * no effect because its result is unused.
	  */
	 protected SessionManager(){
		 System.currentTimeMillis();
		 this.connectionType = 0;
		 // Lower-cased once and sent as PLATFORM at login.
		 this.osName = System.getProperty("os.name").toLowerCase();
		 this.transferQuota = Collections.synchronizedList(new LinkedList());
		 this.databaseOpened = false;
		 this.online = new AtomicBoolean(true);
		 this.pendingTransfers = new ConcurrentHashMap();
		  this.syncScheduled = new AtomicBoolean(false);
		  Events.init();
	 }
	 
	public static File getBaseDirectory(){
		return baseDir;
	}
	
	
	/**
	 * Creates the Conf folder on each call if it is missing. The result depends on
	 * createAppDirectories having set baseDir.
	 */
	public static File getConfDirectory(){		
		File dir=new File(baseDir,"Conf");
		if(!dir.exists()){
			dir.mkdirs();
		}
		return(dir);
	}

	public static File getCacheDirectory(){		
		
		File cacheDir=new File(baseDir,"Cache");
		
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		
	return(cacheDir);
	}
	
	
	/**
	 * The folder is named after userId, so this is only meaningful after login has set it. Its
	 * name is the lower-cased login name.
	 */
	public final File getUserDirectory(){
		
		
		File dir=new File(baseDir,userId);
		if(!dir.exists()){
			dir.mkdirs();
		}
	return(dir);
	}

	
	/**
	 * A stored VAL_BTDN preference wins over the default. The default dereferences downloadDir, so
	 * createAppDirectories must have run first; mkdirs is repeated on each call and its result is
	 * ignored.
	 */
	public static File getDownloadDirectory(){		
		File dir=new File(Preferences.get(VAL_BTDN, downloadDir.getAbsolutePath()));
		dir.mkdirs();
		return dir;		
	}


	/**
	 * Builds the device fingerprint and, along the way, fills internalIp and externalIp. Because
	 * the id is a name-based UUID of the fingerprint, the same hardware yields the same id on
	 * every run.
	 */
	private void computeDeviceId() {
	    // A TreeSet sorts the addresses, so the fingerprint does not depend on the order in which
	    // the OS lists interfaces.
	    Set<String> macAddressList = new TreeSet<String>();
	    try {
            Enumeration<NetworkInterface> networkInterfaces=NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                try {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    StringBuilder address=new StringBuilder();
                    // Addresses of one byte or less are skipped. Each kept byte becomes two hex
                    // digits joined by dashes, so bytes 0A,1B,2C give "0A-1B-2C".
                    if(hardwareAddress!=null && hardwareAddress.length>1){
                        for (int i = 0; i < hardwareAddress.length; i++) {
                            address.append(String.format("%02X%s", hardwareAddress[i], (i < hardwareAddress.length - 1) ? "-" : ""));
                        }                    
                    }
                    if ((address.length()>0) && !macAddressList.contains(address.toString())) {
                        macAddressList.add(address.toString());
                    }
                    // internalIp is tested once per interface. Inside the first up, non-loopback
                    // interface that has a match, every IPv4 address that is neither link-local
                    // nor site-local and answers within 5000 ms overwrites the previous one, so
                    // the last match on that interface is kept.
                    if(networkInterface.isUp() && !networkInterface.isLoopback() && internalIp==null){
                        Enumeration<InetAddress> inetAddresses=networkInterface.getInetAddresses();
                        while (inetAddresses.hasMoreElements()) {
                            InetAddress inetAddress = inetAddresses.nextElement();
                            try {
                                // Private ranges such as 192.168.x.x and 10.x.x.x are site-local
                                // and so excluded; only a public IPv4 address can become
                                // internalIp. isReachable can block for up to five seconds per
                                // address.
                                if(inetAddress instanceof Inet4Address && !inetAddress.isLinkLocalAddress() && !inetAddress.isSiteLocalAddress() &&inetAddress.isReachable(5000)){
                                    internalIp=inetAddress.getHostAddress();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e1) {
                }
            }
        } catch (Exception e) {
        }
        StringBuilder extras=new StringBuilder();
	    // Without any hardware address the fingerprint falls back to host name, working directory,
	    // home, user name and JVM/OS properties. Each step that can throw has its own try, so a
	    // failure drops only that part.
	    if(macAddressList.isEmpty()){
	        try {
                extras.append(InetAddress.getLocalHost().getHostName());
            } catch (Exception e) {
            }
	        try {
	            if(System.getProperty("user.dir")!=null){
	            extras.append(System.getProperty("user.dir"));
	            }
            } catch (Exception e) {
            }
	        try {
	            if(getHomeDirectory()!=null){
	            extras.append(getHomeDirectory());
	            }
            } catch (Exception e) {
            }
	        try {
	            if(System.getProperty("user.name")!=null){
	            extras.append(System.getProperty("user.name"));
	            }
            } catch (Exception e) {
            }
	        extras.append(System.getProperty("os.arch"));
	        extras.append(System.getProperty("os.name"));
	        extras.append(System.getProperty("os.version"));
	        extras.append(System.getProperty("java.vm.name"));
	        extras.append(System.getProperty("java.vm.version"));
	        extras.append(System.getProperty("java.vm.vendor"));
	        extras.append(System.getProperty("java.home"));
	    }else{
            // The sorted addresses are concatenated without separators, for example "0A-1B-2C"
            // followed by "3D-4E-5F".
            for (String address : macAddressList) {
                extras.append(address);
            }
        }
	    try {
            // Asks the central server for this machine's public address. On failure externalIp
            // keeps its previous value, which may be null.
            externalIp=HttpClient.get("http://www.filora.example/b4/geip",new HashMap(), new HashMap());
        } catch (Exception e) {
        }
	    if(internalIp==null){
	        Log.log("failed to find internal ip",LogLevel.INFO);
	    }
	    if(extras.length()<=0){
	    extras.append(externalIp).append(internalIp);
	    }
	    // Version 3 (MD5 name-based) UUID of the fingerprint bytes in the platform charset. login
	    // may still replace it with a stored DEVICE_ID preference.
	    deviceId=UUID.nameUUIDFromBytes(extras.toString().getBytes()).toString();
    }
	    
	/**
	 * Wires in the database and store that the delegating methods and openDatabase need, then
	 * loads Preferences and computes the device id, ignoring failures. Call it before login;
	 * calling it again swaps the backends on the same singleton.
	 */
	public static synchronized SessionManager initialize(ReceiveRuleController db,DataStore store) {
	    
		instance.database = db;
		instance.store=store;
		Preferences.load();
		try {
            instance.computeDeviceId();
        } catch (Exception e) {
        }
		return instance;		
	}
	
	
	 public static SessionManager getInstance() {
		return instance;		
	}
	 
	 /**
	  * Null until initialize has run.
	  */
	 public static ReceiveRuleController getDatabase() {		
		 return(instance.database);		
	 }
	

	    /**
	     * Appends optional client facts to a request. Each block has its own try, so one failing
	     * property lookup or a failed free-space query only omits that element; xmlElement also
	     * drops null or blank values.
	     */
	    private void appendSystemInfo(final StringBuilder req) {
	    	req.append(xmlElement(DEVICE_ID, getDeviceId()));
	    	if(externalIp!=null){
	    		req.append(xmlElement(EXTERNAL_IP, externalIp));
	    	}
	    	if(internalIp!=null){
	    		req.append(xmlElement(INTERNAL_IP, internalIp));
	    	}
	    	
	    	try {
				req.append(xmlElement(OS_NAME, System.getProperty("os.name")));
				req.append(xmlElement(OS_VERSION, System.getProperty("os.version")));
			} catch (Throwable t) {
			}
	    	
	    	try {
				req.append(xmlElement(JAVA_VM, System.getProperty("java.vm.name")+"-"+ System.getProperty("java.vm.version")+"-"+System.getProperty("java.vm.vendor")));				
				req.append(xmlElement(USER_KEY, getUserKey()));
			} catch (Throwable t) {
			}
			
			try {
				// Free space is measured on the download folder, which getDownloadDirectory
				// creates if needed.
				req.append(xmlElement(FREE_SPACE, Long.toString(getDownloadDirectory().getFreeSpace())));										
			} catch (Throwable t) {
			}
			
		}
	    
	    /**
	     * Falls back to the OS user name when no USER_KEY preference is stored.
	     */
	    public static String getUserKey(){
	    	return Preferences.get(USER_KEY, System.getProperty("user.name"));
	    }

	    /**
	     * Saves the flag locally, writes it into this device's own contact record, then logs in
	     * again so the server receives the new ACCESS_ENABLED value, and finally restarts contact
	     * refresh. Any exception from these steps reaches the caller.
	     */
	    public final void setAccessEnabled(boolean accessEnabled) throws Exception {
			Preferences.put(ACCESS_ENABLED, Boolean.toString(accessEnabled));
			ContactManager.getInstance().setField(getUserId(), getDeviceId(), ACCESS_ENABLED, Boolean.toString(accessEnabled));
			reconnect();
			ContactManager.getInstance().startRefresh();		
	    }

		/**
		 * A missing or unreadable preference counts as disabled.
		 */
		public static boolean isAccessEnabled() {
			boolean result=false;
			try {
				result=Preferences.getBoolean(ACCESS_ENABLED, false);
			} catch (Exception e) {
			}
			return result;		
		}
	 /**
	  * Logs in again with the credentials of the last login. Preferences are reloaded only while
	  * disconnected. If login has never run, userId is null and login fails with a
	  * NullPointerException.
	  */
	 public final synchronized boolean reconnect() throws Exception{
		    if(!connected){
		        Preferences.load();
		    }
		    return login(userId, password2);
		  }

	  /**
	   * Flow: open the database once, compute the device id (a stored DEVICE_ID wins and a new one
	   * is stored), post action "l" with the settings below, check the status, then save
	   * credentials, load contacts and start services. Any exception clears connected and is
	   * rethrown. The return value is connected, which stays false if startServices was skipped or
	   * did not reach its end.
	   */
	  public final synchronized boolean login(String user, String password) throws Exception{		    
		  // userId is lower-cased but not trimmed, while the request below carries a trimmed copy,
		  // so a name with outer spaces is stored differently from what the server receives.
		  userId = user.toLowerCase();
		  password2 = password;
		  try{
			  if(openDatabase()){
				  computeDeviceId();
				  // A previously stored id keeps the device identity stable even when the hardware
				  // fingerprint changes, for example after a network card is swapped.
				  String deviceid2=Preferences.get(DEVICE_ID, "");
				  if(deviceid2!=null && !deviceid2.isEmpty()){
					  deviceId=deviceid2;
				  }else{
					  Preferences.put(DEVICE_ID, deviceId);
				  }
				  String user2=user.trim().toLowerCase();
		  StringBuilder req=new StringBuilder();
		  req.append(xmlElement(USER_ID, user2));
		  req.append(xmlElement(PASSWORD, password));
		  req.append(xmlElement(RECEIVE_ENABLED, Preferences.get(RECEIVE_ENABLED, Boolean.toString(true))));
          req.append(xmlElement(HIDDEN_MODE, Preferences.get(HIDDEN_MODE, Boolean.toString(false))));
          req.append(xmlElement(BROADCAST_ENABLED, Preferences.get(BROADCAST_ENABLED, Boolean.toString(true))));
		  // getOrChooseFreePort stores the port it returns, so the server, connect and
		  // startServices all see the same number.
		  req.append(xmlElement(PORT, Integer.toString(getOrChooseFreePort())));
		  req.append(xmlElement(ONLINE, VALUE_TRUE));
		  req.append(xmlElement(PROTOCOL_VERSION, Double.toString(4.0)));		  
          req.append(xmlElement(APP_VERSION, Double.toString(7.9)));
		  req.append(xmlElement(CONNECTION_TYPE, Byte.toString(connectionType)));
		  req.append(xmlElement(PLATFORM, osName));
		  req.append(xmlElement(PROFILE, Preferences.get(PROFILE, "")));
          req.append(xmlElement(PICKUP_ENABLED, Preferences.get(PICKUP_ENABLED, Boolean.toString(true))));
          req.append(xmlElement(RELAY_ENABLED, Preferences.get(RELAY_ENABLED, Boolean.toString(true))));
          req.append(xmlElement(ACCESS_ENABLED, Preferences.get(ACCESS_ENABLED, Boolean.toString(false))));
		  appendSystemInfo(req);
          req.append(AccountManager.getUsageSummary());
          // parseResponse already throws on a status of "error". The check below also rejects any
          // other status that is not SUCCESS, using the server's error message as the exception
          // text.
          XmlDocument doc = parseResponse(postRequest("l", req.toString()));
          final String statusFlag = doc.getText("/" + STATUS);
	      if (!statusFlag.equalsIgnoreCase(SUCCESS)) {
	    	  connected=false;
	    	  final String reason = doc.getText("/" + ERROR_MESSAGE);
	    	  throw new Exception(reason);
	      }else{
	    	  Preferences.put(USER_ID, userId);
			  Preferences.put(PASSWORD, password2);
			  Preferences.save();
	    	  try {
                // When the server reports a version mismatch, the updater is started. A missing
                // element or a failed update is ignored and login goes on.
                if(doc.getText("/isversionmismatch").equalsIgnoreCase("true")){
                      restartService();
                }
            } catch (Exception e) {
            }
			  ContactManager.getInstance().loadContacts(doc);
			  // On the first successful login startServices sets connected to true. Later logins,
			  // for example from ReloginTask, skip its one-time part because connected is already
			  // true.
			  startServices();	      
	      }	      
		  }
	      
	  }catch(Exception ex){
		  connected = false;
		  throw ex;
	  }
	    return connected;
	  }
	 
	 /**
	  * Parses every server reply the same way. Status "error" throws with ERROR_MESSAGE as text;
	  * otherwise the licence list is taken out into transferQuota and any SETTINGS children are
	  * copied into Preferences. The document is returned without the LICENSES element.
	  */
	 public final XmlDocument parseResponse(String xml) throws Exception{
	      XmlDocument doc = new XmlDocument(xml);
	      
	      final String statusFlag = doc.getText("/" + STATUS);
	      final String reason = doc.getText("/" + ERROR_MESSAGE);
	      
	      if (statusFlag.equalsIgnoreCase("error")) {
	        throw new Exception(reason);	       
	      }
	      
	      try {
	          // The new list is built fully before the swap below, so a parse failure part-way
	          // leaves the old quota untouched.
	          final List tq = Collections.synchronizedList(new LinkedList());
	          List resultList=doc.selectElements("/" + LICENSES + "/" + LICENSE);
	          for (int j = 0; j < resultList.size(); j++) {
	              Map resultMap=doc.getChildValuesOf((Node) resultList.get(j));
	              tq.add(resultMap);
	          }
	          Node licnode=doc.selectNode("/" + LICENSES);
	          if(licnode!=null){
	          // The licence element is removed so that callers reading the returned document do
	          // not see it.
	          doc.removeNode("/" + LICENSES);
	          }
            // Clearing and refilling under the list's own lock keeps other synchronized users from
            // seeing an empty quota in between.
            synchronized (transferQuota) {
                transferQuota.clear();
                transferQuota.addAll(tq);
            }	          
	          Events.fireOrQueue(EventType.LICENSEREFRESHED,"");
	       } catch (Exception e) {
           }
	      
	      try {	          
	        // Every setting the server sends overwrites the local preference with the same key. A
	        // missing SETTINGS element or a non-String value just stops the copy.
	        Map settings = doc.getChildValues("/" +SETTINGS);	        
            Set<String> keyset = settings.keySet();
            for (String key : keyset) {
              Preferences.put(key, (String)settings.get(key));
            }
	      } catch (Exception e) {
          }
	      
	      return(doc);
	 }

	 public static void touch() {
	 }

	 /**
	  * Runs after each successful login. The block guarded by connected runs once per session: it
	  * builds the "My Devices" group, schedules the periodic tasks and announces the connection
	  * type. The push thread is started only once, and the private-cloud, quota and device refresh
	  * steps run on every call.
	  */
	 private synchronized void startServices(){
	        new PortUpgrader();
	        if(!connected){	          
	           String mycontacts="My Devices";
	           try {
	               createGroup(mycontacts);
                    // Same arguments as createGroup uses, so this is the id of the group just
                    // created.
                    String spaceid=buildTransferKey(mycontacts, (byte) 2, getDeviceId());
                    List myList=listRecords(spaceid);
                    for (Iterator iterator = myList.iterator(); iterator.hasNext();) {
                        Map rec = (Map) iterator.next();
                        try {
                            // Re-putting each existing member also clears its delivery properties
                            // (see replaceRecord). A failure on one member is skipped.
                            replaceRecord(spaceid, (String)rec.get(USER_ID), (String)rec.get(DEVICE_ID));                            
                        } catch (Exception e) {
                        }
                    }               
            } catch (Exception e1) {
            }
	           // Add this user's other devices to the "My Devices" group
	           List contactList= ContactManager.getInstance().getContactsByGroup(instance.getDeviceId());
	           for (Iterator iterator = contactList.iterator(); iterator.hasNext();) {
	               Map rec = (Map) iterator.next();
	               try {
	                   // Only devices of the logged-in user count, and this device itself is
	                   // excluded. putRecord would also refuse to add it.
	                   if(((String)rec.get(USER_ID)).equalsIgnoreCase(userId)){
	                       if(!((String)rec.get(DEVICE_ID)).equalsIgnoreCase(getDeviceId())){
	                           updateDevice(mycontacts, rec);
	                       }
	                   }
	               } catch (Exception e) {
	               }
	           }
	           // All three periodic tasks first run one minute from now. Push and refresh then
	           // repeat every two minutes and the relogin every ten.
	           final Calendar c = Calendar.getInstance();
			   c.add(Calendar.MINUTE, 1);
			   TaskScheduler.getInstance().scheduleAt("Push Updates", new PushUpdatesTask(this), c, 2L, TimeUnit.MINUTES);
			   TaskScheduler.getInstance().scheduleAt("Refresh", new RefreshTask(this), c, 2L, TimeUnit.MINUTES);
			   TaskScheduler.getInstance().scheduleAt("Relogin", new ReloginTask(this), c, 10L, TimeUnit.MINUTES);
			   // Set only after scheduling, so a later startServices call does not schedule these
			   // tasks a second time.
			   connected = true;
			   if(connectionType==2){
			       Events.fireOrQueue(EventType.CONNECTIONSTATUSCHANGED,"SUPER");
			   }else{
			       Events.fireOrQueue(EventType.CONNECTIONSTATUSCHANGED,"BASIC");
			   }
			   TaskScheduler.getInstance().scheduleDelayed("Init Rules", new InitRulesTask(this), 2L, TimeUnit.MINUTES);
			   
	        }
	        // The push thread is created once per process. Host and port come from the contact
	        // manager, with a fixed default host when the host is empty, and port 80 is omitted
	        // from the URL.
	        if(pushThread==null){
	            StringBuilder url=new StringBuilder();
	            url.append("http://");
	            String host=ContactManager.getInstance().getServerHost();
	            String port=ContactManager.getInstance().getServerPort();
	            if(host==null || host.isEmpty()){
	                host="www.filora.example";
	            }
	             url.append(host);
	            if(port!=null && !port.isEmpty() && !port.equalsIgnoreCase("80")){
	                url.append(":");
	                url.append(port);
	            }
	            url.append("/");
	            url.append("b4");
	            url.append("/");               
	            url.append("x/gm");	    
	            pushThread=new PushThread2(url.toString(), getInstance().getLocalId());
	            pushThread.start();
                
            }
	        
	        // In private-cloud mode this device publishes its public address and chosen port, both
	        // in preferences and in its own contact record, and turns relaying off. A warning is
	        // raised when the external port was not confirmed open (connectionType other than 2).
	        if(PrivateCloud.isEnabled()){
	            Preferences.put(CLOUD_HOST, externalIp);
	            Preferences.put(CLOUD_PORT, Integer.toString(getOrChooseFreePort()));
	            ContactManager.getInstance().setField(userId, getDeviceId(), CLOUD_HOST, externalIp);
	            ContactManager.getInstance().setField(userId, getDeviceId(), CLOUD_PORT, Integer.toString(getOrChooseFreePort()));
	            if(connectionType!=2){
	                Events.fireOrQueue(EventType.PROBLEM,"Private Cloud license is available but external port is not open.");
	            }
	            Preferences.put(RELAY_ENABLED, "false");
	        }else{
	            // Its result is unused; only the call itself happens here.
	            PrivateCloud.isSyncInProgress();
	        }
	        int limit=80;
	        // The warning fires when AccountManager reports the quota is at or above 80 percent
	        // used, going by the message text.
	        if(AccountManager.isNearLimit(SessionManager.getInstance().transferQuota,limit)){
                Events.fireOrQueue(EventType.PROBLEM, "More than "+limit + "% license consumed");
            }
	        refreshDevices();

	    }	  

	    /**
	     * Opens the per-user database once. The flag keeps later logins from reconnecting, and any
	     * failure turns into an exception with a fixed message that login rethrows.
	     */
	    private boolean openDatabase() throws Exception{
	        if (!databaseOpened){
	            try {
	                database.connect(this.userId);
                    store.commit();
                    databaseOpened = true;
                    // Preferences are synced with the store only after the commit succeeds and the
                    // flag is set.
                    Preferences.syncWith(store);
	            } catch (Exception e) {
                    databaseOpened=false;
                    throw new Exception("Unable to start. database is already open. error:" + e.getMessage());
                }
	            
	        }
	        return databaseOpened;
	    }
	    
	    /**
	     * online is cleared before anything else, so sendRequest stops sending as soon as this
	     * starts. Then connections close, the local server stops, the session is cleared and a
	     * sync is started; any failure in those steps is ignored.
	     */
	    public final synchronized void goOffline() {
	       online.set(false);        
	       Events.fireOrQueue(EventType.CONNECTIONSTATUSCHANGED,"OFFLINE");
	       try{
	        HttpClient.closeAll();
	        try {
	            HttpServer.stopServer();
            } catch (Exception e) {
            }
	        clearSession(); 
	        startSync();          
	       }catch(Exception ex){}
	    }

	    /**
	     * connect can fail with "already running" or a server start error, and reconnect can fail
	     * to log in. Both failures are ignored, so the device is marked online and the ONLINE
	     * event fires in every case.
	     */
	    public final synchronized void goOnline() {
	        try {
	            connect();
                reconnect();
            } catch (Exception e) {
            }
	        online.set(true);
	        Events.fireOrQueue(EventType.CONNECTIONSTATUSCHANGED,"ONLINE");
	    }

	    public final boolean isOnline() {
	       return(online.get());
	    }

	    /**
	     * Order of teardown: stop the push thread, log out and tell peers, stop scheduled tasks,
	     * tidy contacts, close HTTP connections, start a final sync, save preferences, stop the
	     * local server and refresh the database, then shut down the classifier and the record
	     * store.
	     */
	    public final synchronized void shutdown(){	       
	      if(pushThread!=null){
              pushThread.cancel();
          }
	      clearSession();
	      TaskScheduler.getInstance().shutdown();
	      ContactManager.getInstance().clearEmptyContacts();
	      HttpClient.closeAll();
	      startSync();
	      Preferences.save();
	      try {
            HttpServer.stopServer();
	      } catch (Exception e) {
          }
	      try {
            database.refresh();
	      } catch (Exception e) {
          }	      
	      MessageClassifier.getInstance().shutdown();
	      RecordStore3.shutdown();
	      
	    }

		/**
		 * Marks the session as disconnected, sends logout action "lo" with the usage summary when
		 * a user is known, and sends message type "17" with an empty body to every contact marked
		 * online. Failures in either part are ignored.
		 */
		private void clearSession(){
			this.connected = false;
			try {
			    
			    if(userId!=null){
			        StringBuilder req=new StringBuilder();
			        req.append(AccountManager.getUsageSummary());			        
			        req.append(xmlElement(USER_ID, userId));
			        postRequest("lo", req.toString());
			    }
            } catch (Exception e) {
            }
			try {
			    List contacts=ContactManager.getInstance().getContacts();
			    for (Iterator iterator = contacts.iterator(); iterator.hasNext();) {
                    Map contact =(Map)iterator.next();
                    // A contact without an ONLINE value throws here and ends the loop for all
                    // later contacts.
                    if(((String)contact.get(ONLINE)).equalsIgnoreCase(VALUE_TRUE)){
                        sendRequest((String)contact.get(USER_ID), (String)contact.get(DEVICE_ID), "17", "<empty/>");
                    }
                }		   
            } catch (Exception e) {
            }
			
		}	    

	/**
	 * Checks the lengths of the names, password and answer and the email format before posting
	 * action "ca". On success the account is marked registered and the credentials are stored for
	 * the next login. Any status other than "error" counts as success.
	 */
	public final boolean createAccount(final String firstname, final String lastname, String email, final String password, final String question, final String answer, final String message, final String timezone) throws Exception {
	    String user=email.trim().toLowerCase();
        validateName("First Name", firstname, 2, 32);
        validateName("Last Name", lastname, 2, 32);
        validateName("Password", password, 4, 32);
        validateName("Reminder Answer", answer, 2, 32);
        if (!isValidEmail(user)) {
            throw new Exception("Email is invalid");
        }else {
            StringBuilder xmlpart=new StringBuilder();
          xmlpart.append(xmlElement(USER_ID, user));
          xmlpart.append(xmlElement(PASSWORD, password));
          xmlpart.append(xmlElement(FIRST_NAME, firstname));
          xmlpart.append(xmlElement(LAST_NAME, lastname));
          xmlpart.append(xmlElement(QUESTION, question));
          xmlpart.append(xmlElement(ANSWER, answer));
          if (message != null && !message.isEmpty()) {
            xmlpart.append(xmlElement(SIGNUP_MESSAGE, message));
          }
          if (timezone!= null && !timezone.isEmpty()) {
            xmlpart.append(xmlElement(TIMEZONE, timezone));
          }
          appendSystemInfo(xmlpart);
          String xml=postRequest("ca", xmlpart.toString());          
          XmlDocument doc = new XmlDocument(xml);
          final String statusFlag = doc.getText("/" + STATUS);
          final String reason = doc.getText("/" + ERROR_MESSAGE);
    	  
          if (statusFlag.equalsIgnoreCase("error")) {
            throw new Exception(reason);	        
          } else {
        	  Preferences.put(REGISTERED, Boolean.toString(true));
        	  Preferences.put(USER_ID, user);
      		  Preferences.put(PASSWORD, password);
      		  Preferences.save();
              return true;
          }
        }
        
      }
	/**
	 * Posts action "rp". Only a status of "error" throws; any other status returns true. The email
	 * is sent as given, without trimming or lower-casing.
	 */
	public final boolean resetPassword(final String email, final String newPassword, final String question, final String answer,boolean generatePassword) throws Exception {
       StringBuilder xmlpart=new StringBuilder();
       
      xmlpart.append(xmlElement(USER_ID, email));
      xmlpart.append(xmlElement(PASSWORD, newPassword));
      xmlpart.append(xmlElement(QUESTION, question));
      xmlpart.append(xmlElement(ANSWER, answer));
      xmlpart.append(xmlElement(GENERATE_PASSWORD, Boolean.toString(generatePassword)));
      
      
      String xml=postRequest("rp", xmlpart.toString());
      XmlDocument doc = new XmlDocument(xml);
      final String statusFlag = doc.getText("/" + STATUS);
      final String reason = doc.getText("/" + ERROR_MESSAGE);
      if (statusFlag.equalsIgnoreCase("error")) {
          throw new Exception(reason);
      } else {
         return true;
      }
      }

	  /**
	   * Posts action "pc" for the logged-in user. When no private-cloud sync is running, the reply
	   * goes through parseResponse, which makes an error status return false. During a sync the
	   * reply is not checked and true is returned.
	   */
	  public final boolean changePassword(String newPassword){
	        try{
	            StringBuilder req=new StringBuilder();
                req.append(xmlElement(USER_ID, userId));
                req.append(xmlElement(NEW_PASSWORD, newPassword));
                String resp=postRequest("pc", req.toString());
                if(!PrivateCloud.isSyncInProgress()){
                    parseResponse(resp);
                }
	            return true;
	        }catch(Exception ex){
	        return false;
	        }
	    }

	/**
	 * Plain concatenation without separators; hashParts turns the same string into a UUID.
	 */
	public static String joinParts(String userid,String spacename,String sender,String spacebody,String fileDate,String file){
	        return userid+spacename+sender+spacebody+fileDate+file;
	    }

	 /**
	  * Name-based UUID of the concatenated parts. The same six values always give the same id.
	  */
	 public static String hashParts(String userid,String spacename,String sender,String spacebody,String fileDate,String file){
	        String id=userid+spacename+sender+spacebody+fileDate+file;
          String hash=UUID.nameUUIDFromBytes(id.getBytes()).toString();
          return(hash);
	  }

      /**
       * Builds the full peer-message envelope. The body is inserted as is, without CDATA or
       * escaping, so callers must pass well-formed XML such as the output of xmlElement.
       */
      public static String buildRequestXml(String fromUserId,String fromDevId,String destUserId,String destDevId,String messageType, String body){
    	  StringBuilder req=new StringBuilder();
    	  req.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");    	  
          req.append(ROOT_OPEN);
          req.append(xmlElement(MESSAGE_TYPE, messageType));
    	  req.append(xmlElement(FROM_USER, fromUserId));    	  
    	  req.append(xmlElement(FROM_DEVICE, fromDevId));
    	  req.append(xmlElement(TO, destUserId));
    	  req.append(xmlElement(TO_DEVICE, destDevId));
    	  
          req.append(BODY_OPEN);
          req.append(body);
          req.append(BODY_CLOSE);
          
          req.append(ROOT_CLOSE);             
        return req.toString();
      }


      /**
       * Turns each entry into an element through xmlElement, so null or blank values are left out.
       * Values must be Strings or the cast fails.
       */
      public static String mapToXml(Map map){
    	  StringBuilder req=new StringBuilder();
    	  Set<String> keyset=map.keySet();
    	  for(String key:keyset){
    		  req.append(xmlElement(key, (String) map.get(key)));
    	  }    		
          return req.toString();
      }

      /**
       * A null device makes joinKey use the bare user id, which addresses the user rather than a
       * particular device.
       */
      public final void sendMessage(String toUserId,String messageId,String messageBody) {          
            sendRequest(toUserId, null, messageId, messageBody);
      }
      
      /**
       * Fire and forget: nothing is sent while offline, and every failure is swallowed, so callers
       * never learn whether delivery worked. Private-cloud members get the envelope encrypted into
       * their Connection2 queue; everyone else gets an HTTP post to the "x/pm" path of the URL
       * chosen by buildServerUrl.
       */
      public final void sendRequest(final String destUserId,String destDevId,String messageId,String body) {
          if(online.get()){          
             try {
                 final String transferKey=joinKey(destUserId, destDevId);                 
                 String actualbody=buildRequestXml(userId, getDeviceId(), destUserId, destDevId, messageId, body);
                 // The same transfer key always yields the same secret, so both ends can derive it
                 // from user and device ids alone.
                 String key=deriveSecret(transferKey);
                 if(PrivateCloud.isEnabled() && PrivateCloud.isMember(destUserId)){
                     byte[] encBody=StreamUtils.encryptString(actualbody, key);
                     Connection2.getInstance().getQueue(transferKey).enqueue(encBody);
                 }else{
                     Map params = new HashMap();
                     params.put(TRANSFER_KEY, transferKey);
                     params.put(FROM_USER, SessionManager.getInstance().userId);
                     params.put(FROM_DEVICE, SessionManager.getInstance().getDeviceId());
                     String url= buildServerUrl(destUserId, destDevId,"x/pm");                       
                           try {
                                HttpClient.postBytes(url, params, buildRequestXml(userId, getDeviceId(), destUserId, destDevId, messageId, body), deriveSecret(transferKey));
                         } catch (Exception e) {
                         }
                 }
                 // Type "7" is a chat message, going by the counter it bumps here.
                 if(messageId.equalsIgnoreCase("7")){
                     AccountManager.addToPreference(StatCounter.CHAT_COUNT.name(), Integer.valueOf(1));
                 }
            } catch (Exception e) {
            }
          } 
      }

    /**
     * Name-based UUID of the key with a fixed suffix appended. For example, the key "a#d1" always
     * gives the same 36-character UUID followed by the suffix.
     */
    public static String deriveSecret(final String transferKey) {
        String connkey=UUID.nameUUIDFromBytes(transferKey.getBytes()).toString();
        String realkey=connkey+"<connection-key-salt>";
         return realkey;
    }
      
    /**
     * Every server command shares this envelope: a command root carrying sender user and device,
     * the caller's XML part, and the action name in parameter "a". The reply text is returned
     * unparsed and the caller checks its status.
     */
    public final String postRequest(String action,String part) throws IOException,InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
          StringBuilder builder=new StringBuilder();
          builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
          builder.append(COMMAND_OPEN);    
          builder.append(xmlElement(FROM_USER, userId));
          builder.append(xmlElement(FROM_DEVICE, getDeviceId()));        
          builder.append(part);
          builder.append(COMMAND_CLOSE); 
          HashMap params = new HashMap();
          params.put("a", action);
          // During a private-cloud sync, commands go to the host and port the contact manager
          // reports, and port 80 is left out of the URL. getServerPort must not return null here
          // because equalsIgnoreCase is called on it.
          if(PrivateCloud.isSyncInProgress()){
              StringBuilder url=new StringBuilder();
              url.append("http://");
              url.append(ContactManager.getInstance().getServerHost());
              String port=ContactManager.getInstance().getServerPort();
              if(!port.equalsIgnoreCase("80")){
                  url.append(":");
                  url.append(port);
              }
              url.append("/");
              url.append("b4");
              url.append("/");               
              url.append("x/a");
              // The encryption key for server traffic is a name-based UUID of a fixed string, so
              // it is the same for every client.
              return HttpClient.postBytes(url.toString(), params, builder.toString(), UUID.nameUUIDFromBytes("<server-key>".getBytes()).toString());
          }else{
              return HttpClient.postBytes("http://www.filora.example/b4/x/a?a="+action, params, builder.toString(), UUID.nameUUIDFromBytes("<server-key>".getBytes()).toString());
          }
      }

    private static String buildServerUrl(String destUserId,String destDevId,String appName){
        byte destConnectionType=0;
        try {
            // A missing or non-numeric field leaves the type at 0, which means indirect routing.
            destConnectionType=Byte.parseByte(ContactManager.getInstance().getField(destUserId, destDevId,CONNECTION_TYPE));
        } catch (Exception e) {
        }
        String host;
        String port;
          if(destConnectionType==2){
              host=ContactManager.getInstance().getField(destUserId, destDevId,EXTERNAL_IP);
              port=ContactManager.getInstance().getField(destUserId, destDevId,PORT);
          }else if(PrivateCloud.isSyncInProgress()){
              host=ContactManager.getInstance().getServerHost();
              port=ContactManager.getInstance().getServerPort();
          }else{
              host=ContactManager.getInstance().getHost(destUserId, destDevId);
              port=ContactManager.getInstance().getPort(destUserId, destDevId);
          }
          if(host==null || host.isEmpty()){
              host="www.filora.example";
              port="80";
          }
          StringBuilder builder=new StringBuilder();
          builder.append("http://");
          builder.append(host);
          if(!port.equalsIgnoreCase("80")){
              builder.append(":");
              builder.append(port);
          }
          builder.append("/");
          builder.append("b4");
          builder.append("/");               
          builder.append(appName);
        return builder.toString();
    }

    /**
     * Asks every online contact device, other than this one and placeholder "default" devices, for
     * a sync by sending type "0" with days=7. Contacts with missing fields throw and are skipped.
     */
    public final void refreshDevices() {
        List contacts=ContactManager.getInstance().getContacts();
        for (Iterator iterator = contacts.iterator(); iterator.hasNext();) {
            Map contact = (Map) iterator.next();
            try {
                    if(!((String)contact.get(DEVICE_ID)).equalsIgnoreCase("default") && !((String)contact.get(DEVICE_ID)).equalsIgnoreCase(getDeviceId()) &&Boolean.parseBoolean((String)contact.get(ONLINE))){
                        
                        requestDeviceSync((String)contact.get(USER_ID), (String)contact.get(DEVICE_ID)); 
                    }
            } catch (Exception e) {
            }
        }
        
    }

    /**
     * Only the entry that is both this user and this device is skipped. For example, the same user
     * on another device still gets a sync request if it is online.
     */
    public final void refreshSpace(String spaceid) {
        List contacts=ContactManager.getInstance().getContactsByGroup(spaceid);
        for (Iterator iterator = contacts.iterator(); iterator.hasNext();) {
            Map contact = (Map) iterator.next();
            try {
                if(!((String)contact.get(DEVICE_ID)).equalsIgnoreCase(getDeviceId()) || !((String)contact.get(USER_ID)).equalsIgnoreCase(userId)){
                        if(Boolean.parseBoolean((String)contact.get(ONLINE))){
                            requestDeviceSync((String)contact.get(USER_ID), (String)contact.get(DEVICE_ID)); 
                        }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first argument is used as a user id by sendRequest. Every sync request asks for seven
     * days.
     */
    private void requestDeviceSync(String spaceId,String devid){
         sendRequest(spaceId, devid, "0", xmlElement("days", "7"));
    }

    /**
     * Returns false after asking the sender for the space (type "5") when no summary of the space
     * exists here. When the file record or the file itself is missing, a type "4" failure goes to
     * the requester and a RuntimeException is thrown. Otherwise transfers are allowed in
     * private-cloud mode, and elsewhere only if the remaining quota covers the bytes still to
     * send.
     */
    public final boolean canTransferFile(String toUserId, String toDeviceId, String spaceId, String fileid, long fileOffSet){
        boolean result=false;
        final Map map = getSummary(spaceId);
        if (map == null || map.isEmpty()) {          
          final StringBuilder req=new StringBuilder();
          req.append(xmlElement(SPACE_ID, spaceId));
          sendRequest(toUserId, toDeviceId, "5", req.toString());
          return false;
        }else{
            try {
                Map rec = getRecordByKey(spaceId, fileid);
                if(rec==null || rec.isEmpty()){
                    throw new Exception("File does not exists");
                }
                File file=new File((String)rec.get(FILE_PATH));
                if(!file.exists()){
                    throw new Exception("File does not exists:"+file.getAbsolutePath());
                }
                if(PrivateCloud.isSyncInProgress() || PrivateCloud.isEnabled()){
                    result=true;
                }else{
                    // Only the bytes after the resume offset count. For example, a 10 MB file
                    // resumed at 4 MB needs more than 6 MB of quota left.
                    result=hasQuotaLeft(file.length()-fileOffSet);
                }
            } catch (Exception e) {
              reportTransferFailure(toUserId, FAILURE_REPORT_DEVICE, spaceId, fileid);
              throw new RuntimeException(e);
            }
        }
        return(result);
    }

    /**
     * Builds the one-file failure list that peers expect with message type "4".
     */
    public final void reportTransferFailure(String toUserId,String toDeviceId,String spaceId,String file){
        StringBuilder req=new StringBuilder();
        req.append(xmlElement(SPACE_ID, spaceId));
        req.append(openTag(FILES));
        req.append(openTag(FILE));
        req.append(xmlElement(FILE_ID, file));
        req.append(closeTag(FILE));
        req.append(closeTag(FILES));
        sendRequest(toUserId, toDeviceId, "4", req.toString());
    }

    /**
     * Unlimited licences always pass. Otherwise the remaining bytes must be strictly greater than
     * the size; exactly equal fails and fires QUOTAFINISHED.
     */
    public final boolean hasQuotaLeft(final long fileSize) {
        boolean result=false;
        if (AccountManager.hasUnlimitedFeatures(transferQuota)) {
            result=true;
        }else if(AccountManager.getRemainingBytes(transferQuota) > fileSize) {
            result=true;
        }else{
            Events.fireOrQueue(EventType.QUOTAFINISHED,"");
        }
        return(result);
    }

    @Override
    public final void setProperty(String messageId,String field,String value){
        store.setProperty(messageId, field, value);
    }

    @Override
    public final Map getDetails(String spaceId){
        return store.getDetails(spaceId);
     }
    
    /**
     * Each call returns a new mutable set of Byte values. Callers must test membership with Byte,
     * because an Integer 1 is not equal to Byte 1.
     */
    public static Collection getVisibleSpaceTypes() {
        Collection result=new HashSet();
        result.add((byte) 1);
        result.add((byte) 5);
        result.add((byte) 4);
        result.add((byte) 8);
        return result;
       }

    public static Collection getDefaultSpaceTypes() {
        Collection result=new HashSet();
        result.add((byte) 0);
        result.add((byte) 4);
        result.add((byte) 8);
        return result;
       }

    public static Collection getDeliveredSpaceTypes() {
       Collection result=new HashSet();
       result.add((byte) 1);
       result.add((byte) 4);
       result.add((byte) 6);
       result.add((byte) 8);
       return result;
      }

    @Override
    public final ResultPager createRecord(String messageIdFilter,Collection spaceTypes,Collection spaceStatus,Map properties,String conditions,boolean caseInsensitive,int criteria,boolean caseSensitive) {
        return store.createRecord(messageIdFilter, spaceTypes, spaceStatus, properties, conditions, caseInsensitive, criteria, caseSensitive);
    }

    /**
     * A set with one Byte element, so the store sees the same element type as from the methods
     * above.
     */
    public final List listSpacesByType(byte spaceType){
        HashSet types=new HashSet();
        types.add(spaceType);
        return findByIds(types);
    }

    @Override
    public final List findByIds(Collection spaceTypes){
        return store.findByIds(spaceTypes);
    }
    
    @Override
    public final List findByDateRange(Collection spaceTypes, Calendar fromDate,Calendar toDate){
        return store.findByDateRange(spaceTypes, fromDate, toDate);
     }

    @Override
    public final List findRecords(Map keywords, String applyFilter,boolean contains,boolean active){
        return store.findRecords(keywords, applyFilter, contains, active);
    }

    @Override
    public final Map getSummary(String spaceId){
        return store.getSummary(spaceId);
    }


    @Override
    public final int countAll(Collection spaceTypes){
        return (store.countAll(spaceTypes));
    }

    /**
     * Builds the full description of a space for a peer. It first drops missing files (which may
     * send deletions and create a notice), then writes the summary fields, each available file
     * with a thumbnail flag, all recipients plus this device as one more recipient, the space
     * details, and the count of files that remain.
     */
    public final String describeSpace(String spaceId) {
        List filelist=removeMissingFiles(spaceId, listByFolder(spaceId, FILE_NAME, true));
        final StringBuilder req=new StringBuilder();
        // getSummary must return a map for an existing space; a null result fails at keySet below.
        final Map map = getSummary(spaceId);
        req.append(SMR_OPEN);
        
        Set<String> keySet = map.keySet();
        String key;
        for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
          key = (String)iterator.next();
          req.append(xmlElement(key, (String) map.get(key)));
        }
               
        if(!filelist.isEmpty()){
            req.append(FI_OPEN);
            for (Iterator iterator = filelist.iterator(); iterator.hasNext();) {
                final Map rec = (Map) iterator.next();
                if(isFileAvailable(rec)){
                    req.append(FR_OPEN);       
                    keySet = rec.keySet();
                    for (Iterator iterator1 = keySet.iterator(); iterator1.hasNext();) {
                      key = (String)iterator1.next();
                      req.append(xmlElement(key, (String) rec.get(key)));
                    }
                    try {
                        File file = new File((String)rec.get(FILE_PATH));
                        final File tnFile=thumbnailFile(file, 400, 400);
                        // A missing or empty thumbnail is generated now and the flag is left out,
                        // so a thumbnail created this way is reported only in the next
                        // description.
                        if(!tnFile.exists() || tnFile.length()<=0){
                            database.writeBlock(file, 400, 400);
                        }else{
                            req.append(xmlElement(HASTHUMBNAIL, "true"));
                        }
                    } catch (Exception e) {
                    }
                    req.append(FR_CLOSE);
                }
            }
            req.append(FI_CLOSE);
        }
        req.append(RA_OPEN);
        List recipients=listRecords(spaceId);
        for (Iterator iterator = recipients.iterator(); iterator.hasNext();) {
            Map recipient = (Map) iterator.next();
            req.append(RC_OPEN);            
            keySet = recipient.keySet();           
            for (Iterator iterator1 = keySet.iterator(); iterator1.hasNext();) {
              key = (String)iterator1.next();
              req.append(xmlElement(key, (String) recipient.get(key)));
            } 
            req.append(RC_CLOSE);
            
        }
        // This device is always added as a recipient so the peer can reach it for the space.
        req.append(RC_OPEN);                       
        req.append(xmlElement(SPACE_ID, (String) map.get(SPACE_ID)));
        req.append(xmlElement(USER_ID, userId));
        req.append(xmlElement(DEVICE_ID, getDeviceId()));
        req.append(RC_CLOSE);
        
        req.append(RA_CLOSE);
        
        
        Map details=getDetails(spaceId);
        req.append(HS_OPEN);
        keySet = details.keySet();           
        for (Iterator iterator1 = keySet.iterator(); iterator1.hasNext();) {
          key = (String)iterator1.next();
          req.append(xmlElement(key, (String) details.get(key)));
        } 
        req.append(HS_CLOSE);
        
        
        req.append(xmlElement(FILE_COUNT, Integer.toString(filelist.size())));
        
        req.append(SMR_CLOSE);        
        return req.toString();

        }

    /**
     * Spaces without a summary are ignored. Open HTTP connections are closed first so no transfer
     * keeps using the space; then the record is deleted, with before and after events, and a
     * cleanup thread handles the rest.
     */
    public final void deleteMessageSpace(String spaceId) {
        Map spacemap=store.getSummary(spaceId);
        if(spacemap!=null && !spacemap.isEmpty()){
            HttpClient.closeAll();
            final String owner = (String)spacemap.get(OWNER);
            owner.equalsIgnoreCase(userId);        
            deleteRecord(spaceId);
            // The type is read from the summary fetched before the delete, so it is still
            // available after the record is gone. A non-numeric value throws after the delete, and
            // in that case the cleanup thread is not started.
            byte spaceType=Byte.parseByte((String)spacemap.get(SPACE_TYPE));
            new SpaceCleanupThread(this, spaceId, spaceType).start();
            Events.fireLater(EventType.SPACECHANGED,Byte.valueOf(spaceType));
        }        
      }

    @Override
    public final void deleteRecord(String spaceId) {
        // Both events fire on this thread around the store call, so listeners run before the row
        // is removed and again after it.
        Events.fire(EventType.SPACEDELETED_BEFORE,spaceId);
        store.deleteRecord(spaceId);
        Events.fire(EventType.SPACEDELETED_AFTER,spaceId);
    }
    
    @Override
    public final void updateField(String receiver,String spaceId,String map) {
        store.updateField(receiver, spaceId, map);
    }

    @Override
    public final int countMatches(String messageId) {
      return (store.countMatches(messageId));
    }
    
    /**
     * When the store accepts a new message: mark it seen by this device, notify the user about
     * texts from others, remove the lookup item, assign a category and fire SPACECHANGED. If the
     * store rejects it, nothing else happens and false is returned.
     */
    @Override
    public final boolean insertMessage(String lookup, String messageid, String sender, String subject, String messagebody, byte spaceType, long receiveTime) {
        final boolean result=this.store.insertMessage(lookup, messageid, sender, subject, messagebody, spaceType, receiveTime);        
        if(result){
            store.setStatus(messageid, userId, getDeviceId());
            // Messages from the user's own id, or with neither subject nor body, create no
            // notification.
            if(!sender.equalsIgnoreCase(userId) && ((subject!=null && !subject.isEmpty()) || (messagebody!=null && !messagebody.isEmpty()))){            
                Map leader=new HashMap();
                if(subject!=null && !subject.isEmpty()){
                    leader.put(SUBJECT, "'"+subject+"' from "+ContactManager.getInstance().getDisplayName(sender));
                }else{
                    leader.put(SUBJECT,"Message from "+ContactManager.getInstance().getDisplayName(sender));
                }                
                // The preview has its HTML filtered and stripped before TextUtil.truncate is
                // applied with 0 and 100.
                leader.put(BODY, TextUtil.truncate(ReceiveRuleController.stripHtml(ReceiveRuleController.filterHtml(messagebody, false, false, false)), 0, 100));
                Events.fireOrQueue(EventType.NOTIFY,leader);
             }
        if(lookup!=null){
            removeItem(lookup);
         }
       
      MessageClassifier classifier = MessageClassifier.getInstance();
      String cat="General";
      try {
    	  // Known contacts are always "Important"; only strangers' text is classified. A
    	  // classifier error or an empty category falls back to "General" in the finally block.
    	  if(ContactManager.getInstance().hasContact(sender)){
    		  cat="Important";
    	  }else{
    		  ClassificationResult c = classifier.classify(subject + " " + messagebody);
    		 cat=(String) c.getCategory();
    	  }
    	} catch (Exception ex) {
    	}finally{
    		if(cat==null || cat.isEmpty()){
    			cat="General";
    		}
    		instance.setProperty(messageid, CATEGORY, cat);
    		
    	}
      MessageClassifier.getInstance().flush();
      Events.fireOrQueue(EventType.SPACECHANGED,Byte.valueOf(spaceType));
      // Messages from the fixed system sender used for the local notices below (reportProblem,
      // missing files, failed receives) do not count towards the per-type statistics.
      if(!sender.equalsIgnoreCase("Filora")){
          AccountManager.addToPreference(StatCounter.SPACE_TYPE_COUNT_.name()+Byte.toString(spaceType), Integer.valueOf(1));
      }
        }        
        return result;        
    }

     /**
      * Creates a space and shares it. It stores the message and its files, adds each recipient
      * lower-cased, copies the comments in as properties, and for types 1, 3, 5 and 8 registers
      * the space with the server and optionally emails recipients who are offline. Returns the id
      * it was given.
      */
     public final String createMessage(final String lookup, final String id, String owner, String name, String body, Collection recipients, List files,final Map comments, final byte spaceType,final  long receiveDate, boolean notify,boolean addSelf){

        insertMessage(lookup, id, owner, name, body, spaceType, receiveDate);
        if(!files.isEmpty()){
            addFilesToSpace(id, files,spaceType);
        }
        
        final Collection sharedWith=new HashSet();
        Map recipient;
        for (Iterator iterator = recipients.iterator(); iterator.hasNext();) {
            recipient = (Map) iterator.next();
            // putRecord silently skips this very device, so including the sender in recipients is
            // harmless.
            putRecord(id, ((String)recipient.get(USER_ID)).toLowerCase(), (String) recipient.get(DEVICE_ID));
            sharedWith.add(((String)recipient.get(USER_ID)).toLowerCase());
        }        
        Set keySet = comments.keySet();
        String key;
        for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
            key = (String)iterator.next();
            setProperty(id, key, (String)comments.get(key));
        }
        // Types 8 and 4 do not store a file count.
        if (files.size()>0 && spaceType!=8 && spaceType!=4) {
            setProperty(id, FILE_COUNT, Integer.toString(files.size()));
        }
        
        if(spaceType==1 || spaceType==3 || spaceType==5 || spaceType==8){
            try {
                // totalSize ignores Thumbs.db entries, matching addFilesToSpace, which does not
                // store them.
                sendEnrollRequest(id, name, spaceType, sharedWith,recipients, files.size(), totalSize(files), comments);
            } catch (Exception e) {
            }
            if(notify){
                sendBroadcastRequest(id, name, body, recipients,getDetails(id), addSelf);
            }
        }
        // SPACECHANGED is raised twice, once through fireLater and once through fireOrQueue.
        Events.fireLater(EventType.SPACECHANGED,Byte.valueOf(spaceType));
        Events.fireOrQueue(EventType.SPACECHANGED,Byte.valueOf(spaceType));
        UpdatePusher.pushEntries(recipients);
        return id;       
    }
    
    
    /**
     * Shares a folder's new files with the same members as the folder space. The message id is a
     * name-based UUID of device id, folder space id and folder name, so repeating the same share
     * yields the same id.
     */
    public final void addSharedFolder(Map sharedFolder, List allFiles){
        List contactlist=instance.listRecords((String)sharedFolder.get(SPACE_ID));
        String messageName=buildFileNames(allFiles,"Files");           
        String messageid=UUID.nameUUIDFromBytes((getDeviceId()+"-"+(String)sharedFolder.get(SPACE_ID)+"-"+messageName).getBytes()).toString();
        createMessage(null, messageid, (String)sharedFolder.get(OWNER), messageName, "", contactlist, buildFileRecords(messageid, (Collection) allFiles),new HashMap() , (byte) 1, (new Date()).getTime(), true, false);
    }
    
    /**
     * Type-5 spaces are limited by the licence. For example, with a limit of 3 and three existing
     * spaces it throws "Allowed 3. Used 3." before anything is stored. The caller's spaceMap is
     * modified to allow play and share.
     */
    public final String shareFiles(String spaceId,String subject,String body, Collection recipients, Collection files,Map spaceMap) throws Exception {      
        int count=listSpacesByType((byte) 5).size();
        int maxCount=AccountManager.getFeatureIntNow(StreamingFeature.Streaming_PlayListCount.name());
        if(count>=maxCount){
            throw new Exception("License limit reached. Allowed "+maxCount+". Used " + count+".");
        }
        spaceMap.put(UI_ISPLAYALLOWED, "true");
        spaceMap.put(UI_ISSHAREALLOWED, "true");
        createMessage(null, spaceId, userId, subject, body, recipients, buildFileRecords(spaceId, files),spaceMap,(byte) 5,(new Date()).getTime(), true, false);
        return spaceId;        
    }
    
    /**
     * Creates a type-3 upload space with no files or recipients and registers it with the server.
     * A blank name or reaching the licence count throws before anything is stored, and a null
     * description is stored as empty.
     */
    public final void addWebDrop(String spaceId,String name,String description, Map spaceMap) throws Exception {
        if(name==null || name.isEmpty()){
            throw new Exception("Name required");
        }else{
            if(description==null){
                description="";
            }
            int count=listSpacesByType((byte) 3).size();
            int maxCount=AccountManager.getFeatureIntNow(FileUploadFeature.FileUpload_WidgetCount.name());
            if(count>=maxCount){
                throw new Exception("License limit reached. Allowed "+maxCount+". Used " + count+".");
            }
            spaceMap.put(UI_ISPLAYALLOWED, "true");
            insertMessage(null, spaceId, userId, name, description, (byte) 3,new Date().getTime());
            Set keySet = spaceMap.keySet();
            String key;
            for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
                key = (String)iterator.next();
                setProperty(spaceId, key, (String)spaceMap.get(key));
            }
            sendEnrollRequest(spaceId, name, (byte) 3, new HashSet(), new LinkedList(),0,0L,spaceMap);
            Events.fireLater(EventType.SPACECHANGED,Byte.valueOf((byte) 3));
        }
    }

    /**
     * Updates BODY through updateField and then copies each map entry in as a space property.
     * Values must be Strings.
     */
    public final void updateSpaceMap(final String spaceId,String description, Map map){
        updateField(spaceId, BODY, description);
        Set keySet = map.keySet();
        String key;
        for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
            key = (String)iterator.next();
            setProperty(spaceId, key, (String)map.get(key));
        }
    }
    
    /**
     * Keeps the first maxCount type-3 spaces in list order and deletes the rest. The test reads
     * the counter before decrementing it: with a limit of 2 and three spaces, the checks see 2, 1
     * and then 0, so only the third is deleted. Every deletion adds to one shared notice, because
     * the id is fixed.
     */
    public final void checkWebDropLimit() {
        int maxCount=AccountManager.getFeatureIntNow(FileUploadFeature.FileUpload_WidgetCount.name());
        List wdList=listSpacesByType((byte) 3);
        Map wd;
        for (Iterator iterator = wdList.iterator(); iterator.hasNext();) {
            wd = (Map) iterator.next();
            if(maxCount--<=0){
                final String errid=UUID.nameUUIDFromBytes("ProblemWithWebDrop".getBytes()).toString();
                reportProblem(errid,"Problem with Web Drop",new StringBuilder("Web Drop '").append((String)wd.get(SUBJECT)).append("' deleted due to insufficient license.").toString());                
                deleteRecord((String)wd.get(SPACE_ID));
                
            }
        }
        
    }

    /**
     * Uses the first file's name if it is a directory, otherwise its parent folder's name. An
     * empty list, a non-File entry or a missing parent gives the default name.
     */
    private static String buildFileNames(List files,String defaultNm) {
        String messageName;
        try {
            File f=(File)files.get(0);
            if(f.isDirectory()){
                messageName=f.getName();
            }else{
                messageName=f.getParentFile().getName();
            }
        } catch (Exception e) {
            messageName=defaultNm;
        }
        return messageName;
    }

    /**
     * Collects base64 thumbnails at 400x400. The counter is checked after each file, whether or
     * not its thumbnail worked: starting at 5, the break comes after the sixth file, so at most
     * six thumbnails are sent.
     */
    public final String buildThumbnails(List files) {
         final StringBuilder req=new StringBuilder();
         req.append(openTag(THUMBNAILS));
         int count=5;
         String blkid;
         byte[] blkdata;
         String blkencdata;
         Iterator iterator = files.iterator();
            File file;
            while (iterator.hasNext()) {
                file = (File) iterator.next();
                try {
                    blkdata=database.readBlock(file, 400, 400);

                    req.append(openTag(THUMBNAIL));
                    blkencdata=new String(StreamUtils.base64Encode(blkdata));
                    req.append(xmlElement(BLOCK_DATA, blkencdata));
                    // The item id uses the same pattern as thumbnailFile's file name, UUID of the
                    // absolute path followed by the file name.
                    blkid=UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString()+file.getName();        
                    req.append(xmlElement(ITEM_ID, blkid));            
                    req.append(closeTag(THUMBNAIL));
                } catch (Throwable e) {
                }
                   if(count--<=0){
                       break;
                   }                     
                }
                req.append(closeTag(THUMBNAILS));
         return req.toString();
      }

    
    /**
     * Cache path for a thumbnail, grouped by size. For example, 400x400 goes under
     * Cache/tn-400-400 with the name built from the path UUID and the original name, so files with
     * the same name in different folders do not collide.
     */
    public static File thumbnailFile(File file,int width,int height) {
        final String folder="tn-"+Integer.toString(width)+"-"+Integer.toString(height);
        File tndir=new File(SessionManager.getCacheDirectory()+File.separator+folder);
            tndir.mkdirs();
        File tnfile=new File(tndir,UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString()+file.getName());
        return(tnfile);
     }
    
    /**
     * Chat text announcing dropped files: how many and their total size, then one name per line.
     */
    public final String describeFiles(List files) {
        // Two passes: the first sums the byte sizes for the header and the second lists the names
        // separated by <br>. Every element must be a File.
        StringBuilder sb=new StringBuilder();
        long total=0;
        for (Object o : files) {
            total+=((File) o).length();
        }
        sb.append("Sending ").append(files.size()).append(" file(s), ").append(StreamUtils.formatSize(total)).append(":");
        for (Object o : files) {
            sb.append("<br>").append(((File) o).getName());
        }
        return sb.toString();
    }

    /**
     * When the cached file is missing, readBlock is called, and the cache path is returned whether
     * or not that created it. Only an exception returns the original file.
     */
    public final File getThumbnail(File file,int width,int height) {
        File result=file;
        try {
        if(!thumbnailFile(file, width, height).exists()){
            database.readBlock(file, width, height);
        }
        result=thumbnailFile(file, width, height);
        } catch (Exception e) {
        }
        return(result);
     }
    
    /**
     * Removes one file from one space through the two-argument updateField.
     */
    public final void removeItem(String spaceId, String fileId) {
        updateField(spaceId, fileId);
    }

    @Override
    public final void removeItem(String fileId) {
        // A null id is ignored, because insertMessage passes its lookup, which may be null.
        if(fileId!=null){
        store.removeItem(fileId);
        }
    }

    /**
     * A reminder is allowed once every 24 hours, counted from the last reminder or, the first
     * time, from LAST_MODIFIED. If the last reminder was at time T, the next is allowed after T +
     * 86,400,000 ms. Otherwise it throws with the next allowed time. It re-enrolls the space for
     * recipients with a device that has not received it.
     */
    public final void sendReminder(String spaceId) throws Exception {
        final Map record = getSummary(spaceId);
        long remindDate=Long.parseLong(Preferences.get("reminder-"+spaceId, (String)record.get(LAST_MODIFIED)));
        Calendar nextDate=Calendar.getInstance();
        nextDate.setTime(new Date(remindDate));
        nextDate.add(Calendar.HOUR, 24);
        if((System.currentTimeMillis()>nextDate.getTimeInMillis())){
        final Map spacemap = getDetails(spaceId);
        int count=countMessages(spaceId);
        List recipients = listRecords(spaceId);
        final Collection notReceived=new HashSet();
        for(Iterator iterator = recipients.iterator(); iterator.hasNext();){
            Map map = (Map) iterator.next();
             List contacts= ContactManager.getInstance().getContactsByGroup((String)map.get(USER_ID));
            for (Iterator iterator2 = contacts.iterator(); iterator2.hasNext();) {
                Map contact = (Map) iterator2.next();
                // A recipient counts as not received if any one of its known devices lacks the
                // delivery mark.
                if(!hasProperty(spaceId, (String)map.get(USER_ID), (String)contact.get(DEVICE_ID))){
                    notReceived.add(map.get(USER_ID));
                }
            }
          }
        byte spaceType=1;
        try {
            spaceType=Byte.parseByte((String)record.get(SPACE_TYPE));
        } catch (Exception e) {
        }
        try {
            String subject=(String)record.get(SUBJECT);
            record.get(BODY);
            // A size of -1 makes sendEnrollRequest leave FILE_SIZE out, so a reminder does not
            // resend the size. Send errors are swallowed and the reminder time is then not
            // updated.
            sendEnrollRequest(spaceId,subject, spaceType, notReceived, recipients, count, -1L,spacemap);
            Preferences.put("reminder-"+spaceId, Long.toString(System.currentTimeMillis()));
        } catch (Exception e) {
        }
        }else{
            throw new Exception("Next reminder can be sent after "+nextDate.getTime());
        }
        
    }

    @Override
    public final void putRecord(String spaceId, String contactid, String deviceid) {
        if(spaceId!=null && !spaceId.isEmpty() && contactid!=null){
            contactid.isEmpty();
        }
        contactid=contactid.toLowerCase();
        if(deviceid.isEmpty()){
            deviceid="default";
        }
        if(contactid.equalsIgnoreCase(userId) && deviceid.equalsIgnoreCase(getDeviceId())){
            Log.log("not adding self:spaceid:"+spaceId+", userid:"+contactid+", devid:"+deviceid, LogLevel.INFO);
            return;
        }
        if(deviceid.equalsIgnoreCase("default")){
            final Map contact = ContactManager.getInstance().findContact(contactid);
            if(!contact.isEmpty()){
                deviceid=(String)contact.get(DEVICE_ID);
            }
        }
        if(!hasRecord(spaceId, contactid, deviceid)){
            store.putRecord(spaceId, contactid, deviceid);                  
            Events.fireOrQueue(EventType.CONTACTSTATUSCHANGED,"");                  
        }
      }
      
      @Override
      public final void removeRecord(String spaceId){
          store.removeRecord(spaceId);
        }

        @Override
        public final void replaceRecord(String spaceId,String owner,String st){
           // After the row is replaced, its delivery marks are cleared so the member is treated as
           // not yet having the content.
           store.replaceRecord(spaceId, owner, st);
           clearProperty(spaceId,owner,st);         
        }
               
    @Override
    public final void setRecordValue(String spaceId,String status){
        store.setRecordValue(spaceId, status);                   
    }
              
    @Override
    public final void moveRecord(String spaceId,String propName){
            store.moveRecord(spaceId, propName);                      
    }
    
    @Override
    public final List listRecords(String spaceId){
        return(store.listRecords(spaceId));
    }
    
    @Override
    public final boolean hasRecord(String spaceId,String contactId,String deviceId){
           return(store.hasRecord(spaceId,contactId,deviceId));
    }
   
    /**
     * Stores each file as a row with status 24. Names containing "Thumbs.db" are skipped, and
     * errors on single entries are ignored. Types 1 and 5 get thumbnails right away, and the file
     * count is refreshed once if at least one row was added.
     */
    public final void addFilesToSpace(String receiverId, List files, byte spaceType){
        boolean filesReceived=false;
        Map rec;
        boolean added;
        for (Iterator iterator = files.iterator(); iterator.hasNext();) {
            rec = (Map) iterator.next();
            try {
               if(!((String)rec.get(FILE_NAME)).contains("Thumbs.db")){
                    // FILE_SIZE and LAST_MODIFIED must be numeric strings; otherwise that entry is
                    // skipped.
                    added=insertMessage(receiverId, (String)rec.get(FILE_ID), (String)rec.get(FILE_NAME),Long.parseLong((String)rec.get(FILE_SIZE)), (String)rec.get(FILE_PATH), Long.parseLong((String)rec.get(LAST_MODIFIED)), userId, (byte) 24);
                    if(!filesReceived && added){
                        filesReceived=added;
                    }
                    try {
                        if(added){
                            if(spaceType==1 || spaceType==5){
                                database.writeBlock(new File((String)rec.get(FILE_PATH)),400,400);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                
            } catch (Exception e) {
            }
            
        }
        if(filesReceived){
            FileCountUpdater.requestUpdate(receiverId);
        }        
    }
    
    
    @Override
    public final boolean insertMessage(String spaceId,String fileId,String fileName, long fileSize,String filePath, long modified,String owner,byte status){
        if(fileSize<=0){
            return(false);
        }
        final Map map = store.mapByKey(spaceId, PATH_HASH,UUID.nameUUIDFromBytes(filePath.getBytes()).toString());
        boolean doAdd=true;
        if (!map.isEmpty()) {
            if(!((String)map.get(FILE_ID)).equalsIgnoreCase(fileId)){
                store.updateField(spaceId,(String)map.get(FILE_ID));
            }else{
                if(status==21){
                    doAdd=false;
                }
            }
        }
        if(doAdd){
            doAdd=store.insertMessage(spaceId, fileId, fileName, fileSize, filePath, modified, owner, status);
        }
        if(doAdd){
        	notifyAll2(spaceId);
        }
        return doAdd;
     }
    
    
    /**
     * Fires PROBLEM and keeps a local type-0 notice under the given id. The first report creates
     * it, and later reports put the new timestamped entry above the earlier text with a rule
     * between, so the newest entry is always on top.
     */
    public final void reportProblem(String lookup,String subject,String message){
        Events.fireOrQueue(EventType.PROBLEM,message);
        final Map record=getSummary(lookup);
        final StringBuilder req=new StringBuilder();
        req.append("<b>").append(new Date().toString()).append("</b><br>");                
        req.append(message);
        if(record.isEmpty()){            
            insertMessage(null, lookup, "Filora", subject, req.toString(), (byte) 0, new Date().getTime());
        }else{
            if(record.get(BODY)==null || ((String)record.get(BODY)).isEmpty()){
                updateField(lookup, BODY, req.toString());
            }else{
                req.append("<hr>").append((String) record.get(BODY));
                updateField(lookup, BODY,req.toString());
            }
            Events.fireLater(EventType.SPACECHANGED,Byte.valueOf((byte) 0));
        }
    }
    
    @Override
    public final void deleteMessage(String rowid){
        store.deleteMessage(rowid);        
    }
    
    
    @Override
    public final void updateField(String spaceid, String fileId){
        store.updateField(spaceid, fileId);        
    }
    
    
    @Override
    public final void updateStatus(String messageId,String owner,String deviceId,long fileCount,byte spaceStatus,long downloadSize){
    	store.updateStatus(messageId, owner, deviceId, fileCount, spaceStatus, downloadSize);
    } 
    
    
    /**
     * Drops files that are missing or empty from the list it is given and returns that same list.
     * Rows with status 21 are not checked, and found files have their size and time refreshed in
     * place. The first time a space loses files, this writes a notice, tells recipients to delete
     * them (type "4") and starts a one-time notice thread. Any exception stops processing and
     * returns the list as it stands.
     */
    public final List removeMissingFiles(String receiverId, List files){
        try{
        Collection filesWaiting=new HashSet();
        Map file;
         for (Iterator iterator = files.iterator(); iterator.hasNext();) {
             file = (Map) iterator.next();
             byte status=Byte.parseByte((String)file.get(FILE_STATUS));
             if(status!=21){
                 if(!isFileAvailable(file)){
                     filesWaiting.add(file);
                 }else{
                     File f=new File((String)file.get(FILE_PATH));
                     file.put(FILE_SIZE, Long.toString(f.length()));
                     file.put(LAST_MODIFIED, Long.toString(f.lastModified()));                    
                 }                 
             }
         }         
         if (!filesWaiting.isEmpty()) {
        	 int errCount=0;
            Map space = getSummary(receiverId);
            List recipients = listRecords(receiverId);
            // One fixed id per space, so the notice and deletions happen only while no notice
            // exists yet. Later calls still remove the files from the list.
            String missingSpaceId=UUID.nameUUIDFromBytes(("Missing"+receiverId).getBytes()).toString();
            if(store.getSummary(missingSpaceId).isEmpty()){
          
            final StringBuilder req=new StringBuilder();
            req.append("<html>");
            req.append("<b>Files in message \"").append((String) space.get(SUBJECT)).append("\" could not be found. Have they been moved or are unavailable?</b><br><br>");
            req.append("If they were on an external device, such as shared drive, memory sticks, USB drive or NAS drive then you need to ensure that the device remains active and available. You will need to find the missing files and send them again in another message.").append("<br><br>");            
            req.append("<b>").append(filesWaiting.size()).append(" file(s) missing:</b><ol>");                       
            int ct=100;
            final StringBuilder deleteFile=new StringBuilder();
            deleteFile.append(xmlElement(SPACE_ID, receiverId));
            deleteFile.append(openTag(FILES));
             for (Iterator iterator = filesWaiting.iterator(); iterator.hasNext();) {
                 final Map fnf = (Map) iterator.next();
                 try {
                     req.append("<li>").append((String)fnf.get(FILE_PATH));
                } catch (Exception e) {
                }
                 // Each path is listed before the counter is checked: with 100 or more missing
                 // files, the first 100 appear in the notice, but only the first 99 are removed
                 // and sent for deletion.
                 if(--ct<=0){
                     break;
                 }else{
                     updateField(receiverId, (String)fnf.get(FILE_ID));
                     errCount=1;
                     deleteFile.append(openTag(FILE));
                     deleteFile.append(xmlElement(FILE_ID, (String)fnf.get(FILE_ID)));
                     deleteFile.append(closeTag(FILE));
                 }
             }
            req.append("</ol></html>");
            deleteFile.append(closeTag(FILES));
            insertMessage(receiverId, missingSpaceId, "Filora", "'"+(String)space.get(SUBJECT)+"' is missing files", req.toString(), (byte) 0,new Date().getTime());            
            Events.fireOrQueue(EventType.PROBLEM,"Some files in the message \"$SUBJECT\" could not be found.\nHave they been moved or unavailable?\nSee IN Bin for details.".replace("$SUBJECT", (CharSequence)space.get(SUBJECT)));
            String contactemail;
            String deviceid;
            Map contact;
            for (Iterator iterator = recipients.iterator(); iterator.hasNext();) {
                contact = (Map) iterator.next();
                try {
                      contactemail=(String)contact.get(USER_ID);
                      deviceid=(String)contact.get(DEVICE_ID);
                      sendRequest(contactemail, deviceid, "4", deleteFile.toString());
                } catch (Exception e) {                  
                }
            }
            Log.log(((String)space.get(SUBJECT))+" missing:"+filesWaiting.size(),LogLevel.INFO);
            // The preference flag keeps the notice thread to one start per space, even across
            // runs.
            if(Preferences.get("missingfilenotfnsent"+"-"+receiverId,"false").equalsIgnoreCase("false")){
                Preferences.put("missingfilenotfnsent"+"-"+receiverId, "true");
                new MissingFileNoticeThread(this, receiverId).start();
            }
            }
            
            Map filetoRemove;
            for (Iterator iterator = filesWaiting.iterator(); iterator.hasNext();) {
                filetoRemove = (Map) iterator.next();
                files.remove(filetoRemove);
            }
            // errCount is set only when this call created the notice, so the UI refresh happens
            // only then.
            if(errCount!=0){
            	Events.fireLater(EventType.SPACECHANGED,Byte.valueOf((byte) 1));
            }
        }        
        }catch(Exception ex){   
        }
        return(files);
    }
    
    /**
     * A file counts as available only if it exists and is not empty. A null path throws, which is
     * treated as unavailable.
     */
    private static boolean isFileAvailable(Map file) {
        try {
                File f=new File((String)file.get(FILE_PATH));
                if(f.exists() && f.length()>0){
                    return(true);
                }
            return false;
        } catch (Exception e) {
            return(false);
        }
    }    
       
    @Override
    public final int countMessages(String spaceId){
        int count=0;
        final Map map = getDetails(spaceId);
        try {
            if(map!=null){
                count=Integer.parseInt((String)map.get(FILE_COUNT));
            }
        } catch (Exception e) {
        }
        return count;
    }

    @Override
    public final void setStatus(String spaceId,String rcvId,String rcvDeviceId){      
        Map spmap=getSummary(spaceId);
        try {
            byte spaceType=Byte.parseByte((String)spmap.get(SPACE_TYPE));
            if(spaceType==4){
                return;
            }else{           
            store.setStatus(spaceId, rcvId, rcvDeviceId);
             if(spaceType==1 || spaceType==5){
                 if(Preferences.getBoolean(SEND_MSGCOMPLNTFNSWITCHON_CHAT, true)){
                     if(!Preferences.getBoolean("msgcomplchatmesg"+spaceId, false)){
                         Preferences.put("msgcomplchatmesg"+spaceId, "true");
                         HashMap params=new HashMap();
                         params.put(CHAT_TEXT, "Message '"+(String)spmap.get(SUBJECT)+"' sent."); 
                         sendRequest(rcvId, rcvDeviceId, "7", mapToXml(params));
                     }                             
                 }
                 if(Preferences.getBoolean(VAL_MCN, false)){
                        Collection recipients=new HashSet();
                        recipients.add(rcvId);
                        recipients.add(userId);
                        sendBroadcast(recipients,"Message '"+(String)spmap.get(SUBJECT)+"' sent.","All files in this message have been delivered.");
                 }
                 
             }
            }
        } catch (Exception e) {
        }
        
    }
    
    @Override
    public final boolean hasProperty(String filePath,String contactId,String deviceId){
        if(deviceId==null || deviceId.isEmpty() || deviceId.equalsIgnoreCase("default")){
            deviceId="%";
        }
        boolean result=store.hasProperty(filePath, contactId, deviceId);
        if(!result){
            int count=countByTypeAndName(filePath, contactId, deviceId, (byte) 26);
            result=(count>0);
        }
        return(result);
    }
    
    @Override
    public final void clearProperty(String fullFilePath,String contactId,String deviceId){
        store.clearProperty(fullFilePath, contactId, deviceId);
    }
    
    /**
     * Clears the delivery mark of every recipient of the space, so each one is treated as not
     * having the latest content.
     */
    public final void notifyAll2(String receiverId){
        List contacts= listRecords(receiverId);
        Map rec;
        for (Iterator iterator = contacts.iterator(); iterator.hasNext();) {
            rec = (Map) iterator.next();
            clearProperty(receiverId, (String)rec.get(USER_ID), (String)rec.get(DEVICE_ID));
        }
    }
    
    @Override
    public final void insertHistory(String lookup, String messageId, String sender,String spacename,String messageBody,String filePath, String tags, String shareStatus, String spaceId,String status, byte spaceType,Date receiveDate,int contactCount,long diskUsage){
        store.insertHistory(lookup, messageId, sender, spacename, messageBody, filePath, tags, shareStatus, spaceId, status, spaceType, receiveDate, contactCount, diskUsage);
    }
    
    @Override
    public final List findHistoryInRange(byte messageType,String spaceid,Date older, Date newer) {
        // Each returned row is changed in place: FIRST_NAME is set to the contact's display name
        // for its USER_ID.
        List result=store.findHistoryInRange(messageType, spaceid, older, newer);
        Map map;
        for (Iterator iterator = result.iterator(); iterator.hasNext();) {
            map = (Map) iterator.next();
            map.put(FIRST_NAME, ContactManager.getInstance().getDisplayName((String)map.get(USER_ID)));
        }   
      return(result);
    }
        
    @Override
    public final List getHistory(String spaceId) {
    List result=store.getHistory(spaceId);
    Map map;
    for (Iterator iterator = result.iterator(); iterator.hasNext();) {
        map = (Map) iterator.next();
        map.put(FIRST_NAME, ContactManager.getInstance().getDisplayName((String)map.get(USER_ID)));
    }   
    return(result);
    }

    @Override
    public final int countByType(String spaceId,byte messageType) {
        return(store.countByType(spaceId, messageType));
    }

    @Override
    public final int countByTypeAndName(String owner,String sender,String spacestatus,byte messageType) {
        return(store.countByTypeAndName(owner, sender,spacestatus, messageType));
    }

    @Override
    public final void deleteHistory(String rowid) {
        store.deleteHistory(rowid);    
    }

    @Override
    public final void updateHistoryStatus(String shr_id,String newstatus) {
      store.updateHistoryStatus(shr_id, newstatus);
    }
    
    /**
     * Packs the values into a TreeMap keyed by field name for addSpaceRecordMap.
     */
    public final boolean addSpaceRecord(String spaceId, String fileId, String contactId, String deviceId, byte status) {
        Map values=new TreeMap();
        values.put(FILE_ID, fileId);
        values.put(USER_ID, contactId);
        values.put(DEVICE_ID, deviceId);
        values.put(SPACE_ID, spaceId);
        values.put(FILE_STATUS, Byte.toString(status));
        return addSpaceRecordMap(values);
    }
        
    @Override
    public final boolean addSpaceRecordMap(Map map){return(store.addSpaceRecordMap(map));}

   @Override
   public final List listRange(String spaceId,String key,int criteria){
       return store.listRange(spaceId, key, criteria);
   }

   @Override
   public final boolean exists2(String deviceid,String spaceId){
           return(store.exists2(deviceid,spaceId));
   }
    
    @Override
    public final List findIdsByName(String keyOwner,String keyword,Collection filePaths){   
    	return(store.findIdsByName(keyOwner, keyword, filePaths));}
   
   
     /**
      * Finds a file row by its FILE_ID within a space.
      */
     public final Map getRecordByKey(String owner,String messageId){
       	return mapByKey(owner,FILE_ID,messageId);
          }
   
        
     @Override
     public final Map mapByKey(String spaceId,String key1,String key2){
    	 return store.mapByKey(spaceId, key1,key2);
     }
   
     @Override
     public final Map mapByPair(String spaceId,String appkey){
    	 return (store.mapByPair(spaceId,appkey));
     }
    
    @Override
    public final List listByFolder(String spaceId,String path,boolean all) {
        return store.listByFolder(spaceId, path, all);
    }   
    
    @Override
    public final ResultPager openPager(String owner, long spaceTimeout) {
    	return store.openPager(owner, spaceTimeout);    	
    }
    
    @Override
    public final ResultPager openPagerFrom(String owner,long spaceTimeout,boolean reverse) {
    	return store.openPagerFrom(owner, spaceTimeout, reverse);    	
    }
    
    
    @Override
    public final ResultPager openSearchPager(String owner, String appKey,String spaceName, byte spaceType, long spaceTimeout, long mindate, long maxdate, String keywords, boolean deleted){
    	return store.openSearchPager(owner, appKey, spaceName, spaceType, spaceTimeout, mindate, maxdate, keywords, deleted); 
    }
    
    
    /**
     * Store errors give an empty list, so callers paging through results simply stop.
     */
    @Override
    public final List listPage(String owner,String key,String keyword,int startRow){
        try {
            return store.listPage(owner, key, keyword, startRow);
        } catch (Exception e) {
            return new LinkedList();
        }
    }
    
    
     /**
      * Expands the given files into a LinkedHashMap that keeps insertion order. A file that fails
      * to expand is skipped and the others are kept; non-File elements fail the cast.
      */
     private static Map collectFileMap(Collection files){
        final LinkedHashMap result = new LinkedHashMap();
        Iterator iterator = files.iterator();
        File file;
        while (iterator.hasNext()) {
            file = (File) iterator.next();
            try {
                StreamUtils.collectFiles("", file, result);
            } catch (Exception ex) {
             
            }
        }
        return (result);
     }
     
     /**
      * Charges the quota only for bytes sent in this session. For example, position 10 MB with
      * start offset 4 MB charges 6 MB. Status 26 records history, fires FILESENT and updates send
      * statistics; any other status only refreshes type-0 spaces.
      */
     public final void onFileSent(FileTransfer xfer, File zipFile) {
       System.currentTimeMillis();
       AccountManager.allocateBytes(transferQuota, xfer.getPosition()-xfer.startOffset);       
       queueTransfer(xfer);
       if(xfer.status == 26){
           insertHistory(xfer.localUserId, xfer.localDeviceId, externalIp, xfer.remoteUserId, xfer.remoteDeviceId, xfer.remoteIp, xfer.subject, xfer.spaceId, zipFile.getName(),xfer.fileId,xfer.status,new Date(), xfer.getItemCount(),xfer.getPosition()-xfer.startOffset);            
           
           Events.fireOrQueue(EventType.FILESENT,xfer);
           Events.fireOrQueue(EventType.SPACECHANGED,Byte.valueOf((byte) 1));         
           AccountManager.averagePreference(StatCounter.FILES_SENT_BANDWIDTH_AVG+"", Double.valueOf(xfer.bandwidth));
           if(xfer.isWebPickup()){
               AccountManager.addToPreference(StatCounter.FILES_SENT_WEBPICKUP_COUNT+"", Integer.valueOf(1));
           }
           AccountManager.addToPreference(StatCounter.FILES_SENT_SIZE+"", Long.valueOf(xfer.getPosition()-xfer.startOffset));
       }else{
           Events.fireOrQueue(EventType.SPACECHANGED,Byte.valueOf((byte) 0));
       }
    
 
    }	   

 /**
  * On success the full position is charged and the transfer is queued. onFileReceived then runs
  * whether or not it was a success, and all exceptions, including its size check, are swallowed.
  */
 public final void onTransferFinished(FileTransfer xfer,boolean success) {
	 try {
	     try {
	         if(success){
	              queueTransfer(xfer);
	              AccountManager.allocateBytes(transferQuota, xfer.getPosition());
	         }
         } catch (Exception e) {
         }
         onFileReceived(xfer);   
     } catch (Exception ex) {
     }
 }

/**
 * Accepts a file only if it exists and its length equals the expected size. It then records
 * history, marks the row done (23), removes the lookup item and fires FILERECEIVED. Otherwise it
 * throws with both sizes in the message.
 */
public final void onFileReceived(FileTransfer xfer) throws Exception  {
    if(xfer.file.exists() && xfer.file.length()==xfer.expectedSize){
        try {
            insertHistory(xfer.remoteUserId, xfer.remoteDeviceId, xfer.remoteIp, xfer.localUserId, xfer.localDeviceId,externalIp, xfer.subject, xfer.spaceId, xfer.fileName,xfer.fileId,xfer.status,new Date(), xfer.getItemCount(),xfer.getPosition()-xfer.startOffset);
            updateStatus(xfer.spaceId, xfer.fileId, xfer.file.getAbsolutePath(), xfer.file.length(), (byte) 23, xfer.file.lastModified());
        } catch (Exception ex) {
        }             
        xfer.status=23;
        removeItem(xfer.spaceId);
        Events.fireOrQueue(EventType.FILERECEIVED,xfer);
        if(xfer.isWebDrop()){
            AccountManager.addToPreference(StatCounter.FILES_RCDV_WEBDROP_COUNT+"", Integer.valueOf(1));
         }
        FileCountUpdater.requestUpdate(xfer.spaceId);
        AccountManager.averagePreference(StatCounter.FILES_RCVD_BANDWIDTH_AVG+"", Double.valueOf(xfer.bandwidth));
    }else{
        throw new Exception("Transfer failed.exists?"+xfer.file.exists()+", actualsize:"+xfer.file.length() + ", expectedsize:"+xfer.expectedSize);
    }
 }

 /**
  * Counts failures only where no bytes moved (position equals start offset). The counter is kept
  * per file and space in Preferences. Starting from 0, calls one to five raise it to 5, and the
  * sixth gives up: it adds to a per-space notice and removes the file from the space. The
  * failed-receive statistic is increased in every case, from the finally block.
  */
 public final void onTransferFailed(FileTransfer xfer) {
     try {
         if (xfer.getPosition() >= 0 && xfer.getPosition() == xfer.startOffset) {
        // Runs before the counting, for every failure that moved no bytes.
        ContactManager.getInstance().updateEnabled(xfer.remoteUserId, xfer.remoteDeviceId);
        
        final String prefKey="failed-"+xfer.fileId+xfer.spaceId;
          int failCount=Integer.parseInt(Preferences.get(prefKey, "0"));
          if(failCount>=5){
              final String errId=UUID.nameUUIDFromBytes(("FailedReceive-"+xfer.spaceId).getBytes()).toString();
              Map record=getSummary(errId);
              final StringBuilder req=new StringBuilder();
              if(record.isEmpty()){                  
                req.append("Transfer for these files has been abandoned due to 5 failed attempts. This could be because of missing file, insufficient license, unreliable Internet connection, firewall blocking transmission or some other problem. If the issue is resolved then these files have to be resent in another message.<hr>");
                req.append("<p>").append(xfer.fileName).append(" on ").append(new Date().toString()).append("</p>");                
                insertMessage(null, errId, "Filora", "Problem receiving files for '"+xfer.subject+"'", req.toString(), (byte) 0,new Date().getTime());
              }else{
                  req.append(((String)record.get(BODY)));
                  req.append("<p>").append(xfer.fileName).append(" on ").append(new Date().toString()).append("</p>");                
                  updateField(errId, BODY,req.toString());
                  
              }
              updateField(xfer.spaceId, xfer.fileId);
          }else{
              failCount=failCount+1;
              Preferences.put(prefKey, Integer.toString(failCount));
          }
        }        
     } catch (Exception ex) {
     }
      finally{
          AccountManager.addToPreference(StatCounter.FILES_RCVD_FAILED_COUNT+"", Integer.valueOf(1));
      }
 }

 public static void countSendFailure(){
     AccountManager.addToPreference(StatCounter.FILES_SENT_FAILED_COUNT+"", Integer.valueOf(1));
 }
 
 /**
  * One notice per formatted timestamp: the id is a UUID of the subject, which contains the
  * DETAILED date, so errors with the same formatted time add to one record. Failures are ignored.
  */
 public final void logNetworkProblem(String error) {
     try {
         String subject="Network Problem Log: "+formatDateStyle(new Date(), TimeFormat.DETAILED);
         String problemId=UUID.nameUUIDFromBytes((subject).getBytes()).toString();
         Map record = getSummary(problemId);
        final StringBuilder req=new StringBuilder();
        boolean createnew=true;
        if(!record.isEmpty()){
            createnew=false;
            req.append(((String)record.get(BODY)));
        }
        req.append("<p>").append("Error on ").append(new Date()).append("<br>").append(error).append("</p>");
        if(createnew){
            insertMessage(null, problemId, "Filora", subject, req.toString(), (byte) 0,new Date().getTime());
        }else{
            updateField(problemId, BODY,req.toString());
        }
     Events.fireLater(EventType.PROBLEM,error);
     } catch (Exception ex) {
     }
  }
    
    /**
     * Only web drops and status-26 transfers are queued, per remote user. A sync starts once a
     * user's list reaches 10 entries, or at once for web pickup and web drop.
     */
    private void queueTransfer(FileTransfer xfer){
           if(xfer.isWebDrop() || xfer.status == 26){
               synchronized (pendingTransfers) {
               LinkedList list=(LinkedList)pendingTransfers.get(xfer.remoteUserId);
               if(list==null){
                   list=new LinkedList();                
                   pendingTransfers.put(xfer.remoteUserId, list);
                   
               }
               list.add(xfer);
               int listsize=list.size();
               if(listsize>=10 || xfer.isWebPickup() || xfer.isWebDrop()){
                   startSync();
               }
               }
              
           }
    }
    
    /**
     * compareAndSet allows only one caller to start a thread. Until syncScheduled is set back to
     * false, later calls return immediately.
     */
    public final void startSync(){
        if(!syncScheduled.compareAndSet(false, true)){
            return;
        }
        final Thread t = new SyncThread(this);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

	public final String getUserId(){return(this.userId);}
	/**
	 * Stores the id under the key with "_FORCE" appended, sets the field and starts a background
	 * update. getDeviceId still returns the DEVICE_ID preference whenever one is stored.
	 */
	public final void overrideDeviceId(String id) {
		Preferences.put(DEVICE_ID+"_FORCE", id);
		deviceId=id;
		new Updater(true).startUpdateInBackground();
		
	}
	
	/**
	 * A stored DEVICE_ID preference takes precedence over the computed field.
	 */
	public final  String getDeviceId(){return Preferences.get(DEVICE_ID, deviceId);}
	public final  String getLocalId(){return(userId + "#" + getDeviceId());}

    public static String joinKey(String destUserId,String destDevId) {
         String transferKey=destUserId;
         if(!(destDevId==null || destDevId.length()==0)){
             transferKey+="#"+destDevId; 
         }
        return transferKey;
    }

    public final void setConnectionType(byte connectionType) {
        this.connectionType = connectionType;
    }

    public final byte getConnectionType() {
        return this.connectionType;
    }


    /**
     * Registers a space with the server through action "en", except during a private-cloud sync,
     * when nothing is sent. On SUCCESS, a non-empty SPACE_CODE from the reply is stored as a space
     * property.
     */
    private void sendEnrollRequest(String spaceId,String spaceName,byte sTyp,Collection sharedWith,Collection devices,int fileCount,long messageSize,Map spaceMap) throws IOException,InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException{
        if(!PrivateCloud.isSyncInProgress()){
           StringBuilder enrollRequest=new StringBuilder();
           enrollRequest.append(xmlElement(USER_ID, userId));
           try {
               StringBuilder allDevices=new StringBuilder();
               Map dev;
               for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
                   dev = (Map) iterator.next();
                // Produces "user#device," for each device, so the list always ends with a comma.
                allDevices.append((String)dev.get(USER_ID)).append("#").append((String)dev.get(DEVICE_ID)).append(",");
               }
               enrollRequest.append(xmlElement("TO_DEVICES", allDevices.toString()));
           } catch (Exception e) {
           }
           enrollRequest.append(openTag(TO));
           String recid;
           for (Iterator iterator = sharedWith.iterator(); iterator.hasNext();) {
               recid = (String) iterator.next();
               enrollRequest.append(xmlElement(USER_ID, recid));
           }
           enrollRequest.append(closeTag(TO));
           
           enrollRequest.append(xmlElement(FROM_USER, userId));
           enrollRequest.append(xmlElement(SUBJECT, spaceName));
           enrollRequest.append(xmlElement(SPACE_ID, spaceId));
           enrollRequest.append(xmlElement(SPACE_TYPE, Byte.toString(sTyp)));
           enrollRequest.append(xmlElement(FILE_COUNT, Integer.toString(fileCount)));
          // -1 is the marker for leaving the size out (see sendReminder).
          if(messageSize!=-1){
        	  enrollRequest.append(xmlElement(FILE_SIZE, Long.toString(messageSize)));
          }
           
           enrollRequest.append(HS_OPEN);
           Iterator iterator= spaceMap.keySet().iterator();
           String key;
           while (iterator.hasNext()) {
               key = (String) iterator.next();
               enrollRequest.append(xmlElement(key, (String) spaceMap.get(key)));
           }
           enrollRequest.append(HS_CLOSE);
           
           final String response=postRequest("en", enrollRequest.toString());
           try {
               XmlDocument doc = new XmlDocument(response);
               final String statusFlag = doc.getText("/" + STATUS);
               if(statusFlag.equalsIgnoreCase(SUCCESS)){
                   final String host = doc.getText("/space/" + SPACE_CODE);
                   if(host!=null && !host.isEmpty()){
                       setProperty(spaceId, SPACE_CODE, host);
                   }
               }
            } catch (Exception e) {
            }
            
        }
           
    }   
    

    /**
     * Sends mail only to recipients this device is not connected to. The body is either the
     * message text followed by the receive summary, or only the standard receive body, depending
     * on includeLinkinEmail. Failures per recipient are ignored.
     */
    private void sendBroadcastRequest(String spaceId,String spaceName, String spaceMessage,Collection recipientmaps,Map spaceDetails, boolean includeLinkinEmail) {
        boolean includeReplyTools=false;
        try {
            includeReplyTools=Boolean.parseBoolean(((String)spaceDetails.get(UI_SHOWREPLYTOOLS)));
        } catch (Exception e) {
        }
        Map recipient;
        for (Iterator iterator = recipientmaps.iterator(); iterator.hasNext();) {
            recipient = (Map) iterator.next();
            try {
                String recid=(String)recipient.get(USER_ID);
                   String deviceID=(String)recipient.get(DEVICE_ID);
                  if(!ContactManager.getInstance().isConnected(recid, deviceID)){
                   HashSet sendTo=new HashSet();
                   sendTo.add(recid); 
                   HtmlPane pane=new HtmlPane();
                   if(includeLinkinEmail){
                       pane.setText(spaceMessage);                       
                       pane.appendHtml(AccountManager.buildReceiveSummary(spaceId,spaceName,userId,getDeviceId(),recid,spaceDetails));
                   }else{
                       pane.setText(AccountManager.buildReceiveEmailBody(spaceId,spaceName,userId,getDeviceId(),recid,spaceDetails));
                   }
                   
                   postBroadcast(sendTo, spaceName, pane.toString(), includeReplyTools);
                  }
             } catch (Exception e) {}
        }
        
    }

    
      public final void sendBroadcast(Collection emails,String subject,String body){
          postBroadcast(emails,subject,body,false);
      }

    /**
     * The body is base64 encoded so arbitrary HTML survives the XML envelope. The post uses action
     * "sem" and errors are swallowed.
     */
    private void postBroadcast(Collection emails, String subject, String body, boolean includeSendTool) {
        StringBuilder xmlrequest=new StringBuilder();
        xmlrequest.append(xmlElement(FROM_USER, userId));
        
        xmlrequest.append(openTag(TO));
        String email;
        for (Iterator iterator = emails.iterator(); iterator.hasNext();) {
            email = (String) iterator.next();
            xmlrequest.append(xmlElement(USER_ID, email));
        }
        xmlrequest.append(closeTag(TO));
      
        xmlrequest.append(xmlElement(SUBJECT, subject));
        xmlrequest.append(openTag(BODY)).append(StreamUtils.base64Encode(body.getBytes())).append(closeTag(BODY));
        
        xmlrequest.append(xmlElement(UI_SHOWREPLYTOOLS, Boolean.toString(includeSendTool)));
        try {
            postRequest("sem", xmlrequest.toString());
           } catch (Exception e) {
           }
    
    }

    /**
     * Looks up a space by its code through action "sc", then asks the sender's device for it with
     * type "33", passing this user#device as the transfer key. True means the request was sent,
     * not that the space arrived.
     */
    public final boolean fetchSpaceInfo(String spaceCode) {
       StringBuilder xmlrequest=new StringBuilder();
       xmlrequest.append(xmlElement(SPACE_CODE, spaceCode));
        try {
            final String response = postRequest("sc", xmlrequest.toString());
            XmlDocument doc=new XmlDocument(response);
            String rem_status=doc.getText("/"+STATUS);
            if(!rem_status.equalsIgnoreCase(SUCCESS)){
                return(false);
            }else{
                Map spaceinfo = doc.getChildValues("/space");
                if(spaceinfo==null || spaceinfo.isEmpty()){
                    return(false);
                }else{
                    final String messageid=(String)spaceinfo.get(ITEM_ID);                    
                    final String sendername=(String)spaceinfo.get(FROM_USER);
                    final String senderdevid = (String) spaceinfo.get(FROM_DEVICE);
                    final String receiverid = getLocalId();
                    
                    StringBuilder params=new StringBuilder();
                    params.append(xmlElement(SPACE_ID, messageid));
                    params.append(xmlElement(TRANSFER_KEY, receiverid));
                    instance.sendRequest(sendername, senderdevid, "33", params.toString());

                    return true;
                }
            }
            
        }catch(Exception ex){
           return(false);
       }
        
    }

    /**
     * Fails if something already answers on the chosen port at internalIp, treated as another
     * running instance. Otherwise it starts the local server and sets connectionType to 2 when the
     * port is reachable from outside. When it is not, and auto-login is on (the default), it
     * starts port mapping.
     */
    public final void connect() throws Exception{
        if(pingLocalPort(internalIp,getOrChooseFreePort(),2000)){
            throw new Exception("Filora already running");
        }
        HttpServer.start2(getOrChooseFreePort());
        connectionType=0;
        if(checkExternalPort(getOrChooseFreePort())){
            connectionType=2;
        }else{
            boolean autologin=Boolean.parseBoolean(Preferences.get(VAL_AUTOLOGIN, VALUE_TRUE));
            if(autologin){
              new PortMapThread(this).start();
          }
        }
    }

    public static void stopServices() {
        try {
            HttpServer.stopServer();
        } catch (Exception ex) {
        }
    }
    
    /**
     * First the local probe must reach externalIp:port within five seconds; only then is the
     * central server asked to confirm from outside.
     */
    public final boolean checkExternalPort(int port ){
        boolean result=pingLocalPort(externalIp,port,5000);
        if(result){
            return checkPortWithServer(externalIp,port);
        }
        return(result);        
    }
    
    private static boolean checkPortWithServer(String ip,int port){
        try {
            HashMap params=new HashMap();
            Map headers=new HashMap();
            headers.put("ip", ip);
            headers.put("port",Integer.toString(port));
            // The server answers "true" or another text, and anything other than "true"
            // (case-insensitive) counts as closed.
            String reply=HttpClient.get("http://www.filora.example/b4/epr", params, headers,5000);
           return(Boolean.parseBoolean(reply));
        } catch (Exception e) {
            return(false);
        }
}

    /**
     * Any reply from the probe URL counts as reachable; any exception, including a timeout, counts
     * as not reachable.
     */
    public static boolean pingLocalPort(String ip,int port, int timeout) { 
        final String testUrl="http://"+ip+":"+port+"/b4"+"/rdx";
            try { 
            HashMap payload=new HashMap();
            HashMap headers=new HashMap();
            headers.put("ping","true");
            HttpClient.get(testUrl, payload, headers,timeout);
            return(true);
            } catch (Exception ignore) {               
            return(false); 
        } 
    }

    public static void savePort(int port){
        Preferences.put(PORT, Integer.toString(port));
    }
    /**
     * Returns the stored port, or picks a random one in 9000–9999 and stores it, so the first call
     * fixes the port for later ones. A non-numeric stored value is replaced by a new random port.
     */
    public static int getOrChooseFreePort(){
        final int minRand = 9000;
        final int maxRand = 10000;
        final int randomPort=randomInRange(minRand, maxRand);
        int port;
        try {
            port=Integer.parseInt(Preferences.get(PORT, Integer.toString(randomPort)));
        } catch (Exception e) {
            port=randomInRange(minRand, maxRand);
        }
        Preferences.put(PORT, Integer.toString(port));
        return port;
    }	    


    @Override
    public final void insertFull(String messageId, String from, String devId, long expectedSize, long reportedsize, long receivedsize,byte messageType){
        store.insertFull(messageId, from, devId, expectedSize, reportedsize, receivedsize, messageType);
    }

    @Override
    public final void purgeFolder(final String filePath){
        store.purgeFolder(filePath);
    }
    
    @Override
    public final void removeFolder(String spaceId,String folderId){
        store.removeFolder(spaceId, folderId);
    }

    @Override
    public final void updateMap(String filePath,String contactId,Map map){       
        store.updateMap(filePath,contactId,map);
    }
    
    @Override
    public final Map mapByTwoKeys(String cat, String key){
        return(store.mapByTwoKeys(cat, key));
    }

    @Override
    public final ResultPager openPagerByStatus(final String spaceId, final byte spaceType) {
        return store.openPagerByStatus(spaceId, spaceType);
    }
      
    public static String openTag(String tag){
        final StringBuilder xmlPart=new StringBuilder();
        xmlPart.append("<").append(tag).append(">");
        return (xmlPart.toString());
    }

    public static String closeTag(String tag){
        final StringBuilder xmlPart=new StringBuilder();
        xmlPart.append("</").append(tag).append(">");
        return (xmlPart.toString());
    }

    /**
     * Blank or null data gives an empty string, so optional fields drop out. Data is trimmed and
     * wrapped in CDATA: ("x", " hi ") gives <x><![CDATA[hi]]></x>.
     */
    public static String xmlElement(String tag,String data){
        final StringBuilder xmlPart=new StringBuilder();   
        if(data!=null && data.trim().length()>0){
            xmlPart.append("<").append(tag).append(">").append("<![CDATA[").append(data.trim()).append("]]>").append("<").append("/").append(tag).append(">");
        }
        return (xmlPart.toString());
    }

    /**
     * Splits on commas, semicolons and spaces. The LinkedHashSet keeps first-seen order and drops
     * repeats, so "a, b;a" gives [a, b].
     */
    public static Collection splitCsv(String commaSeperated) {
        commaSeperated.split(",");
        Collection results=new LinkedHashSet();
        StringTokenizer tokenizer =new StringTokenizer(commaSeperated,",; ");
        while(tokenizer.hasMoreTokens()){
            results.add(tokenizer.nextToken());
        }
        return (results);     
    }

    // the upper bound is always 32, whatever maxLength says
    private static void validateName(String ref,String name,int minLength, int maxLength) throws Exception {
        // A null name fails the check too.
        if (name == null || name.length() < minLength || name.length() > 32) {
          throw new Exception(ref+" must be between " + minLength + " and " + 32);
        }
    }

	public static boolean isValidEmail(final String email){
        final String emailPattern="^([a-zA-Z0-9_\\.\\-+])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$";
         if(email.matches(emailPattern)){
            return true;
         }
        return false;
    }
    
    public static String formatDate(Date date) {
        // Locking the shared formatter is needed because SimpleDateFormat keeps state while
        // formatting.
        synchronized (dateFormatShort) { return dateFormatShort.format(date); }
    }
    
    // style is 1-based and mapped through the switch table
    public static String formatDateStyle(Date date, int style) {
        // CASES value 1 selects the long format with seconds and 2 selects day only; any other
        // value uses the short format.
        switch (TimeFormatSwitch.CASES[style - 1]) {
        case 1:
        	synchronized (dateFormatLong) { return dateFormatLong.format(date); }
        case 2:
        	synchronized (dateFormatDay) { return dateFormatDay.format(date); }
        default:
        	synchronized (dateFormatShort) { return dateFormatShort.format(date); }
        }
    }
    
    /**
     * Produces key=value pairs, each followed by a comma, with null values written as empty. For
     * example, {a=1, b=null} in iteration order gives "a=1,b=,".
     */
    public static String mapToQueryString(Map map) {
        StringBuilder result=new StringBuilder();
        String key;
        String value;
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
            key = (String) iterator.next();
            result.append(key);
            value = (String)map.get(key);
            if(value==null || value.length()<=0){
                value="";
            }
            result.append("=");
            result.append(value);
            result.append(",");
        }
        return (result.toString());
     }
    
    /**
     * Both separators are regular expressions. Entries without a value separator throw inside the
     * loop and are dropped, and the TreeMap sorts keys; "a=1;b" with ";" and "=" gives {a=1}.
     */
    public static Map parseMap(final String input, final String pairSeperator, final String valueSeperator) {
        final Map result =new TreeMap();
        final String[] lines=input.split(pairSeperator);
        String[] kv;
        for (String line : lines) {
            try {
                if(line.length()>0){
                    line=line.trim();
                    kv=line.split(valueSeperator);
                    result.put(kv[0].trim(),kv[1].trim());
                }
            } catch (Exception ex1) {
            }
        }
         return (result);   
    }

    
    @Override
    public final Collection filterNew(Collection records,List spaceList){
       return(store.filterNew(records, spaceList));
    }

    @Override
    public final List listByStatus(String spaceId, byte messageStatus){     
       return(store.listByStatus(spaceId, messageStatus));
    }

    /**
     * Expands folders through collectFileMap and builds one record per file. Unreadable files are
     * left out rather than failing the whole list.
     */
    public static List buildFileRecords(String messageId, Collection files) {
        final List result=new LinkedList();
        final Map fileMap = collectFileMap(files);
        Iterator iterator = fileMap.keySet().iterator();
        String fileName;
        while (iterator.hasNext()) {
            fileName = (String) iterator.next();
            try {
                result.add(buildFileRecord(fileName, (File)fileMap.get(fileName)));   
            } catch (Exception e) {     
            }
        }         
        return result;
        
    }

    /**
     * The id is a UUID of the absolute path, so the same file always gets the same id. An empty
     * relative name falls back to the file's own name.
     */
    public static Map buildFileRecord(String filename, File file) throws ServiceException {
        if(!StreamUtils.isReadable(file)){
              throw new ServiceException(file.getAbsolutePath()+" is not readable");
        }
        String path=filename;
        if(path.length()<=0){
            path=file.getName();
        }
        final Map fileRecord=new HashMap();
        fileRecord.put(FILE_NAME, path);
        fileRecord.put(FILE_PATH, file.getAbsolutePath());
        fileRecord.put(FILE_SIZE, Long.toString(file.length()));
        fileRecord.put(LAST_MODIFIED, Long.toString(file.lastModified()));    
        fileRecord.put(OWNER, SessionManager.getInstance().userId);
        fileRecord.put(FILE_ID, UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString());
        return fileRecord;
    }
    
    /**
     * The name is the base path joined with "/" and the file name. The id comes from
     * computeFileHash, so it also depends on the file's content.
     */
    public static Map buildFileRecordWithPath(String basepath, File file) throws ServiceException {
        if(!StreamUtils.isReadable(file)){
              throw new ServiceException(file.getAbsolutePath()+" is not readable");
        }
        final Map fileRecord=new HashMap();
        String path=basepath;
        if(path.length()<=0){
            path=file.getName();
        }else{
            path=path+"/"+file.getName();
        }
        fileRecord.put(FILE_NAME, path);
        fileRecord.put(FILE_PATH, file.getAbsolutePath());
        fileRecord.put(FILE_SIZE, Long.toString(file.length()));
        fileRecord.put(LAST_MODIFIED, Long.toString(file.lastModified()));    
        fileRecord.put(OWNER, SessionManager.getInstance().userId);
        fileRecord.put(FILE_ID, computeFileHash(file, path));
        return fileRecord;
    }
    
    /**
     * Without a walk path, "parent/name" is used as the base. Existing files add their checksum
     * (or their size when very large); missing files use the base alone. The result is a
     * name-based UUID, so an edited file gets a new id.
     */
    public static String computeFileHash(File file,String walkpath) {
        String id=walkpath;
        if(id==null || id.isEmpty()){
            id=(file.getParentFile().getName()+"/"+file.getName());
        }
        String hashId; 
        if(file.exists()){
            // files above 50 MB are identified by size instead of checksum
            if(file.length()>52428800L){
                hashId=id+file.length();
            }else{
                hashId=id+StreamUtils.checksum(file);
            }
        }else{           
            hashId=id;
        }
        return UUID.nameUUIDFromBytes(hashId.getBytes()).toString();
    }

    /**
     * Entries whose name contains "Thumbs.db" and entries with missing or non-numeric sizes add
     * nothing.
     */
    private static long totalSize(List files) {
        long total=0;
        Map file;
        String name;
        long size;
        for (Iterator iterator = files.iterator(); iterator.hasNext();) {
            file = (Map) iterator.next();
            try {
                name = (String)file.get(FILE_NAME);
                if (!name.contains("Thumbs.db")) {
                    size=Long.parseLong((String)file.get(FILE_SIZE));
                    total+=size;
                }
            } catch (Exception e) {
            }
            
        }
        return total;
    }

    /**
     * The id is a UUID of space id, name and type concatenated, so createGroup gets the same id
     * for the same name on the same device.
     */
    public static String buildTransferKey(String spaceName,byte spaceType,String spaceId) {
      return UUID.nameUUIDFromBytes((spaceId+spaceName+Byte.toString(spaceType)).getBytes()).toString();
    }

   /**
    * Built-in groups skip the licence check. Other names fire PROBLEM and throw once the type-2
    * count reaches the licence limit. A group that already exists is returned as is, so repeated
    * calls are harmless.
    */
   public final String createGroup(String groupName) {
           if(!(groupName.equalsIgnoreCase("My Contacts") || (groupName.equalsIgnoreCase("My Devices")))){
           if(listSpacesByType((byte) 2).size()>=AccountManager.getFeatureIntNow(FileSharingFeature.FileSharing_Groups_Count.name())){
               String errmsg="License allows "+ AccountManager.getFeatureIntNow(FileSharingFeature.FileSharing_Groups_Count.name())+" groups.";
               Events.fireOrQueue(EventType.PROBLEM,errmsg);
               throw new RuntimeException(errmsg);
           }
       }
           
       String groupid=buildTransferKey(groupName, (byte) 2, getDeviceId());
       if(getSummary(groupid).isEmpty()){
           store.insertMessage(null, groupid,getDeviceId(), groupName, groupName+" group.",(byte) 2, new Date().getTime());
           Events.fireOrQueue(EventType.SPACECHANGED,Byte.valueOf((byte) 2));
       }
       return groupid;
    }
    
    private void updateDevice(String groupname, Map contact) {
        // createGroup is called for each device, which creates the group only if it does not
        // exist.
        putRecord(createGroup(groupname), (String)contact.get(USER_ID), (String)contact.get(DEVICE_ID));                       
    }
    
    public final void addGroupDevices(String groupname, Collection devices) {
        createGroup(groupname);
        Map contact;
        for (Iterator iterator2 = devices.iterator(); iterator2.hasNext();) {
            contact = (Map) iterator2.next();
             updateDevice(groupname, contact);
        }
    }


    /**
     * For each recipient other than this user, records the file's modification time against the
     * recipient's device. Recipients with bad data are skipped.
     */
    public final void updateDevices(String spaceid, Map filerec) {
        String recipient;
        String deviceid;
        long remoteDateTime;
        List reclist=SessionManager.getInstance().listRecords(spaceid);        
        for (Iterator iterator = reclist.iterator(); iterator.hasNext();) {
                Map rec= (Map) iterator.next();
                try {
                    recipient=(String)rec.get(USER_ID);                    
                    if(!recipient.equalsIgnoreCase(userId)){
                        deviceid=(String) rec.get(DEVICE_ID);
                        remoteDateTime=Long.parseLong((String)filerec.get(LAST_MODIFIED));
                        insertRow(spaceid, (String)filerec.get(FILE_ID), deviceid, remoteDateTime);
                    }
                } catch (Exception e) {
                }                   
            }       
    }




    @Override
    public final void insertRow(String contact, String filepath, String shareStatus,long utcTimeStamp) {
        store.insertRow(contact, filepath, shareStatus, utcTimeStamp);    
    }

    @Override
    public final void clearFolder(String token){store.clearFolder(token);}

    @Override
    public final  void updateRow(String token, String  filePath,String fileRef) {store.updateRow(token, filePath,fileRef);}
    
    @Override
    public final ResultPager openPagerAt(String token, int startPos) {     
      return(store.openPagerAt(token, startPos));    	
    }
    
    /**
     * The update request is started and any failure is ignored.
     */
    public static void restartService() {
        try {
           new Updater(true).startUpdate(false);
        } catch (Exception e) {
        }
    }
    
    /**
     * The network name comes from the VAL_PN preference, with a fixed default.
     */
    public static String buildConnectionMessage(boolean online) {
        if(online){
            return ("Connected to "+ Preferences.get(VAL_PN, "Filora")+ " network"); 
        }
        return ("Disconnected from "+ Preferences.get(VAL_PN, "Filora")+ " network");
    }

    /**
     * A single file gives its name up to the last dot when a dot appears after the first
     * character: "a.tar.gz" gives "a.tar", while ".bashrc" is kept whole. Several files give the
     * first one's folder name; any error gives "Files".
     */
    public static String deriveName(Collection fileList) {
        try {
            if(fileList.size()==1){
                File file=(File)fileList.iterator().next();
                int pos=file.getName().indexOf(".");                
                if(pos>0){
                    return file.getName().substring(0, file.getName().lastIndexOf("."));
                }
                return file.getName();
            }
            File f=(File)fileList.iterator().next();
            if(f.isDirectory()){
                return f.getName();
            }
            return f.getParentFile().getName();
        } catch (Exception e) {
            return "Files";
        }
    }
    
    /**
     * Math.random is below 1, so the result is in [min, max); 9000 and 10000 give 9000 to 9999.
     * Zero can only come from a minimum of 0 and is then replaced by the minimum.
     */
    public static int randomInRange(int minRand, int maxRand) {
        int port = (int)(Math.random() * (maxRand - minRand)) + minRand;
        if(port==0){
            port=minRand;
        }
        return port;
    }

        

    // Names the callers use for the jobs above.
    public final String sendDraft(final String lookup, final String id, String owner, String name, String body, Collection recipients, List files,final Map comments, final byte spaceType,final  long receiveDate, boolean notify,boolean addSelf){
        return createMessage(lookup, id, owner, name, body, recipients, files, comments, spaceType, receiveDate, notify, addSelf);
    }

    /**
     * Sends a sync request to each online member of the space other than this device.
     */
    public final void refreshMemberStates(String spaceId) {
        refreshSpace(spaceId);
    }

    /**
     * Same as refreshDevices: every online contact device other than this one is asked to sync.
     */
    public final void refresh() {
        refreshDevices();
    }

    /**
     * Tells every known contact device this device's status.
     */
    public final void ping() {
        ContactManager.getInstance().refreshAll();
    }

    /**
     * Logs in again while online, so licences, settings and contacts are fresh.
     */
    public final void completeRecovery() throws Exception {
        if (isOnline()) {
            reconnect();
        }
    }

    /**
     * Ends the session when the server says so: offline, services stopped.
     */
    public final void logout() {
        goOffline();
    }

    /**
     * Photos are kept under the cache folder, so they share its location under the base directory.
     */
    public static File getPhotoDirectory() {
        File dir = new File(getCacheDirectory(), "photos");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Space info a peer sends (message type 26): file name, date and description become space
     * properties.
     */
    public final void saveSpaceInfo(String spaceId, String fileName, String date, String description) {
        // Each value goes through setProperty as a separate space property.
        setProperty(spaceId, FILE_NAME, fileName);
        setProperty(spaceId, DATE, date);
        setProperty(spaceId, DESCRIPTION, description);
    }
}
