/*
 * Runnable that hands one request document to MessageHandler.handleMessage and swallows any
 * Throwable it raises.
 */
package com.torlevel.eldanex.core;

final class SendTask implements Runnable
{
	private XmlDocument request;
	
	SendTask(XmlDocument request) {
		super();
		
		this.request = request;
	}
	
	@Override
	public final void run() {
		try {
			MessageHandler.handleMessage(request);
		}
		catch (Throwable t) {
			
		}
	}
}
