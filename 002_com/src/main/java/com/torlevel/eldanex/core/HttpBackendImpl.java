/*
 * Implements HttpBackend over HttpURLConnection objects built by HttpUtil.openConnection2. Each
 * request registers its streams in two maps under a key, so closeAll or closeStreams can close
 * them from another caller while the transfer runs. The key is the transfer's uniqueKey, or a
 * fresh UUID in postData. The entries are removed again in a finally block. Failures are rethrown
 * unchecked with the server's error body appended to the message, and file bodies move in
 * chunkSize pieces through transferFileOut and transferFileIn, which report progress to the
 * Transfer.
 */
package com.torlevel.eldanex.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;

final class HttpBackendImpl implements HttpBackend {

	/**
	 * Open streams per key; a second put under the same key replaces the earlier entry without
	 * closing it.
	 */
	private Map inputStreams;

	private Map outputStreams;

	HttpBackendImpl() {
		inputStreams = new HashMap();
		outputStreams = new HashMap();
	}

	public final void addInputStream(String key, InputStream is) {
		inputStreams.put(key, is);
	}

	public final void addOutputStream(String key, OutputStream os) {
		outputStreams.put(key, os);
	}

	/**
	 * Closing is best effort: a stream that fails to close is skipped so the rest still close, and
	 * both maps are cleared afterwards; output streams are flushed first.
	 */
	public final void closeAll() {
		try {
			for (Iterator i = inputStreams.values().iterator(); i.hasNext();)
				try {
					((InputStream) i.next()).close();
				} catch (Exception ex) {
				}

			inputStreams.clear();
		} catch (Exception ex) {
		}
		try {
			for (Iterator i = outputStreams.values().iterator(); i.hasNext();)
				try {
					OutputStream os = (OutputStream) i.next();
					os.flush();
					os.close();
				} catch (Exception ex) {
				}

			outputStreams.clear();
		} catch (Exception ex) {
		}
	}

	/**
	 * For an unknown key get returns null, so the cast and close throw and are ignored; the
	 * finally blocks still remove the key from both maps.
	 */
	public final void closeStreams(String key) {
		try {
			((InputStream) inputStreams.get(key)).close();
		} catch (Exception ex) {
		} finally {
			inputStreams.remove(key);
		}
		try {
			((OutputStream) outputStreams.get(key)).close();
		} catch (Exception ex) {
		} finally {
			outputStreams.remove(key);
		}
	}

	public final void forgetStreams(String key) {
		try {
			inputStreams.remove(key);
		} catch (Exception ex) {
		}
		try {
			outputStreams.remove(key);
		} catch (Exception ex) {
		}
	}

