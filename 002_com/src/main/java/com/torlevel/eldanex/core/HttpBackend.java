/*
 * Declares the HTTP operations that HttpUtil forwards to. These cover file upload and download
 * tied to a Transfer, encrypted data posts, plain GETs with query parameters, and a registry of
 * open streams keyed by a string so they can be closed from elsewhere. Streams stay registered
 * under their key until closeStreams, forgetStreams or closeAll removes them.
 */
package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

interface HttpBackend {

	String post(Transfer transfer, String urlstr, Map params)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException;

	String get(Transfer transfer, String urlstr, Map params)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException;

	/**
	 * In HttpBackendImpl the map named headers here goes to HttpUtil.openConnection2, which
	 * encodes it into the encrypted h3 header rather than sending its entries as HTTP headers.
	 */
	String postData(String urlstr, Map headers, String mystring, String hashstring)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException;

	String getWithParams(String urlstr, Map headers, Map parameters);
	String getWithTimeout(String urlstr, Map headers, Map parameters, int timeout);

	void closeAll();
	void closeStreams(String key);

	void addInputStream(String key, InputStream is);
	void addOutputStream(String key, OutputStream os);

	/**
	 * Unlike closeStreams, this only drops the entries for key and leaves the streams open.
	 */
	void forgetStreams(String key);
}
