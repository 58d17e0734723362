/*
 * Handles GET requests by checking the "file" parameter against a fixed list of allowed names,
 * then resolving a localized help document path and answering with a temporary redirect to it. The
 * "file" and optional "app" values pass through clearCRLF first, as does the resolved path. A null
 * result from any of these checks, or a name not on the list, ends in 403. A missing file, or a
 * path that resolves back to the requested name, ends in 404.
 */
package com.selnenia.oma.servlet.unsecure;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMAHttpServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet handles HTTP GET requests with the parameters file and app.
 * It validates the requested file and redirects to the help file localized
 * for the browser session.
 */

public class HelpViewer extends OMAHttpServlet
{


   public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException,java.io.IOException
   {
     ServletOutputStream out = res.getOutputStream();

	 String file = req.getParameter("file");
	 String application = "";
	 	
     if (null != file) {
		// A null result from clearCRLF is treated as rejected input and answered with 403 before
		// any lookup.
		file = OMACSUtil.clearCRLF(file);
		if (null == file) {
			OMAWPUtil.sendError(res,HttpServletResponse.SC_FORBIDDEN);
			return;
		}
	
		// The match is exact and case-sensitive, so "Helpcont.html" gets 403.
		if(isAllowedFile(file)==false)	{
			OMALogging.getInstance().write(1,"OMA HelpViewer - Security Voilation, Invalid File Access:" + file);
			OMAWPUtil.sendError(res,HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		application = req.getParameter("app");
		// A missing app parameter becomes the empty string, so getHelpDocPath never gets a null
		// application.
		if (application == null)
			application = "";
		else {
			application = OMACSUtil.clearCRLF(application);
			if (null == application) {
				OMAWPUtil.sendError(res,HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}
		String helpFile = new OMACSUtil().getHelpDocPath(getLocale(req,res),application,file);
		OMALogging.getInstance().write(1,"OMA HelpViewer - file:" + helpFile);

		// A resolved path equal to the requested name, ignoring case, means no help document was
		// mapped, so 404 is sent instead of a redirect.
		if(helpFile.equalsIgnoreCase(file))
		{
			OMALogging.getInstance().write(1,"OMA HelpViewer Error: Non-help url has been passed:" + file);
			OMAWPUtil.sendError(res,HttpServletResponse.SC_NOT_FOUND);
		}
		else
		{
				// The resolved path is checked again because it is written into the Location
				// header.
				helpFile = OMACSUtil.clearCRLF(helpFile);
				if (null == helpFile) {
					OMAWPUtil.sendError(res,HttpServletResponse.SC_FORBIDDEN);
					return;
				}

                ServletContext sc = getServletContext();
				res.setContentType(sc.getMimeType(helpFile));
                // The 302 status and Location header are set by hand rather than through
                // sendRedirect.
                res.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
                res.setHeader("Location", helpFile);
		}			
	}
	else {
		OMAWPUtil.sendError(res,HttpServletResponse.SC_NOT_FOUND);
	}		
   }
    
	/**
	 * Linear search over the three names, returning false when none matches.
	 */
	private boolean isAllowedFile(String file)
	{
		boolean isFound = false;
		final String files[] = {"helpcont.html", "Redirect", "login"};
		for(int i=0;i<files.length;i++)
		{
			if (file.equals(files[i])) {
				isFound = true;
				break;
			}
		}
		return isFound;
	}
}
