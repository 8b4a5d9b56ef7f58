package com.torlevel.eldanex.core;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public final class SyncRunner {
	
	final static SyncRunner INSTANCE = new SyncRunner();
	final static Collection runningKeys = new HashSet();
	public static synchronized void startSync(XmlDocument xml) {
		String account = xml.getText("/"+ProtocolKeys.accountIdFrom);
		String device = xml.getText("/"+ProtocolKeys.deviceIdFrom);
		String key = account+device;
		if(runningKeys.contains(key))
			return;
		runningKeys.add(key);
		new SyncWorker(account, device, xml, key).start();
	}

	private String account;
	private String device;
	private boolean reportNeeded = false;
	private boolean changed = false;
	private boolean transferred = false;
	
	private XmlDocument xml;
	private StringBuilder report = new StringBuilder();

	private SyncRunner() {
		super();
	}

	private void recordTransfer(String recordId, String subject, String description, String owner, byte tranType, Map attributes, String parentSpaceId, long pit) {
		if(tranType==6){
			if(parentSpaceId!=null && !parentSpaceId.isEmpty() && !parentSpaceId.equalsIgnoreCase(recordId)){
				Map map = SessionManager.getInstance().getSummary(parentSpaceId);
				if(map==null || map.isEmpty()){
					//we need to create the main record to associate with this
					SessionManager.getInstance().insertMessage(null, parentSpaceId, owner, "", "", (byte)8, pit);
				}
			}
		}
		boolean added = SessionManager.getInstance().insertMessage(parentSpaceId, recordId, owner, subject, description, tranType, pit);
		if(added && !transferred)
			transferred = true;
		
		Iterator keys = attributes.keySet().iterator();
		while(keys.hasNext()){
			String key = (String)keys.next();
			SessionManager.getInstance().setProperty(recordId, key, (String)attributes.get(key));
		}
		
		if(description!=null && !description.isEmpty()){
			try{
				SessionManager.getInstance().updateField(recordId, ProtocolKeys.description, description);
			}catch(Exception e){

			}
		}
		
		if(subject!=null && !subject.isEmpty()){
			try{
				SessionManager.getInstance().updateField(recordId, ProtocolKeys.subject, subject);
			}catch(Exception e){

			}
		}
			
		if(tranType==8){
			//toggle the pending flag of the parent
			SessionManager.getInstance().setProperty(parentSpaceId, ProtocolKeys.pendingFlag, "false");
		}else if(tranType==6){
			SessionManager.getInstance().setProperty(parentSpaceId, ProtocolKeys.pendingFlag, "false");
			SessionManager.getInstance().setProperty(recordId, ProtocolKeys.pendingFlag, "false");
		}
	}

	private void receiveFiles(String parentSpaceId, final String recordId, final String subject, List files){
		String fileId;
		String fileName;
		long fileSize;
		boolean inserted;
		boolean requestNeeded;
		Calendar cal = Calendar.getInstance();
		
		Iterator it = files.iterator();
		Node node;
		File file;
		while(it.hasNext()){
			try{
				node = (Node)it.next();
				fileId = xml.getTextIn(node, ProtocolKeys.fileId);
				fileName = xml.getTextIn(node, ProtocolKeys.fileName);
				fileSize = 0;
				try{
					fileSize = Long.parseLong(xml.getTextIn(node, ProtocolKeys.fileSize));
				}catch(Exception e){}	
				long lastModified = System.currentTimeMillis();
				try{
					lastModified = Long.parseLong(xml.getTextIn(node, ProtocolKeys.modified));
				}catch(Exception e){

				}
				
				inserted = false;
				requestNeeded = false;
			
				if(!SessionManager.getInstance().addSpaceRecord(recordId, fileId, account, device, (byte)23)){
					//check if the file is in the target down folder, if so we don't have to request transfer
					file = FolderResolver.resolveSubFolder(subject, account, fileName, recordId);
					if(file.exists() && file.length()==fileSize && fileId.equalsIgnoreCase(SessionManager.computeFileHash(file, fileName))){
						//file exists in the target, so add the file to the records for this space
						Map rec = SessionManager.getInstance().getRecordByKey(recordId, fileId);
						if(rec.isEmpty()){
							SessionManager.getInstance().insertMessage(recordId, fileId, fileName, fileSize, file.getAbsolutePath(), file.exists()?file.lastModified():(new Date()).getTime(), account, (byte)23);
						}else{
							//we know about this file, just update the status
							SessionManager.getInstance().updateStatus(recordId, fileId, file.getAbsolutePath(), file.length(), (byte)23, file.lastModified());
						}
							
						//insert a history entry
						SessionManager.getInstance().insertHistory(account, device, "127.0.0.1", SessionManager.getInstance().getUserId(), SessionManager.getInstance().getDeviceId(), SessionManager.getInstance().externalIp, subject, recordId, fileName, fileId, (byte)23, new Date(lastModified), 1024, fileSize);
					}else{
						//file is not in the target, so request a transfer
						requestNeeded = true;
					}
				}
	
				if(requestNeeded){
					//delete any partial file
					file = FolderResolver.resolveSubFolder(subject, xml.getTextIn(node, ProtocolKeys.owner), xml.getTextIn(node, ProtocolKeys.fileName), recordId);
					try{
						if(file.exists() && file.length()>fileSize)
							StreamUtils.deleteQuietly(file);
					}catch(Exception e){
						Log.log("expn.pu.failed to delete file:"+node+", err:"+e.getMessage(), LogLevel.WARNING);
					}
					inserted = SessionManager.getInstance().insertMessage(recordId, fileId, fileName, fileSize, file.getAbsolutePath(), cal.getTimeInMillis(), xml.getTextIn(node, ProtocolKeys.owner), (byte)21);
				}else{
					//add to report
					report.append(SessionManager.openTag(ProtocolKeys.targetItem));
					report.append(SessionManager.xmlElement(ProtocolKeys.subject, subject));
					report.append(SessionManager.xmlElement(ProtocolKeys.recordId, recordId));
					report.append(SessionManager.xmlElement(ProtocolKeys.fileName, fileName));						
					report.append(SessionManager.xmlElement(ProtocolKeys.fileId, fileId));
					report.append(SessionManager.xmlElement(ProtocolKeys.externalIpKey, SessionManager.getInstance().externalIp));
					report.append(SessionManager.xmlElement(ProtocolKeys.enabledFlag, Boolean.toString(false)));
					report.append(SessionManager.closeTag(ProtocolKeys.targetItem));
					if(!reportNeeded)
						reportNeeded = true;
				}
				
				if(inserted){
					if(!changed)
						changed = true;
				}
			}catch(Exception e){
			}
		}
		
		if(changed){
			SessionManager.getInstance().setProperty(parentSpaceId, ProtocolKeys.pendingFlag, "false");
			SessionManager.getInstance().setProperty(recordId, ProtocolKeys.pendingFlag, "false");
	 	}
	}

	private List buildMetadataList(Node syncEntry){
		List metadata = new LinkedList();
		List recipients = xml.selectElementsIn(syncEntry, ProtocolKeys.recipientList+"/"+ProtocolKeys.recipient);
		if(!recipients.isEmpty()){
			Iterator it = recipients.iterator();
			while(it.hasNext()){
				metadata.add(xml.getChildValuesOf((Node)it.next()));
			}
		}
		Map entry = new HashMap();
		entry.put(ProtocolKeys.accountKey, account);
		entry.put(ProtocolKeys.deviceKey, device);
		metadata.add(entry);
		return metadata;
	}
	
	private void clearPending(Node syncEntry){
		try{
			String recordId = xml.getTextIn(syncEntry, ProtocolKeys.recordId);
			String account;
			String device;
			List recipients = xml.selectElementsIn(syncEntry, ProtocolKeys.recipientList+"/"+ProtocolKeys.recipient);
			if(!recipients.isEmpty()){
				Iterator it = recipients.iterator();
				while(it.hasNext()){
					try{
						Node rec = (Node)it.next();
						account = xml.getTextIn(rec, ProtocolKeys.accountKey);
						device = xml.getTextIn(rec, ProtocolKeys.deviceKey);
						SessionManager.getInstance().putRecord(recordId, account, device);
						SessionManager.getInstance().setStatus(recordId, account, device);
					}catch(Exception e){ }
				}
			}
			SessionManager.getInstance().putRecord(recordId, this.account, this.device);
			SessionManager.getInstance().setStatus(recordId, this.account, this.device);
		}catch(Exception e){
		}

	}

	SyncRunner(XmlDocument xml){
		super();
		this.xml = xml;
		account = xml.getText("/"+ProtocolKeys.accountIdFrom);
		device = xml.getText("/"+ProtocolKeys.deviceIdFrom);
		List syncList = xml.selectElements("/"+ProtocolKeys.syncList+"/"+ProtocolKeys.syncItem+"/"+ProtocolKeys.syncEntry);
		
		report.append(SessionManager.openTag(ProtocolKeys.syncRoot));
		Iterator it = syncList.iterator();
		Node node;
		String subject;
		String description;
		String recordId;
		String parentSpaceId;
		String owner;
		byte tranType;
		long pit;
		List targets;
		Map spaceMap;
		String sourceFolder;
		Map attributes;
		
		while(it.hasNext()){
			try{
				node = (Node)it.next();
				subject = "";
				try{
					subject = xml.getTextIn(node, ProtocolKeys.subject);
				}catch(Exception e){
					
				}
				description = "";
				try{
					description = StreamUtils.base64DecodeString(xml.getTextIn(node, ProtocolKeys.description));
				}catch(Exception e){

				}
				recordId = xml.getTextIn(node, ProtocolKeys.recordId);
				owner = xml.getTextIn(node, ProtocolKeys.owner);
				parentSpaceId = xml.getTextIn(node, ProtocolKeys.parentSpaceId);
				tranType = Byte.parseByte(xml.getTextIn(node, ProtocolKeys.type));
				pit = (new Date()).getTime();

				if(tranType==1)
					tranType = 0;
			
				attributes = xml.getChildValuesOf(xml.selectNodeIn(node, ProtocolKeys.attributeNode));

				targets = xml.selectElementsIn(node, ProtocolKeys.targetList+"/"+ProtocolKeys.targetItem);
				if(targets.isEmpty()){
					//no targets to acquire, report the entry
					changed = false;
					reportNeeded = true;
					report.append(SessionManager.openTag(ProtocolKeys.syncEntry));
					report.append(SessionManager.xmlElement(ProtocolKeys.recordId, recordId));
					report.append(SessionManager.closeTag(ProtocolKeys.syncEntry));
				}
				if(tranType==4){
					spaceMap = SessionManager.getInstance().getSummary(recordId);
					sourceFolder = FolderResolver.resolveFolder(owner, subject, recordId).getAbsolutePath();
					String destinationFolder = (String)attributes.get("DESTINATIONFOLDER");
					if(destinationFolder!=null && !destinationFolder.isEmpty()){
						//use this to override sourceFolder default
						sourceFolder = destinationFolder;
					}
					attributes.put("SOURCEFOLDER", sourceFolder);
					if(spaceMap.isEmpty()){
						//two way synced spaces get a rule, others are recorded directly
						if(attributes.get("SYNCTWOWAY")!=null && ((String)attributes.get("SYNCTWOWAY")).equalsIgnoreCase("true")){
							SyncRules.addRule(owner, subject, buildMetadataList(node), attributes);
						}else{
							recordTransfer(recordId, subject, description, owner, tranType, attributes, null, pit);
						}
					}else{
						if(!owner.equalsIgnoreCase(SessionManager.getInstance().getUserId())){
							try{
								SessionManager.getInstance().setProperty(recordId, "SOURCEFOLDER", sourceFolder);
							}catch(Exception e){

							}
						}
					}
					
					if(!targets.isEmpty()){
						receiveFiles(parentSpaceId, recordId, subject, targets);		
					}
				}else{
					recordTransfer(recordId, subject, description, owner, tranType, attributes, parentSpaceId, pit);
					if(!targets.isEmpty()){
						receiveFiles(parentSpaceId, recordId, subject, targets);						
					}
				}
				clearPending(node);
				if(changed || transferred){
					SessionManager.getInstance().removeItem(recordId);
					FileCountUpdater.requestUpdate(recordId);
				}
			}catch(Exception e){
			}
		}
		report.append(SessionManager.closeTag(ProtocolKeys.syncRoot));
		if(reportNeeded){
			try{
				//send the report
				SessionManager.getInstance().sendRequest(account, device, "6", report.toString());
			}catch(Exception e){
			}
		}
		
		//start the pending receive if there is one
		if(SessionManager.getInstance().exists2(account, device))
			TransferManager.startPendingReceive(account, device);
	}
}
