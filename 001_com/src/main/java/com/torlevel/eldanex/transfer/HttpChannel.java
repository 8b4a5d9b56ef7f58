package com.torlevel.eldanex.transfer;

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
 * The HTTP exchanges of Transport: chunked file upload and download, encrypted posts, plain
 * GETs, and the open streams of running transfers (HttpMessenger).
 */
interface HttpChannel {
	void registerInputStream(String transferId,InputStream is);
	void registerOutputStream(String transferId,OutputStream os);
	String postChunked(Transfer transfer,String url,Map params) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException;
	String getChunked(Transfer transfer,String url,Map params) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException;
	String postData(String url,Map params,String data,String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException;
	String httpGet(String url,Map headers,Map params);
	String httpGet(String url, Map headers, Map params, int timeout);
	void closeAll();
	void closeStream(String transferId);
	void removeStreams(String transferId);
}
