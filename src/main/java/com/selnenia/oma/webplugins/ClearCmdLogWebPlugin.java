/*
 * Clears the command log by sending the clearcmdlog command to the csda data area, then redirects
 * to the command log viewer. It requires power-user rights, and getXMLStringFromWebPlugin returns
 * null.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;

import javax.servlet.http.HttpServletRequest;

public class ClearCmdLogWebPlugin extends OMASubmitWebPlugin {
	public ClearCmdLogWebPlugin() {
	}
	public String getXMLStringFromWebPlugin(HttpServletRequest req){
		return null;
	}
	// returns the url to open to display the command log
	public String setDataFromForm( HttpServletRequest req ){
		String params[] = new String[1];
		params[0] = "omacmd=clearcmdlog";
	    sendCmdToDA("csda", params);
		return "./DataArea?plugin=com.selnenia.oma.webplugins.CmdLogWebPlugin";
	}
    public int getRequiredUserRights() {
    	return OMACSDef.OMA_USER_RIGHTS_POWERUSER;
    }
}
