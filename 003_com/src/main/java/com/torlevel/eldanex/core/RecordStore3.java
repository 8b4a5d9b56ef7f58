package com.torlevel.eldanex.core;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

/*
 * Keeps message records in an in-memory xml document
 */
public final class RecordStore3 {

	public final static RecordStore3 INSTANCE = new RecordStore3();
	
	AtomicBoolean running = new AtomicBoolean(false);
	
	private XmlDocument xml;
	private static ExecutorService executor ;
	
	
	public RecordStore3(){
		try{
			xml= new XmlDocument();
		}catch(Exception e){e.printStackTrace();}
		executor = Executors.newFixedThreadPool(1);
	}
	
	public static void shutdown(){
		try{executor.shutdownNow();}catch(Exception e){}
	}
	
	@SuppressWarnings("rawtypes")
	public final Map addRecord(final String toDeviceOrUserId,final String fromDeviceId,
			String cdata,File filePath){
		new GmtClock();
		long gmt = GmtClock.currentGmtMillis();
		return buildRecord(this.computeId(toDeviceOrUserId), gmt, toDeviceOrUserId, fromDeviceId,
				cdata, (byte)1,filePath);
	}
	//must exist in search path
	@SuppressWarnings("rawtypes")
	public final Map buildRecord(long idValue,long indexValue,final String deviceIdTo,final String deviceIdFrom,
				String cdata,final byte inOrOut, File filePath){
		String mid = Long.toString(idValue);
		String indexText = Long.toString(indexValue);
		String path = this.buildIdPath(indexText);
		@SuppressWarnings("unchecked")
		Map<String,String> existing = this.xml.getChildValues(path);
		if(!existing.isEmpty()) return existing;
		//else message does not exist so add it
		@SuppressWarnings("unchecked")
		Map<String,String> values =  new HashMap<String,String>();
		final long currentGmt = Calendar.getInstance().getTime().getTime();
		values.put(ProtocolKeys.messageId, mid);
		values.put(MessageFieldNames.index, indexText);
		values.put(ProtocolKeys.deviceIdTo, deviceIdTo);
		values.put(ProtocolKeys.fromId, deviceIdFrom);
		values.put(ProtocolKeys.toId, deviceIdTo);
		values.put(ProtocolKeys.deviceIdFrom, deviceIdFrom);
		cdata = (cdata==null||cdata.isEmpty())?"":cdata;
		values.put(MessageFieldNames.cdata,cdata);
		values.put(MessageFieldNames.timestamp, Long.toString(currentGmt));
		values.put(MessageFieldNames.direction, Byte.toString(inOrOut));
		values.put(MessageFieldNames.hasFile, Byte.toString(filePath==null?(byte)0:(byte)1));
		if(inOrOut==1){
			values.put(MessageFieldNames.status, MessageFieldNames.statusInitial);
			values.put(MessageFieldNames.readFlag, Boolean.TRUE.toString());
		}
		Node parent =	this.xml.ensureNode(this.buildPath(deviceIdTo,deviceIdFrom)+
				"/"+ ((inOrOut==(byte)0)?"IN":"OUT"));
		Node n= this.xml.createChild(parent, MessageFieldNames.record);
		for(String k: values.keySet()){
			xml.addCdataChild(n,k,values.get(k).toString());
		}
		if(inOrOut==(byte)0){
			try{
				StringBuilder payload = new StringBuilder();
				payload.append(SessionManager.xmlElement(ProtocolKeys.messageId, mid));
				payload.append(SessionManager.xmlElement(MessageFieldNames.index, indexText));
				payload.append(SessionManager.xmlElement("INDEX", indexText));
				try{
					SessionManager.getInstance().sendRequest(
							deviceIdTo, deviceIdFrom, "71", payload.toString());
				}catch(Exception d){d.printStackTrace();}
				
			}catch(Exception e){}
		}else{
			startAsync(deviceIdTo,deviceIdFrom);
		}
		return values;
	}
	
	public final void startAsync(final String deviceId,final String uid){
		if(!running.compareAndSet(false, true)) return;
		SenderThread sender = new SenderThread(this,deviceId, uid);
		sender.start();
	}
	
	public final Map acknowledge(final String indexId, boolean send){
		final String path = this.buildIdPath(indexId);
		@SuppressWarnings("unchecked")
		Node n = this.xml.selectNode(path);
		this.xml.setChildText(n, MessageFieldNames.readFlag, Boolean.toString(true));
		@SuppressWarnings("unchecked")
		final Map<String,String> values = this.xml.getChildValues(path);
		//check if this is in the sent box
		if(values.get(MessageFieldNames.box).equalsIgnoreCase(MessageFieldNames.outbox)){
			this.xml.setChildText(n,MessageFieldNames.status,MessageFieldNames.statusAcknowledged);
			values.put(MessageFieldNames.status, MessageFieldNames.statusAcknowledged);
			Events.fireOrQueue(EventType.MESSAGE, values);
		}
		return this.xml.getChildValues(path);
	}
	
	public final void acknowledgeById(long id,final String deviceIdTo,
				final String deviceIdFrom){
		final String path = this.buildIdPath(Long.toString(id));
		@SuppressWarnings("unchecked")
		final Node n = this.xml.selectNode(path);
		this.xml.setChildText(n, MessageFieldNames.status, MessageFieldNames.statusAcknowledged);
		startAsync(deviceIdTo,deviceIdFrom);
	}
	
	//returns list of messages which have matching states.
	@SuppressWarnings("rawtypes")
	public final List findRecords(final String deviceIdTo,
				final String deviceIdFrom,final String status ){
		List messages= new LinkedList();
		StringBuilder pathBuilder = new StringBuilder();
		String path = pathBuilder.append(buildPath(deviceIdTo,deviceIdFrom)).append("/")
				.append(MessageFieldNames.outbox).append("//").append(MessageFieldNames.record)
				.append("[./").append(MessageFieldNames.status).append("='").append(status).append("']").toString();
		List<Node> l= this.xml.selectElements(path);
		for(Node n:l){
			messages.add(xml.getChildValuesOf(n));
		}
		return messages;
	}
	
	//compute id to be used
	public final long computeId(final String toDeviceOrUserId){
		TreeSet set = new TreeSet();
		set.add(SessionManager.getInstance().getUserId());
		set.add(toDeviceOrUserId);
		StringBuilder sb= new StringBuilder();
		for(String s:(Set<String>)set){
			sb.append(s);
		}
		UUID idd= UUID.nameUUIDFromBytes(sb.toString().getBytes());
		return idd.toString().hashCode();
	}
	
	private static String buildIdPath(final String index){
		StringBuilder path = new StringBuilder();
		path.append("//").append(MessageFieldNames.record).append("[./")
		.append(MessageFieldNames.index).append("='").append(index).append("']");
		
		return path.toString();
	}
	
	private static String buildPath(final String deviceIdTo, final String deviceIdFrom){
		StringBuilder builder = new StringBuilder();
		builder.append("/").append(deviceIdTo).append(deviceIdFrom);
		return builder.toString();
	}
}
