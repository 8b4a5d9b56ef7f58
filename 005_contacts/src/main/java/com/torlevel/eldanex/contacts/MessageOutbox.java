/*
 * Keeps outgoing and incoming messages as XML records in an XmlReader store, placed under a path
 * built from source, target and folder. store writes a new pending outgoing record and then calls
 * enqueue, which starts at most one SendWorker at a time; that worker reads the pending records
 * back through findPending. resend writes a copy of a record unless its id is already stored.
 * refresh marks a record handled, acknowledges incoming records and marks outgoing ones delivered.
 */
package com.torlevel.eldanex.contacts;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

public final class MessageOutbox implements Outbox {
    public static final Outbox INSTANCE = new MessageOutbox();
    /**
     * Stays null if the XmlReader constructor throws, because the exception is only printed.
     */
    private XmlReader store;
    /**
     * Set while a SendWorker runs; the worker clears it in its finally block, so the next enqueue
     * can start a new worker.
     */
    AtomicBoolean sending = new AtomicBoolean(false);

    public MessageOutbox() {
        try {
            store = new XmlReader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void enqueue(String source, String target) {
        // Only the caller that flips the flag from false to true starts a worker; a call made
        // while a worker runs starts nothing.
        if (!sending.compareAndSet(false, true)) return;
        new SendWorker(this, source, target).start();
    }

    @Override
    public final Map store(String source, String target, String data) {
        Map<String, String> map = new HashMap<>();
        long currentTimeMillis = Calendar.getInstance().getTime().getTime();
        map.put(Keys2.KEY_TIME, Long.toString(currentTimeMillis));
        // The id comes from System.nanoTime(), not wall time; refresh and resend look records up
        // by this value.
        map.put(Keys2.KEY_ID, Long.toString(System.nanoTime()));
        map.put(Keys2.KEY_HANDLED, Boolean.FALSE.toString());
        map.put(Keys2.KEY_FOLDER, Keys2.FOLDER_OUTGOING);
        map.put(Keys2.KEY_STATE, Keys2.STATE_PENDING);
        map.put(Keys2.KEY_MESSAGE, data);
        map.put(Keys.KEY_SOURCE, source);
        map.put(Keys.KEY_TARGET, target);
        Node firstNode = store.getOrCreateNode(buildPath(source, target, Keys2.FOLDER_OUTGOING));
        // Each message becomes a new message element under the folder node, with one child element
        // per map entry.
        firstNode = store.appendElement(firstNode, Keys2.KEY_MESSAGE);
        for (String k : map.keySet()) {
            String v = map.get(k).toString();
            store.appendValue(firstNode, k, v);
        }
        // The record is written before enqueue so the worker's findPending query can see it.
        enqueue(source, target);
        return map;
    }

    @Override
    public final Map resend(String source, String target, Map map, String status) {
        long id = -1;
        try {
            // A missing or non-numeric id throws, the exception is swallowed and id stays -1,
            // which skips the lookup.
            id = Long.parseLong(map.get(Keys2.KEY_ID).toString());
        } catch (Exception e) {}
        if (id > 0) {
            Map<String, String> existing = store.readMap(idPath(Long.toString(id)));
            // If a record with this id is already stored, it is returned as is and nothing new is
            // written.
            if (!existing.isEmpty()) return existing;
        }
        long currentTimeMillis = Calendar.getInstance().getTime().getTime();
        // Only outgoing copies get a fresh time, a fresh id and a pending state; other folders
        // keep the values the caller passed in.
        if (status.equalsIgnoreCase(Keys2.FOLDER_OUTGOING)) {
            map.put(Keys2.KEY_TIME, Long.toString(currentTimeMillis));
            map.put(Keys2.KEY_ID, Long.toString(System.nanoTime()));
        }
        map.put(Keys2.KEY_HANDLED, Boolean.FALSE.toString());
        map.put(Keys2.KEY_FOLDER, status);
        map.put(Keys.KEY_SOURCE, source);
        map.put(Keys.KEY_TARGET, target);
        if (status.equalsIgnoreCase(Keys2.FOLDER_OUTGOING)) map.put(Keys2.KEY_STATE, Keys2.STATE_PENDING);
        // Unlike store, this method enqueues nothing, so a resent outgoing record waits until the
        // next worker runs.
        Node firstNode = store.getOrCreateNode(buildPath(source, target, status));
        firstNode = store.appendElement(firstNode, Keys2.KEY_MESSAGE);
        for (String k : (Set<String>) map.keySet()) {
            String v = map.get(k).toString();
            store.appendValue(firstNode, k, v);
        }
        return map;
    }

    @Override
    public final Map refresh(String source, String target, String fingerPrint, boolean pushToLayer) {
        String path = idPath(fingerPrint);
        Node firstNode = store.findNode(path);
        // The handled flag is set before the read, so the map read next already shows it as true.
        store.setValue(firstNode, Keys2.KEY_HANDLED, Boolean.toString(true));
        Map<String, String> map= store.readMap(path);
        String status = map.get(Keys2.KEY_FOLDER);
        if (status.equalsIgnoreCase(Keys2.FOLDER_INCOMING)) {
            StringBuilder sb = new StringBuilder();
            sb.append(Log.formatEntry(Keys2.KEY_ID, fingerPrint));
            try {
                // An incoming message is acknowledged by sending its id back with code 71; a
                // failed send is ignored.
                Log.getTransport().send(source, target, "71", sb.toString());
            }catch(Exception ex){}
        }
        else if (status.equalsIgnoreCase(Keys2.FOLDER_OUTGOING)) {
            store.setValue(firstNode, Keys2.KEY_STATE, Keys2.STATE_DELIVERED);
            // The map is updated as well, so the published event carries the delivered state
            // without a second read.
            map.put(Keys2.KEY_STATE, Keys2.STATE_DELIVERED);
            EventDispatcher.publish(EventType.MESSAGE,map);
        }
        // Reads the record again to return it with every update applied.
        return store.readMap(path);
    }

    public final List<Map<String, String>> findPending(String source, String target, String status) {
        List<Map<String, String>> list = new LinkedList<>();
        StringBuilder sb = new StringBuilder();
        // Selects message elements at any depth under this source and target's outgoing folder
        // whose state child equals status.
        sb.append(basePath(source, target)).append("/").append(Keys2.FOLDER_OUTGOING)
                .append("//").append(Keys2.KEY_MESSAGE)
                .append("[./").append(Keys2.KEY_STATE)
                .append("=").append(xpathLiteral(status)).append("]");
        List<Node> nodeList = store.findNodes(sb.toString());
        for (Node node : nodeList) {
            Map<String, String> map = store.toMap(node);
            list.add(map);

        }
        return list;
    }

    // XPath selecting the message element that carries the given id
    private static String idPath(String id) {
        StringBuilder sb = new StringBuilder();
        // Searches the whole document, so an id matches in any folder of any source and target.
        sb.append("//").append(Keys2.KEY_MESSAGE)
                .append("[./").append(Keys2.KEY_ID)
                .append("=").append(xpathLiteral(id)).append("]");
        return sb.toString();
    }

    // XPath 1.0 string literal for an arbitrary value
    private static String xpathLiteral(String value) {
        String v = String.valueOf(value);
        // Example: O'Neil has a single quote but no double quote, so it becomes "O'Neil".
        if (v.indexOf('\'') < 0) return "'" + v + "'";
        if (v.indexOf('"') < 0) return "\"" + v + "\"";
        // With both kinds of quote, e.g. a'b"c, it splits on single quotes and gives concat('a',
        // "'", 'b"c'). Split with -1 keeps a trailing empty part, so x' gives concat('x', "'",
        // '').
        StringBuilder sb = new StringBuilder("concat(");
        String[] parts = v.split("'", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) sb.append(", \"'\", ");
            sb.append('\'').append(parts[i]).append('\'');
        }
        return sb.append(')').toString();
    }

    private String buildPath(String source, String target, String tail) {
        StringBuilder sb = new StringBuilder();
        sb.append(basePath(source, target)).append("/").append(tail);
        return sb.toString();
    }

    private static String basePath(String source, String target) {
        StringBuilder sb = new StringBuilder();
        // Source and target are joined with no separator, e.g. source a and target b give /ab.
        sb.append("/").append(source).append(target);
        return sb.toString();
    }
}
