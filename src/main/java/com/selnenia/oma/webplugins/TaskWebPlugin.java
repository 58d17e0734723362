package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * This class implements the web plug-in of the application choice (TaskServlet):
 * the installed products, each a link to SelectTaskServlet.
 */
public class TaskWebPlugin extends OMAWebPlugin
{
	public String getXSLPath()
	{
		return getXSLDocPath("oma", "web", "Task.xsl");
	}

	/**
	 * Any user may choose a product; no administrator rights are needed.
	 */
	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	public String getXMLStringFromWebPlugin(HttpServletRequest request)
	{
		// the links of the page need the vid that OMASecureServlet checks
		String sXML = "<VID>" + OMAWPUtil.currentVID(request) + "</VID>"
				+ sendCmdToDA("csda", new String[] { "omacmd=getinstalledproducts" });

		// The logged document holds the vid followed by the CSDA's product list.
		OMALogging.getInstance().write(9,
						"TaskWebPlugin.getXMLStringFromWebPlugin: return:\n" +
						sXML + '\n');

		return (sXML);
	}

}
