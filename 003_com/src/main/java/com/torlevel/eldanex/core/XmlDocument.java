package com.torlevel.eldanex.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * This class manages an entire xml document
 */
public final class XmlDocument{
	
	private static final XPath xpath = XPathFactory.newInstance().newXPath();
	private static final DocumentBuilderFactory documentBuilderFactory;
	private static final TransformerFactory transformerFactory;
	static {
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(false);
		documentBuilderFactory.setValidating(false);
		documentBuilderFactory.setIgnoringComments(true);
		//keep external entities and DTDs out of parsed documents
		documentBuilderFactory.setExpandEntityReferences(false);
		try{
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}catch(Exception e){}
		try{
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}catch(Exception e){}
		try{
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}catch(Exception e){}
		transformerFactory = TransformerFactory.newInstance();
	}
	
	private Node root ;
	Document document;
	private String ignoredChars = "\\`|\\~|!|@|\\#|\\$|%|\\^|&|\\*|\\(|\\)|\\+|\\{|\\}|\\||\\\\|:|;|\"|,|<|>|\\?";
	

	public XmlDocument() throws ParserConfigurationException {
		this.document = documentBuilderFactory.newDocumentBuilder().newDocument();
		Element e = document.createElement("root");
		//set root element
		document.appendChild(e);
		root = document.getFirstChild();
	}
	
	public XmlDocument(final InputStream in)throws IOException,ParserConfigurationException, SAXException{
		load(in);
	}
	
	public XmlDocument(final String text) throws IOException, ParserConfigurationException, SAXException{
		this( new ByteArrayInputStream(text.getBytes("UTF-8")));
	}
	
	
	private synchronized void load(final InputStream in) throws IOException, ParserConfigurationException, SAXException{
		document = null;
		final DocumentBuilder builder=documentBuilderFactory.newDocumentBuilder();
		builder.setErrorHandler(new XmlErrorHandler(this));
		this.document=builder.parse(in);
		this.root = document.getDocumentElement();
	}
	//to find single node
	public final synchronized Node selectNode(final String path){
		try{
			String ss = normalizePath(path);
			NodeList list;
			synchronized(xpath){ list = (NodeList)xpath.evaluate("/"+this.root.getNodeName()+ss,document.getDocumentElement(),XPathConstants.NODESET); }
			if(list.getLength()==0) return null;
			return list.item(0);
		}catch(Exception e){return null;}
	}
	
	public final synchronized Node selectNodeIn(final Node parent,final String path){
		try{
			NodeList list;
			synchronized(xpath){ list = (NodeList)xpath.evaluate(path,parent,XPathConstants.NODESET); }
			if(list.getLength()==0) return null;
			return list.item(0);
		}catch(Exception e){return null;}
	}
	
	public final synchronized String getText(final String path){
		try{
			return this.selectNode(path).getTextContent().trim();
		}catch(Exception e){return "";}
	}
	
	public final synchronized String getTextIn(final Node parent,final String path){
		try{
			return this.selectNodeIn(parent, path).getTextContent().trim();
		}catch(Exception e){ return "";}
	}
	
	public final synchronized List getChildElements(final String path){
		List children = new LinkedList();
		try{
			Node n = this.selectNode(path);
			NodeList nl = n.getChildNodes();
			for(int i=0;i<nl.getLength();i++){
				Node child = nl.item(i);
				if(child.getNodeType()== Node.ELEMENT_NODE) 
					children.add(child);
			}
		}catch(Exception e){}
		return children;
	}
	
	//returns data elements
	public final synchronized List<Node> selectElements(final String path){
		List l= new LinkedList();
		
		String p = normalizePath(path);
		p = "/"+this.root.getNodeName()+p;
		try{
			NodeList list;
			synchronized(xpath){ list = (NodeList)xpath.evaluate(p,document.getDocumentElement(),XPathConstants.NODESET); }
			for(int i=0;i<list.getLength();i++){
				Node node= list.item(i);
				if(node.getNodeType()==Node.ELEMENT_NODE)
					l.add(node);
			}
			
		}catch(Exception e){ throw new RuntimeException(p+", err:"+e.getMessage());}
		return l;
	}
	
	public final synchronized List selectElementsIn(final Node parent, final String path){
		return collectElements(path, parent);
	}
	
