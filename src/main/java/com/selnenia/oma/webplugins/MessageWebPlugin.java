/*
 * Gathers Message elements from every application registered for the session's current program
 * into one Messages element. For each registered name other than oma it loads that application's
 * MessageWebPlugin by reflection, hands it this plugin's locale, rights and user info, and passes
 * its XML through filterMessages, which keeps only messages whose OMADiscovery flag for the
 * program is true. A failure with one application is logged and the loop moves on to the next.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMADiscovery;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.registration.IOMAApplicationRegistration;
import com.selnenia.oma.registration.OMARegistrationEngine;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implementation of message dispatching infrastructure.
 */
public class MessageWebPlugin extends OMADataAreaWebPlugin {
	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	public String getXSLPath() {
		return super.getXSLDocPath("oma", "common", "Message.xsl");
	}

	public String getXMLStringFromWebPlugin(HttpServletRequest request) {
		// Go to the registration engine and get a list of registered objects
		// and get the
		// message objects from those to render.
		OMARegistrationEngine regEngine = OMARegistrationEngine.getInstance();
        // getSession(false) is used without a null check, so a session must already exist; with no
        // CurrentProgram attribute the omsa registrations are read.
        String prod = (String)request.getSession(false).getAttribute("CurrentProgram");
        if(prod==null)prod ="omsa"; 
		
        IOMAApplicationRegistration regObj = null; 
		String xmlStr = "<Messages>";
		String pluginName = null;
		String pluginClass = null;
		for (int i = 0; i < regEngine.getRegisteredObjectCount(prod); i++) {
			try {
				regObj = regEngine.getRegisteredObject(prod, i);
				pluginName = regObj.getName();
		
				// The name oma is skipped because it would build this very class name, and calling
				// it would recurse.
				if (pluginName.equalsIgnoreCase("oma")) {
					regObj = null;
					continue;
				}
				// A registered name such as abc resolves to
				// com.selnenia.abc.webplugins.MessageWebPlugin; that class needs a public
				// no-argument constructor.
				pluginClass = "com.selnenia." + pluginName + ".webplugins.MessageWebPlugin";
				try {
					IOMAWebPlugin webPlugin = (IOMAWebPlugin) Class.forName(pluginClass).newInstance();
					OMALogging.getInstance().write(9,
							"MessageWebPlugin.getXMLStringFromWebPlugin: transformation for " + pluginClass);
					webPlugin.setWebPlugin();
					webPlugin.setLocale(locale);
					webPlugin.setUserRights(m_sUserRights, m_sTrueUserRights);
					webPlugin.setUserInfo(m_sUserInfo);
					String xml = webPlugin.getXMLString(request);
	
					// Remove any messages that aren't flagged to appear
					xml = filterMessages(xml, prod);
	
					// Output that is null or blank after filtering adds nothing.
					if (xml != null && !xml.trim().equalsIgnoreCase("")) {
						OMALogging.getInstance().write(9,
								"MessageWebPlugin.getXMLStringFromWebPlugin: data from " + pluginName + "\n" + xml);
						xmlStr += xml;
					}
				} catch (ClassNotFoundException cnfe) {
					OMALogging.getInstance().write(1,
							"MessageWebPlugin.getXMLStringFromWebPlugin: couldn't find class " + pluginClass);
				} catch (IllegalAccessException iae) {
					OMALogging.getInstance().write(1,
							"MessageWebPlugin.getXMLStringFromWebPlugin: couldn't access class " + pluginClass);
				} catch (InstantiationException ie) {
					OMALogging.getInstance().write(1,
							"MessageWebPlugin.getXMLStringFromWebPlugin: couldn't instantiate class " + pluginClass);
				}
			} catch (Exception e) {
				// Any other failure, such as a class that is not an IOMAWebPlugin or a Message
				// without a name attribute, drops only this application's messages.
				OMALogging.getInstance().write(
						1,
						"MessageWebPlugin.getXMLStringFromWebPlugin: Exception while getting registered application object. "
								+ e.toString());
			}
		}

		xmlStr += "</Messages>";

		OMALogging.getInstance().write(9,
				"MessageWebPlugin.getXMLStringFromWebPlugin: output XML\n" + xmlStr);

		return xmlStr;
	}

