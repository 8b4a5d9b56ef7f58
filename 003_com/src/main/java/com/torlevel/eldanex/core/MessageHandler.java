/*
 * Routes incoming protocol messages, held as XmlDocument trees, by their topic string to handlers
 * that read fields by path and update session, contact and record stores. Handlers fire events and
 * sometimes send a reply through sendMessage or sendRequest. Outgoing messages go through
 * dispatch, which runs each one as a SendTask on one shared cached thread pool that shutdown
 * closes. The static lock is taken only by handleSpaceSend. Most handlers catch and drop their own
 * exceptions, and handleMessage catches Throwable, so a malformed message never reaches the
 * caller.
 */
package com.torlevel.eldanex.core;

import com.eldanex.email.AccountManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Node;

/**
 * Handles incoming protocol messages and queues outgoing ones.
 */
public final class MessageHandler {

   /** Thread pool executor. */
	 private static ExecutorService executor = Executors.newCachedThreadPool();
	 
	 /** Lock object. */
	 private static final Object lock=new Object();
	 
	 /**
	     * Shuts down this message handler.
	     */
	    public static void shutdown() {
		// shutdown stops the pool from accepting new tasks and lets already submitted sends run to
		// completion, but it does not wait for them. The pool is never recreated, so dispatch must
		// not be called afterwards, because execute would then reject the task.
		try {
	          	        executor.shutdown();
	          	        
	        } catch (Exception e) {
	            // no op
	        }
	   
	  }
	    /**
	     * Queues a message for sending while the session is online.
	     *
	     * @param message Message to be sent
	     */
	    public static  void dispatch(final XmlDocument message) {
		// When the session is offline the message is dropped, not held, so a caller that needs
		// delivery must check the online state itself.
		if(!SessionManager.getInstance().isOnline()) return;
		// Each message gets its own task on the cached pool, so two dispatch calls can run at the
		// same time and their send order is not fixed.
		SendTask sendTask=new SendTask(message);
		executor.execute(sendTask);
		
	    }
	    
	   
	    /**
	     * Handles topic "6". For each completed space entry it sets the message status for the
	     * sending user and device, then adds that entry count to a preference counter. For each
	     * completed file entry it looks up the local path by message and file id and records the
	     * transfer in history unless addSpaceRecord returns true. All of this runs under the
	     * static lock, so two such messages handled on different threads do not interleave.
	     */
	    static void handleSpaceSend(final XmlDocument doc){
		String str;
		    synchronized(lock) {
			String userId,deviceId;
			// Sender and device are read once from the document root and reused for every node
			// below.
			str=ProtocolKeys.SENDER_ID;
			userId=doc.getText("/"+str);
			str=ProtocolKeys.DEVICE_ID;
			deviceId=doc.getText("/"+str);
			
			str=ProtocolKeys.OUTGOING_ENVELOPE+"/";
			str+=ProtocolKeys.COMPLETED_ENVELOPE+"/";
			str+=ProtocolKeys.SPACE_ENVELOPE;
			
			// selectElements returns every match of the path, so one message can complete several
			// spaces at once.
			List<Node> nodes=doc.selectElements("/"+str);
			
			str=ProtocolKeys.MESSAGE_ID;
			for(Node node:nodes)
			{
			    SessionManager.getInstance().setStatus(doc.getTextIn(node,str),userId,deviceId);
			    
			}
		    // This runs even when no space nodes matched, in which case the counter is increased
		    // by 0.
		    AccountManager.addToPreference(StatCounter.SPACE_SEND_COMPLETED_COUNT.name(), Integer.valueOf(nodes.size()));
		       
		    str=ProtocolKeys.OUTGOING_ENVELOPE+"/";
		    str+=ProtocolKeys.COMPLETED_ENVELOPE+"/";
		    str+=ProtocolKeys.FILE_ENVELOPE;
		    
		    // The same list variable is reused for the file entries, read from the COMPLETED
		    // envelope's FILE_ENVELOPE children.
		    nodes=doc.selectElements("/"+str);
		
		    for(Node node:nodes){
			// Each file node has its own try, so a failure skips only that node and the loop goes
			// on. For example, a missing record or path makes new File throw.
			try{
			    String path=(String)SessionManager.getInstance().getRecordByKey(doc.getTextIn(node, ProtocolKeys.MESSAGE_ID)
				    ,doc.getTextIn(node, ProtocolKeys.FILE_ID)).get(ProtocolKeys.FILE_PATH);
		
			File file=new File(path);
			// The local user and device are passed as the first pair and the sender as the second.
			// The size is the current length of the local file, which File.length reports as 0
			// when the file does not exist.
			FileTransfer ft=new FileTransfer(SessionManager.getInstance().getUserId(),
					SessionManager.getInstance().getDeviceId(),userId,deviceId,doc.getTextIn(node, ProtocolKeys.SUB_DIRECTORY),
					doc.getTextIn(node, ProtocolKeys.MESSAGE_ID),doc.getTextIn(node, ProtocolKeys.FILE_ID),file,file.length(),
					0L,(byte)26,false,0);		
			// EXTERNAL_IP is read in its own try, so a failure there leaves ft.token unchanged and
			// history is still recorded.
			try{
			ft.token=doc.getTextIn(node, ProtocolKeys.EXTERNAL_IP);
			}catch(Exception e){
		                //ignore
		            }
			//record the transfer in the history unless it is already a space record
			if(!SessionManager.getInstance().addSpaceRecord(ft.userId,ft.deviceId,ft.sourceId,ft.deviceIdFrom,(byte)26))
			SessionManager.getInstance().insertHistory(ft.sourceId,ft.deviceIdFrom,ft.token,ft.subject,ft.id,SessionManager.getInstance().externalIp,
				ft.fileId,ft.userId,file.getName(),ft.deviceId,ft.type,new Date(),ft.getParts(),ft.getEndTime()-ft.offset);
		}catch(Exception e){
			//ignore
		    }
		    }
		    // The space refresh runs after both loops and is still inside the lock.
		    SessionManager.getInstance().refreshSpace(userId);
		   }
		// The event fires outside the synchronized block and fires even when no nodes matched.
		Events.fireOrQueue(EventType.SPACECHANGED, (byte)1);
	}

