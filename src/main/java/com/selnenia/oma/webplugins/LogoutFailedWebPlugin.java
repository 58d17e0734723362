/*
 * Returns a fixed, empty LogoutFailed element for LogoutFailedPage.xsl without reading the
 * request; user-level rights suffice.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;

import javax.servlet.http.HttpServletRequest;

public class LogoutFailedWebPlugin extends OMAWebPlugin {
	public String getXSLPath() {
	return super.getXSLDocPath("oma", "web","LogoutFailedPage.xsl");	
	}

	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	public String getXMLStringFromWebPlugin(HttpServletRequest request) {        
        String str = "<LogoutFailed>\n";
        str += "</LogoutFailed>\n";
		return str;
	}

	/**
	 * Only constructs a LogoutWebPlugin and calls setWebPlugin on it; nothing is returned or
	 * checked.
	 */
	public static void unitTest(String[] args) {
		LogoutWebPlugin webplugin = new LogoutWebPlugin();
		webplugin.setWebPlugin();
	}
}
