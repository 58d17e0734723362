/*
 * Answers GET and POST alike by rendering the server's host name through a locale- and
 * skin-specific ServerName.xsl stylesheet. It reads the user's preferences from the existing
 * session and builds a one-element Server XML document carrying location attributes and the host
 * name. The transformed result is streamed to the response writer.
 */
package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMASecureServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Simple servlet which responds with the name of the server machine.
 *
 */
public class ServerNameServlet extends OMASecureServlet {

    /**
     * perform post() command
     */
    @Override
    public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
        res.setContentType(getContentHeader());
        res.setHeader("Cache-Control", "no-cache");
        res.setHeader("Cache-Control", "no-store");
        res.setHeader("Pragma", "no-cache");
        // Together these headers ask browsers and proxies not to cache the reply, so the host name
        // is fetched fresh on each request.
        res.setHeader("Expires", "-1");
        PrintWriter out = res.getWriter();

        // getSession(false) does not create a session; the preferences stored under "Preferences"
        // supply the skin here and the location attributes below.
        HttpSession session = req.getSession(false);
        OMAUserPreferences userPrefs = (OMAUserPreferences)session.getAttribute("Preferences");
        String oemSkinName = userPrefs.getSkin();
        OMACSUtil cs = new OMACSUtil();

        //get the document path
        Locale lang = this.getLocale(req,res);
        // The stylesheet path depends on both locale and skin, so users may get differently styled
        // output for the same host.
        String path = cs.getXSLDocPath(lang, "oma", "web", oemSkinName, "ServerName.xsl" );

        // obtain reference to xsl file using StylesheetLoader
        OMAStylesheetLoader style = null;
        style = new OMAStylesheetLoader (path);

        String wsmanRetryCheck = "true";
        try {
            req.setAttribute("wsmanretry", wsmanRetryCheck);
            // For a host "srv1" this yields <Server ... name="srv1"></Server>, with the location
            // attributes placed before name.
            StringBuffer xmlData = new StringBuffer("<Server " + cs.getLocationAttributes(userPrefs, lang) + "");
            xmlData.append(" name=\"");
            xmlData.append(cs.getHostName(req));
            xmlData.append("\"");
            xmlData.append(">");
            xmlData.append("</Server>");

            StringReader xmlReader = new StringReader(xmlData.toString());
            // Any exception while building or transforming is only logged, and the writer is
            // closed after the catch either way.
            style.process(xmlReader, out);
        } catch( Exception e ) {
            // Log the error
            OMALogging.getInstance().write(9, "ServerNameServlet.doPost: " + e.toString());
        }
        // shutdown the buffer
        out.close();
    }
    
    public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
    	// GET is served exactly as POST.
    	doPost( req, res );
    }    
}
