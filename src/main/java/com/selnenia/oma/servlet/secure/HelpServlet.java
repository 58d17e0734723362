package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMAHttpServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is used to display help in a popup window.  The approach 
 * supports help for every context within OMA.
 * 
 */
public class HelpServlet extends OMAHttpServlet
{
    /**
     * Processes the doGet for this servlet..
     * @param request - This is the HttpServletRequest object that was passed into this servlet.
     * @param response - This is the HttpServletResponse object that was passed into this servlet.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Set the content type
        response.setContentType(getContentHeader());
        
        // No caching process - will work for HTTP 1.1 and 1.0
        response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1
            response.setHeader("Cache-Control", "no-store"); // HTTP 1.1
        response.setHeader("Pragma", "no-cache");        // HTTP 1.0
        response.setHeader("Expires", "-1");             // HTTP 1.0

        OMACSUtil omaUtil = new OMACSUtil();
        
        String helpFile = null;
        String helpURL = null;

        HttpSession session = request.getSession(false);
        
        //If this servlet is called via help directly
        String customurl = request.getParameter("topic");        
        OMALogging.getInstance().write(9, "topic:"+
                                                            "(should be null if call is for help page)"+customurl);        
        if (session != null) {
            // get the help context out of the session information
            helpFile = (String)session.getAttribute("helpContextName");
            if  (helpFile != null) {
                if (helpFile.indexOf("nohelp")!=-1) {
                    //The plugin had not set the help context properly.
                    PrintWriter out = null;
                    out = response.getWriter();
                    out.println("Help context not set by plugin: ");
                    //the text after ':' is the help context that wasn't set
                    out.println(helpFile.substring(helpFile.indexOf(":") + 1));
                    OMALogging.getInstance().write(9, "Help context not set by plugin\n");
                    return;
                }   
                // get the app name out of the session information
                String appName = (String)session.getAttribute("applicationName");
                if ((appName != null) && (appName.compareTo("") != 0))
                {
                    if(customurl!=null)
                        helpURL = omaUtil.getHelpDocPath(getLocale(request,response), "hip/en/messageguide", customurl);
                    else
                        helpURL = omaUtil.getHelpDocPath(getLocale(request,response), appName, helpFile);
                        
                }
            }
        }

        // if we couldn't get a help file, give them a generic one
        if ((helpFile == null) || (helpFile.compareTo("") == 0) || (helpURL == null) ||
            ((helpURL.compareTo("") == 0) && (customurl==null)))
        {
            helpFile = "nohelp";
            helpURL = omaUtil.getHelpDocPath(getLocale(request,response), "oma", helpFile);
        }

        OMALogging.getInstance().write(9, "helpName: " + helpFile + "\n");
        OMALogging.getInstance().write(9, "helpURL: " + helpURL + "\n");

        // Add the VID to the end of the URL
        String helpContext = null;
        if(helpURL.indexOf("?") != -1)
            helpContext = helpURL + "&vid=" + OMAWPUtil.currentVID(request);
        else
        	helpContext = helpURL + "?vid=" + OMAWPUtil.currentVID(request);
        
        if(helpContext != null)
        {
            response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
            response.setHeader( "Location", helpContext);
        }
        else
        {
            OMALogging.getInstance().write(1, "OMA HelpServlet Error");
            OMAWPUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND); //404
        }
    }
    
    /**
     * Implements the doPost method. This will call doGet.
     * @param request - This is the HttpServletRequest object that was passed into this servlet.
     * @param response - This is the HttpServletResponse object that was passed into this servlet.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doGet(request, response);
    }
    
    
}