	private static List collectElements(final String path,final Node parent){
		List l= new LinkedList();
		try{
			NodeList list;
			synchronized(xpath){ list = (NodeList)xpath.evaluate(path,parent,XPathConstants.NODESET); }
			for(int i=0;i<list.getLength();i++){
				Node node= list.item(i);
				if(node.getNodeType()==Node.ELEMENT_NODE)
					l.add(node);
			}
			
		}catch(Exception e){}
		return l;
	}
	//returns all child and their values (assuming there are no sub sub nodes)
	public final synchronized Map getChildValues(final String path){
		return getChildValuesOf(this.selectNode(path));
	}
	
	public final synchronized Map getChildValuesOf(final Node parent){
		Map m = new LinkedHashMap();
		try{
			NodeList nl =parent.getChildNodes();
			for(int i=0;i<nl.getLength();i++){
				Node n= nl.item(i);
				if(n.getNodeType()==Node.ELEMENT_NODE){
					m.put(n.getNodeName(), n.getTextContent());
				}
			}
		}catch(Exception e){}
		return m;
	}
	//returns the node at path, creating missing elements along the way
	public final synchronized Node ensureNode(String path){
		Node n= null;
		if(path==null || path.isEmpty()) return root;
		path= normalizePath(path);
		String[] parts = path.split("/");
		StringBuilder prefix = new StringBuilder();
		if(parts==null || parts.length==0) return root;
		for(String cr:parts){
			if(cr.length()>0){
				n =selectNode(prefix.toString()+"/"+cr);
				if(n==null){
					n = addChild(prefix.toString(),cr);
				}
				prefix.append("/").append(cr);
			}
		}
		return n;
	}
	
	public final synchronized Node addChild(final String parentPath,final String name){
		return createChild(this.selectNode(parentPath), name);
	}
	
	public final Node createChild(final Node parent,final String name){
		return parent.appendChild(document.createElement(name));
	}
	
	public final void write(final OutputStream out) throws TransformerException{
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(out);
		transformer.transform(source, result);
	}
	
	@Override
	public final String toString(){
		try{
			Transformer t = transformerFactory.newTransformer();
			DOMSource s = new DOMSource(document);
			StreamResult res = new StreamResult(new StringWriter());
			t.transform(s, res);
			return res.getWriter().toString();
		}catch(Exception e){
			
		}
		return null;
	}

	public static String nodeToString(final Node node){
		try{
			Transformer t = transformerFactory.newTransformer();
			t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
			StreamResult res = new StreamResult(new StringWriter());
			t.transform(new DOMSource(node), res);
			return res.getWriter().toString();
		}catch(Exception e){
			return "";
		}
	}
	

	
	public static void setAttribute2(final Node node, final String name,final String value){
		((Element) node).setAttribute(name, value);
	}
	
	public static String getAttribute(final Node node, final String name){
		try{
			return node.getAttributes().getNamedItem(name).getNodeValue();
		}catch(Exception e){ return "";}
	}
	
	public static Map getAttributes(final Node n){
		Map attrs = new LinkedHashMap();
		try{
			if(n.hasAttributes()){
				NamedNodeMap nnm = n.getAttributes();
				int len = nnm.getLength();
				for(int i=0;i<len;i++){
					try{
						Attr a = (Attr)nnm.item(i);
						attrs.put(a.getNodeName(), a.getNodeValue());
					}catch(Exception e){}
				}
			}
		}catch(Exception e){}
		return attrs;
	}

	public final void addCdataChild(Node parent, String label, String value) {
		if(value==null||value.isEmpty()) return;
		final Collection<String> acc=new HashSet<String>();
		acc.add(value);
		if(acc.isEmpty()) return;
		Element n = document.createElement(label);
		parent.appendChild(n);
		n.appendChild(document.createCDATASection(value));
		
	}
	
	public final void setText(String parentPath, String label,String value){
		Node parent = this.selectNode(parentPath);
		setChildText(parent , label,value);
	}
	
	public final void setChildText(Node parent, String label,String value){
		try{
			if(value==null||value.isEmpty()){
				final Node n = this.selectNodeIn(parent, label);
				if(n!=null)
					detach(n);
				return;
			}
			if(selectNodeIn(parent, label)==null) createChild(parent,label);
			final Node child = selectNodeIn(parent, label);
			child.replaceChild(document.createCDATASection(value) , child.getFirstChild());
		}catch(Exception e){}
	}
	
	public final void removeNode(final String path){
		detach(this.selectNode(path));
	}
	
	public static void detach(final Node n){
		try{
			final Node parent = n.getParentNode();
			parent.removeChild(n);
		}catch(Exception e){}
	}
	
	//clean up input constant when searching nodes
	private String normalizePath(String in){
		return in.replaceAll(ignoredChars, "");
	}
}
