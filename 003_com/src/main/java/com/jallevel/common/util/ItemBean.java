package com.jallevel.common.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 
 * ItemBean is generic class used to hold collection of arbitrary properties
 * 
 *
 */
public class ItemBean implements Serializable {

	static final long		serialVersionUID	= 1L;

	/**
	 * Insertion-ordered, so toString and itemBeanToXML write properties in the order they were
	 * first set.
	 */
	private Map<String, Object>	properties			= new LinkedHashMap();

	/**
	 * Stores type as an Integer and sets no CREATED property, unlike the String-type constructor.
	 */
	public ItemBean(String name, int type) {
		properties.put(PropertyName.NAME.toString(), name);
		properties.put(PropertyName.TYPE.toString(), type);
		Date created = new Date();
		properties.put(PropertyName.LASTMODIFIED.toString(), created);
	}

	/**
	 * Creates a bean with name and type; created and last modified are set to now.
	 * 
	 * @param name
	 * @param type
	 */
	public ItemBean(String name, String type) {
		properties.put(PropertyName.NAME.toString(), name);
		properties.put(PropertyName.TYPE.toString(), type);
		Date created = new Date();
		properties.put(PropertyName.LASTMODIFIED.toString(), created);
		properties.put(PropertyName.CREATED.toString(), created);
	}

	/**
	 * Creates a bean for the given URI. The created time is the file's last modified time when it
	 * can be read, otherwise the current time.
	 * 
	 * @param name
	 * @param type
	 * @param stringURI
	 * @throws URISyntaxException
	 */
	public ItemBean(String name, String type, String stringURI) throws URISyntaxException {
		properties.put(PropertyName.NAME.toString(), name);
		properties.put(PropertyName.TYPE.toString(), type.toString());
		// Throws before CREATED is set when no URI can be built from stringURI.
		URI localURI = setURI(stringURI);
		Date currentDate = new Date();
		try {
			// File(URI) throws for non-file URIs, which falls back to the current time. A missing
			// file gives lastModified 0, which also falls back to the current time.
			long lastModified = new File(localURI).lastModified();
			Date created = lastModified == 0 ? currentDate : new Date(lastModified);
			properties.put(PropertyName.CREATED.toString(), created);
		} catch (Exception expn) {
			properties.put(PropertyName.CREATED.toString(), currentDate);
		}
		properties.put(PropertyName.LASTMODIFIED.toString(), currentDate);
	}

	/**
	 * Stores the URI string together with the mime and media types derived from stringURI's
	 * extension. Throws when FileUtils.toUri returns null.
	 */
	public URI setURI(String stringURI) throws URISyntaxException {
		URI localURI = null;
		localURI = FileUtils.toUri(stringURI);
		if (localURI != null) {
			properties.put(PropertyName.URI.toString(), localURI.toString());
			properties.put(PropertyName.MIMETYPE.toString(), MediaTypes.mimeTypeOf(stringURI));
			properties.put(PropertyName.MEDIATYPE.toString(), MediaTypes.mediaTypeOf(stringURI).toString());
		} else {
			throw new URISyntaxException(stringURI, "URL is invaid");
		}
		return localURI;
	}

	public ItemBean() {
	}

	public Map getProperties() {
		return properties;
	}

	public void setProperty(String key, Object val) {
		try {
			properties.put(key, val);
		} catch (Exception expn) {
			System.out.println(new StringBuilder("EXPN.ItemBean.setProperty.key:").append(key).append(", val:").append(val)
					.append(", err:").append(expn.getMessage()).toString());
		}
	}

	/**
	 * Unlike setProperty, this also refreshes LASTMODIFIED to now.
	 */
	public void modifyProperty(String key, Object val) {
		properties.put(key, val);
		properties.put(PropertyName.LASTMODIFIED.toString(), new Date());
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}

	public String getName() {
		return (String) properties.get(PropertyName.NAME.toString());
	}

	/**
	 * Return default type is unknown
	 * 
	 * @return
	 */
	public String getType() {
		String type = "UNKNOWN";
		if (properties.containsKey(PropertyName.TYPE.toString())) {
			type = properties.get(PropertyName.TYPE.toString()).toString();
		}
		return type;
	}

	/**
	 * Return default blank for non set path.
	 * 
	 * @return
	 */
	public String getPath() {
		String type = "";
		if (properties.containsKey(PropertyName.PATH.toString())) {
			type = properties.get(PropertyName.PATH.toString()).toString();
		}
		return type;
	}

	/**
	 * Return default blank for non set description.
	 * 
	 * @return
	 */
	public String getDescription() {
		String desc = "";
		if (properties.containsKey(PropertyName.DESCRIPTION.toString())) {
			desc = properties.get(PropertyName.DESCRIPTION.toString()).toString();
		}

		return desc;
	}

