/*
 * Forms a base class that gates every request before handing it to the parent service method. It
 * first runs an NTLM or SSO handshake when there is no session yet or one is in progress, and
 * stops if that step returns no HttpSession. It then gets a session from loginUser and sends
 * clients without one to a redirect. Next it checks the session's UserRights bitmask against the
 * rights this instance needs for GET or POST, plus a VID check when the session holds "isVid".
 * Requests that fail get the noaccess page instead. Because service is final, subclasses choose
 * their required rights only through the constructor arguments or the two public fields.
 */
package com.selnenia.oma.servlet.common;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMANtlmAuthenticate;
import com.selnenia.oma.common.OMAUserPreferences;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

abstract public class OMASecureServlet extends OMAHttpServlet
{
    /**
     * By default GET needs the user rights bits and POST the power-user bits. Each value is
     * treated as a mask that must be fully present in the session's rights.
     */
    public int doGetRights = OMACSDef.OMA_USER_RIGHTS_USER;
    public int doPostRights = OMACSDef.OMA_USER_RIGHTS_POWERUSER;
    
    public OMASecureServlet ()
    {
    }
    
    public OMASecureServlet (int doGetRights, int doPostRights)
    {
        this.doGetRights = doGetRights;
        this.doPostRights = doPostRights;
    }
    