	    /**
	     * Handles topic "14". The token is the MESSAGE_ID inside the SPACE envelope. The first
	     * receipt of a token creates its message record. Every receipt saves the properties and
	     * inserts a row for each listed file. Files already present locally at full size are
	     * reported back to the sender in one completed-envelope reply.
	     */
	    static void handleProxySpace(final XmlDocument doc){
		String str;
		String token;
		String senderId,deviceId;
		str=ProtocolKeys.OUTGOING_ENVELOPE+"/";
		str+=ProtocolKeys.SPACE_ENVELOPE+"/";
		str+=ProtocolKeys.MESSAGE_ID;
		token=doc.getText("/"+str);
		// Null and empty are both treated as missing, and only a PROBLEM event is fired.
		if(token==null || token.length()==0){
		    Events.fireOrQueue(EventType.PROBLEM, "This message is no longer available");
		    return;
		}
		str=ProtocolKeys.SENDER_ID;
		senderId=doc.getText("/"+str);
		str=ProtocolKeys.DEVICE_ID;
		deviceId=doc.getText("/"+str);
		
		List<Node> nodes=null;
		str=ProtocolKeys.OUTGOING_ENVELOPE+"/";
		str+=ProtocolKeys.SPACE_ENVELOPE+"/";
		str+=ProtocolKeys.CONTACTS_ENVELOPE+"/";
		str+=ProtocolKeys.CONTACT_ENVELOPE;
	        nodes=doc.selectElements("/"+str);
	                
	        Set<String> ids=new HashSet<String>();
	       
	        for(Node node:nodes)
	        {
	        	
	        		str=ProtocolKeys.CONTACT_ID;
	        		String id=doc.getTextIn(node, str);
	        		if(id!=null && id.length()>0)
	        		ids.add(id);
	        	
	        }
	       
		// An empty summary for the token is taken to mean nothing is stored yet. Only then are the
		// message and its token-to-sender record created, so a repeated receipt keeps the existing
		// record.
		Set<String> set=SessionManager.getInstance().getSummary(token).keySet();
		if(set.isEmpty()){
		    // add description as content
		    String description;
		    str=ProtocolKeys.OUTGOING_ENVELOPE+"/";
		    str+=ProtocolKeys.SPACE_ENVELOPE+"/";
		    str+=ProtocolKeys.NAME;
		    
		    String subject=doc.getText("/"+str);
		    str=ProtocolKeys.OUTGOING_ENVELOPE+"/";
		    str+=ProtocolKeys.SPACE_ENVELOPE+"/";
		    str+=ProtocolKeys.SUB_DIRECTORY;
		    String subDirectory=doc.getText("/"+str);
		    str=ProtocolKeys.OUTGOING_ENVELOPE+"/";
		    str+=ProtocolKeys.SPACE_ENVELOPE+"/";
		    str+=ProtocolKeys.DESCRIPTION;
		    description=doc.getText("/"+str);
		    // The parent is null and the message time is the local clock at receipt.
		    SessionManager.getInstance().insertMessage(null,token,subject,subDirectory
			    ,description,(byte)0,new Date().getTime());
		    SessionManager.getInstance().putRecord(token, senderId, deviceId);
		}
		//save properties
		str=ProtocolKeys.OUTGOING_ENVELOPE+"/";
		str+=ProtocolKeys.SPACE_ENVELOPE+"/";
		str+=ProtocolKeys.PROPERTIES;
		Node propertiesNode=doc.selectNode("/"+str);
		// Each child of the PROPERTIES node is saved as a property under the token. This happens
		// on every receipt, not only the first.
		Map<String,String> properties=doc.getChildValuesOf(propertiesNode);
		for(String key:properties.keySet())
		    SessionManager.getInstance().setProperty(token, key, properties.get(key));
		
		
		 str=ProtocolKeys.OUTGOING_ENVELOPE+"/";
		 str+=ProtocolKeys.SPACE_ENVELOPE+"/";
	         str+=ProtocolKeys.FILES_ENVELOPE+"/";
	         str+=ProtocolKeys.FILE_ENVELOPE;
		 
		nodes=doc.selectElements("/"+str);
		// flag becomes true once at least one file is complete locally. The reply is sent only in
		// that case.
		boolean flag=false;
		StringBuilder builder=new StringBuilder();
		// The envelope is opened before the loop and closed after it, so file entries are appended
		// inside it as they qualify.
		builder.append(SessionManager.openTag(ProtocolKeys.COMPLETED_ENVELOPE));
		
		List<Map<String,String>> allValues=new ArrayList<Map<String,String>>(nodes.size());
		for(Node node :nodes)
		{
		
			 allValues.add(doc.getChildValuesOf(node));
		    str=ProtocolKeys.FILE_SIZE;
		    // A missing or non-numeric FILE_SIZE throws here. Nothing in this method catches it,
		    // so the remaining files, the reply and the events are skipped, and the exception ends
		    // in handleMessage's catch.
		    long fileSize=Long.parseLong(doc.getTextIn(node, str));
		    
		    str=ProtocolKeys.NAME;
		    String fileName=doc.getTextIn(node, str);
		    str=ProtocolKeys.RESOURCE_ID;
		    String resourceId=doc.getTextIn(node, str);
		    // The file row is inserted with type (byte)21, an empty string and the current time,
		    // before the local copy is checked.
		    SessionManager.getInstance().insertMessage(token, doc.getTextIn(node, ProtocolKeys.FILE_ID), resourceId,  fileSize, "", System.currentTimeMillis(), fileName,(byte)21);
		    File locFile=FolderResolver.resolveSubFolder(doc.getText("/"
			    +ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.SPACE_ENVELOPE+"/"+ProtocolKeys.SUB_DIRECTORY),fileName,resourceId
			    ,token);
		    // A file counts as complete only if it exists and its length equals the advertised
		    // size exactly. For example, an advertised size of 1000 with a local file of 999 bytes
		    // is not reported.
		    if(locFile.exists() && locFile.length()==fileSize){
			flag=true;
			
        	        // Each entry carries the sub directory, the token as message id, the resource
        	        // and file ids, this side's external IP, and CONFIRMED set to false.
        	        builder.append(SessionManager.openTag(ProtocolKeys.FILE_ENVELOPE));
        	        str=ProtocolKeys.SUB_DIRECTORY;
        	        builder.append(SessionManager.xmlElement(str,doc.getText("/"
				    +ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.SPACE_ENVELOPE+"/"+ProtocolKeys.SUB_DIRECTORY)));
        	        str=ProtocolKeys.MESSAGE_ID;
        	        builder.append(SessionManager.xmlElement(str,token));
        	        str=ProtocolKeys.RESOURCE_ID;
        	        builder.append(SessionManager.xmlElement(str,doc.getTextIn(node, ProtocolKeys.RESOURCE_ID)));
        	        str=ProtocolKeys.FILE_ID;
        	        builder.append(SessionManager.xmlElement(str,doc.getTextIn(node, ProtocolKeys.FILE_ID)));
        	        str=ProtocolKeys.EXTERNAL_IP;
        	        builder.append(SessionManager.xmlElement(str,SessionManager.getInstance().externalIp));
        	        builder.append(SessionManager.xmlElement(ProtocolKeys.CONFIRMED,Boolean.toString(false)));
        	        builder.append(SessionManager.closeTag(ProtocolKeys.FILE_ENVELOPE));
        	        
		    }
		    
		}
		builder.append(SessionManager.closeTag(ProtocolKeys.COMPLETED_ENVELOPE));
		// No reply is sent when the local osName equals SERVER_OS, ignoring case. The reply's
		// COMPLETED_ENVELOPE with FILE_ENVELOPE children has the shape handleSpaceSend reads for
		// topic "6".
		if(flag && !SessionManager.getInstance().osName.equalsIgnoreCase(ProtocolKeys.SERVER_OS))
			SessionManager.getInstance().sendMessage(senderId, "6", builder.toString());
		// The event and the file count update run whether or not a reply was sent.
		Events.fireOrQueue(EventType.PROXYSPACESENT, token);
		FileCountUpdater.requestUpdate(token);
		//resume pending transfers from the sender
		if(SessionManager.getInstance().exists2(senderId, deviceId))
		    TransferManager.startPendingReceive(senderId, doc.getText("/"+ProtocolKeys.DEVICE_ID));
	    }
	    
