/*
 * Accepts a multipart form from an administrator, stores the uploaded certificate file under the
 * upload path's cert directory, then imports it in one of three ways chosen by form fields: as a
 * root CA entry, as a PKCS#12 bundle with a password, or as an ordinary certificate under a given
 * alias. The parsing loop fills the alias, password, mode flags, file name and file path, and the
 * import branches then read them. The PKCS#12 and ordinary branches back up the keystore before
 * importing and restore it on failure. Each import outcome ends in a redirect to a DataArea web
 * plugin, mostly CertimpmessageWebPlugin, which turns the redirect parameters into a status
 * message; exceptions instead render failure.xsl.
 */
package security.X509.servlet.secure;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.common.OMSAFileUpload;
import com.selnenia.oma.common.OMSAMultiPartParser;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAServletUtil;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import security.X509.common.Certificates;
import security.X509.common.ImportCacerts;

public class UploadCertServlet extends OMASecureServlet
{
   /**
    * Size limit passed to the multipart parser: 1 << 20 is 1048576 bytes.
    */
   private static int maxUploadSize = 1 << 20; // 1Mb

  /**************************************
      doPost method
      First the user rights will be checked before
      the uploaded certificate file is stored and imported.
   **************************************/
   public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
   {
      OMAWPUtil omawputil = new OMAWPUtil();
      OMACSUtil omacsutil = new OMACSUtil();
      OMAServletUtil omaservletutil = new OMAServletUtil();
	  String               fileName = "";
	  String               str = "";
      String               filePath = "";
      String               passWord = "";
      String               aliasName = "";
      // Used only by the root branch, as the key name given to ImportCacerts.
      String               keyName = "mykey";
      // Neither this flag nor importNottrusted is reassigned in this method, so the ordinary
      // import always passes Y for both.
      String               useCaCertificate = "Y";
      String               importNottrusted = "Y";
	  // getSession(false) does not create a session, so session is null for a request without one;
	  // the user name then stays empty in every command-log entry, and the preferences stay null.
	  HttpSession          session = request.getSession(false);
	  OMAUserPreferences   omauserpreferences = null;
      String               sUserName = "";
      String               sExtracmdlog  = "";
      int                  status = 0 ;

	  if (session != null)
      {
         try
         {
            // A failing cast is swallowed, which leaves sUserName as the empty string.
            sUserName  =  (String)session.getAttribute("UserInfo");
         }
         catch (Exception ex)
         {
         }
      }

	  if (session != null)
	   omauserpreferences = ( OMAUserPreferences ) session.getAttribute( "Preferences" );
	  try
	  {
		/**************************************
		 *
		 * Check if the user has the rights to execute the request
		 *
		 **************************************/
		try
		{
		  // Only administrators proceed, and the empty statement is the pass case; any other user
		  // gets the noaccess.xsl page, and the method returns before the request body is read.
		  if(omawputil.checkUserRights(request, OMACSDef.OMA_USER_RIGHTS_ADMIN))
         ;
         else
         {
            omaservletutil.processOEMInfo(request, response, getLocale(request,response),
		         getContentHeader(), getDocumentBase(request, response), omauserpreferences, "noaccess.xsl" );
            return;
         }
      }
	  catch(IOException exception)
      {
         throw exception; // no import without a confirmed rights check: the failure page below
      }

	   try
         {
            response.setContentType("text/html");

			// formdata maps each field name to a Vector of its values; the code treats text values
			// as Strings and file parts as OMSAFileUpload objects, so each value is tested both by
			// field name and by instanceof.
			Hashtable formdata = OMSAMultiPartParser.parseMultipartFormdata (request, null, maxUploadSize, null);
			Enumeration e = formdata.keys();
		    boolean root = false;
		    boolean pkcs=false;
		    while (e.hasMoreElements())
		    {
		        String name = (String) e.nextElement();
		        Vector obj = (Vector)formdata.get(name);
				int cnt = 0;
		       	// Every value of every field goes through all the checks below; when a field
		       	// repeats, the last value read wins, and Hashtable enumeration order is
		       	// unspecified.
		       	for (int i = 0; i < obj.size(); i++)
		        {
		            Object next = obj.elementAt(i);
		            
		            if (name.compareTo("alias") == 0) 
		            {
		            	aliasName = (String)next;
		            	OMALogging.getInstance().write(9, "aliasName : " + aliasName );
		            }
		            if (name.compareTo("root") == 0) 
		            {
		            	// root and pkcs become true only for the exact, case-sensitive text true;
		            	// any other value, such as TRUE, sets them false.
		            	root = ((String)next).compareTo("true") == 0;
		            }
		            if (name.compareTo("pkcs12") == 0) 
		            {
		            	pkcs = ((String)next).compareTo("true") == 0;
		            }
		            if (name.compareTo("password") == 0) 
		            {
		            	passWord= ((String)next);
		            }
		            
		            if (next instanceof OMSAFileUpload)
		            {
		            	OMSAFileUpload file = (OMSAFileUpload)next;
		            	
		            	String sValue = file.getOMARemoteFilePath();

                        OMALogging.getInstance().write(9, "sValue Name : " + sValue ); 
                        
                        int nIndex = 0;
                        
                        if(sValue != null)
                        {
                          // The text after the last backslash is tried first, so C:\certs\a.cer
                          // gives a.cer. Otherwise the text after the last slash is taken:
                          // /tmp/a.pem gives a.pem, and a bare a.pem, where lastIndexOf returns
                          // -1, gives substring(0), the whole name.
                          if ((nIndex = sValue.lastIndexOf("\\")) != -1)
                          {
            	             fileName = sValue.substring(nIndex + 1);
                          } else
                          {
                               fileName = sValue.substring(sValue.lastIndexOf("/") + 1);
                          }  //End of else
          
                          // One Parameter element per uploaded file is added to sExtracmdlog, and
                          // every appendToCmdLog call below passes it as extra data.
                          sExtracmdlog += "<Parameter name=\"certificate\" value=\"" + 
                                          omacsutil.convertXMLReservedChars(fileName) + "\"/>";
                          
                          OMALogging.getInstance().write(9, "fileName : " + 
                                                         fileName );
            	
			      	byte[] dload = file.getBuffer();
                  
                  FileOutputStream fos = null;
                  
                  try
                  {
                       String sRemoteUpgradeLocation = (omacsutil.getOMAUploadPath()) + "/cert";
                  
                       // The name is checked against the upload path and the cert subdirectory
                       // before mkdirs or the file write runs.
                       if(!omacsutil.isValidUploadFilePath(omacsutil.getOMAUploadPath(),"/cert",fileName))
                       {
                          String sSecurityViolationCode = "SecurityViolation";                                                                   
                          // The failure code is stored before invalidate, because a servlet
                          // session rejects setAttribute once it has been invalidated. The browser
                          // then goes to GeneralFailureWebPlugin with reason SecurityViolation,
                          // and the return skips every import branch.
                          session.setAttribute("UploadFailedCode",sSecurityViolationCode);
                          OMALogging.getInstance().write(1, "UploadServlet.doPost: Invalidating the session due to Security Violation ");
                          omacsutil.logSecurityViolation(request);
                          session.invalidate();
                          String url = "./DataArea?plugin=com.selnenia.oma.webplugins.GeneralFailureWebPlugin&reason=" + sSecurityViolationCode + "&caller=email&vid="+omawputil.currentVID(request);
                          response.sendRedirect(url);
                          return;
                       }       

                       // mkdirs also creates missing parent directories; its false result for an
                       // existing directory is ignored.
                       new File(sRemoteUpgradeLocation).mkdirs(); //Create the directory
                       
      		       // filePath is set before the stream opens, so the import branches receive this
      		       // path even if the write below fails; with several file parts it holds the last
      		       // one.
      		       filePath = (omacsutil.getOMAUploadPath()) + "/cert/" + fileName;
		       File f = new File(filePath);
		       
		       OMALogging.getInstance().write(3, "filePath : " + filePath );

		       fos  = new FileOutputStream(f);
    	    	fos.write(dload);
		    	
		    	// One newline byte is written after the uploaded bytes, so the stored file is one
		    	// byte longer than the upload.
		    	fos.write('\n');
                  
                        fos.close();
                  }   //End of try
                  
                  catch(Exception ioEx)
                  {
                    // A write failure is only logged here; control still continues to the import
                    // branches.
                    OMALogging.getInstance().write(1, ioEx.toString());
                  }  //End of catch   
                  
                  finally
                  {
                     try
                     {
                        // This runs after the close in the try block as well; closing an already
                        // closed FileOutputStream has no effect.
                        if((fos != null))
                        {
                         fos.close();
                        }
                        
                     }  //end of try
        
                     catch(Exception e1)
                     {
                       OMALogging.getInstance().write(1, "Exception :" + e1.getMessage()); 
                     }    
                  
                  
                  }               
                  
		       }  //End of if
		     
			}          
		   }	 		    
		   	
		    }
	 		// root is tested first, so a form with both root and pkcs set to true takes the root
	 		// import; pkcs comes next, and any other form is an ordinary alias import.
	 		if(root)
	 		{
	 			
	 			// On success the browser goes to CertimportWebPlugin, which lists the keystore
	 			// aliases.
	 			ImportCacerts importCert = new ImportCacerts(keyName,filePath);
	 			
	 			if(importCert.cacertEntry()) 
	 		   {
	 		   	
	 			    str = "./DataArea?plugin=security.X509.webplugins.CertimportWebPlugin" +
                         "&help=Certificate&app=oma";
		               response.sendRedirect(str+ "&vid="+omawputil.currentVID(request));
	 			    
	 		   }
	 			else
	 			{
	 			    // After a root failure the stored file is deleted, and the redirect carries
	 			    // importmode=root, which CertimpmessageWebPlugin turns into a root-mode
	 			    // failure message.
	 			    File f = new File(filePath);
	 			    f.delete();
	 			      try
	 	                {
	 	                    // If encoding throws, fileName goes into the URL unencoded; the same
	 	                    // holds for each later encode in this method.
	 	                    fileName = URLEncoder.encode(fileName, "UTF-8");
	 	                }
	 	                catch(Exception ex)
	 	                {
	 	                }
	 			    str = "./DataArea?plugin=security.X509.webplugins.CertimpmessageWebPlugin" + 
	                             "&status=" + "failure" + "&importmode=root" + "&alias=" + fileName; 
	 			    
	 			    str = str + "&help=Certificate&app=oma";
		             str = str + "&vid="+omawputil.currentVID(request);
			           omacsutil.appendToCmdLog(OMACSDef.OMA_CMDLOG_X509_IMPORT_FAILED,sUserName,"OMASERVER",sExtracmdlog,OMACSDef.OCSLOG_TYPE_ERROR);		
                         response.sendRedirect(str);		
	 			}	
	   		}
	 		else if(pkcs)
	 		{
	 			
	 			Certificates cert = new Certificates();
	            
	          	// Without keystore write access nothing is backed up or imported. The redirect
	          	// carries rdonly=true and mode=import, which CertoptionWebPlugin turns into a
	          	// WriteAccess denied element.
	          	if(!cert.checkKsAccess())
	          	{	
			           omacsutil.appendToCmdLog(OMACSDef.OMA_CMDLOG_X509_IMPORT_FAILED,sUserName,"OMASERVER",sExtracmdlog,OMACSDef.OCSLOG_TYPE_ERROR);	
	          		str = "./DataArea?plugin=security.X509.webplugins.CertoptionWebPlugin" +
                         "&rdonly=true&mode=import" + "&help=Certificate&app=oma";
		             response.sendRedirect(str+ "&vid="+omawputil.currentVID(request));
	          		return;
	          	}     
	                 	
                 // The backup has to come before uploadPKCS12 so that restoreBackedUpKeystore
                 // below can roll the keystore back when errID is nonzero.
                 cert.backupKeystore();
                 
                 OMALogging.getInstance().write(9, "uploadPKCS: filePath = " + filePath);
                 
                 // errID 0 means success; any other value is a failure code that is forwarded in
                 // the errid parameter.
                 int errID = cert.uploadPKCS12(filePath,passWord);
                 
                 
                 if(errID==0)
                 {
                          
                          status = 0;
                          omacsutil.appendToCmdLog(OMACSDef.OMA_CMDLOG_X509_IMPORT_SUCCESS,sUserName,"OMASERVER",sExtracmdlog,status);
                          
                        try
	                {
	                    fileName = URLEncoder.encode(fileName, "UTF-8");
	                }
	                catch(Exception ex)
	                {
	                }
                          
    	                str = "./DataArea?plugin=security.X509.webplugins.CertimpmessageWebPlugin" + 
    	                             "&status=" + "success" + "&alias=" + fileName; 
			             // Because errid is present even on success, CertimpmessageWebPlugin shows
			             // this as a pkcs-mode message with errorid 0, not the chain success
			             // message.
			             str += "&errid=" + errID + "&help=Certificate&app=oma";
			             str = str + "&vid="+omawputil.currentVID(request);

                         response.sendRedirect(str);
                 }
                 else
                 {
                        // The failure path restores the keystore, deletes the stored file and logs
                        // with status 1, where the success path passed 0.
                        cert.restoreBackedUpKeystore();
                        
                 	    File f = new File(filePath);
	 			        f.delete();

			        status = 1;
			        omacsutil.appendToCmdLog(OMACSDef.OMA_CMDLOG_X509_IMPORT_FAILED,sUserName,"OMASERVER",sExtracmdlog,status);	
			        
			        try
	 		        {
	 	                    fileName = URLEncoder.encode(fileName, "UTF-8");
	 		        }
	 	                catch(Exception ex)
	 	                {
	 	                }
			                	
                 	
	 			      str = "./DataArea?plugin=security.X509.webplugins.CertimpmessageWebPlugin" + 
	                             "&status=" + "failure" + "&alias=" + fileName; 
			             str = str + "&errid=" + errID + "&help=Certificate&app=oma";
		                 str = str + "&vid="+omawputil.currentVID(request);

                       response.sendRedirect(str);

                 }	
	 		}
	 		else
	 		{
	          	Certificates cert = new Certificates();   
	          	if(!cert.checkKsAccess())
	          	{
			           omacsutil.appendToCmdLog(OMACSDef.OMA_CMDLOG_X509_IMPORT_FAILED,sUserName,"OMASERVER",sExtracmdlog,OMACSDef.OCSLOG_TYPE_ERROR);			    	
	          		str = "./DataArea?plugin=security.X509.webplugins.CertoptionWebPlugin" +
                         "&rdonly=true&mode=import" + "&help=Certificate&app=oma";
		             response.sendRedirect(str+ "&vid="+omawputil.currentVID(request));
	          		return;
	          	} 		
	 		
			    // This uses the same backup-then-import order as the PKCS#12 branch, with the
			    // alias field and the two Y options as arguments.
			    cert.backupKeystore();
			    if (cert.doImportCertificate(aliasName,filePath, useCaCertificate, importNottrusted)) {
			        status = 0;
			        omacsutil.appendToCmdLog(OMACSDef.OMA_CMDLOG_X509_IMPORT_SUCCESS,sUserName,"OMASERVER",sExtracmdlog,status);
			        
			        try
	 		        {
			                fileName = URLEncoder.encode(fileName, "UTF-8");
			        }
	 	                catch(Exception ex)
	 	                {
	 	                }
			        // Success here has no errid, so CertimpmessageWebPlugin renders status 1 in
			        // chain mode, with aliaspresent set to 1 because alias is in the URL.
			        str = "./DataArea?plugin=security.X509.webplugins.CertimpmessageWebPlugin" + 
    	                             "&status=" + "success" + "&alias=" + fileName; 
			        str = str + "&help=Certificate&app=oma";
		                str = str + "&vid="+omawputil.currentVID(request);

                    response.sendRedirect(str);
			    } else {       //if uploading fails the backedup keystore will be restored
			    	    cert.restoreBackedUpKeystore();
			    	    File f = new File(filePath);
	 			        f.delete();
                    status = 1;
			           omacsutil.appendToCmdLog(OMACSDef.OMA_CMDLOG_X509_IMPORT_FAILED,sUserName,"OMASERVER",sExtracmdlog,status);	
	 			          
	 			          try
	 		              {
	 			        fileName = URLEncoder.encode(fileName, "UTF-8");
	 	                }
	 	                catch(Exception ex)
	 	                {
	 	                }
	 			          
			        str = "./DataArea?plugin=security.X509.webplugins.CertimpmessageWebPlugin" + 
	 		                     "&status=" + "failure" + "&alias=" + fileName; 
			        str = str + "&help=Certificate&app=oma";

                     str = str + "&vid="+omawputil.currentVID(request);
                     response.sendRedirect(str);
                     
                     }	 
			    }	 			    
	    	}
			catch(Exception exception)
			{
			        // Any exception from parsing, storing or importing is logged as an import
			        // failure and answered with the failure.xsl page instead of a redirect.
			        omacsutil.appendToCmdLog(OMACSDef.OMA_CMDLOG_X509_IMPORT_FAILED,sUserName,"OMASERVER",sExtracmdlog,OMACSDef.OCSLOG_TYPE_ERROR);
			        OMALogging.getInstance().write(1, exception.toString());
				  omaservletutil.processOEMInfo(request, response, getLocale(request,response),
		                getContentHeader(), getDocumentBase(request, response), omauserpreferences,
         				"failure.xsl" );
				  return;
	  		}
      }
			catch(Exception exception)
			{
			    // This handler catches exceptions from the rights check, including the IOException
			    // rethrown there, and exceptions thrown inside the inner handler.
			    omacsutil.appendToCmdLog(OMACSDef.OMA_CMDLOG_X509_IMPORT_FAILED,sUserName,"OMASERVER",sExtracmdlog,OMACSDef.OCSLOG_TYPE_ERROR);
			    OMALogging.getInstance().write(1, exception.toString());
				  omaservletutil.processOEMInfo(request, response, getLocale(request,response),
		                getContentHeader(), getDocumentBase(request, response), omauserpreferences,
     				"failure.xsl" );
				return;
      }
   } //End of dopost

   /**************************************
   * get servlet information
   **************************************/
    public String getServletInfo()
    {
		return "UploadCertServlet";
    }
}
