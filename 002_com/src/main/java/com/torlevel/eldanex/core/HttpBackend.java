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

/**
 * Transport behind HttpUtil. post and get move a Transfer's data, postData exchanges one encrypted
 * string, and the stream methods track open streams by key.
 */
interface HttpBackend {

	String post(Transfer transfer, String s, Map map)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException;

	String get(Transfer transfer, String s, Map map)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException;

	String postData(String s, Map map, String s1, String s2)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException;

	/**
	 * These two declare no checked exceptions, but the implementation can still throw checked ones
	 * undeclared.
	 */
	String getWithParams(String s, Map map, Map map1);
	String getWithTimeout(String s, Map map, Map map1, int i);

	void closeAll();
	void closeStreams(String s);

	void addInputStream(String s, InputStream inputstream);
	void addOutputStream(String s, OutputStream outputstream);

	/**
	 * Drops tracked streams without closing them, unlike closeStreams.
	 */
	void forgetStreams(String s);
}
