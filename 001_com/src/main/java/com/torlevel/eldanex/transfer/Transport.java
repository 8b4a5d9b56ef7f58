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
  private static HttpChannel transportApi = new HttpMessenger();
  
  
  public static String sendTransfer(
           Transfer transfer, 
           String url, 
           Map exchange)  throws IOException, InvalidAlgorithmParameterException,
	InvalidKeyException, NoSuchAlgorithmException,
	InvalidKeySpecException, NoSuchPaddingException {
	
	  return transportApi.sendTransfer(
		     transfer,
		     url,
		     exchange);
	 
  }
  public static String receiveTransfer(Transfer transfer, String url, Map exchange) throws IOException, InvalidAlgorithmParameterException,
	InvalidKeyException, NoSuchAlgorithmException,
	InvalidKeySpecException, NoSuchPaddingException {
	  return transportApi.receiveTransfer(transfer, url, exchange);
  }
  
 public static String post(String url, Map params, String data, 
		 															String contentType) throws IOException, InvalidAlgorithmParameterException,
		InvalidKeyException, NoSuchAlgorithmException,
		InvalidKeySpecException, NoSuchPaddingException {
 
	 return transportApi.post(url, params, data, contentType); 
 }
  public static String get(String url, Map params, Map headers) {
	  return transportApi.get(url, params, headers);
  }
  public static String getWithRetries(String url, Map params, Map headers, int retries) {
	  return transportApi.getWithRetries(url, params, headers, retries);
  }
  public static void shutdown() {
	  transportApi.shutdown();
  }
  public static void receiveStream(String txnId, InputStream in) {
	 transportApi.receiveStream(txnId, in);
  }
  public static void sendStream(String txnId, OutputStream out) {
	  transportApi.sendStream(txnId, out);
  }
  
  public static void cancel(String txnId) {
	  transportApi.cancel(txnId);
  }
  public static void stop(String txnId) {
	  transportApi.stop(txnId);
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
	  
	  conn.setRequestProperty("h1", new String(StreamUtils.encode(StreamUtils.encode(
			    UUID.randomUUID().toString() + UUID.randomUUID().toString(),  UUID.randomUUID().toString()))));
		     	   int attempts = 10;
		     	   int id = 1;
					conn.setRequestProperty("h2", new String(StreamUtils.encode(StreamUtils.encode("CLIENT_ID_PLACEHOLDER", 
						    UUID.randomUUID().toString()))));
	  
	  conn.setRequestProperty("h3", 
			    new String(StreamUtils.encode(StreamUtils.encode(AppService.encodeParams(headers), "HEADER_KEY_PLACEHOLDER"))));
	     
	  int rands = (int)((Math.random() * 9) + 1);
	  if(rands == 0)
		  rands = 1;
	  if(rands > 5) {
	  conn.setRequestProperty("h4", new String(StreamUtils.encode(StreamUtils.encode(
			    UUID.randomUUID().toString(), UUID.randomUUID().toString()))));
	  }else {
	  conn.setRequestProperty("h5", new String(StreamUtils.encode(StreamUtils.encode(
			    UUID.randomUUID().toString(), UUID.randomUUID().toString()))));
	  }
	  return conn;
  }
  public static Map decodeParams(String params) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
	 return AppService.parseParams(StreamUtils.encode(StreamUtils.encode(
			   params.toCharArray()), "HEADER_KEY_PLACEHOLDER"));
	  
  }
  
  
  
}
