package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMALogging;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 * AboutWebPlugin generates the xml to construct the brief about page: the
 * detailed about page (same rights and stylesheet) without the components.
 */
public class AboutWebPlugin extends DetailAboutWebPlugin {

	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest request) {

		String prodName = "";
		HttpSession session = request.getSession(false);

		if (session != null && session.getAttribute("CurrentProgram") != null) {
			prodName = ((String) session.getAttribute("CurrentProgram")).toLowerCase();
		}

		String[] parameterList = new String[2];
		parameterList[0] = "omacmd=getaboutinfo";
		parameterList[1] = "ProductID=" + prodName;
		String strToReturn = "<About>" + sendCmdToDA("csda", parameterList) + "</About>";

		OMALogging.getInstance().write(
				9,
				"AboutWebPlugin.getXMLStringFromWebPlugin: return:\n" + strToReturn + "\n");
		return strToReturn;
	}
}
