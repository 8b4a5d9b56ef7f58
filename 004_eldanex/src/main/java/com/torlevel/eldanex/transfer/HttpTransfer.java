/*
 * Moves files and small encrypted messages over HTTP and dispatches incoming peer messages by
 * their topic code. The instance keeps two maps of the streams currently open for uploads,
 * downloads and form posts. Other code can close those streams early with closeAll or
 * closeStreams, or drop them with forgetStreams. handleMessage reads each message's TOPIC, runs
 * the matching handler and then fires a contact-status event. The remaining static helpers centre
 * a window, convert byte counts, subtract collections and shrink images to JPEG.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.w3c.dom.Node;

public class HttpTransfer implements ServerApi {
	/**
	 * Open input streams keyed by transfer key, or by a per-call random token in postForm; an
	 * entry lives only while its request runs, because each request method's finally block closes
	 * and removes it.
	 */
	Map inputStreams = new HashMap();
	/**
	 * Open output streams, keyed the same way as inputStreams; because a transfer key is shared by
	 * both maps, closeStreams can stop either direction of a transfer.
	 */
	Map outputStreams = new HashMap();

	/**
	 * Private, so instances come only from this class or from the package-level byte constructor
	 * near the end.
	 */
	private HttpTransfer() {
	}

	@Override
	public void registerInputStream(String name, InputStream inputStream) {
		inputStreams.put(name, inputStream);
	}

	@Override
	public void registerOutputStream(String name, OutputStream outputStream) {
		outputStreams.put(name, outputStream);
	}

	@Override
	public String postFile(Transfer transfer, String uri, Map params) throws IOException {
		try {
			String responseCode = null;
			HttpURLConnection conn = null;
			OutputStream ous = null;
			InputStream errorStream = null;
			String resp = "";
			// openConnection2 prepares the POST with the given params. The request body is then
			// streamed in 524288-byte chunks, so the file is never fully buffered to compute a
			// Content-Length.
			conn = HttpTransport.openConnection2(uri, "POST", params);
			conn.setChunkedStreamingMode(524288);
			try {
				ous = conn.getOutputStream();
				// Registering the stream under the transfer key lets closeStreams or closeAll
				// close it from elsewhere while copyToStream is still writing.
				outputStreams.put(transfer.transferKey, ous);
				FileUtil.copyToStream(transfer, 524288, ous);
				ous.flush();
				// The status is read only after the whole file has been written and flushed; any
				// code other than 200 becomes an exception whose message is the code.
				responseCode = conn.getResponseCode() + "";
				if (!responseCode.equals("200")) {
					throw new Exception(responseCode);
				}
			} catch (Throwable e2) {
				// The thrown message is built as the original message, then the server's
				// error-body text (or the reason reading it failed), then the URI; for a 413 with
				// body "too big" it begins "413/too big".
				String message = e2.getMessage();
				try {
					String errorText = FileUtil.readString(errorStream = conn.getErrorStream());
					errorStream.close();
					message += "/" + errorText;
				} catch (Exception e) {
					message += "/" + e.getMessage();
				}
				throw new Exception(message + ", url:" + uri + ", url:" + uri);
			} finally {
				// The finally block runs after the catch has already thrown, so the registered
				// stream is closed and unregistered whether the upload succeeded or failed.
				resp = "OK";
				try {
					((OutputStream) outputStreams.get(transfer.transferKey)).close();
				} catch (Exception e) {
				}
				outputStreams.remove(transfer.transferKey);
			}
			return resp;
		} catch (Throwable e) {
			// Rethrows the built exception unchanged, so callers see its full message even though
			// it is a checked Exception that the signature does not declare.
			throw sneakyThrow(e);
		}
	}

	@Override
	public String getFile(Transfer transfer, String uri, Map params) throws IOException {
		try {
			String responseCode = null;
			HttpURLConnection conn = null;
			InputStream ins = null;
			InputStream errorStream = null;
			String resp = "";
			conn = HttpTransport.openConnection2(uri, "GET", params);
			conn.setChunkedStreamingMode(131072);
			// These settings come before getInputStream, which is what actually sends the request.
			conn.setDoOutput(true);
			try {
				// HttpURLConnection's getInputStream throws for error statuses such as 404, so
				// those reach the catch block before anything is written to the file.
				ins = conn.getInputStream();
				inputStreams.put(transfer.transferKey, ins);
				FileUtil.writeToFile(transfer, 524288, ins);
				// By this point writeToFile has consumed the body, so the 200 check only rejects
				// non-error, non-200 responses after their content is saved.
				responseCode = conn.getResponseCode() + "";
				if (!responseCode.equals("200")) {
					throw new Exception(responseCode);
				}
			} catch (Throwable e2) {
				String message = e2.getMessage();
				try {
					String errorText = FileUtil.readString(errorStream = conn.getErrorStream());
					errorStream.close();
					message += "/" + errorText;
				} catch (Exception e) {
					message += "/" + e.getMessage();
				}
				// Unlike postFile, the URI is not appended here; the message holds only the status
				// or failure text and the error body.
				throw new Exception(message);
			} finally {
				resp = "OK";
				try {
					((InputStream) inputStreams.get(transfer.transferKey)).close();
				} catch (Exception e) {
				}
				inputStreams.remove(transfer.transferKey);
			}
			return resp;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public String postForm(String uri, Map params, String message, String encryptKey) throws IOException {
		try {
			// No transfer key exists for a form post, so a random UUID keys this call's two stream
			// entries and keeps them apart from concurrent calls.
			String token = UUID.randomUUID().toString();
			String str = "";
			HttpURLConnection conn = null;
			conn = HttpTransport.openConnection2(uri, "POST", params);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Connect timeout of 20000 ms; the read timeout is whatever openConnection2 set.
			conn.setConnectTimeout(20000);
			try {
				// The message is packed with encryptKey first, so Content-Length can be the exact
				// packed byte count before any bytes are sent.
				byte[] data = FileUtil.packWithKey(message, encryptKey);
				conn.setRequestProperty("Content-Length", Long.toString(data.length));
				OutputStream ous = conn.getOutputStream();
				outputStreams.put(token, ous);
				ous.write(data);
				InputStream ins = conn.getInputStream();
				inputStreams.put(token, ins);
				// The response is decoded with the same key; readWithKey's result is the method's
				// return value.
				str = FileUtil.readWithKey(ins, encryptKey);
			} catch (Throwable e2) {
				String errorMessage = e2.getMessage();
				InputStream errorStream = null;
				try {
					String errorText = FileUtil.readString(errorStream = conn.getErrorStream());
					errorStream.close();
					errorMessage += "/" + errorText;
				} catch (Exception e) {
					errorMessage += "/" + e.getMessage();
				}
				throw new Exception(errorMessage);
			} finally {
				try {
					((InputStream) inputStreams.remove(token)).close();
				} catch (Exception e) {
				}
				try {
					((OutputStream) outputStreams.remove(token)).close();
				} catch (Exception e) {
				}
			}
			return str;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public String fetchText(String uri, Map params, Map settings) {
		return HttpTransfer.httpGet(uri, params, settings, 5000);
	}

	/**
	 * Builds a query string from settings, sends a GET with params, and returns the response body
	 * as text. The catch around everything rethrows any failure unchecked.
	 */
	public static String httpGet(String uri, Map params, Map settings, int connectTimeout) {
		String responseCode = "";
		String str = "";
		InputStream ins;
		InputStream errorStream;
		try {
			HttpURLConnection conn = null;
			int index = 0;
			StringBuilder sb = new StringBuilder();
			// Each value is URL-encoded as UTF-8 and joined with '&' only between pairs. For {a="x
			// y", b="1"} the query is "a=x+y&b=1", in the map's iteration order; empty settings
			// still leave a trailing '?'.
			for (String key : (Set<String>) settings.keySet()) {
				sb.append(key).append("=")
						.append(URLEncoder.encode((String) settings.get(key), "UTF-8"));
				if (index < settings.size() - 1) {
					sb.append("&");
				}
				++index;
			}
			uri = uri + "?" + sb.toString();
			conn = HttpTransport.openConnection2(uri, "GET", params);
			conn.setConnectTimeout(connectTimeout);
			responseCode = conn.getResponseCode() + "";
			// A non-200 status is only logged here; the method fails only if reading the input
			// stream then throws.
			if (!responseCode.equals("200")) {
				EldanexClient.getInstance().log("H.GET failed:"
						+ uri + ", code:" + responseCode, LogLevel.WARN);
			}
			try {
				str = FileUtil.readString(ins = conn.getInputStream());
				ins.close();
			} catch (Exception e) {
				// The error body is read on a best-effort basis, but the original exception e is
				// what gets rethrown.
				responseCode += "/" + e.getMessage();
				try {
					responseCode += "/" + FileUtil.readString(errorStream = conn.getErrorStream());
					errorStream.close();
				} catch (Exception e2) {
				}
				throw e;
			}
		} catch (Throwable e2) {
			throw sneakyThrow(e2);
		}
		return str;
	}

	@Override
	public void closeAll() {
		try {
			for (OutputStream ous : (Collection<OutputStream>) outputStreams.values()) {
				try {
					ous.close();
				} catch (Exception e) {
				}
			}
			outputStreams.clear();
		} catch (Exception exception) {
		}
		try {
			for (InputStream ins : (Collection<InputStream>) inputStreams.values()) {
				try {
					ins.close();
				} catch (Exception e) {
				}
			}
			inputStreams.clear();
		} catch (Exception exception) {
		}
	}

	@Override
	public void closeStreams(String transferKey) {
		try {
			((InputStream) inputStreams.get(transferKey)).close();
		} catch (Exception e) {
		} finally {
			inputStreams.remove(transferKey);
		}
		try {
			((OutputStream) outputStreams.get(transferKey)).close();
		} catch (Exception e) {
		} finally {
			outputStreams.remove(transferKey);
		}
	}

	@Override
	public void forgetStreams(String transferKey) {
		try {
			inputStreams.remove(transferKey);
		} catch (Exception exception) {
		}
		try {
			outputStreams.remove(transferKey);
		} catch (Exception exception) {
		}
	}

	/**
	 * Every message first marks its sender online. The labelled block then picks one branch by the
	 * TOPIC text, compared case-insensitively. Whether a branch breaks out of the block or
	 * finishes normally, control reaches the CONTACTSTATUSCHANGED event. An exception anywhere
	 * skips that event and is swallowed by the outer catch, so a bad message never propagates to
	 * the caller.
	 */
	public static void handleMessage(XmlDocument mesg) {
		try {
			dispatch: {
				String topic = mesg.getText("/TOPIC");
				String from = mesg.getText("/FROM");
				EldanexClient.getInstance().log("\nhandleMessage:" + topic, LogLevel.FINE);
				EldanexClient.getInstance().setContactOnline(from, true);
				if (topic.equalsIgnoreCase("1")) {
					HttpTransfer.handleSpaces(mesg);
				} else if (topic.equalsIgnoreCase("8")) {
					String accountId = mesg.getText("/FROM");
					try {
						// A profile picture is written only when CONTAINSPROFILEPIC is present.
						// Any failure while decoding or writing is ignored, so the contact update
						// and the two replies below still happen.
						Node node = mesg.selectNode("/content/CONTAINSPROFILEPIC");
						if (node != null) {
							String picData = mesg.getText("/content/PROFILEPIC");
							File contentFile = new File(EldanexClient.getInstance().getDownloadDir(), accountId + ".jpg");
							File downloadDir = new File(EldanexClient.getInstance().getDownloadDir(), ".").getCanonicalFile();
							// The file is written only if the canonical parent of
							// "<accountId>.jpg" is the download directory itself. An accountId
							// such as "../x" resolves elsewhere and nothing is written.
							if (downloadDir.equals(contentFile.getCanonicalFile().getParentFile())) {
								byte[] bytes = FileUtil.base64Decode(picData.toCharArray());
								FileOutputStream fos = new FileOutputStream(contentFile);
								try {
									fos.write(bytes);
								} finally {
									fos.close();
								}
							}
						}
					} catch (Exception e) {
					}
					EldanexClient.getInstance().updateContact(accountId, mesg.getChildMap("/content/self"));
					EldanexClient.getInstance().sendSpaceList(accountId);
					EldanexClient.getInstance().sendDaysReminder(accountId);
				} else if (topic.equalsIgnoreCase("9")) {
					String accountId = mesg.getText("/FROM");
					EldanexClient.getInstance().updateContact(accountId, mesg.getChildMap("/content/self"));
				} else if (topic.equalsIgnoreCase("2")) {
					String accountId = mesg.getText("/FROM");
					String key = mesg.getText("/content/SPACEID");
					String fileId = mesg.getText("/content/FILEID");
					long offset = 0;
					try {
						// OFFSET defaults to 0 when it is missing or unparseable, so the send then
						// starts from the beginning of the file.
						offset = Long.parseLong(mesg.getText("/content/OFFSET"));
					} catch (Exception exception) {
					}
					// Nothing happens unless checkQuota accepts this account, space, file and
					// offset. Only then is the local file record looked up and an asynchronous
					// send started from that offset.
					if (EldanexClient.getInstance().checkQuota(accountId, key, fileId, offset)) {
						String remoteIP = mesg.getText("/content/URI");
						boolean webdrop = false;
						try {
							// WP falls back to false when it cannot be read.
							webdrop = Boolean.parseBoolean(mesg.getText("/content/WP"));
						} catch (Exception exception) {
						}
						String addr = mesg.getText("/content/IP");
						String info = mesg.getText("/content/CLIENT");
						String transferId = mesg.getText("/content/TXNID");
						Map conf = EldanexClient.getInstance().getFileRecord(key, fileId);
						String filepath = (String) conf.get("URI");
						File f = new File(filepath);
						TransferManager.sendFileAsync(accountId, key, fileId, f, offset, remoteIP, webdrop, addr, info, transferId);
					}
				} else if (topic.equalsIgnoreCase("3")) {
					HttpTransfer.handleFileReceived(mesg);
				} else if (topic.equalsIgnoreCase("6")) {
					HttpTransfer.handleCompletedFiles(mesg);
				} else {
					if (topic.equalsIgnoreCase("0")) {
						String accountId = mesg.getText("/FROM");
						EldanexClient.getInstance().sendSpaceList(accountId);
						break dispatch;
					}
					if (topic.equalsIgnoreCase("13")) {
						try {
							String key = mesg.getText("/content/SPACEID");
							String wq = mesg.getText("/content/QUEUE");
							String myId = mesg.getText("/FROM");
							StringBuilder sb = new StringBuilder();
							EldanexClient.getInstance();
							// Two replies go to the requester's QUEUE in this order: first the own
							// /self XML under topic "8", then the space XML under "14". Any
							// failure silently abandons the rest.
							EldanexClient.postMessage(EldanexClient.getInstance().getUserId(), myId, wq, "8", EldanexClient.getInstance().doc.getXml("/self"));
							sb.append(EldanexClient.getInstance().getSpaceXml(key));
							EldanexClient.getInstance();
							EldanexClient.postMessage(EldanexClient.getInstance().getUserId(), myId, wq, "14", sb.toString());
						} catch (Exception exception) {
						}
						break dispatch;
					}
					if (topic.equalsIgnoreCase("14")) {
						HttpTransfer.handleSpaceInfo(mesg);
						break dispatch;
					}
					if (topic.equalsIgnoreCase("10")) {
						String wq = mesg.getText("/content/QUEUE");
						String myId = mesg.getText("/FROM");
						StringBuilder sb = new StringBuilder();
						// Replies with three preferences wrapped as CDATA tags. Missing
						// preferences fall back to the Defaults values, and the size limit falls
						// back to "2048".
						sb.append(EldanexClient.cdataTag("WEBDROP_ISALLOW", EldanexClient.getInstance().getPref("WEBDROP_ISALLOW", Defaults.WEBDROP_ALLOW)));
						sb.append(EldanexClient.cdataTag("WEBDROP_LIMITSIZE", EldanexClient.getInstance().getPref("WEBDROP_LIMITSIZE", Integer.toString(2048))));
						sb.append(EldanexClient.cdataTag("WEBDROP_ISSKINNY", EldanexClient.getInstance().getPref("WEBDROP_ISSKINNY", Defaults.WEBDROP_SKINNY)));
						EldanexClient.getInstance();
						EldanexClient.postMessage(EldanexClient.getInstance().getUserId(), myId, wq, "9", sb.toString());
						break dispatch;
					}
					if (topic.equalsIgnoreCase("11")) {
						// The receive task starts on its own thread at priority 1 when the sender
						// matches a fixed account name or the remaining bandwidth exceeds SIZE.
						// For SIZE 5000 and remaining 4000 (another account) it fires
						// QUOTAFINISHED instead.
						long size = Long.parseLong(mesg.getText("/content/SIZE"));
						String accountId = mesg.getText("/content/FROM");
						if (accountId.equalsIgnoreCase("Sendwell") || accountId.equalsIgnoreCase("Sendwell") || EldanexClient.getInstance().getRemainingBandwidth() > size) {
							Thread rt = new FileReceiveTask(mesg);
							rt.setPriority(1);
							rt.start();
						} else {
							EldanexClient.getInstance().fireEvent(EventType.QUOTAFINISHED, "");
						}
						break dispatch;
					}
					if (topic.equalsIgnoreCase("15")) {
						EldanexClient.getInstance().reconnect();
						break dispatch;
					}
					if (topic.equalsIgnoreCase("16")) {
						EldanexClient.getInstance().goOffline();
						// Goes offline first, then calls start only when reconnect reports
						// success.
						boolean reconnected = EldanexClient.getInstance().reconnect();
						if (reconnected) {
							EldanexClient.getInstance().start();
						}
						break dispatch;
					}
					if (topic.equalsIgnoreCase("17")) {
						EldanexClient.getInstance().setContactOnline(from, false);
						break dispatch;
					}
					if (topic.equalsIgnoreCase("7")) {
						String accountId = mesg.getText("/FROM");
						String message = mesg.getText("/content");
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("FROM", accountId);
						hm.put("CONTENT", message);
						EldanexClient.getInstance().fireEvent(EventType.MESSAGE, hm);
						break dispatch;
					}
					if (topic.equalsIgnoreCase("18")) {
						// Takes no action of its own; only the common status event after the block
						// runs.
						break dispatch;
					}
					if (topic.equalsIgnoreCase("5")) {
						HttpTransfer.handleFileCancel(mesg);
						break dispatch;
					}
					if (topic.equalsIgnoreCase("4")) {
						String accountId = mesg.getText("/FROM");
						String key = mesg.getText("/content/SPACEID");
						String fileId = mesg.getText("/content/FILEID");
						// The file record is deleted before requestReceive is asked to continue
						// receiving from the same sender.
						EldanexClient.getInstance().deleteFile(key, fileId);
						TransferManager.requestReceive(accountId);
						break dispatch;
					}
					if (topic.equalsIgnoreCase("19")) {
						String key = mesg.getText("/content");
						HttpTransport.finishTransfer(key);
						EldanexClient.getInstance().fireEvent(EventType.XFERENDED, "");
						break dispatch;
					}
					if (topic.equalsIgnoreCase("20")) {
						String accountId = mesg.getText("/FROM");
						String subject = mesg.getText("/content/SUBJECT");
						String description = FileUtil.base64DecodeString(mesg.getText("/content/DESCRIPTION"));
						String key = mesg.getText("/content/SPACEID");
						// The space is saved with the decoded description only when no local space
						// has this SPACEID, so a repeated message does not overwrite it.
						if (EldanexClient.getInstance().getSpace(key).isEmpty()) {
							EldanexClient.getInstance().saveOutgoing(accountId, subject, description, key, (byte) 0, new Date());
						}
						break dispatch;
					}
					if (topic.equalsIgnoreCase("21")) {
						String msg = mesg.getText("/content");
						EldanexClient.getInstance().fireEvent(EventType.ACCOUNTDEACTIVATED, msg);
						break dispatch;
					}
					if (topic.equalsIgnoreCase("22")) {
						String msg = mesg.getText("/content");
						EldanexClient.getInstance().fireEvent(EventType.FORCELOGOUT, msg);
						break dispatch;
					}
				}
			}
			EldanexClient.getInstance().fireEvent(EventType.CONTACTSTATUSCHANGED, "");
		} catch (Throwable e) {
		}
	}

	/**
	 * For each announced space, creates it locally if it is unknown and adds the sender as a
	 * member. Every file in the space gets a record with status 21. Files already present locally
	 * with the announced size are listed in a "completed" reply sent under topic "6". That reply
	 * is sent only when at least one file matched. The method always ends by firing SPACECHANGED
	 * and asking TransferManager to receive from the sender.
	 */
	private static void handleSpaces(XmlDocument mesg) {
		StringBuilder sb;
		String to = mesg.getText("/FROM");
		boolean isCompleted = false;
		sb = new StringBuilder();
		sb.append(EldanexClient.openTag("completed"));
		List spaceNodes = mesg.selectNodes("/content/spaces/space");
		for (Node spaceNode1 : (List<Node>) spaceNodes) {
			String key;
			Node spaceNode = spaceNode1;
			String subject = mesg.getTextOf(spaceNode, "SUBJECT");
			String description = mesg.getTextOf(spaceNode, "DESCRIPTION");
			description = FileUtil.base64DecodeString(description);
			key = mesg.getTextOf(spaceNode, "SPACEID");
			if (EldanexClient.getInstance().getSpace(key).isEmpty()) {
				EldanexClient.getInstance().saveOutgoing(to, subject, description, key, (byte) 0, new Date());
				HashSet<String> recips = new HashSet<String>();
				recips.add(to);
				EldanexClient.getInstance().addMembers(key, recips);
			}
			List fileNodes = mesg.selectNodesFrom(spaceNode, "files/file");
			for (Node node : (List<Node>) fileNodes) {
				// A missing or non-numeric SIZE throws here and abandons the whole message,
				// because there is no per-file catch.
				long size = Long.parseLong(mesg.getTextOf(node, "SIZE"));
				EldanexClient.getInstance().saveFileRecord(key, mesg.getTextOf(node, "FILEID"), 
						mesg.getTextOf(node, "FILENAME"), size, "", 
						new Date().getTime(), mesg.getTextOf(node, "OWNER"), 
						(byte) 21);
				File file = EldanexClient.getFileForSpace(subject, mesg.getTextOf(node, "OWNER"), 
						mesg.getTextOf(node, "FILENAME"), key);
				// A local file counts as complete only if it exists and its length equals SIZE
				// exactly. With SIZE 100 a 100-byte file is listed, but a 50-byte partial one is
				// not.
				if (file != null && file.exists() && !(file.length() != size)) {
					isCompleted = true;
					sb.append(EldanexClient.openTag("file"));
					sb.append(EldanexClient.cdataTag("SUBJECT", subject));
					sb.append(EldanexClient.cdataTag("SPACEID", key));
					sb.append(EldanexClient.cdataTag("FILENAME", mesg.getTextOf(node, "FILENAME")));
					sb.append(EldanexClient.cdataTag("FILEID", mesg.getTextOf(node, "FILEID")));
					sb.append(EldanexClient.cdataTag("IP", EldanexClient.getInstance().getDetectedIp()));
					sb.append(EldanexClient.cdataTag("ENCRYPTED", Boolean.toString(false)));
					sb.append(EldanexClient.closeTag("file"));
				}
			}
		}
		sb.append(EldanexClient.closeTag("completed"));
		if (isCompleted) {
			EldanexClient.getInstance().sendChat(to, "6", sb.toString());
		}
		EldanexClient.getInstance().fireEvent(EventType.SPACECHANGED, Byte.valueOf((byte) 0));
		TransferManager.requestReceive(to);
	}

	/**
	 * For each file the peer reports as complete, the local record's URI gives the file. A
	 * status-26 Transfer from this user to the sender is built with the file's current length and
	 * offset 0, marked stalled, and passed to uploadFile. There is no per-file catch, so one
	 * failing file stops the remaining ones.
	 */
	private static void handleCompletedFiles(XmlDocument mesg) {
		String to = mesg.getText("/FROM");
		List nodes = mesg.selectNodes("/content/completed/file");
		for (Node node : (List<Node>) nodes) {
			String spaceid = mesg.getTextOf(node, "SPACEID");
			String fileId = mesg.getTextOf(node, "FILEID");
			Map set = EldanexClient.getInstance().getFileRecord(spaceid, fileId);
			String uri = (String) set.get("URI");
			File file = new File(uri);
			Transfer t = new Transfer(EldanexClient.getInstance().getUserId(), to, 
					mesg.getTextOf(node, "SUBJECT"), mesg.getTextOf(node, "SPACEID"), 
					mesg.getTextOf(node, "FILEID"), file, file.length(), 0, 
					(byte) 26, Boolean.parseBoolean(mesg.getTextOf(node, "ENCRYPTED")));
			t.stalled = true;
			EldanexClient.getInstance().uploadFile(t, file);
		}
	}

	private static void handleFileReceived(XmlDocument mesg) {
		String fileRecvdListTag;
		List nodes;
		String to = mesg.getText("/FROM");
		// Same Transfer construction as handleCompletedFiles, plus the peer's IP, client info and
		// optional timing and bandwidth. Each file has its own try, so a failure is logged with
		// the sender and the full message, and the loop moves on to the next file.
		for (Node node : (List<Node>) (nodes = mesg.selectNodes("/content/file"))) {
			try {
				fileRecvdListTag = mesg.getTextOf(node, "SPACEID");
				String fileId = mesg.getTextOf(node, "FILEID");
				Map set = EldanexClient.getInstance().getFileRecord(fileRecvdListTag, fileId);
				String uri = (String) set.get("URI");
				File file = new File(uri);
				Transfer t = new Transfer(EldanexClient.getInstance().getUserId(), to, 
						mesg.getTextOf(node, "SUBJECT"), mesg.getTextOf(node, "SPACEID"), 
						mesg.getTextOf(node, "FILEID"), file, file.length(), 0, 
						(byte) 26, Boolean.parseBoolean(mesg.getTextOf(node, "ENCRYPTED")));
				t.stalled = true;
				t.tag = mesg.getTextOf(node, "IP");
				t.info = mesg.getTextOf(node, "CLIENT");
				try {
					// TIMETAKEN is optional; when it is missing or unparseable, elapsedSeconds
					// keeps its default value.
					String str = mesg.getTextOf(node, "TIMETAKEN");
					double dbl = Double.parseDouble(str);
					t.elapsedSeconds = dbl;
				} catch (Exception exception) {
				}
				try {
					String str = mesg.getTextOf(node, "BANDWIDTH");
					double dbl = Double.parseDouble(str);
					t.bandwidth = dbl;
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				// Copies totalSize into bytesTransferred before handing the transfer to
				// uploadFile.
				t.bytesTransferred = t.totalSize;
				EldanexClient.getInstance().uploadFile(t, file);
				continue;
			} catch (Exception e) {
				EldanexClient.getInstance().log("handleFILERCVD." + "from:" + to + ", mesg:" + mesg.toString(), LogLevel.WARN);
			}
		}
	}

	private static void handleSpaceInfo(XmlDocument mesg) {
		String sp;
		// A missing or empty SPACEID fires a PROBLEM event instead of importing anything.
		if (!((sp = mesg.getText("/content/space/SPACEID")) == null || sp.isEmpty())) {

			String peer = mesg.getText("/FROM");
			Node optionsNode = mesg.selectNode("/content/space/options");
			Set members = new HashSet();
			List nodes = mesg.selectNodes("/content/space/members/member");
			for (Node node : (List<Node>) nodes) {
				String str;
				// Member entries with a null or empty USERID are skipped, so members holds only
				// non-empty IDs without duplicates.
				if ((str = mesg.getTextOf(node, "USERID")) == null || str.length() <= 0) {
					continue;
				}
				members.add(str);
			}
			// TYPE and CREATED must parse as a byte and a long; if either fails, the exception
			// abandons the message before anything is saved.
			MailSummary sm = new MailSummary(mesg.getText("/content/space/SPACEID"), 
					mesg.getText("/content/space/OWNER"), members, 
					mesg.getText("/content/space/SUBJECT"), mesg.getText("/content/space/DESCRIPTION"), 
					Byte.parseByte(mesg.getText("/content/space/TYPE")), 
					new Date(Long.parseLong(mesg.getText("/content/space/CREATED"))));
			// The space is created only when unknown, and then only the sending peer is added as a
			// member, not the parsed members set.
			if (EldanexClient.getInstance().getSpace(sm.getKey()).isEmpty()) {
				EldanexClient.getInstance().saveOutgoing(sm.getFrom(), sm.getSubject(), 
						sm.getLocation(), sm.getKey(), (byte) 0, new Date());
				HashSet<String> recips = new HashSet<String>();
				recips.add(peer);
				EldanexClient.getInstance().addMembers(sm.getKey(), recips);
			}
			boolean isCompleted = false;
			List filesNodes = mesg.selectNodes("/content/space/files/file");
			StringBuilder sb = new StringBuilder();
			sb.append(EldanexClient.openTag("completed"));
			// Every file node is kept as a map for the summary, even files that are then skipped
			// from the completed list below.
			ArrayList filesNodeList = new ArrayList(filesNodes.size());
			for (Node fileNode : (List<Node>) filesNodes) {
				filesNodeList.add(XmlDocument.toMap(fileNode));
				long size = Long.parseLong(mesg.getTextOf(fileNode, "SIZE"));
				EldanexClient.getInstance().saveFileRecord(sm.getKey(), mesg.getTextOf(fileNode, "FILEID"), 
						mesg.getTextOf(fileNode, "FILENAME"), size, "", 
						new Date().getTime(), mesg.getTextOf(fileNode, "OWNER"), 
						(byte) 21);
				File file;
				// The same complete-file rule as handleSpaces applies: the file must exist and
				// match SIZE exactly, otherwise it is left out of the reply.
				if ((file = EldanexClient.getFileForSpace(sm.getSubject(), mesg.getTextOf(fileNode, "OWNER"), 
						mesg.getTextOf(fileNode, "FILENAME"), sm.getKey())) == null || !file.exists()) {
					continue;
				}
				if (file.length() != size) {
					continue;
				}
				isCompleted = true;
				sb.append(EldanexClient.openTag("file"));
				sb.append(EldanexClient.cdataTag("SUBJECT", sm.getSubject()));
				sb.append(EldanexClient.cdataTag("SPACEID", sm.getKey()));
				sb.append(EldanexClient.cdataTag("FILENAME", mesg.getTextOf(fileNode, "FILENAME")));
				sb.append(EldanexClient.cdataTag("FILEID", mesg.getTextOf(fileNode, "FILEID")));
				sb.append(EldanexClient.cdataTag("IP", EldanexClient.getInstance().getDetectedIp()));
				sb.append(EldanexClient.cdataTag("ENCRYPTED", Boolean.toString(false)));
				sb.append(EldanexClient.closeTag("file"));
			}
			sm.setFiles(filesNodeList);
			XmlDocument.toMap(optionsNode);
			sb.append(EldanexClient.closeTag("completed"));
			if (isCompleted) {
				EldanexClient.getInstance().sendChat(peer, "6", sb.toString());
			}
			EldanexClient.getInstance().fireEvent(EventType.PROXYSPACESENT, sm);
		} else {
			EldanexClient.getInstance().fireEvent(EventType.PROBLEM, "This message is no longer available");
		}
	}

	/**
	 * Deletes the space's local file records whose STATUS text equals "21" and leaves the others.
	 * It then asks TransferManager to receive from the sender. A record with no STATUS throws, and
	 * the remaining records are left undeleted.
	 */
	private static void handleFileCancel(XmlDocument mesg) {
		String from = mesg.getText("/FROM");
		String key = mesg.getText("/content/SPACEID");
		List files = EldanexClient.getInstance().listFiles(key);
		for (Map m : (List<Map>) files) {
			if (!((String) m.get("STATUS"))
					.equalsIgnoreCase(Byte.toString((byte) 21)))
			continue;
			EldanexClient.getInstance().deleteFile(key, (String) m.get("FILEID"));
		}
		TransferManager.requestReceive(from);
	}

	/**
	 * Returns the top-left screen point that centres comp over parent. For a parent at (100,50)
	 * sized 800x600 and a 200x100 child the result is (400,300). On an axis where the child is not
	 * smaller, it aligns with the parent's edge instead. The parent must be showing, because
	 * getLocationOnScreen requires that.
	 */
	public static Point centerComponent(Component comp, Window parent) {
		Point parentOffset = parent.getLocationOnScreen();
		Dimension parentSize = parent.getSize();
		Dimension childSize = comp.getSize();
		int x = parentSize.width > childSize.width ? (parentSize.width - childSize.width) / 2 + parentOffset.x
				: parentOffset.x;
		int y = parentSize.height > childSize.height ? (parentSize.height - childSize.height) / 2 + parentOffset.y
				: parentOffset.y;
		return new Point(x, y);
	}

	public static int bytesToMegabytes(long size) {
		try {
			// Rounds to the nearest whole mebibyte, so 1572864 bytes (1.5) gives 2 and 524287
			// bytes gives 0.
			return Math.round((float) size / 1048576.0f);
		} catch (Exception exception) {
			return 0;
		}
	}

	public static String normalize(String str) {
		try {
			// Falls back to the input string if the lookup throws for any reason.
			return EldanexClient.getInstance().getFirstName(str);
		} catch (Exception exception) {
			return str;
		}
	}

	// Returns the elements of arrRight that are not in arrLeft.
	public static Collection subtract(Collection arrLeft, Collection arrRight) {
		// The copy keeps arrRight's order and duplicates, and removeAll drops every occurrence of
		// anything in arrLeft.
		ArrayList copy = new ArrayList(arrRight);
		copy.removeAll(arrLeft);
		return copy;
	}

	public static void resizeImage(InputStream input, OutputStream output, int thresholdWidth, int thresholdHeight) throws IOException {
		// Headless mode is requested before ImageIO and Graphics2D are used, so the method can run
		// without a display.
		System.setProperty("java.awt.headless", "true");
		// Parse image
		BufferedImage image = ImageIO.read(input);
		// get original image info
		double originalWidth = image.getWidth();
		double originalHeight = image.getHeight();
		Dimension resizedDimension = new Dimension();
		// First fits the height to thresholdHeight and scales the width by the same factor.
		// Dimension.setSize rounds fractional sizes up.
		double scale = (double) thresholdHeight / originalHeight;
		resizedDimension.setSize(originalWidth * scale, originalHeight * scale);
		// If the width still exceeds thresholdWidth, the overflow is removed from the width and a
		// proportional amount from the height. For 1000x500 with limits 300x200, scale 0.4 gives
		// 400x200; delta 100 and ratio 0.5 then give 300x150.
		if (resizedDimension.width > thresholdWidth) {
			double ratio = (originalHeight * scale) / (originalWidth * scale);
			int delta = resizedDimension.width - thresholdWidth;
			resizedDimension.setSize(resizedDimension.getWidth() - (double) delta, resizedDimension.getHeight() - delta * ratio);
		}
		Dimension imgSize = resizedDimension;
		int width = image.getWidth();
		int height = image.getHeight();
		int targetWidth = imgSize.width;
		int targetHeight = imgSize.height;
		BufferedImage previous = image;
		// Scale down in steps of at most half the size for better quality
		do {
			// Each pass halves a dimension that is above its target but never goes below the
			// target. A dimension below its target jumps straight to it. Width 1000 toward 300
			// goes 500, then 300 rather than 250.
			if (width > targetWidth) {
				width /= 2;
				if (width < targetWidth) {
					width = targetWidth;
				}
			} else if (width < targetWidth) {
				width = targetWidth;
			}
			if (height > targetHeight) {
				height /= 2;
				if (height < targetHeight) {
					height = targetHeight;
				}
			} else if (height < targetHeight) {
				height = targetHeight;
			}
			// Each pass redraws the previous image into a new RGB buffer without alpha, which
			// suits the JPEG output.
			BufferedImage tmp = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = tmp.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.drawImage(previous, 0, 0, tmp.getWidth(), tmp.getHeight(), null);
			g2.dispose();
			previous = tmp;
		} while (!(width == targetWidth && height == targetHeight));
		ImageIO.write(previous, "jpg", output);
	}

	/**
	 * Package-level entry point that only delegates to the private constructor; the byte argument
	 * is ignored.
	 */
	HttpTransfer(byte unused) {
		this();
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so any Throwable, including checked exceptions, leaves
		// unchanged; the RuntimeException return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
