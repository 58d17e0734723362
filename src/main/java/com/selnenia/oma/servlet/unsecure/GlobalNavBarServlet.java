/*
 * Turns request parameters into a string of XML flag elements and passes it to
 * OMAServletUtil.processOEMInfo, which renders it through Gnavbar.xsl with the system preferences,
 * locale, content header and document base. Each flag is added only when its parameter equals
 * "true" ignoring case, except managedws, which adds true or false whenever the parameter is
 * present. Elements are appended in a fixed order, and the same element name can appear more than
 * once.
 */
package com.selnenia.oma.servlet.unsecure;

import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMAHttpServlet;
import com.selnenia.oma.servlet.common.OMAServletUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet handles HTTP GET requests for the global navigation bar,
 * rendered through Gnavbar.xsl.
 */

public class GlobalNavBarServlet extends OMAHttpServlet {

    /**
     * public void doGet(HttpServletRequest, HttpServletResponse) handles HTTP
     * GET requests by calling the OMAServletUtil.processOEMInfo()
     * method.
     * 
     * @param request
     * @param response
     */

    public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        // Preferences are loaded for the fixed "system" user, not for any session user.
        OMAUserPreferences pref = new OMAUserPreferences("system");
        String abtdefXML = "";
        String abtStr = request.getParameter("about");

        if (abtStr != null && abtStr.equalsIgnoreCase("true")) {
            abtdefXML += "<About>true</About>";
        }

        String lgnStr = request.getParameter("login");
        String webSvrStopStr = request.getParameter("websvrstop");

        // websvrstop has an effect only together with login=true, where it adds the webserverstop
        // attribute to the first Login element.
        if (lgnStr != null && lgnStr.equalsIgnoreCase("true")) {
            if (webSvrStopStr != null && webSvrStopStr.equalsIgnoreCase("true")) {
                abtdefXML += "<Login webserverstop=\"true\">true</Login>";
            } else {
                abtdefXML += "<Login>true</Login>";
            }
            abtdefXML += "<Login>true</Login>";
        }

        String oiaStr = request.getParameter("login");

        if (oiaStr != null && oiaStr.equalsIgnoreCase("true")) {
            abtdefXML += "<OSIA>true</OSIA>";
        }

        String helpStr = request.getParameter("help");

        if (helpStr != null && helpStr.equalsIgnoreCase("true")) {
            abtdefXML += "<Help>true</Help>";
        }

        // See  if the noscript parameter is provided, and, if so, render the
        // no JavaScript dialog

        String noscriptStr = request.getParameter("noscript");

        // noscript=true adds another Login element, this one carrying the noscripts attribute.
        if (noscriptStr != null && noscriptStr.equalsIgnoreCase("true")) {
            abtdefXML += "<Login noscripts=\"true\">true</Login>";
        }

        String managedWsStr = request.getParameter("managedws");

        // Any value other than "true", including an empty one, gives an explicit false element.
        if (managedWsStr != null) {
            if (managedWsStr.equalsIgnoreCase("true")) {
                abtdefXML += "<MANAGEDWS>true</MANAGEDWS>";
            } else {
                abtdefXML += "<MANAGEDWS>false</MANAGEDWS>";
            }
        }

        String legacyStr = request.getParameter("legacy");

        if (legacyStr != null && legacyStr.equalsIgnoreCase("true")) {
            abtdefXML += "<LEGACY>true</LEGACY>";
        }

        OMAServletUtil oW = new OMAServletUtil();
        // The fragment is passed as a string with no root element of its own.
        oW.processOEMInfo(request, response, getLocale(request, response), getContentHeader(), getDocumentBase(request, response), pref, "Gnavbar.xsl", abtdefXML);
    }

}
