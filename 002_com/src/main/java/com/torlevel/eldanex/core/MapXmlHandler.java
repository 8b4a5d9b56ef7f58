/*
 * SAX handler that copies each element's text into the caller's Map, keyed by the element's local
 * name, and joins the text when it arrives in several pieces.
 */
package com.torlevel.eldanex.core;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class MapXmlHandler extends DefaultHandler {

    private String currentElement;
    private Map values;

    public MapXmlHandler(final Map values) {
        this.values = values;
    }

    @Override
    public final void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) {
        currentElement = localName;

    }

    @Override
    public final void endElement(final String uri, final String localName, final String qName) {
        // Clearing the name drops text that follows an end tag, such as whitespace between
        // siblings or a parent's text after a child.
        currentElement = null;
    }

    @Override
    public final void characters(final char[] ch, final int start, final int length) {
        if (currentElement != null) {
            String buff = new String(ch, start, length);
            // put returns the earlier value, and if there is one the pieces are joined. So "ab"
            // delivered as "a" then "b" ends as "ab", and two elements with the same name also end
            // up concatenated.
            String oldBuff = (String) values.put(currentElement, buff);

            if (oldBuff != null) {
                values.put(currentElement, oldBuff + buff);
            }
        }
    }
}
