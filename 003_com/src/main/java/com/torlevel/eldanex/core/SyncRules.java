/*
 * Keeps the send rules in one XML file in the configuration directory and turns each rule into a
 * sync job. A single lazily created instance loads the file and registers each rule within the
 * licensed count. It reloads only when the file's modification time changes. addRule, removeRule
 * and collectRules edit the document under lock and write it back, while syncRule runs one rule
 * against its source folder. The processing flag lets only one scheduled pass or startSync run at
 * a time, shared with RuleProcessTask and RuleSyncThread.
 */
package com.torlevel.eldanex.core;

import com.eldanex.email.AccountManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

public final class SyncRules {
	
	/**
	 * Keeps its previous value when a reload cannot parse the file.
	 */
	private XmlDocument rulesDoc;
	private File rulesFile;
	/**
	 * Modification time of the file at the last load or save, and -1 forces the first load. A
	 * missing file reports 0, so once the default document is loaded, later reloads return early
	 * until the file appears.
	 */
	private long lastModified = -1;
	/**
	 * Guards edits and writes of rulesDoc; it is separate from the instance monitor that load
	 * holds.
	 */
	private final Object lock = new Object();
	/**
	 * Set while a scheduled pass or a startSync thread is syncing; it is claimed by compareAndSet
	 * so two runs cannot start together.
	 */
	static final AtomicBoolean processing = new AtomicBoolean(false);
	/**
	 * Set for the duration of load; FileReloadTask checks it to skip a tick instead of waiting on
	 * the synchronized load.
	 */
	static final AtomicBoolean reloading = new AtomicBoolean(false);
	private static Comparator comparator;

	static {
		new RuleTimeComparator();
		// rules are listed by subject
		comparator = new RuleNameComparator();
	}
	
	/**
	 * Holder idiom: the instance, and so the first load of the file, is created on the first
	 * getInstance call.
	 */
	private static class SyncRulesHolder{
		 static SyncRules instance = new SyncRules();
	}

	private SyncRules() {
		this.rulesFile = new File(SessionManager.getConfDirectory(), "sendrules.xml");
		load();
	}
	
	public synchronized static SyncRules getInstance(){
		return SyncRulesHolder.instance;
	}

	/**
	 * Returns early if another load is running or if the file time matches lastModified. Otherwise
	 * it parses the file, or a built-in document with a poll time of 10 when the file is missing,
	 * and applies every rule. reloading is cleared in finally, even on the early return.
	 */
	private synchronized void load() { 
		
		if(reloading.get()) return;
		
		reloading.set(true);
		
		try {
		
			if(lastModified == this.rulesFile.lastModified())
				return;
			
			String xmlData = "<RULES note=\"BE CAREFUL MAKING CHANGES TO THIS FILE!!! READ THE DOCUMENTATION BEFORE YOU DO SO.\"><POLLTIME><![CDATA[10]]></POLLTIME></RULES>";

			try {
				if(this.rulesFile.exists()) this.rulesDoc = new XmlDocument(new FileInputStream(this.rulesFile));
				else this.rulesDoc = new XmlDocument(xmlData);
			}catch(Exception e){}

			applyRules();

			// Recorded even when parsing failed, so a bad file is not read again until it changes.
			lastModified = this.rulesFile.lastModified();
		
		} catch (Exception e) {
		} finally {
			reloading.set(false);
		}
	}


