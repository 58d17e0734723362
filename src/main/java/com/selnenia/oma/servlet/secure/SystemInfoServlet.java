/*
 * Returns system information for both GET and POST. It passes the request, locale, content header,
 * document base, the session's user preferences and the SysInfo.xsl stylesheet name to
 * OMAServletUtil.processSystemInfo, which writes the response.
 */
package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAServletUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet collects the system information of the server and returns it as HTML.
 */
public class SystemInfoServlet extends OMASecureServlet {
	
    @Override
    public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
    	// get the user preferences
        HttpSession session = req.getSession(false);
        // getSession(false) does not create a session; the preferences come from its "Preferences"
        // attribute and are forwarded unchanged.
        OMAUserPreferences userPrefs = (OMAUserPreferences)session.getAttribute("Preferences");
        OMAServletUtil servUtil = new OMAServletUtil();
        servUtil.processSystemInfo( req, res, this.getLocale(req,res), getContentHeader(), getDocumentBase( req, res ), userPrefs, "SysInfo.xsl" );
    }
    
    public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
    	// GET delegates to POST, so both methods produce the same output.
    	doPost( req, res );
    }
}
