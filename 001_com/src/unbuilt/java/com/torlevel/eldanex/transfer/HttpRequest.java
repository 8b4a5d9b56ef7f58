/*
 * Parses an incoming HTTP request from a socket: the request line, query parameters and header
 * lines are read in the constructor, and the rest of the stream is left for body as a chunked
 * reader. Header names keep the case they were sent in; parameters keep every value given for a
 * name.
 */
package com.torlevel.eldanex.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is only for incoming requests
 */
final class HttpRequest {

  private String method;
  String uri;
  private String protocol;
  Map headers = new HashMap();
  private Map params = new HashMap();

  ChunkedInputStream body;
  Socket socket;
  
  public HttpRequest(ShareServer ws, Socket socket) throws IOException { 
    this.socket = socket;
    InputStream in = socket.getInputStream();
    this.body = new ChunkedInputStream(ws, in);

    // A request line with fewer than three whitespace-separated parts throws
    // ArrayIndexOutOfBoundsException out of the constructor.
    String ln = new String(StreamUtils.readLine(in));
    String[] segments = ln.split("\\s+");
    method = segments[0];
    uri = segments[1];
    protocol = segments[2];
    parseQuery(uri);
    while (!ln.equals("")) {
      ln = new String(StreamUtils.readLine(in));
      if (!ln.equals("")) {
        try {
          // Splitting at the first colon keeps values such as "Host: a:80" whole; a line without a
          // colon throws, is printed and skipped.
          String[] fields = ln.split(":", 2);
          // h1, h2, h4 and h5 lines are dropped; an h3 value is decoded by Transport.decodeParams
          // and each of its entries becomes a header.
          if (fields[0].equalsIgnoreCase("h1") || fields[0].equalsIgnoreCase("h2") 
            || fields[0].equalsIgnoreCase("h4") || fields[0].equalsIgnoreCase("h5")) {
            continue;
          } else if (fields[0].equalsIgnoreCase("h3")) {
            headers.putAll(Transport.decodeParams(fields[1].trim()));
          } else {
            headers.put(fields[0].trim(),fields[1].trim());
          }
        } catch (Exception e) {
            e.printStackTrace();
        }
      }
    }

  }

  private void parseQuery(String url) {
    try {
      // Only the text between the first and second '?' is used.
      String parts[] = url.split("\\?");
      if (parts.length > 1) {
        String query = parts[1];
        for (String param : query.split("&")) {
          try {
          // "a=b=c" splits into three parts and keeps only "b"; "key=" splits into one part
          // because trailing empty strings are removed, so its value is empty.
          String pair[] = param.split("=");
          //key=v
          //key=
          //key
          String key = (URLDecoder.decode(pair[0].trim(), "UTF-8"));
          // An nlw value carries encoded parameters; each decoded entry replaces any earlier
          // values for that name with a one-element list.
          if (key.equalsIgnoreCase("nlw")) {
            String rawdata = (URLDecoder.decode(pair[1].trim(), "UTF-8"));
            Map data = Transport.decodeParams(rawdata);
            Iterator i = data.keySet().iterator();
            while (i.hasNext()) {
              String name = (String) i.next();
              List values = new LinkedList();
              values.add(data.get(name));
              params.put(name, values);
            }

          } else {
            String value = "";
            if (pair.length > 1) {
                value = URLDecoder.decode(pair[1].trim(), "UTF-8");
            }
            // Other names accumulate values, so "a=1&a=2" stores [1, 2].
            List values = (List) params.get(key);
            if (values == null) {
              values = new LinkedList();
              params.put(key, values);
            }

            values.add(value);
          }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
    }
  }

  public String getHeader(String name) {
    // Tries the exact name, then its lowercase form; a header sent as CONTENT-LENGTH is not found
    // when asked for as Content-Length.
    if (headers.containsKey(name)) {
      return (String) headers.get(name);
    }
    if (headers.containsKey(name.toLowerCase())) {
      return (String) headers.get(name.toLowerCase());
    }
    return null;
  }

  public String getParam(String name) {
    // Returns the first value only, so "a=1&a=2" yields "1".
    if (params.containsKey(name)) {
      return (String) ((List) params.get(name)).get(0);
    }
    return null;
  }

  public String getRemoteAddress() {
    return socket.getInetAddress().getHostAddress();
  }

  @Override
  public String toString() {
    String ret = getRemoteAddress() + "/" + method + "/" + protocol + "/" + uri + "/" + params + "/" + headers;
    return ret;
  }

}
