package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;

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
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest request) {

		// A missing or non-numeric errID leaves 0, since Integer.parseInt throws
		// NumberFormatException for null too.
		int errID = 0;
		try {
			errID = Integer.parseInt(request.getParameter("errID"));
		} catch (NumberFormatException e) {
			_logger.write(9, "WSManFailureWebPlugin: no error number: " + e.getMessage());
		}
		// Only the parsed int reaches the attribute, never the request's text.
		return "<WSManFailure errID=\"" + errID + "\"/>";
	}
}
