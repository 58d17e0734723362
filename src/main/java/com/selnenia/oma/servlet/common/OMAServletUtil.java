package com.selnenia.oma.servlet.common;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMAUserPreferences;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Builds small XML documents from session and request data and renders them through a locale- and
 * skin-specific XSL file straight into the response.
 */
public class OMAServletUtil
{
    
    /**
     * Version of <code>processOEMInfo</code> without additional xml data.
     * 
     * @param req
     *            The request object
     *            
     * @param res
     *            The response object
     * 
     * @param locale
     *            The locale that the returned document should be in.
     * 
     * @param contentHeader
     *            The MIME type of the response.
     * 
     * @param documentBase
     *            The base URI used to read the XSL.
     * 
     * @param pref
     *            The user's preferences.
     * 
     * @param xslFile
     *            The name of the XSL file in the locale specific directory.
     * 
     * @exception ServletException
     *            Thrown in the case of an error in the servlet framework. (Not
     *            XSL Transformations)
     * @exception IOException
     *            Thrown if an error occurred while writing to the output
     *            stream.
     * 
     */
    public void processOEMInfo( HttpServletRequest req,
                                HttpServletResponse res,
                                Locale locale,
                                String contentHeader,
                                String documentBase,
                                OMAUserPreferences pref,
                                String xslFile)
        throws ServletException, IOException
    {
        // Same as the full form with no extra XML inserted.
        processOEMInfo(req, res, locale, contentHeader, documentBase,
                        pref, xslFile, null); 
    }
    
    /**
     * Generates a stylesheet XML string of the form:
     * 
     * <pre>
     *   &lt;?xml version=&quot;1.0&quot; encoding=&quot;UTF-8&quot;?&gt;<br>
     *   &lt;OMA ...&gt;&lt;OEM&gt;&lt;/OEM&gt;&lt;VID&gt;&lt;/VID&gt;&lt;/OMA&gt;
     *</pre>
     * 
     * and transforms it with the given XSL file.
     * 
     * @param req
     *            the request wrapper
     *            
     * @param res
     *            the response wrapper
     * 
     * @param locale
     *            The locale string, e.g. en_US.
     * 
     * @param contentHeader
     *            The content type
     * 
     * @param documentBase
     *            The path of the document directory
     * 
     * @param pref
     *            The user's preferences.
     * 
     * @param xslFile
     *            The name of the XSL file in the locale specific directory.
     * 
     * @param otherXML
     *            An XML string to be inserted before the OEM info xml.
     *            Don't add a newline to the end of this string or the
     *            subsequent insertion of the OEM info will break.
     * 
     * @exception ServletException
     *                Thrown in the case of an error in the servlet framework
     * @exception IOException
     *                Thrown if an error occurred while writing to the output
     *                stream.
     * 
     */
    
