package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class HttpRequest {

	private HttpServer server;
	final Socket socket;
	private String method;
	String uri;
	private String version;
	final Map headers;
	private Map params;
	InputStream input;
	
	private ChunkedInputStream body;
	
	public HttpRequest(HttpServer server, Socket s) throws IOException {
		this.server =server;
		headers = new HashMap();
		params = new HashMap();
		this.socket = s;
		this.input = s.getInputStream();
		String line = new String(CryptoUtil.readLine(input));
		try{
			//method, uri and version
			String[] parts = line.split("\\s+");
			this.method = parts[0];
			this.uri = parts[1];
			this.version = parts[2];
			parseQuery(this.uri);
		}catch(Exception e){}
		
		while(!line.equals("")){
			try{
				line = new String(CryptoUtil.readLine(input));
				if(line.equals(""))continue;
				String[] parts= line.split(":", 2);
				try{
					if(parts[0].equalsIgnoreCase("h1")||parts[0].equalsIgnoreCase("h2")||
						parts[0].equalsIgnoreCase("h4")||parts[0].equalsIgnoreCase("h5")) continue;
					if(parts[0].equalsIgnoreCase("h3")){
						headers.putAll(HttpClient.parseMap(parts[1].trim()));
						continue;
					}
					headers.put(parts[0].trim(), parts[1].trim());
				}catch(Exception e){
					//an error occurred in processing a single header line.
				}
			}catch(Exception e){
				//an error occurred while reading the input the next header
			}
		}
	}
	
	private void parseQuery(String mixed){
		try{
			String[] parts = mixed.split("\\?");
			if(parts.length<=1) return;
			String params = parts[1];
			String[] q = params.split("&");
			for(String par : q){
				String[] keyValue = par.split("=");
				String key = URLDecoder.decode(keyValue[0].trim(), "UTF-8");
				if(key.equalsIgnoreCase("nlw")){
					String w = URLDecoder.decode(keyValue[1].trim(), "UTF-8");
					Map<String,String> kv = HttpClient.parseMap(w);
					for(String k: kv.keySet()){
						List list = new LinkedList();
						list.add(kv.get(k));
						this.params.put(k,list);
					}
				}else{
					String value = "";
					if(keyValue.length>1)
						value=URLDecoder.decode(keyValue[1].trim(), "UTF-8");
					List values = (List)this.params.get(key);
					if(values==null){
						values = new LinkedList();
						this.params.put(key, values);
					}
					values.add(value);
				}
			}
		}catch(Exception e){}
	}

	public final String getHeader(String k){
		if(headers.containsKey(k))
			return (String)headers.get(k);
		if(headers.containsKey(k.toLowerCase()))
			return (String)headers.get(k.toLowerCase());
			
		return null;
	}
	
	public final String getParam(String name){
		if(params.containsKey(name))
			return (String)((List)params.get(name)).get(0);
		
		return null;
	}
	
	public final String getRemoteAddress(){
		return this.socket.getInetAddress().getHostAddress();
	}
	
	public final ChunkedInputStream getBody(){
		if(this.body==null)
			this.body= new ChunkedInputStream(this.server, this.input);
		return this.body;
	}
	
	@Override
	public final String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("IP:");
		sb.append(this.getRemoteAddress());
		sb.append(", M:");
		sb.append(method);
		sb.append(", VER:");
		sb.append(version);
		sb.append(", URI:");
		sb.append(uri);
		sb.append(", PRMS:");
		sb.append(params);
		sb.append(", HDRS");
		sb.append(headers);
		return sb.toString();
	}
	
	public final void close(){
		try{
			if(this.body!=null)
				this.body.close();
		}catch(Exception e){}
		
		try{
			this.input.close();
		}catch(Exception e){}
	}
	
}
