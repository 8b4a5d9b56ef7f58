/*
 * Repeatedly pulls messages for this session's queue from the backend and dispatches them, and
 * also runs timed service tasks. While running is set and the service is active, each pass posts
 * the queue key with a long-poll flag and parses the reply. Messages from linked contacts go to
 * HttpMessenger and the loop restarts at once in long-poll mode. Any other reply switches to short
 * polling and sleeps in backoff, then the timed tasks run and a prior offline state is cleared.
 * Errors mark the poller offline and wait longer.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Poller extends Thread {
	
	private String url;
	private Map params;
	private AtomicBoolean running;
	/**
	 * Sleep length in ms for the next backoff; reset to 2000 after each dispatched message and set
	 * to 60000 after an error.
	 */
	private int retryDelay;
	private boolean longPoll;
	
	private long lastActivity;
	private long activityTimeout;
	private long lastRefresh;
	private long refreshInterval;
	/**
	 * Static, so these daily and two-hour timers are shared by every Poller and start counting
	 * when the class loads, not when a poller is created.
	 */
	private static long lastDailyTask = System.currentTimeMillis();
	private static long lastTwoHourTask = System.currentTimeMillis();
	
	private boolean offline;
	private String clientKey;
	public Poller() {
		this.running = new AtomicBoolean(true);
		this.params = new HashMap();
		this.retryDelay = 2000;
		this.longPoll = false;
		this.lastActivity = System.currentTimeMillis();
		activityTimeout = 120000L;
		this.lastRefresh = System.currentTimeMillis();
		this.refreshInterval = 600000L;
		
		this.offline = false;
		clientKey = EldanexService.uuidOf(EldanexService.getInstance().getSessionKey());
		
		this.url = "http://www.fileservice.example/backend/x/gm";
		params.put("QUEUE", EldanexService.getInstance().getSessionKey());
		EldanexService.getInstance().log("MC.Q:", LogLevel.INFO);
	}
	
	public final void run() {
		while (this.running.get()) {
			if (EldanexService.getInstance().isActive()) {
				String json;
				try {
					// Re-sent on each pass because longPoll is true after a dispatch and false
					// after a skipped reply.
					params.put("LP", Boolean.toString(longPoll));
					
					json = Transport.post(this.url, params, EldanexService.getInstance().getUserId(),clientKey);
					XmlDocument message = new XmlDocument(json);
					String fromUser = message.getText("/FROM");
					String topic = message.getText("/TOPIC");
					if (EldanexService.getInstance().isContactLinked(fromUser)) {
						// Topic "18" from a linked contact is not dispatched and is handled the
						// same way as a reply from an unlinked sender.
						if (! topic.equalsIgnoreCase("18")) {
							HttpMessenger.handleMessage(message);
							this.lastActivity = System.currentTimeMillis(); 							
							longPoll = true;
							retryDelay = 2000;
							// This skips the timed tasks and the offline recovery below, so they
							// run only on passes that did not dispatch a message.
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
						EldanexService.getInstance().pushUpdatesToAll();
						this.lastActivity = System.currentTimeMillis();
					}
					if (System.currentTimeMillis() - this.lastRefresh >= this.refreshInterval) {
						EldanexService.getInstance().startPingThread();
						this.lastRefresh = System.currentTimeMillis();
					}
					
					if (System.currentTimeMillis() - this.lastDailyTask >= 86400000L) {
						EldanexService.getInstance().autoLogin();
						EldanexService.getInstance().notifyEventHandler(EventType.SPACECHANGED, Byte.valueOf((byte) 1));
						this.lastDailyTask = System.currentTimeMillis();
					}
					
					if (System.currentTimeMillis() - this.lastTwoHourTask >= 7200000L) {
						EldanexService.getInstance().checkLicenseUsage(80);
						this.lastTwoHourTask = System.currentTimeMillis();
					}
					// back online after a failed receive
					if (this.offline) {
						EldanexService.getInstance().autoLogin();
						EldanexService.getInstance().notifyEventHandler(EventType.CONNECTIONSTATUSCHANGED, "ONLINE");
						this.offline = false;
					}
					
				} catch (InterruptedException ie) {
					EldanexService.getInstance().log("MC.interrupted.exiting:"+ie.getMessage(), LogLevel.SEVERE);
					this.running.set(false);
					break;
				} catch (Throwable t) {
					EldanexService.getInstance().log("MC.receive error:"+t.getMessage(), LogLevel.SEVERE);
					if (!this.offline) {
						EldanexService.getInstance().notifyEventHandler(EventType.CONNECTIONSTATUSCHANGED, "OFFLINE");
						this.offline = true;
					}
					// backoff clamps this: 60000 is already at least 15000, so min(60000 + 10000,
					// 30000) makes the sleep 30 seconds.
					this.retryDelay = 60000;
					try {
						backoff();
					} catch (Exception e1) {
						
					}
				}
			} else {
				try {
					EldanexService.getInstance().log("MC.XFER NOT ALLOWED:", LogLevel.SEVERE);
					backoff();
				} catch (Exception e) {
					
				}
			}
			
		}
		// Sent whenever the loop ends, whether or not the offline flag was already set.
		EldanexService.getInstance().notifyEventHandler(EventType.CONNECTIONSTATUSCHANGED, "OFFLINE");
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
			// The interrupt wakes a backoff sleep, so the loop sees that running is false without
			// waiting out the delay.
			this.interrupt();
		} catch (Exception e) {
			
		}
	}
}
