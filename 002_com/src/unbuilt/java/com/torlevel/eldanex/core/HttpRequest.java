package com.torlevel.eldanex.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class HttpRequest
{
    Socket socket;
    String uri;
    private String method;
    private String version;
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, List<String>> params = new HashMap<String, List<String>>();

    ChunkedInputStream input;

    public HttpRequest(HttpServer server, Socket socket) throws IOException
    {
        this.socket = socket;
        InputStream in = socket.getInputStream();

        this.input = new ChunkedInputStream(server, in);
        String request = new String(StreamUtil.readLineBytes(in));
        try
        {
            String[] parts = request.split("\\s+");
            
            this.method = parts[0];
            this.uri = parts[1];
            this.version = parts[2];
            this.parseParams(this.uri);
        }
        catch (Exception rre)
        {
            // do nothing
        }

        
        while (!request.equals(""))
        {
            try
            {
                request = new String(StreamUtil.readLineBytes(in));
                if (request.equals(""))
                    continue;

                try
                {
                    String[] parts = request.split(":");
                    if (parts[0].equalsIgnoreCase("h1") || parts[0].equalsIgnoreCase("h2")
                            || parts[0].equalsIgnoreCase("h4") || parts[0].equalsIgnoreCase("h5"))
                    {
                        continue;
                    }
                    else if (parts[0].equalsIgnoreCase("h3"))
                    {
                        this.headers.putAll(HttpUtil.parseParams(parts[1].trim()));
                    }
                    else
                    {
                        this.headers.put(parts[0].trim(), parts[1].trim());
                    }

                }
                catch (Exception ex)
                {
                    // do nothing
                }
            }
            catch (Exception ex)
            {
                // do nothing
            }
        }        
    }

    private void parseParams(String key)
    {
        try
        {
            String[] parts = key.split("\\?");
            if (parts.length > 1)
            {
                String tmp = parts[1];
                parts = tmp.split("&");
                
                for (String part : parts)
                {
                    String[] tmpPart = part.split("=");
                    
                    String name = URLDecoder.decode(tmpPart[0].trim(), "UTF-8");
                    if (name.equalsIgnoreCase("nlw"))
                    {
                        String value = URLDecoder.decode(tmpPart[1].trim(), "UTF-8");
                        Map<String, String> tmpParams = HttpUtil.parseParams(value);
                        for (String nlwName : tmpParams.keySet())
                        {
                            List<String> tmpValue = new LinkedList<String>();
                            tmpValue.add(tmpParams.get(nlwName));
                            this.params.put(nlwName, tmpValue);
                        }
                    }
                    else
                    {
                        String value = "";
                        if (tmpPart.length > 1)
                        {
                            value = URLDecoder.decode(tmpPart[1].trim(), "UTF-8");
                        }
                        
                        List<String> existingValue = this.params.get(name);
                        if (existingValue == null)
                        {
                            existingValue = new LinkedList<String>();
                            this.params.put(name, existingValue);
                        }

                        existingValue.add(value);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // do nothing
        }
    }

    public final String getHeader(String key)
    {
        if (this.headers.containsKey(key))
        {
            return this.headers.get(key);
        }

        if (this.headers.containsKey(key.toLowerCase()))
        {
            return this.headers.get(key.toLowerCase());
        }

        return null;
    }
    
    public final String getParam(String key)
    {
        if (this.params.containsKey(key))
        {
            return this.params.get(key).get(0);
        }
        
        return null;
    }

    public final String getClientIp()
    {
        return this.socket.getInetAddress().getHostAddress();
    }

    @Override
    public final String toString()
    {
        return "IP:" + this.getClientIp() + ", M:" + this.method + ", VER:" + this.version + ", URI:" + this.uri + ", PRMS:" + this.params + ", HDRS" + this.headers;
    }

}
