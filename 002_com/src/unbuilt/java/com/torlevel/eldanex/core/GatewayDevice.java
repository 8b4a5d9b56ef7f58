/*
 * Holds the addresses of a UPnP internet gateway and talks to it: loadDescription fetches and
 * parses the device description, then makes the control, event, connection and root URLs absolute,
 * and isConnected and addPortMapping send SOAP actions to the resolved control URL through
 * sendSoapRequest. The description URL, and any host override, must be set before loadDescription
 * runs, and the SOAP calls rely on the URLs it resolves. A separate static path, handleCommand,
 * takes incoming XmlDocument messages from known devices and routes them by topic to helpers that
 * update ClientManager records and start or queue work in TransferManager. The remaining static
 * methods are standalone helpers for joining map fields, positioning components, unit conversion,
 * collection difference and square jpg thumbnails.
 */
package com.torlevel.eldanex.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import com.jallevel.common.util.MiscUtils;

/**
 * Instance state describes one gateway and is used only by the instance methods; handleCommand and
 * the utility methods are static and share no state with it.
 */
public class GatewayDevice
{
  private String routerAddress;

  private String externalAddress;

  /**
   * Location of the XML description that loadDescription downloads; it also serves as the base for
   * relative URLs unless hostOverride is set.
   */
  private String descriptionUrl;

  private String rootUrl;

  /**
   * Target of every SOAP POST; after loadDescription it is an absolute http URL even if the
   * description gave a relative path.
   */
  private String controlUrl;

  private String eventUrl;

  private String ipConnectionUrl;

  /**
   * Goes into both the SOAPAction header and the xmlns of the action element, so it must match the
   * service that the control URL belongs to.
   */
  private String serviceType;

  /**
   * When non-blank, replaces descriptionUrl as the base for resolving relative URLs; it is only
   * read inside loadDescription.
   */
  private String hostOverride;

  private InetAddress localHost;

  /**
   * Parses the description with a DeviceDescriptionHandler bound to this object, then resolves
   * four URL fields against the chosen host; the read timeout is 7000 ms.
   */
  public final void loadDescription()
    throws IOException, SAXException
  {
    URL localURL = new URL(this.descriptionUrl);
    URLConnection urlConnection = localURL.openConnection();
    urlConnection.setReadTimeout(7000);
    XMLReader xmlReader = XMLReaderFactory.createXMLReader();
    // the description comes from the network, so external entities are not resolved
    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    xmlReader.setContentHandler(new DeviceDescriptionHandler(this));
    xmlReader.parse(new InputSource(urlConnection.getInputStream()));

    String host = this.descriptionUrl;
    if ((this.hostOverride != null) && (this.hostOverride.trim().length() > 0))
      host = this.hostOverride;
    // cut the path off after "http://host[:port]"
    int endIndex = host.indexOf(47, 7);
    if (endIndex > 0) {
      host = host.substring(0, endIndex);
    }
    // Each field is resolved on its own, so order does not matter; a field still null after
    // parsing becomes the bare host.
    this.ipConnectionUrl = resolveUrl(host, this.ipConnectionUrl);
    this.controlUrl = resolveUrl(host, this.controlUrl);
    this.eventUrl = resolveUrl(host, this.eventUrl);
    this.rootUrl = resolveUrl(host, this.rootUrl);
  }

  /**
   * Builds the envelope, POSTs it, and returns whatever SoapResponseHandler puts into the map;
   * callers then look up keys such as "NewConnectionStatus" or "errorCode".
   */
  private static Map sendSoapRequest(String controlUrl, String serviceType, String action, Map paramNamesAndValues)
    throws IOException, SAXException
  {
    // The SOAPAction header is the quoted pair "serviceType#action", for example
    // "\"urn:schemas-upnp-org:service:WANIPConnection:1#GetStatusInfo\"".
    String str1 = "\"" + serviceType + "#" + action + "\"";

    StringBuilder xml = new StringBuilder();
    xml.append("<?xml version=\"1.0\"?>\r\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><m:" + action + " xmlns:m=\"" + serviceType + "\">");

    // Parameters become child elements in the map's iteration order, which is why addPortMapping
    // passes a LinkedHashMap; a null or empty map yields an empty action element.
    if ((paramNamesAndValues != null) && (paramNamesAndValues.size() > 0)) {
      Iterator localIterator = paramNamesAndValues.entrySet().iterator();
      while (localIterator.hasNext()) {
        Map.Entry entry = (Map.Entry)localIterator.next();
        xml.append("<" + (String)entry.getKey() + ">" + (String)entry.getValue() + "</" + (String)entry.getKey() + ">");
      }
    }
    xml.append("</m:" + action + ">");
    xml.append("</SOAP-ENV:Body></SOAP-ENV:Envelope>");

    URL url = new URL(controlUrl);
    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
    urlConnection.setRequestMethod("POST");
    urlConnection.setReadTimeout(7000);
    urlConnection.setDoOutput(true);
    urlConnection.setRequestProperty("Content-Type", "text/xml");
    urlConnection.setRequestProperty("SOAPAction", str1);
    urlConnection.setRequestProperty("Connection", "Close");

    // Content-Length is taken from the encoded byte array, not the string length, so it matches
    // the bytes actually written.
    byte[] postBytes = xml.toString().getBytes();
    urlConnection.setRequestProperty("Content-Length", String.valueOf(postBytes.length));
    urlConnection.getOutputStream().write(postBytes);
    Map map = new HashMap();
    XMLReader xmlReader = XMLReaderFactory.createXMLReader();
    // the response comes from the network, so external entities are not resolved
    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    xmlReader.setContentHandler(new SoapResponseHandler(map));
    // A 500 response is how the gateway reports a SOAP fault, so the fault body is parsed from the
    // error stream; if that body is not parseable, errorCode is set to "500" so callers still see
    // a failure.
    if (urlConnection.getResponseCode() == 500) {
      try {
        xmlReader.parse(new InputSource(urlConnection.getErrorStream()));
      }
      catch (SAXException ex) {
        map.put("errorCode", String.valueOf(urlConnection.getResponseCode()));
      }
      urlConnection.disconnect();
      return map;
    }
    // For other error statuses getInputStream throws IOException, which propagates to the caller.
    xmlReader.parse(new InputSource(urlConnection.getInputStream()));
    urlConnection.disconnect();
    return map;
  }

