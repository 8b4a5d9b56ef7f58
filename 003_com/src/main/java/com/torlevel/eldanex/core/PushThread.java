package com.torlevel.eldanex.core;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class PushThread extends Thread {
	
	private UpdatePusher owner;
	private String account;
	private String device;
	
	
	PushThread(UpdatePusher owner, String account, String device){
		super();
		this.owner = owner;
		this.account = account;
		this.device = device;
	}
	
	@Override
	public final void run(){
		final String key = device;
		final String rKey = account;
		final UpdatePusher owner = this.owner;
		
		final long t1 = System.currentTimeMillis();
		try{
			if(rKey.equalsIgnoreCase(SessionManager.getInstance().getUserId()) && key.equalsIgnoreCase(SessionManager.getInstance().getDeviceId()))
				return;
			
			//if there is data to send, then do so
			if(!TransferManager.isReceiving(key)){
				List items = SessionManager.getInstance().findIdsByName(rKey, key, SessionManager.getDeliveredSpaceTypes());
				if(!items.isEmpty()){
					boolean send = false;
					StringBuilder b = new StringBuilder();
					b.append(ProtocolKeys.batchOpen);
					int maxFiles = 1000;
					int spaceCount = 0;
					int msgCount = 0;						
					
					int fileCount = 0;
					int totalFiles = 0;
					Map m;
					byte type;
					boolean include;
					Iterator it = items.iterator();
					List files;
					Map attrs;
					Iterator it2;
					String key2;
					List recs;
					Map rec;

					while(it.hasNext()){
						m = (Map)it.next();
						type = Byte.parseByte((String)m.get(ProtocolKeys.type));
						//if the entry does not belong to the logged in user 
						include = true;
						
						if(!((String)m.get(ProtocolKeys.owner)).equalsIgnoreCase(SessionManager.getInstance().getUserId())){
							include = false;
							if(type==4){
								//check attributes of space for 2 way sync flag
								try{
									Map map = SessionManager.getInstance().getDetails((String)m.get(ProtocolKeys.recordId));
									include = ((String)map.get("SYNCTWOWAY")).equals("true");
								}catch(Exception e){
									
								}
							}
						}
						if(!include)
							continue;
	
						fileCount = 0;
						if(type==4)
							spaceCount++;
						else
							msgCount++;
							
						StringBuilder b2 = new StringBuilder();
						files = SessionManager.getInstance().removeMissingFiles((String)m.get(ProtocolKeys.recordId), SessionManager.getInstance().listPage((String)m.get(ProtocolKeys.recordId), account, device, 1000));
						if(!files.isEmpty()){
							b2.append(ProtocolKeys.filesOpen);
							it2 = files.iterator();
							while(it2.hasNext()){
								attrs = (Map)it2.next();
								//only send the files if they exist in the device sent from
								final File f = new File((String)attrs.get(ProtocolKeys.uri));
								if(!f.exists()){
									continue;
								}
								
								b2.append(ProtocolKeys.fileOpen);
								
								Iterator keys2 = attrs.keySet().iterator();
								while(keys2.hasNext()){
									key2 = (String)keys2.next();
									if(!key2.equalsIgnoreCase(ProtocolKeys.uri) && !key2.equalsIgnoreCase(ProtocolKeys.uriId) && !key2.equalsIgnoreCase(ProtocolKeys.contentHash)){
										b2.append(SessionManager.xmlElement(key2, (String)attrs.get(key2)));
									}
								}
								b2.append(ProtocolKeys.fileClose);
								
								maxFiles--;
								totalFiles++;
								fileCount++;
								if(maxFiles<=0)
									break;
							}
							b2.append(ProtocolKeys.filesClose);
						}
						send = true;
						
						b.append(ProtocolKeys.entryOpen);
								
						b.append(SessionManager.xmlElement(ProtocolKeys.subject, (String)m.get(ProtocolKeys.subject)));						
						b.append(SessionManager.openTag(ProtocolKeys.description)).append("<![CDATA[").append(StreamUtils.base64Encode(((String)m.get(ProtocolKeys.description)).getBytes())).append("]]>").append(SessionManager.closeTag(ProtocolKeys.description));
						b.append(SessionManager.xmlElement(ProtocolKeys.recordId, (String)m.get(ProtocolKeys.recordId)));
						b.append(SessionManager.xmlElement(ProtocolKeys.owner, (String)m.get(ProtocolKeys.owner)));
						b.append(SessionManager.xmlElement(ProtocolKeys.type, (String)m.get(ProtocolKeys.type)));
						b.append(SessionManager.xmlElement(ProtocolKeys.created, (String)m.get(ProtocolKeys.created)));
						if(m.get(ProtocolKeys.parentSpaceId)!=null && !((String)m.get(ProtocolKeys.parentSpaceId)).isEmpty())
							b.append(SessionManager.xmlElement(ProtocolKeys.parentSpaceId, (String)m.get(ProtocolKeys.parentSpaceId)));
									
						if(fileCount>0){
							b.append(b2.toString());
						}
						
						if(type!=8 && type!=6){
							Map map = SessionManager.getInstance().getDetails((String)m.get(ProtocolKeys.recordId));
							b.append(ProtocolKeys.metaOpen);
							Iterator it3 = map.keySet().iterator();
							while(it3.hasNext()){
								try{
									key2 = (String)it3.next();
									if(!key2.equalsIgnoreCase(ProtocolKeys.count))
										b.append(SessionManager.xmlElement(key2, (String)map.get(key2)));
								}catch(Exception e){
									
								}
							}
							b.append(ProtocolKeys.metaClose);
						}
						if(((String)m.get(ProtocolKeys.owner)).equalsIgnoreCase(SessionManager.getInstance().getUserId())){
							b.append(ProtocolKeys.recipientsOpen);
							//add in recipients
							recs = SessionManager.getInstance().listRecords((String)m.get(ProtocolKeys.recordId));
							Iterator it3 = recs.iterator();
							while(it3.hasNext()){
								rec = (Map)it3.next();
								b.append(ProtocolKeys.recipientOpen);
								try{
									Iterator it4 = rec.keySet().iterator();
									while(it4.hasNext()){
										key2 = (String)it4.next();
										b.append(SessionManager.xmlElement(key2, (String)rec.get(key2)));
									}	
								}catch(Exception e){
									
								}
								b.append(ProtocolKeys.recipientClose);
							}
							b.append(ProtocolKeys.recipientsClose);
						}
						b.append(ProtocolKeys.entryClose);						
						
						if(fileCount==0 && type==4)
							SessionManager.getInstance().setStatus((String)m.get(ProtocolKeys.recordId), account, device);	
						
						if(maxFiles<=0)
							break;
					}
					b.append(ProtocolKeys.batchClose);
					//nothing to send when the batch only holds spaces without files
					if(msgCount==0 && spaceCount>0 && totalFiles==0)
						send = false;
					if(send)
						SessionManager.getInstance().sendRequest(rKey, key, "1", b.toString());
				}
			}
			SessionManager.getInstance().startSync();
			if(!TransferManager.isSending(key)){
				if(SessionManager.getInstance().exists2(rKey, key))				
					TransferManager.startPendingReceive(rKey, key);
				else
					Log.log("no next pending receive:"+rKey+"#"+key, LogLevel.INFO);
			}else{
				Log.log("receive in progress so not receiving from:"+rKey+"#"+key, LogLevel.DEBUG);
			}
		}catch(Exception e){
			Log.log("EXPN.pushing updates:"+rKey+"#"+key+", err:"+e.getMessage(), LogLevel.ERROR);
		}finally{
			synchronized(owner.inFlight){
				owner.inFlight.remove(UpdatePusher.pendingKey(rKey, key));
			}
		}
	}
}
