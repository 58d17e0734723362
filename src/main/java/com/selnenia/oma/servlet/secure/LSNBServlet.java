package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.IOMAComponent;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAMenuItem;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is used to generate the vertical Left Side NavBar.
 * 
 */
public class LSNBServlet extends OMASecureServlet
{   
    /**
     * Implements the doPost method.
     * @param request - This is the HttpServletRequest object that was passed into this servlet.
     * @param response - This is the HttpServletResponse object that was passed into this servlet.
     */    
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {       
        // Set the content type       
        response.setContentType(getContentHeader());
        // No caching process - will work for HTTP 1.1 and 1.0
        response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1
            response.setHeader("Cache-Control", "no-store"); // HTTP 1.1
        response.setHeader("Pragma", "no-cache");        // HTTP 1.0
        response.setHeader("Expires", "-1");             // HTTP 1.0

        PrintWriter out = response.getWriter();

        // Expects an existing session holding "Preferences" and, for the menu path,
        // "componentTree". getSession(false) never creates one here.
        HttpSession session = request.getSession(false);
        
        Reader reader = null;
        String xslFile = null;
        OMAUserPreferences preferences = (OMAUserPreferences) session.getAttribute("Preferences");
        String skin = preferences.getSkin();
        
        try
        {
            OMACSUtil omaUtil = new OMACSUtil();
            Locale locale = getLocale(request, response);
            
            xslFile = omaUtil.getXSLDocPath(locale,"oma","web",skin,"LSNB.xsl");
            OMAStylesheetLoader xslLoader = null;

            //this is the normal string based approach
            xslLoader = new OMAStylesheetLoader(xslFile);
            // Without an "xml" parameter the menu XML is built from the session component tree.
            // With one, a file under the docs root is streamed instead.
            if (request.getParameter("xml")==null)
            {
                //get the xml from string
                IOMAComponent component = (IOMAComponent) session.getAttribute("componentTree");
                Enumeration items = component.getComponent(request.getParameter("component")).getMenuItemList().elements();                    
                String selsnb = request.getParameter("snb");
                String lsnb = request.getParameter("lsnb");
                
                // Only the lsnb value is escaped before it goes into the single-quoted attribute.
                // The location attributes are appended as returned.
                StringBuffer stringBuffer = new StringBuffer("<MenuList lsnb='"+CharConverter.xmlEscape(lsnb)+"' "+ omaUtil.getLocationAttributes(preferences, locale) + ">");
                while (items.hasMoreElements())
                {
                    OMAMenuItem item=(OMAMenuItem)items.nextElement();
                    // Only the first item whose name matches snb, ignoring case, adds its submenu.
                    // A null or unmatched snb leaves MenuList empty.
                    if(item.getItemName().equalsIgnoreCase(selsnb)){
                        stringBuffer.append(OMAMenuItem.getXMLString(item.getMenuItemList()));break;
                    }
                }
                stringBuffer.append("</MenuList>");
                reader = new StringReader(stringBuffer.toString());
            }
            else
            {
                //streamed approach.  Get the xml file from the file system.
                StringBuffer filepath = new StringBuffer();
                String docsroot = omaUtil.getOMAWEBDocsPath();
                // For example, docs root "/docs" and xml "menus/a.xml" give "/docs/menus/a.xml".
                filepath.append(docsroot).append("/").append(request.getParameter("xml"));
                // the xml file must lie below the docs root
                if (!OMACSUtil.isBelow(docsroot, filepath.toString()))
                    throw new FileNotFoundException(filepath.toString());
                reader = new FileReader(filepath.toString());
            }
            if(reader != null)
                xslLoader.process(reader, out);
            else
                out.println("<html><body onLoad=\"javascript:parent.da.location.href='/oma/loading.html'\"></body></html>");
         }
         catch(Exception e)
         {
             // Any failure while building or transforming sends the top frame back to OMSAStart. A
             // missing CurrentProgram becomes the text "null" before URL encoding.
             out.println("<html><body onLoad=\"javascript:top.location.href='" + request.getContextPath() + "/" + OMAWPUtil.currentVID(session) + "/OMSAStart?mode=" + URLEncoder.encode(String.valueOf(session.getAttribute("CurrentProgram")), "UTF-8") + "'\"></body></html>");
         }
         finally
         {
             try
             {
                 // Closes whichever reader was opened. A close failure is only logged, so it
                 // cannot replace the response already written.
                 if ( reader !=null ) reader.close();
             }
             catch(Exception e)
             {
                 OMALogging.getInstance().write(1, "Exception :"+e.getMessage());
             }
         }

        // The response is finished here. The help and application names below only update the
        // session for later requests.
        out.close();

        String omaHelpPath = null;

        omaHelpPath = request.getParameter("help");
        // Client script sends "undefined" as a literal string, and it is treated like an absent
        // parameter.
        if ((omaHelpPath == null) || (omaHelpPath.equals("undefined")))
        {
            omaHelpPath = "nohelp";
            OMALogging.getInstance().write(1, "DataAreaServlet.doGet: No Help available.");
        }

        try
        {
            session.setAttribute("helpContextName",omaHelpPath);
        }
        catch(Exception e)
        {
            OMALogging.getInstance().write(9, "DataAreaServlet.doGet: Exception during Help setting " + e.toString());
        }

        String omaAppPath = null;

        // Get the Application Name
        omaAppPath = request.getParameter("app");
        if ((omaAppPath == null) || (omaAppPath.equals("undefined")))
        {
            omaAppPath = "oma";
            OMALogging.getInstance().write(1, "DataAreaServlet.doGet: No AppName available.");
        }

        try
        {
            session.setAttribute("applicationName",omaAppPath);
        }
        catch(Exception e)
        {
            OMALogging.getInstance().write(9, "DataAreaServlet.doGet: Exception during Application setting " + e.toString());
        }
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