	    //save thumbnails and show them to the user
	    static void handleThumbnails(final XmlDocument doc){
		// The outer try covers the whole method, so any failure not caught per node drops the
		// message without an event.
		try{
		    String description,localSynchId,deviceId;
		    localSynchId=doc.getText("/"+ProtocolKeys.SENDER_ID);
		    deviceId=doc.getText("/"+ProtocolKeys.DEVICE_ID);
		    
		    description=null;
		    // A non-empty CAPTION takes precedence. A null or empty caption falls back to
		    // DESCRIPTION, which may itself be null.
		    if(doc.getText("/content/"+ProtocolKeys.CAPTION)!=null &&	!doc.getText("/content/"+ProtocolKeys.CAPTION).isEmpty())
			description=doc.getText("/content/"+ProtocolKeys.CAPTION);
		    else
			description=doc.getText("/content/"+ProtocolKeys.DESCRIPTION);
		
		    long mesgId;
		    // The id comes from INDEX if it is non-empty, otherwise from the mesgIdName field,
		    // otherwise from the current GMT clock. A present but non-numeric value throws and
		    // ends the method through the outer catch.
		    if(doc.getText("/content/INDEX")!=null && !doc.getText("/content/INDEX").isEmpty())
			mesgId=Long.parseLong(doc.getText("/content/INDEX"));
		    else if(doc.getText("/content/"+MessageFieldNames.mesgIdName)!=null 
			    && !doc.getText("/content/"+MessageFieldNames.mesgIdName).isEmpty())
			mesgId=Long.parseLong(doc.getText("/content/"+MessageFieldNames.mesgIdName));
		    else{
			new GmtClock();
			mesgId=GmtClock.currentGmtMillis();
		    }
		    long originMesgId;
		    // A missing MESSAGE_ID gives -1. A value that fails to parse, such as "abc", is
		    // replaced by computeId on the sender id.
		    try{
			if(doc.getText("/content/"+ProtocolKeys.MESSAGE_ID)!=null)
			    originMesgId=Long.parseLong(doc.getText("/content/"+ProtocolKeys.MESSAGE_ID));
			else
			    originMesgId=-1;
		    }catch(Exception e){
			
			originMesgId=RecordStore3.INSTANCE.computeId(localSynchId);
		    }	    
		    
		    String path="/content/"+ProtocolKeys.THUMBNAILS+"/"+ProtocolKeys.THUMBNAIL;
		    List<Node> nodes=doc.selectElements(path);
		    // With thumbnails present, one MESSAGE event is fired per saved thumbnail. With none,
		    // a single event is fired with a null file.
		    if(!nodes.isEmpty())
		    {
			List<String> files=new LinkedList<String>();
			// The result of mkdirs is not checked. If the directory cannot be created, each write
			// fails and is caught per node.
			File thumbnailDirectory=new File(SessionManager.getCacheDirectory()+"/tn");
			thumbnailDirectory.mkdirs();
			for(Node node:nodes){
			    try{
				byte[] bytes=CryptoUtil.base64Decode(doc.getTextIn(node, ProtocolKeys.DATA).toCharArray());
				File thumbnailFile=new File(thumbnailDirectory,doc.getTextIn(node, ProtocolKeys.FILE_NAME));
				// Names that resolve outside the thumbnail directory, for example "../x.jpg", are
				// skipped without writing and without an event.
				if(!isInside(thumbnailDirectory, thumbnailFile))
				    continue;
				// FileOutputStream truncates an existing file of the same name, so a repeated
				// thumbnail replaces the old one. The stream is closed in finally even when the
				// write fails.
				FileOutputStream stream=new FileOutputStream(thumbnailFile);
				try{
				    stream.write(bytes);
				}finally{
				    stream.close();
				}
				files.add(thumbnailFile.getAbsolutePath());
				// The record and event are built only after the file is written, so a node that
				// fails to decode or write produces no event.
				Map<String,Object> record=RecordStore3.INSTANCE.buildRecord(originMesgId,mesgId,localSynchId,deviceId,description,(byte)0, thumbnailFile);
				Events.fireOrQueue(EventType.MESSAGE,record);
			    }catch(Exception e){
			    }
			    
			}
			
		    }else{
			Map<String,Object> record=RecordStore3.INSTANCE.buildRecord(originMesgId,mesgId,localSynchId,deviceId,description,(byte)0,null);
			Events.fireOrQueue(EventType.MESSAGE,record);
		    }
		    
		}catch(Exception e){
		}
		
	    }
	    
