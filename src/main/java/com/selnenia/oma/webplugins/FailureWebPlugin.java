/*
 * Builds the failure message XML from request parameters. It produces a Failure element with a
 * mode attribute and the message text, plus optional Caller, log and SMStatus elements, each value
 * passed through xmlEscape. The result is rendered with Failmsg.xsl and needs user-level rights.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.OMACSDef;

import javax.servlet.http.HttpServletRequest;

public class FailureWebPlugin extends OMADataAreaWebPlugin {

	@Override
	public String getXSLPath() {
		return getXSLDocPath("oma", "common", "Failmsg.xsl");
	}

	@Override
	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest request) {

		String sType = request.getParameter("mode");
		String sMessage = request.getParameter("msg");
		String sMsg = null;
		String sStatus = request.getParameter("SMStatus");
		String sLog = "";
		String sCaller = "";

		sMsg = "<Failure mode=\"" + CharConverter.xmlEscape(sType) + "\">" + CharConverter.xmlEscape(sMessage) + "</Failure>";

		/* Caller */
		sCaller = request.getParameter("caller");
		// Caller and log are added whenever the parameter is present, even when empty, while
		// SMStatus also has to be non-empty. For example, msg=x&SMStatus= yields only the Failure
		// element.
		if (sCaller != null) {
			sMsg = sMsg + "<Caller>" + CharConverter.xmlEscape(sCaller) + "</Caller>";
		}
		/* Main Log */
		sLog = request.getParameter("log");
		if (sLog != null) {
			sMsg = sMsg + "<log>" + CharConverter.xmlEscape(sLog) + "</log>";
		}

		if (sStatus != null && !sStatus.isEmpty()) {
			sMsg = sMsg + "<SMStatus>" + CharConverter.xmlEscape(sStatus) + "</SMStatus>";
		}
		return sMsg;
	}

	public static void unitTest(String[] args) {
		FailureWebPlugin wp = new FailureWebPlugin();
		wp.setWebPlugin();
	}
}