    /**
     *
     * @param req the request to process
     * @param res the client response
     */
    @Override
    public final void service( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {
    	Object tempSession = null;
    	
    	OMALogging.getInstance().write(9,"OMASecureServlet.service, session=" + req.getSession(false));
    	// Only whether an Authorization header exists is logged, never its value.
    	OMALogging.getInstance().write(9,"OMASecureServlet.service, NTLM auth: " + (req.getHeader("Authorization") == null ? "null" : "[hidden]"));
    	OMALogging.getInstance().write(9,"OMASecureServlet.service, method: " + req.getMethod());
    	
        // getSession(false) never creates a session, so this checks for an existing one.
        if (req.getSession(false) == null)	// no session yet - perform ntlm auth if necessary
        {
        	// Check if the client is requesting NTLM authentication
            if ( OMANtlmAuthenticate.isAuthenticationNtlm(req))
            {
              // Anything other than an HttpSession ends the request here, before login or the
              // rights checks.
              tempSession = processNtlmLogin(req, res);
              OMALogging.getInstance().write(9,"OMASecureServlet.service, after processNtlmLogin, object=" + tempSession);
              
              // if tempSession is not a HttpSession object, then return	 
              if ( ! (tempSession instanceof HttpSession) )
            	  	return;
              
            }
        }
        else	// we have a session
        {
        	if (req.getSession(false) != null)
            {
				// are we in the middle of SSO?
				OMALogging.getInstance().write(9,"OMASecureServlet.service, tempSession=" + OMANtlmAuthenticate.getSSOInProgessState(req.getSession(false)));
				
				// If SSO is in Progress, then process as NTLM handshake 
				if (OMANtlmAuthenticate.isSSOInProgress(req))
				{
					tempSession = processNtlmLogin(req,res);				
		        	OMALogging.getInstance().write(9,"In OMASecureServlet.service, after processNtlmLogin, object=" + tempSession);
		              
		        	// if tempSession is not a HttpSession object, then return	 
		            if ( ! (tempSession instanceof HttpSession) )
		            	  return;
		            
				}
				else if (OMANtlmAuthenticate.performSSOHandshake(req))
				{
					OMALogging.getInstance().write(9,"OMASecureServlet.service, performing SSO handshake in order to access posted params from form.");
						
					if ( req.getContentType().startsWith("multipart/form-data") && 0 < req.getContentLength() )
					{
						OMALogging.getInstance().write(9,"OMASecureServlet.service, multipart/form with content");
						OMALogging.getInstance().write(9,"OMASecureServlet.service, contentLength=" + req.getContentLength());
						req.getInputStream();
					}
						
					// now handle the authentication
					tempSession = processNtlmHandShakeOnly(req, res);
					OMALogging.getInstance().write(9,"In OMASecureServlet.service, after processNtlmHandShakeOnly, object=" + tempSession);
						
					// if tempSession is not a HttpSession object, then return	 
					if ( ! (tempSession instanceof HttpSession) )
						return;
				}
            }
        }    
        
        if (req.getContentType() != null)
        {
         if ( req.getContentType().startsWith("multipart/form-data") && 0 < req.getContentLength() )
         {
          OMALogging.getInstance().write(9,"OMASecureServlet.service, multipart/form with content");
          OMALogging.getInstance().write(9,"OMASecureServlet.service, contentLength=" + req.getContentLength());
          req.getInputStream();
         }
        }
       
        
        
        
        int rights = 0;
        // A null session means the user is not logged in; every path in that branch returns.
        HttpSession session = loginUser( req, res );
        OMACSUtil obj = new OMACSUtil();
        
        if (session == null)
        {
        	String redirect = req.getParameter("nbflag"); 
            
            if(null == redirect )
            	redirect= "false";
        
            // Only an nbflag of exactly "true" gets an empty 302 to invalid.html. Any other value,
            // or none, goes to the login page.
            if(redirect.compareTo("true")!= 0  )
            { 
            	 redirectToLoginPage(req, res);
                return;
                 
            }else{
            	
	            res.setContentLength(0);
	            res.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
	            
	            // Redirect to the invalid target page
	            res.setHeader("Location", obj.getDocPath(getLocale(req, res),
	                    "oma", "invalid.html"));
	
	            return;
            }
        }
        // With no UserRights attribute, rights stays 0, which passes only a check whose required
        // mask is 0.
        Integer intUserRights = (Integer)session.getAttribute("UserRights");
        
        if( null != intUserRights ){
        	rights = intUserRights;
        }
        
        
        OMAUserPreferences pref = (OMAUserPreferences) session.getAttribute("Preferences");
        String servletName = this.getClass().getName();
        String helpServlet = "com.selnenia.oma.servlet.secure.OMSAHelpServlet";
        // The help servlet, matched by class name ignoring case, is sent straight to doPost when
        // rights equal the user value exactly, without the POST rights test.
        if( servletName.equalsIgnoreCase(helpServlet) )
        {
        	if( OMACSDef.OMA_USER_RIGHTS_USER == rights )
        	{
        		// user accessing Help
        		OMALogging.getInstance().write(9,"User accessing Help Page.");
        		doPost(req,res);
        		return;
        	}
        }
        
        // A non-null "isVid" marks a session whose requests must carry a valid VID, checked before
        // dispatch.
        Integer isvid = (Integer)session.getAttribute("isVid");
                
        // The test needs every required bit: rights 0b110 with required 0b010 gives 0b010 and
        // passes, while rights 0b100 gives 0 and fails.
        if (req.getMethod().equals("GET") && (rights & doGetRights) == doGetRights)
        {
           if(isvid != null) {
               if ( true != OMAWPUtil.verifyVID(req) ) {
               	 	OMAWPUtil.sendError(res, javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
               	 	return;
               }
               super.service(req, res);
           }
           else{
               super.service(req, res);
           }
        }
        else
        if (req.getMethod().equals("POST") && (rights & doPostRights) == doPostRights)
        {
            if(isvid != null) {
                if ( true != OMAWPUtil.verifyVID(req) ) {
                   	 	OMAWPUtil.sendError(res, javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
                   	 	return;
                }
                super.service(req, res);
            }
            else{
                super.service(req, res);
            }
        }
        else    // error
        {
           // When the session has no Preferences, nothing is written to the response.
           if(pref != null) {
                OMAServletUtil servletUtil = new OMAServletUtil();
                servletUtil.processOEMInfo( req,
                                            res,
                                            getLocale(req, res), // locale
                                            getContentHeader(), // content-type
                                            getDocumentBase(req, res), // xsl
                                            pref,
                                            "noaccess.xsl" );  // output
           }
        }
    }


    /**
     * Returns a short description of the servlet.
     * @return string descript
     */
    public String getServletInfo()
    {
        return "OMASecureServlet";
    }
}
