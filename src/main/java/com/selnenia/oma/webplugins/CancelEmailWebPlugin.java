package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CancelEmailWebPlugin extends OMASubmitWebPlugin {
	public String getXMLStringFromWebPlugin(HttpServletRequest req){
		return null;
	}

	public int getRequiredUserRights() {
		return 1;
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
