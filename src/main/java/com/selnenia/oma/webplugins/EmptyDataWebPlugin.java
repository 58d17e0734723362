/*
 * Supplies a fixed data area, the single element <EmptyString/>, rendered with empty.xsl for
 * callers with user-level rights.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies an empty data area.
*/
public class EmptyDataWebPlugin extends OMADataAreaWebPlugin {

    @Override
    public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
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