	/**
	 * Registers the rules in document order against the licensed rule count. Each rule uses one
	 * slot, valid or not, because the counter is decremented before validation. For example, with
	 * a limit of 2 and three rules, the third is reported and removed from the file even if the
	 * first failed validation.
	 */
	private void applyRules() {
		
		try{
			
			int rulesAllowed = AccountManager.getFeatureIntNow(SyncFeature.Sync_RuleCount.name());

			
			for(Node ruleNode : this.rulesDoc.selectElements("//RULE")){
				
				Map rule = parseRule(this.rulesDoc, ruleNode);
				
				try{

					Map options = (Map) rule.get(ProtocolKeys.options);
					
					if(rulesAllowed-- > 0){
						
						String subject = rule.get(ProtocolKeys.subject).toString();
						
						Collection devices = (Collection) rule.get(ProtocolKeys.devices);
						
						validateRule(subject, devices, options, false);

						// Registers the rule with the session under the same transfer key that
						// syncRule and removeRule build, with the local user as owner.
						SessionManager.getInstance().createMessage(null,
								SessionManager.buildTransferKey((String)options.get(ProtocolKeys.uid), (byte) 4, subject),
								SessionManager.getInstance().getUserId(),
								subject,
								"Backup/Sync files",
								devices,
								new LinkedList(),
								options,
								(byte) 4,
								(new Date()).getTime(),
								false,
								false
						);
						
						continue;
						
					} else {
						// Over the limit: removeRule backs up, deletes the session record,
						// detaches the node and saves.
						SessionManager.getInstance().reportProblem(problemRuleId(), "Problem with rules", "Rule deleted due to insufficient license.");
						
						removeRule((String)options.get(ProtocolKeys.uid));
						
					}
					
				} catch(Exception e){
								
					// Validation and other failures are only reported; the rule stays in the file
					// but is not registered.
					SessionManager.getInstance().reportProblem(problemRuleId(), "Problem with rules", e.getMessage());
					
				}
					
			}
			
		} catch(Exception e){
			Log.log("unexpected error processing rules:" + this.rulesDoc + ", error:" + e.getMessage(), LogLevel.d);
		}
		
	}

	/**
	 * Entry point used by FileReloadTask; it runs the same change check as the first load.
	 */
	public final void reload() {
		load();
	}

	/**
	 * Updating lastModified after writing keeps FileReloadTask from reapplying rules this instance
	 * just wrote.
	 */
	private void save() {
		writeFile(this.rulesFile);
		this.lastModified = this.rulesFile.lastModified();
	}

	/**
	 * Name-based UUID of a constant, so every call returns the same id and all rule problems share
	 * one report key.
	 */
	private static String problemRuleId(){
		return UUID.nameUUIDFromBytes(("ProblemWithRules").getBytes()).toString();
	}

	/**
	 * Writes the current document to a copy named by day, English month name, year, hour and
	 * minute. The fields are not zero-padded, and backups made in the same minute overwrite one
	 * another.
	 */
	private void backup(){
		Calendar cal = Calendar.getInstance();
		String backupName = "sendrules-bak-" + cal.get(Calendar.DAY_OF_MONTH) + "-" +
				cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + "-" +
				cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE) + ".xml";
		
