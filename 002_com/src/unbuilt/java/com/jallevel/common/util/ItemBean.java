/*
 * Serializable value object that keeps every attribute in one insertion-ordered map keyed by
 * ItemProperty names, with typed getters that read from that map. The location constructor derives
 * the URI, mime type and media type through MiscUtils.toUri and MediaTypes. It takes the creation
 * date from the file when the URI is a file URI. Identity rests on the UID when this bean has one,
 * otherwise on the path, otherwise on name, type and creation date.
 */
package com.jallevel.common.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The common value object for the application. Properties are put as key value pairs.
 */
public class ItemBean implements Serializable {

  /**
   * Fixed, so that serialized beans stay readable after the class is recompiled, as long as the
   * fields stay compatible.
   */
  static final long serialVersionUID = 1L;

  private Map properties = new LinkedHashMap();

  /**
   * Type is stored as an Integer, which getType renders through toString. CREATED is never set
   * here, so the equality fallback for name a and type 3 compares the string a3null.
   */
  public ItemBean(String n, int type) {
    properties.put(ItemProperty.NAME.toString(), n);
    properties.put(ItemProperty.TYPE.toString(), type);
    properties.put(ItemProperty.LASTMODIFIED.toString(), new Date());

  }

  public ItemBean(String n, String type) {
    properties.put(ItemProperty.NAME.toString(), n);
    properties.put(ItemProperty.TYPE.toString(), type);
    Date d = new Date();
    properties.put(ItemProperty.LASTMODIFIED.toString(), d);
    // The same Date object fills both keys.
    properties.put(ItemProperty.CREATED.toString(), d);
  }

  /**
   * Constructor using name, type and location
   * 
   * @param n The name
   * @param type The type
   * @param location The location
   * @throws URISyntaxException
   */
  public ItemBean(String n, String type, String location) throws URISyntaxException {
    properties.put(ItemProperty.NAME.toString(), n);
    properties.put(ItemProperty.TYPE.toString(), type.toString());

    // An invalid location throws URISyntaxException out of the constructor, so no bean is built.
    URI uri = setURI(location);

    Date now = new Date();
    try {
      // A URI that is not a file URI makes new File throw IllegalArgumentException, and CREATED
      // falls back to now. A file that does not exist gives lastModified 0, which is the epoch.
      Date lastModified = new Date(new File(uri).lastModified());
      properties.put(ItemProperty.CREATED.toString(), lastModified);

    } catch (Exception e) {
      properties.put(ItemProperty.CREATED.toString(), now);
    }
    properties.put(ItemProperty.LASTMODIFIED.toString(), now);
  }

  public URI setURI(String location) throws URISyntaxException {
    URI uri = MiscUtils.toUri(location);

    if (uri != null) {
      properties.put(ItemProperty.URI.toString(), uri.toString());
      // Mime type and media type come from the location string's extension, not from the file's
      // contents.
      properties.put(ItemProperty.MIMETYPE.toString(), MediaTypes.getMimeType(location));
      properties.put(ItemProperty.MEDIATYPE.toString(), MediaTypes.getMediaType(location).toString());
      return uri;

    } else
      throw new URISyntaxException(location, "URL is invaid");
  }

  public ItemBean() {

  }

  public Map getProperties() {
    return properties;
  }

  public void setProperty(String k, Object v) {
    try {
      properties.put(k, v);
    } catch (Exception e) {
      System.out.println("EXPN.ItemBean.setProperty.key:" + k + ", val:" + v + ", err:" + e.getMessage());
    }
  }

  /**
   * Unlike setProperty, this also stamps LASTMODIFIED with the current time.
   */
  public void modifyProperty(String k, Object v) {
    properties.put(k, v);
    properties.put(ItemProperty.LASTMODIFIED.toString(), new Date());
  }

  public Object getProperty(String k) {
    return properties.get(k);
  }

  public void removeProperty(String k) {
    properties.remove(k);
  }

  public String getName() {
    return (String) properties.get(ItemProperty.NAME.toString());
  }

  public String getType() {
    return (String) ((properties.containsKey(ItemProperty.TYPE.toString())) ? properties.get(ItemProperty.TYPE
        .toString()).toString() : "UNKNOWN");
  }

  public String getPath() {
    return (String) ((properties.containsKey(ItemProperty.PATH.toString())) ? properties.get(ItemProperty.PATH
        .toString()).toString() : "");
  }

  public String getDescription() {
    return (String) ((properties.containsKey(ItemProperty.DESCRIPTION.toString())) ? properties.get(
        ItemProperty.DESCRIPTION.toString()).toString() : "");
  }

  /**
   * Gets the physical URI of this entity.
   * 
   * @return The URI to the physical entity.
   */
  public URI getURI() {
    try {
      // A missing URI property throws NullPointerException and a malformed one throws
      // URISyntaxException. Both yield null.
      return new URI((String) properties.get(ItemProperty.URI.toString()).toString());
    } catch (Exception e) {
    }
    return null;
  }

  public String createUID() {
    // Replaces any existing UID, which changes hashCode and equals for this bean.
    properties.put(ItemProperty.UID.toString(), UUID.randomUUID().toString());
    return getProperty(ItemProperty.UID.toString()).toString();
  }

  public String getUID() {
    return (String) properties.get(ItemProperty.UID.toString());
  }

  @Override
  public int hashCode() {
    try {
      // Without a UID, the NullPointerException falls back to hashing the path, or name, type and
      // CREATED when PATH is unset, lowercased to match equals.
      return getUID().hashCode();
    } catch (Exception e) {
      return getPath().length() == 0 ? (getName() + getType() + getProperty(ItemProperty.CREATED.toString())).toLowerCase().hashCode() : getPath().toLowerCase().hashCode();
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj != null && obj instanceof ItemBean) {
      ItemBean thatBean = (ItemBean) obj;
      try {
        // When this bean has a UID, only UIDs are compared, so a bean without one never equals it.
        // Without a local UID, the NullPointerException leads to the case-insensitive comparison
        // of path, or of name, type and created date.
        return getProperty(ItemProperty.UID.toString()).equals(thatBean.getProperty(ItemProperty.UID.toString()));
      } catch (Exception e) {
        if (getPath().length() == 0) {
          return (getName() + getType() + getProperty(ItemProperty.CREATED.toString()))
              .equalsIgnoreCase(thatBean.getName() + thatBean.getType() + thatBean.getProperty(ItemProperty.CREATED
                  .toString()));
        } else
          return getPath().equalsIgnoreCase(thatBean.getPath());
      }
    }
    return false;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (properties != null) {
      Iterator it = properties.keySet().iterator();
      while (it.hasNext()) {
        String k = (String) it.next();
        try {
          sb.append("[" + k);
          sb.append(":");
          sb.append(properties.get(k));
          sb.append("]");
        } catch (Exception e) {
          sb.append("[EXPN.for key:");
          sb.append(k);
          sb.append("]");
        }
      }
    } else {
      sb.append("properties map is null!!");
    }

    return sb.toString();
  }

  @Override
  public ItemBean clone() {
    ItemBean nb = new ItemBean();
    // putAll copies entries, not values, so mutable values such as Date objects are shared with
    // this bean.
    nb.getProperties().putAll(properties);
    return nb;
  }

  /**
   * Prints the built bean, or the exception together with the path that caused it.
   */
  private static void testCreateBean(String n, String t, String p) {
    try {
      ItemBean i = new ItemBean(n, t, p);
      System.out.println(i);
    } catch (Exception e) {
      System.out.println("EXPN.testCreateBean:" + e + ", path:" + p);
    }
  }

  public static void main(String[] args) {
  }
}
