package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMASecureServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogoServlet extends OMASecureServlet
{
    /**
     * Processes the doPost for this servlet..
     * @param req - This is the HttpServletRequest object that was passed into this servlet.
     * @param resp - This is the HttpServletResponse object that was passed into this servlet.
     */
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Set the content type
        resp.setContentType(getContentHeader());

        // Get the output stream.
        PrintWriter pw = resp.getWriter();

        String currentProgram = "";
        // Expects an existing session holding "Preferences"; getSession(false) creates none.
        HttpSession session = req.getSession(false);
        
        // A missing CurrentProgram becomes the empty string, so toLowerCase below cannot fail on
        // null.
        currentProgram = (String)session.getAttribute("CurrentProgram");
        if(currentProgram==null)
            currentProgram = "";

        OMAUserPreferences preferences = (OMAUserPreferences) session.getAttribute("Preferences");
        String skin = preferences.getSkin();

        try
        {
            OMACSUtil omaUtil = new OMACSUtil();
            Locale locale = getLocale(req, resp);
            
            String xslFile = omaUtil.getXSLDocPath(locale,"oma","web",skin,"logo.xsl");
            OMAStylesheetLoader logoXsl = new OMAStylesheetLoader(xslFile);
            StringBuffer xmlFile = new StringBuffer("<OMA " + omaUtil.getLocationAttributes(preferences, locale) +">");

            // The OEM lookup is keyed by the lower-cased program name.
            String oemName = omaUtil.getOEMInfo(currentProgram.toLowerCase());
            String brand = "<OEM name='"+oemName+"' />";
            xmlFile.append(brand);
            xmlFile.append("</OMA>");
            OMALogging.getInstance().write(7, "LogoServlet.doPost: returning\n" + xmlFile.toString());
            
            Reader r = new StringReader(xmlFile.toString());                
            logoXsl.process(r,pw);
        }
        catch(Exception e)
        {
            // Failures are only logged at level 7. The client then gets whatever was written so
            // far, possibly nothing.
            OMALogging.getInstance().write(7, "LogoServlet.doPost: Exception " + e.toString());
        }

        // Closed on both the success and the failure path.
        pw.close();
    }


    /**
     * Implements the doGet method. This will call doPost.
     * @param req - This is the HttpServletRequest object that was passed into this servlet.
     * @param resp - This is the HttpServletResponse object that was passed into this servlet.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        doPost(req, resp);
    }
}
