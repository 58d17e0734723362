package com.selnenia.oma.webplugins;

import javax.servlet.http.HttpServletRequest;

/**
 * Failure page of a request whose WS-Management connection failed (OMAWPUtil
 * redirects here with the error number in errID).
 */
public class WSManFailureWebPlugin extends OMADataAreaWebPlugin {

	@Override
	public String getXSLPath() {
		return getXSLDocPath("oma", "common", "WSManFailure.xsl");
	}

	@Override
	public int getRequiredUserRights() {
		return 1;
	}

	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest request) {

		int errID = 0;
		try {
			errID = Integer.parseInt(request.getParameter("errID"));
		} catch (NumberFormatException e) {
			_logger.write(9, "WSManFailureWebPlugin: no error number: " + e.getMessage());
		}
		return "<WSManFailure errID=\"" + errID + "\"/>";
	}
}
