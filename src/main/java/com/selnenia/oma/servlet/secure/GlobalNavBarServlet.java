package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMADiscovery;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAServletUtil;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * GlobalNavBarServlet class - top/left navigation icons. <br>
 * 
 * The HTML result  is returned to web clients
 */


public class GlobalNavBarServlet extends OMASecureServlet {
	/**
	 * Default Constructor
	 */
	public GlobalNavBarServlet() {
		super();
	}

	/**
	 * Response POST request, build the intermediate xml for the navigation bar
	 * and apply the XSL transformation against it
	 *
	 * @param req Servlet request 
	 * @param res Servlet response 
	 */
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String param = null;
		HttpSession sess = req.getSession(false);

		//build otherXML string 
		OMACSUtil omacs = new OMACSUtil();
		String current = "omsa";
		OMAUserPreferences pref = null;

		String applicationList = "";
		String otherXML = "";
		// Without a session the rights default to '1', and PrevProgram falls back to 'omsa' below.
		String userRight = "1";
		if (sess != null) {
			userRight = sess.getAttribute("UserRights").toString();
			current = (String)sess.getAttribute("PrevProgram");
			pref = (OMAUserPreferences)sess.getAttribute("Preferences");
			applicationList = (String)sess.getAttribute("ApplicationList");
			otherXML += "<WindowReference>"+sess.getId()+"</WindowReference>";
		}

		param = req.getParameter("about");
		if(applicationList != null) {
			otherXML += "<ApplicationList>" + applicationList + "</ApplicationList>";
		}
		if(param != null && param.equalsIgnoreCase("true")) { otherXML += "<About>true</About>"; }

		//retrieve any installed products for top navigation
		String tempStr = "";
		// Installed products are fetched with a fixed user and mask. Filtering by this user's
		// rights happens in getProductNodeNumber.
		String ret = omacs.OMACSSendCmdToDA("csda", new String[]{"omacmd=getinstalledproducts", "omausrinfo=OMACSUser", "omausrmask=1"});
		tempStr += ret;

		//Check if Language is supported
		tempStr = omacs.checkLanguageSupported(tempStr,getLocale(req, res));

		// num counts only the products left after the access check for this user's rights.
		int num = getProductNodeNumber(tempStr,userRight);

		otherXML += "<ProductNum>" + num + "</ProductNum>";
		otherXML += "<UserRights>" + userRight + "</UserRights>";

		param = req.getParameter("preference");
		if(param != null && param.equalsIgnoreCase("true")) {
			otherXML += "<Preference>true</Preference>";

			if(current != null) {
				// PrevProgram carries the product's display name as an attribute and the program
				// id as text.
				otherXML += "<PrevProgram displayname=\"" + omacs.getProductName(current) +
				             "\">" + current + "</PrevProgram>";
			} else {
				otherXML += "<PrevProgram displayname=\"" + omacs.getProductName("omsa") +
				             "\">omsa</PrevProgram>";
			}

		}

		param= req.getParameter("task");
		if(param != null && param.equalsIgnoreCase("true")) { 
			otherXML += "<Task>true</Task>"; 
			otherXML += "<Application>true</Application>";
		}

		//for restart reminders
		param = req.getParameter("rstReminder");
		if(param != null && param.equalsIgnoreCase("true")) {
			otherXML += "<RestartReminder>true</RestartReminder>";
		}

		//for help on nav bar...
		param = req.getParameter("help");
		if(param != null && param.equalsIgnoreCase("true")) {
			otherXML += "<Help>true</Help>"; 
		}

		otherXML += "<VID>"+OMAWPUtil.currentVID(req)+"</VID>";
		new OMAServletUtil().processOEMInfo(req, res, 
			          getLocale(req, res), getContentHeader(),
			          getDocumentBase(req, res),
			          pref, "Gnavbar.xsl", otherXML);
	}
	
	/**
	 * Response GET request, process request using POST method
	 *
	 * @param req Servlet request 
	 * @param resp Servlet response 
	 */
	public void doGet (HttpServletRequest req,HttpServletResponse resp) throws ServletException, IOException {
		doPost (req,resp);
	}


	/**
	 * Returns num of "Product" xml tags left after removing the products <br>
	 * that the usermask setting may not access. 
	 *
	 * @param xmlString installed products string 
	 * @param userRight usermask settings 
	 */

	private int getProductNodeNumber(String xmlString,String userRight) {
        OMADiscovery omaQuery = new OMADiscovery();
		try {
            // The products string can hold several Product elements, so a single <PreXML> root is
            // added before parsing.
            xmlString = "<PreXML>" + xmlString + "</PreXML>"; 

        	InputSource inputSource = new InputSource(new StringReader(xmlString));
        	        
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(inputSource);

			NodeList spAppList = doc.getElementsByTagName("Product");
			String strName = "";
			int len = spAppList.getLength();
			int usermask = Integer.parseInt(userRight);

			for(int i = 0; i < len; i++) {
				Node node = spAppList.item(i);

				NodeList productList = node.getChildNodes();
				int currProductLength = productList.getLength();
				for(int j = 0; j < currProductLength; j++) {
					Node currentProduct = productList.item(j);					
					String nodeName = currentProduct.getNodeName();
				
					if(nodeName.equalsIgnoreCase("ID")) {
						NodeList tempList = currentProduct.getChildNodes(); 
						// The first text child of ID is taken as the product name for the access
						// lookup.
						for(int tempi = 0; tempi < tempList.getLength(); tempi++) {
							Node currNode = tempList.item(tempi);
							if(currNode.getNodeType() == Node.TEXT_NODE) {
								strName = currNode.getNodeValue();
								break;
							}
						}																	

						OMALogging.getInstance().write(9,"GlobalNavBarServlet.getProductNodeNumber: Checking name "+strName);

						String access = omaQuery.getAccessFlag(strName,"accessmask");
						
						//if not present default to all three flags
						if(access == null || access.equalsIgnoreCase("")) { access = "3"; }

						// A missing or empty accessmask counts as 3. For example, with access 1 a
						// power user keeps the product but a plain user drops it.
						if(usermask == OMACSDef.OMA_USER_RIGHTS_POWERUSER && Integer.parseInt(access) == 0) {
							//if usermask is 3 and prog is not accessible by both i.e. 0 do not count the product
							node.getParentNode().removeChild(node);
							
							// The Product list is live, so removing one shifts later entries down.
							// i and len step back, and break leaves the child loop because the
							// node is gone.
							i--;
							len--;
							break;
						}
						if(usermask == OMACSDef.OMA_USER_RIGHTS_USER && Integer.parseInt(access) < 3) {							
							//if usermask is 1 and prog is not accessible by puser i.e. must be less than 3.
							node.getParentNode().removeChild(node);
							
							i--;
							len--;
							break;
						}

					}					
				}								
			}

            // The count is taken again from the pruned document.
            return doc.getElementsByTagName("Product").getLength();

		} catch(ParserConfigurationException pce) {
			OMALogging.getInstance().write(1,"GlobalNavBarServlet.getProductNodeNumber: Error in creating DOM: "+pce.getMessage());
			// Any parse failure reports one product.
			return 1;
		} catch(SAXException se) {
			OMALogging.getInstance().write(1,"GlobalNavBarServlet.getProductNodeNumber: Error in parsing: "+se.getMessage());
			return 1;
		} catch(IOException ioe) {
			OMALogging.getInstance().write(1,"GlobalNavBarServlet.getProductNodeNumber: Error in reading URI: "+ioe.getMessage());
			return 1;
		}
	}

}
