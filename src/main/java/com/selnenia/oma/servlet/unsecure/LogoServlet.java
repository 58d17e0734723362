package com.selnenia.oma.servlet.unsecure;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMAHttpServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet handles HTTP GET and POST requests for the OEM logo, rendered
 * through logo.xsl.
 */

public class LogoServlet extends OMAHttpServlet {

    /**
     * public void doPost(HttpServletRequest, HttpServletResponse) Handles HTTP
     * POST request by processing the XSL file and sends OEM Information back to
     * the user.
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */

    public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {

        response.setContentType(getContentHeader());
        PrintWriter out = response.getWriter();
        HttpSession session = request.getSession(false);
		String application = "";

        if (session != null) {
            application = (String) session.getAttribute("CurrentProgram");
        }

        if (application == null) {
            application = "";
        }

        OMAUserPreferences up = new OMAUserPreferences("system");
        String theme = up.getSkin();

        try {
            OMACSUtil ocsu = new OMACSUtil();
            Locale l = getLocale(request, response);
            String xslFile = ocsu.getXSLDocPath(l,"oma","web",theme, "logo.xsl");
            OMAStylesheetLoader oXSLTLoader = new OMAStylesheetLoader(xslFile);
            StringBuffer sBuf = new StringBuffer("<OMA " +  ocsu.getLocationAttributes(up,l) + ">");
            sBuf.append("<OEM name='" + ocsu.getOEMInfo(application.toLowerCase()) + "' />");
            sBuf.append("</OMA>");

            OMALogging.getInstance().write(7, "LogoServlet.doPost: returning\n" + sBuf.toString());
            oXSLTLoader.process(new StringReader(sBuf.toString()), out);
        } catch (Exception e) {

            OMALogging.getInstance().write(7, "LogoServlet.doPost: " + e.toString());
        }

        out.close();
    }

    /**
     * public void doGet(HttpServletRequest, HttpServletResponse) call
     * doPost(HttpServletRequest, HttpServletResponse)to handle HTTP GET
     * requests.
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */

    public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        doPost(request, response);
    }

}
