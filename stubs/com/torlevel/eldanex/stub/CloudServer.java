/*
 * Stand-in for the cloud server of the 3.x client (www.fileshare.example: account API, message
 * queue, external-IP and port checks, web drop, web pickup; the file relay that the client also reaches as
 * www.provider.example). Written from the client's calls in 004's transfer/EldanexClient,
 * HttpTransfer, ReceiveFileThread, SendFileThread and FileReceiveTask.
 *
 * The client is pointed at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT: requests
 * arrive with absolute URIs and are answered by host and path. Requests sent straight to
 * 127.0.0.1:PORT (the relay address that it hands out) are answered too. Accounts, contacts and
 * queues live in memory. Wherever the protocol carries an address it hands out 127.0.0.1.
 * Bodies of /be/x/a, /be/x/pm and /x/gm are packed with the client's own FileUtil: the account
 * API with the app key, a post with the recipient's id, a poll answer with the UUID of the id.
 * Start: java ... com.torlevel.eldanex.stub.CloudServer [port [email password first-name]...]
 */
package com.torlevel.eldanex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlevel.eldanex.transfer.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CloudServer {

    public static final String APP_KEY = UUID.nameUUIDFromBytes("APP_KEY_PLACEHOLDER".getBytes()).toString();
    public static final String WRONG_LOGIN = "The email or password is not correct.";
    public static final String LOCAL = "127.0.0.1";
    static final String FILESHARE = "www.fileshare.example";
    static final String RELAY = "www.provider.example";
    /** Free allowance of a new account in MB; no paid licence is ever granted. */
    static final int FREE_MB = 1024;
    static final long MONTH = 30L * 24 * 3600 * 1000;
    static final long LONG_POLL = 25000;

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService workers;
    private volatile boolean stopped;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, LinkedList<String>> queues = new HashMap<String, LinkedList<String>>();
    private final Map<String, Relay> relays = new HashMap<String, Relay>();
    private final Map<String, Drop> drops = new HashMap<String, Drop>();
    private final List<String> seen = new ArrayList<String>();
    /** When set, the port check (epr) finds no client port open, as for clients behind a firewall. */
    public volatile boolean portsClosed;
    /** Milliseconds the relay waits after each 64 KB block it passes on (0: none), so a transfer lasts. */
    public volatile int relayDelay;

    static final class Account {
        String userId, password, fname, lname, remq, rema, uid;
        Map<String, String> props = new HashMap<String, String>();
        boolean online;
        long consumed, resetDate;
        Set<String> contacts = new LinkedHashSet<String>();
        Set<String> pending = new LinkedHashSet<String>();
    }

    static final class Relay {
        InputStream in;
        boolean done, failed;
    }

    static final class Drop {
        String owner, from, subject, description, fileName, spaceId, fileId;
        byte[] data;
    }

    public CloudServer(int port) {
        this.requestedPort = port;
    }

    /** Arguments: [port [email password first-name]...]; the 3.0 GUI has no sign-up screen. */
    public static void main(String[] args) throws Exception {
        CloudServer s = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        for (int i = 1; i + 2 < args.length; i += 3) {
            System.out.println(s.account("ca", parse("<request><USERID>" + esc(args[i]) + "</USERID><PASSWORD>"
                    + esc(args[i + 1]) + "</PASSWORD><FNAME>" + esc(args[i + 2]) + "</FNAME></request>")));
        }
        s.start();
        System.out.println("Cloud server stand-in on " + LOCAL + ":" + s.getPort()
                + " (run the client with -Dhttp.proxyHost=" + LOCAL + " -Dhttp.proxyPort=" + s.getPort() + ")");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(LOCAL, requestedPort), 50);
        workers = Executors.newCachedThreadPool();
        server.setExecutor(workers);
        server.createContext("/", ex -> {
            try {
                route(ex);
            } catch (Throwable t) {
                try {
                    reply(ex, 500, String.valueOf(t).getBytes(StandardCharsets.UTF_8));
                } catch (Throwable ignore) {
                }
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    public void stop() {
        stopped = true;
        synchronized (this) {
            notifyAll();
        }
        server.stop(0);
        workers.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Account actions and queue posts seen so far, as "action:user". */
    public synchronized List<String> seen() {
        return new ArrayList<String>(seen);
    }

    private void route(HttpExchange ex) throws Exception {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        String path = uri.getPath();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        if (path.startsWith("/eldanex2be/sfx") && (host == null || host.equalsIgnoreCase(RELAY))) {
            relaySend(ex);
        } else if (path.startsWith("/eldanex2be/rfx") && (host == null || host.equalsIgnoreCase(RELAY))) {
            relayReceive(ex, ex.getRequestHeaders().getFirst("TXNID"));
        } else if (host != null && !host.equalsIgnoreCase(FILESHARE)) {
            reply(ex, 404, new byte[0]);
        } else if (path.equals("/be/x/a")) {
            String action = query.get("a") != null ? query.get("a") : ex.getRequestHeaders().getFirst("a");
            Element root = parse(FileUtil.readWithKey(ex.getRequestBody(), APP_KEY));
            String answer = account(action, root);
            reply(ex, 200, FileUtil.packWithKey(answer, APP_KEY));
        } else if (path.equals("/be/x/pm")) {
            postMessage(ex);
        } else if (path.endsWith("/x/gm")) {
            poll(ex);
        } else if (path.equals("/be/geip")) {
            reply(ex, 200, LOCAL.getBytes());
        } else if (path.equals("/be/epr")) {
            reply(ex, 200, Boolean.toString(!portsClosed && ping(query.get("port"))).getBytes());
        } else if (path.equals("/backend/rfx")) {
            webDropFetch(ex);
        } else if (path.equals("/web-drop")) {
            webDrop(ex, query.get("uid"));
        } else if (path.equals("/web-pickup")) {
            webPickup(ex, query);
        } else {
            reply(ex, 404, new byte[0]);
        }
    }

    // ---- account API: POST /be/x/a?a=ACTION ----

    private synchronized String account(String action, Element req) {
        String user = text(req, "USERID").toLowerCase();
        seen.add(action + ":" + user);
        Account a = accounts.get(user);
        if ("ca".equals(action)) {
            if (user.length() == 0 || text(req, "PASSWORD").length() == 0) {
                return status("error", "Email and password are required.");
            }
            if (a != null) {
                return status("error", "An account already exists for " + user + ".");
            }
            a = new Account();
            a.userId = user;
            a.password = text(req, "PASSWORD");
            a.fname = text(req, "FNAME");
            a.lname = text(req, "LNAME");
            a.remq = text(req, "REMQ");
            a.rema = text(req, "REMA");
            a.uid = UUID.randomUUID().toString();
            a.resetDate = System.currentTimeMillis() + MONTH;
            a.props.put("MAC", text(req, "MAC"));
            accounts.put(user, a);
            return status("success", "Your account has been created.");
        }
        if ("l".equals(action)) {
            if (a == null || !a.password.equals(text(req, "PASSWORD"))) {
                return status("error", WRONG_LOGIN);
            }
            String mac = a.props.get("MAC");
            a.props.put("MAC_PREV", mac == null || mac.length() == 0 ? text(req, "MAC") : mac);
            for (String f : new String[] {"MAC", "HTTPPORT", "PEERTYPE", "ENCRYPTED", "WEBDROP_ISALLOW", "CLIENT"}) {
                if (text(req, f).length() > 0) {
                    a.props.put(f, text(req, f));
                }
            }
            a.online = true;
            return state(a);
        }
        if ("rp".equals(action)) {
            if (a == null || !a.remq.equalsIgnoreCase(text(req, "REMQ")) || !a.rema.equalsIgnoreCase(text(req, "REMA"))) {
                return status("error", "The reminder question or answer does not match this account.");
            }
            if (text(req, "PASSWORD").length() == 0) {
                return status("error", "A new password is required.");
            }
            a.password = text(req, "PASSWORD");
            return status("success", "Your password has been changed.");
        }
        if (a == null) {
            return status("error", "Unknown account " + user + ".");
        }
        if ("lo".equals(action)) {
            a.online = false;
            return status("success", "Logged out.");
        }
        if ("pc".equals(action)) {
            return status("error", "Promo code " + text(req, "PROMOCODE") + " is not valid.");
        }
        if ("u".equals(action)) {
            NodeList files = req.getElementsByTagName("file");
            for (int i = 0; i < files.getLength(); i++) {
                try {
                    a.consumed += Long.parseLong(text((Element) files.item(i), "SIZE"));
                } catch (NumberFormatException e) {
                }
            }
            return state(a);
        }
        if ("en".equals(action)) {
            NodeList to = req.getElementsByTagName("TO");
            String content = "<SUBJECT>" + esc(text(req, "SUBJECT")) + "</SUBJECT><DESCRIPTION>"
                    + esc(text(req, "DESCRIPTION")) + "</DESCRIPTION><SPACEID>" + esc(text(req, "SPACEID")) + "</SPACEID>";
            if (to.getLength() > 0) {
                NodeList ids = ((Element) to.item(0)).getElementsByTagName("USERID");
                for (int i = 0; i < ids.getLength(); i++) {
                    String r = ids.item(i).getTextContent().trim().toLowerCase();
                    if (accounts.containsKey(r) && !r.equals(user)) {
                        enqueue(r, message("20", user, r, content));
                    }
                }
            }
            return state(a);
        }
        if ("ct".equals(action)) {
            String other = text(req, "TO").toLowerCase();
            Account b = accounts.get(other);
            boolean option = Boolean.parseBoolean(text(req, "OPTION"));
            if (option) {
                if (b == null || other.equals(user)) {
                    return status("error", "There is no account for " + other + ".");
                }
                if (a.pending.remove(other)) {
                    a.contacts.add(other);
                    b.contacts.add(user);
                    // topic 15 (log in again) on the requester's behalf, as the new contact is not
                    // yet in the requester's list: the requester gets the new list
                    enqueue(other, message("15", other, other, "<empty/>"));
                } else if (!a.contacts.contains(other)) {
                    b.pending.add(user);
                    // from the server on the user's behalf: the requester is no contact yet
                    enqueue(other, message("15", other, other, "<empty/>"));
                }
            } else {
                a.pending.remove(other);
                a.contacts.remove(other);
                if (b != null) {
                    b.contacts.remove(user);
                    b.pending.remove(user);
                    // from the one who removed: the other's list still holds that contact
                    enqueue(other, message("15", user, other, "<empty/>"));
                }
            }
            return state(a);
        }
        return status("error", "Unknown action " + action + ".");
    }

    private String state(Account a) {
        long now = System.currentTimeMillis();
        while (a.resetDate <= now) {
            a.resetDate += MONTH;
            a.consumed = 0;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        sb.append("<status>success</status><details></details><commission>0</commission><self>");
        tag(sb, "UID", a.uid).tag(sb, "USERID", a.userId).tag(sb, "FNAME", a.fname).tag(sb, "LNAME", a.lname);
        tag(sb, "DETECTEDIP", LOCAL).tag(sb, "EXTERNALIP", LOCAL).tag(sb, "EXTERNALIP_PREV", LOCAL);
        tag(sb, "INTERNALIP", LOCAL).tag(sb, "INTERNALIP_PREV", LOCAL);
        tag(sb, "MAC", a.props.get("MAC")).tag(sb, "MAC_PREV", a.props.get("MAC_PREV"));
        tag(sb, "HTTPPORT", a.props.get("HTTPPORT")).tag(sb, "RELIP", LOCAL).tag(sb, "RELPO", Integer.toString(getPort()));
        tag(sb, "ENCRYPTED", a.props.get("ENCRYPTED"));
        sb.append("</self><contacts>");
        for (String c : a.contacts) {
            Account b = accounts.get(c);
            sb.append("<contact>");
            tag(sb, "USERID", b.userId).tag(sb, "FNAME", b.fname).tag(sb, "LNAME", b.lname);
            tag(sb, "ISONLINE", Boolean.toString(b.online)).tag(sb, "ENCRYPTED", b.props.get("ENCRYPTED"));
            tag(sb, "DETECTEDIP", LOCAL).tag(sb, "EXTERNALIP", LOCAL).tag(sb, "INTERNALIP", LOCAL);
            tag(sb, "HTTPPORT", b.props.get("HTTPPORT")).tag(sb, "PEERTYPE", b.props.get("PEERTYPE"));
            sb.append("</contact>");
        }
        sb.append("</contacts><pendingcontacts>");
        for (String c : a.pending) {
            Account b = accounts.get(c);
            sb.append("<contact>");
            tag(sb, "USERID", b.userId).tag(sb, "FNAME", b.fname).tag(sb, "LNAME", b.lname);
            sb.append("</contact>");
        }
        sb.append("</pendingcontacts><licenses><license>");
        tag(sb, "NAME", "Free").tag(sb, "ALLOWEDBANDWIDTH", Integer.toString(FREE_MB));
        tag(sb, "CONSUMEDBANDWIDTH", Long.toString(a.consumed)).tag(sb, "BANDWIDTHRESETDATE", Long.toString(a.resetDate));
        sb.append("</license></licenses></response>");
        return sb.toString();
    }

    private static String status(String status, String details) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>" + status + "</status><details>"
                + esc(details) + "</details></response>";
    }

    private CloudServer tag(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(value == null ? "" : esc(value)).append("</").append(name).append('>');
        return this;
    }

    // ---- message queue: POST /be/x/pm (QUEUE header), long poll POST .../x/gm ----

    private void postMessage(HttpExchange ex) throws Exception {
        String queue = ex.getRequestHeaders().getFirst("QUEUE");
        if (queue == null || queue.length() == 0) {
            reply(ex, 400, new byte[0]);
            return;
        }
        String xml = FileUtil.readWithKey(ex.getRequestBody(), queue);
        try {
            Element msg = parse(xml);
            synchronized (this) {
                seen.add("pm" + text(msg, "TOPIC") + ":" + text(msg, "FROM").toLowerCase());
            }
        } catch (Exception e) {
            // queued as sent: the receiving client judges the message
        }
        enqueue(queue.toLowerCase(), xml.substring(Math.max(0, xml.indexOf("<message"))));
        reply(ex, 200, FileUtil.packWithKey(status("success", ""), queue));
    }

    private synchronized void enqueue(String queue, String message) {
        LinkedList<String> q = queues.get(queue);
        if (q == null) {
            q = new LinkedList<String>();
            queues.put(queue, q);
        }
        q.add(message);
        notifyAll();
    }

    private void poll(HttpExchange ex) throws Exception {
        String queue = ex.getRequestHeaders().getFirst("QUEUE");
        boolean longPoll = Boolean.parseBoolean(ex.getRequestHeaders().getFirst("LP"));
        ex.getRequestBody().readAllBytes();
        if (queue == null || queue.length() == 0) {
            reply(ex, 400, new byte[0]);
            return;
        }
        String next = take(queue.toLowerCase(), longPoll ? LONG_POLL : 0);
        if (next == null) {
            next = message("18", "", queue, "");
        }
        String key = UUID.nameUUIDFromBytes(queue.getBytes()).toString();
        reply(ex, 200, FileUtil.packWithKey("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + next, key));
    }

    private static String message(String topic, String from, String to, String content) {
        return "<message><TOPIC>" + topic + "</TOPIC><FROM>" + esc(from) + "</FROM><TO>" + esc(to)
                + "</TO><content>" + content + "</content></message>";
    }

    // ---- port check: GET /be/epr?ip=&port= connects to the client's own server here ----

    private static boolean ping(String port) {
        try {
            URL url = new URL("http://" + LOCAL + ":" + Integer.parseInt(port) + "/eldanex2be/rdx?ping=yes");
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(2000);
            c.setReadTimeout(4000);
            boolean ok = c.getResponseCode() == 200;
            c.getInputStream().readAllBytes();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- relay: POST /eldanex2be/sfx (sender) meets GET /eldanex2be/rfx (receiver) by TXNID ----

    private Relay relay(String txn) {
        synchronized (relays) {
            Relay r = relays.get(txn);
            if (r == null) {
                r = new Relay();
                relays.put(txn, r);
            }
            return r;
        }
    }

    private void relaySend(HttpExchange ex) throws Exception {
        String txn = ex.getRequestHeaders().getFirst("TXNID");
        if (txn == null) {
            reply(ex, 400, new byte[0]);
            return;
        }
        synchronized (this) {
            seen.add("sfx:" + ex.getRequestHeaders().getFirst("TS"));
        }
        Relay r = relay(txn);
        boolean ok;
        synchronized (r) {
            r.in = ex.getRequestBody();
            r.notifyAll();
            long until = System.currentTimeMillis() + 120000L;
            while (!r.done && !stopped && System.currentTimeMillis() < until) {
                r.wait(1000);
            }
            ok = r.done && !r.failed;
        }
        synchronized (relays) {
            relays.remove(txn);
        }
        reply(ex, ok ? 200 : 502, new byte[0]);
    }

    private void relayReceive(HttpExchange ex, String txn) throws Exception {
        if (txn == null) {
            reply(ex, 400, new byte[0]);
            return;
        }
        Relay r = relay(txn);
        InputStream in;
        synchronized (r) {
            long until = System.currentTimeMillis() + 60000L;
            while (r.in == null && !stopped && System.currentTimeMillis() < until) {
                r.wait(1000);
            }
            in = r.in;
        }
        if (in == null) {
            synchronized (relays) {
                relays.remove(txn);
            }
            reply(ex, 404, "No sender for this transfer".getBytes());
            return;
        }
        boolean failed = true;
        try {
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            byte[] block = new byte[65536];
            for (int n; (n = in.readNBytes(block, 0, block.length)) > 0; Thread.sleep(relayDelay)) {
                out.write(block, 0, n);
                out.flush();
            }
            out.close();
            failed = false;
        } finally {
            synchronized (r) {
                r.failed = failed;
                r.done = true;
                r.notifyAll();
            }
        }
    }

    // ---- web drop: page and upload at /web-drop?uid=, pickup by the client at GET /backend/rfx ----

    private synchronized Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private void webDrop(HttpExchange ex, String uid) throws Exception {
        Account a = uid == null ? null : byUid(uid);
        if (a == null) {
            reply(ex, 404, "Unknown web drop".getBytes());
            return;
        }
        if (ex.getRequestMethod().equalsIgnoreCase("GET")) {
            String page = "<html><body><h3>Send files to " + esc(a.fname) + "</h3>"
                    + "<form method=\"post\" enctype=\"multipart/form-data\" action=\"/web-drop?uid=" + esc(uid) + "\">"
                    + "Your email <input name=\"FROM\"><br>Subject <input name=\"SUBJECT\"><br>"
                    + "Message <textarea name=\"DESCRIPTION\"></textarea><br><input type=\"file\" name=\"FILE\"><br>"
                    + "<input type=\"submit\" value=\"Send\"></form></body></html>";
            reply(ex, 200, page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!Boolean.parseBoolean(a.props.getOrDefault("WEBDROP_ISALLOW", "true"))) {
            reply(ex, 403, "Web drop is disabled for this user.".getBytes());
            return;
        }
        Map<String, Object> form = multipart(ex);
        Drop d = new Drop();
        d.owner = a.userId;
        d.from = String.valueOf(form.getOrDefault("FROM", "")).trim();
        d.subject = String.valueOf(form.getOrDefault("SUBJECT", "Web drop")).trim();
        d.description = String.valueOf(form.getOrDefault("DESCRIPTION", ""));
        d.fileName = String.valueOf(form.getOrDefault("FILE.filename", ""));
        d.data = (byte[]) form.get("FILE.data");
        if (d.from.length() == 0 || d.fileName.length() == 0 || d.data == null) {
            reply(ex, 400, "Email and file are required.".getBytes());
            return;
        }
        d.spaceId = UUID.randomUUID().toString();
        d.fileId = UUID.randomUUID().toString();
        String txn = UUID.randomUUID().toString();
        synchronized (drops) {
            drops.put(txn, d);
        }
        StringBuilder c = new StringBuilder();
        tag(c, "FROM", d.from).tag(c, "SPACEID", d.spaceId).tag(c, "FILEID", d.fileId).tag(c, "IP", LOCAL);
        tag(c, "SUBJECT", d.subject).tag(c, "DESCRIPTION", new String(FileUtil.base64Encode(d.description.getBytes(StandardCharsets.UTF_8))));
        tag(c, "FILENAME", d.fileName).tag(c, "SIZE", Long.toString(d.data.length)).tag(c, "TXNID", txn);
        // sent by the server on the owner's behalf: the dropper is no contact of the owner
        enqueue(a.userId, message("11", a.userId, a.userId, c.toString()));
        reply(ex, 200, "<html><body>Your file has been sent.</body></html>".getBytes());
    }

    private void webDropFetch(HttpExchange ex) throws Exception {
        String txn = ex.getRequestHeaders().getFirst("TXNID");
        Drop d;
        synchronized (drops) {
            d = txn == null ? null : drops.get(txn);
        }
        if (d == null || !d.owner.equalsIgnoreCase(String.valueOf(ex.getRequestHeaders().getFirst("TR")))) {
            reply(ex, 404, new byte[0]);
            return;
        }
        reply(ex, 200, d.data);
        synchronized (drops) {
            drops.remove(txn);
        }
    }

    private static Map<String, Object> multipart(HttpExchange ex) throws IOException {
        Map<String, Object> form = new HashMap<String, Object>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (b < 0) {
            return form;
        }
        byte[] delim = ("\r\n--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int end = indexOf(data, delim, start);
            if (end < 0) {
                break;
            }
            int split = indexOf(data, "\r\n\r\n".getBytes(), start);
            if (split > 0 && split < end) {
                String head = new String(data, start, split - start, StandardCharsets.UTF_8);
                String name = attr(head, "name");
                String file = attr(head, "filename");
                byte[] value = Arrays.copyOfRange(data, split + 4, end);
                if (name != null && file != null) {
                    form.put(name + ".filename", file.substring(file.lastIndexOf('\\') + 1));
                    form.put(name + ".data", value);
                } else if (name != null) {
                    form.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = end;
        }
        return form;
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- web pickup: page at /web-pickup?uid=UID/SPACEID/EMAIL/KEY; the sender's client lists (13/14) and pushes (2) the files ----

    private void webPickup(HttpExchange ex, Map<String, String> query) throws Exception {
        String[] link = String.valueOf(query.get("uid")).split("/");
        Account a = link.length < 3 ? null : byUid(link[0]);
        if (a == null) {
            reply(ex, 404, "Unknown web pickup".getBytes());
            return;
        }
        StringBuilder c = new StringBuilder();
        if (query.get("file") != null) {
            // asked as a contact's client asks (topic 2): the sender pushes the file to the relay under this id
            String txn = UUID.randomUUID().toString();
            tag(c, "SPACEID", link[1]).tag(c, "FILEID", query.get("file")).tag(c, "OFFSET", "0").tag(c, "WP", "true");
            tag(c, "URI", "http://" + RELAY + "/eldanex2be/sfx").tag(c, "IP", LOCAL).tag(c, "CLIENT", "web").tag(c, "TXNID", txn);
            enqueue(a.userId, message("2", a.userId, a.userId, c.toString()));
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + query.get("name") + "\"");
            relayReceive(ex, txn);
            return;
        }
        String queue = UUID.randomUUID().toString();
        tag(c, "SPACEID", link[1]).tag(c, "QUEUE", queue);
        // both sent on the owner's behalf, as for web drop: the visitor need be no contact of the owner
        enqueue(a.userId, message("13", a.userId, a.userId, c.toString()));
        Element space = null;
        // an idle client polls every 30 s
        for (String m; space == null && (m = take(queue, 45000L)) != null;) {
            Element msg = parse(m);
            if (text(msg, "TOPIC").equals("14")) {
                space = (Element) msg.getElementsByTagName("space").item(0);
            }
        }
        NodeList allow = space == null ? null : space.getElementsByTagName("MSGOPT_ALLOWWEBAPP");
        if (space == null || allow.getLength() > 0 && "false".equals(allow.item(0).getTextContent().trim())) {
            reply(ex, 404, "The sender is offline or the message cannot be picked up on the web.".getBytes());
            return;
        }
        StringBuilder page = new StringBuilder("<html><body><h3>").append(esc(text(space, "SUBJECT"))).append("</h3><ul>");
        NodeList files = space.getElementsByTagName("file");
        for (int i = 0; i < files.getLength(); i++) {
            Element f = (Element) files.item(i);
            page.append("<li><a href=\"/web-pickup?uid=").append(URLEncoder.encode(query.get("uid"), "UTF-8")).append("&amp;file=")
                    .append(URLEncoder.encode(text(f, "FILEID"), "UTF-8")).append("&amp;name=").append(URLEncoder.encode(text(f, "FILENAME"), "UTF-8"))
                    .append("\">").append(esc(text(f, "FILENAME"))).append("</a> (").append(esc(text(f, "SIZE"))).append(" bytes)</li>");
        }
        reply(ex, 200, page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The next message of that queue, waiting up to millis for one; null when none came. */
    private synchronized String take(String queue, long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        for (LinkedList<String> q = queues.get(queue); q == null || q.isEmpty(); q = queues.get(queue)) {
            long left = until - System.currentTimeMillis();
            if (left <= 0 || stopped) {
                return null;
            }
            wait(left);
        }
        return queues.get(queue).removeFirst();
    }

    // ---- helpers ----

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static Map<String, String> parseQuery(String q) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (q == null) {
            return m;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return doc.getDocumentElement();
    }

    /** Text of the first direct child element with that name, trimmed; "" when absent. */
    private static String text(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                return n.getTextContent().trim();
            }
        }
        return "";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
