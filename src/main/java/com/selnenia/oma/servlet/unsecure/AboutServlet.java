package com.selnenia.oma.servlet.unsecure;

import com.selnenia.oma.servlet.common.OMAHttpServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet handles HTTP GET and POST requests for the about page.
 * It calls com.selnenia.oma.webplugins.AboutWebPlugin or
 * com.selnenia.oma.webplugins.DetailAboutWebPlugin.
 */
public class AboutServlet extends OMAHttpServlet {

    /**
     * public void doPost(HttpServletRequest, HttpServletResponse) Picks the
     * about plugin from the "page" parameter and converts its XML.
     * 
     * @param request
     * @param response
     */

    public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        String page = null;

        try {
            page = request.getParameter("page");
        } catch (Exception e) {
            page = "";
        }

        // Only the exact, case-sensitive value "detail" selects the detailed plugin. A missing
        // parameter, any other value, or a failed read (which leaves page empty) falls back to
        // AboutWebPlugin.
        if("detail".equals(page)) {
            convertXml(request, response, "com.selnenia.oma.webplugins.DetailAboutWebPlugin");
        } else {
            convertXml(request, response, "com.selnenia.oma.webplugins.AboutWebPlugin");
        }
    }

    /**
     * public void doGet(HttpServletRequest, HttpServletResponse) call
     * doPost(HttpServletRequest, HttpServletResponse)to handle HTTP GET
     * requests.
     * 
     * @param request
     * @param response
     */

    public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        // GET requests take the same path as POST, so both pick the plugin the same way.
        doPost(request, response);
    }

}
