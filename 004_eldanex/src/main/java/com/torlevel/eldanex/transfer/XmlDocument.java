/*
 * Wraps a DOM document parsed from a string and offers XPath lookups, text getters and setters,
 * path creation and serialization. Queries given to selectNode, selectNodes, getText, getXml,
 * setText and ensurePath get "/" plus the root name put in front, while selectNodesFrom, getTextOf
 * and setChildText evaluate a query as given against a caller's node. One static XPath and the two
 * factories serve all instances, and every XPath evaluation is synchronized on that XPath object
 * because XPath objects are not thread-safe. Lookups swallow errors and return null, "" or an
 * empty list instead of throwing.
 */
package com.torlevel.eldanex.transfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Handy XML handling class.
 */
public final class XmlDocument {

    /**
     * Shared by every instance; each evaluate call is wrapped in a synchronized block on this
     * object.
     */
    private static final XPath xpath = XPathFactory.newInstance().newXPath();
    private static final DocumentBuilderFactory builderFactory;
    private Document document;
    private static final TransformerFactory transformerFactory;
    private Node root;

    static {
        builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(false);
        // external entities and DTDs are not loaded
        try {
            // If the parser rejects one of these features, the exception skips the setFeature
            // calls after it in this try.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException ex) {
        }
        builderFactory.setXIncludeAware(false);
        transformerFactory = TransformerFactory.newInstance();
    }

    public XmlDocument(String content) throws IOException, ParserConfigurationException, SAXException {
        // The string is turned into UTF-8 bytes, and the parser then decodes them by the
        // document's own encoding declaration, which defaults to UTF-8.
        this.document = builderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(content.getBytes("UTF-8")));
        this.root = this.document.getDocumentElement();
    }

    public final Node selectNode(String query) {
        try {
            // Prefixing the root name makes queries relative to the root, e.g. root "cfg" with
            // "/net/port" evaluates "/cfg/net/port"; only the first match is returned, and null
            // when there is none or the expression is bad.
            query = "/" + root.getNodeName() + query;
            NodeList matchingNodes;
            synchronized (xpath) {
                matchingNodes = (NodeList) xpath.evaluate(query, document.getDocumentElement(), XPathConstants.NODESET);
            }
            if (matchingNodes.getLength() == 0) {
                return null;
            } else {
                return matchingNodes.item(0);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    private static Node selectFirst(Node parent, String query) {
        try {
            NodeList matchingNodes;
            synchronized (xpath) {
                matchingNodes = (NodeList) xpath.evaluate(query, parent, XPathConstants.NODESET);
            }
            if (matchingNodes.getLength() == 0) {
                return null;
            } else {
                return matchingNodes.item(0);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public final String getText(String query) {
        try {
            // A missing node throws NullPointerException inside the try, which yields "".
            return selectNode(query).getTextContent().trim();
        } catch (Exception ex) {
        }
        return "";
    }

    public final String getTextOf(Node parent, String query) {
        try {
            // Like getText, but the query is evaluated as given under parent.
            return selectFirst(parent, query).getTextContent().trim();
        } catch (Exception ex) {
        }
        return "";
    }

    public final List selectNodes(final String query) {
        return selectList("/" + root.getNodeName() + query,
                document.getDocumentElement());
    }

    public final List selectNodesFrom(final Node parent, final String query) {
        return selectList(query, parent);
    }

    private static List selectList(final String query, final Node context) {
        List nodeList = new LinkedList();
        try {
            NodeList matchedNodes;
            synchronized (xpath) {
                matchedNodes = (NodeList) xpath.evaluate(query, context,
                        XPathConstants.NODESET);
            }
            for (int i = 0; i < matchedNodes.getLength(); i++) {
                Node node = matchedNodes.item(i);
                // Text, attribute and other non-element matches are dropped, so a query matching
                // only those gives an empty list.
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                nodeList.add(node);
            }
        } catch (Exception e) {
        }
        return nodeList;
    }

    public final Map getChildMap(String parent) {
        return toMap(selectNode(parent));
    }

    /**
     * Maps each direct child element's name to its full text content; a repeated name keeps the
     * last value, and a null parent gives an empty map through the caught exception.
     */
    public static Map toMap(Node parent) {
        Map values = new HashMap();
        try {
            NodeList children = parent.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                final Node child = children.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                values.put(child.getNodeName(), child.getTextContent());
            }
        } catch (Exception e) {
        }
        return values;
    }

    /**
     * Walks the slash-separated path one step at a time and creates each missing element under the
     * previous one, e.g. "/a/b" under root r checks /r/a, appends a if absent, then checks /r/a/b.
     * Empty segments from leading or doubled slashes are skipped, and a path with no segments
     * returns null.
     */
    public final Node ensurePath(final String path) {
        String[] nodes = path.split("/");
        StringBuilder q = new StringBuilder();
        Node node = null;
        for (String n : nodes) {
            if (n.length() > 0) {
                node = selectNode(q.toString() + "/" + n);
                if (node == null) {
                    // With q still empty, selectNode("") resolves to the root itself, so
                    // first-level elements are appended under the root.
                    node = appendElement(selectNode(q.toString()), n);
                }
                q.append("/").append(n);
            }
        }
        return node;
    }

    public final Node appendElement(Node node, final String name) {
        return node.appendChild(document.createElement(name));
    }

    public final String toString() {
        try {
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(this.document);
            StreamResult result = new StreamResult(new StringWriter());
            transformer.transform(source, result);
            return result.getWriter().toString();
        } catch (Exception ex) {
        }
        // null is returned on any transform error.
        return null;
    }

    public final String getXml(String query) {
        return serialize(selectNode(query));
    }

    private static String serialize(Node node) {
        try {
            Source source = new DOMSource(node);
            Transformer transformer = transformerFactory.newTransformer();
            // The output leaves out the XML declaration, so only the node's own markup is
            // returned.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                    "yes");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            transformer.transform(source, new StreamResult(baos));

            return new String(baos.toByteArray(), "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    public final void setText(String query, String path, String value) {
        // A query that matches nothing passes a null parent, and setChildText absorbs the
        // resulting error in its catch.
        setChildText(selectNode(query), path, value);
    }

    public final void setChildText(Node parent, String path, String value) {
        try {
            // When the child is missing, path is passed to createElement, so it has to be a single
            // element name; any error is swallowed.
            if (selectFirst(parent, path) == null) {
                appendElement(parent, path);
            }
            // Selecting again after the append means both branches set the text on the first
            // matching child.
            selectFirst(parent, path).setTextContent(value);
        } catch (Exception ae) {
        }
    }
}