  /**
   * Returns true only when the reply's NewConnectionStatus equals "Connected" ignoring case; a
   * missing value gives false.
   */
  public final boolean isConnected() throws IOException, SAXException {
    Map localHashMap = sendSoapRequest(this.controlUrl, this.serviceType, "GetStatusInfo", null);
    String str = (String)localHashMap.get("NewConnectionStatus");
    return (str != null) && (str.equalsIgnoreCase("Connected"));
  }

  /**
   * Sends AddPortMapping with arguments in the order the action defines; an empty NewRemoteHost
   * matches any remote host, NewEnabled is 1 and a lease of 0 requests no expiry.
   */
  public final boolean addPortMapping(int externalPort, int internalPort, String ip, String protocol, String portMappingDescription) throws IOException, SAXException {
    LinkedHashMap args = new LinkedHashMap();
    args.put("NewRemoteHost", "");
    args.put("NewExternalPort", Integer.toString(externalPort));
    args.put("NewProtocol", protocol);
    args.put("NewInternalPort", Integer.toString(internalPort));
    args.put("NewInternalClient", ip);
    args.put("NewEnabled", Integer.toString(1));
    args.put("NewPortMappingDescription", portMappingDescription);
    args.put("NewLeaseDuration", Integer.toString(0));
    Map response = sendSoapRequest(this.controlUrl, this.serviceType, "AddPortMapping", args);
    // Success means the response map has no errorCode, whether it came from the fault body or the
    // fallback for an unparseable 500 reply.
    return response.get("errorCode") == null;
  }

  public final InetAddress getLocalHost() {
    return this.localHost;
  }

  public final void setLocalHost(InetAddress localHost) {
    this.localHost = localHost;
  }

  public final String getRouterAddress() {
    return this.routerAddress;
  }

  public final void setRouterAddress(String routerAddress) {
    this.routerAddress = routerAddress;
  }

  public final void setDescriptionUrl(String descriptionUrl) {
    this.descriptionUrl = descriptionUrl;
  }

  public final String getServiceType() {
    return this.serviceType;
  }

  public final void setServiceType(String serviceType) {
    this.serviceType = serviceType;
  }

  public final String getExternalAddress() {
    return this.externalAddress;
  }

  public final void setExternalAddress(String externalAddress) {
    this.externalAddress = externalAddress;
  }

  /**
   * A URL set here after loadDescription is used as given and is not resolved against the host.
   */
  public final void setControlUrl(String controlUrl)
  {
    this.controlUrl = controlUrl;
  }

  public final void setEventUrl(String eventUrl) {
    this.eventUrl = eventUrl;
  }

  public final void setIpConnectionUrl(String ipConnectionUrl) {
    this.ipConnectionUrl = ipConnectionUrl;
  }

  /**
   * Must be set before loadDescription to take effect.
   */
  public final void setHostOverride(String hostOverride) {
    this.hostOverride = hostOverride;
  }

  public final void setRootUrl(String rootUrl) {
    this.rootUrl = rootUrl; }

  // absolute addresses are kept, paths are appended to the base url
  private static String resolveUrl(String baseUrl, String pathOrAddress) {
    String str = baseUrl;
    if (pathOrAddress != null) {
      if (pathOrAddress.startsWith("http://"))
        str = pathOrAddress;
      else
        str = pathOrAddress.startsWith("/") ? str + pathOrAddress : new StringBuilder().append(str).append("/").toString() + pathOrAddress;
    }
    return str;
  }

