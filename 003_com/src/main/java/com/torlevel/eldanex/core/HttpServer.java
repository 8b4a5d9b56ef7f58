/*
 * Runs a single TCP listener whose accept loop hands each socket to a ConnectionHandler on a
 * cached thread pool, and holds the handlers that serve requests. handleTransfer streams a file to
 * a client as a chunked response, handleSend feeds an upload body to TransferManager, and
 * handleAck drains an acknowledgement. handlePost, handlePoll and handleQuery exchange encrypted
 * messages: posts addressed to another node are queued by queue id, polls take from those queues,
 * and posts and queries for this node are decrypted, handled and answered. start2 replaces any
 * running instance, and shutdown ends the loop by closing the socket.
 */
package com.torlevel.eldanex.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpServer extends Thread {

	/**
	 * Stops in layers: clearing running ends the loop test, closing the socket makes a blocked
	 * accept throw so run returns, and shutdownNow interrupts handler threads. Each step has its
	 * own guard, so one failure does not skip the rest.
	 */
	private void shutdown() {
		SessionTable.refreshSessions();
		try {
			running.set(false);
			this.interrupt();
		} catch(Exception e) {}
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch(Exception e) {}
		try {
			if (pool != null)
				pool.shutdownNow();
		} catch(Exception e) {}
	}

	/**
	 * Binding happens in the constructor, so a port already in use makes start2 fail with an
	 * IOException before any thread starts.
	 */
	private HttpServer(int port) throws IOException {
		this.port = port;
		serverSocket = new ServerSocket(this.port);
		pool = Executors.newCachedThreadPool();
		running.set(true);
	}
	
	/**
	 * Synchronized so concurrent restarts cannot leave two listeners; the old instance is shut
	 * down before the new one binds, which frees its port first.
	 */
	public static synchronized void start2(int port) throws IOException {
		if (instance != null) {
			instance.shutdown();
			instance = null;
		}
		instance = new HttpServer(port);
		instance.start();
	}

	/**
	 * The catch also absorbs the NullPointerException raised when no server was ever started.
	 */
	public static synchronized void stopServer() {
		try {
			instance.shutdown();
		} catch(Throwable t) {}
	}

	@Override
	public void run() {
		while (running.get()) {
			try {
				Socket clientSocket = serverSocket.accept();
				pool.execute(new ConnectionHandler(this, clientSocket));
			} catch (Exception e) {
				running.set(false);
				return;
			}
		}
	}// run()

	/**
	 * Declares a chunked attachment and then sends only the terminating zero-size chunk, so the
	 * client receives an empty file.
	 */
	static void sendDownloadHeaders(HttpResponse http) throws IOException {
		File file = new File("C:\\Users\\devuser\\Downloads\\a.txt");
		file = new File("C:\\Users\\devuser\\Downloads\\centos-5.3-x86.7z");
		file = new File("C:\\Users\\devuser\\Downloads\\jackrabbit-standalone-2.6.0.jar");
		http.setContentType("application/octet-stream");
		http.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\";");
		http.addHeader("FOO", "" + new Date().toString());
		http.addHeader("OS", "" + System.getProperty("os.name"));
		http.addHeaderLine("Transfer-Encoding: chunked");
		http.sendHeaders();
		http.write("0\r\n\r\n");
		http.out.flush();
	}

	/**
	 * Each value is read from a request header first, and from a request parameter when the header
	 * is missing or empty; fileId, to and fileName are required, and a missing one aborts
	 * silently.
	 */
	static void handleTransfer(final HttpRequest request, final HttpResponse httpResponse) throws IOException {
		try {
			String tmp = null;
			if ((tmp = request.getHeader(ProtocolKeys.fileId)) == null || tmp.length() <= 0) {
				tmp = request.getParam(ProtocolKeys.fileId);
			}
			if (tmp == null) throw new Exception();
			final String fileId = tmp;
			if ((tmp = request.getHeader(ProtocolKeys.to)) == null || tmp.length() <= 0) {
				tmp = request.getParam(ProtocolKeys.to);
			}
			if (tmp == null) throw new Exception();
			final String to = tmp;
			if ((tmp = request.getHeader(ProtocolKeys.fileName)) == null || tmp.length() <= 0) {
				tmp = request.getParam(ProtocolKeys.fileName);
			}
			if (tmp == null) throw new Exception();
			final String fileName = tmp;
			if ((tmp = request.getHeader(ProtocolKeys.hash)) == null || tmp.length() <= 0) {
				tmp = request.getParam(ProtocolKeys.hash);
			}
			final String hash = tmp;
			// size and offset stay 0 when neither the header nor the parameter parses as a long.
			long size = 0;
			try {
				tmp = request.getHeader(ProtocolKeys.size);
				size = Long.parseLong(tmp);
			} catch (Exception e) {
				try {
					tmp = request.getParam(ProtocolKeys.size);
					size = Long.parseLong(tmp);
				} catch (Exception e2) { }
			}
			long offset = 0;
			try {
				tmp = request.getHeader(ProtocolKeys.offset);
				offset = Long.parseLong(tmp);
			} catch (Exception e) {
				try {
					tmp = request.getParam(ProtocolKeys.offset);
					offset = Long.parseLong(tmp);
				} catch (Exception e2) { }
			}
			String rip = request.getRemoteAddress();
			// An RIP header replaces the socket's remote address as the address passed on.
			if (request.getHeader("RIP") != null) {
				rip = request.getHeader("RIP");
			}
			if ((tmp = request.getHeader(ProtocolKeys.client)) == null) {
				tmp = request.getParam(ProtocolKeys.client);
			}
			if (tmp == null) tmp = "";
			final String clientName = tmp;
			boolean sendLength = false;
			if (request.getHeader(ProtocolKeys.sendLength) != null) {
				sendLength = Boolean.valueOf(request.getHeader(ProtocolKeys.sendLength));
			} else {
				try {
					sendLength = Boolean.valueOf(request.getParam(ProtocolKeys.sendLength));
				} catch (Exception e2) {
				}
			}
			if ((tmp = request.getHeader(ProtocolKeys.deviceIdTo)) == null) {
				tmp = request.getParam(ProtocolKeys.deviceIdTo);
			}
			final String toDeviceId = tmp;
			if ((tmp = request.getHeader("action")) == null || tmp.length() <= 0) {
				tmp = request.getParam("action");
			}
			if (tmp == null) tmp = "";
			final String action = tmp;
			if ((tmp = request.getHeader("wap")) == null || tmp.length() <= 0) {
				tmp = request.getParam("wap");
			}
			if (tmp == null) tmp = "";
			final String wap = tmp;
			boolean encrypt = false;
			try {
				encrypt = Boolean.parseBoolean(request.getHeader(ProtocolKeys.encrypted));
			} catch(Exception e) {}
			int threads = 0;
			try {
				threads = Integer.parseInt(request.getHeader(ProtocolKeys.threads));
			} catch(Exception e) {}
			// CR and LF are replaced so a name containing line breaks stays on one header line;
			// "a\r\nb" becomes "a__b".
			httpResponse.addHeader(ProtocolKeys.fileName, fileName.replaceAll("[\\r\\n]", "_"));
			if (sendLength) {
				// Content-Length is left out for the stn and szp actions even when sendLength is
				// set.
				if (!action.equalsIgnoreCase("stn") && !action.equalsIgnoreCase("szp")) {
					httpResponse.addHeader("Content-Length", Long.toString(size));
				}
			}
			httpResponse.setContentType(MimeTypes.getInstance().getMimeType(fileName));
			httpResponse.addHeaderLine("Transfer-Encoding: chunked");
			httpResponse.addHeaderLine("Cache-Control: no-cache, no-store, must-revalidate");
			httpResponse.sendHeaders();
			TransferManager.sendFileToStream(to, toDeviceId, hash, fileId, offset, httpResponse.getChunkOut(), sendLength, rip, clientName, action, wap, encrypt, threads);
		} catch (Exception e) {
		} finally {
			httpResponse.write("0\r\n\r\n");
			httpResponse.out.flush();
		}
	}

	/**
	 * The size header must parse as a long, or a NumberFormatException propagates before the body
	 * is read; the body is then read to its end and a reply with headers only is sent.
	 */
	static void handleAck(HttpRequest request, HttpResponse httpResponse) throws IOException {
		Long.parseLong(request.getHeader(ProtocolKeys.size));
		request.getHeader(ProtocolKeys.fileName);
		// the acknowledgement body is drained and discarded
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		StreamUtils.copy(request.getBody(), out);
		httpResponse.sendHeaders();
		httpResponse.out.flush();
	}

	static void handleSend(HttpRequest request, HttpResponse httpResponse) throws IOException {
		// A one-minute socket timeout bounds each read of the upload body.
		request.socket.setSoTimeout(60000);
		try {
			String tmp = null;
			// Unlike the other fields, fileId is accepted only as a header.
			if ((tmp = request.getHeader(ProtocolKeys.fileId)) == null) {
				throw new Exception("fileid is null");
			}
			final String fileId = tmp;
			if ((tmp = request.getHeader(ProtocolKeys.sender)) == null || tmp.length() <= 0) {
				tmp = request.getParam(ProtocolKeys.sender);
			}
			if (tmp == null) throw new Exception("from is null");
			final String from = tmp;
			long size = 0;
			try {
				tmp = request.getHeader(ProtocolKeys.size);
				size = Long.parseLong(tmp);
			} catch (Exception e) {}
			if ((tmp = request.getHeader(ProtocolKeys.fileName)) == null || tmp.length() <= 0) {
				tmp = request.getParam(ProtocolKeys.fileName);
			}
			// fileName, subject and description are URL-decoded as UTF-8; a malformed encoding
			// leaves the raw value.
			if (tmp != null) {
				try {
					tmp = URLDecoder.decode(tmp, "UTF-8");
				} catch (Exception e) {}
			}
			final String filename = tmp;
			if ((tmp = request.getHeader(ProtocolKeys.subject)) == null || tmp.length() <= 0) {
				tmp = request.getParam(ProtocolKeys.subject);
			}
			if (tmp != null) {
				try {
					tmp = URLDecoder.decode(tmp, "UTF-8");
				} catch (Exception e) {}
			}
			final String subject = tmp;
			final String hash = request.getHeader(ProtocolKeys.hash);
			final String pspaceid = request.getHeader(ProtocolKeys.parentSpaceId);
			long offset = 0;
			try {
				tmp = request.getHeader(ProtocolKeys.offset);
				offset = Long.parseLong(tmp);
			} catch (Exception e) {}
			boolean wd = false;
			// description stays empty unless the wd header is true.
			tmp = "";
			try {
				wd = Boolean.parseBoolean(request.getHeader(ProtocolKeys.wd));
				if (wd) {
					if ((tmp = request.getHeader(ProtocolKeys.description)) == null || tmp.length() <= 0) {
						tmp = request.getParam(ProtocolKeys.description);
					}
					if (tmp != null) {
						try {
							tmp = URLDecoder.decode(tmp, "UTF-8");
						} catch (Exception e) {}
					} else {
						tmp = "";
					}
				}
			} catch (Exception e) {}
			final String description = tmp;
			String rip = request.getRemoteAddress();
			// Here the SIP header replaces the remote address.
			if (request.getHeader("SIP") != null) {
				rip = request.getHeader("SIP");
			}
			final String deviceIdFrom = request.getHeader(ProtocolKeys.deviceIdFrom);
			boolean encrypt = false;
			try {
				encrypt = Boolean.parseBoolean(request.getHeader(ProtocolKeys.encrypted));
			} catch(Exception e) {}
			int threads = 0;
			try {
				threads = Integer.parseInt(request.getHeader(ProtocolKeys.threads));
			} catch(Exception e) {}
			// The status is 200 only when receiveStream returns normally; any exception gives 400,
			// and the finally sends the headers in both cases.
			TransferManager.receiveStream(from, deviceIdFrom, subject, description, pspaceid, hash, fileId, filename, size, offset, request.getBody(), wd, rip, encrypt, threads);
			httpResponse.status = "200 OK";
		} catch (Exception e) {
			httpResponse.status = "400 Bad Request Man!";
			return;
		} finally {
			httpResponse.sendHeaders();
		}
	}

	/**
	 * Replies with a fixed success document encrypted with the secret derived from the given
	 * transaction id, giving its byte length as Content-Length; failures are swallowed.
	 */
	private static void sendSuccessXml(String txnId, HttpResponse response) {
		try {
			final String content = "<?xml version=\"1.0\"?><response><status>success</status></response>";
			final String sharedSecret = SessionManager.deriveSecret(txnId);
			byte[] data = StreamUtils.encryptString(content, sharedSecret);
			response.addHeader("Content-Length", Integer.toString(data.length));
			response.setContentType("application/octet-stream");
			response.sendHeaders();
			response.writeBytes(data);
		} catch(Exception e) {}
	}

	/**
	 * Reads exactly length bytes in blocks of at most 8 KiB; if the stream fills each block,
	 * length 20000 takes reads of 8192, 8192 and 3616. The starting buffer capacity is capped at
	 * one block, so a large declared length is not allocated up front, and a stream that ends
	 * early raises an IOException.
	 */
	private static byte[] readBody(InputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid Content-Length: " + length);
		}
		final byte[] block = new byte[8192];
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, block.length));
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(block, 0, Math.min(block.length, remaining));
			if (n < 0) {
				throw new IOException("Unexpected end of stream");
			}
			buffer.write(block, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}

	// Messages for another node are queued as received; messages for this node are decrypted and dispatched.
	void handlePost(HttpRequest request, HttpResponse httpResponse) {
		try {
			final String queueId;
			if ((queueId = request.getHeader(ProtocolKeys.queueId)) == null) {
				return;
			}
			// Compared case-insensitively with this node's id; a different queue id means the body
			// is stored still encrypted for later polls and the sender gets an acknowledgement.
			if (!queueId.equalsIgnoreCase(SessionManager.getInstance().getLocalId())) {
				int length = Integer.parseInt(request.getHeader("Content-Length"));
				byte[] data = readBody(request.input, length);
				Connection2.getInstance().getQueue(queueId).enqueue(data);
				sendSuccessXml(queueId, httpResponse);
				return;
			}
			try {
				int length = Integer.parseInt(request.getHeader("Content-Length"));
				InputStream in = request.input;
				String message;
				// With a positive Content-Length the decryption reads at most that many bytes;
				// otherwise it reads to the end of the stream.
				if (length > 0) {
					message = StreamUtils.decryptStreamLimited(in, SessionManager.deriveSecret(SessionManager.getInstance().getLocalId()), length);
				} else {
					message = StreamUtils.decryptStream(in, SessionManager.deriveSecret(SessionManager.getInstance().getLocalId()));
				}
				// The acknowledgement goes out before dispatching, and it is also sent when
				// decryption or parsing fails.
				sendSuccessXml(SessionManager.getInstance().getLocalId(), httpResponse);
				MessageHandler.dispatch(new XmlDocument(message));
				return;
			} catch (Exception e) {
				sendSuccessXml(SessionManager.getInstance().getLocalId(), httpResponse);
			}
		} catch (Exception e) {}
	}

	// Returns the next queued message, or an encrypted empty payload when none arrives in time.
	void handlePoll(HttpRequest request, HttpResponse httpResponse) {
		try {
			final Map headers = request.headers;
			final String queueId;
			if ((queueId = (String) headers.get(ProtocolKeys.queueId)) != null) {
				// Boolean.parseBoolean gives false for a missing header, so a request without the
				// blocking header takes the non-blocking branch.
				boolean blocking = true;
				try {
					blocking = Boolean.parseBoolean((String) headers.get(ProtocolKeys.blocking));
				} catch (Exception e) {}
				// A missing or malformed pollTimeout keeps 30000 ms.
				int timeout = 30000;
				try {
					timeout = Integer.parseInt((String) headers.get(ProtocolKeys.pollTimeout));
				} catch (Exception e) {}
				Object next;
				if (blocking) {
					next = Connection2.getInstance().getQueue(queueId).queue.poll(timeout, TimeUnit.MILLISECONDS);
				} else {
					next = Connection2.getInstance().getQueue(queueId).queue.poll();
				}
				// When no message is waiting, emptyPayload is encrypted with the queue's derived
				// secret, so the client still receives a payload it can decrypt.
				if (next == null) {
					next = StreamUtils.encryptString(emptyPayload, SessionManager.deriveSecret(queueId));
				}
				byte[] data = (byte[]) next;
				httpResponse.addHeader("Content-Length", Integer.toString(data.length));
				httpResponse.setContentType("application/octet-stream");
				httpResponse.sendHeaders();
				httpResponse.writeBytes(data);
				httpResponse.out.flush();
				return;
			}
			// Without a queue id, only the headers are sent.
			httpResponse.sendHeaders();
		} catch (Throwable t) {
			Log.log("headers " + request.headers + ", err:" + t, LogLevel.ERROR);
		}
	}

	void handleQuery(HttpRequest request, HttpResponse httpResponse) {
		try {
			String action;
			// The action comes from header a, or from parameter a when the header is missing or
			// empty.
			if ((action = request.getHeader("a")) == null || action.isEmpty()) {
				action = request.getParam("a");
			}
			int length = Integer.parseInt(request.getHeader("Content-Length"));
			InputStream in = request.input;
			// The account API is sealed with the key the client posts it with (SessionManager.postRequest).
			final String accountKey = UUID.nameUUIDFromBytes("<server-key>".getBytes()).toString();
			String message;
			if (length > 0) {
				message = StreamUtils.decryptStreamLimited(in, accountKey, length);
			} else {
				message = StreamUtils.decryptStream(in, accountKey);
			}
			// PrivateCloud builds the reply from the action and the parsed request; the reply is
			// encrypted with the same key and sent with its exact length.
			final String reply = PrivateCloud.handleRequest(action, new XmlDocument(message));
			byte[] data = StreamUtils.encryptString(reply,
					accountKey);
			httpResponse.addHeader("Content-Length", Integer.toString(data.length));
			httpResponse.setContentType("application/octet-stream");
			httpResponse.sendHeaders();
			httpResponse.writeBytes(data);
		} catch (Exception e) {}
	}

	private ServerSocket serverSocket;
	private ExecutorService pool;
	/**
	 * Atomic because it is read by run and cleared from the thread calling shutdown.
	 */
	private AtomicBoolean running = new AtomicBoolean(true);
	/**
	 * Guarded by the class lock in start2 and stopServer.
	 */
	private static HttpServer instance;
	private int port;

	/**
	 * Line terminator that ChunkedOutputStream writes after each chunk's size and after its data.
	 */
	final static byte[] CRLF = new String("\r\n").getBytes();
	/**
	 * Built once at class load; handlePoll encrypts it per queue when no message is waiting.
	 */
	static String emptyPayload = SessionManager.buildRequestXml("Sharebox", "", "TO", "", "18", "<empty/>");
}
