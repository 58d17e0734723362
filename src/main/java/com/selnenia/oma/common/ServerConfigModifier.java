/*
 * Reads and edits Tomcat-style XML configuration: either a server.xml Connector or a web.xml
 * session-timeout. Parsing goes through loadXML, which turns off loading of external entities and
 * external DTDs. The file-path constructor records values from the file into public fields and
 * into the static hmap, which every instance shares, and getServerConfig answers only from that
 * map. setServerConfig parses the file again, changes one value in the DOM, updates the map and
 * writes the whole document back to the same path.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class is used to parse, process and modify server.xml file
 */
public class ServerConfigModifier {

	public String sfContent = null;
	public String sfName = null;
	public String sbName = null;
	public Vector sMemory;
	/**
	 * Hash map to store property name and value
	 */
	public static HashMap hmap = new HashMap();
	/**
	 * These hold the attribute nodes of the Connector being scanned and are overwritten on each
	 * attribute pass. A node is null when its attribute is absent.
	 */
	public Node portNode = null;
	public Node protocolNode = null;
	public Node addressNode = null;
	public Node ciphersNode = null;
	public Node algorithmNode = null;
	
	public String port = null;
	public String address = null;
	public String session_timeout = null;

	public ServerConfigModifier(){
		getConfigParams("port");
	}
	
	/**
	 * A document with any Connector element is treated as server.xml, and the session-timeout
	 * branch is taken only when there is none.
	 */
	public ServerConfigModifier(String filePath) {
		
		sfName= filePath;
		
		Document myDOM = loadXML(filePath);
		
		NodeList nodeList = null;
		if (myDOM.getElementsByTagName("Connector").getLength() > 0) {
			System.out.println("Connector");
			nodeList = myDOM.getElementsByTagName("Connector");
			for (int k= 0;k<nodeList.getLength();k++) {
				Node curNode = nodeList.item(k);
				NamedNodeMap nodes = curNode.getAttributes();
				// The inner condition matches only at the index of the protocol attribute itself,
				// so the body runs at most once per Connector. A Connector with no protocol
				// attribute is skipped.
				for(int i=0;i<nodes.getLength();i++){
					
					portNode = nodes.getNamedItem("port");
					protocolNode =  nodes.getNamedItem("protocol");
					addressNode = nodes.getNamedItem("address");
					ciphersNode = nodes.getNamedItem("ciphers");
					algorithmNode =  nodes.getNamedItem("algorithm");
					// When several Connectors use Http11NioProtocol, the last one scanned sets
					// port, address and ciphers.
					if(nodes.item(i) == protocolNode && (protocolNode.getTextContent().equalsIgnoreCase("org.apache.coyote.http11.Http11NioProtocol"))){
						port =portNode.getNodeValue();
						if (addressNode != null) {
							address = addressNode.getNodeValue();
							storeConfigParams(addressNode.getNodeName(), addressNode.getNodeValue());
						}
						storeConfigParams(portNode.getNodeName(), portNode.getNodeValue());
						if (ciphersNode != null) {
							hmap.put(ciphersNode.getNodeName(), ciphersNode.getNodeValue());
							storeConfigParams(ciphersNode.getNodeName(), ciphersNode.getNodeValue());
						}
						
					}
				}
			}
			
		}
		else if ((myDOM.getElementsByTagName("session-timeout")!=null)&&(myDOM.getElementsByTagName("session-timeout").getLength() > 0)) {
		
			System.out.println("Session");
			// Only the first session-timeout element in the document is read.
			session_timeout =  myDOM.getElementsByTagName("session-timeout").item(0).getTextContent();
			System.out.println("session"+ myDOM.getElementsByTagName("session-timeout").item(0).getNodeName()+myDOM.getElementsByTagName("session-timeout").item(0).getTextContent());
			storeConfigParams(myDOM.getElementsByTagName("session-timeout").item(0).getNodeName(), myDOM.getElementsByTagName("session-timeout").item(0).getTextContent());
		}
	}
	
	/**
	 * Values go into the static map, so entries from earlier instances and files stay there unless
	 * the same key replaces them.
	 */
	public void storeConfigParams(String name,String value){
		hmap.put(name, value);
		getConfigParams("port");
		
	}
	
