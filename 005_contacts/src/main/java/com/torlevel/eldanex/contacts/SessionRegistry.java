/*
 * Tracks transfer sessions in a shared concurrent map keyed by transfer id, so the connect request
 * and the receive request for one transfer reach the same Session. Each handler copies the request
 * parameters, adds the caller's address, finds or creates the session and hands the request to it.
 * If that throws or leaves the session unconnected, an alert is sent via sendAlert and the entry
 * is dropped. closeAll alerts both sides of every session and closes it, and buildReport renders
 * the sessions as an HTML fieldset.
 */
package com.torlevel.eldanex.contacts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionRegistry {

	private static final Map sessions;

	static {
		sessions = new ConcurrentHashMap();
	}

	public static String buildReport() {
		StringBuilder sb = new StringBuilder();
		sb.append("<fieldset>").append(
				"<legend>FXFERS.SVR." + sessions.size()).append("</legend>");

		Iterator iter = sessions.values().iterator();
		Session session;
		// A session whose toString throws is skipped, so the report still completes.
		while (iter.hasNext()) {
			try {
				session = (Session) iter.next();
				sb.append(session.toString()).append("<br>");
			} catch (Exception e) {
			}
		}
		sb.append("</fieldset>");
		return sb.toString();
	}

	public static void handleConnect(Request request, Response response) {
		String sessionId = null;

		Map params = null;
		
		try {
			// Build session entry
			params = new HashMap();
			params.putAll(request.params);
			// SCLI copies the client value and SIP holds the caller's address; handleReceive adds
			// RIP instead of these two keys.
			params.put("SCLI", params.get(Keys.CLIENT));
			params.put("SIP", request.getRemoteAddress());

			// Uniquely identifies session
			sessionId = (String) params.get(Keys.TRANSFER_ID);

			// A missing transfer id makes this ConcurrentHashMap lookup throw, which leads to the
			// alert path below.
			Session session = (Session) sessions.get(params.get(Keys.TRANSFER_ID));
			if (session == null) {
				Session created = new Session();
				// putIfAbsent returns the session another thread stored first, so concurrent
				// requests for one id share a single Session; null means the new one was stored.
				session = (Session) ((ConcurrentHashMap) sessions).putIfAbsent(params.get(Keys.TRANSFER_ID), created);
				if (session == null) {
					session = created;
				}
			}

			session.connect(request, response, params);

			// Returning without an error is not enough: a session left unconnected is treated as a
			// failure and goes to the catch.
			if (!session.connected) {
				throw new Exception();
			}
		} catch (Exception e) {
			// The alert goes out before the removal, so it is still sent when sessionId is null
			// and removeSession throws.
			try {
				// Send alert
				sendAlert(request.getParam(Keys.SENDER_DIR),
						request.getParam(Keys.SENDER_FILE_ID),
						request.getParam(Keys.TRANSFER_ID));

				// Drop the session on error.
				removeSession(sessionId);
			} catch (Exception innerException) { // Swallow
			}
		}
	}

	public static void handleReceive(Request request, Response response) {
		String sessionId = null;

		Map params = null;
		
		try {
			// Build session entry
			params = new HashMap();
			params.putAll(request.params);
			params.put("RIP", request.getRemoteAddress());

			// Uniquely identifies session
			sessionId = (String) params.get(Keys.TRANSFER_ID);

			Session session = (Session) sessions.get(params.get(Keys.TRANSFER_ID));
			if (session == null) {
				Session created = new Session();
				session = (Session) ((ConcurrentHashMap) sessions).putIfAbsent(params.get(Keys.TRANSFER_ID), created);
				if (session == null) {
					session = created;
				}
			}

			session.receive(request, response, params);

			if (!session.connected) {
				throw new Exception();
			}
		} catch (Exception e) {
			// Same flow as handleConnect, but the alert goes to the receiver's directory and file
			// instead of the sender's.
			try {
				// Send alert
				sendAlert(request.getParam(Keys.RECEIVER_DIR),
						request.getParam(Keys.RECEIVER_FILE_ID),
						request.getParam(Keys.TRANSFER_ID));

				// Drop the session on error.
				removeSession(sessionId);
			} catch (Exception innerException) { // Swallow
			}
		}
	}

	public static void removeSession(String sessionId) {
		sessions.remove(sessionId);
	}

	/**
	 * Each session gets its own try, so one failing alert or close does not stop the rest;
	 * receiver keys are read from secondary and sender keys from primary.
	 */
	public static synchronized void closeAll() {
		Iterator iterator = sessions.values().iterator();
		while (iterator.hasNext()) {
			try {
				Session session = (Session) iterator.next();
				
				// Send notifications
				sendAlert(session.secondary.getParam(Keys.RECEIVER_DIR),
						session.secondary.getParam(Keys.RECEIVER_FILE_ID),
						session.secondary.getParam(Keys.TRANSFER_ID));
				sendAlert(session.primary.getParam(Keys.SENDER_DIR),
						session.primary.getParam(Keys.SENDER_FILE_ID),
						session.primary.getParam(Keys.TRANSFER_ID));

				session.close();
			} catch (Exception e) { // Swallow
			}
		}
	}

	/**
	 * Every failure here is swallowed, so callers never see an alert error. The message carries
	 * the host from getHost and a fixed "19" argument, and it goes to the target named by the
	 * session key built from dir and fileId.
	 */
	private static void sendAlert(String dir, String fileId, String jobId) {
		try {
			String sessionKey = Log.buildSessionKey(dir, fileId);
			String timeStamp = Log.getContext().getHost();
			String msg = Log.buildMessage("Eldanex",
					timeStamp,
					dir,
					fileId,
					"19",
					jobId);
			Messenger.getInstance().forTarget(sessionKey).send(Packet.create(msg, Log.getSignature(sessionKey)));
		} catch (Exception innerException) { // Swallow
		}
	}
}
