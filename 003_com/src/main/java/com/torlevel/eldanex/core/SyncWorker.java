package com.torlevel.eldanex.core;

final class SyncWorker extends Thread {
	
	private XmlDocument xml;
	private String key;
	
	SyncWorker(String account, String device, XmlDocument xml, String key){
		super();
		this.xml = xml;
		this.key = key;
	}
	
	@Override
	public final void run(){
		try{
			new SyncRunner(xml);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			SyncRunner.runningKeys.remove(key);
		}
	}
}
