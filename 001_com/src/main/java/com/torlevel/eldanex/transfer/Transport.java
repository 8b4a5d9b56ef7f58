package com.torlevel.eldanex.transfer;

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

public final class Transport {
  public static int bufferSize = 1024*512;
  static {
	  try {
		 System.setProperty("http.keepAlive", "true");
		 
	  }catch(Throwable t) {}
  }
  private static String userAgent = "Mozilla/5.0 (compatible)";
  private static HttpChannel transportApi = new HttpMessenger((byte) 0);
  
  
  public static String sendTransfer(
           Transfer transfer, 
           String url, 
           Map exchange)  throws IOException, InvalidAlgorithmParameterException,
	InvalidKeyException, NoSuchAlgorithmException,
	InvalidKeySpecException, NoSuchPaddingException {
	
	  return transportApi.postChunked(
		     transfer,
		     url,
		     exchange);
	 
  }
  public static String receiveTransfer(Transfer transfer, String url, Map exchange) throws IOException, InvalidAlgorithmParameterException,
	InvalidKeyException, NoSuchAlgorithmException,
	InvalidKeySpecException, NoSuchPaddingException {
	  return transportApi.getChunked(transfer, url, exchange);
  }
  
 public static String post(String url, Map params, String data, 
		 															String key) throws IOException, InvalidAlgorithmParameterException,
		InvalidKeyException, NoSuchAlgorithmException,
		InvalidKeySpecException, NoSuchPaddingException {
 
	 return transportApi.postData(url, params, data, key); 
 }
  public static String get(String url, Map headers, Map params) {
	  return transportApi.httpGet(url, headers, params);
  }
  public static String getWithRetries(String url, Map headers, Map params, int timeout) {
	  return transportApi.httpGet(url, headers, params, timeout);
  }
  public static void shutdown() {
	  transportApi.closeAll();
  }
  public static void receiveStream(String txnId, InputStream in) {
	 transportApi.registerInputStream(txnId, in);
  }
  public static void sendStream(String txnId, OutputStream out) {
	  transportApi.registerOutputStream(txnId, out);
  }
  
  public static void cancel(String txnId) {
	  transportApi.removeStreams(txnId);
  }
  public static void stop(String txnId) {
	  transportApi.closeStream(txnId);
  }
  public static HttpURLConnection openConnection2(String furl, String requestMethod, Map headers) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
	  
	  HttpURLConnection conn = null; 
	  URL url = new URL(furl);
	  conn = (HttpURLConnection) url.openConnection(); 
	  conn.setConnectTimeout(40000); 
	  conn.setReadTimeout(65000);
	  conn.setDefaultUseCaches(false); 
	  conn.setDoInput(true);
	  if(requestMethod.equalsIgnoreCase("POST"))
	  conn.setDoOutput(true);
	  conn.setRequestMethod(requestMethod); 
	  conn.setRequestProperty("User-Agent", userAgent); 
	  conn.setRequestProperty("Accept", "*/*"); 
	  
	  conn.setRequestProperty("h1", new String(FileUtil.base64Encode(FileUtil.packWithKey(
			    UUID.randomUUID().toString() + UUID.randomUUID().toString(),  UUID.randomUUID().toString()))));
					conn.setRequestProperty("h2", new String(FileUtil.base64Encode(FileUtil.packWithKey("CLIENT_ID_PLACEHOLDER", 
						    UUID.randomUUID().toString()))));
	  
	  conn.setRequestProperty("h3", 
			    new String(FileUtil.base64Encode(FileUtil.packWithKey(EldanexService.encodeParams(headers), "HEADER_KEY_PLACEHOLDER"))));
	     
	  int rands = (int)((Math.random() * 9) + 1);
	  if(rands == 0)
		  rands = 1;
	  if(rands > 5) {
	  conn.setRequestProperty("h4", new String(FileUtil.base64Encode(FileUtil.packWithKey(
			    UUID.randomUUID().toString(), UUID.randomUUID().toString()))));
	  }else {
	  conn.setRequestProperty("h5", new String(FileUtil.base64Encode(FileUtil.packWithKey(
			    UUID.randomUUID().toString(), UUID.randomUUID().toString()))));
	  }
	  return conn;
  }
  public static Map decodeParams(String params) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
	 return EldanexService.parseParams(FileUtil.readWithKey(new java.io.ByteArrayInputStream(FileUtil.base64Decode(
			   params.toCharArray())), "HEADER_KEY_PLACEHOLDER"));
	  
  }
  
  
  
}
