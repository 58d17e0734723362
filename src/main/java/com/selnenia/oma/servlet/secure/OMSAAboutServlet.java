/*
 * Builds the about screen by looking up a product brand for the session, wrapping it in a small
 * XML fragment and passing it with the about.xsl stylesheet name to a shared servlet utility; GET
 * requests follow the same path as POST.
 */
package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAServletUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Shows the about screen.
 * 
 */
public class OMSAAboutServlet extends OMASecureServlet
{   
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        HttpSession session = request.getSession (false);        
        OMAUserPreferences preferences = (OMAUserPreferences) session.getAttribute("Preferences");
        
        OMAServletUtil servletUtil = new OMAServletUtil();
        String rtn = "";
        String productBrand = "";

        // for embedded require the product brand
        if(session != null && session.getAttribute("manageDWS") != null && session.getAttribute("TargetMachine") != null &&
           ((String)session.getAttribute("manageDWS")).equals("false"))
        {
            // Taken only when manageDWS is set to the string "false" and TargetMachine is set, so
            // the brand comes from that machine.
            productBrand = OMACSUtil.getInstance().getBrandFor((String)session.getAttribute("TargetMachine"));
        }
        else
        {
             // Any other case, including missing attributes or another manageDWS value, looks up
             // the brand for the local loopback address.
             productBrand = OMACSUtil.getInstance().getBrandFor("127.0.0.1");
        }
        // A brand of Foo yields the fragment <Brand>Foo</Brand>.
        rtn = "<Brand>" + productBrand + "</Brand>";
        servletUtil.processOEMInfo(request, response, getLocale(request, response), getContentHeader(), getDocumentBase(request,response), preferences, "about.xsl", rtn);
    } //doPost

    public void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException
    {
        // GET produces the same about screen as POST.
        doPost(request, response);
    } //doGet

}
