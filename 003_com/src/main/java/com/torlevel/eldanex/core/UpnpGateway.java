package com.torlevel.eldanex.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class represents UPnP compliant internet gateway services.
 */
final class UpnpGateway {
	/**
	 * One gateway found by SSDP. loadDescription fills its URLs from the description document and
	 * makes them absolute.
	 */
	private InetAddress localAddress;
	private String searchTarget;
	private String location;
	private String serviceType;
	private String serviceId;
	private String controlUrl;
	private String eventUrl;
	private String scpdUrl;
	private String hostOverride;
	private String wanPath;
	
	/**
	 * Constructor.
	 */
	public UpnpGateway() {
	}
	
	

	/**
	 * Fetches the device info
	 * @throws IOException
	 * @throws SAXException
	 */
	public final void loadDescription() throws IOException, SAXException {
		// location must already be set from the SSDP LOCATION header; a null location throws
		// MalformedURLException.
		URLConnection conn = new URL(this.location).openConnection();
		// A 7 s read timeout keeps a silent gateway from blocking the discovery thread
		// indefinitely.
		conn.setReadTimeout(7000);
		XMLReader parser = XMLReaderFactory.createXMLReader();
		// do not resolve external entities from the received document
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The handler receives this device and fills its fields while parsing.
		parser.setContentHandler(new DeviceDescriptionHandler(this));
		parser.parse(new InputSource(conn.getInputStream()));
		
		
		String base = (hostOverride != null && hostOverride.trim().length() > 0) ? hostOverride : this.location;
		int p = base.indexOf('/', 7); // skip after http://
		if (p > 0) base = base.substring(0, p);
 
		// Relative paths are resolved against that base; absolute http URLs are kept as they are.
		this.scpdUrl = resolveUrl(base, this.scpdUrl);
		this.controlUrl = resolveUrl(base, this.controlUrl);
		this.eventUrl = resolveUrl(base, this.eventUrl);
		this.wanPath = resolveUrl(base, this.wanPath);
	}
	
	/**
	 * Calls a SOAP method
	 * @param url the control URL
	 * @param serviceType the service type
	 * @param method the method to be called
	 * @param params the parameters
	 * @return results of the call
	 * @throws IOException
	 * @throws SAXException
	 */
	private static Map soapCall(String url, String serviceType, String method, Map params) throws IOException, SAXException {
		// Quoted service type and method, e.g.
		// "urn:schemas-upnp-org:service:WANIPConnection:1#GetStatusInfo" in double quotes.
		String soapAction = "\"" + serviceType + "#" + method + "\""; 
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\"?>\r\n")
			.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
			.append("<SOAP-ENV:Body><m:").append(method).append(" xmlns:m=\"").append(serviceType).append("\">");
		
