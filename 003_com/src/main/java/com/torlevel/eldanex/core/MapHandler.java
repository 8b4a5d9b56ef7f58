/*
 * SAX handler that flattens a document into a map, keying each element's local name to the text
 * directly inside it.
 */
package com.torlevel.eldanex.core;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class MapHandler extends DefaultHandler
{
	private String currentKey;
	private Map map;
	
	public MapHandler(Map map) {
		super();
		
		this.map = map;
	}
	
	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		this.currentKey = localName;
	}

	@Override
	public final void endElement(String namespaceURI, String localName, String qName) {
		this.currentKey = null;
	}

	@Override
	public final void characters(char[] ch, int start, int length)
	{
		// endElement clears the key, so text after a closing tag is skipped: in <a><b>x</b>y</a>,
		// "y" is not stored.
		if (this.currentKey != null) {
			String value = new String(ch, start, length);
			// put returns the earlier value, so split chunks and repeated names are concatenated:
			// <a>x</a><a>y</a> stores "xy".
			String current = (String)map.put(currentKey, value);
			
			// text may arrive in several chunks: append to what was already collected
			if (current != null) {
				map.put(currentKey, current + value);
			}
		}
	}
}