	/**
	 * Return URI of ItemBean, or null if it is missing or invalid
	 */
	public URI getURI() {
		URI uri = null;
		try {
			// A missing URI property throws inside the try, so null is returned.
			uri = new URI(properties.get(PropertyName.URI.toString()).toString());
		} catch (Exception expn) {
			// ignore
		}
		return uri;
	}

	/**
	 * Create UID for object, stored as property UID, return UID string.
	 * 
	 * @return String UID
	 */
	public String createUID() {
		// Each call replaces any earlier UID, which changes this bean's hashCode and equality.
		UUID uid = UUID.randomUUID();
		properties.put(PropertyName.UID.toString(), uid.toString());
		return getProperty(PropertyName.UID.toString()).toString();
	}

	public String getUID() {
		return (String) properties.get(PropertyName.UID.toString());
	}

	@Override
	public int hashCode() {
		try {
			// Without a UID, getUID() is null and the exception selects the path hash, or the
			// name+type+CREATED hash when PATH is unset.
			return getUID().hashCode();
		} catch (Exception e) {
			if (getPath().isEmpty()) {
				return (getName() + getType() + getProperty(PropertyName.CREATED.toString())).toLowerCase().hashCode();
			}
			return getPath().toLowerCase().hashCode();
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ItemBean) {
			ItemBean item = (ItemBean) obj;
			try {
				// If this bean has no UID, the equals call throws and the fallback comparison
				// runs. If only the other bean lacks one, the result is false.
				return getProperty(PropertyName.UID.toString()).equals(item.getProperty(PropertyName.UID.toString()));
			} catch (Exception e) {
				if (getPath().isEmpty()) {
					return (getName() + getType() + getProperty(PropertyName.CREATED.toString())).equalsIgnoreCase(item.getName()
							+ item.getType() + item.getProperty(PropertyName.CREATED.toString()));
				} else {
					// getPath() returns "" when PATH is unset; such beans are compared by name,
					// type and created above.
					return getPath().equalsIgnoreCase(item.getPath());
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Builds a [key:val] entry for each property; a failure on one key is noted and the remaining
	 * keys are still written.
	 */
	@Override
	public String toString() {
		StringBuilder beanStr = new StringBuilder();
		if (properties != null) {
			for (String key : properties.keySet()) {
				try {
					beanStr.append(new StringBuilder("[").append(key).toString());
					beanStr.append(":");
					beanStr.append(properties.get(key));
					beanStr.append("]");
				} catch (Exception e) {
					beanStr.append("[EXPN.for key:");
					beanStr.append(key);
					beanStr.append("]");
				}
			}
		} else {
			beanStr.append("properties map is null!!");
		}
		return beanStr.toString();
	}

	@Override
	public ItemBean clone() {
		// Copies only the map entries. Both beans share the same value objects.
		ItemBean item = new ItemBean();
		item.getProperties().putAll(properties);
		return item;
	}

	public String getParentPath() {
		return ItemBean.getParentPath(getPath());
	}

	/**
	 * Cuts at the last slash: "/a/b/c" gives "/a/b". A path without a slash makes substring throw.
	 */
	public static String getParentPath(String path) {
		return path.substring(0, path.lastIndexOf("/"));
	}

	public static List collectionBeansToListMap(Collection c) {
		List list = new ArrayList(c.size());
		for (ItemBean item : (Collection<ItemBean>) c) {
			try {
				// Adds the bean's own map, not a copy, so edits to list entries change the beans.
				list.add(item.properties);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * 
	 * UID String label blacklist prevent prop from outputting
	 */
	public static String itemBeanToXML(ItemBean item, String uidlabel, Collection blacklist) {
		StringBuilder sb = new StringBuilder();
		Map m = item.getProperties();
		if (item.getProperty(uidlabel) != null) uidlabel = item.getProperty(uidlabel).toString();
		sb.append("<").append(uidlabel).append(">");
		for (String key : (Set<String>) m.keySet()) {
			if (!blacklist.contains(key)) {
				Object v = m.get(key);
				if (v != null) {
					if (v instanceof java.util.Date) {
						Date d = (java.util.Date) v;
						v = d.getTime();
					}
					sb.append("<").append(key).append("><![CDATA[").append(v).append("]]></").append(key).append(">");
				}
			}
		}
		sb.append("</").append(uidlabel).append(">");
		return sb.toString();
	}

	private static void testCreateBean(String name, String type, String stringURL) {
		try {
			ItemBean bean = new ItemBean(name, type, stringURL);
			System.out.println(bean);
		} catch (Exception expn) {
			System.out.println(new StringBuilder("EXPN.testCreateBean:").append(expn).append(", path:").append(stringURL)
					.toString());
		}
	}

	public static void main(String[] args) {
		String p = getParentPath("/a/b/c");
		// The parent of "/a/b/c" is "/a/b", whose last segment is "b".
		String age = p.substring(p.lastIndexOf("/") + 1, p.length());
		System.out.println("Parent path of:" + age);
	}
}
