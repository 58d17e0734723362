/*
 * Renders the import result for Impstat.xsl as one Message element, built from the status, alias,
 * errid and importmode parameters that UploadCertServlet puts in its redirects. The start tag is
 * chosen from those parameters, the escaped alias becomes the element text, and only
 * administrators may use the page.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import javax.servlet.http.HttpServletRequest;

public class CertimpmessageWebPlugin extends OMADataAreaWebPlugin
{

   public String getXSLPath()
   {
      return getXSLDocPath( "X509", "web", "Impstat.xsl" );
   }

   public int getRequiredUserRights()
   {
      return OMACSDef.OMA_USER_RIGHTS_ADMIN;
   }

   public String getXMLStringFromWebPlugin( HttpServletRequest request )
   {
       String status = request.getParameter("status");
       String aliasName = request.getParameter("alias");
       String errid = request.getParameter("errid");
       String xmlString = "";

	  //If status is null then ,get the message as
	  //<Message status="0" mode="chain" statpresent="0">
	  //</Message>
       if(status!=null)
       {
      	 
      	 //If status is "success" for chain,get the message as 
      	 //<Message status="1" mode="chain" statpresent="1" aliaspresent="1">
      	 // alias1
      	 //</Message>
           if(status.compareTo("success")==0 && errid==null)
           {
               // The chain success message needs status to be exactly success and errid to be
               // absent.
               xmlString += "<Message status=\"1\" mode=\"chain\" statpresent=\"1\"";
               if(aliasName!=null)
               {
            	   xmlString += " aliaspresent=\"1\">\n";
               }
               else
               {
            	   xmlString += " aliaspresent=\"0\">\n";
               }
           }
           else if(errid!=null)
           {
        	   xmlString += "<Message mode=\"pkcs\"" + " errorid=\"" + OMACSUtil.getInstance().convertXMLReservedChars(errid);
        	   xmlString += "\" statpresent=\"1\">\n";
           }
           else
           {
        	   String rootmode;
               // Only the presence of importmode matters, since its value is not compared, so the
               // importmode=root sent by the root-failure redirect selects root mode.
               if((rootmode = request.getParameter("importmode"))!=null)
               {
                     xmlString += "<Message status=\"0\" mode=\"root\" statpresent=\"1\">\n";
               }
               else
               {
            	   xmlString += "<Message status=\"0\" mode=\"chain\" statpresent=\"1\">\n";
               }
           }
       }
       else
       {
    	   xmlString += "<Message status=\"0\" mode=\"chain\" statpresent=\"0\">\n";
       }
            xmlString += aliasName != null ? OMACSUtil.getInstance().convertXMLReservedChars(aliasName) : aliasName;
            xmlString += "</Message>\n";
            return xmlString;
   }

   // Test method
   public static void unitTest( String[] args )
   {
      CertimpmessageWebPlugin plugin = new CertimpmessageWebPlugin();
      plugin.setWebPlugin();
   }
}