  // dispatches an incoming message from a known device by its topic
  public static void handleCommand(XmlDocument document)
  {
    // Any Throwable, including a NumberFormatException from a malformed field, is swallowed at the
    // end, so a bad message stops processing silently and skips the final broadcast.
    try
    {
      String from = document.getText("/" + EldanexService.fromField);
      // Messages from senders that ClientManager does not know are dropped before any state
      // changes.
      if (!ClientManager.getInstance().hasDevice(from)) {
        return;
      }

      String topic = document.getText("/" + EldanexService.topic);
      // Every accepted message first marks the sending device online, whatever its topic.
      ClientManager.getInstance().updateDeviceStatus(document.getText("/" + EldanexService.fromField), document.getText("/" + EldanexService.deviceIdFrom), EldanexService.onlineStatus, EldanexService.trueText);

      // Topics are compared as decimal text of byte values, so (byte)1 matches the topic "1".
      if (topic.equalsIgnoreCase(String.valueOf((byte)1)))
        pushFileList(document);
      else if (topic.equalsIgnoreCase(String.valueOf((byte)8))) {
        String from2 = document.getText("/" + EldanexService.fromField);
        try
        {
          // The picture is stored as "<from>.jpg" in the storage directory, and only if
          // isInsideFolder confirms that this name does not resolve outside that directory, for
          // example through "../".
          if (document.selectNode("/" + EldanexService.contentTag + "/" + EldanexService.containsProfilePic) != null) {
            String base64 = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.profilePic);
            File file = new File(ClientManager.getInstance().getStorageDir(), document.getText("/" + EldanexService.fromField) + ".jpg");

            if (isInsideFolder(new File(ClientManager.getInstance().getStorageDir().toString()), file)) {
              byte[] decoded = StreamUtil.base64Decode(base64.toCharArray());
              FileOutputStream localFileOutputStream = new FileOutputStream(file);
              try {
                localFileOutputStream.write(decoded);
              } finally {
                localFileOutputStream.close();
              }
            }
          }
        }
        catch (Exception localException) {
        }
        // After the drop, the sender is answered with topic 9 carrying this client's pickup code,
        // and then anything waiting for it is resent.
        ClientManager.getInstance().dropFiles(from2, document.getText("/" + EldanexService.deviceIdFrom), document.getMap("/content/device"));

        ClientManager.getInstance().sendStatusUpdate(from2, document.getText("/" + EldanexService.deviceIdFrom), String.valueOf((byte)9), ClientManager.getInstance().getPickupCode());

        ClientManager.getInstance().resendFrom(from2);
      } else if (topic.equalsIgnoreCase(String.valueOf((byte)9))) {
        String from2 = document.getText("/" + EldanexService.fromField);
        ClientManager.getInstance().dropFiles(from2, document.getText("/" + EldanexService.deviceIdFrom), document.getMap("/content/device"));

        ClientManager.getInstance().resendFrom(from2);
      } else if (topic.equalsIgnoreCase(String.valueOf((byte)2))) {
        String from2 = document.getText("/" + EldanexService.fromField);
        String spaceId = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceId);

        String fileId = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.fileId);

        // The offset stays 0 when the field is missing or not a number; android likewise stays
        // false.
        long offset = 0L;
        try {
          offset = Long.parseLong(document.getText("/" + EldanexService.contentTag + "/" + EldanexService.offset));
        }

        catch (Exception localException1)
        {
        }