		writeFile(new File(SessionManager.getConfDirectory(), backupName)); 
	}


	/**
	 * Writes only while SessionManager has a database and the serialized document is non-empty;
	 * every error is swallowed and callers get no signal.
	 */
	private void writeFile(File file) {
		
		synchronized(this.lock){
			try {
				if(SessionManager.getDatabase() != null) {
					String content = this.rulesDoc.toString();
					if(content == null || content.isEmpty())
						throw new Exception("Invalid rules data:" + file.getAbsolutePath());
					FileOutputStream os = new FileOutputStream(file);
					try {
						StreamUtils.writeString(content, file);
					} finally {
						os.close();
					}
				}
			} catch(Throwable e){}
		}
	}

	/**
	 * The backup is taken before the range check, so a rejected value still leaves a backup. A
	 * valid value is saved, and both timers are rescheduled with it.
	 */
	public static void setPollTime(int pollTime) throws Exception {
		getInstance().backup();
		
		if(pollTime <= 0) throw new Exception("Enter number greater than 0");
		
		synchronized(getInstance().lock){
			getInstance().rulesDoc.setText("", "POLLTIME", Integer.toString(pollTime));
		}
		
		getInstance().save();
		
		scheduleTasks(pollTime);
	}
	
	/**
	 * Falls back to 10 minutes when POLLTIME is missing or not an integer.
	 */
	private int readPollTime() {
		int pollTime = 10;
		try{ pollTime = Integer.parseInt(this.rulesDoc.getText("/POLLTIME")); }catch(Exception e){}
		return pollTime;
	}
	
	public static int getPollTime(){
		return getInstance().readPollTime();
	}


	/**
	 * Checks in order the subject, the device list, each device's user and device ids, the options
	 * and then the source folder; the first failure throws with the rule's data in the message.
	 * Ids and the folder are cast to String, so a non-String value throws ClassCastException
	 * instead.
	 */
	private void validateRule(String subject, Collection devices, Map options, boolean checkSourceFolder) throws RuleException {
		
		if(subject == null || subject.isEmpty()) throw new RuleException(this, "Rule has invalid subject. Devices:" + devices + ", Options:" + options);
		
		if(devices == null || devices.isEmpty()) throw new RuleException(this, "Rule has empty devices. Subject:" + subject + ", Options:" + options);
		
		for(Object i : devices){
			
			Map device = (Map)i;
			
			if(device.get(ProtocolKeys.userId) == null || ((String)device.get(ProtocolKeys.userId)).isEmpty()) 
				throw new RuleException(this, "Rule has invalid userid. Subject:" + subject + ". Devices:" + devices + ", Options:" + options);
			if(device.get(ProtocolKeys.deviceId) == null || ((String)device.get(ProtocolKeys.deviceId)).isEmpty()) 
				throw new RuleException(this, "Rule has invalid deviceid. Subject:" + subject + ". Devices:" + devices + ", Options:" + options);
		}
		
		if(options == null) throw new RuleException(this, "Rule has invalid options. Subject:" + subject + ", Devices:" + devices);
		
		if(options.get("SOURCEFOLDER") == null || ((String)options.get("SOURCEFOLDER")).isEmpty()) 
			throw new RuleException(this, "Rule is missing source folder. Subject:" + subject);
		
		// Only addRule asks for the duplicate check; applyRules validates rules that are already
		// stored.
		if(checkSourceFolder) checkDuplicateFolder(subject, options);
	}


	/**
	 * Compares the folder case-insensitively with every other stored rule, so /Data and /data
	 * conflict. The rule with the same uid is skipped so an edited rule does not clash with
	 * itself. Stored rules without options or a uid are skipped through the catch-all.
	 */
	private void checkDuplicateFolder(String subject, Map options){
		String uid = (String)options.get(ProtocolKeys.uid);
		String sourceFolder = (String)options.get("SOURCEFOLDER");
		
		List<Map> rules = getInstance().collectRules();
		
		for(Map rule : rules){
			try{
				if(!rule.containsKey(ProtocolKeys.options))
					continue;
				else{
					Map o = Map.class.cast(rule.get(ProtocolKeys.options));
					
					if(o.get(ProtocolKeys.uid).toString().equalsIgnoreCase(uid)) continue;
					
					if(o.containsKey("SOURCEFOLDER")){
						if(o.get("SOURCEFOLDER").toString().equalsIgnoreCase(sourceFolder)){
							throw new RuleException(this, "Two rules cannot have the same source folder. Exisiting rule: " + rule.get(ProtocolKeys.subject) + ". Folder: " + sourceFolder + ".");
						}
					}
				}
			}catch(RuleException e){
				// Wrapped as unchecked because the method declares no exceptions. The generic
				// catch below covers only the try block, so this reaches addRule's caller.
				throw new RuntimeException(e.getMessage(), e);
			}catch(Exception e){}
		}
		
	}
	
	
	/**
	 * Creates a rule, or replaces the devices and options of the rule with the same uid, then
	 * saves and registers it. Validation and the rule-count check run under lock before any edit,
	 * so a rejected rule leaves the document unchanged, though a backup has already been written.
	 */
	public static void addRule(String owner, String subject, Collection devices, Map options) throws Exception{
		
		getInstance().backup();
		
		synchronized(getInstance().lock){
			
			boolean checkSourceFolder = true;
			try{
				// Any IGNOREDUPLICATESOURCECHECK key turns off the folder check, whatever its
				// value.
				if(options.containsKey("IGNOREDUPLICATESOURCECHECK")) checkSourceFolder = false;
			}catch(Exception e){}
			
			getInstance().validateRule(subject, devices, options, checkSourceFolder);
			
			
			// Matched by the uid inside OPTIONS; the subject is not part of the match.
			Node ruleNode = getInstance().rulesDoc.selectNode("/RULE[OPTIONS/" + ProtocolKeys.uid + "='" + (String)options.get(ProtocolKeys.uid) + "']");
			boolean newRule = false;

			int rulesAllowed = 0;
			
			if(ruleNode == null){
				
				List nodes = getInstance().rulesDoc.selectElements("//RULE");
				
				// Only new rules are counted: with a limit of 3 and three stored, a fourth is
				// refused while edits still go through.
				if(nodes.size() >= AccountManager.getFeatureIntNow(SyncFeature.Sync_RuleCount.name())){
					throw new Exception("License allows " + AccountManager.getFeatureIntNow(SyncFeature.Sync_RuleCount.name()) + " rule(s). ");
				}
				
				ruleNode = getInstance().rulesDoc.addChild("", "RULE");
				newRule = true;
				
			} else {
				
				try{
				// The existing devices and options are dropped and rebuilt below; the subject and
				// owner keep their stored values.
				getInstance().rulesDoc.removeNode("/RULE[OPTIONS/" + ProtocolKeys.uid + "='" + (String)options.get(ProtocolKeys.uid) + "']/DEVICES");
				}catch(Exception e){}
				try{
				getInstance().rulesDoc.removeNode("/RULE[OPTIONS/" + ProtocolKeys.uid + "='" + (String)options.get(ProtocolKeys.uid) + "']/OPTIONS");
				}catch(Exception e){}
				
			}
			
			if(newRule){
				
				getInstance().rulesDoc.addCdataChild(ruleNode, ProtocolKeys.subject, subject.trim());
	    		getInstance().rulesDoc.addCdataChild(ruleNode, ProtocolKeys.owner, owner.trim());
				
			}
			
			// The modified time is refreshed on both create and update.
			getInstance().rulesDoc.setChildText(ruleNode, ProtocolKeys.modified, (new Date().getTime()) + "");


			Node deviceItemsNode = getInstance().rulesDoc.createChild(ruleNode, "DEVICES");

			// The rule counter variable is reused here for the recipient limit.
			rulesAllowed = AccountManager.getFeatureIntNow(SyncFeature.Sync_RecipientCount.name());
			
			for(Object i : devices){
				
				Map device = (Map)i;
				
				// The local user and device are never stored as a recipient and do not use a slot.
				if(((String)device.get(ProtocolKeys.userId)).equalsIgnoreCase(SessionManager.getInstance().getUserId()) &&
					((String)device.get(ProtocolKeys.deviceId)).equalsIgnoreCase(SessionManager.getInstance().getDeviceId()))
					continue;

				// Example: with a limit of 2 and devices A, B and C, A and B are stored, and C
				// triggers a report and ends the loop.
				if(rulesAllowed > 0){

					String userId = (String)device.get(ProtocolKeys.userId);
					String deviceId = (String)device.get(ProtocolKeys.deviceId);
					if(userId != null && userId.length() > 0 && deviceId != null && deviceId.length() > 0){
						Node deviceItemNode = getInstance().rulesDoc.createChild(deviceItemsNode, "DEVICE");
						getInstance().rulesDoc.addCdataChild(deviceItemNode, ProtocolKeys.userId, userId);
						getInstance().rulesDoc.addCdataChild(deviceItemNode, ProtocolKeys.deviceId, deviceId);
					}
					
				
				}else{
					SessionManager.getInstance().reportProblem(problemRuleId(), "Problem with rules", "License allows " + AccountManager.getFeatureIntNow(SyncFeature.Sync_RecipientCount.name()) + " recipients.");
					break;
				}
				rulesAllowed--;
				
			}
			
			Node optionsNode = getInstance().rulesDoc.createChild(ruleNode, "OPTIONS");

    		for(Object o : options.keySet()){
    			// Every option is written as a CDATA child named after its key, so keys and values
    			// must be Strings.
    			getInstance().rulesDoc.addCdataChild(optionsNode, (String)o, (String)options.get(o));
    		}

    		// These license checks change only the stored document. The options map passed to
    		// createMessage below keeps the caller's values.
    		boolean hasAge = (options.get("FILEAGE") != null && !((String)options.get("FILEAGE")).isEmpty());
    		if(hasAge && !AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_Age.name())) {
    			// Without the age feature, the stored age is set to 3.
    			getInstance().rulesDoc.setChildText(ruleNode, "OPTIONS/FILEAGE", Integer.toString(3));
    			SessionManager.getInstance().reportProblem(problemRuleId(), "Problem with rules", "No license for setting age");
    		}

    		
    		
    		String destinationFolder = (String)options.get("DESTINATIONFOLDER");
    		boolean hasDestination = (destinationFolder != null && !destinationFolder.isEmpty());
    		
    		// Two-way counts as on for any non-empty value other than false, case-insensitive,
    		// while syncRule later treats only true as on.
    		boolean hasTwoWaySync = (options.get("SYNCTWOWAY") != null && !((String)options.get("SYNCTWOWAY")).isEmpty() && !((String)options.get("SYNCTWOWAY")).equalsIgnoreCase("false"));
    		if(hasTwoWaySync && !AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_TwoWay.name())){
    			// The empty value makes syncRule's parseBoolean return false once rules are read
    			// back from the document.
    			getInstance().rulesDoc.setChildText(ruleNode, "OPTIONS/SYNCTWOWAY", "");
    		}

    		if(hasDestination && !AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_Destination.name())){
    			getInstance().rulesDoc.setChildText(ruleNode, "OPTIONS/DESTINATIONFOLDER", "");
    			if(options.get("DESTINATIONFOLDER") != null) ((String)options.get("DESTINATIONFOLDER")).isEmpty();
    			SessionManager.getInstance().reportProblem(problemRuleId(), "Problem with rules", "No license for setting destination");
    		}

    		boolean hasExclude = (options.get("EXCLUDE") != null && !((String)options.get("EXCLUDE")).isEmpty());
    		try{
    			if(hasExclude && !AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_Pattern.name())){
    				getInstance().rulesDoc.setChildText(ruleNode, "OPTIONS/EXCLUDE", "");
    				if(options.get("EXCLUDE") != null) ((String)options.get("EXCLUDE")).isEmpty();
    				SessionManager.getInstance().reportProblem(problemRuleId(), "Problem with rules", "No license for setting pattern");
    			}
    		}catch(Exception e){}

		}
     
        // Saved outside the lock; save takes the lock itself inside writeFile.
        getInstance().save();
        
        // Registered under the caller's owner, unlike applyRules, which uses the local user id.
        SessionManager.getInstance().createMessage(null, 
        		SessionManager.buildTransferKey((String)options.get(ProtocolKeys.uid), (byte) 4, subject), 
        		owner, 
        		subject, 
        		"Backup/Sync files", 
        		devices, new LinkedList(), 
        		options, 
        		(byte) 4, 
        		(new Date()).getTime(), 
        		false, 
        		false
        );
        
}
	/**
	 * Backs up first, even when no rule has the uid. The session record is deleted with the same
	 * transfer key used at registration, and a failure there does not stop the node from being
	 * detached and saved.
	 */
	private void removeRule(String ruleId){
    	
		backup();
		
    	Node node = this.rulesDoc.selectNode("/RULE[OPTIONS/" + ProtocolKeys.uid + "='"+ruleId+"']");
 	
    	if(node != null){
    		
    		try{
        		Map rule = parseRule(this.rulesDoc, node);
        		String subject = rule.get(ProtocolKeys.subject).toString();
        		Map options = (Map) rule.get(ProtocolKeys.options);
    			SessionManager.getInstance().deleteRecord(SessionManager.buildTransferKey((String)options.get(ProtocolKeys.uid), (byte) 4, subject));
    		}catch(Exception e){}

    		synchronized(this.lock){    		
    			XmlDocument.detach(node);
    		}

    		save();
    	}
    }
    
    public static void deleteRule(String ruleId){
    	getInstance().removeRule(ruleId);
    }


	/**
	 * Returns the parsed rules sorted by subject. Devices stored as default or empty are resolved
	 * to the contact's device id in the document itself, which is saved once if any changed. Rules
	 * that parse to an empty map are dropped.
	 */
	final List collectRules() {
		List rules = new LinkedList();

		synchronized(this.lock){

			boolean save = false;
			
			for(Node ruleNode : this.rulesDoc.selectElements("//RULE")){
				
				try{
					
					Map rule = parseRule(this.rulesDoc, ruleNode);
					
					
					try{
						
						for(Map device : (Collection<Map>)rule.get(ProtocolKeys.devices)){
							try{
								if(device.get(ProtocolKeys.deviceId) == null || ((String)device.get(ProtocolKeys.deviceId)).isEmpty() || ((String)device.get(ProtocolKeys.deviceId)).equalsIgnoreCase("default")){
									
									// fill in the contact's device for entries still marked "default"
									Map contact = ContactManager.getInstance().findContact((String)device.get(ProtocolKeys.userId));
									String devId = (String)contact.get(ProtocolKeys.deviceId);
									
									if(devId != null && !devId.isEmpty() && !devId.equalsIgnoreCase("default")){
										Node itemNode = this.rulesDoc.selectNodeIn(ruleNode, "//DEVICE["+ProtocolKeys.userId+"='" + (String)device.get(ProtocolKeys.userId) + "']["+ProtocolKeys.deviceId+"='default']");
										this.rulesDoc.setChildText(itemNode, ProtocolKeys.deviceId, devId);
										save = true;
									}
								}
								
							 }catch(Exception e){}
						}
						
					}catch(Exception e){}
					
					if(!rule.isEmpty()) rules.add(rule);
					
				}catch(Exception e){}
				
			}
			
			// Java monitors are reentrant, so save can take lock again through writeFile while it
			// is held here.
			if(save) save();
			
		}
		
		// Sorting happens outside the lock, on a list owned by this call.
		Collections.sort(rules, comparator);
		
		return rules;
	}

	/**
	 * Builds a map with subject, modified, devices and options, leaving out any part that is
	 * missing or empty. Each device also gets firstName set to the contact's display name. On any
	 * exception the map built so far is returned, so callers must allow for missing keys.
	 */
	private static Map parseRule(XmlDocument rulesDoc, Node ruleNode) {
		Map rule = new HashMap();
		
		try{
			
			String subject = rulesDoc.getTextIn(ruleNode, ProtocolKeys.subject);
			if(subject != null && !subject.isEmpty()) rule.put(ProtocolKeys.subject, subject);
			
			String modified = rulesDoc.getTextIn(ruleNode, ProtocolKeys.modified);
			if(modified != null && !modified.isEmpty()) rule.put(ProtocolKeys.modified, modified);
			
			List devicesNodes = rulesDoc.selectElementsIn(ruleNode, "DEVICES/DEVICE");
			
			Collection devices = new LinkedList();
			
			for(Node itemNode : (List<Node>) devicesNodes){
					
				Map device = rulesDoc.getChildValuesOf(itemNode);
                
				device.put(ProtocolKeys.firstName, ContactManager.getInstance().getDisplayName((String)device.get(ProtocolKeys.userId)));

				devices.add(device);
			}
			
			if(!devices.isEmpty()) rule.put(ProtocolKeys.devices, devices);
			
			Node optionsNode = rulesDoc.selectNodeIn(ruleNode, "OPTIONS");
			
			Map options = rulesDoc.getChildValuesOf(optionsNode);
			if(!options.isEmpty()) rule.put(ProtocolKeys.options, options);
			
		}catch(Exception e){}
		
		return rule;
	}

	public static List getRules(){
		return getInstance().collectRules();
	}
	
	/**
	 * Both timers start one minute from now; rules are processed every pollTime minutes and the
	 * file is checked every minute.
	 */
	public static void scheduleTasks(int pollTime) {
		
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, 1);
		
		TaskScheduler.getInstance().scheduleAt("Rule Processor", new RuleProcessTask(), time, pollTime, TimeUnit.MINUTES);
		TaskScheduler.getInstance().scheduleAt("File Reloader", new FileReloadTask(), time, 1L, TimeUnit.MINUTES);
	}
   


	public static boolean isProcessing(){
		return getInstance().processing.get();
	}

	
	/**
	 * Claims the processing flag or throws if a sync is running, and the thread releases it when
	 * done. notify reaches RuleSyncThread as its fullScan flag, which is passed on as syncRule's
	 * notify and also decides whether updates are pushed.
	 */
	public final void startSync(final Map rule, final boolean notify, final boolean clearState) {
		
		if(!this.processing.compareAndSet(false, true)) throw new RuntimeException("Already in process.");
		
		this.processing.set(true);
		
		(new RuleSyncThread(this, rule, notify, clearState)).start();
		
	}

	/**
	 * Syncs one rule's source folder under the transfer key built from the uid, type 4 and the
	 * subject. The rule needs a subject and options holding a uid and SOURCEFOLDER; a missing
	 * subject or options throws NullPointerException.
	 */
	static void syncRule(final Map rule, final boolean notify, final boolean clearState) { 
		
		String subject = rule.get(ProtocolKeys.subject).toString();
		Map options = (Map) rule.get(ProtocolKeys.options);
	    
		// This key (uid, type 4, subject) must match the one used by createMessage and
		// deleteRecord.
		final String transferId = SessionManager.buildTransferKey((String)options.get(ProtocolKeys.uid), (byte) 4, subject);

		// clearState wipes member states, folder contents, the message and history for the key
		// before syncing; failures are ignored and the sync still runs.
		if(clearState){
			
			SyncManager.getInstance();
			
			try{
				SessionManager.getInstance().refreshMemberStates(transferId);
				SessionManager.getInstance().clearFolder(transferId);
				SessionManager.getInstance().purgeFolder(transferId);
				SessionManager.getInstance().deleteMessage(transferId);
				SessionManager.getInstance().deleteHistory(transferId);
			}catch(Exception e){}
			
		}

		// A missing source folder is created, and if that fails, the sync and the file count are
		// skipped.
		File dir = new File((String)options.get("SOURCEFOLDER"));
		if(!dir.exists())
			dir.mkdirs();
	
		if(dir.exists()){
		
			SyncManager.getInstance().syncSpace(transferId, options, dir, notify);
			
			// Boolean.parseBoolean is true only for true in any case, so a missing or empty value
			// turns two-way sync off.
			boolean twoWaySync = false; try{twoWaySync = Boolean.parseBoolean((String)options.get("SYNCTWOWAY"));}catch(Exception e){}
			
			if(twoWaySync){
				// Deletions are synced only when both two-way and SYNCDELETES are true.
				boolean syncDeletes = false; try{syncDeletes = Boolean.parseBoolean((String)options.get("SYNCDELETES"));}catch(Exception e){}
				if(syncDeletes)
					SyncManager.getInstance().syncExistingRecords(SessionManager.getInstance().getSummary(transferId));
			}
			
			FileCountUpdater.updateFileCount(transferId);
		}

	}

}
