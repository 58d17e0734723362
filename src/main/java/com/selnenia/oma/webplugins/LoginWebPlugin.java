package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.InvalidRequestException;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds the login page XML from the server name, the chassis info, the login info, the installed
 * products with their count, and the legacy and managed flags, with Brand placed in front.
 */
public class LoginWebPlugin extends OMAWebPlugin {
	public String getXSLPath() {
		return super.getXSLDocPath("oma", "web", "LoginPage.xsl");
	}

	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	public String getXMLStringFromWebPlugin(HttpServletRequest request) {

		String xmlStr = "";
		// Get the product list
		OMACSUtil csutil = new OMACSUtil();
		
		try {
			xmlStr += "<Server name=\"" + csutil.getHostName(request) +  "\""  + "></Server>" ;
				
			String[] sProductFetchParam = new String[1];
			sProductFetchParam[0] = "omacmd=getchassisinfo";
			// This is set once and stays on the request for every sendCmdtoDA call below.
			request.setAttribute("wsmanretry", "true");
			// Each data-agent call is wrapped on its own, so a failed call drops only its fragment
			// and the rest of the page is still built.
			try {
				xmlStr += OMAWPUtil.sendCmdtoDA(request, "hipda", sProductFetchParam);
			} catch (InvalidRequestException ire) {
				OMALogging.getInstance().write(1, "OMACSUtil: Login1InvalidRequestException:  " + ire);
			}

			sProductFetchParam = new String[3];
			sProductFetchParam[0] = "omacmd=getlogin";
			sProductFetchParam[1] = "omausrinfo=OMACSUser";
			sProductFetchParam[2] = "omausrmask=1";

			try {
				xmlStr += OMAWPUtil.sendCmdtoDA(request, "csda", sProductFetchParam);
			} catch (InvalidRequestException ire) {
				OMALogging.getInstance().write(1, "OMACSUtil: Login1InvalidRequestException:  " + ire);
			}
			
			
			String sManagedServer = request.getParameter("managedws");
		
			sProductFetchParam = new String[3];
			sProductFetchParam[0] = "omacmd=getinstalledproducts";
			sProductFetchParam[1] = "omausrinfo=OMACSUser";
			sProductFetchParam[2] = "omausrmask=1";

			// Try to get the products list. We don't send a password because we
			// are
			// getting a guest user to query the list.
			String sProd = "";
			// Every exception is caught here; if the fetch fails, sProd stays empty, the count
			// below becomes 0 and no product list is written.
			try {
				sProd = OMAWPUtil.sendCmdtoDA(request, "csda", sProductFetchParam);
				sProd = csutil.checkLanguageSupported(sProd,locale);
			} catch (Exception ire) {
				OMALogging.getInstance().write(1, "OMACSUtil: LoginInvalidRequestException:  " + ire);
			}

			xmlStr += "<ProductNum>" + countProductNodes(sProd) + "</ProductNum>";
			xmlStr += sProd;

			String installedProduct = OMAWPUtil.getInstalledProduct(sProd);
			if (installedProduct != null)
			{
				// Legacy or Web Service mode
				if (installedProduct.equalsIgnoreCase("omsa"))
				{
					// Connecting to remote Server
					String managedIP = request.getParameter("mnip");
					// mnip is written only when it is present and non-empty, and it is escaped
					// because it comes straight from the request.
					if(managedIP != null && !managedIP.isEmpty())
						xmlStr += "<mnip>" + escapeXml(managedIP) +  "</mnip>" ;
					if(OMAWPUtil.isInstrumentationPresent(request))
						xmlStr += "<LEGACY>true</LEGACY>";
					else
						xmlStr += "<LEGACY>false</LEGACY>"; 
				} 	
				else
				{
					// Other products are always treated as 'legacy'
					xmlStr += "<LEGACY>true</LEGACY>";
				}
			}

			// A missing parameter, or any value other than a case-insensitive "true", gives false.
			if(null != sManagedServer && sManagedServer.equalsIgnoreCase("true")) {
				xmlStr += "<MANAGEDWS>true</MANAGEDWS>";
			}
			else {	
				xmlStr += "<MANAGEDWS>false</MANAGEDWS>";
			}
		
		} catch (Exception ire) {
			OMALogging.getInstance().write(1, "LoginWebPlugin.getXMLString: Initialization Exception");
		}
		
		// Brand is added after the try block, so it is present even when the rest of the page
		// failed.
		String brand = OMACSUtil.getInstance().getBrandFor("127.0.0.1");
		xmlStr = "<Brand>"+brand+"</Brand>" +xmlStr;
		return xmlStr;
	}

	/**
	 * Count the number of DA the provided string points to.
	 * 
	 * @param sProd
	 *            Information form the getinstalledproducts command. This is in
	 *            an XML string format. The method counts how many Product nodes
	 *            (Ex. <Product name=.../>) are contained in the input string
	 *            and returns that count.
	 * 
	 * @return Returns the number of DA, or 1 if the string cannot be parsed.
	 */
	private int countProductNodes(String sProd) {
		try {
			// The PreXML wrapper gives the joined fragments a single root, which the parser
			// requires; two sibling Product elements then count as 2.
			StringReader strreader = new StringReader("<PreXML>"+sProd+"</PreXML>");
			InputSource source = new InputSource(strreader);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = factory.newDocumentBuilder().parse(source); 
			NodeList productList = doc.getElementsByTagName("Product");	
			return productList.getLength();
		} catch (ParserConfigurationException e) {
			OMALogging.getInstance().write(1, "GlobalNavBarServlet.getProductNodeNumber: Error in creating DOM: " + e.getMessage());
		} catch (SAXException e) {
			OMALogging.getInstance().write(1, "GlobalNavBarServlet.getProductNodeNumber: Error in parsing: " + e.getMessage());
		} catch (IOException e) {
			OMALogging.getInstance().write(1, "GlobalNavBarServlet.getProductNodeNumber: Error in reading URI: " + e.getMessage());
		}
		return 1;
	}

	// Escapes request text before it is placed into the XML output
	private static String escapeXml(String value) {
		// The ampersand must be replaced first; otherwise the entities added afterwards would be
		// escaped again, and "<" would become "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static void unitTest(String[] args) {
		LoginWebPlugin webplugin = new LoginWebPlugin();
		webplugin.setWebPlugin();
	}
}
