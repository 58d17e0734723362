/*
 * Builds a Failure element for Failure.xsl from the failure and alias request parameters, for
 * administrators only.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import javax.servlet.http.HttpServletRequest;

public class CertremfailureWebPlugin extends OMADataAreaWebPlugin
{

   public String getXSLPath()
   {
      return getXSLDocPath( "X509", "web", "Failure.xsl" );
   }

   public int getRequiredUserRights()
   {
      return OMACSDef.OMA_USER_RIGHTS_ADMIN;
   }

   public String getXMLStringFromWebPlugin( HttpServletRequest request )
   {	
  	 String failureCause = request.getParameter( "failure" );
  	 String aliasName = request.getParameter( "alias" );
  	 // When present, the failure cause is escaped into the cause attribute; the alias is escaped
  	 // and written as the element text.
  	 String xmlString = "<Failure cause=\"" + (failureCause != null ? OMACSUtil.getInstance().convertXMLReservedChars(failureCause) : failureCause) + "\">\n";
  	 xmlString += OMACSUtil.getInstance().convertXMLReservedChars(aliasName);
  	 xmlString += "</Failure>\n";
  	 return xmlString;
   }

   // Test method
   public static void unitTest( String[] args )
   {
      CertremfailureWebPlugin plugin = new CertremfailureWebPlugin();
      plugin.setWebPlugin();
   }
}
