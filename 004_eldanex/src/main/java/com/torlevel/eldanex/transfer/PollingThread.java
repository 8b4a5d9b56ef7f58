package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives the user's queued messages: POSTs the user id to /backend/x/gm with the headers
 * QUEUE (the user id) and LP (long poll), packed with the key UUID.nameUUIDFromBytes(user id).
 * The answer is one message document (TOPIC, FROM, TO, content); TOPIC 18 means no message.
 */
public final class PollingThread extends Thread {
	
	private String url;
	private Map params;
	private AtomicBoolean running;
	private int retryDelay;
	private boolean longPoll;
	
	private long lastActivity;
	private long activityTimeout;
	private long lastRefresh;
	private long refreshInterval;
	private static long lastDailyTask = System.currentTimeMillis();
	
	private boolean offline;
	private String userId;
	private String clientKey;
	public PollingThread(String userId) {
		this.running = new AtomicBoolean(true);
		this.params = new HashMap();
		this.retryDelay = 2000;
		this.longPoll = false;
		this.lastActivity = System.currentTimeMillis();
		activityTimeout = 120000L;
		this.lastRefresh = System.currentTimeMillis();
		this.refreshInterval = 600000L;
		
		this.offline = false;
		this.userId = userId;
		clientKey = UUID.nameUUIDFromBytes(userId.getBytes()).toString();
		
		this.url = "http://www.fileshare.example/backend/x/gm";
		params.put("QUEUE", userId);
		EldanexClient.getInstance().log("MC.Q:", LogLevel.INFO);
	}
	
	public final void run() {
		while (this.running.get()) {
			String json;
			try {
				params.put("LP", Boolean.toString(longPoll));
				
				json = HttpTransport.postData(this.url, params, this.userId, clientKey);
				XmlDocument message = new XmlDocument(json);
				String fromUser = message.getText("/FROM");
				String topic = message.getText("/TOPIC");
				// the server's own messages (web drop, topic 11) come from the user's own id
				if (fromUser.equalsIgnoreCase(this.userId) || EldanexClient.getInstance().isContact(fromUser)) {
					if (! topic.equalsIgnoreCase("18")) {
						HttpTransfer.handleMessage(message);
						this.lastActivity = System.currentTimeMillis(); 							
						longPoll = true;
						retryDelay = 2000;
						continue;
					} else {
						longPoll  = false;
						backoff();
					}
				} else {
					longPoll = false;
					backoff();			
				}
				if (System.currentTimeMillis() - this.lastActivity >= this.activityTimeout) {
					EldanexClient.getInstance().sendSpaceListsToOnline();
					this.lastActivity = System.currentTimeMillis();
				}
				if (System.currentTimeMillis() - this.lastRefresh >= this.refreshInterval) {
					EldanexClient.getInstance().startHeartbeat();
					this.lastRefresh = System.currentTimeMillis();
				}
				
				if (System.currentTimeMillis() - this.lastDailyTask >= 86400000L) {
					EldanexClient.getInstance().reconnect();
					EldanexClient.getInstance().fireEvent(EventType.SPACECHANGED, Byte.valueOf((byte) 1));
					this.lastDailyTask = System.currentTimeMillis();
				}
				
				// back online after a failed receive
				if (this.offline) {
					EldanexClient.getInstance().reconnect();
					EldanexClient.getInstance().fireEvent(EventType.CONNECTIONSTATUSCHANGED, "ONLINE");
					this.offline = false;
				}
				
			} catch (InterruptedException ie) {
				EldanexClient.getInstance().log("MC.interrupted.exiting:"+ie.getMessage(), LogLevel.SEVERE);
				this.running.set(false);
				break;
			} catch (Throwable t) {
				EldanexClient.getInstance().log("MC.receive error:"+t.getMessage(), LogLevel.SEVERE);
				if (!this.offline) {
					EldanexClient.getInstance().fireEvent(EventType.CONNECTIONSTATUSCHANGED, "OFFLINE");
					this.offline = true;
				}
				this.retryDelay = 60000;
				try {
					backoff();
				} catch (Exception e1) {
					
				}
			}
			
		}
		EldanexClient.getInstance().fireEvent(EventType.CONNECTIONSTATUSCHANGED, "OFFLINE");
	}
	
	// grows the delay by 2s up to 15s, then by 10s up to 30s, and sleeps
	private void backoff() throws InterruptedException {
		if (this.retryDelay < 15000) {
			this.retryDelay = Math.min(this.retryDelay + 2000, 15000);
		} else {
			this.retryDelay = Math.min(this.retryDelay + 10000, 30000);
		}
		sleep((this.retryDelay));
	}
	
	public final void shutdown() {
		try {
			this.running.set(false);
			this.interrupt();
		} catch (Exception e) {
			
		}
	}
}
