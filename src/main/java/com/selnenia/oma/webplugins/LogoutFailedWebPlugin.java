package com.selnenia.oma.webplugins;

import javax.servlet.http.HttpServletRequest;

public class LogoutFailedWebPlugin extends OMAWebPlugin {
	public String getXSLPath() {
	return super.getXSLDocPath("oma", "web","LogoutFailedPage.xsl");	
	}

	public int getRequiredUserRights() {
		return 1;
	}

	public String getXMLStringFromWebPlugin(HttpServletRequest request) {        
        String str = "<LogoutFailed>\n";
        str += "</LogoutFailed>\n";
		return str;
	}

	public static void unitTest(String[] args) {
		LogoutWebPlugin webplugin = new LogoutWebPlugin();
		webplugin.setWebPlugin();
	}
}
