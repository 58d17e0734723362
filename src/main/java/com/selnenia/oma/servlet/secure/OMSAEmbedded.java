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
 * Shows the embedded loading page.
 * 
 */
public class OMSAEmbedded extends OMASecureServlet
{
    
    //-----------------------------------------------------------------------------------
    /**
     * Implements the doPost method.
     * @param request - This is the HttpServletRequest object that was passed into this servlet.
     * @param response - This is the HttpServletResponse object that was passed into this servlet.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        HttpSession session = request.getSession (false);
        OMAUserPreferences preferences = (OMAUserPreferences) session.getAttribute("Preferences");
        
        OMAServletUtil servletUtil = new OMAServletUtil();
        servletUtil.processOEMInfo(request, response, getLocale(request, response), getContentHeader(), getDocumentBase(request,response), preferences, "index.xsl", "<load>embedded</load>");
    }

    /**
     * Implements the doGet method. This will call doPost.
     * @param request - This is the HttpServletRequest object that was passed into this servlet.
     * @param response - This is the HttpServletResponse object that was passed into this servlet.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doPost(request, response);
    }
}
