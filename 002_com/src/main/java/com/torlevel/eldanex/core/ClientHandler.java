package com.torlevel.eldanex.core;

import java.net.Socket;

final class ClientHandler implements Runnable
{
    private Socket socket;
    private HttpServer server;

    public ClientHandler(HttpServer server, Socket socket)
    {
        this.server = server;
        this.socket = socket;
        try
        {
            this.socket.setTcpNoDelay(true);
            this.socket.setPerformancePreferences(0, 1, 2);
            this.socket.setSendBufferSize(HttpUtil.chunkSize);
            this.socket.setReceiveBufferSize(HttpUtil.chunkSize);
            this.socket.setKeepAlive(false);
            this.socket.setSoLinger(true, 3000);
        }
        catch(Exception ex)
        {
            //do nothing
        }
    }

    @Override
    public final void run()
    {
        try
        {
            HttpRequest req = new HttpRequest(this.server, this.socket);
            HttpResponse res = new HttpResponse(this.server, this.socket);
            
            if(req.uri.contains("eldanex"))
            {
                if(req.uri.contains("x/pm"))
                {
                    this.server.handlePost(req, res);
                }
                else if (req.uri.contains("sdx"))
                {
                    if (req.getParam("tp") != null)
                    {
                        HttpServer.handleAck(req, res);
                    }
                    else
                    {
                        HttpServer.handleSend(req, res);
                    }
                }
                else if (req.uri.contains("rdx"))
                {
                    if (req.getParam("ping") != null)
                    {
                        res.sendHeaders();
                        res.write("Eldanex is On");
                        res.out.flush();
                    }
                    else if(req.getParam("tg") != null)
                    {
                        HttpServer.sendDownloadHeaders(res);
                    }
                    else
                    {
                        HttpServer.handleTransfer(req, res);
                    }
                }
                else if (req.uri.contains("stats"))
                {
                    if (req.getParam("c") != null && req.getParam("c").equalsIgnoreCase("@ld0"))
                    {
                        res.sendHeaders();
                        res.write(TransferManager.getStatusHtml());
                        res.out.flush();
                    }
                }
            }
            else
            {
                res.status = "404 Not Found";
                res.sendHeaders();
                res.out.flush();
            }
        }
        catch(Throwable ex)
        {
            ClientManager.getInstance().log(ex.getMessage(), LogLevel.ERROR.ordinal());
        }
        finally
        {
            try
            {
                this.socket.close();
            }
            catch(Exception ex2)
            {
                //do nothing
            }
        }
    }

}