        String uri = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.uri);
        boolean android = false;
        try {
          android = Boolean.parseBoolean(document.getText("/" + EldanexService.contentTag + "/" + EldanexService.android));
        }
        catch (Exception localException2)
        {
        }

        String ip = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.ip);

        String host = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.client);

        String txnId = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.txnId);

        String stype = "";
        try {
          stype = document.getText("/" + EldanexService.contentTag + "/action");
        }
        catch (Exception localException3) {
        }
        // The "szp" action goes to startZipUpload, which receives no fileId, offset or android
        // flag; any other action, including an empty one, is queued through queueTransfer with
        // stype passed along.
        if ((stype != null) && (stype.equalsIgnoreCase("szp")))
          TransferManager.startZipUpload(from2, document.getText("/" + EldanexService.deviceIdFrom), spaceId, uri, ip, host, txnId);
        else {
          TransferManager.queueTransfer(from2, document.getText("/" + EldanexService.deviceIdFrom), spaceId, fileId, offset, uri, android, ip, host, txnId, stype);
        }
      }
      else if (topic.equalsIgnoreCase(String.valueOf((byte)3)))
      {
      }
      else
      {
        if (topic.equalsIgnoreCase(String.valueOf((byte)6))) {
          syncTransfers(document);
        } else if (topic.equalsIgnoreCase(String.valueOf((byte)0))) {
          String from2 = document.getText("/" + EldanexService.fromField);
          ClientManager.getInstance().resendFrom(from2);

          ClientManager.getInstance().flushPendingRequests();
        } else if (topic.equalsIgnoreCase(String.valueOf((byte)13))) {
          try {
            String proxySpaceId = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceId);
            String from2 = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.queue);
            StringBuilder xml = new StringBuilder();
            xml.append(ClientManager.getInstance().buildMessageXml(proxySpaceId));
            ClientManager.getInstance().sendToDevice(from2, String.valueOf((byte)14), xml.toString());
          }
          catch (Exception localException4) {
          }
          
        } else { if (topic.equalsIgnoreCase(String.valueOf((byte)14))) {
            handleProxySpace(document);
          } else if (topic.equalsIgnoreCase(String.valueOf((byte)10))) {
            // Topic 10 answers with the three webdrop preferences, using defaults of trueText,
            // 2048 and falseText when they are unset.
            String from2 = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.queue);
            document.getText("/" + EldanexService.fromField);
            StringBuilder xml = new StringBuilder();
            xml.append(ClientManager.formatField(EldanexService.webdropAllowed, ClientManager.getInstance().getPreference(EldanexService.webdropAllowed, EldanexService.trueText)));

            xml.append(ClientManager.formatField(EldanexService.webdropLimitSize, ClientManager.getInstance().getPreference(EldanexService.webdropLimitSize, Integer.toString(2048))));

            xml.append(ClientManager.formatField(EldanexService.webdropSkinny, ClientManager.getInstance().getPreference(EldanexService.webdropSkinny, EldanexService.falseText)));

            ClientManager.getInstance().sendToDevice(from2, String.valueOf((byte)9), xml.toString());
          } else if (topic.equalsIgnoreCase(String.valueOf((byte)11))) {
            // The upload starts on a minimum-priority UploadThread when the sender matches a fixed
            // name or the remaining quota is strictly larger than the size; for example, a quota
            // of 100 and a size of 100 is rejected with QUOTAFINISHED.
            long deviceSize = Long.parseLong(document.getText("/" + EldanexService.contentTag + "/" + EldanexService.deviceSize));
            String from2 = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.fromField);
            if ((from2.equalsIgnoreCase("Acmedrop")) || (from2.equalsIgnoreCase("Acmedrop")) || (ClientManager.getInstance().getRemainingQuota() > deviceSize))
            {
              UploadThread uploadTask = new UploadThread(document);
              uploadTask.setPriority(1);
              uploadTask.start();
            } else {
              ClientManager.getInstance().broadcastEvent(EventType.QUOTAFINISHED, "");
            }

          }
          else if (topic.equalsIgnoreCase(String.valueOf((byte)15))) {
            // Polling starts only if connect reports success.
            boolean connect = false;

            connect = ClientManager.getInstance().connect();
            if (connect) {
              ClientManager.getInstance().startPolling();
            }
          } else if (topic.equalsIgnoreCase(String.valueOf((byte)17))) {
            // Topic 17 reverses the online mark set above, so the device ends up offline.
            ClientManager.getInstance().updateDeviceStatus(document.getText("/" + EldanexService.fromField), document.getText("/" + EldanexService.deviceIdFrom), EldanexService.onlineStatus, EldanexService.falseText);
          }

          else if (topic.equalsIgnoreCase(String.valueOf((byte)7))) {
            handleMessage(document);
          }
          else if (topic.equalsIgnoreCase(String.valueOf((byte)18))) {
          }
          else if (topic.equalsIgnoreCase(String.valueOf((byte)5))) {
            removeItems(document);
          } else {
            if (topic.equalsIgnoreCase(String.valueOf((byte)4)))
            {
              deleteShares(document);
            }
            else if (topic.equalsIgnoreCase(String.valueOf((byte)19))) {
              // The content text is passed to HttpUtil.closeStreams, and the whole document is
              // broadcast as the XFERENDED payload.
              String xml2 = document.getText("/" + EldanexService.contentTag);
              HttpUtil.closeStreams(xml2);

              ClientManager.getInstance().broadcastEvent(EventType.XFERENDED, document.toString());
            }
            else if (topic.equalsIgnoreCase(String.valueOf((byte)20))) {
              // Topic 20 adds a space record only when none exists for the space id, so repeated
              // notices are ignored; the description arrives base64-encoded.
              String from2 = document.getText("/" + EldanexService.fromField);
              String subject = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.subject);

              String message = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.description);
              message = StreamUtil.base64DecodeToString(message);

              String proxySpaceId = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceId);

              Map local = ClientManager.getInstance().findRecords(proxySpaceId);
              if (local.isEmpty()) {
                ClientManager.getInstance().addRecord(from2, subject, message, proxySpaceId, (byte)0, new Date());
              }

            }
            else if (topic.equalsIgnoreCase(String.valueOf((byte)21)))
            {
              String message = document.getText("/" + EldanexService.contentTag);
              ClientManager.getInstance().broadcastEvent(EventType.ACCOUNTDEACTIVATED, message);
            } else if (topic.equalsIgnoreCase(String.valueOf((byte)16))) {
              // Topic 16 logs out, connects again, and calls reconnect only if the connect
              // succeeded.
              boolean connect = false;

              ClientManager.getInstance().logout();
              connect = ClientManager.getInstance().connect();
              if (connect)
                ClientManager.getInstance().reconnect();
            }
            else if (topic.equalsIgnoreCase(String.valueOf((byte)22))) {
              String message = document.getText("/" + EldanexService.contentTag);
              ClientManager.getInstance().logout();

              ClientManager.getInstance().broadcastEvent(EventType.FORCELOGOUT, message);
            }
            else if (topic.equalsIgnoreCase(String.valueOf((byte)23))) {
              ClientManager.getInstance().broadcastEvent(EventType.CHECKUPDATE, "");
            }
          }
        }
      }
      // Sent after every handled or unknown topic, but not when the sender is unknown or an
      // exception escapes.
      ClientManager.getInstance().broadcastEvent(EventType.CONTACTSTATUSCHANGED, "");
    } catch (Throwable localThrowable) {  }  }

  /**
   * For each space in the message, creates a local record the first time the space is seen,
   * applies its options, and registers its files. It answers the sender with a "completed" list of
   * files already fully on disk, and starts a download when records are pending for the sender.
   */
  private static void pushFileList(XmlDocument messageDocument) { boolean fileFound = false;

    // Set when at least one new space was created; it triggers a single SPACECHANGED notification
    // after the loop.
    boolean containsonspace = false;
    String from = messageDocument.getText("/" + EldanexService.fromField);

    StringBuilder xml = new StringBuilder();
    xml.append(ClientManager.openTag(EldanexService.completed));
    List spaceNodes = messageDocument.selectNodes("/" + EldanexService.contentTag + "/" + EldanexService.spacesTag + "/" + EldanexService.spaceTag);

    for (Iterator spaceNode = spaceNodes.iterator(); spaceNode.hasNext(); )
    {
      Node node = (Node)spaceNode.next();
      String subject = messageDocument.getText(node, EldanexService.subject);

      String description = messageDocument.getText(node, EldanexService.description);
      description = StreamUtil.base64DecodeToString(description);

      String proxySpaceId = messageDocument.getText(node, EldanexService.spaceId);
      String sender = messageDocument.getText(node, EldanexService.owner);

      Map local = ClientManager.getInstance().findRecords(proxySpaceId);
      if (local.isEmpty()) {
        ClientManager.getInstance().addRecord(sender, subject, description, proxySpaceId, (byte)0, new Date());

        ClientManager.getInstance().linkSpace(proxySpaceId, from, sender);
        containsonspace = true;
      }

      // Missing or unreadable options are skipped for this space only.
      try
      {
        Node nodeoptions = XmlDocument.selectNode(node, "options");
        Map options = XmlDocument.toMap(nodeoptions);
        Iterator option = options.keySet().iterator();
        while (option.hasNext()) {
          String key = (String)option.next();
          ClientManager.getInstance().setOption(proxySpaceId, key, (String)options.get(key));
        }

      }
      catch (Exception localException1)
      {
      }

      Iterator fileNode;
      List fileNodes = messageDocument.selectNodes(node, EldanexService.filesTag + "/" + EldanexService.fileTag);

      // A space without files is still reported as a completed space entry; syncTransfers on the
      // receiving side handles these entries through markTransfer.
      if (fileNodes.isEmpty())
      {
        fileFound = true;
        xml.append(ClientManager.openTag(EldanexService.spaceTag));
        xml.append(ClientManager.formatField(EldanexService.spaceId, proxySpaceId));
        xml.append(ClientManager.closeTag(EldanexService.spaceTag));
      } else {
        for (fileNode = fileNodes.iterator(); fileNode.hasNext(); ) {
          Node node1 = (Node)fileNode.next();
          // A non-numeric size throws out of the method to handleCommand, so no status is sent for
          // any space in the message.
          long size = Long.parseLong(messageDocument.getText(node1, EldanexService.deviceSize));

          File file = ClientManager.resolveDownloadFile(subject, messageDocument.getText(node1, EldanexService.owner), messageDocument.getText(node1, EldanexService.fileName), proxySpaceId);

          // Every file is registered with its local path and creation time before the on-disk
          // check, so incomplete files remain known for download.
          ClientManager.getInstance().addFileRecord(proxySpaceId, messageDocument.getText(node1, EldanexService.fileId), messageDocument.getText(node1, EldanexService.fileName), size, file.getAbsolutePath(), Long.parseLong(messageDocument.getText(node1, EldanexService.created)), messageDocument.getText(node1, EldanexService.owner), (byte)21);

          // A file counts as complete only if it exists with exactly the advertised length; for
          // example, 600 bytes on disk against 1,000 advertised is skipped.
          if ((!file.exists()) || (file.length() != size))
          {
            continue;
          }
          fileFound = true;
          xml.append(ClientManager.openTag(EldanexService.fileTag));
          xml.append(ClientManager.formatField(EldanexService.subject, subject));
          xml.append(ClientManager.formatField(EldanexService.spaceId, proxySpaceId));
          xml.append(ClientManager.formatField(EldanexService.fileName, messageDocument.getText(node1, EldanexService.fileName)));

          xml.append(ClientManager.formatField(EldanexService.fileId, messageDocument.getText(node1, EldanexService.fileId)));

          // Each completed entry carries this client's public IP and a webdropCode of false.
          xml.append(ClientManager.formatField(EldanexService.ip, ClientManager.getInstance().getPublicIp()));

          xml.append(ClientManager.formatField(EldanexService.webdropCode, Boolean.toString(false)));

          xml.append(ClientManager.closeTag(EldanexService.fileTag));
        }
      }

    }
    xml.append(ClientManager.closeTag(EldanexService.completed));

    if (fileFound) {
      String transferStatusUpdate = xml.toString();

      // The reply uses topic 6, which the sender's handleCommand routes to syncTransfers.
      ClientManager.getInstance().sendStatusUpdate(from, messageDocument.getText("/" + EldanexService.deviceIdFrom), String.valueOf((byte)6), transferStatusUpdate);
    }

    if (containsonspace) {
      ClientManager.getInstance().notifyEvent(EventType.SPACECHANGED, Byte.valueOf((byte)0));
    }

    // Pending records for the sender trigger startDownload whether or not anything was complete.
    Map pendingList = ClientManager.getInstance().getRecordMap(from);
    if (!pendingList.isEmpty()) {
      TransferManager.startDownload(from, messageDocument.getText("/" + EldanexService.deviceIdFrom));
    } }

  /**
   * Handles a "completed" report. Each file entry is matched to local file info by space id and
   * file id and saved as a transfer with status 26; each space entry is then passed to
   * markTransfer.
   */
  private static void syncTransfers(XmlDocument document)
  {
    String from = document.getText("/" + EldanexService.fromField);
    List fileNodes = document.selectNodes("/" + EldanexService.contentTag + "/" + EldanexService.completed + "/" + EldanexService.fileTag);

    File file;
    Transfer transfer;
    for (Iterator fileNode = fileNodes.iterator(); fileNode.hasNext(); ) {
      Node node1 = (Node)fileNode.next();
      try {
        Map existingtransfer = ClientManager.getInstance().getFileInfo(document.getText(node1, EldanexService.spaceId), document.getText(node1, EldanexService.fileId));

        // The local path comes from the stored uri; if that file is missing, File.length returns
        // 0, which becomes the transfer size.
        file = new File((String)existingtransfer.get(EldanexService.uri));
        transfer = new Transfer(ClientManager.getInstance().getUserEmail(), ClientManager.getInstance().getDeviceId(), from, document.getText("/" + EldanexService.deviceIdFrom), document.getText(node1, EldanexService.subject), document.getText(node1, EldanexService.spaceId), document.getText(node1, EldanexService.fileId), file, file.length(), 0L, (byte)26, Boolean.parseBoolean(document.getText(node1, EldanexService.webdropCode)));

        ClientManager.getInstance().saveTransfer(transfer.to, transfer.toHost, transfer.subject, transfer.toPort, file.getName(), transfer.toName, (byte)26, transfer.label, new Date());
      }
      catch (Exception localException)
      {
      }
    }

    // Unlike the file loop, this loop has no catch, so an error here propagates to handleCommand.
    fileNodes = document.selectNodes("/" + EldanexService.contentTag + "/" + EldanexService.completed + "/" + EldanexService.spaceTag);
    for (Iterator fileNode = fileNodes.iterator(); fileNode.hasNext(); ) {
      Node node1 = (Node)fileNode.next();

      ClientManager.getInstance().markTransfer(document.getText(node1, EldanexService.spaceId), from, document.getText("/" + EldanexService.deviceIdFrom));
    }
  }

  /**
   * Handles the topic-14 reply built from buildMessageXml. With a space id present it creates the
   * space record if missing, applies options, registers files and reports locally complete ones;
   * with a missing or empty id it only raises PROBLEM.
   */
  private static void handleProxySpace(XmlDocument document)
  {
    String proxySpaceId = document.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceTag + "/" + EldanexService.spaceId);

    if ((proxySpaceId != null) && (proxySpaceId.length() > 0)) {
      String from = document.getText("/" + EldanexService.fromField);

      Set members = new HashSet();
      List memberNodes = document.selectNodes("/" + EldanexService.contentTag + "/" + EldanexService.spaceTag + "/" + EldanexService.membersTag + "/" + EldanexService.memberTag);

      Map local;
      Iterator optionname;
      for (Iterator memberNode = memberNodes.iterator(); memberNode.hasNext(); ) {
        Node node = (Node)memberNode.next();
        String member = document.getText(node, EldanexService.userId);
        if ((member != null) && (member.length() > 0)) {
          members.add(member);

        }

      }

      // The record is created and linked only for a space not yet known, so repeating the message
      // does not duplicate it.
      local = ClientManager.getInstance().findRecords(proxySpaceId);
      if (local.isEmpty()) {
        ClientManager.getInstance().addRecord(document.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceTag + "/" + EldanexService.owner), document.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceTag + "/" + EldanexService.subject), document.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceTag + "/" + EldanexService.description), proxySpaceId, (byte)0, new Date());

        ClientManager.getInstance().linkSpace(proxySpaceId, from, document.getText("/" + EldanexService.deviceIdFrom));
      }

      Node optionnode = document.selectNode("/" + EldanexService.contentTag + "/" + EldanexService.spaceTag + "/" + EldanexService.optionsTag);
      Map options = XmlDocument.toMap(optionnode);
      optionname = options.keySet().iterator();

      while (optionname.hasNext()) {
        String key = (String)optionname.next();
        ClientManager.getInstance().setOption(proxySpaceId, key, (String)options.get(key));
      }
      List nodes = document.selectNodes("/" + EldanexService.contentTag + "/" + EldanexService.spaceTag + "/" + EldanexService.filesTag + "/" + EldanexService.fileTag);

      boolean fileFound = false;
      StringBuilder xml = new StringBuilder();
      xml.append(ClientManager.openTag(EldanexService.completed));
      List maps = new ArrayList(nodes.size());

      Iterator node1 = nodes.iterator();
      while (node1.hasNext()) {
        Node node = (Node)node1.next();
        Map fileinfo = XmlDocument.toMap(node);
        maps.add(fileinfo);
        long size = Long.parseLong(document.getText(node, EldanexService.deviceSize));

        // Files are registered with an empty path and the current time as their creation time,
        // unlike pushFileList.
        ClientManager.getInstance().addFileRecord(proxySpaceId, document.getText(node, EldanexService.fileId), document.getText(node, EldanexService.fileName), size, "", new Date().getTime(), document.getText(node, EldanexService.owner), (byte)21);

        File file = ClientManager.resolveDownloadFile(document.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceTag + "/" + EldanexService.subject), document.getText(node, EldanexService.owner), document.getText(node, EldanexService.fileName), proxySpaceId);

        // Same completeness rule as pushFileList: the file must exist and its length must equal
        // the advertised size.
        if ((!file.exists()) || (file.length() != size))
        {
          continue;
        }
        fileFound = true;
        xml.append(ClientManager.openTag(EldanexService.fileTag));
        xml.append(ClientManager.formatField(EldanexService.subject, document.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceTag + "/" + EldanexService.subject)));

        xml.append(ClientManager.formatField(EldanexService.spaceId, proxySpaceId));
        xml.append(ClientManager.formatField(EldanexService.fileName, document.getText(node, EldanexService.fileName)));

        xml.append(ClientManager.formatField(EldanexService.fileId, document.getText(node, EldanexService.fileId)));

        xml.append(ClientManager.formatField(EldanexService.ip, ClientManager.getInstance().getPublicIp()));

        xml.append(ClientManager.formatField(EldanexService.webdropCode, Boolean.toString(false)));

        xml.append(ClientManager.closeTag(EldanexService.fileTag));
      }
      xml.append(ClientManager.closeTag(EldanexService.completed));

      if (fileFound) {
        // The completed list is sent only when something is complete and the local deviceName is
        // not EldanexService.browser; it goes through sendToDevice rather than sendStatusUpdate.
        if (!ClientManager.getInstance().deviceName.equalsIgnoreCase(EldanexService.browser)) {
          String transferStatusUpdate = xml.toString();

          ClientManager.getInstance().sendToDevice(from, String.valueOf((byte)6), transferStatusUpdate);
        }

      }

      // PROXYSPACESENT is broadcast whether or not any file was complete.
      ClientManager.getInstance().broadcastEvent(EventType.PROXYSPACESENT, proxySpaceId);

      Map pendingList = ClientManager.getInstance().getRecordMap(from);
      if (!pendingList.isEmpty())
        TransferManager.startDownload(from, document.getText("/" + EldanexService.deviceIdFrom));
    }
    else
    {
      ClientManager.getInstance().broadcastEvent(EventType.PROBLEM, "This message is no longer available");
    }
  }

  /**
   * Packs the sender and the message into a map for a MESSAGE event. Without messageText, the raw
   * content text is passed under totalContent; otherwise embedded images are decoded to files and
   * added as img markup.
   */
  private static void handleMessage(XmlDocument messageDocument)
  {
    String from = messageDocument.getText("/" + EldanexService.fromField);
    Map message = new HashMap();
    message.put(EldanexService.fromField, from);
    message.put(EldanexService.deviceIdFrom, messageDocument.getText("/" + EldanexService.deviceIdFrom));

    if (messageDocument.getText("/" + EldanexService.contentTag + "/" + EldanexService.messageText) == null) {
      message.put(EldanexService.totalContent, messageDocument.getText("/" + EldanexService.contentTag));
    } else {
      message.put(EldanexService.messageText, messageDocument.getText("/" + EldanexService.contentTag + "/" + EldanexService.messageText));

      List embeddedImages = messageDocument.selectNodes("/" + EldanexService.contentTag + "/" + EldanexService.embeddedImages + "/" + EldanexService.image);

      StringBuilder imageText = new StringBuilder();
      File tempFolder = new File(ClientManager.getInstance().getStorageDir() + "/tn");
      // If the folder cannot be created, each image write throws and is skipped by the catch
      // below.
      tempFolder.mkdirs();

      for (Iterator file = embeddedImages.iterator(); file.hasNext(); ) {
        Node map = (Node)file.next();
        byte[] data;
        FileOutputStream out;
        File file1;
        try {
          data = StreamUtil.base64Decode(messageDocument.getText(map, EldanexService.totalContent).toCharArray());

          // The file name comes from the image node's senderName, and a name that resolves outside
          // the tn folder is skipped.
          file1 = new File(tempFolder, messageDocument.getText(map, EldanexService.senderName));
          if (!isInsideFolder(tempFolder, file1)) {
            continue;
          }
          out = new FileOutputStream(file1);
          try {
            out.write(data);
          } finally {
            out.close();
          }
          // Each saved image becomes a file:/ img tag pointing at its absolute path; one failed
          // image does not stop the others.
          imageText.append("<img style=\"margin-right:4px;\" src=\"file:/").append(file1.getAbsolutePath()).append("\">");
        }
        catch (Exception localException)
        {
        }
      }
      message.put(EldanexService.embeddedImages, imageText.toString());
    }

    ClientManager.getInstance().broadcastEvent(EventType.MESSAGE, message);
  }

  /**
   * Canonical paths resolve ".." and symbolic links before comparison. The trailing separator
   * keeps a sibling such as "/data/store2" from matching "/data/store", and the folder itself does
   * not count as inside it.
   */
  private static boolean isInsideFolder(File folder, File file) throws IOException
  {
    String base = folder.getCanonicalPath();
    String path = file.getCanonicalPath();
    return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }

  /**
   * Removes every stored file of the space except entries whose mimeType is "23", then asks
   * TransferManager to resume downloads from the sender; a null mimeType throws out to
   * handleCommand.
   */
  private static void removeItems(XmlDocument messageDocument)
  {
    String from = messageDocument.getText("/" + EldanexService.fromField);
    String proxySpaceId = messageDocument.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceId);

    List entries = ClientManager.getInstance().listRecords(proxySpaceId);
    for (Iterator entry = entries.iterator(); entry.hasNext(); ) {
      Map fileinfo = (Map)entry.next();
      String mimeType = (String)fileinfo.get(EldanexService.mimeType);
      if (mimeType.equalsIgnoreCase(Byte.toString((byte)23)))
      {
        continue;
      }
      ClientManager.getInstance().removeFile(proxySpaceId, (String)fileinfo.get(EldanexService.fileId));
    }

    TransferManager.startDownload(from, messageDocument.getText("/" + EldanexService.deviceIdFrom));
  }

  /**
   * Unlike removeItems, removes only the file ids listed in the message before resuming downloads
   * from the sender.
   */
  private static void deleteShares(XmlDocument messageDocument)
  {
    String from = messageDocument.getText("/" + EldanexService.fromField);
    String proxySpaceId = messageDocument.getText("/" + EldanexService.contentTag + "/" + EldanexService.spaceId);

    List entries = messageDocument.selectNodes("/" + EldanexService.contentTag + "/" + EldanexService.filesTag + "/" + EldanexService.fileTag);
    for (Iterator entry = entries.iterator(); entry.hasNext(); ) {
      Node node = (Node)entry.next();
      String fileid = messageDocument.getText(node, EldanexService.fileId);
      ClientManager.getInstance().removeFile(proxySpaceId, fileid);
    }

    TransferManager.startDownload(from, messageDocument.getText("/" + EldanexService.deviceIdFrom));
  }

  /**
   * Joins the field's values with ", "; a missing value is appended as "null", and an empty
   * collection gives "".
   */
  public static String joinField(Collection maps, String field)
  {
    StringBuilder buf = new StringBuilder();
    for (Iterator iter = maps.iterator(); iter.hasNext(); ) {
      Map map = (Map)iter.next();
      buf.append((String)map.get(field));
      if (iter.hasNext()) {
        buf.append(", ");
      }
    }
    return buf.toString();
  }

  /**
   * Centers the component over the window on each axis where the window is larger, otherwise
   * aligns to the window's edge. Example: a window at (100,50) sized 800x600 and a 400x300
   * component give (300,200). The window must be showing for getLocationOnScreen to work.
   */
  public static Point centerOnWindow(Component component, Window window)
  {
    Point wloc = window.getLocationOnScreen();
    Dimension winsize = window.getSize();
    Dimension compsize = component.getSize();

    int x = winsize.width > compsize.width ? (winsize.width - compsize.width) / 2 + wloc.x : wloc.x;

    int y = winsize.height > compsize.height ? (winsize.height - compsize.height) / 2 + wloc.y : wloc.y;

    return new Point(x, y);
  }

  /**
   * No clamping is applied, so a component larger than the screen gets negative coordinates.
   * Example: a 1920x1080 screen and an 800x600 component give (560,240).
   */
  public static Point centerOnScreen(Component component)
  {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    int x = (screenSize.width - component.getWidth()) / 2;
    int y = (screenSize.height - component.getHeight()) / 2;
    return new Point(x, y);
  }

  /**
   * Divides by 1,048,576 in float and rounds half up; for example, 1,572,864 bytes is 1.5 and
   * gives 2, and 524,287 bytes gives 0.
   */
  public static int bytesToMegabytes(long bytes)
  {
    try {
      return Math.round((float)(bytes / 1048576.0F));
    } catch (Exception localException) {
    }
    return 0;
  }

  /**
   * Returns a new list of the elements of b that are not in a, leaving both inputs untouched;
   * duplicates in b are kept, so a=[1,2] and b=[2,3,3] give [3,3].
   */
  public static Collection difference(Collection a, Collection b)
  {
    Collection temp = new ArrayList(b);
    temp.removeAll(a);
    return temp;
  }

  // writes a square, center-cropped jpg thumbnail; small images are copied unchanged
  public static void writeThumbnail(File file, OutputStream output, int i) throws IOException
  {
    FileInputStream input = new FileInputStream(file);
    BufferedImage oldimage;
    try {
      // ImageIO.read returns null for an unsupported format, in which case getWidth throws
      // NullPointerException.
      oldimage = ImageIO.read(input);
    } finally {
      input.close();
    }

    int width = oldimage.getWidth();
    int height = oldimage.getHeight();
    // Only when the size is at least both dimensions is the original file copied byte for byte,
    // keeping its own format.
    if ((i >= width) && (i >= height)) {
      FileInputStream copyInput = new FileInputStream(file);
      MiscUtils.copyStream(copyInput, output);
      copyInput.close();
    } else {
      // The crop side is the shorter dimension, centered; for example, 400x300 with size 100 crops
      // 300x300 at (50,0) and scales it to 100x100, while 50x200 crops 50x50 and scales it up.
      int l = width >= height ? height : width;
      Rectangle rect = new Rectangle(l, l);
      rect.x = ((width - rect.width) / 2);
      rect.y = ((height - rect.height) / 2);
      if (rect.x < 0)
        rect.x = 0;
      if (rect.y < 0)
        rect.y = 0;
      oldimage = oldimage.getSubimage(rect.x, rect.y, rect.width, rect.height);

      // The target is an RGB image without alpha, filled by drawing a smoothly scaled copy of the
      // square crop.
      BufferedImage newImage = new BufferedImage(i, i, 1);
      Graphics2D grap = newImage.createGraphics();
      Image thumbnailImage = oldimage.getScaledInstance(i, i, 4);

      grap.drawImage(thumbnailImage, 0, 0, null);

      ImageIO.write(newImage, "jpg", output);
    }
  }
}