		if (params != null && params.size() > 0) {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Keys and values are inserted as they are, so they must already be valid XML
				// text.
				sb.append("<").append((String) entry.getKey()).append(">")
					.append((String) entry.getValue()).append("</").append((String) entry.getKey()).append(">");
			}
			
		}
		
		// close the method tag
		sb.append("</m:").append(method).append(">");

		// close the SOAP body and envelope
		sb.append("</SOAP-ENV:Body></SOAP-ENV:Envelope>");
		
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setRequestMethod("POST");
		conn.setReadTimeout(7000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml");
		conn.setRequestProperty("SOAPAction", soapAction);
		conn.setRequestProperty("Connection", "Close");
		
		byte[] data = sb.toString().getBytes();
		// Content-Length is taken from the same byte array that is written, so the two always
		// match.
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		conn.getOutputStream().write(data);
		HashMap results = new HashMap();
		XMLReader parser = XMLReaderFactory.createXMLReader();
		// do not resolve external entities from the received document
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setContentHandler(new MapHandler(results));
		// SOAP faults arrive with status 500. The fault body is parsed so results can carry
		// errorCode, and an unparsable fault body yields the HTTP status as errorCode.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			try {
				parser.parse(new InputSource(conn.getErrorStream()));
			}
			catch (SAXException e) {
				results.put("errorCode", String.valueOf(conn.getResponseCode()));
			}
			conn.disconnect();
			return results;
		}	
		// For other error statuses getInputStream throws an IOException to the caller.
		parser.parse(new InputSource(conn.getInputStream()));
		conn.disconnect();
		return results;
	}
	
	/**
	 * Checks whether the service is connected to outside
	 * @return whether connected
	 * @throws IOException
	 * @throws SAXException
	 */
	public final boolean isConnected() throws IOException, SAXException {
		Map results = UpnpGateway.soapCall(this.controlUrl, this.serviceType, "GetStatusInfo", null);
		String status = (String) results.get("NewConnectionStatus");
		// A missing status counts as not connected; the comparison ignores case.
		if (status != null && status.equalsIgnoreCase("Connected")) return true;
		return false;
	}

	/**
	 * Adds a port mapping on the gateway.
	 * @return whether the gateway reported no error
	 * @throws IOException
	 * @throws SAXException
	 */
	public final boolean addPortMapping(int externalPort, int internalPort, String internalClient, String protocol, String description) throws IOException, SAXException {
		// LinkedHashMap keeps the arguments in the order written below in the request body.
		Map params = new LinkedHashMap();
		// An empty remote host is the UPnP wildcard for any remote host.
		params.put("NewRemoteHost", "");
		params.put("NewExternalPort", Integer.toString(externalPort));
		params.put("NewProtocol", protocol);
		params.put("NewInternalPort", Integer.toString(internalPort));
		params.put("NewInternalClient", internalClient);
		params.put("NewEnabled", Integer.toString(1));
		params.put("NewPortMappingDescription", description);
		// A lease duration of 0 asks the gateway for a mapping with no expiry.
		params.put("NewLeaseDuration", Integer.toString(0));
		Map resultMap = UpnpGateway.soapCall(this.controlUrl, this.serviceType, "AddPortMapping", params);
		// True means only that the response had no errorCode; transport and parse failures throw
		// instead.
		if (resultMap.get("errorCode") == null) return true;
		return false;
	}

	/**
	 * Resolves a path against a base URL; absolute http URLs are returned as they are.
	 */
	private static String resolveUrl(String url, String relPath) {
		String res = url;
		if (relPath != null) {
			if (relPath.startsWith("http://")) res = relPath;
			else {
				if (!relPath.startsWith("/")) url += "/";
				res = url + relPath;
			}
		}
		return res;
	}
	
	public final InetAddress getLocalAddress() {
		return this.localAddress;
	}

	public final void setLocalAddress(InetAddress host) {
		this.localAddress = host;
	}

	public final String getSearchTarget() {
		return this.searchTarget;
	}

	public final void setSearchTarget(String target) {
		this.searchTarget = target;
	}

	public final void setLocation(String location) {
		this.location = location;
	}
	
	public final String getServiceType() {
		return this.serviceType;
	}

	/**
	 * Sets the service type.
	 * @param type the service type.
	 */
	public final void setServiceType(String type) {
		this.serviceType = type;
	}
	
	/**
	 * Returns the service id.
	 * @return the service id.
	 */
	public final String getServiceId() {
		return this.serviceId;
	}
	
	/**
	 * Sets the service id.
	 * @param id the service id.
	 */
	public final void setServiceId(String id) {
		this.serviceId = id;
	}
	
	public final void setControlUrl(String controlUrl) {
		this.controlUrl = controlUrl;
	}
	
	public final void setEventUrl(String eventUrl){
		this.eventUrl = eventUrl;
	}
	
	public final void setScpdUrl(String scpdUrl){
		this.scpdUrl = scpdUrl;
	}
	
	
	public final void setHostOverride(String host) {
		this.hostOverride = host;
	}
	
	public final void setWanPath(String wanPath) {
		this.wanPath = wanPath;
	}

}
