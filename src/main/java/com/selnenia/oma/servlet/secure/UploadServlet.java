/*
 * Receives multipart file uploads into a per-session directory and answers the browser's polling
 * about an upload's progress. A GET with a loadcheck parameter gets a script page that reloads
 * itself every second, calls uploadCompleted in the parent window, or sends the parent to the
 * failure page. Every other request goes through a rights check, parsing, an optional move into a
 * sub directory and a redirect. Both paths share session attributes: UploadInProgress names the
 * directory being written, UploadLastModified and UploadLastModifiedCount track idle polls, and
 * UploadFailedCode carries an upload error to the poller.
 */
package com.selnenia.oma.servlet.secure;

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
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet to upload the a file from client to server.
 */
public class UploadServlet extends OMASecureServlet {
	/** Max upload file size allowed in bytes */
	private static int maxUploadSize = 536870912; // 512 MB in bytes
	
	/**
	 * Process the upload data.
	 */
	@Override
	public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException  {
		OMAWPUtil		wpUtil      = new OMAWPUtil();
		OMACSUtil		cs          = new OMACSUtil();
		// filePath becomes the ufile value of the final redirect. It is the bare file name, or
		// dir/name when a sub directory is used, and it stays empty when no file is received.
		String			filePath 	= "";
		String          uploadPath  = null;
		Object			sValue 		= null;
		String			fileName	= "";
		String			dir 		= "";
		String			redir		= "";
		String			subject		= null;
        String			desc		= null;
		// getSession(false) never creates a session, so session may be null here; userPrefs is
		// only used for the no-access page.
		HttpSession session = req.getSession(false);
        OMAUserPreferences userPrefs = null;
        OMAServletUtil servUtil = new OMAServletUtil();
        if(session != null){
			userPrefs = (OMAUserPreferences)session.getAttribute("Preferences");
        }

		// Any exception in this polling block, including one from a null session, is swallowed,
		// and the request then continues into the upload handling below.
		try {
			String requestType = req.getMethod();  // GET or POST
			OMALogging.getInstance().write(9, "UploadServlet:doPost method:" + requestType);
			if( requestType.equalsIgnoreCase( "GET") ){
				OMALogging.getInstance().write(9, "UploadServlet:doPost method: inside GET method");
				// can be ajax request
				String filename = req.getParameter("loadcheck");
				// Only a GET that carries loadcheck is a progress poll; its value is the name of
				// the file watched inside the directory stored under UploadInProgress.
				if( filename != null ){
					res.setContentType("text/html");
					PrintWriter out = res.getWriter();
					out.println("<html><head><script>");
					String uploadDir = (String) session.getAttribute("UploadInProgress");
					// With no upload in progress the page carries no reload script, so the browser
					// stops polling.
					if( uploadDir == null ){
						OMALogging.getInstance().write(7, "UploadServlet.doPost: no upload in progress");
					} else {
                        //check if done
						boolean done = false;
						File target  = new File( uploadDir + File.separator + filename);
						// The first poll only records the target's timestamp and starts the idle
						// count at zero. File.lastModified returns 0 for a file that does not
						// exist yet, so that value can be stored too.
						Long UploadLastModified = (Long) session.getAttribute("UploadLastModified");
						if( UploadLastModified == null ){
							OMALogging.getInstance().write(7, "UploadServlet.doPost: storing new upload values");
							session.setAttribute("UploadLastModified", new Long( target.lastModified() ));
							session.setAttribute("UploadLastModifiedCount",new Integer(0));
						} else {
							//get last modified time stamp of target
							long targetModified = target.lastModified();
							
                            // A failure code left by the upload request ends polling at once,
                            // before any timestamps are compared.
                            if( session.getAttribute("UploadFailedCode") != null ){
                                done = true;
                            }else{
                                // A changed timestamp means data is still arriving, so the idle
                                // count is dropped and restarts on the next unchanged poll.
                                if( UploadLastModified.longValue() != targetModified ){
                                    OMALogging.getInstance().write(7, "UploadServlet.doPost: last upload " + targetModified + " for " + target.getAbsolutePath() );
                                    session.setAttribute("UploadLastModified", new Long( targetModified ));
                                    session.removeAttribute("UploadLastModifiedCount");
                                }else{
                                    // Example of idle counting: the first unchanged poll sets 0,
                                    // polls that see 0 through 30 raise it to 31, and the next
                                    // poll sees 31 > 30 and finishes. That is about 33 unchanged
                                    // polls at one reload per second.
                                    Integer UploadLastModifiedCount = (Integer) session.getAttribute("UploadLastModifiedCount");
                                    if( UploadLastModifiedCount == null ){
                                        session.setAttribute("UploadLastModifiedCount",new Integer(0));
                                    } else if( UploadLastModifiedCount.intValue() > 30 ){
                                        OMALogging.getInstance().write(7, "UploadServlet.doPost: idle for 30 tries.  Consider it done!");
                                        done = true;  // enough is enough
                                    } else {
                                        OMALogging.getInstance().write(7, "UploadServlet.doPost: idle for " + UploadLastModifiedCount.intValue() + " tries." );
                                        session.setAttribute("UploadLastModifiedCount",new Integer(UploadLastModifiedCount.intValue() + 1) );
                                    }
                                }
                            }
						}
						
						// Finishing clears the tracking attributes, so a later upload in the same
						// session starts polling fresh.
						if( done ){
                            if( session.getAttribute("UploadFailedCode") != null ){
								out.println("parent.location.href='./DataArea?plugin=com.selnenia.oma.webplugins.GeneralFailureWebPlugin&reason=" + (String) session.getAttribute("UploadFailedCode") + "&caller=email" + "'");
                            } else {
                                out.println("parent.uploadCompleted ();");
                            }
							session.removeAttribute("UploadLastModified");
							session.removeAttribute("UploadLastModifiedCount");
							session.removeAttribute("UploadFailedCode");							
						}
						else {
							// REISSUE RELOAD REQUEST AFTER ANOTHER SECOND
							out.println("window.setTimeout (_reload, 1000);");
							// reload(true) makes each further poll go back to the server with the
							// same loadcheck query.
							out.println("function _reload () { document.location.reload (true); }");
						}
					}
					
					//leave with empty response
					out.println("</script></head><body></body></html>");
					out.close();
					return;
				}
			}
		}
		catch (Exception e) { /* do nothing */ }

		// Upload handling: non-GET requests, GETs without loadcheck, and polls that threw an
		// exception all end up here.
		try {
			boolean toBeUploaded = true;
			res.setContentType("text/html");
			
			// The upload path is built from the session id, so each session writes into its own
			// temporary directory.
			uploadPath = cs.getOMAUploadPath( session.getId() );
			
            //remove any existing attribute
            session.removeAttribute("UploadLastModified");
            // State left from an earlier upload is cleared first, so a stale UploadFailedCode
            // cannot end the new upload's polling early.
            session.removeAttribute("UploadLastModifiedCount");
            session.removeAttribute("UploadFailedCode");
			// UploadInProgress lets concurrent loadcheck polls find this directory; the finally
			// block removes it when this request ends.
			session.setAttribute( "UploadInProgress", uploadPath); //to track stalled uploads

            // check for user permission, before the upload writes the file
			try {
		        // Power-user rights are checked before parsing, so a refused request writes
		        // nothing to disk.
		        boolean userValid = wpUtil.checkUserRights( req, OMACSDef.OMA_USER_RIGHTS_POWERUSER);

		        if( !userValid) {
					servUtil.processOEMInfo( req, res, this.getLocale(req,res), getContentHeader(), getDocumentBase( req, res ), userPrefs, "noaccess.xsl" );
				    return;
		        }
	            } catch( IOException ex ) {
				    // An IOException from the rights check ends the request without writing a
				    // response.
				    return;
	        }

			// do upload and return vector of all fields, including file
			Hashtable formFields = OMSAMultiPartParser.parseMultipartFormdata( req, uploadPath, maxUploadSize, "utf-8" );

			// formFields maps each field name to a Vector of values; file parts come back as
			// OMSAFileUpload objects whose data the parser has stored under uploadPath, with
			// maxUploadSize passed as the limit. Hashtable enumeration does not follow form order,
			// so a dir value is applied only to a file entry reached after the dir field.
			Enumeration en = formFields.keys();

			// Loop through hash table and do parsing.
			while (en.hasMoreElements()) {
				String sName  = (String) en.nextElement();
				Vector allData = (Vector) formFields.get( sName );

				for (int i=0; i < allData.size(); i++) {
					sValue = allData.elementAt(i);

					// Text fields are recorded on each pass and then skipped by the continue
					// below; only file entries go on to the move logic.
					if( sName.equalsIgnoreCase( "redirectURL" ) )
						redir = (String)sValue;

					if( sName.equalsIgnoreCase( "subject" ) )
						subject = (String)sValue;

					if( sName.equalsIgnoreCase( "desc" ) )
						desc = (String)sValue;

					if( sName.equalsIgnoreCase( "dir" ) )
						dir = (String)sValue;

					if (sValue instanceof OMSAFileUpload) {
						String remotePath = ((OMSAFileUpload)sValue).getOMARemoteFilePath();
						OMALogging.getInstance().write(9, "sValue Name : " + remotePath);
						// skip entries without a client file name
						if (remotePath == null)
							continue;
						fileName = remotePath;
					}else
						continue;

					// Only the last path segment of the client name is kept: "C:\docs\a.txt" and
					// "/home/u/a.txt" both become "a.txt". A bare "a.txt" stays whole, because
					// lastIndexOf returns -1 and substring(0) keeps everything.
					int lPos = fileName.lastIndexOf( "\\" );

					if (lPos != -1)	//handle windows file path
						fileName = fileName.substring( lPos + 1 ) ;
					else  // handle linux file path
					{
						lPos = fileName.lastIndexOf( "/" );
                        fileName = fileName.substring( lPos + 1 ) ;
					}
					OMALogging.getInstance().write(9, "fileName : " + fileName);

					//handle sub dir
                    if( dir.length() != 0 ){
                        try {
						// The destination lies under the shared upload root rather than the
						// per-session directory, and dir and the file name are validated against
						// that root before anything is created or moved.
						String destination_path = cs.getOMAUploadPath() + "/" + dir;	//e.g. destination dir on the server
						if( !cs.isValidUploadFilePath(cs.getOMAUploadPath(), dir, fileName ) )
						{
							// A rejected path stores SecurityViolation, logs the request,
							// invalidates the session and redirects to the failure page.
							String errCode = "SecurityViolation";
		            		session.setAttribute("UploadFailedCode", errCode );
		            		OMALogging.getInstance().write(1, "UploadServlet.doPost: Invalidating the session due to Security Violation ");
		            		cs.logSecurityViolation(req);
		            		//Invalidate the session
		            		session.invalidate();
		            		res.sendRedirect("./DataArea?plugin=com.selnenia.oma.webplugins.GeneralFailureWebPlugin&reason=" + errCode + "&caller=email" + "&vid=" + wpUtil.currentVID(req) );
		            		return;
		            	}

						// create sub dir if necessary
	                    File dir_file = new File( destination_path );
	                	if( !dir_file.mkdirs()) {
	                		/* this is not an error; the dir may already exist */
	                    }

	                    // source is where the parser left the file, and dest is its place in the
	                    // sub directory.
	                    File source = new File( uploadPath + "/" + fileName );		//source file path on the server
	                    File dest   = new File( destination_path + "/" + fileName ); //dest file path on the server

                        //rename if file exist AND not empty
                        if( dest.exists() && dest.length() > 0) {
                            // An existing non-empty file is replaced. The old copy is deleted
                            // first, since File.renameTo may fail on an existing target, and the
                            // per-session directory is removed once it is empty.
                            dest.delete();
                            source.renameTo( dest );
                            source.delete();
	                    	  if ((new File(uploadPath)).list().length == 0) {
                        	    (new File(uploadPath)).delete();
	                          }
                        }else if (dest.length() == 0) {
                            // File.length() is also 0 for a missing file, so this branch covers
                            // both an absent and an empty destination. A failed rename is only
                            // logged, and the file stays in the session directory.
                            if (source.renameTo( dest ) == false)
							
							   OMALogging.getInstance().write(9, "UploadServlet : Rename from: " + source.getCanonicalPath() + " to: " + dest.getCanonicalPath() + " Failed\n");
							  else
								if( (new File(uploadPath)).list().length == 0) {
                        	       (new File(uploadPath)).delete();}
                        }
                        // The reported path is relative to the upload root, for example dir "docs"
                        // and file "a.txt" give "docs/a.txt".
                        filePath = dir + "/" + fileName;
						OMALogging.getInstance().write(9, "filePath : " + filePath);
                        } catch( Exception e ) { OMALogging.getInstance().write(1, "UploadServlet.doPost: " + e.toString()); }
                    } else {
                        filePath = fileName;
                    }
					// Any file entry with a client name, even one whose move threw and was only
					// logged, marks the request as a file upload and skips the LUPKG branch.
					toBeUploaded = false;           // done!
				} // for
			} // while
			
			// When no file was received, the first non-null LUPKG field selects a package
			// verification redirect instead.
			if( toBeUploaded ){
				  String luPackage = null;
				  en = formFields.keys();
				  // Loop through hash table and do parsing.
				  while (luPackage == null && en.hasMoreElements()) {
        			String sName  = (String) en.nextElement();
        			Vector allData = (Vector) formFields.get( sName );
        			for (int i=0; i < allData.size(); i++) {
					   sValue = allData.elementAt(i);
					   if( sName.equalsIgnoreCase( "LUPKG" ) && sValue != null ){
						 luPackage = (String)sValue;
						 break;
					   }
					}
				   }

				String plugin = "None";
				String cts = "";
				if( luPackage != null ){
					// Each loop pass consumes three tokens: "A/XPkg/f" yields plugin "A",
					// luPackage "XPkg/f" and cts "X". A token count that is not a multiple of
					// three, or a package name without "Pkg", throws and ends in the outer catch.
					StringTokenizer st = new StringTokenizer( luPackage, "/" );
					while(st.hasMoreTokens()) {
						plugin = st.nextToken();
						String pkgName = st.nextToken();
						luPackage = pkgName + "/" + st.nextToken();
						cts = pkgName.substring(0, pkgName.indexOf( "Pkg" ) );
					}	
				  
				  String URL = "./DataArea?plugin=com.selnenia.lu.webplugins.LUVerifyWebPlugin" +
				  		"&cts=" + cts + 
				  		 "&Device=" + plugin  + 
				  		 "&help=" + cts + "Verify" +
				  		 "&ufile=" + luPackage;
				  
				  res.sendRedirect( URL + "&vid=" + wpUtil.currentVID(req) );	
				  return;
				}
			}
            // subject and desc are kept in the session as emailsubject and emailmessage; a failure
            // while storing them is ignored.
            try{
            	// store session information 
        	 	if( null!= subject )
        	 		session.setAttribute("emailsubject", subject);
        	 	if( null != desc )
        	 		session.setAttribute("emailmessage", desc);	
        		
            }catch(Exception e){
            	// ignore
            	
            }
			// redir is extended with "&", so it has to carry a query string already. When no file
			// was moved, filePath is empty and ufile is sent blank.
			res.sendRedirect( redir + "&ufile=" + filePath + "&vid=" + wpUtil.currentVID(req) );
        } catch( Exception e ) {
            // errCode stays empty unless the exception text matches one of the two known messages,
            // so other failures reach the failure page with an empty reason.
            String errCode = "";

            // get the stack trace
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            // And show it
            OMALogging.getInstance().write(1, "UploadServlet.doPost: "+ sw.toString());

            OMALogging.getInstance().write(9, "UploadServlet.doPost: Cleaning input request" );
            if (e.toString().indexOf( "Content length exceeds maximum" ) != -1) {
                errCode = "UploadFileSizeExceedsLimit";
            }

            if (e.toString().indexOf( " There is not enough space on the disk" ) != -1) {
                errCode = "NotEnoughSpaceForUpload";
            }
            
            // With a live session the code is stored, where a concurrent loadcheck poll also sees
            // it, and the browser is redirected; without a session the reply is a 403.
            if( req.getSession(false) != null ){	
            session.setAttribute("UploadFailedCode", new String( errCode ));
        	res.sendRedirect("./DataArea?plugin=com.selnenia.oma.webplugins.GeneralFailureWebPlugin&reason=" + (String) session.getAttribute("UploadFailedCode") + "&caller=email" + "&vid=" + wpUtil.currentVID( req ));            
            }
            else{
            	OMALogging.getInstance().write(9,"UploadServlet.doPost: Responding with Forbidden error!");
            	res.sendError(HttpServletResponse.SC_FORBIDDEN, "Request resource is forbidden due to Security Voilation.");
            }
            // The rest of the request body is read to its end and discarded after the response has
            // been chosen.
            InputStream is = req.getInputStream();
            byte[] buf = new byte[64*1024];
            int readbytes = 0;

            //consume all form data
            while( (readbytes = is.read(buf) ) != -1){
                  //just consume all data!!
            }
            
            //clean up the temporary upload directory
			File upload = new File( cs.getOMAUploadPath( session.getId() ) );
			// Only plain files are deleted from the per-session directory. Deleting the directory
			// works only once it is empty, so a remaining sub directory keeps it in place.
			if( upload.exists() ) {
				String list[] = upload.list();					
				for( int i = 0; i < list.length; i++) {
					File target = new File( upload + File.separator + list[i] );
					if( target.exists() && !target.isDirectory() ) {
						target.delete();
					}
				}
				upload.delete();
			}

            // All Done, clean up
        } finally {
            // Runs on every exit, including the early returns, so later polls no longer find an
            // upload in progress.
            session.removeAttribute("UploadInProgress");
        }
	} // end of doPost()
	
	/**
	 * delegates to doPost
	 */
	public void doGet( HttpServletRequest req, HttpServletResponse res )
		throws ServletException, IOException {
		// GET requests, loadcheck polls among them, go through doPost, which checks the request
		// method itself.
		doPost( req, res );
	}
	/**
	 * return server info
	 */
	@Override
	public String getServletInfo() {
		return( "UploadServlet" );
	}

} // UploadServlet
