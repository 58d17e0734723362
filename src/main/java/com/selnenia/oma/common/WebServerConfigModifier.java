/*
 * Loads the web server's NIO connector attributes from server.xml and the session timeout from
 * web.xml into two static tables, lets callers read or change those values, and writes changed
 * values back to the files. getInstance builds the single instance and loads both files once. The
 * setters only update a table and mark it dirty. saveParameters then re-reads each dirty file from
 * disk, applies the table's entries, serializes the file back and clears the flag.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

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

public class WebServerConfigModifier
{
	/**
	 * Set by getInstance, and loadParameters runs only on the call that creates it, so later calls
	 * reuse whatever was loaded then.
	 */
	public static WebServerConfigModifier	wcm					= null;

	/**
	 * Set by setServerConfiguration and reset at the end of saveServerConfig, which leaves it set
	 * if server.xml cannot be parsed.
	 */
	private boolean							serverDirty			= false;
	private boolean							webDirty			= false;
	private String							sessionConfigTag	= "session-config";
	private String							webAppTag			= "web-app";		// NOTE: not currently used
	private String							connectorTag		= "Connector";

	/**
	 * Both paths are computed once when the class initialises, from the OMACSUtil singleton.
	 */
	public static String					serverConfigFile	= OMACSUtil.getInstance().getWebServerConfigPath() + "server.xml";
	public static String					webConfigFile		= OMACSUtil.getInstance().getWebServerWebAppsPath() + "/WEB-INF/web.xml";

	/**
	 * Keys are the attribute-name fields below, and values are strings; saveServerConfig writes
	 * each server key straight back as an XML attribute name.
	 */
	public static Hashtable					htable_ServerXML	= new Hashtable();
	public static Hashtable					htable_WebXML		= new Hashtable();

	// Server.xml Connection element attributes
	public String	PORT		= "port";						// Server Connection Port
	public String	PROTOCOL	= "protocol";					// protocol of selected Connection
	public String	BINDADDRESS	= "address";					// Address to Bind to (empty if all adapters)
	public String	CIPHERS		= "ciphers";
	public String	SCHEME		= "scheme";
	public String	SESSIONTIMEOUT	= "session-timeout";			// Session timeout value
	public String	SSLSUPPORT	= "SSLEnabled";					// SSL Support (true/false)
	public String	SSLPROTOCOLS	= "sslEnabledProtocols";		// ssl supported protocols

	public static WebServerConfigModifier getInstance()
	{
		if (wcm == null)
		{
			wcm = new WebServerConfigModifier();
			wcm.loadParameters();
		}

		return wcm;
	}

	/**
	 * If a file fails to parse, its loader logs and returns, leaving the matching table as it was.
	 */
	public void loadParameters()
	{
		loadServerConnector(parseXmlFile(serverConfigFile));
		loadWebConfig(parseXmlFile(webConfigFile));
	}

	/**
	 * Returns null after logging on any configuration, parse or I/O failure, so every caller must
	 * check for null.
	 */
	private org.w3c.dom.Document parseXmlFile(String FileToLoad)
	{
		org.w3c.dom.Document doc = null;
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			doc = docBuilder.parse(new File(FileToLoad));
		}
		catch(ParserConfigurationException e)
		{
			OMALogging.getInstance().write(1, "WebServerConfigModifier  ParserConfigurationException :  " + e.toString());
		}
		catch(SAXException e)
		{
			OMALogging.getInstance().write(1, "WebServerConfigModifier SAXException :  " + e.toString());
		}
		catch(IOException e)
		{
			OMALogging.getInstance().write(1, "WebServerConfigModifier IOException:  " + e.toString());
		}

		return doc;
	}

	/**
	 * Only the first Connector whose protocol is exactly the NIO class name is read; the break
	 * stops at it and other connectors are ignored.
	 */
	private void loadServerConnector(org.w3c.dom.Document doc)
	{
		if (doc == null)
		{
			OMALogging.getInstance().write(1, "WebServerConfigModifier parseServerXMLFile Error: Unable to Load Server XML File:  ");
			return;
		}
		// loop through the nodes looking for the NIO <Connector>, the one saveServerConfig writes
		NodeList lList = doc.getElementsByTagName(connectorTag);
		if (lList == null)
		{
			OMALogging.getInstance().write(1, "WebServerConfigModifier parseServerXMLFile Error: There are no Connector Node Server XML File:  ");
			return;
		}
		// With no Connector elements the loop runs zero times and the table keeps its earlier
		// contents.
		for (int i = 0; i < lList.getLength(); i++)
		{
			NamedNodeMap nnm = lList.item(i).getAttributes();
			if (nnm.getNamedItem(PROTOCOL) == null || !nnm.getNamedItem(PROTOCOL).getNodeValue().equals("org.apache.coyote.http11.Http11NioProtocol"))
			{
				continue;
			}

			if (nnm.getNamedItem(PORT) != null)
			{
				htable_ServerXML.put(PORT, nnm.getNamedItem(PORT).getNodeValue());
			}

			// A missing address or "*" is stored as "", meaning all adapters; for example,
			// address="*" loads as "", and saveServerConfig later removes the attribute for "".
			if ((nnm.getNamedItem(BINDADDRESS) != null) && (!nnm.getNamedItem(BINDADDRESS).getNodeValue().equals("*")))
			{
				htable_ServerXML.put(BINDADDRESS, nnm.getNamedItem(BINDADDRESS).getNodeValue());
			}
			else
			{
				htable_ServerXML.put(BINDADDRESS, "");
			}

			if (nnm.getNamedItem(SCHEME) != null)
			{
				htable_ServerXML.put(SCHEME, nnm.getNamedItem(SCHEME).getNodeValue());
			}

            if (nnm.getNamedItem(CIPHERS) != null)
            {
                htable_ServerXML.put(CIPHERS, nnm.getNamedItem(CIPHERS).getNodeValue());
            }

			if (nnm.getNamedItem(SSLSUPPORT) != null)
			{
				htable_ServerXML.put(SSLSUPPORT, nnm.getNamedItem(SSLSUPPORT).getNodeValue());
			}

			if (nnm.getNamedItem(SSLPROTOCOLS) != null)
			{
				htable_ServerXML.put(SSLPROTOCOLS, nnm.getNamedItem(SSLPROTOCOLS).getNodeValue());
			}
			break;
		}
	}

	private void loadWebConfig(org.w3c.dom.Document doc)
	{
		if (doc == null)
		{
			OMALogging.getInstance().write(1, "WebServerConfigModifier parseWebXMLFile Error: Unable to load  Web.xml XML File:  ");
			return;
		}

		// Takes the first session-timeout element anywhere in the document; if none exists, no
		// entry is stored and getWebConfiguration returns null for it.
		Node sessionTimeoutAttribute = doc.getElementsByTagName(SESSIONTIMEOUT).item(0);

		if (sessionTimeoutAttribute != null)
		{
			htable_WebXML.put(SESSIONTIMEOUT, sessionTimeoutAttribute.getTextContent());
		}
	}

	/**
	 * Unknown keys give null rather than an empty string.
	 */
	public String getServerConfiguration(String key)
	{
		if (htable_ServerXML.containsKey(key))
			return htable_ServerXML.get(key).toString();
		return null;
	}

	public String getWebConfiguration(String key)
	{
		if (htable_WebXML.containsKey(key))
			return htable_WebXML.get(key).toString();
		return null;
	}

	/**
	 * Changes only the in-memory table; nothing reaches server.xml until saveParameters runs.
	 */
	public void setServerConfiguration(String key, String value)
	{
		htable_ServerXML.put(key, value);

		// indicate that xml file may need updating
		serverDirty = true;
	}

	public void setWebConfiguration(String key, String value)
	{
		htable_WebXML.put(key, value);

		// indicate that xml file may need updating
		webDirty = true;
	}

	/**
	 * Each file is rewritten only when its own flag is set, so an unchanged file is never touched.
	 */
	public void saveParameters()
	{
		if(serverDirty != false)
		{
			saveServerConfig();
		}
		if(webDirty != false)
		{
			saveWebConfig();
		}
	}

	/**
	 * Re-parses server.xml rather than reusing a stored DOM, so attributes and elements the tables
	 * do not hold are kept as they are on disk.
	 */
	private void saveServerConfig()
	{
		org.w3c.dom.Document doc = parseXmlFile(serverConfigFile);

		if (doc == null)
		{
			OMALogging.getInstance().write(1, "WebServerConfigModifier saveServerConfigParams Error: Unable to Load Server XML File:  ");
			return;
		}

		NodeList lList =  doc.getElementsByTagName(connectorTag);
		if (lList == null)
		{
			OMALogging.getInstance().write(1, "WebServerConfigModifier saveServerConfigParams Error: No Connector nodes in Server XML File:  ");
			return;
		}
		for (int i = 0; i < lList.getLength(); i++)
		{
			NamedNodeMap nnm = lList.item(i).getAttributes();
			Element e = (Element) lList.item(i);

			if (nnm.getNamedItem(PROTOCOL) == null || !nnm.getNamedItem(PROTOCOL).getNodeValue().equals("org.apache.coyote.http11.Http11NioProtocol"))
			{
				continue;
			}

            // Every table entry is applied, including keys added through setServerConfiguration
            // that were never loaded.
            Set s = htable_ServerXML.entrySet();
			Iterator it = s.iterator();
			while (it.hasNext())
			{
				Map.Entry m = (Map.Entry) it.next();
				if (nnm.getNamedItem(m.getKey().toString()) != null)
				{
				    // An empty address means bind to all adapters, so the existing attribute is
				    // removed instead of being set to "".
				    if ((m.getKey().toString().equals(BINDADDRESS)) && (m.getValue().toString().equals("")))
				    {
				        nnm.removeNamedItem(m.getKey().toString());
				    }
				    else
				    {
				        // On an attribute node, setTextContent replaces the attribute's value.
				        nnm.getNamedItem(m.getKey().toString()).setTextContent(m.getValue().toString());
				    }
				}
				else
				{
				    // An empty address with no existing attribute needs no change; any other
				    // missing key becomes a new attribute.
				    if ((m.getKey().toString().equals(BINDADDRESS)) && (m.getValue().toString().equals("")))
                    {
                        // no address attribute to remove
                    }
                    else
                    {
                        e.setAttribute(m.getKey().toString(), m.getValue().toString());
                    }

				}
			}
			// Stops after the first NIO connector, the same one loadServerConnector reads.
			break;
		}

		// Write the new output file back to the file system
		writeXmlFile(serverConfigFile, doc);
		serverDirty = false;
	}

	/**
	 * Writes each table entry's value into the first session-timeout element, whatever the entry's
	 * key, so with only the session-timeout key one value is written.
	 */
	private void saveWebConfig()
	{
		org.w3c.dom.Document doc = parseXmlFile(webConfigFile);

		if (doc == null)
		{
			OMALogging.getInstance().write(1, "WebServerConfigModifier saveWebConfigParams Error: Unable to load Web.xml XML File:  ");
			return;
		}

		Set s = htable_WebXML.entrySet();
		Iterator it = s.iterator();
		doc.getElementsByTagName(SESSIONTIMEOUT).item(0);
		Node sessionTimeoutNode = doc.getElementsByTagName(SESSIONTIMEOUT).item(0);
		while (it.hasNext())
		{
			Map.Entry m = (Map.Entry) it.next();

			// When web.xml has no session-timeout, adds session-config under the root element if
			// it is missing, then adds a session-timeout inside the first session-config.
			if (sessionTimeoutNode == null)
			{
				//create session-config node
				if (doc.getElementsByTagName(sessionConfigTag).item(0) == null)
					doc.getDocumentElement().appendChild(doc.createElement(sessionConfigTag));

				//create session-timeout node
				doc.getElementsByTagName(sessionConfigTag).item(0).appendChild(doc.createElement(SESSIONTIMEOUT));
			}

			doc.getElementsByTagName(SESSIONTIMEOUT).item(0).setTextContent(m.getValue().toString());
		}

		// Write the new output file back to the file system
		writeXmlFile(webConfigFile, doc);
		webDirty = false;
	}

	/**
	 * Uses a Transformer with default settings to serialize the whole DOM to the file's absolute
	 * path; failures are logged, not thrown, so callers cannot tell whether the write succeeded.
	 */
	private void writeXmlFile(String FileName, org.w3c.dom.Document doc)
	{
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans;
		try
		{
			trans = transfac.newTransformer();
			DOMSource source = new DOMSource(doc);

			File f = new File(FileName);
			StreamResult result = new StreamResult(f.toURI().getPath());
			trans.transform(source, result);
		}
		catch(TransformerConfigurationException e)
		{
			OMALogging.getInstance().write(1, "WebServerConfigModifier TransformerConfigurationException:  " + e.toString());
		}
		catch(TransformerException e)
		{
			OMALogging.getInstance().write(1, "WebServerConfigModifier TransformerException:  " + e.toString());
		}
	}
}