	public void getConfigParams(String name){
		}
	
	/**
	 * Returns null after printing the stack trace if the parser cannot be set up or the file
	 * cannot be read or parsed.
	 */
	public Document loadXML(String xmlFilePath){
			
	DocumentBuilderFactory domfac=DocumentBuilderFactory.newInstance();
	DocumentBuilder domBuilder;
	Document doc =null;
	try {
	// external entities and external DTDs are not resolved
	domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
	domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	domfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	domBuilder = domfac.newDocumentBuilder();
	doc=domBuilder.parse(xmlFilePath);
	} catch (ParserConfigurationException e1) {
	e1.printStackTrace();
	} catch (SAXException e) {
	e.printStackTrace();
	} catch (IOException e) {
	e.printStackTrace();
	}
	return doc;
	}
	
	/**
	 * filePath is used only for console output. The value comes from the static map, so it
	 * reflects only files already parsed or set.
	 */
	public String getServerConfig(String filePath,String key){
	
System.out.println("filepath******"+filePath);
		System.out.println("attribName-------"+key);

System.out.println("hmap-----"+hmap.get(key));
return (String) hmap.get(key);

}

	/**
	 * Only port, address and SSLCipherSuite are changed on a matching Connector, and any other key
	 * changes nothing there. In the web.xml branch the first session-timeout gets the value
	 * whatever the key is.
	 */
	public void setServerConfig(String filePath,String key,String value){
	System.out.println("set-1"+filePath);
	Document doc =null;
	doc = loadXML(filePath);
	System.out.println("set-2");
	NodeList nodeList = null;
	if (doc.getElementsByTagName("Connector").getLength() > 0) {
	nodeList = doc.getElementsByTagName("Connector");
	System.out.println("set-3");
	for (int k= 0;k<nodeList.getLength();k++) {
	Node curNode = nodeList.item(k);
	NamedNodeMap nodes = curNode.getAttributes();
	for(int i=0;i<nodes.getLength();i++){
	System.out.println("set-4");
	portNode = nodes.getNamedItem("port");
	protocolNode =  nodes.getNamedItem("protocol");
	addressNode = nodes.getNamedItem("address");
	ciphersNode = nodes.getNamedItem("SSLCipherSuite");
	algorithmNode =  nodes.getNamedItem("algorithm");
	if((nodes.item(i) == protocolNode) && (protocolNode.getTextContent().equalsIgnoreCase("org.apache.coyote.http11.Http11NioProtocol"))){
	if(key.equals("port"))
	{
	// Port changes the existing attribute's text, so it needs a port attribute. Address and
	// SSLCipherSuite use setAttribute, which creates the attribute if it is missing.
	nodes.getNamedItem("port").setTextContent(value);
	hmap.put(portNode.getNodeName(), portNode.getNodeValue());
	System.out.println("set"+value);
	}
	else if(key.equals("address"))
	{
	((Element) curNode).setAttribute("address", value);
	hmap.put("address", value);
	}
	else if(key.equals("SSLCipherSuite"))
	{
	((Element) curNode).setAttribute("SSLCipherSuite", value);
	hmap.put("SSLCipherSuite", value);
	}
	}
	}
	}
	}
	else if ((doc.getElementsByTagName("session-timeout")!=null)&&(doc.getElementsByTagName("session-timeout").getLength() > 0)) {
	System.out.println("session");
	doc.getElementsByTagName("session-timeout").item(0).setTextContent(value);
	
	hmap.put(doc.getElementsByTagName("session-timeout").item(0).getNodeName(), doc.getElementsByTagName("session-timeout").item(0).getTextContent());
	}
		System.out.println("set-TRANS"+filePath);
		// The document is written back even when no value matched, using a default Transformer to
		// the file's absolute URI path.
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans;
		try {
		trans = transfac.newTransformer();
		DOMSource source = new DOMSource(doc);
		File file = new File(filePath);
		StreamResult result = new StreamResult(file.toURI().getPath());
		trans.transform(source, result);
		} catch (TransformerConfigurationException e) {
		e.printStackTrace();
		} catch (TransformerException e) {
		e.printStackTrace();
		}
		
		}

	public static void main(String[] args) {
	}
}
