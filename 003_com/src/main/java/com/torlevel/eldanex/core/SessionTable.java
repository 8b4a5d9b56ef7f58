/*
 * Tracks one FileTransferThread per transaction id, so the sender's request and the receiver's
 * request for a transaction meet in a shared thread. Each handler looks up or atomically creates
 * that thread and hands over its request. On any failure, or when the thread is not completed, it
 * notifies its own peer through sendMessage and drops the entry. finishSession and refreshSessions
 * end threads, and describeSessions reports them as HTML.
 */
package com.torlevel.eldanex.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionTable {
    private static final Map sessions = new ConcurrentHashMap();

    /**
     * The legend carries the session count; an entry whose toString fails is left out.
     */
    public static String describeSessions() {
        StringBuilder sb = new StringBuilder();
        sb.append("<fieldset><legend>FXFERS.SVR.").append(sessions.size()).append("</legend>");

        Iterator it = sessions.values().iterator();

        while(it.hasNext()) {
            FileTransferThread t = (FileTransferThread)it.next();

            try {
                sb.append(t.toString()).append("<br>");
            } catch (Exception e) {
            }
        }

        sb.append("</fieldset>");
        return sb.toString();
    }

    public static void handleSipRequest(HttpRequest request, HttpResponse response) {
        String txnId = null;

        try {
            Map headers;
            (headers = new HashMap()).putAll(request.headers);
            headers.put("SCLI", headers.get(ProtocolKeys.client));
            headers.put("SIP", request.getRemoteAddress());
            txnId = (String)headers.get(ProtocolKeys.txnId);
            FileTransferThread t;
            if ((t = (FileTransferThread)sessions.get(headers.get(ProtocolKeys.txnId))) == null) {
                FileTransferThread created = new FileTransferThread();
                // When two requests race on a new id, both end up with whichever thread
                // putIfAbsent stored first, and the other new thread is discarded.
                if ((t = (FileTransferThread)((ConcurrentHashMap)sessions).putIfAbsent(headers.get(ProtocolKeys.txnId), created)) == null) {
                    t = created;
                }
            }

            t.addSender(request, response, headers);
            // Any exception, including this one when completed is still false, reaches the catch,
            // which notifies the sending peer and removes the session.
            if (!t.completed) {
                throw new Exception();
            }
        } catch (Exception ignore) {
            try {
                sendMessage(request.getHeader(ProtocolKeys.from), request.getHeader(ProtocolKeys.deviceIdFrom), request.getHeader(ProtocolKeys.txnId));
                removeSession(txnId);
            } catch (Exception suppress2) {
            }
        }

    }

    /**
     * Mirrors handleSipRequest for the receiving side: it records RIP instead of SCLI and SIP,
     * calls addReceiver, and on failure notifies the to and deviceIdTo peer.
     */
    public static void handleRipRequest(HttpRequest request, HttpResponse response) {
        String txnId = null;

        try {
            Map headers;
            (headers = new HashMap()).putAll(request.headers);
            headers.put("RIP", request.getRemoteAddress());
            txnId = (String)headers.get(ProtocolKeys.txnId);
            FileTransferThread t;
            if ((t = (FileTransferThread)sessions.get(headers.get(ProtocolKeys.txnId))) == null) {
                FileTransferThread created = new FileTransferThread();
                if ((t = (FileTransferThread)((ConcurrentHashMap)sessions).putIfAbsent(headers.get(ProtocolKeys.txnId), created)) == null) {
                    t = created;
                }
            }

            t.addReceiver(request, response, headers);
            if (!t.completed) {
                throw new Exception();
            }
        } catch (Exception suppress) {
            try {
                sendMessage(request.getHeader(ProtocolKeys.to), request.getHeader(ProtocolKeys.deviceIdTo), request.getHeader(ProtocolKeys.txnId));
                removeSession(txnId);
            } catch (Exception suppress2) {
            }
        }

    }

    /**
     * The peer reports the transfer ended: the relay thread of that transaction is finished.
     */
    public static void finishSession(String txnId) {
        FileTransferThread t = (FileTransferThread) sessions.get(txnId);
        if (t != null) {
            t.finish();
        }
        removeSession(txnId);
    }

    /**
     * ConcurrentHashMap rejects a null key, so a null txnId throws here; both request handlers
     * swallow that exception.
     */
    public static void removeSession(String txnId) {
        sessions.remove(txnId);
    }

    /**
     * synchronized only keeps two refreshes apart, since the other methods do not take this lock.
     * Each thread's two peers are notified, then the thread is finished but left in the map. A
     * failure on one thread skips its remaining steps and moves on to the next, and the weakly
     * consistent iterator tolerates concurrent removals.
     */
    public static synchronized void refreshSessions() {
        Iterator it = sessions.values().iterator();

        while(it.hasNext()) {
            FileTransferThread t = (FileTransferThread)it.next();

            try {
                sendMessage(t.destination.getHeader(ProtocolKeys.to), t.destination.getHeader(ProtocolKeys.deviceIdTo), t.destination.getHeader(ProtocolKeys.txnId));
                sendMessage(t.source.getHeader(ProtocolKeys.from), t.source.getHeader(ProtocolKeys.deviceIdFrom), t.source.getHeader(ProtocolKeys.txnId));
                t.finish();
            } catch (Exception e) {
            }
        }

    }

    private static void sendMessage(String to, String toDeviceId, String txnId) {
        try {
            // One key both selects the peer's outbound queue and derives the encryption secret.
            // Any failure is swallowed so the callers' cleanup still runs.
            String sessionKey = SessionManager.joinKey(to, toDeviceId);
            String xml = SessionManager.buildRequestXml("Eldanex", SessionManager.getInstance().getDeviceId(), to, toDeviceId, "19", txnId);
            Connection2.getInstance().getQueue(sessionKey).enqueue(StreamUtils.encryptString(xml, SessionManager.deriveSecret(sessionKey)));
        } catch (Exception suppress) {
        }
    }
}
