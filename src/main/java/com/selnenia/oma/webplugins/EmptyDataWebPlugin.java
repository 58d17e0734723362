package com.selnenia.oma.webplugins;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies an empty data area.
*/
public class EmptyDataWebPlugin extends OMADataAreaWebPlugin {

    @Override
    public int getRequiredUserRights() {
		return 1;
	}

    @Override
    public String getXSLPath() {
        return getXSLDocPath("oma", "web", "empty.xsl");
   }

    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {
    	return "<EmptyString/>";
    }
}
