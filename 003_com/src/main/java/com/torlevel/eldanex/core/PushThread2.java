/*
 * Long-poll loop that posts client id, user, device and poll settings to the push url, signed with
 * a secret derived from the client id. Responses whose status is not "18" go to
 * MessageHandler.dispatch. Failures raise the delay, and after more than two in a row the loop
 * reports OFFLINE once. The next success reconnects the session and reports ONLINE. Interruption
 * or cancel ends the loop, which then fires OFFLINE.
 */
package com.torlevel.eldanex.core;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PushThread2 extends Thread
{
	private AtomicBoolean running = new AtomicBoolean(true);
	private int backoffMillis = 10000, failures = 0, maxFailures = 2;
	private final String url, secret;
	private Map params = new HashMap();
	private boolean lpEnabled = true, offline = false;
	
	public PushThread2(String u, String clientId) {
		SessionManager.getInstance();
		secret = SessionManager.deriveSecret(clientId);
		url = u;
		
		params.put(Tags.PUSH_CLIENT_ID, clientId);
		params.put(Tags.FROM_USER, SessionManager.getInstance().getUserId());
		params.put(Tags.FROM_CLIENT, SessionManager.getInstance().getDeviceId());
		params.put(Tags.LONG_POLL, Boolean.toString(lpEnabled));
		params.put(Tags.POLL_TIMEOUT, Integer.toString(32500));
	}
	
	@Override
	public final void run() {
		Events.fireOrQueue(EventType.CONNECTIONSTATUSCHANGED, "ONLINE");
		
		String respXml = null;
		// While the session is offline, the loop only sleeps for 60 s per check and posts nothing.
		while (running.get()) {
			// wait while the session is offline
			if (!SessionManager.getInstance().isOnline()) {
				try {
					Thread.sleep(60000);
				}
				catch (Exception e2) {
					this.offline = true;
					running.set(false);
					break;
				}
				continue;
			}
			try {
				respXml = HttpClient.postBytes(url, params, SessionManager.getInstance().getUserId(), secret);
				
				XmlDocument dom = new XmlDocument(respXml);
				String code;
				// A status of "18" is treated as nothing to dispatch and leaves backoffMillis
				// unchanged.
				if ((code = dom.getText("/" + Tags.STATUS)).equalsIgnoreCase("18")) {
					// nothing to dispatch
				}
				else {
					MessageHandler.dispatch(dom);
					backoffMillis = 10000;
				}
				
				// reset fail count on success
				failures = 0;
				// offline is set only by failures, so this reconnect and ONLINE event happen once,
				// on the first success after them.
				if (offline) {
					offline = false;
					SessionManager.getInstance().reconnect();
					Events.fireLater(EventType.CONNECTIONSTATUSCHANGED, "ONLINE");
				}
				// A successful poll loops straight into the next request, with no sleep.
				continue;
			}
			catch (InterruptedException e0) {
				this.offline = true;
				running.set(false);
				break;
			}
			catch (Throwable e1) {
				// The third consecutive failure and any after it report OFFLINE, but only if not
				// already offline, and use the longer 60000 base.
				failures++;
				if (failures > maxFailures) {
				    if (!this.offline) {
				        this.offline = true;
						Events.fireOrQueue(EventType.CONNECTIONSTATUSCHANGED, "OFFLINE");
					}
					
					backoffMillis = 60000;
				}
				else {
					backoffMillis = 15000;
				}
			}

			// Since failures set the base to 15000 or 60000, failures one and two sleep 25000 ms,
			// and later failures sleep 70000 capped to 30000 ms.
			try {
				if (backoffMillis < 15000) {
					backoffMillis += 2000;
					backoffMillis = Math.min(backoffMillis, 15000);
				}
				else {
					backoffMillis += 10000;
					backoffMillis = Math.min(backoffMillis, 30000);
				}
				Thread.sleep(backoffMillis);
			}
			catch (Exception e2) {
				this.offline = true;
				running.set(false);
				break;
			}
		}
		// if exits sets conn state
		Events.fireOrQueue(EventType.CONNECTIONSTATUSCHANGED, "OFFLINE");
	}
	
	/**
	 * Only sets flags: a request or sleep already in progress finishes first, and then the loop
	 * exits and fires OFFLINE.
	 */
	public final void cancel() {
		try {
	        offline = true;
			running.set(false);
		}
		catch (Exception e) {

		}
	}
}
