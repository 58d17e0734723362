/*
 * Builds the Selection element for Certificate.xsl, whose reuse attribute holds whatever
 * Certificates.checkEntry returns. A WriteAccess denied element is added when the request asks for
 * a read-only view.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import javax.servlet.http.HttpServletRequest;

import security.X509.common.Certificates;

public class CertoptionWebPlugin extends OMADataAreaWebPlugin 
{
   
    public String getXSLPath()
   {
      return getXSLDocPath( "X509", "web", "Certificate.xsl" );
   }

   public int getRequiredUserRights()
   {
      return OMACSDef.OMA_USER_RIGHTS_ADMIN;
   }
   public String getXMLStringFromWebPlugin( HttpServletRequest request )
   {
   	
   	Certificates certificates = new Certificates();
       String xmlString = "";
       String name = "<Selection reuse=\"";

       // Only presence is checked here. UploadCertServlet's keystore-access failure redirect sends
       // rdonly=true with mode=import, which produces WriteAccess with mode import; rdonly without
       // mode falls through to the plain Selection.
       if(request.getParameter("rdonly")!=null)
       {
          String mode;
          if((mode = request.getParameter("mode"))!=null)
          {
              name += certificates.checkEntry() + "\">\n";
              name += "</Selection>\n";
              name += "<WriteAccess mode=\"" + OMACSUtil.getInstance().convertXMLReservedChars(mode) + "\">denied</WriteAccess>";
              return name;                         
          }
       }     
       name += certificates.checkEntry() + "\">\n";
       name += "</Selection>\n";
       return name;
   }
  
   // Test method
   public static void unitTest( String[] args )
   {
      CertoptionWebPlugin plugin = new CertoptionWebPlugin();
      plugin.setWebPlugin();
   }
}