	    /**
	     * Both paths are made canonical, which resolves ".", ".." and symbolic links. A separator
	     * is appended to the base so that a base of "/c/tn" does not match "/c/tn2/x". A file
	     * equal to the base itself is not counted as inside. getCanonicalPath can throw
	     * IOException, and the caller's per-node catch handles it.
	     */
	    private static boolean isInside(File base, File file) throws IOException {
		String basePath=base.getCanonicalPath();
		String filePath=file.getCanonicalPath();
		return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath+File.separator);
	    }
	    
	    /**
	     * Handles topic "5". It updates every stored record of the message, sets its status for
	     * the sender, and restarts pending receives from the sender.
	     */
	    static void handleRemoveItem(final XmlDocument doc){
		   
		 String userId,deviceId,mesgId;
		 
		 userId=doc.getText("/"+ProtocolKeys.SENDER_ID);
		 deviceId=doc.getText("/"+ProtocolKeys.DEVICE_ID);
		 mesgId=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.MESSAGE_ID);
		 
		 //update record
		 List<Map<String,String>> records=SessionManager.getInstance()
			 .listByFolder(mesgId, ProtocolKeys.TIMESTAMP, true);
		 for(Map<String,String> record:records){
		     // Records whose TYPE text equals "23", ignoring case, are left alone. A record
		     // without TYPE throws here and ends the method.
		     if(!record.get(ProtocolKeys.TYPE).equalsIgnoreCase(Byte.toString((byte)23)))
			 SessionManager.getInstance().updateField(mesgId, record.get(ProtocolKeys.FILE_ID));
		 }
		 SessionManager.getInstance().setStatus(mesgId, userId, deviceId);
		 // Unlike topics "8", "9" and "14", pending receives restart here without first checking
		 // exists2.
		 TransferManager.startPendingReceive(userId, doc.getText("/"+ProtocolKeys.DEVICE_ID));
	    }
	    
	    /**
	     * Handles topic "4". It updates each listed file of the message, marks the message status
	     * when nothing remains to page through, and then restarts pending receives from the
	     * sender.
	     */
	    static void handleSpaceAccess(final XmlDocument doc){
		 String userId,fileId,mesgId;
		 
		 userId=doc.getText("/"+ProtocolKeys.SENDER_ID);
		 mesgId=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.MESSAGE_ID);
		 //update record
		 List<Node> nodes=doc.selectElements("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"
			 +ProtocolKeys.FILES_ENVELOPE+"/"+ProtocolKeys.FILE_ENVELOPE);
		 for(Node node:nodes){
		     fileId=doc.getTextIn(node, ProtocolKeys.FILE_ID);
		     SessionManager.getInstance().updateField(mesgId, fileId);
		 }
		 try{
		   // An empty first page from the pager is the only case that sets the status. A pager
		   // failure skips the status but not the restart below.
		   List<Map<String,String>> items=SessionManager.getInstance().openPager(mesgId,1L).nextPage();
		   if(items.isEmpty()){
		       String deviceId;
		       deviceId=doc.getText("/"+ProtocolKeys.DEVICE_ID);
		       SessionManager.getInstance().setStatus(mesgId, userId, deviceId);
		   }
		 }catch(Exception e){
		     
		 }
			TransferManager.startPendingReceive(userId, doc.getText("/"+ProtocolKeys.DEVICE_ID));
	    }
	    
	    /**
	     * Deletes the listed files and reports them back to the sender.
	     * @param doc
	     */
	    static void handleDeleteFiles(final XmlDocument doc){
		// Handles topic "29". For each listed file it deletes the local copy, removes the parent
		// folder if that leaves it empty, updates the stored field, and adds the file to a reply
		// sent to the sender's device.
		String userId,fileId,deviceId;
		 
		userId=doc.getText("/"+ProtocolKeys.SENDER_ID);
		deviceId=doc.getText("/"+ProtocolKeys.DEVICE_ID);
		StringBuilder builder=new StringBuilder();
		List<Node> nodes=doc.selectElements("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"
			 +ProtocolKeys.FILES_ENVELOPE+"/"+ProtocolKeys.FILE_ENVELOPE);
		builder.append(SessionManager.openTag("files"));
		for(Node node:nodes){
		    try{
			fileId=doc.getTextIn(node, ProtocolKeys.FILE_ID);
			String mesgId=doc.getTextIn(node, ProtocolKeys.MESSAGE_ID);
			Map<String,String> filerecord=SessionManager.getInstance().getRecordByKey(mesgId, fileId);
			// An empty record skips the deletion, but the file is still updated and reported
			// below.
			if(!filerecord.isEmpty()){
			    File file=new File(filerecord.get(ProtocolKeys.FILE_PATH));
			    if(file.exists()){
				File folder=file.getParentFile();
				// The result of delete is ignored, so a file that could not be deleted is still
				// reported.
				file.delete();
				//remove the folder once it is empty
				try{
				    // list returns null when the folder cannot be read or is not a directory, and
				    // deletion is tried in that case too.
				    String[] childrenList=folder.list();
				    if(childrenList==null || childrenList.length==0)
					folder.delete();
				}catch(Exception e){
				}
				
				
			    }
			}
			SessionManager.getInstance().updateField(mesgId, fileId);
			builder.append(SessionManager.openTag("file"));
			builder.append(SessionManager.xmlElement(ProtocolKeys.FILE_ID,fileId));
			builder.append(SessionManager.xmlElement(ProtocolKeys.MESSAGE_ID,mesgId));
			builder.append(SessionManager.closeTag("file"));
		    }catch(Exception e){
		    }
		}
		builder.append(SessionManager.closeTag("files"));
		// The reply is sent even when no file was listed, as an empty files element. handleMessage
		// routes topic "30" to handleFileUpdate.
		SessionManager.getInstance().sendRequest(userId, deviceId, "30", builder.toString());
	    }
	    
	    /**
	     * Handles topic "30". Each listed file's row is updated with the sender's device id, and a
	     * failing node is skipped.
	     */
	    static void handleFileUpdate(final XmlDocument doc){
		String spaceId,fileId,deviceId;
		 
		deviceId=doc.getText("/"+ProtocolKeys.DEVICE_ID);
		List<Node> nodes=doc.selectElements("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"
			 +ProtocolKeys.FILES_ENVELOPE+"/"+ProtocolKeys.FILE_ENVELOPE);
		for(Node node:nodes){
		    try{
			fileId=doc.getTextIn(node, ProtocolKeys.FILE_ID);
			spaceId=doc.getTextIn(node, ProtocolKeys.MESSAGE_ID);
			SessionManager.getInstance().updateRow(spaceId, fileId, deviceId);
		    }catch(Exception e){
		    }
		}
	    }

	    /**
	     * Routes an incoming message by its topic; messages from unverified contacts are logged and dropped.
	     * @param doc
	     */
	    static void handleMessage(final XmlDocument doc){
		// Catching Throwable means no handler failure, including an Error, propagates to the
		// caller.
		try{
		    String userId=doc.getText("/"+ProtocolKeys.SENDER_ID);
		    String deviceId=doc.getText("/"+ProtocolKeys.DEVICE_ID);
		    String topic=doc.getText("/"+ProtocolKeys.TOPIC);
		    // Every topic is checked, including "1", so messages from senders not in the contact
		    // list are only logged.
		    if(!ContactManager.getInstance().hasContact(userId)){
			Log.write("MH.handleMessage.ignoring from unverified:"+userId+"#"+deviceId+", topic:"+topic, LogLevel.DEBUG);
			return;
		    }
		    // Topics are compared as exact strings ignoring case, so "08" does not match "8". A
		    // missing topic throws here and is swallowed. Topics that match no branch are ignored.
		    if(topic.equalsIgnoreCase("1")){
			ContactRequest.handle(doc);
		    }else if(topic.equalsIgnoreCase("8")){
			try{
			    String senderId=doc.getText("/"+ProtocolKeys.SENDER_ID);
			    String senderDevice=doc.getText("/"+ProtocolKeys.DEVICE_ID);
			    try{
				// The photo is saved only when a PHOTO node exists, as the sender id plus ".jpg"
				// in the photo directory, replacing any earlier one. Photo errors are swallowed so
				// the contact update still runs.
				if(doc.selectNode("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.PHOTO)!=null){
				    String photoData=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.PHOTO_DATA);
				    File photo=new File(SessionManager.getPhotoDirectory(),
					    doc.getText("/"+ProtocolKeys.SENDER_ID)+".jpg");
				    byte[] bytes=CryptoUtil.base64Decode(photoData.toCharArray());
				    FileOutputStream stream=new FileOutputStream(photo);
				    try{
					stream.write(bytes);
				    }finally{
					stream.close();
				    }
				}
			    }catch(Exception e){
			    }
			    // The device values are stored with STATE forced on and COUNTER reset to "0".
			    Map<String,String> device=doc.getChildValues("/content/device");
			    device.put(ProtocolKeys.STATE, ProtocolKeys.VALUE_ON);
			    device.put(ProtocolKeys.COUNTER, "0");
			    ContactManager.getInstance().putContact(senderId, senderDevice, device);
			    // Topic "8" also marks the device online, which topic "9" below does not.
			    ContactManager.getInstance().setField(senderId, senderDevice, ProtocolKeys.isOnline, Boolean.toString(true));
			    Events.fireOrQueue(EventType.CONTACTSTATUSCHANGED, "");
			    if(SessionManager.getInstance().exists2(senderId, senderDevice))
				TransferManager.startPendingReceive(senderId, senderDevice);
			    RecordStore3.INSTANCE.startAsync(senderId, senderDevice);
			}catch(Exception e){
			}
		    }else if(topic.equalsIgnoreCase("9")){
			try{
			    String senderId=doc.getText("/"+ProtocolKeys.SENDER_ID);
			    String senderDevice=doc.getText("/"+ProtocolKeys.DEVICE_ID);
			    Map<String,String> device=doc.getChildValues("/content/device");
			    device.put(ProtocolKeys.STATE, ProtocolKeys.VALUE_ON);
			    device.put(ProtocolKeys.COUNTER, "0");
			    ContactManager.getInstance().putContact(senderId, senderDevice, device);
			    Events.fireOrQueue(EventType.CONTACTSTATUSCHANGED, "");
			    if(SessionManager.getInstance().exists2(senderId, senderDevice))
				TransferManager.startPendingReceive(senderId, senderDevice);
			    RecordStore3.INSTANCE.startAsync(senderId, senderDevice);
			}catch(Exception e){
			}
		    }else if(topic.equalsIgnoreCase("2")){
			// Topic "2". Each optional field is read in its own try, so a missing or bad value
			// keeps its default: length 0, secure false, action and wap empty, and priority 0.
			String envelope="/"+ProtocolKeys.OUTGOING_ENVELOPE+"/";
			String fromUser=doc.getText(envelope+ProtocolKeys.FROM_USER);
			String fromDevice=doc.getText(envelope+ProtocolKeys.FROM_DEVICE);
			String mesgId=doc.getText(envelope+ProtocolKeys.MESSAGE_ID);
			String fileId=doc.getText(envelope+ProtocolKeys.FILE_ID);
			long length=0L;
			try{
			    length=Long.parseLong(doc.getText(envelope+ProtocolKeys.LENGTH));
			}catch(Exception e){
			}
			String path=doc.getText(envelope+ProtocolKeys.FILE_PATH);
			boolean secure=false;
			try{
			    secure=Boolean.parseBoolean(doc.getText(envelope+ProtocolKeys.SECURE));
			}catch(Exception e){
			}
			String ip=doc.getText(envelope+ProtocolKeys.EXTERNAL_IP);
			// A null or empty EXTERNAL_IP falls back to the "RIP" element.
			if(ip==null || ip.isEmpty())
			    ip=doc.getText(envelope+"RIP");
			String accessKey=doc.getText(envelope+ProtocolKeys.ACCESS_KEY);
			String route=doc.getText(envelope+ProtocolKeys.ROUTE);
			String action="";
			try{
			    action=doc.getText(envelope+"action");
			}catch(Exception e){
			}
			String wap="";
			try{
			    wap=doc.getText(envelope+"wap");
			}catch(Exception e){
			}
			boolean confirmed=false;
			try{
			    confirmed=Boolean.parseBoolean(doc.getText(envelope+ProtocolKeys.CONFIRMED));
			}catch(Exception e){
			}
			int priority=0;
			try{
			    priority=Integer.parseInt(doc.getText(envelope+ProtocolKeys.PRIORITY));
			}catch(Exception e){
			}
			// Only an action equal to "szp", ignoring case (for example "SZP"), queues a send.
			// Null or any other action starts a download.
			if(action==null || !action.equalsIgnoreCase("szp")){
			    TransferManager.startDownload(fromUser, fromDevice, mesgId, fileId, length, path, secure, ip,
				    accessKey, route, action, wap, confirmed, priority);
			    return;
			}
			TransferManager.queueSend(fromUser, fromDevice, mesgId, fileId, path, ip, accessKey, route);
		    }else if(topic.equalsIgnoreCase("3")){
			//nothing to do
		    }else if(topic.equalsIgnoreCase("6")){
			handleSpaceSend(doc);
		    }else if(topic.equalsIgnoreCase("0")){
			String senderId=doc.getText("/"+ProtocolKeys.SENDER_ID);
			// Topic "0" answers with this side's status to the sender's device.
			ContactManager.getInstance().sendStatus(senderId, doc.getText("/"+ProtocolKeys.DEVICE_ID));
		    }else if(topic.equalsIgnoreCase("13")){
			try{
			    String mesgId=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.MESSAGE_ID);
			    String replyTo=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.REPLY_TO);
			    StringBuilder builder=new StringBuilder();
			    // Topic "13" does two independent steps: it replies with topic "1" describing the
			    // space, and then it records an acknowledgement. Either step can fail without
			    // stopping the other.
			    builder.append(SessionManager.getInstance().describeSpace(mesgId));
			    SessionManager.getInstance().sendMessage(replyTo, "1", builder.toString());
			}catch(Exception e){
			}
			try{
			    String mesgId=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.MESSAGE_ID);
			    String senderId=doc.getText("/"+ProtocolKeys.SENDER_ID);
			    // The key uses a name-based UUID of message id plus sender id, so the same pair
			    // always maps to the same key and a repeat message rewrites it.
			    Preferences.put(ProtocolKeys.ACK_PREFIX+UUID.nameUUIDFromBytes((mesgId+senderId).getBytes()).toString(), "true");
			}catch(Exception e){
			}
		    }else if(topic.equalsIgnoreCase("14")){
			handleProxySpace(doc);
		    }else if(topic.equalsIgnoreCase("10")){
			String replyTo=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.REPLY_TO);
			doc.getText("/"+ProtocolKeys.SENDER_ID);
			StringBuilder builder=new StringBuilder();
			// Topic "10" replies with four settings, each using its default when unset: transfer
			// on, chunk size "2048", resume off and notify off.
			builder.append(SessionManager.xmlElement(ProtocolKeys.TRANSFER_ENABLED,
				Preferences.get(ProtocolKeys.TRANSFER_ENABLED, ProtocolKeys.VALUE_ON)));
			builder.append(SessionManager.xmlElement(ProtocolKeys.CHUNK_SIZE,
				Preferences.get(ProtocolKeys.CHUNK_SIZE, Integer.toString(2048))));
			builder.append(SessionManager.xmlElement(ProtocolKeys.RESUME_ENABLED,
				Preferences.get(ProtocolKeys.RESUME_ENABLED, ProtocolKeys.VALUE_OFF)));
			builder.append(SessionManager.xmlElement(ProtocolKeys.NOTIFY_ENABLED,
				Preferences.get(ProtocolKeys.NOTIFY_ENABLED, ProtocolKeys.VALUE_OFF)));
			SessionManager.getInstance().sendMessage(replyTo, "9", builder.toString());
		    }else if(topic.equalsIgnoreCase("11")){
			// Topic "11". A missing or non-numeric size throws and drops the message.
			long size=Long.parseLong(doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.FILE_SIZE));
			String owner=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.SENDER_ID);
			// For owners other than the literal named here, the download is refused when the
			// remaining bytes are at or below the size. For example, 500 remaining against a size
			// of 500 fires QUOTAFINISHED.
			if(!owner.equalsIgnoreCase("Eldanex") && AccountManager.getRemainingBytesNow()<=size){
			    Events.fireOrQueue(EventType.QUOTAFINISHED, "");
			    return;
			}
			// The download runs on its own thread at minimum priority rather than on the shared
			// pool.
			Thread thread=new SpaceDownloader(doc);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		    }else if(topic.equalsIgnoreCase("15")){
			SessionManager.getInstance().refresh();
		    }else if(topic.equalsIgnoreCase("17")){
			// Topic "17" marks the sender's device offline.
			ContactManager.getInstance().setField(doc.getText("/"+ProtocolKeys.SENDER_ID),
				doc.getText("/"+ProtocolKeys.DEVICE_ID), ProtocolKeys.isOnline, Boolean.toString(false));
			Events.fireOrQueue(EventType.CONTACTSTATUSCHANGED, "");
		    }else if(topic.equalsIgnoreCase("7")){
			handleThumbnails(doc);
		    }else if(topic.equalsIgnoreCase("71")){
			try{
			    String senderId=doc.getText("/"+ProtocolKeys.SENDER_ID);
			    String senderDevice=doc.getText("/"+ProtocolKeys.DEVICE_ID);
			    // The index stays -1 when neither field is present or parsing fails, and -1 is
			    // then passed to acknowledgeById.
			    long index=-1L;
			    try{
				if(doc.getText("/content/INDEX")!=null && !doc.getText("/content/INDEX").isEmpty())
				    index=Long.parseLong(doc.getText("/content/INDEX"));
				else if(doc.getText("/content/"+MessageFieldNames.mesgIdName)!=null
					&& !doc.getText("/content/"+MessageFieldNames.mesgIdName).isEmpty())
				    index=Long.parseLong(doc.getText("/content/"+MessageFieldNames.mesgIdName));
			    }catch(Exception e){
			    }
			    try{
				if(doc.getText("/content/"+ProtocolKeys.MESSAGE_ID)!=null)
				    Long.parseLong(doc.getText("/content/"+ProtocolKeys.MESSAGE_ID));
			    }catch(Exception e){
			    }
			    RecordStore3.INSTANCE.acknowledgeById(index, senderId, senderDevice);
			}catch(Exception e){
			}
		    }else if(topic.equalsIgnoreCase("18")){
			//nothing to do
		    }else if(topic.equalsIgnoreCase("5")){
			handleRemoveItem(doc);
		    }else if(topic.equalsIgnoreCase("4")){
			handleSpaceAccess(doc);
		    }else if(topic.equalsIgnoreCase("29")){
			handleDeleteFiles(doc);
		    }else if(topic.equalsIgnoreCase("30")){
			handleFileUpdate(doc);
		    }else if(topic.equalsIgnoreCase("19")){
			String content=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE);
			// Topic "19" passes the envelope text to finishSession. The event carries the whole
			// document's string form.
			SessionTable.finishSession(content);
			Events.fireOrQueue(EventType.XFERENDED, doc.toString());
		    }else if(topic.equalsIgnoreCase("20")){
			String senderId=doc.getText("/"+ProtocolKeys.SENDER_ID);
			String subDirectory=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.SUB_DIRECTORY);
			// The description arrives base64-encoded and is decoded before storing.
			String description=CryptoUtil.base64DecodeString(doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.DESCRIPTION));
			String token=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.MESSAGE_ID);
			String parentId=null;
			try{
			    parentId=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.PARENT_ID);
			}catch(Exception e){
			}
			// As in handleProxySpace, a message is inserted only when nothing is stored yet for
			// the token. Its time comes from TIMESTAMP if that parses, otherwise from the local
			// clock.
			if(SessionManager.getInstance().getSummary(token).isEmpty()){
			    long time=new Date().getTime();
			    try{
				time=Long.parseLong(doc.getText("/"+ProtocolKeys.TIMESTAMP));
			    }catch(Exception e){
			    }
			    SessionManager.getInstance().insertMessage(parentId, token, senderId, subDirectory, description, (byte)0, time);
			}
		    }else if(topic.equalsIgnoreCase("21")){
			String content=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE);
			Events.fireOrQueue(EventType.ACCOUNTDEACTIVATED, content);
		    }else if(topic.equalsIgnoreCase("16")){
			// The rule task runs synchronously on the thread handling this message.
			new RuleProcessTask().run();
		    }else if(topic.equalsIgnoreCase("22")){
			String content=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE);
			// Logout happens before the event, so listeners see the session already logged out.
			SessionManager.getInstance().logout();
			Events.fireOrQueue(EventType.FORCELOGOUT, content);
		    }else if(topic.equalsIgnoreCase("23")){
			SessionManager.getInstance().reconnect();
		    }else if(topic.equalsIgnoreCase("24")){
			try{
			    String mesgId=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.MESSAGE_ID);
			    String replyTo=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.REPLY_TO);
			    // Topic "24" replies with topic "25" carrying the message details converted to
			    // XML.
			    SessionManager.getInstance().sendMessage(replyTo, "25", SessionManager.mapToXml(SessionManager.getInstance().getDetails(mesgId)));
			}catch(Exception e){
			}
		    }else if(topic.equalsIgnoreCase("26")){
			try{
			    String mesgId=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.MESSAGE_ID);
			    doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.REPLY_TO);
			    // Topic "26" saves the name, date and description given for the message.
			    SessionManager.getInstance().saveSpaceInfo(mesgId,
				    doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.FILE_NAME),
				    doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.DATE),
				    doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.DESCRIPTION));
			}catch(Exception e){
			}
		    }else if(topic.equalsIgnoreCase("27")){
			try{
			    String mesgId=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.MESSAGE_ID);
			    String replyTo=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.REPLY_TO);
			    StringBuilder builder=new StringBuilder();
			    builder.append(SessionManager.getInstance().describeSpace(mesgId));
			    // Topic "27" builds the same reply as "13" but sends it with topic "28" and
			    // records no acknowledgement.
			    SessionManager.getInstance().sendMessage(replyTo, "28", builder.toString());
			}catch(Exception e){
			}
		    }else if(topic.equalsIgnoreCase("31")){
			// The private cloud is reset before logout, and the event carries fixed text.
			PrivateCloud.resetCloud();
			SessionManager.getInstance().logout();
			Events.fireOrQueue(EventType.FORCELOGOUT, "Private Cloud Access Removed");
		    }else if(topic.equalsIgnoreCase("32")){
			try{
			    String senderId=doc.getText("/"+ProtocolKeys.SENDER_ID);
			    String senderDevice=doc.getText("/"+ProtocolKeys.DEVICE_ID);
			    String mesgId=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.MESSAGE_ID);
			    // Topic "32" maps the message id to the sender and device.
			    SessionManager.getInstance().putRecord(mesgId, senderId, senderDevice);
			}catch(Exception e){
			}
		    }else if(topic.equalsIgnoreCase("34")){
			try{
			    String contactId=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.CONTACT_ID);
			    // The device id comes from the stored contact. An unknown contact makes the lookup
			    // fail, and that failure is swallowed.
			    ContactManager.getInstance().removeContact(contactId, (String) ContactManager.getInstance().findContact(contactId).get(ProtocolKeys.deviceId));
			}catch(Exception e){
			}
		    }else if(topic.equalsIgnoreCase("33")){
			try{
			    String senderId=doc.getText("/"+ProtocolKeys.SENDER_ID);
			    String senderDevice=doc.getText("/"+ProtocolKeys.DEVICE_ID);
			    String mesgId=doc.getText("/"+ProtocolKeys.OUTGOING_ENVELOPE+"/"+ProtocolKeys.MESSAGE_ID);
			    SessionManager session=SessionManager.getInstance();
			    StringBuilder builder=new StringBuilder();
			    builder.append(SessionManager.openTag(ProtocolKeys.SUMMARY_ENVELOPE));
			    builder.append(session.describeSpace(mesgId));
			    builder.append(SessionManager.closeTag(ProtocolKeys.SUMMARY_ENVELOPE));
			    // Unlike "13", the description is wrapped in SUMMARY_ENVELOPE and sent by
			    // sendRequest to the sender's own device rather than to REPLY_TO.
			    session.sendRequest(senderId, senderDevice, "1", builder.toString());
			}catch(Exception e){
			}
		    }
		}catch(Throwable e){
		}
	    }
}
