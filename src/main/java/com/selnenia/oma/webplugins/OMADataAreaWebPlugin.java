package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * Superclass from which all OMA data area plug-ins are derived
 */
public abstract class OMADataAreaWebPlugin extends OMAWebPlugin implements IOMADataAreaWebPlugin
{

    /**
     * Default constructor
     */
    public OMADataAreaWebPlugin()
    {
        super();
    }

    /**
     * Method to get a data area web plugin's XML output
     * @param request the HttpServletRequest class passed via the servlet
     * @return the data area web plugin's String XML output
     */
    public String getXMLString(HttpServletRequest request)
    {
        // Locate XSL stylesheet
        try
        {
            OMAStylesheetLoader xsl = null;
            String xslPath = getXSLPath();
            String cli = "";
            String fmt = null;
            if (xslPath != null)
            {            
                // check if we need to insert any auxiliary stylesheets
                if (xslPath.startsWith("<?xml")) // only for embedded XSL
                {                    
                    String[] auxXSL = getAuxStylesheeets();
                    String fileTypeURLPrefix = null;
                    if (auxXSL != null && auxXSL.length > 0) {                    
                        fileTypeURLPrefix = _ocsu.getFileTypeURLPrefix();                        
                        for (int i = 0; i < auxXSL.length; i++) {
                            xslPath += "<xsl:include href=\"" + fileTypeURLPrefix + auxXSL[i] + "\" />";
                        }
                        _logger.write(9, "OMADataAreaWebPlugin.getXMLString: Aux XSL added, new path=\n"+xslPath);
                    }                                     
                }
                
                xsl = new OMAStylesheetLoader(xslPath);
            }
            fmt = request.getParameter("fmt");
            if (fmt != null && (fmt.equalsIgnoreCase("tbl") || fmt.equalsIgnoreCase("lst") || fmt.equalsIgnoreCase("ssv"))) {
                cli = "cli=\"true\"";
            }

            // Make the request available while the subclass builds its output
            setCurrentRequest(request);

            // Build XML, possibly incorporating subclass's response
            String pluginXML = getXMLStringFromWebPlugin(request);
            setCurrentRequest(null);
            String xmlString = "<OMA>" + pluginXML + "</OMA>";

            // Check for WS Man Error
            if (OMAWPUtil.checkForWsManError(xmlString) != 0)
            {
                return xmlString;
            }

           // We have a good response. Build remaining XML
           xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+ "<OMA " + cli + ">" + "<OMAUserRights>" + m_sUserRights + "</OMAUserRights>"+"<IsTrueAdmin>" + OMAWPUtil.isTrueAdmin(m_sTrueUserRights) + "</IsTrueAdmin>" + pluginXML + "</OMA>";

           _logger.write(9, "@!len=" + xmlString.length() + "**sXML=" + xmlString);

           // Replace control characters other than newline, carriage return, tab and NUL with '.'
           for (int i = 0; i < xmlString.length(); i++)
           {
               char ch = xmlString.charAt(i);
               if ( ch < 0x20 )
               {
                   if ( ch != 0x0A && ch != 0x0D && ch != 0x09 && ch != 0x00)
                   {
                       xmlString = xmlString.replace( ch, '.');
                   }
               }
           }

           // Transform
           StringWriter sw = new StringWriter();
           if (xsl == null)
           {
               xsl = new OMAStylesheetLoader(getXSLPath(request));
           }
           xsl.process(new StringReader(xmlString), sw);
           
           String result = sw.toString();

           // Drop everything up to the end of the last XML declaration
           if (result.indexOf("?>") > 0)
           {
               result = result.substring(sw.toString().lastIndexOf("?>") + 2);
           }
           return result;
        }
        catch (Exception e)
        {
            _logger.write(1, "OMADataAreaWebPlugin.getXMLString: exception=" + e.getMessage(), e);
            return "";
        }

    }
}
