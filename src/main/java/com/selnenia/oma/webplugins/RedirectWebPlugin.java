package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Web plugin that renders the redirect page
 * 
 *
*/
public class RedirectWebPlugin
extends	OMAWebPlugin
{
	/**
	 * Returns the full url (relative to where OMSA was deployed) to the XSL needed for this web plugin
	 * 
	 */
	public String	getXSLPath()
	{
		return (getXSLDocPath("oma","web","RedirectPage.xsl"));
	}
	
	/**
	 * Returns an integer specifying the minimum right needed by the user to view the form
	 * 
	 * @return	Minimum User Rights Needed
	 */
	public int	getRequiredUserRights()
	{
		return (OMACSDef.OMA_USER_RIGHTS_USER);
	}

	/**
	 * Get the contents of the web plugin as an XML String
	 * 
	 * @param	request	the request that was generated from the client.
	 * 
	 * @return	the XML of the web plugin
	 */
	public	String	getXMLStringFromWebPlugin(HttpServletRequest request)
	{
		String brand = "";
        // getSession(false) never creates a session, so a request without one gets null here and
        // falls through to the local brand.
        HttpSession session = request.getSession(false);

        /* Get the brand associated with the target machine and only if they are running
 		 * a remote XSL stylesheet
		 */
		if (    session!= null &&
			    session.getAttribute("manageDWS") != null &&
		        session.getAttribute("TargetMachine") != null &&
		        ( (String)(session.getAttribute("manageDWS")) ).equals("false")
	    	)
		{
			// The target machine's brand is used only when a session exists, both attributes are
			// set and manageDWS equals "false" exactly (case-sensitive); every other case uses the
			// brand for 127.0.0.1.
			brand = OMACSUtil.getInstance().getBrandFor((String)(session.getAttribute("TargetMachine")));
		}
		else
		{
			// Default to the local
			brand = OMACSUtil.getInstance().getBrandFor("127.0.0.1");
		}

		StringBuffer xmlData = new StringBuffer();

		// Output is two sibling elements with no root, e.g.
		// "<Brand>x</Brand><Redirect></Redirect>", with the brand text inserted as returned.
		xmlData.append("<Brand>");
		xmlData.append(brand);
		xmlData.append("</Brand>");

		xmlData.append("<Redirect></Redirect>");

		return (xmlData.toString());
	}

	/**
	 * Used for testing the class
	 * @param args	The arguments for the test.
	 * 
	 */
	public static void	unitTest(String[] args)
	{
		RedirectWebPlugin webplugin;
		
		webplugin = new RedirectWebPlugin();
		webplugin.setWebPlugin();
	}
	}
