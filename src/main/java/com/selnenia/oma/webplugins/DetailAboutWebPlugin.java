/*
 * Builds the detailed about page XML. It asks the "csda" data area for about information with
 * components included, wraps the reply in an About element, and renders it with DtlAbt.xsl. No
 * user rights are required.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.registration.OMARegistrationEngine;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 * DetailAboutWebPlugin generates the xml to construct the detailed about page.
 */
public class DetailAboutWebPlugin extends OMAWebPlugin {

	@Override
	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_NONE;
	}

	@Override
	public String getXSLPath() {
		return getXSLDocPath("oma", "common", "DtlAbt.xsl");
	}

	/**
	 * getSession(false) never creates a session. The product ID is the session's CurrentProgram
	 * attribute in lowercase, or an empty ID when the attribute or the session is missing.
	 */
	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest request) {

		String strToReturn = "";
		String prodName = null;

		OMARegistrationEngine ore = OMARegistrationEngine.getInstance();
		HttpSession session = request.getSession(false);

		if (session != null) {
			prodName = (String) session.getAttribute("CurrentProgram");
			if (prodName != null) {
				prodName = prodName.toLowerCase();
			} else {
				prodName = "";
			}

			String sServlet = "csda";
			String[] parameterList = new String[3];
			parameterList[0] = "omacmd=getaboutinfo";
			parameterList[1] = "ProductID=" + prodName;
			parameterList[2] = "includeComponents=true";
			
			strToReturn = sendCmdToDA(sServlet, parameterList);
			// The reply is wrapped without parsing or error checks, so an error reply appears
			// inside About just as it was returned.
			strToReturn = "<About>" + strToReturn;
		} else {
			String sServlet = "csda";
			String[] parameterList = new String[3];
			parameterList[0] = "omacmd=getaboutinfo";
			parameterList[1] = "includeComponents=true";
			parameterList[2] = "ProductID=";
			strToReturn = sendCmdToDA(sServlet, parameterList);
			strToReturn = "<About>" + strToReturn;
		}

		strToReturn += "</About>";
		OMALogging.getInstance().write(
				9,
				"DetailAboutWebPlugin.getXMLStringFromWebPlugin: return:\n" + strToReturn + "\n");
		return strToReturn;
	}

	public static void unitTest(String[] args) {
		DetailAboutWebPlugin wp = new DetailAboutWebPlugin();
		System.out.println(wp.getXMLString(null));
	}
}