    public void processOEMInfo( HttpServletRequest req,
                                HttpServletResponse res,
                                Locale locale,
                                String contentHeader,
                                String documentBase,
                                OMAUserPreferences pref,
                                String xslFile,
                                String otherXML)
    throws ServletException, IOException
    {
        
        // pref must not be null; its skin selects the XSL directory.
        String skin = pref.getSkin();
        OMALogging.getInstance().write(5,"OMAServletUtil.processOEMInfo: loading skin - " + skin);
        
        // HTTP1.1 
        res.setHeader("Cache-Control", "no-cache"); 
        // setHeader replaces the earlier value, so only "no-store" is sent as Cache-Control.
        res.setHeader("Cache-Control", "no-store"); 

        // HTTP1.0 
        res.setHeader("Pragma", "no-cache"); 
        res.setHeader("Expires", "-1"); 

        res.setContentType( contentHeader );
        // The writer is taken after the content type is set, so a charset in contentHeader applies
        // to it.
        PrintWriter out = res.getWriter();
        
        OMACSUtil obj = new OMACSUtil();
        
        String xsl = obj.getXSLDocPath(locale, "oma",
                "web", skin, xslFile);
        
        OMAStylesheetLoader styleSheetLoader = new OMAStylesheetLoader(xsl);
        
        /*
         *  Here is what the xml file looks like
         *  
         *  <?xml version="1.0" encoding="UTF-8"?> 
         *  <OMA port="443" model="host1" locale="en" ms="1" 
         *       start="1" sname="host1" >
         *  <OEM><Name ...>...</Name>.......</OEM>
         *  <VID>1234</VID>
         *  </OMA>
         */
        
        // Write the beginning of the xml that xslt reads
        // From example above, this is:
        // <?xml version="1.0" encoding="UTF-8"?> 
        // <OMA ....>
        String oemInfoXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA ";
        // The location attributes are concatenated raw into the OMA start tag and must already be
        // valid attribute text.
        oemInfoXML += obj.getLocationAttributes(pref, locale);
        oemInfoXML += ">";
        
        if( null != otherXML )
        {
            // otherXML goes in verbatim between the OMA start tag and the OEM element, so it must
            // be well-formed on its own.
            oemInfoXML += otherXML;;
        }
        
        String userGUIPage = "";
        HttpSession session = req.getSession(false);
        if( null != session )
        {
            // A session without CurrentProgram gives an empty page name; otherwise the name is
            // lowercased before the OEM lookup.
            userGUIPage =(String)session.getAttribute("CurrentProgram");
        	if ( userGUIPage == null )
        		userGUIPage = "";
        		
        	else
            // This converts all page names to lowercase
            userGUIPage = userGUIPage.toLowerCase();
        }
        if(null == userGUIPage )
            userGUIPage = "";
        
        // When otherXML contains an OSIA or Application element, an empty page name is passed to
        // getOEMInfoXML.
        if (otherXML != null && otherXML.indexOf("<OSIA>") != -1)
        	userGUIPage = "";
        
        if (otherXML != null && otherXML.indexOf("<Application>") != -1)
        	userGUIPage = "";
         
        String oem="";
        // The target machine's brand is used only when manageDWS is exactly "false" and
        // TargetMachine is set. In every other case the plain lookup is used.
        if(session!=null && session.getAttribute("manageDWS")!=null && session.getAttribute("TargetMachine")!=null && ((String)session.getAttribute("manageDWS")).equals("false"))
        {
        	oem=obj.getOEMInfoXML(userGUIPage,(obj.getInstance()).getBrandFor((String)session.getAttribute("TargetMachine")),req);
		}
        else
        	oem = obj.getOEMInfoXML(userGUIPage);
        
        // An empty OEM result is replaced by a fixed OEM block, so the stylesheet always finds an
        // OEM element.
        if( oem.compareTo("") == 0 )
        {
            OMALogging.getInstance().write(1,"OMAServletUtil.processOEMInfo: csda returned null OEM info");
            
            oem = 
                    "<OEM>" +
                    "<Name display='Dell'>dell</Name>" +
                    "<ProdName>"+"OpenManage Server Administrator"+"</ProdName>"+
                    "</OEM>";
            
        }
                
        oemInfoXML += oem;

        // Now append the curVID
        oemInfoXML += "<VID>" + OMAWPUtil.currentVID(req) + "</VID>";

        // Done with xml
        oemInfoXML += "</OMA>";
                
        OMALogging.getInstance().write(5,"OMAServletUtil.processOEMInfo: OEM Info - " + oemInfoXML);
        
        // do transformation
        try
        {
            // Transformation errors are logged and swallowed. The client may get partial or empty
            // output, and the writer is still closed.
            styleSheetLoader.process
            (
                    new StringReader(oemInfoXML),
                    out);
        }
        catch (Exception e)
        {
        	OMALogging.getInstance().write(1,"OMAServletUtil.processOEMInfo: Stylesheet Process Exception" + e.toString());
        }
            
        // Closing the writer commits the response, so nothing can be added afterwards.
        out.close();
    }

    
    public void processSystemInfo( HttpServletRequest req,
            HttpServletResponse res,
            Locale locale,
            String contentHeader,
            String documentBase,
            OMAUserPreferences pref,
            String xslFile)
    throws ServletException, IOException
    {
    	processSystemInfo(req, res, locale, contentHeader, documentBase,
    			pref, xslFile, null);
    }
    /**
	 * Processes and returns the System Status page: &lt;SystemInfo&gt;&lt;System/&gt;&lt;Server/&gt;&lt;User/&gt;&lt;/SystemInfo&gt;.
	 * <p><code>processSystemInfo</code> prepares the system status XML and invokes the method to transform the same.
     * 
     * @param req
     *            The request object
     *            
     * @param res
     *            The response object
     * 
     * @param locale
     *            The locale that the returned document should be in.
     * 
     * @param contentHeader
     *            The MIME type of the response.
     * 
     * @param documentBase
     *            Not used.
     * 
     * @param pref
     *            The user's preferences.
     * 
     * @param xslFile
     *            The name of the XSL file in the locale specific directory.
     * 
     * @param otherXML
     *            Not used.
     * 
     * @exception ServletException
     *            Thrown in the case of an error in the servlet framework. (Not
     *            XSL Transformations)
     * @exception IOException
     *            Thrown if an error occurred while writing to the output
     *            stream.
     * 
     */
    