	/**
	 * Uploads the transfer's file from its offset as a chunked POST and returns "OK" once the
	 * response body has been read to its end.
	 */
	public final String post(Transfer itransfer, String urlstr, Map params)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		HttpURLConnection huc;
		OutputStream os;
		huc = HttpUtil.openConnection2(urlstr, "POST", params);
		// Chunked streaming sends the body without buffering it whole or knowing its length in
		// advance, in chunks of chunkSize bytes.
		huc.setChunkedStreamingMode(HttpUtil.chunkSize);
		try {
			os = huc.getOutputStream();
			outputStreams.put(itransfer.uniqueKey, os);
			transferFileOut(itransfer, HttpUtil.chunkSize, os);
			os.flush();
			// The response body is read and discarded. A failure while reading it fails the post.
			try {
				InputStream is = huc.getInputStream();
				inputStreams.put(itransfer.uniqueKey, is);
				StreamUtils.readString(is);
			} catch (Exception ex) {
				throw ex;
			}
			// Closing here and again in finally is harmless: the second call finds no entries and
			// only removes absent keys.
			closeStreams(itransfer.uniqueKey);
		} catch (Throwable th) {
			// The thrown message joins the original message with the error body; if reading the
			// error stream fails, that failure's message is appended instead.
			String errorstr = th.getMessage();
			try {
				InputStream es = huc.getErrorStream();
				String es2 = StreamUtils.readString(es);
				es.close();
				errorstr = errorstr + "/" + es2;
			} catch (Exception ex) {
				errorstr = errorstr + "/" + ex.getMessage();
			}
			// sneakyThrow never returns; the throw keyword only tells the compiler this path ends.
			throw sneakyThrow(new Exception(errorstr + ", url:" + urlstr + ", url:"
					+ urlstr));
		} finally {
			closeStreams(itransfer.uniqueKey);
			huc.disconnect();
		}
		return "OK";
	}

	/**
	 * Writes the response body into the transfer's file starting at its offset and returns "OK"
	 * when the stream ends.
	 */
	public final String get(Transfer itransfer, String urlstr, Map params)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {

		HttpURLConnection huc;
		InputStream is;
		huc = HttpUtil.openConnection2(urlstr, "GET", params);
		try {
			is = huc.getInputStream();
			inputStreams.put(itransfer.uniqueKey, is);
			transferFileIn(itransfer, HttpUtil.chunkSize, is);
			closeStreams(itransfer.uniqueKey);
		} catch (Throwable th) {
			String errorstr = th.getMessage();
			try {
				InputStream es = huc.getErrorStream();
				String es2 = StreamUtils.readString(es);
				es.close();
				errorstr = errorstr + "/" + es2;
			} catch (Exception ex) {
				errorstr = errorstr + "/" + ex.getMessage();
			}
			throw sneakyThrow(new Exception(errorstr));
		} finally {
			closeStreams(itransfer.uniqueKey);
			huc.disconnect();
		}
		return "OK";
	}

	/**
	 * Encrypts mystring with hashstring and posts it as an octet-stream body with an exact
	 * Content-Length. It returns the response decrypted with the same hashstring. A random UUID
	 * keys the streams because there is no Transfer to supply one.
	 */
	public final String postData(String urlstr, Map params, String mystring,
			String hashstring) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException {
		HttpURLConnection huc;
		String uniqueKey; 
		String finstr; 
		uniqueKey = UUID.randomUUID().toString();
		huc = HttpUtil.openConnection2(urlstr, "POST", params);
		huc.setRequestProperty("Content-Type", "application/octet-stream");
		try {
			byte eb[] = StreamUtils.encryptString(mystring, hashstring);
			// Content-Length must be set before getOutputStream, because request properties can no
			// longer be changed once the connection is open.
			huc.setRequestProperty("Content-Length", Long.toString(eb.length));
			OutputStream os = huc.getOutputStream();
			outputStreams.put(uniqueKey, os);
			os.write(eb);
			os.flush();
			InputStream is = huc.getInputStream();
			inputStreams.put(uniqueKey, is);
			finstr = StreamUtils.decryptStream(is, hashstring);
			closeStreams(uniqueKey);
		} catch (Throwable th) {
			String errorstr = th.getMessage();
			try {
				InputStream es = huc.getErrorStream();
				String derror2 = StreamUtils.readString(es);
				es.close();
				errorstr = errorstr + "/" + derror2;
			} catch (Exception ex) {
				errorstr = errorstr + "/" + ex.getMessage();
			}
			throw sneakyThrow(new Exception(errorstr + "\n" + th.getMessage()));
		} finally {
			closeStreams(uniqueKey);
			huc.disconnect();
		}
		return finstr;
	}

	/**
	 * Same as getWithTimeout with a 40000 ms connect timeout.
	 */
	public final String getWithParams(String urlstr, Map headers,
			Map parameters) {
		return getWithTimeout(urlstr, headers, parameters,
				40000);
	}

	public final String getWithTimeout(String urlstr, Map headers,
			Map parameters, int timeout) {
		try {
			String responseStr;
			// Builds key=value pairs with values URL-encoded as UTF-8 and keys left as given; for
			// a=1 and b="x y" in that iteration order the query is a=1&b=x+y.
			StringBuilder requestSB = new StringBuilder();
			int i = 0;
			for (Iterator iterator = parameters.keySet().iterator(); iterator
					.hasNext();) {
				String key = (String) iterator.next();
				String value = (String) parameters.get(key);
				requestSB.append(key).append("=").append(
						URLEncoder.encode(value, "UTF-8"));
				// i counts the pairs already written, so with 2 parameters the '&' follows only
				// the first pair.
				if (i < parameters.size() - 1)
					requestSB.append("&");
				i++;
			}

			// With an empty parameter map the URL still ends in a bare '?'.
			String temp = urlstr + "?" + requestSB.toString();
			HttpURLConnection huc = HttpUtil.openConnection2(temp, "GET",
					headers);
			// Replaces the 40000 ms connect timeout set by openConnection2; the read timeout set
			// there is kept.
			huc.setConnectTimeout(timeout);
			// Sends the request; on an error status the getInputStream call below throws and the
			// catch block reads the error body.
			huc.getResponseCode();
			try {
				InputStream is = huc.getInputStream();
				responseStr = StreamUtils.readString(is);
				is.close();
			} catch (Exception e) {
				// The original exception is rethrown after the error stream has been drained and
				// closed, and disconnect runs in finally on both paths.
				Exception ex = e;
				String estring = e.getMessage();
				try {
					InputStream es = huc.getErrorStream();
					String errorstr = StreamUtils.readString(es);
					es.close();
					estring = estring + "/" + errorstr;
				} catch (Exception exx) {
				}
				throw ex;
			} finally {
				huc.disconnect();
			}
			return responseStr;
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the throwable leaves unchanged while the compiler
		// treats T as unchecked at the call site.
		throw (T) thrown;
	}


	/**
	 * Sends the transfer's file from its offset to the stream in chunks, counting the progress.
	 */
	private static void transferFileOut(Transfer transfer, int chunkSize, OutputStream os) throws IOException {
		// finish runs in finally once the file has opened, whether the copy completes or fails
		// partway.
		transfer.start();
		FileInputStream in = new FileInputStream(transfer.file);
		try {
			// Reading starts at transfer.offset; with offset 0 the whole file is sent.
			in.skip(transfer.offset);
			byte[] buffer = new byte[chunkSize];
			int n;
			// read returns -1 at end of file, which ends the loop; each chunk's byte count is
			// added to the progress.
			while ((n = in.read(buffer)) > 0) {
				os.write(buffer, 0, n);
				transfer.addProgress(n);
			}
		} finally {
			in.close();
			transfer.finish();
		}
	}

	/**
	 * Writes the stream into the transfer's file from its offset, counting the progress.
	 */
	private static void transferFileIn(Transfer transfer, int chunkSize, InputStream is) throws IOException {
		transfer.start();
		// Mode "rw" creates the file if it is absent and does not truncate it, so bytes before the
		// offset are left as they were.
		RandomAccessFile out = new RandomAccessFile(transfer.file, "rw");
		try {
			out.seek(transfer.offset);
			byte[] buffer = new byte[chunkSize];
			int n;
			while ((n = is.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				transfer.addProgress(n);
			}
		} finally {
			out.close();
			transfer.finish();
		}
	}
}
