/*
 * Builds a small XML fragment holding the brand and a Login flag set to true. It hands that
 * fragment, with the locale, content header, document base and "system" preferences, to
 * processOEMInfo, which renders it using about.xsl. GET requests take the same path as POST.
 */
package com.selnenia.oma.servlet.unsecure;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMAHttpServlet;
import com.selnenia.oma.servlet.common.OMAServletUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OMSAAboutServlet extends OMAHttpServlet {

    public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        OMAUserPreferences pref = new OMAUserPreferences("system");
        String abtdefXML = "";
        OMAServletUtil oW = new OMAServletUtil();
		OMACSUtil csu = OMACSUtil.getInstance();
		// The brand is looked up for the fixed loopback address, not for the client's address.
		String strPlatform = csu.getBrandFor("127.0.0.1");
		abtdefXML += ("<Brand>" + strPlatform + "</Brand>");

        abtdefXML += "<Login>true</Login>";
        oW.processOEMInfo(request, response, getLocale(request, response), getContentHeader(), getDocumentBase(request, response), pref, "about.xsl", abtdefXML);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        doPost(request, response);
    }
}
