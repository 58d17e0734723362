/*
 * Serves the support page for both GET and POST by handing the request to the inherited convertXml
 * with a web plugin class name.
 */
package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.servlet.common.OMASecureServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SupportPageServlet extends OMASecureServlet {
	
	@Override
	public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
		// The plugin is named by a fully qualified class string, so renaming that class means
		// updating this literal.
		convertXml( req, res, "com.selnenia.oma.webplugins.SupportPageWebPlugin" );
	}
	
    public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
    	doPost( req, res );
    }	
}
