/*
 * Stores the language chosen on a form as a Locale under the session attribute "BrowserLanguage",
 * then returns the page to go to next. That page is the redirectpage parameter when present,
 * otherwise the OMSAStart path under the web context and the session's current VID. Without a
 * selectedlanguage parameter or a session, nothing is stored, but a redirect is still returned.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.Util;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 
 * Set the browser language in the session variable BrowserLanguage.
 * 
 */
public class SetLanguageWebPlugin extends OMASubmitWebPlugin {
    /** 
     * @see com.selnenia.oma.webplugins.OMASubmitWebPlugin#getRequiredUserRights()
     */
    public int getRequiredUserRights() 
    {
        return OMACSDef.OMA_USER_RIGHTS_USER;
    }

    /** 
     * @see com.selnenia.oma.webplugins.OMASubmitWebPlugin#setDataFromForm(javax.servlet.http.HttpServletRequest)
     */
    public String setDataFromForm(HttpServletRequest req)
    {
        String redirectpage = null;
        HttpSession session = req.getSession(false);
        String selectedLanguage = req.getParameter( "selectedlanguage" );
        if( null != selectedLanguage ) {
            OMALogging.getInstance().write(9,
                    "SetLanguageWebPlugin.setDataFromForm: selectedLanguage=" + selectedLanguage);
            // The language string is turned into a Locale by Util.getLocaleForLanguage, and the
            // result is stored as returned.
            Locale browserLanguage = Util.getLocaleForLanguage(selectedLanguage);
            if( null != session ) {
	            // Any exception while storing or logging is swallowed so the redirect is still
	            // returned. A null Locale, for example, reaches setAttribute and then throws at
	            // getLanguage.
	            try {            
	                session.setAttribute( "BrowserLanguage", browserLanguage );
	                OMALogging.getInstance().write(9,
	                        "SetLanguageWebPlugin.setDataFromForm: BrowserLanguage=" + 
	                        browserLanguage.getLanguage() + 
	                        " set in session variable=" +
	                        session.toString() );
	            }
	            catch( Exception e ) {
	            }
            }
        }
        // The redirect target is taken verbatim from the request when given and overrides the
        // default start page.
        redirectpage = req.getParameter( "redirectpage" );
        OMALogging.getInstance().write(9,
                "SetLanguageWebPlugin.setDataFromForm: redirectpage=\"" + redirectpage + "\"");
        if( null != redirectpage ) {
            return redirectpage;
        }
        else {
            // The default target is built as context path, then VID, then OMSAStart. Example:
            // context "/omsa" gives "/omsa/<vid>/OMSAStart".
            return req.getContextPath() + "/" + OMAWPUtil.currentVID(session) + "/OMSAStart";
        }
    }

    /** 
     * @see com.selnenia.oma.webplugins.OMASubmitWebPlugin#getXMLStringFromWebPlugin(javax.servlet.http.HttpServletRequest)
     */
    public String getXMLStringFromWebPlugin(HttpServletRequest req)
    {
    	// This plugin renders no XML; its only output is the redirect from setDataFromForm.
    	OMALogging.getInstance().write(9,
                "SetLanguageWebPlugin.getXMLStringFromWebPlugin: returning null");
        return null;
    }

}
