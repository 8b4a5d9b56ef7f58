package com.torlevel.eldanex.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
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

/**
 * Caution: This class is not thread safe. Access is not synchronized.
 *
 */
public final class XmlDocument
{
    private static final XPath xpath = XPathFactory.newInstance().newXPath();
    private static final DocumentBuilderFactory builderFactory;
    private static final TransformerFactory transformerFactory;
    static
    {
        builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(false);

        /* do not resolve external entities or DTDs */
        try
        {
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (ParserConfigurationException ex)
        {
            //parser does not support these features
        }
        
        transformerFactory = TransformerFactory.newInstance();
    }
    private Document document;
    private Node rootNode;
    
    private XmlDocument(InputStream is)
    {
        try
        {
            this.document = builderFactory.newDocumentBuilder().parse(is);

            this.rootNode = this.document.getDocumentElement();
          
        }
        catch (Exception ex)
        {
            throw rethrowUnchecked(ex);
        }
    }

    public XmlDocument(String x) throws UnsupportedEncodingException
    {
        this(new ByteArrayInputStream(x.getBytes("UTF-8")));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T
    {
        throw (T) ex;
    }

    public final Node selectNode(String path)
    {
        try
        {
            String x = "/" + this.rootNode.getNodeName() + path;
            NodeList nodes;
            synchronized(xpath)
            {
                nodes = (NodeList) xpath.evaluate(x, this.document.getDocumentElement(), XPathConstants.NODESET);
            }

            return nodes.getLength() > 0 ? nodes.item(0) : null;

        }
        catch(Exception exception)
        {
            return null;
        }
    }

    public static Node selectNode(Node document, String path)
    {
        try
        {
            NodeList nodes;
            synchronized(xpath)
            {
                nodes = (NodeList) xpath.evaluate(path, document, XPathConstants.NODESET);
            }

            return nodes.getLength() > 0 ? nodes.item(0) : null;

        }
        catch(Exception exception)
        {
            return null;
        }
    }

  
    public final String getText(String path)
    {
        try
        {
            return this.selectNode(path).getTextContent().trim();

        }
        catch(Exception ex)
        {
            return "";
        }
    }

    public final String getText(Node node, String path)
    {
        try
        {
            return selectNode(node, path).getTextContent().trim();

        }
        catch(Exception ex)
        {
            return "";
        }
    }
    
    public final List<Node> selectNodes(String path)
    {
        String x = "/" + this.rootNode.getNodeName() + path;
        return selectNodeList(x, this.document.getDocumentElement());
    }

    public final List<Node> selectNodes(Node document, String path)
    {
        return selectNodeList(path, document);
    }

    private static List<Node> selectNodeList(String expression, Node doc)
    {
        List<Node> nodes = new LinkedList<Node>();
        try
        {
            NodeList retval;
            synchronized(xpath)
            {
                retval = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
            }
            for(int i = 0; i < retval.getLength(); i++)
            {
                Node n = retval.item(i);
                if(n.getNodeType() == Node.ELEMENT_NODE)
                {
                    nodes.add(n);
                }
            }
        }
        catch(Exception ex)
        {
            //do nothing
        }

        return nodes;
    }

    public final Map<String, String> getMap(String path)
    {
        return toMap(selectNode(path));
    }

    public static Map<String, String> toMap(Node node)
    {
        Map<String, String> map = new HashMap<String, String>();
        try
        {
            NodeList list = node.getChildNodes();

            for(int i = 0; i < list.getLength(); i++)
            {
                Node n = list.item(i);
                if(n.getNodeType() == Node.ELEMENT_NODE)
                {
                    map.put(n.getNodeName(), n.getTextContent());
                }
            }
        }
        catch(Exception ex)
        {
            //do nothing
        }

        return map;
    }

    public final Node ensurePath(String path)
    {
        String[] names = path.split("/");

        StringBuilder sb = new StringBuilder();
        Node n = null;

        for(String nodeName : names)
        {
            if(nodeName.length() > 0)
            {
                n = selectNode(sb.toString() + "/" + nodeName);
                if(n == null)
                {
                    n = appendElement(sb.toString(), nodeName);
                }
                sb.append("/").append(nodeName);
            }
        }

        return n;
    }

    public final Node appendElement(String parentPath, String childElementName)
    {
        return createChild(selectNode(parentPath), childElementName);
    }

    private Node createChild(Node parent, String text)
    {
        return parent.appendChild(this.document.createElement(text));
    }

    @Override
    public final String toString()
    {
        try
        {
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(this.document);
            StreamResult result = new StreamResult(new StringWriter());
            transformer.transform(source, result);
            return result.getWriter().toString();

        }
        catch(Exception ex)
        {
            return null;
        }
    }

    public static String nodeToString(Node node)
    {
        try
        {
            DOMSource src = new DOMSource(node);
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(bos);

            transformer.transform(src, result);
            return new String(bos.toByteArray(), "UTF-8");

        }
        catch(Exception ex)
        {
            return "";
        }
    }

    public final void setText(String path, String nodePath, String value)
    {
        setText(selectNode(path), nodePath, value);
    }

    public final void setText(Node parent, String nodePath, String value)
    {
        try
        {
            Node node = selectNode(parent, nodePath);

            if(node == null)
            {
                node = createChild(parent, nodePath);
            }

            node = selectNode(parent, nodePath);
            node.setTextContent(value);

        }
        catch(Exception ex)
        {
            //do nothing
        }
    }
    
}
