/*
 * Static facade over one shared ServerApi instance for file transfer requests, form posts and text
 * fetches, plus a registry of input and output streams keyed by a URI string. A stream registered
 * under a key is later forgotten or closed through that same key. It also builds preconfigured
 * HttpURLConnection objects for callers that send requests themselves.
 */
package com.torlevel.eldanex.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class HttpTransport {
	static{
		try {
			// Sets the JVM-wide keep-alive property when the class loads; a refusal such as a
			// SecurityException is ignored.
			System.setProperty("http.keepAlive", "true");
		} catch (final Throwable ignore) {
		}
	}
	
	private static String userAgent = "Mozilla/5.0 (compatible)";
	private static ServerApi impl = new HttpTransfer((byte) 0);
	
	public static String sendTransferRequest(final Transfer transfer,final String url,final Map params) throws IOException{
		// Transfer requests go out through postFile, while sendTransferNotice below goes through
		// getFile.
		return impl.postFile(transfer,url,params);
	}
	
	public static String sendTransferNotice(final Transfer transfer,final String url,final Map params) throws IOException{
		return impl.getFile(transfer,url,params);
	}

	public static String postData(final String url, final Map map, final String charSet,final String name) throws IOException{
		return impl.postForm(url,map,charSet,name);
	}

	public static String fetchText(final String url,final Map contentText,final Map headers){
		return impl.fetchText(url,contentText,headers);
	}
	
	public static String fetchTextAlt(final String url,final Map contentText,final Map headers){
		return impl.fetchText(url,contentText,headers);
	}

	public static void shutdownClient(){
		impl.closeAll();
	}

	public static void uploadStream(final String uri, final InputStream ins){
		impl.registerInputStream(uri, ins);
	}

	public static void downloadStream(final String uri, final OutputStream out){
		impl.registerOutputStream(uri, out);
	}

	public static void cancelTransfer(final String uri){
		impl.forgetStreams(uri);
	}

	public static void finishTransfer(final String uri){
		impl.closeStreams(uri);
	}

	/**
	 * Returns a connection that is not yet connected, with a 5 s connect timeout and a 65 s read
	 * timeout; output is enabled only for POST, compared ignoring case. Header entries whose value
	 * is null, empty or not a String are skipped.
	 */
	public static HttpURLConnection openConnection2(final String action,final String type, final Map headers)  throws IOException{
		final HttpURLConnection connection;
		connection = (HttpURLConnection) new URL(action).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(65000);
		connection.setDefaultUseCaches(false);
		connection.setDoInput(true);
		if (type.equalsIgnoreCase("POST")) {
			connection.setDoOutput(true);
		}
		connection.setRequestMethod(type);
		connection.setRequestProperty("User-Agent", userAgent);
		connection.setRequestProperty("Accept", "*/*");
		connection.setRequestProperty("Connection","keep-alive");
		Set set = headers.keySet();
		Iterator it = set.iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			try{
				if (headers.get(key)!=null && ((String)headers.get(key)).length()>0){
					connection.setRequestProperty(key, (String)headers.get(key));
				}
			}catch (Exception ex){
			}
		}
		
		return connection;
	}

}
