package com.selnenia.oma.servlet.unsecure;

import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMAHttpServlet;
import com.selnenia.oma.servlet.common.OMAServletUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet handles HTTP GET and POST requests for the help page.
 *
 */
public class OMSAHelpServlet extends OMAHttpServlet {

    /**
     * public void doPost(HttpServletRequest, HttpServletResponse) Renders the
     * help page through help.xsl.
     *
     * @param request
     * @param response
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
        String abtdefXML = "";

        // See  if the noscript parameter is provided, and, if so, render the
        // no JavaScript dialog

        String noscriptStr = request.getParameter("noscript");

        if (noscriptStr != null && noscriptStr.equalsIgnoreCase("true")) {
            abtdefXML += "<noscript>true</noscript>";
        }

        OMAUserPreferences pref = new OMAUserPreferences("system");
        OMAServletUtil oW = new OMAServletUtil();
        abtdefXML += "<Login>true</Login>";
        oW.processOEMInfo(request, response, getLocale(request, response), getContentHeader(), getDocumentBase(request, response), pref, "help.xsl", abtdefXML);
    }

    /**
     * public void doGet(HttpServletRequest, HttpServletResponse) call
     * doPost(HttpServletRequest, HttpServletResponse)to handle HTTP GET
     * requests.
     *
     * @param request
     * @param response
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
        doPost(request, response);
    }
}
