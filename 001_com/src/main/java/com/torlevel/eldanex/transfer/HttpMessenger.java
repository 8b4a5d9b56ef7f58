/*
 * Carries transfer bodies and small keyed data packets over HTTP connections opened by
 * Transport.openConnection2, and turns incoming XML messages into local state changes and replies.
 * The instance methods record each open request or response stream in one of two maps, keyed by
 * transfer id, so that closeStream or closeAll can close them; every request method also closes
 * and drops its own entries in a finally block. Failures are rethrown through sneakyThrow, so they
 * escape as checked exceptions the signatures never declare. The static handleMessage reads the
 * sender and topic from an XmlDocument and hands off to private handlers, which update
 * EldanexService and FileTransfer and may send reply messages. The last static helpers position
 * Swing components, convert sizes, subtract collections and write square JPEG thumbnails.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;
import javax.imageio.ImageIO;

import org.w3c.dom.Node;


/**
 * Keeps no state besides the two stream maps; the static members share none of it and work only
 * through EldanexService, FileTransfer and Transport.
 */
public class HttpMessenger implements HttpChannel
{
    /**
     * Keys are transfer ids, or the per-call UUID in postData; values are the response streams
     * currently open under that key. outputStreams below holds the request bodies in the same way.
     */
    Map inputStreams = new HashMap();
    Map outputStreams = new HashMap();
    
    /**
     * Private, so instances can only be made through the package-private constructor below.
     */
    private HttpMessenger() {
    }

    // Package-private entry to the private constructor
    HttpMessenger(byte unused) {
        this();
    }
    
    @Override
    public void registerInputStream(String transferId,InputStream is) {
        // A second registration under the same id replaces the first stream, which is then no
        // longer reachable through closeStream or closeAll.
        inputStreams.put(transferId, is);
    }
    
    @Override
    public void registerOutputStream(String transferId,OutputStream os) {
        outputStreams.put(transferId, os);
    }
    
