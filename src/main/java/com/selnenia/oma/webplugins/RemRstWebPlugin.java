package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.GenericXMLParser;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Web plugin that renders the reminder page
 * 
 *
*/
public class RemRstWebPlugin extends  OMADataAreaWebPlugin 
{
	/**
	 * Returns the full url (relative to where OMSA was deployed) to the XSL needed for this web plugin
	 * 
	 */
	public String	getXSLPath()
	{
		return (getXSLDocPath("oma","common","Reminder.xsl"));
	}
	
	/**
	 * Returns an integer specifying the minimum right needed by the user to view the form
	 * 
	 * @return	Minimum User Rights Needed
	 */
	public int	getRequiredUserRights()
	{
		return (OMACSDef.OMA_USER_RIGHTS_ADMIN);
	}

	/**
	 * Get the contents of the reminder as an XML String
	 * 
	 * Queries the data area for RebootWithOSShutdown objects to decide which
	 * data area handles the shutdown.
	 * 
	 * @param	request the request that was generated from the client.
	 * 
	 * @return	the XML of the reminder
	 */
	public	String	getXMLStringFromWebPlugin(HttpServletRequest request)
	{
		String brand = "";

	    /* Get the brand associated with the target machine and only if they are running
	     * a remote XSL stylesheet
	     */
        HttpSession session = request.getSession(false);
        // Same rule as the redirect page: the target machine's brand is used only when manageDWS
        // is exactly "false" and TargetMachine is set, otherwise the local brand.
        if (    session!= null &&
			    session.getAttribute("manageDWS") != null &&
		        session.getAttribute("TargetMachine") != null &&
		        ( (String)(session.getAttribute("manageDWS")) ).equals("false")
	    	)
		{
			brand = OMACSUtil.getInstance().getBrandFor((String)(session.getAttribute("TargetMachine")));
		}
		else
		{
			// Default to the local machine
			brand = OMACSUtil.getInstance().getBrandFor("127.0.0.1");
		}
        
        // With no session or missing attributes, logoutBtn defaults to "true" and currentprog to
        // an empty string.
        String logoutBtnState = null;
        String currentApp = "";
        if(session != null)
        {
        	logoutBtnState = (String)session.getAttribute("logoutBtn");
        	currentApp = (String)session.getAttribute("CurrentProgram");
        }
        
        if(currentApp == null)
        {
        	currentApp = "";
        }
        if(logoutBtnState == null)
        {
        	logoutBtnState = "true";
        }
 
        String mode = request.getParameter("mode");
		StringBuffer xmlData = new StringBuffer();
		// Only mode goes through xmlEscape. The Reminder element is closed at once, so it carries
		// attributes but no children.
		xmlData.append("<Reminder mode=\"" + CharConverter.xmlEscape(mode) + "\" " +
							  "logoutBtn=\"" + logoutBtnState + "\" " +
							  "currentprog=\"" + currentApp + "\"" +
				      ">\n");
		xmlData.append("</Reminder>\n");

		// Asks dceda for every object of type 29 below Root, recursively, with bodies and object
		// headers; the reply is searched for RebootWithOSShutdown below.
		String[] cmdData = new String[7];
		cmdData[0] = "omacmd=getchildlist";
		cmdData[1] = "recurse=true";
		cmdData[2] = "ons=Root";
		cmdData[3] = "showbody=true";
		cmdData[4] = "showobjhead=true";
		cmdData[5] = "byobjtype=29";
		cmdData[6] = "debugXMLFile=shtdn";
		String resultDoc = sendCmdToDA("dceda", cmdData);

		String xmlStr = resultDoc + "<OMA>" + resultDoc + "</OMA>";		
		String supportsAgent = "";
		// A null or empty astring means no RebootWithOSShutdown value was reported, so hipda
		// handles the shutdown; any non-empty value selects dceda.
		supportsAgent = new GenericXMLParser("astring", xmlStr, "RebootWithOSShutdown").get_astring();
		if (supportsAgent == null || supportsAgent.equals(""))
		{
			xmlData.append("<ShutDownDA>hipda</ShutDownDA>");
		}
		else
		{
			xmlData.append("<ShutDownDA>dceda</ShutDownDA>");
		}
			
 		// Brand is put in front, giving Brand, Reminder and ShutDownDA as sibling elements.
 		return ("<Brand>" + brand + "</Brand>" + xmlData.toString());
	}
	
	/**
	 * Used for testing the class
	 * @param args	The arguments for the test.
	 * 
	 */
	public static void	unitTest(String[] args)
	{
		RemRstWebPlugin webplugin;
		
		webplugin = new RemRstWebPlugin();
		webplugin.setWebPlugin();
	}
	
	
}