    public void processSystemInfo( HttpServletRequest req,
            HttpServletResponse res,
            Locale locale,
            String contentHeader,
            String documentBase,
            OMAUserPreferences pref,
            String xslFile,
            String otherXML)
    throws ServletException, IOException
    {
    	
    	
    	// pref must not be null. The log text carries the processOEMInfo name.
    	String skin = pref.getSkin();
    	OMALogging.getInstance().write(5,"OMAServletUtil.processOEMInfo: loading skin - " + skin);
    	
    	res.setContentType( contentHeader );
    	PrintWriter out = res.getWriter();
    	
    	OMACSUtil obj = new OMACSUtil();
       
    	StringBuffer systemInfoXML = new StringBuffer();
    	String xsl = obj.getXSLDocPath(locale, "oma",
    	                                    "web", skin, xslFile);
            
    	OMAStylesheetLoader styleSheetLoader = new OMAStylesheetLoader(xsl);
    	// These headers still take effect because nothing has been written to the writer yet. As
    	// above, only "no-store" survives as Cache-Control.
    	res.setHeader("Cache-Control", "no-cache");
        res.setHeader("Cache-Control", "no-store");
        res.setHeader("Pragma","no-cache");
        res.setHeader("Expires","-1");
    	
    	try
        {      
    		systemInfoXML = new StringBuffer("<SystemInfo ");
    		systemInfoXML.append((obj.getLocationAttributes(pref, locale))+">");
    		// System, Server and User elements are added only when a session or login parameter is
    		// present. Otherwise the output is an empty SystemInfo element carrying the location
    		// attributes.
    		if(req.getParameter("session") != null || req.getParameter("login")!= null)
    		{
    			// A failure here, unlike the guarded one below, aborts the whole document through
    			// the outer catch, and nothing is rendered.
    			systemInfoXML.append("<System " + "name='" + obj.getHostName(req) + "'>");
    			String[] chassisCmd = new String[] {"omacmd=getchassisinfo"};
    			req.setAttribute("wsmanretry", "true");
    			String chassisXML = OMAWPUtil.sendCmdtoDA(req, "hipda", chassisCmd);
    			systemInfoXML.append(chassisXML);
    			systemInfoXML.append("</System>");
    			
    			
    			systemInfoXML.append("<Server " + obj.getLocationAttributes(pref,locale)+"");
    			systemInfoXML.append(" name=\"");
    			// If the host name fails, the name attribute is left empty, but the quote and
    			// element are still closed so the XML stays well-formed.
    			try{
    				req.setAttribute("wsmanretry", "true");    			
    				systemInfoXML.append(obj.getHostName(req));
    			}
    			catch(Exception e)
    			{
    				OMALogging.getInstance().write(7,"OMAServletUtil.processSystemInfo: Server name Information Data:Exception occured "+e.getMessage());
    			}
    			systemInfoXML.append("\"");
    			systemInfoXML.append(">");
    			systemInfoXML.append("</Server>");
    			
    			String userInfo = null;
    			HttpSession session = req.getSession(false);
    			if( null != session )
    			{
    				
    				userInfo = (String)session.getAttribute("UserInfo");
    				if( null != userInfo )
    				{
    					systemInfoXML.append("<User name='");
    					// The user name is escaped because it sits inside a single-quoted
    					// attribute.
    					systemInfoXML.append(obj.convertXMLReservedChars(userInfo));
    					// User Rights
    					Integer intUR = (Integer)session.getAttribute("UserRights");
    					String userRights="";
    					if( null != intUR )
    					{
    						// An unlisted rights value gives rights=''. A missing UserRights omits
    						// the rights attribute entirely.
    						switch ( intUR )
    						{
				        	case OMACSDef.OMA_USER_RIGHTS_ADMIN:
				        	{
				        		userRights = "Admin";
				        		break;
				        	}
				        	case OMACSDef.OMA_USER_RIGHTS_POWERUSER:
				        	{
				        		userRights = "Power User";
				        		break;
				        	}		        	
				        	case OMACSDef.OMA_USER_RIGHTS_USER:
				        	{
				        		userRights = "User";
				        		break;
				        	}
				        }
				        systemInfoXML.append("' rights='");
				        systemInfoXML.append(userRights);
				        
    					}
    					// Closes whichever attribute was opened last, name or rights, and ends the
    					// User element.
    					systemInfoXML.append("' />");
    					
    				}
    			}
    			
    		}
    		systemInfoXML.append("</SystemInfo>");  
              
            String xmlString = systemInfoXML.toString();
            OMALogging.getInstance().write(7,"OMAServletUtil.processSystemInfo: System Information Data " + xmlString);
            styleSheetLoader.process ( new StringReader(xmlString),
		            out);
        }	
    	catch(Exception e)
	    {
    		// Any exception while building or transforming skips the output. The writer is then
    		// closed with whatever was written, possibly nothing.
    		OMALogging.getInstance().write(7,"OMAServletUtil.processSystemInfo: " + e.toString());
    	}
    	out.close();
    }
    
    
}
