/*
 * Gives administrators an empty ImportRoot element for Certimproot.xsl.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import javax.servlet.http.HttpServletRequest;

public class CertimprootWebPlugin extends OMADataAreaWebPlugin
{

   public String getXSLPath()
   {
      return getXSLDocPath( "X509", "web", "Certimproot.xsl" );
   }

   public int getRequiredUserRights()
   {
      return OMACSDef.OMA_USER_RIGHTS_ADMIN;
   }

   public String getXMLStringFromWebPlugin( HttpServletRequest request )
   {
           // The request is not read, so every call returns the same two lines.
           String xmlString = "<ImportRoot>\n";
           xmlString += "</ImportRoot>\n";
           return xmlString;
   }

   // Test method
   public static void unitTest( String[] args )
   {
      CertimprootWebPlugin plugin = new CertimprootWebPlugin();
      plugin.setWebPlugin();
   }
}
