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
 * The <code>OMSAHelpServlet</code>is used to implement the help page.
 * 
 */
public class OMSAHelpServlet extends OMASecureServlet 
{
    /**
     * With a "help" parameter, only the session is updated and an empty response is sent. A null
     * app removes applicationName, as setAttribute with null does. Without "help", the page is
     * rendered from help.xsl.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        HttpSession session = request.getSession(false);

        String help = request.getParameter("help");
        String app = request.getParameter("app");

        if(help != null)
        {
            session.setAttribute("helpContextName",help);
            session.setAttribute("applicationName", app);
            // No caching process - will work for HTTP 1.1 and 1.0
            response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1
            response.setHeader("Cache-Control", "no-store"); // HTTP 1.1
            response.setHeader("Pragma", "no-cache");        // HTTP 1.0
            response.setHeader("Expires", "-1");             // HTTP 1.0
            response.setContentType(getContentHeader());
        }
        else
        {
            OMAUserPreferences preferences = (OMAUserPreferences) session.getAttribute("Preferences");        
            OMAServletUtil servletUtil = new OMAServletUtil();
            servletUtil.processOEMInfo(request, response, getLocale(request, response),getContentHeader(), getDocumentBase(request,response), preferences, "help.xsl");
        }
    }//doPost

    /**
     * If neither the session nor the request names a help context, nothing is written. doPost
     * checks "help", not "helpContextName", so a forwarded GET usually renders the page.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException
        {
            String omaHelpPath = null;
            HttpSession session = null;

            session = request.getSession(false);

            // The session value takes priority over the request's helpContextName.
            omaHelpPath = (String)session.getAttribute("helpContextName");

            // If the help context name was not set in the session, then
            // check for the help context name in the request
            if (omaHelpPath == null)
            {
                omaHelpPath = request.getParameter("helpContextName");
            }

            // So at this point, if neither the session or request contains a help context name, then
            // skip this call.  Otherwise, process the call by using doPost()
            if (omaHelpPath != null)
                doPost(request, response);
        }
    
} //END CLASS DEFINITION OMSAHelpServlet