	private String filterMessages(String xmlStr, String nProd) {
		OMADiscovery omaProd = new OMADiscovery();
		try {
			// Create a document from the raw string.
            xmlStr = "<Messages>" + xmlStr + "</Messages>"; 
			// The fragment may hold several top-level Message elements, so it is wrapped in one
			// root above so it parses as a single document.
			StringReader strreader = new StringReader(xmlStr);
			InputSource source = new InputSource(strreader);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = factory.newDocumentBuilder().parse(source);

			// Get a nodelist of messages that need flag checking.
			NodeList warnList = doc.getElementsByTagName("Message");

			// The element list is live: removing a node shifts later items down, so i and
			// listLength are both decremented to re-examine the same index. With three messages
			// and the first removed, the second is then checked at index 0.
			int listLength = warnList.getLength();
			for (int i = 0; i < listLength; i++) {
				Node curNode = warnList.item(i);

				// Look up the message flag for this name.
				NamedNodeMap attributes = curNode.getAttributes();
				String warnName = attributes.getNamedItem("name").getNodeValue();
				OMALogging.getInstance().write(9,
						"MessageWebPlugin.checkWarnValue: Checking name " + warnName);
				// Only a flag equal to true, ignoring case, keeps a message; a missing flag counts
				// as empty and removes it.
				String messageFlag = omaProd.getMessageFlag(nProd, warnName);
				if (messageFlag == null)
					messageFlag = "";

				// If the node isn't flagged to be seen, remove it.
				if (!messageFlag.equalsIgnoreCase("true")) {
					OMALogging.getInstance().write(9,
							"MessageWebPlugin.checkWarnValue : removing " + curNode.getNodeName());
					curNode.getParentNode().removeChild(curNode);
					--i;
					--listLength;
				}
			}

			// Serialize the filtered document back to a string
			OutputFormat format = new OutputFormat();
			StringWriter outWriter = new StringWriter();
			XMLSerializer serial = new XMLSerializer(outWriter, format);
			serial.serialize(doc);
			xmlStr = outWriter.toString();

			// strip the <?xml> tag (if present)
			if (xmlStr.indexOf("?>") > 0)
				xmlStr = xmlStr.substring(xmlStr.lastIndexOf("?>") + 2);

			OMALogging.getInstance().write(9,
					"MessageWebPlugin.checkWarnValue: Generated\n" + xmlStr);
			
			// remove <Messages> tag (if present)
            String retVal;
            
			// An empty root in either form yields an empty string; otherwise the text between the
			// first opening Messages tag and the next closing tag is returned.
			if(xmlStr.compareTo("<Messages/>")==0 || xmlStr.compareTo("<Messages></Messages>")==0)
                retVal = "";
            else
            {
                String temp = xmlStr.substring(xmlStr.indexOf("<Messages>")+"<Messages>".length());
                retVal = temp.substring(0, temp.indexOf("</Messages>"));
            }

			return retVal;
		} catch (ParserConfigurationException e) {
			OMALogging.getInstance().write(1,
					"MessageWebPlugin.checkWarnValue: Error in creating DOM: " + e.getMessage());
		} catch (SAXException e) {
			OMALogging.getInstance().write(1,
					"MessageWebPlugin.checkWarnValue: Error in parsing: " + e.getMessage());
		} catch (IOException e) {
			OMALogging.getInstance().write(1,
					"MessageWebPlugin.checkWarnValue: Error in reading URI: " + e.getMessage());
		}
		// After a parse or configuration error the input comes back unfiltered, still inside the
		// Messages root added above.
		return xmlStr;
	}

	public static void unitTest(String[] args) {
		MessageWebPlugin webplugin = new MessageWebPlugin();
	}

}
