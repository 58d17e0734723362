package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.servlet.common.OMASecureServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * AboutServlet serves the about pages through the about web plugins.
 */

public class AboutServlet extends OMASecureServlet {
    /**
     * Default contructor 
     */
    public AboutServlet() {
        super();
    }

    /**
     * Response POST request, performs necessary transformation against intermediate xml 
     *
     * @param req Servlet request 
     * @param res Servlet response 
     */
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse res)
           throws ServletException, IOException {
        String pageParam = null;

        try {
            pageParam = req.getParameter("page");
        } catch(Exception e) {
            pageParam = "";
        }

        // 'page' parameter specifies which .xsl is to be used
        // when going through the XmlWebBridge
        if ("detail".equals(pageParam)) {
            convertXml(req,res,"com.selnenia.oma.webplugins.DetailAboutWebPlugin");
        } else {
            convertXml(req,res,"com.selnenia.oma.webplugins.AboutWebPlugin");
        }
    }
    
    public void doGet (HttpServletRequest req,
                       HttpServletResponse res)
        throws ServletException, IOException {
        doPost (req,res);
    }
}
