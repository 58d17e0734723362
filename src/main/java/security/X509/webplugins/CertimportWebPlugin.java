/*
 * Lists the aliases returned by Certificates.display as indexed Alias elements inside an Import
 * element for Certimport.xsl. UploadCertServlet sends the browser here after a successful root
 * import.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import security.X509.common.Certificates;

public class CertimportWebPlugin extends OMADataAreaWebPlugin
{

   public String getXSLPath()
   {
      return getXSLDocPath( "X509", "web", "Certimport.xsl" );
   }

   public int getRequiredUserRights()
   {
      return OMACSDef.OMA_USER_RIGHTS_ADMIN;
   }

   public String getXMLStringFromWebPlugin( HttpServletRequest request )
   {
 	Certificates certificates = new Certificates();
	    String aliasS[] = new String[10];
	    
           try
           {
               // The array returned by display replaces the preallocated one, and its length sets
               // how many Alias elements are written.
               aliasS = certificates.display();
           }
           catch ( IOException ioe ){}
           
           String xmlString = "<Import>\n";
           int i = 0;
           
           // A single alias is written with index 0; otherwise the index runs from 0 to length
           // minus one, and an empty result writes no Alias element.
           if(aliasS.length==1)
           		xmlString += "<Alias index=\"" + i + "\">" + OMACSUtil.getInstance().convertXMLReservedChars(aliasS[i]) + "</Alias>";
           else       
               for (; i < aliasS.length; i++ )
               {
                  xmlString += "<Alias index=\"" + i + "\">" + OMACSUtil.getInstance().convertXMLReservedChars(aliasS[i]) + "</Alias>";
               }
           
           xmlString += "</Import>\n";
           return xmlString;
   }

   // Test method
   public static void unitTest( String[] args )
   {
      CertimportWebPlugin plugin = new CertimportWebPlugin();
      plugin.setWebPlugin();
   }
}
