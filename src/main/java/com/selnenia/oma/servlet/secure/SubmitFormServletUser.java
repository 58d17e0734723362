package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAServletUtil;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet to handle the submit forms from the client browser.
 */
public class SubmitFormServletUser extends OMASecureServlet {
	
	// Constructor
    public SubmitFormServletUser () { super (OMACSDef.OMA_USER_RIGHTS_USER, OMACSDef.OMA_USER_RIGHTS_USER); }
    /**
     * The Following servlet need to ensure that the plugin should obey the following.
     * 1. Should have a plugin name in the request
     * 2. Plug in class should be registered in this servlet. 
     * */
    private static final String allowedPlugins[] = { "com.selnenia.oma.webplugins.SetUserPrefWebPlugin",  "com.selnenia.oma.webplugins.SelectTaskWebPlugin"};
	/**
	 * Handle the HTTP Post request.
	 */
	@Override
	public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
		
		// The no-access page is built against this base, so it is fetched before anything else can
		// return.
		String noAccessPath = getDocumentBase( req, res ) + "/noaccess.html";
		// Passing false means no session is created here, so userPrefs stays null when the caller
		// has none and the no-access page is rendered without preferences.
		HttpSession session = req.getSession(false);
		String pluginName = req.getParameter("plugin");
		OMAServletUtil servUtil = new OMAServletUtil();	
		OMAUserPreferences userPrefs = null;
		if( session != null ) {
			userPrefs = (OMAUserPreferences)session.getAttribute("Preferences");

        }

		// A request with no plugin parameter is never dispatched; it gets the no-access page.
		if(pluginName == null){
			servUtil.processOEMInfo( req, res, this.getLocale(req,res), getContentHeader(), getDocumentBase( req, res ), userPrefs, "noaccess.xsl" );
			return;
		}

        // Check the plugin is present in the allowedPlugins array
        // if present do process
        // if not present dont process return no access page.
        int allowPlugin = 0;
        for(int i = 0 ; i < allowedPlugins.length ; i++){
			// Matching is exact and case-sensitive, so a differently cased or abbreviated class
			// name is refused.
			if( pluginName.compareTo(allowedPlugins[i]) == 0){
				allowPlugin =1;
	           }
		}
        
        if(allowPlugin == 0){
        	servUtil.processOEMInfo( req, res, this.getLocale(req,res), getContentHeader(), getDocumentBase( req, res ), userPrefs, "noaccess.xsl" );
        	return;
        }
		
        OMAWPUtil wpUtil = new OMAWPUtil();
		// Reached only when pluginName equals one of the allowedPlugins entries.
		wpUtil.submitWebPlugin( req, res, this.getLocale(req,res), getContentHeader(), getDocumentBase( req, res ) );
	}
}
