/*
 * Cancels an upload form: it deletes the upload directory tied to the current session ID and
 * returns the page named in the cancelPage parameter, with each ';' changed to '&' to rebuild
 * query separators.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CancelEmailWebPlugin extends OMASubmitWebPlugin {
	public String getXMLStringFromWebPlugin(HttpServletRequest req){
		return null;
	}

	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	public String setDataFromForm(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		OMACSUtil oUtil = new OMACSUtil();
		String returnPage = req.getParameter("cancelPage");
		oUtil.killUploadDirectory(session.getId());
		returnPage = returnPage.replace(';', '&');
		return returnPage;
	}

}
