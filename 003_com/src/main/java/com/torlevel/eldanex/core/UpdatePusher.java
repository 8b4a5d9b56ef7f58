package com.torlevel.eldanex.core;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

final class UpdatePusher {
	
	private static UpdatePusher instance;
	
	/**
	 * Push updates out to all online contacts
	 */
	public static void pushAll(){
		if(instance==null)
			instance = new UpdatePusher();
		instance.dispatchEntries(ContactManager.getInstance().getContacts());
	}
	
	public static void pushAccount(String groupId){
		if(instance==null)
			instance = new UpdatePusher();
		instance.dispatchEntries(ContactManager.getInstance().getContactsByGroup(groupId));
	}
	
	public static void pushEntries(Collection entries){
		if(instance==null)
			instance = new UpdatePusher();
		instance.dispatchEntries(entries);
	}
	
	private void dispatchEntries(Collection entries){
		try{
			Iterator it = entries.iterator();
			String account;
			String device;
	
			Map entry;
			while(it.hasNext()){
				try{
					entry = (Map)it.next();
					account = (String)entry.get(ProtocolKeys.accountKey);
					device = (String)entry.get(ProtocolKeys.deviceKey);
					if(account.equalsIgnoreCase("support@vendor.example") 
					|| (device.equalsIgnoreCase(SessionManager.getInstance().getDeviceId()) && account.equalsIgnoreCase(SessionManager.getInstance().getUserId())))
						continue;
					
					synchronized(inFlight){
						if(inFlight.contains(pendingKey(account, device)))
							continue;
						inFlight.add(pendingKey(account, device));
					}
					
					if(ContactManager.getInstance().isConnected(account, device)){
						new PushThread(this, account, device).start();
					}
				}catch(Exception e){
				}
			}
		}catch(Exception e){
		}
	}
	
	Collection inFlight = Collections.synchronizedCollection(new HashSet());
	
	static String pendingKey(String account, String device){
		return account+"#"+device;
	}
	
	private UpdatePusher(){
		super();
	}	
}