    /**
     * Streams the transfer as the body of a chunked POST, reads and discards the reply body, and
     * returns "OK". The output stream is registered under transfer.transferId while the copy runs
     * and is closed in the finally block.
     */
    @Override
    public String postChunked(Transfer transfer,String url,Map params) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        HttpURLConnection conn = null;
        try
        {
            // If opening fails, conn is still null and the inner try, with its finally, has not
            // begun, so the failure goes straight to the outer catch.
            conn = Transport.openConnection2(url, "POST", params);
            // Chunked mode has to be set before getOutputStream connects; HttpURLConnection
            // rejects it once the connection exists. With a fixed chunk size, the file length does
            // not need to be known up front.
            conn.setChunkedStreamingMode(Transport.bufferSize);
            OutputStream os = null;
            try
            {
                os = conn.getOutputStream();
                outputStreams.put(transfer.transferId, os);
                // FileUtil.copyToStream copies the transfer's data in Transport.bufferSize pieces
                // into the request body.
                FileUtil.copyToStream(transfer, Transport.bufferSize, os);
                os.flush();
                InputStream is = null;
                try
                {
                    is = conn.getInputStream();
                    // Reading the reply completes the exchange. HttpURLConnection throws here for
                    // an error status (400 or above), which sends control to the error path below.
                    FileUtil.readString(is);
                    is.close();
                    is = null;
                    conn.getResponseCode();
                }
                catch(Exception e)
                {
                    // Passes the failure to the Throwable handler below, so that handler also
                    // covers failures from the reply.
                    throw e;
                }
                return "OK";
            }
            catch( Throwable  e)
            {
                // Builds a message from the original failure plus whatever body the server sent on
                // its error stream.
                InputStream is = null;
                String msg = e.getMessage();
                // If the server sent no error body, or reading it fails in any other way, the
                // catch appends that failure's message instead, so an exception is still thrown
                // with some detail.
                try
                {
                    is = conn.getErrorStream();
                    String s = FileUtil.readString(is);
                    is.close();
                    is = null;
                    msg = msg + "/" + s;
                }
                catch(Exception e1)
                {
                    msg = msg + "/" + e1.getMessage();
                }

                // The message reads, for example, "Server returned HTTP response code: 500/<error
                // body>, url:<url>, url:<url>".
                throw new Exception(msg + ", url:" + url + ", url:" + url);
            }
            finally
            {
                // Runs on success and on failure; it closes and removes the output stream
                // registered above. Nothing is registered under this id in inputStreams here, so
                // that half only removes a key that is not there.
                closeStream(transfer.transferId);
                conn.disconnect();
            }
        }
        catch(Throwable  e) {
            // sneakyThrow throws the Exception built above, or any earlier failure, without
            // wrapping it again; the throw keyword here only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Downloads the reply of a GET into the transfer through FileUtil.writeToFile and returns
     * "OK". The response stream is registered under transfer.transferId so that closeStream or
     * closeAll can close it during the copy.
     */
    @Override
    public String getChunked(Transfer transfer,String url,Map params) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        HttpURLConnection conn = null;
        try
        {
            conn = Transport.openConnection2(url, "GET", params);
            InputStream is = null;
            try
            {
                is = conn.getInputStream();
                inputStreams.put(transfer.transferId, is);
                FileUtil.writeToFile(transfer, Transport.bufferSize, is);
                try
                {
                    // The status is read after the body has been consumed; its value and any
                    // failure are ignored.
                    conn.getResponseCode();
                }
                catch(Exception e)
                {
                }
                return "OK";
            }
            catch(Throwable  e)
            {
                InputStream is2 = null;
                String msg = e.getMessage();
                try
                {
                    is2 = conn.getErrorStream();
                    String s = FileUtil.readString(is2);
                    is2.close();
                    is2 = null;
                    msg = msg + "/" + s;
                }
                catch(Exception e1)
                {
                    msg = msg + "/" + e1.getMessage();
                }

                // Unlike postChunked, the message has no url, only the original message and the
                // error body joined by "/".
                throw new Exception(msg);
            }
            finally
            {
                // Closes and removes the input stream registered above; the output half finds
                // nothing under this id.
                closeStream(transfer.transferId);
                conn.disconnect();
            }
        }
        catch(Throwable  e) {
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Sends data packed with key as an octet-stream POST and returns the reply unpacked with the
     * same key. Since there is no transfer id, a random UUID keys both streams for this one call.
     */
    @Override
    public String postData(String url,Map params,String data,String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        HttpURLConnection conn = null;
        String id = UUID.randomUUID().toString();
        try
        {
            conn = Transport.openConnection2(url, "POST", params);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream os = null;
            try
            {
                // Packing happens before the header is set, because Content-Length must equal the
                // packed byte count, not the length of the string.
                byte dataBytes[] = FileUtil.packWithKey(data, key);
                conn.setRequestProperty("Content-Length", Long.toString(dataBytes.length));
                os = conn.getOutputStream();
                outputStreams.put(id, os);
                os.write(dataBytes);
                os.flush();
                // The response stream is registered under the same UUID, so the finally block
                // closes it after readWithKey returns.
                InputStream is = conn.getInputStream();
                inputStreams.put(id, is);
                // The return value is computed before finally runs, so the streams are closed only
                // after the whole reply has been read.
                return FileUtil.readWithKey(is, key);
            }
            catch(Throwable  e)
            {
                InputStream is = null;
                String msg = e.getMessage();
                try
                {
                    is = conn.getErrorStream();
                    String s = FileUtil.readString(is);
                    is.close();
                    is = null;
                    msg = msg + "/" + s;
                }
                catch(Exception e1)
                {
                    msg = msg + "/" + e1.getMessage();
                }

                // The message joins the failure text, the error body and the failure text again,
                // for example "msg/<body>\nmsg".
                throw new Exception(msg + "\n" + e.getMessage());
            }
            finally
            {
                closeStream(id);
                conn.disconnect();
            }
        }
        catch(Throwable  e) {
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Delegates with a 40000 ms (40 second) connect timeout.
     */
    @Override
    public String httpGet(String url,Map headers,Map params) {
        return httpGet(url, headers, params, 40000);
    }

    /**
     * Builds a query string from params, issues a GET with headers, and returns the reply body as
     * a string. A non-200 status is only logged; the body is still read.
     */
    @Override
    public String httpGet(String url, Map headers, Map params, int timeout)
    {
        try
        {
            //build query string from params
            StringBuilder buf = new StringBuilder();
            // index counts keys so that "&" goes between pairs but not after the last. For params
            // {a:"x y", b:"1"}, the result is "a=x+y&b=1"; pair order follows HashMap iteration.
            int index = 0;
            String key;
            for(Iterator i = params.keySet().iterator();i.hasNext(); index++)
            {
                key = (String)i.next();
                // Only values are URL-encoded, and they must be Strings; keys are appended as
                // given.
                buf.append(key).append("=").append(URLEncoder.encode((String)params.get(key), "UTF-8"));
                if(index < params.size() - 1)
                    buf.append("&");
            }
            // "?" is always appended, so empty params give a URL ending in "?".
            String urlGet = url + "?" + buf.toString();
            HttpURLConnection conn = Transport.openConnection2(urlGet, "GET", headers);
            // Applies only to setting up the connection, not to reading the body.
            conn.setConnectTimeout(timeout);
            // getResponseCode sends the request. For a 4xx or 5xx status, the getInputStream call
            // below throws, so the error path runs after the warning.
            int respCode = conn.getResponseCode();
            if(respCode != 200)
                EldanexService.getInstance().log("H.GET failed:" + urlGet + ", code:" + respCode, LogLevel.WARN);
            InputStream is = null;
            try
            {
                is = conn.getInputStream();
                String s = FileUtil.readString(is);
                is.close();
                is = null;
                return s;
            }
            catch(Exception e)
            {
                InputStream is2 = null;
                String msg = e.getMessage();
                try
                {
                    is2 = conn.getErrorStream();
                    String s = FileUtil.readString(is2);
                    is2.close();
                    is2 = null;
                    msg = msg + "/" + s;
                }
                catch(Exception e1) {}

                // The original exception goes to the outer catch, which passes it on unchanged
                // through sneakyThrow.
                throw e;
            }
            finally
            {
                conn.disconnect();
            }
        }
        catch(Throwable  e) {
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Closes every registered stream and empties both maps. A failure on one stream is swallowed
     * so that the rest still get closed.
     */
    @Override
    public void closeAll() {
        try
        {
            // The values are copied to an array first, so closing streams does not iterate the
            // live map.
            Object objects[] = inputStreams.values().toArray();
            InputStream is;
            for(int i = 0; i < objects.length; i++)
            {
                is = (InputStream)objects[i];
                try
                {
                    is.close();
                }
                catch(Exception e) { }
            }

            inputStreams.clear();
        }
        catch(Exception e) { }
        try
        {
            Object objects[] = outputStreams.values().toArray();
            OutputStream os;
            for(int i = 0; i < objects.length; i++)
            {
                os = (OutputStream)objects[i];
                try
                {
                    // Output streams are flushed before they are closed, so buffered bytes are
                    // written out where the stream still allows it.
                    os.flush();
                    os.close();
                }
                catch(Exception e) { }
            }

            outputStreams.clear();
        }
        catch(Exception e) { }
    }
    
    /**
     * Closes and forgets both streams under transferId, output first, then input. If no stream is
     * registered, get yields null and the failed close is swallowed; the finally blocks still
     * remove the keys.
     */
    @Override
    public void closeStream(String transferId) {
        try
        {
            OutputStream os = (OutputStream)outputStreams.get(transferId);
            try {os.close();} catch (Exception e) {}
        }
        catch(Exception e) { }
        finally
        {
            outputStreams.remove(transferId);
        }
        try
        {
            InputStream is = (InputStream)inputStreams.get(transferId);
            try {is.close();} catch (Exception e) {}
        }
        catch(Exception e2) { }
        finally
        {
            inputStreams.remove(transferId);
        }
    }
    
    /**
     * Drops both entries without closing them, so whoever holds the streams remains responsible
     * for closing them.
     */
    @Override
    public void removeStreams(String transferId) {
        try
        {
            inputStreams.remove(transferId);
        }
        catch(Exception e) { }
        try
        {
            outputStreams.remove(transferId);
        }
        catch(Exception e) { }
    }

    /**
     * Handles one incoming XML message. Messages from senders that are not linked contacts are
     * ignored. For any other message, it logs, marks the sending device online, then runs the
     * branch that matches the topic text, compared without regard to case. After any branch, or
     * when no topic matches, it raises CONTACTSTATUSCHANGED. Any Throwable is logged at SEVERE
     * together with the whole document and printed; it is not rethrown.
     */
    public static void handleMessage(XmlDocument doc)
    {
        try
        {
            String fromUser = doc.getText("/FROM");
            // This check comes before any logging or status change, so a message from an unlinked
            // sender leaves no trace.
            if(!EldanexService.getInstance().isContactLinked(fromUser))
                return;
            String topic = doc.getText("/TOPIC");
            EldanexService.getInstance().log("\nMH.handleMessage:" + topic + ", from:" + fromUser + ", fromdev:" + doc.getText("/DEVICEIDFROM"), LogLevel.INFO);
            // Every topic marks the sender's device online first; topic "17" below sets the same
            // field back to "false".
            EldanexService.getInstance().setDeviceField(doc.getText("/FROM"), doc.getText("/DEVICEIDFROM"), "ISONLINE", Defaults.DEFAULT_FLAG);
            if(topic.equalsIgnoreCase("1"))
            {
                handleSpaceUpdates(doc);
            } else
            if(topic.equalsIgnoreCase("8"))
            {
                String from = doc.getText("/FROM");
                try
                {
                    // The profile picture is saved only when a CONTAINSPROFILEPIC node exists. Any
                    // failure while decoding or writing it is swallowed, so the contact update
                    // below still runs.
                    if(doc.selectNode("/content/CONTAINSPROFILEPIC") != null)
                    {
                        String pic = doc.getText("/content/PROFILEPIC");
                        // The picture is written as <download dir>/<FROM>.jpg, so each new picture
                        // from the same sender overwrites the last one.
                        File pict = new File(EldanexService.getInstance().getDownloadDir(), doc.getText("/FROM") + ".jpg");
                        byte buff[] = FileUtil.base64Decode(pic.toCharArray());
                        FileOutputStream fos = new FileOutputStream(pict);
                        try
                        {
                            fos.write(buff);
                        }
                        finally
                        {
                            fos.close();
                        }
                    }
                }
                catch(Exception e) { }
                EldanexService.getInstance().updateContactInfo(from, doc.getText("/DEVICEIDFROM"), doc.getChildMap("/content/device"));
                StringBuilder buff = new StringBuilder();
                buff.append(EldanexService.getInstance().getSelfDeviceXml());
                // Replies to the sending device with topic "9", carrying this device's own XML,
                // then pushes pending updates to that user.
                EldanexService.getInstance().deliverMessage(from, doc.getText("/DEVICEIDFROM"), "9", buff.toString());
                EldanexService.getInstance().pushUpdatesForUser(from);
            } else
            if(topic.equalsIgnoreCase("9"))
            {
                String from = doc.getText("/FROM");
                EldanexService.getInstance().updateContactInfo(from, doc.getText("/DEVICEIDFROM"), doc.getChildMap("/content/device"));
                EldanexService.getInstance().pushUpdatesForUser(from);
                // After the contact update, starts pulling any pending files from that sender's
                // device.
                FileTransfer.receiveFile(from, doc.getText("/DEVICEIDFROM"));
            } else
            if(topic.equalsIgnoreCase("2"))
            {
                String from = doc.getText("/FROM");
                String spaceId = doc.getText("/content/SPACEID");
                String fileId = doc.getText("/content/FILEID");
                long offset = 0L;
                try
                {
                    // A missing or unparseable OFFSET leaves the offset at 0, so the send starts
                    // from the beginning.
                    offset = Long.parseLong(doc.getText("/content/OFFSET"));
                }
                catch(Exception e) { }
                String uri = doc.getText("/content/URI");
                boolean useWp = false;
                try
                {
                    // Boolean.parseBoolean does not throw; it returns false for null or for
                    // anything other than "true" in any case.
                    useWp = Boolean.parseBoolean(doc.getText("/content/WP"));
                }
                catch(Exception e) { }
                String targetIp = doc.getText("/content/IP");
                String targetClient = doc.getText("/content/CLIENT");
                String targetTxnId = doc.getText("/content/TXNID");
                FileTransfer.sendFileAsync(from, doc.getText("/DEVICEIDFROM"), spaceId, fileId, offset, uri, useWp, targetIp, targetClient, targetTxnId);
            } else
            if(topic.equalsIgnoreCase("3"))
            {
                // no action for this topic
            } else
            if(topic.equalsIgnoreCase("6"))
                handleCompletedFiles(doc);
            else
            if(topic.equalsIgnoreCase("0"))
            {
                String from = doc.getText("/FROM");
                EldanexService.getInstance().pushUpdatesForUser(from);
                // Pushes updates to the sender, then flushes the usage buffer.
                EldanexService.getInstance().flushUsageBuffer();
            } else
            if(topic.equalsIgnoreCase("13"))
            {
                try
                {
                    String spaceId = doc.getText("/content/SPACEID");
                    String queue = doc.getText("/content/QUEUE");
                    StringBuilder buff = new StringBuilder();
                    // Sends the XML for the requested space as topic "14" to the queue named in
                    // the message. Failures are printed and do not reach the outer handler.
                    buff.append(EldanexService.getInstance().buildSpaceXml(spaceId));
                    EldanexService.getInstance().sendMessage(queue, "14", buff.toString());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            } else
            if(topic.equalsIgnoreCase("14"))
            {
                handleSpaceShared(doc);
            } else
            if(topic.equalsIgnoreCase("10"))
            {
                String queue = doc.getText("/content/QUEUE");
                doc.getText("/FROM");
                StringBuilder buff = new StringBuilder();
                // Replies with topic "9" on the given queue, carrying three preferences, each with
                // its own default; the size limit defaults to "2048".
                buff.append(EldanexService.cdataElement("WEBDROP_ISALLOW", EldanexService.getInstance().getPreference("WEBDROP_ISALLOW", Defaults.DEFAULT_FLAG)));
                buff.append(EldanexService.cdataElement("WEBDROP_LIMITSIZE", EldanexService.getInstance().getPreference("WEBDROP_LIMITSIZE", Integer.toString(2048))));
                buff.append(EldanexService.cdataElement("WEBDROP_ISSKINNY", EldanexService.getInstance().getPreference("WEBDROP_ISSKINNY", Defaults.DEFAULT_SKINNY)));
                EldanexService.getInstance().sendMessage(queue, "9", buff.toString());
            } else
            if(topic.equalsIgnoreCase("11"))
            {
                // A missing or non-numeric SIZE throws NumberFormatException, which the outer
                // catch logs.
                long size = Long.parseLong(doc.getText("/content/SIZE"));
                String capFrom = doc.getText("/content/FROM");
                // When the content's FROM is "Eldanex", in any case, the receive thread starts
                // without checking bandwidth.
                if(capFrom.equalsIgnoreCase("Eldanex") || capFrom.equalsIgnoreCase("Eldanex"))
                {
                    Thread t = new FileReceiveThread(doc);
                    // Priority 1 is Thread.MIN_PRIORITY, so the receive thread yields to other
                    // work.
                    t.setPriority(1);
                    t.start();
                } else
                if(EldanexService.getInstance().remainingBandwidth() > size)
                {
                    Thread t = new FileReceiveThread(doc);
                    t.setPriority(1);
                    t.start();
                } else
                {
                    EldanexService.getInstance().notifyEventHandler(EventType.QUOTAFINISHED, "");
                }
            } else
            if(topic.equalsIgnoreCase("15"))
            {
                EldanexService.getInstance().autoLogin();
            } else
            if(topic.equalsIgnoreCase("17"))
                EldanexService.getInstance().setDeviceField(doc.getText("/FROM"), doc.getText("/DEVICEIDFROM"), "ISONLINE", "false");
            else
            if(topic.equalsIgnoreCase("7"))
            {
                handleChatMessage(doc);
            } else
            if(topic.equalsIgnoreCase("18"))
            {
                // no action for this topic
            } else
            if(topic.equalsIgnoreCase("5"))
                handleFilesDeleted(doc);
            else
            if(topic.equalsIgnoreCase("4"))
            {
                String from = doc.getText("/FROM");
                String spaceId = doc.getText("/content/SPACEID");
                String fileId = doc.getText("/content/FILEID");
                // Removes the named file locally, then resumes pulling pending files from the
                // sender.
                EldanexService.getInstance().removeFile(spaceId, fileId);
                FileTransfer.receiveFile(from, doc.getText("/DEVICEIDFROM"));
            } else
            if(topic.equalsIgnoreCase("19"))
            {
                // The whole text of /content is taken as the transaction id to stop.
                String txnId = doc.getText("/content");
                Transport.stop(txnId);
                EldanexService.getInstance().notifyEventHandler(EventType.XFERENDED, "");
            } else
            if(topic.equalsIgnoreCase("20"))
            {
                String from = doc.getText("/FROM");
                String subject = doc.getText("/content/SUBJECT");
                // The description arrives base64-encoded. The space is recorded only if it is not
                // known locally yet, so repeated messages do not change an existing space.
                String description = FileUtil.base64DecodeString(doc.getText("/content/DESCRIPTION"));
                String spaceId = doc.getText("/content/SPACEID");
                Map spaceDetails = EldanexService.getInstance().getSpaceDetails(spaceId);
                if(spaceDetails.isEmpty())
                    EldanexService.getInstance().recordSpace(from, subject, description, spaceId, (byte)0, new Date());
            } else
            if(topic.equalsIgnoreCase("21"))
            {
                String msg = doc.getText("/content");
                EldanexService.getInstance().notifyEventHandler(EventType.ACCOUNTDEACTIVATED, msg);
            } else
            if(topic.equalsIgnoreCase("16"))
            {
                // Logs out first; start2 runs only if autoLogin reports success.
                EldanexService.getInstance().logout();
                if(EldanexService.getInstance().autoLogin())
                    EldanexService.getInstance().start2();
            } else
            if(topic.equalsIgnoreCase("22"))
            {
                String msg = doc.getText("/content");
                // Logs out before raising FORCELOGOUT, so event handlers already see the
                // logged-out state.
                EldanexService.getInstance().logout();
                EldanexService.getInstance().notifyEventHandler(EventType.FORCELOGOUT, msg);
            } else
            if(topic.equalsIgnoreCase("23"))
                EldanexService.getInstance().notifyEventHandler(EventType.CHECKUPDATE, "");
            // Also raised for topics that match no branch, and for the topics whose branch does
            // nothing.
            EldanexService.getInstance().notifyEventHandler(EventType.CONTACTSTATUSCHANGED, "");
        }
        catch(Throwable e)
        {
            EldanexService.getInstance().log("MH.handleMessage:" + e.getMessage() + "\n" + doc.toString(), LogLevel.SEVERE);
            e.printStackTrace();
        }
    }

    /**
     * Processes the sender's list of spaces and their files. Unknown spaces are recorded, and each
     * file is recorded with status 21. Every file already present locally at its full size, and
     * every space without files, goes into a "completed" reply sent to the sender's device as
     * topic "6". Afterwards, it keeps pulling if the sender still has pending files.
     */
    private static void handleSpaceUpdates(XmlDocument doc)
    {
        String fromUser = doc.getText("/FROM");
        boolean isComplete = false;
        boolean isExpired = false;
        boolean notify = false;
        StringBuilder buff = new StringBuilder();
        buff.append(EldanexService.openTag("completed"));
        List spaceNodes = doc.selectNodes("/content/spaces/space");
        for(Iterator i = spaceNodes.iterator(); i.hasNext();)
        {
            Node spaceNode = (Node)i.next();
            String subject = doc.getTextOf(spaceNode, "SUBJECT");
            String description = FileUtil.base64DecodeString(doc.getTextOf(spaceNode, "DESCRIPTION"));
            String spaceId = doc.getTextOf(spaceNode, "SPACEID");
            String owner = doc.getTextOf(spaceNode, "OWNER");
            Map spaceDetails = EldanexService.getInstance().getSpaceDetails(spaceId);
            // Only spaces not known locally are recorded and linked to the sender; notify then
            // triggers a refresh and a SPACECHANGED event.
            if(spaceDetails.isEmpty())
            {
                EldanexService.getInstance().recordSpace(owner, subject, description, spaceId, (byte)0, new Date());
                EldanexService.getInstance().addDevice(spaceId, fromUser, owner);
                notify = true;
            }
            List fileNodes = doc.selectNodesFrom(spaceNode, "files/file");
            // A space without files is reported as a whole through a space entry carrying only its
            // SPACEID, and it counts as something to report.
            if(fileNodes.isEmpty())
            {
                isComplete = true;
                isExpired = false;
                buff.append(EldanexService.openTag("space"));
                buff.append(EldanexService.cdataElement("SPACEID", spaceId));
                buff.append(EldanexService.closeTag("space"));
            } else
            {
                for(Iterator j = fileNodes.iterator(); j.hasNext();)
                {
                    Node fileNode = (Node)j.next();
                    long size = Long.parseLong(doc.getTextOf(fileNode, "SIZE"));
                    File file = EldanexService.resolveReceivedFile(subject, doc.getTextOf(fileNode, "OWNER"), doc.getTextOf(fileNode, "FILENAME"), spaceId);
                    // Each file is recorded with the path it would have locally and its CREATED
                    // time, whether or not the file exists yet.
                    EldanexService.getInstance().recordFileTransfer(spaceId, doc.getTextOf(fileNode, "FILEID"), doc.getTextOf(fileNode, "FILENAME"), size, file.getAbsolutePath(), Long.parseLong(doc.getTextOf(fileNode, "CREATED")), doc.getTextOf(fileNode, "OWNER"), (byte)21);
                    // A file counts as received only if its length matches SIZE exactly: with SIZE
                    // 500, a local length of 500 is reported, while 300 marks the space for
                    // refresh.
                    if(file.exists() && file.length() == size)
                    {
                        isComplete = true;
                        buff.append(EldanexService.openTag("file"));
                        buff.append(EldanexService.cdataElement("SUBJECT", subject));
                        buff.append(EldanexService.cdataElement("SPACEID", spaceId));
                        buff.append(EldanexService.cdataElement("FILENAME", doc.getTextOf(fileNode, "FILENAME")));
                        buff.append(EldanexService.cdataElement("FILEID", doc.getTextOf(fileNode, "FILEID")));
                        buff.append(EldanexService.cdataElement("IP", EldanexService.getInstance().getExternalIp()));
                        buff.append(EldanexService.cdataElement("ENCRYPTED", Boolean.toString(false)));
                        buff.append(EldanexService.closeTag("file"));
                    } else
                    {
                        isExpired = true;
                    }
                }

            }
            if(isExpired || notify)
                EldanexService.getInstance().refreshSpace(spaceId);
        }

        buff.append(EldanexService.closeTag("completed"));
        // The reply is sent only if it holds at least one file or space entry; otherwise the built
        // buffer is dropped.
        if(isComplete)
        {
            EldanexService.getInstance().log("MH.handleUPDATES_SENT.completed files:" + fromUser, LogLevel.INFO);
            EldanexService.getInstance().deliverMessage(fromUser, doc.getText("/DEVICEIDFROM"), "6", buff.toString());
        }
        if(notify)
            EldanexService.getInstance().notifyEvent(EventType.SPACECHANGED, Byte.valueOf((byte)0));
        // If the sender still has pending files, the pull continues with that device.
        Map allSpaces = EldanexService.getInstance().getPendingFile(fromUser);
        boolean continuePull = !allSpaces.isEmpty();
        if(continuePull)
            FileTransfer.receiveFile(fromUser, doc.getText("/DEVICEIDFROM"));
    }

    /**
     * Handles a "completed" list from a peer, in the shape handleSpaceUpdates and
     * handleSpaceShared build. Each file entry becomes a history record with status 26, and each
     * space entry is recorded as sent in full to the sender's device.
     */
    private static void handleCompletedFiles(XmlDocument doc)
    {
        String fromUser = doc.getText("/FROM");
        List fileNodes = doc.selectNodes("/content/completed/file");
        for(Iterator i = fileNodes.iterator(); i.hasNext();)
        {
            Node fileNode = (Node)i.next();
            try
            {
                // The local file path comes from the stored file details under URI. If the details
                // have no URI, new File(null) throws, and only that entry is skipped.
                Map fileMap = EldanexService.getInstance().getFileDetails(doc.getTextOf(fileNode, "SPACEID"), doc.getTextOf(fileNode, "FILEID"));
                File file = new File((String)fileMap.get("URI"));
                // The Transfer is built only to carry the fields passed to recordHistory; it is
                // never started.
                Transfer transfer = new Transfer(EldanexService.getInstance().getUserId(), EldanexService.getInstance().getDeviceId(), fromUser, doc.getText("/DEVICEIDFROM"), doc.getTextOf(fileNode, "SUBJECT"), doc.getTextOf(fileNode, "SPACEID"), doc.getTextOf(fileNode, "FILEID"), file, file.length(), 0L, (byte)26, Boolean.parseBoolean(doc.getTextOf(fileNode, "ENCRYPTED")));
                EldanexService.getInstance().recordHistory(transfer.toUser, transfer.toDevice, transfer.subject, transfer.spaceId, file.getName(), transfer.fileId, (byte)26, null, new Date());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        List completed = doc.selectNodes("/content/completed/space");
        for(Iterator i = completed.iterator(); i.hasNext();)
        {
            Node node = (Node)i.next();
            EldanexService.getInstance().addSendCompleted(doc.getTextOf(node, "SPACEID"), fromUser, doc.getText("/DEVICEIDFROM"));
        }

    }

    /**
     * Handles a shared space sent in reply to a topic "13" request. An empty SPACEID means the
     * space no longer exists, so a PROBLEM event is raised instead. Otherwise the space is
     * recorded if unknown, each file is recorded, and files already present locally at full size
     * are reported back as topic "6".
     */
    private static void handleSpaceShared(XmlDocument doc)
    {
        String spaceId = doc.getText("/content/space/SPACEID");
        if(spaceId == null || spaceId.length() <= 0)
        {
            EldanexService.getInstance().notifyEventHandler(EventType.PROBLEM, "This message is no longer available");
            return;
        }
        String from = doc.getText("/FROM");
        Set members = new HashSet();
        List members_nodes = doc.selectNodes("/content/space/members/member");
        for(Iterator i = members_nodes.iterator(); i.hasNext();)
        {
            Node node = (Node)i.next();
            String member = doc.getTextOf(node, "USERID");
            // Member entries without a USERID are skipped; the HashSet drops duplicates.
            if(member == null || member.length() <= 0)
                continue;
            members.add(member);
        }

        Map spaceDetails = EldanexService.getInstance().getSpaceDetails(spaceId);
        if(spaceDetails.isEmpty())
        {
            EldanexService.getInstance().recordSpace(doc.getText("/content/space/OWNER"), doc.getText("/content/space/SUBJECT"), doc.getText("/content/space/DESCRIPTION"), spaceId, (byte)0, new Date());
            // The space is linked to the sender's device only the first time it is recorded.
            EldanexService.getInstance().addDevice(spaceId, from, doc.getText("/DEVICEIDFROM"));
        }
        List fileNodes = doc.selectNodes("/content/space/files/file");
        List fileDataBeans = new ArrayList(fileNodes.size());
        boolean isComplete = false;
        StringBuilder buff = new StringBuilder();
        buff.append(EldanexService.openTag("completed"));
        for(Iterator i = fileNodes.iterator(); i.hasNext();)
        {
            Node fileNode = (Node)i.next();
            fileDataBeans.add(XmlDocument.toMap(fileNode));
            long size = Long.parseLong(doc.getTextOf(fileNode, "SIZE"));
            // Each file is recorded with status 21, an empty path and the current time as its
            // creation time.
            EldanexService.getInstance().recordFileTransfer(spaceId, doc.getTextOf(fileNode, "FILEID"), doc.getTextOf(fileNode, "FILENAME"), size, "", (new Date()).getTime(), doc.getTextOf(fileNode, "OWNER"), (byte)21);
            File file = EldanexService.resolveReceivedFile(doc.getText("/content/space/SUBJECT"), doc.getTextOf(fileNode, "OWNER"), doc.getTextOf(fileNode, "FILENAME"), spaceId);
            // A file that cannot be resolved, does not exist, or differs from SIZE is left out of
            // the reply.
            if(file == null || !file.exists() || file.length() != size)
                continue;
            isComplete = true;
            buff.append(EldanexService.openTag("file"));
            buff.append(EldanexService.cdataElement("SUBJECT", doc.getText("/content/space/SUBJECT")));
            buff.append(EldanexService.cdataElement("SPACEID", spaceId));
            buff.append(EldanexService.cdataElement("FILENAME", doc.getTextOf(fileNode, "FILENAME")));
            buff.append(EldanexService.cdataElement("FILEID", doc.getTextOf(fileNode, "FILEID")));
            buff.append(EldanexService.cdataElement("IP", EldanexService.getInstance().getExternalIp()));
            buff.append(EldanexService.cdataElement("ENCRYPTED", Boolean.toString(false)));
            buff.append(EldanexService.closeTag("file"));
        }

        buff.append(EldanexService.closeTag("completed"));
        // No reply is sent when the client name is "APPLET", in any case, even if files are
        // complete.
        if(isComplete && !EldanexService.getInstance().clientName.equalsIgnoreCase("APPLET"))
            EldanexService.getInstance().sendMessage(from, "6", buff.toString());
    }

    /**
     * Turns a chat message into a map and raises a MESSAGE event. Plain messages pass the raw
     * /content text as CONTENT. Structured ones pass MESSAGE plus an HTML string of img tags for
     * the embedded images, each saved under <download dir>/tn.
     */
    private static void handleChatMessage(XmlDocument doc)
    {
        String from = doc.getText("/FROM");
        Map m = new HashMap();
        m.put("FROM", from);
        m.put("DEVICEIDFROM", doc.getText("/DEVICEIDFROM"));
        if(doc.getText("/content/MESSAGE") == null)
        {
            m.put("CONTENT", doc.getText("/content"));
        } else
        {
            m.put("MESSAGE", doc.getText("/content/MESSAGE"));
            List nodesList = doc.selectNodes("/content/EMBEDDEDIMAGES/IMAGE");
            StringBuilder embImages = new StringBuilder();
            File tnDir = new File(EldanexService.getInstance().getDownloadDir() + "/tn");
            // The result of mkdirs is not checked; if the directory is missing, each image write
            // fails and is skipped on its own.
            tnDir.mkdirs();
            for(Iterator i = nodesList.iterator(); i.hasNext();)
            {
                Node n = (Node)i.next();
                try
                {
                    byte buff[] = FileUtil.base64Decode(doc.getTextOf(n, "CONTENT").toCharArray());
                    File file = new File(tnDir, doc.getTextOf(n, "NAME"));
                    // The name comes from the message, so it is checked against the target
                    // directory before anything is written.
                    if(!isWithinDir(tnDir, file))
                        throw new IOException("Invalid image name: " + doc.getTextOf(n, "NAME"));
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(buff);
                    fos.close();
                    // The tag is appended only after the write succeeds, so images that fail are
                    // left out of EMBEDDEDIMAGES instead of showing up as broken links.
                    embImages.append("<img style=\"margin-right:4px;\" src=\"").append(file.toURI().toURL()).append("\">");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            m.put("EMBEDDEDIMAGES", embImages.toString());
        }
        EldanexService.getInstance().notifyEventHandler(EventType.MESSAGE, m);
    }

    /**
     * Returns whether file resolves to a path inside dir. Canonical paths resolve ".." and links:
     * with dir /dl/tn, the name "../a.png" becomes /dl/a.png and is rejected.
     */
    private static boolean isWithinDir(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as /dl/tnx from passing the check for
        // /dl/tn.
        if(!base.endsWith(File.separator))
            base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Removes every local file of the space whose STATUS is not "23", then resumes pulling from
     * the sender. A file map without STATUS makes the comparison throw, which handleMessage logs.
     */
    private static void handleFilesDeleted(XmlDocument doc)
    {
        String from = doc.getText("/FROM");
        String spaceId = doc.getText("/content/SPACEID");
        List files = EldanexService.getInstance().getSpaceFiles(spaceId);
        for(Iterator i = files.iterator(); i.hasNext();)
        {
            Map file = (Map)i.next();
            if(!((String)file.get("STATUS")).equalsIgnoreCase(Byte.toString((byte)23)))
                EldanexService.getInstance().removeFile(spaceId, (String)file.get("FILEID"));
        }

        FileTransfer.receiveFile(from, doc.getText("/DEVICEIDFROM"));
    }

    /**
     * Joins one field of each map with ", ": [{N:"a"},{N:"b"}] gives "a, b". An empty collection
     * gives "", and a missing field appears as "null".
     */
    public static String joinField(Collection data, String field)
    {
        StringBuilder buff = new StringBuilder();
        for(Iterator i = data.iterator(); i.hasNext();)
        {
            Map m = (Map)i.next();
            buff.append((String)m.get(field));
            if(i.hasNext())
                buff.append(", ");
        }

        return buff.toString();
    }

    /**
     * Centers component over window. On an axis where the component is as large as the window or
     * larger, it aligns with the window's edge instead. Example: a window at (100,50) sized
     * 800x600 and a 200x100 component give (400,300). The window must be showing, or
     * getLocationOnScreen throws.
     */
    public static Point centerOnWindow(Component component, Window window)
    {
        Point parentLocation = window.getLocationOnScreen();
        Dimension parentSize = window.getSize();
        Dimension size = component.getSize();
        int x;
        if(parentSize.width > size.width)
            x = parentLocation.x + (parentSize.width - size.width) / 2;
        else
            x = parentLocation.x;
        int y;
        if(parentSize.height > size.height)
            y = parentLocation.y + (parentSize.height - size.height) / 2;
        else
            y = parentLocation.y;
        return new Point(x, y);
    }

    /**
     * Centers on the primary screen; a component larger than the screen gets negative coordinates.
     * Example: a 1920x1080 screen and a 400x300 component give (760,390).
     */
    public static Point centerOnScreen(Component component)
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        int x = (screenSize.width - component.getWidth()) / 2;
        int y = (screenSize.height - component.getHeight()) / 2;
        return new Point(x, y);
    }

    public static int bytesToMegabytes(long byteCount)
    {
        try
        {
            // Uses float division and rounds to the nearest whole MiB: 1572864 bytes is 1.5, which
            // rounds to 2; anything under 524288 bytes gives 0.
            return Math.round(byteCount / 1048576.0F);
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    /**
     * Returns a new list of the elements of minuend not found in subtrahend, by equals. Order and
     * duplicates of the rest are kept: [a,b,a,c] minus [a] gives [b,c]. Neither argument is
     * changed.
     */
    public static Collection difference(Collection subtrahend, Collection minuend)
    {
        Collection list = new ArrayList(minuend);
        list.removeAll(subtrahend);
        return list;
    }

    /**
     * Writes a thumbnail of source to os, which stays open for the caller. If either side exceeds
     * size, the image is center-cropped to a square and scaled to size x size as a JPEG; otherwise
     * the original file bytes are copied unchanged.
     */
    public static void writeThumbnail(File source, OutputStream os, int size)
        throws IOException
    {
        FileInputStream is = new FileInputStream(source);
        BufferedImage img;
        try
        {
            img = ImageIO.read(is);
        }
        finally
        {
            is.close();
        }
        is = null;
        // ImageIO.read returns null when no installed reader understands the file.
        if(img == null)
            throw new IOException("Unsupported image format: " + source);
        int width = img.getWidth();
        int height = img.getHeight();
        if(size < width || size < height)
        {
            int crop;
            // The crop square takes the shorter side. For 400x300 with size 100, a 300x300 square
            // at (50,0) is cut out and scaled to 100x100.
            if(width >= height)
                crop = height;
            else
                crop = width;
            Rectangle crp = new Rectangle(crop, crop);
            crp.x = (width - crp.width) / 2;
            crp.y = (height - crp.height) / 2;
            if(crp.x < 0)
                crp.x = 0;
            if(crp.y < 0)
                crp.y = 0;
            img = img.getSubimage(crp.x, crp.y, crp.width, crp.height);
            // The target has no alpha channel, which the JPEG writer needs; transparent areas are
            // drawn onto it without transparency.
            BufferedImage tn = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D gfx = tn.createGraphics();
            gfx.drawImage(img.getScaledInstance(size, size, Image.SCALE_SMOOTH), 0, 0, null);
            ImageIO.write(tn, "jpg", os);
        } else
        {
            is = new FileInputStream(source);
            FileUtil.copyStream(is, os);
            is.close();
            is = null;
        }
    }

    // Rethrows any throwable without the method having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // At each call site T is inferred as RuntimeException, and the cast is erased at runtime,
        // so the original throwable, checked or not, propagates unchanged without being wrapped.
        throw (T) thrown;
    }
}
