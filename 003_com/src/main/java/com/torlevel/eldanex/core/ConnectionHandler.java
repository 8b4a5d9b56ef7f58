package com.torlevel.eldanex.core;

import java.net.Socket;
import java.util.Date;

final class ConnectionHandler implements Runnable {

	private Socket socket;
	private HttpServer server;
	
	public ConnectionHandler(HttpServer server,final Socket s){
		this.server = server;
		this.socket = s;
		try{
			this.socket.setTcpNoDelay(true);
			//connection time comes first followed by bandwidth and latency
			this.socket.setPerformancePreferences(2, 0, 1);
			this.socket.setSendBufferSize(1024<<7);
			this.socket.setReceiveBufferSize(1024<<7);
			this.socket.setKeepAlive(false);
			this.socket.setSoLinger(true, 3000);
		}catch(Exception e){}
		
	}

	@Override
	public final void run() {
		//rfx and sfx requests keep the socket open
		boolean closeSocket = true;
		try{
			HttpRequest req = new HttpRequest(server,socket);
			HttpResponse resp = new HttpResponse(server,socket);
			if(req.uri.startsWith("/b")){
				if(req.uri.contains("x/pm")){
					this.server.handlePost(req, resp);
				}
				else if(req.uri.contains("x/gm")){
					this.server.handlePoll(req, resp);
				}
				else if(req.uri.contains("sdx")){
					if(req.getParam("tp")!=null){
						HttpServer.handleAck(req,resp);
					}else{
						HttpServer.handleSend(req,resp);
					}
				}
				else if(req.uri.contains("rdx")){
					if(req.getParam("ping")!=null){
						resp.sendHeaders();
						resp.write("Eldanex is On ");
						resp.write(". "+new Date());
						resp.out.flush();
					}
					else if(req.getParam("tg")!=null){
						HttpServer.sendDownloadHeaders(resp);
					}else{
						HttpServer.handleTransfer(req,resp);
					}
				}
				else if(req.uri.contains("stats") && req.getParam("c")!=null && req.getParam("c").equalsIgnoreCase("@ld0")){
					resp.sendHeaders();
					resp.write(TransferManager.getStatusHtml());
					resp.write(SessionTable.describeSessions());
					resp.out.flush();
				}
				else if(req.uri.contains("/x/a")){
					this.server.handleQuery(req, resp);
				}
				else if(req.uri.contains("rfx")){
					closeSocket = false;
					resp.sendHeaders();//no close after
					SessionTable.handleRipRequest(req,resp);
				}
				else if(req.uri.contains("sfx")){
					closeSocket = false;
					resp.sendHeaders();//no close after
					SessionTable.handleSipRequest(req,resp);
				}
				else{
					Thread.sleep(5000);
					resp.status = "404 Not Found";
					resp.sendHeaders();
					resp.out.flush();
				}
			}
			else{
				Thread.sleep(5000);
				resp.status = "404 Not Found";
				resp.sendHeaders();
				resp.out.flush();
			}
			
		}catch(Throwable t){
			Log.log( t.getMessage(), LogLevel.d);
		}finally{
			if(closeSocket){
				try{this.socket.close();}catch(Exception e){}
			}
		}
		
	}

}
