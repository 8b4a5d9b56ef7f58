/*
 * Stand-in for a UPnP Internet gateway device (a home router), the device that the 3.x client's
 * port mapping (001's com/jallevel/common/peer/portmap/UpnpPortMapper, reached from 004's
 * desktop/support/PortScanTask) talks to. Everything stays on 127.0.0.1: it answers an SSDP
 * M-SEARCH that arrives on its own UDP port (the client is pointed there with the setting
 * -Dupnp.ssdp.target=127.0.0.1:PORT) with a LOCATION on 127.0.0.1, serves the device and
 * WANIPConnection service descriptions over HTTP and carries out the SOAP actions
 * AddPortMapping, DeletePortMapping and GetExternalIPAddress on its own mapping table.
 * Start: java ... com.torlevel.eldanex.stub.UpnpGateway [ssdp-port]
 */
package com.torlevel.eldanex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class UpnpGateway {

    static final String LOCAL = "127.0.0.1";
    static final String UDN = "uuid:00000000-0000-0000-0000-000000000001";
    static final String IGD = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
    static final String WANIP = "urn:schemas-upnp-org:service:WANIPConnection:1";

    /** One port mapping as the gateway holds it. */
    public static final class Mapping {
        public final String protocol, internalClient, description;
        public final int externalPort, internalPort;

        Mapping(String protocol, int externalPort, String internalClient, int internalPort, String description) {
            this.protocol = protocol;
            this.externalPort = externalPort;
            this.internalClient = internalClient;
            this.internalPort = internalPort;
            this.description = description;
        }
    }

    private final int requestedSsdpPort;
    private DatagramSocket ssdp;
    private HttpServer http;
    private volatile boolean stopped;
    /** Mappings by "protocol/external port". */
    private final Map<String, Mapping> mappings = new LinkedHashMap<String, Mapping>();

    public UpnpGateway(int ssdpPort) {
        this.requestedSsdpPort = ssdpPort;
    }

    public static void main(String[] args) throws Exception {
        UpnpGateway g = new UpnpGateway(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        g.start();
        System.out.println("UPnP gateway stand-in, SSDP on " + LOCAL + ":" + g.getSsdpPort()
                + " (run the client with -Dupnp.ssdp.target=" + LOCAL + ":" + g.getSsdpPort() + ")");
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(LOCAL, 0), 20);
        http.createContext("/", ex -> {
            try {
                route(ex);
            } catch (Throwable t) {
                try {
                    send(ex, 500, "text/plain", String.valueOf(t));
                } catch (Throwable ignore) {
                }
            } finally {
                ex.close();
            }
        });
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress(LOCAL, requestedSsdpPort));
        Thread t = new Thread(this::answerSearches, "ssdp stand-in");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        stopped = true;
        ssdp.close();
        http.stop(0);
    }

    public int getSsdpPort() {
        return ssdp.getLocalPort();
    }

    /** The mappings held now, in the order they were added. */
    public synchronized List<Mapping> mappings() {
        return new ArrayList<Mapping>(mappings.values());
    }

    /** Another device on the network takes a port, as a router's own table would show it. */
    public synchronized void hold(String protocol, int externalPort, String client) {
        mappings.put(protocol + "/" + externalPort, new Mapping(protocol, externalPort, client, externalPort, "held"));
    }

    // ---- SSDP: answer M-SEARCH with this device's LOCATION ----

    private void answerSearches() {
        byte[] buf = new byte[2048];
        while (!stopped) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String req = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
                if (!req.startsWith("M-SEARCH")) {
                    continue;
                }
                String st = header(req, "ST");
                if (st == null || st.equals("ssdp:all")) {
                    st = "upnp:rootdevice";
                } else if (!st.equals("upnp:rootdevice") && !st.equals(IGD) && !st.equals(WANIP) && !st.equals(UDN)) {
                    continue;
                }
                String answer = "HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=1800\r\n"
                        + "EXT:\r\n"
                        + "LOCATION: http://" + LOCAL + ":" + http.getAddress().getPort() + "/igd.xml\r\n"
                        + "SERVER: Linux/1.0 UPnP/1.0 gateway-stand-in/1.0\r\n"
                        + "ST: " + st + "\r\n"
                        + "USN: " + (st.equals(UDN) ? UDN : UDN + "::" + st) + "\r\n\r\n";
                byte[] out = answer.getBytes(StandardCharsets.US_ASCII);
                ssdp.send(new DatagramPacket(out, out.length, p.getAddress(), p.getPort()));
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
            }
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    // ---- HTTP: descriptions and SOAP control ----

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/igd.xml")) {
            send(ex, 200, "text/xml; charset=\"utf-8\"", deviceDescription());
        } else if (path.equals("/wanipc.xml")) {
            send(ex, 200, "text/xml; charset=\"utf-8\"", serviceDescription());
        } else if (path.equals("/ctl/ipc") && ex.getRequestMethod().equals("POST")) {
            control(ex);
        } else {
            send(ex, 404, "text/plain", "");
        }
    }

    private static String deviceDescription() {
        return "<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>" + IGD + "</deviceType><friendlyName>Gateway stand-in</friendlyName>"
                + "<manufacturer>stand-in</manufacturer><modelName>stand-in</modelName><UDN>" + UDN + "</UDN>"
                + "<serviceList></serviceList><deviceList>"
                + "<device><deviceType>urn:schemas-upnp-org:device:WANDevice:1</deviceType><friendlyName>WAN</friendlyName>"
                + "<manufacturer>stand-in</manufacturer><modelName>stand-in</modelName><UDN>" + UDN + "-wan</UDN>"
                + "<serviceList></serviceList><deviceList>"
                + "<device><deviceType>urn:schemas-upnp-org:device:WANConnectionDevice:1</deviceType><friendlyName>WAN connection</friendlyName>"
                + "<manufacturer>stand-in</manufacturer><modelName>stand-in</modelName><UDN>" + UDN + "-con</UDN>"
                + "<serviceList><service><serviceType>" + WANIP + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:WANIPConn1</serviceId><SCPDURL>/wanipc.xml</SCPDURL>"
                + "<controlURL>/ctl/ipc</controlURL><eventSubURL>/evt/ipc</eventSubURL></service></serviceList>"
                + "</device></deviceList></device></deviceList></device></root>";
    }

    private static String serviceDescription() {
        return "<?xml version=\"1.0\"?>\n"
                + "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>"
                + action("AddPortMapping", new String[][] {
                        {"NewRemoteHost", "in", "RemoteHost"}, {"NewExternalPort", "in", "ExternalPort"},
                        {"NewProtocol", "in", "PortMappingProtocol"}, {"NewInternalPort", "in", "InternalPort"},
                        {"NewInternalClient", "in", "InternalClient"}, {"NewEnabled", "in", "PortMappingEnabled"},
                        {"NewPortMappingDescription", "in", "PortMappingDescription"},
                        {"NewLeaseDuration", "in", "PortMappingLeaseDuration"}})
                + action("DeletePortMapping", new String[][] {
                        {"NewRemoteHost", "in", "RemoteHost"}, {"NewExternalPort", "in", "ExternalPort"},
                        {"NewProtocol", "in", "PortMappingProtocol"}})
                + action("GetExternalIPAddress", new String[][] {
                        {"NewExternalIPAddress", "out", "ExternalIPAddress"}})
                + "</actionList><serviceStateTable>"
                + variable("RemoteHost", "string") + variable("ExternalPort", "ui2")
                + variable("PortMappingProtocol", "string") + variable("InternalPort", "ui2")
                + variable("InternalClient", "string") + variable("PortMappingEnabled", "boolean")
                + variable("PortMappingDescription", "string") + variable("PortMappingLeaseDuration", "ui4")
                + variable("ExternalIPAddress", "string")
                + "</serviceStateTable></scpd>";
    }

    private static String action(String name, String[][] args) {
        StringBuilder sb = new StringBuilder("<action><name>").append(name).append("</name><argumentList>");
        for (String[] a : args) {
            sb.append("<argument><name>").append(a[0]).append("</name><direction>").append(a[1])
                    .append("</direction><relatedStateVariable>").append(a[2]).append("</relatedStateVariable></argument>");
        }
        return sb.append("</argumentList></action>").toString();
    }

    private static String variable(String name, String type) {
        return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + type + "</dataType></stateVariable>";
    }

    private void control(HttpExchange ex) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Node call = firstElement(firstElement(doc.getDocumentElement()));
        String name = call.getLocalName();
        Map<String, String> in = new LinkedHashMap<String, String>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                in.put(n.getLocalName(), n.getTextContent().trim());
            }
        }
        String out = "";
        synchronized (this) {
            if (name.equals("AddPortMapping")) {
                String protocol = in.get("NewProtocol");
                int external = Integer.parseInt(in.get("NewExternalPort"));
                String client = in.get("NewInternalClient");
                Mapping held = mappings.get(protocol + "/" + external);
                if (!protocol.equals("TCP") && !protocol.equals("UDP")) {
                    fault(ex, 402, "Invalid Args");
                    return;
                }
                if (held != null && !held.internalClient.equals(client)) {
                    fault(ex, 718, "ConflictInMappingEntry");
                    return;
                }
                mappings.put(protocol + "/" + external, new Mapping(protocol, external, client,
                        Integer.parseInt(in.get("NewInternalPort")), in.get("NewPortMappingDescription")));
            } else if (name.equals("DeletePortMapping")) {
                if (mappings.remove(in.get("NewProtocol") + "/" + in.get("NewExternalPort")) == null) {
                    fault(ex, 714, "NoSuchEntryInArray");
                    return;
                }
            } else if (name.equals("GetExternalIPAddress")) {
                out = "<NewExternalIPAddress>" + LOCAL + "</NewExternalIPAddress>";
            } else {
                fault(ex, 401, "Invalid Action");
                return;
            }
        }
        send(ex, 200, "text/xml; charset=\"utf-8\"", envelope("<u:" + name + "Response xmlns:u=\"" + WANIP + "\">"
                + out + "</u:" + name + "Response>"));
    }

    private static Node firstElement(Node parent) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                return children.item(i);
            }
        }
        throw new IllegalArgumentException("no element in " + parent.getNodeName());
    }

    private static void fault(HttpExchange ex, int code, String text) throws IOException {
        send(ex, 500, "text/xml; charset=\"utf-8\"", envelope("<s:Fault><faultcode>s:Client</faultcode>"
                + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                + "<errorCode>" + code + "</errorCode><errorDescription>" + text + "</errorDescription>"
                + "</UPnPError></detail></s:Fault>"));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }
}
