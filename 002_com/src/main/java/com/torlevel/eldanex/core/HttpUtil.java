/*
 * Static entry point for the HTTP layer that forwards each request and stream-registry call to one
 * shared HttpBackendImpl. Its openConnection2 builds the connection that all those requests use. A
 * static initializer turns off HTTP keep-alive for the whole JVM. Every connection carries
 * Base64-encoded encrypted headers h1 to h3 plus either h4 or h5. parseParams decodes and decrypts
 * a string with the same key that h3 uses and parses the result through ClientManager.
 */
package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;

public final class HttpUtil {

	/**
	 * This is both the buffer size for file copies and the chunk length for chunked uploads:
	 * 0x80000 bytes, that is 512 KiB. It is public and mutable, so changing it affects later
	 * transfers.
	 */
	public static int chunkSize = 0x80000;

	static {
		try {
			System.setProperty("http.keepAlive", "false");
		} catch (Throwable localThrowable) {
		}
	}

	private static String userAgent;
	/**
	 * A single instance, so its stream maps are shared by every caller of HttpUtil.
	 */
	private static HttpBackend backend = new HttpBackendImpl();

	static {
		userAgent = "Mozilla/5.0 (compatible)";
	}

	public static String post(Transfer transfer, String urlstr, Map parameters)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		return backend.post(transfer, urlstr, parameters);
	}

	public static String get(Transfer transfer, String urlstr, Map parameters)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		return backend.get(transfer, urlstr, parameters);
	}

	public static String postData(String urlstr, Map headers,
			String mystring, String hashstring) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException {
		return backend
				.postData(urlstr, headers, mystring, hashstring);
	}

	public static String getWithParams(String urlstr, Map headers,
			Map parameters) {
		return backend
				.getWithParams(urlstr, headers, parameters);
	}

	public static String getWithTimeout(String urlstr, Map headers,
			Map parameters, int timeout) {
		return backend.getWithTimeout(urlstr, headers, parameters,
				timeout);
	}

	public static void closeAll() {
		backend.closeAll();
	}

	public static void addInputStream(String key, InputStream is) {
		backend.addInputStream(key, is);
	}

	public static void addOutputStream(String key, OutputStream os) {
		backend.addOutputStream(key, os);
	}

	public static void forgetStreams(String key) {
		backend.forgetStreams(key);
	}

	public static void closeStreams(String key) {
		backend.closeStreams(key);
	}

	/**
	 * Returns a configured connection that is not yet connected, so callers may still set
	 * properties before opening its streams.
	 */
	public static HttpURLConnection openConnection2(String urlstr,
			String requestMethod, Map parameters) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException {
		URL url = new URL(urlstr);
		HttpURLConnection huc = (HttpURLConnection) url.openConnection();
		huc.setConnectTimeout(40000);
		// Read timeout of 0xfde8 milliseconds, about 65 seconds, beside the 40-second connect
		// timeout above.
		huc.setReadTimeout(0xfde8);
		huc.setDefaultUseCaches(false);
		huc.setRequestProperty("Content-Type", "application/octet-stream");
		huc.setDoInput(true);
		// Only POST enables output; any other method sends no body.
		if (requestMethod.equalsIgnoreCase("POST"))
			huc.setDoOutput(true);
		huc.setRequestMethod(requestMethod);
		huc.setRequestProperty("User-Agent", userAgent);
		huc.setRequestProperty("Accept", "*/*");
		// h1 is random data encrypted under a random key, so its value differs on every request.
		String datastr = UUID.randomUUID().toString()
				+ UUID.randomUUID().toString();
		String keystr = UUID.randomUUID().toString();
		huc.setRequestProperty("h1",
				new String(StreamUtils.base64Encode(StreamUtils
						.encryptString(datastr, keystr))));
		String mystring1 = "YOUR_APP_ID";
		keystr = UUID.randomUUID().toString();
		huc.setRequestProperty("h2",
				new String(StreamUtils.base64Encode(StreamUtils
						.encryptString(mystring1, keystr))));
		// The parameter map is encoded by ClientManager and sent encrypted in h3, the only header
		// here whose key is fixed rather than random.
		String mystring = ClientManager.encodeParams(parameters);
		keystr = "YOUR_SECRET_KEY";
		huc.setRequestProperty("h3",
				new String(StreamUtils.base64Encode(StreamUtils
						.encryptString(mystring, keystr))));
		// Math.random() * 9 lies in [0, 9), so rn is 1 to 9; values 6 to 9 choose h4 and 1 to 5
		// choose h5, giving h4 four chances in nine.
		int rn = (int) (Math.random() * 9D) + 1;
		if (rn == 0)
			rn = 1;
		if (rn > 5)
			huc.setRequestProperty("h4",
					new String(StreamUtils.base64Encode(StreamUtils
							.encryptString(UUID.randomUUID()
									.toString(), UUID.randomUUID().toString()))));
		else
			huc.setRequestProperty("h5",
					new String(StreamUtils.base64Encode(StreamUtils
							.encryptString(UUID.randomUUID()
									.toString(), UUID.randomUUID().toString()))));
		return huc;
	}

	public static Map parseParams(String paramsstr) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException {
		String decryptedText = StreamUtils.decryptToString(StreamUtils
				.base64Decode(paramsstr.toCharArray()),
				"YOUR_SECRET_KEY");
		return ClientManager.parseParams(decryptedText);
	}
}
