package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAServletUtil;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * DownloadServlet is a secure servlet that sends a file
 * from the server to the client as an attachment.
 */

public class DownloadServlet extends OMASecureServlet {

    /**
     * Default constructor
     */
    public DownloadServlet() {
        super();
    }

    /**
     * Response GET request by sending the requested file as an attachment
     *
     * @param req Servlet request 
     * @param resp Servlet response 
     */
    public void doGet (HttpServletRequest req,
               HttpServletResponse resp)
        throws IOException, ServletException {
        HttpSession sess = req.getSession(false);
        OMAUserPreferences pref = null;
        OMAWPUtil util = new OMAWPUtil();
        if(sess != null) {
            pref = (OMAUserPreferences)sess.getAttribute("Preferences");
        }
        try {      
            // Callers who fail the power-user check get the noaccess page and no file.
            if (!util.checkUserRights(req, OMACSDef.OMA_USER_RIGHTS_POWERUSER)) {
                new OMAServletUtil().processOEMInfo(req, resp,
                             getLocale(req, resp), getContentHeader(),
                             getDocumentBase(req, resp),
                             pref, "noaccess.xsl");
                return;
            }
        } catch(IOException e) {
            // an I/O failure here stops the download
            return;
        }
        String file = req.getParameter("file");
        File fileRef;

        if(null != file) {
            // clearCRLF can return null, which is answered with 403.
            file = OMACSUtil.clearCRLF(file);
            if(null == file) {
                OMAWPUtil.sendError(resp, HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            fileRef = new File(file);

            // Admins may download any path. Everyone else is held to the web server temp folder.
            if(false == util.checkUserRights(req, OMACSDef.OMA_USER_RIGHTS_ADMIN)) {
                //check to see that file is under the tomcat temp folder,
                //i.e. its canonical path starts with that of <webserver>/apache-tomcat/temp
                String filePath = fileRef.getCanonicalPath();
                // Both paths are canonical, so '..' steps and symlinks are resolved before the
                // compare. The trailing separator keeps a sibling such as temp2 from matching
                // temp.
                String validPath = new File(OMACSUtil.getInstance().getWebServerTempDirPath()).getCanonicalPath()+File.separator;

                OMALogging.getInstance().write(9, "DownloadServlet : Canonical path :"+filePath);
                if (!filePath.startsWith(validPath)) {
                     OMALogging.getInstance().write(9, "DownloadServlet : access denied to file :"+file);
                     return;
                }
            }

            FileInputStream fis = null;
            String fileName = "";
            int slashPos = 0;

            try {
                //get the file name
                if((slashPos = file.lastIndexOf("/")) == -1) {
                    slashPos = file.lastIndexOf("\\"); // try windows
                }
            } catch (NullPointerException npe) {
                // ignore lastIndexOf is being called with supplied argument being null
            }

            if(slashPos == -1) {
                fileName = file; // just the file name
            } else {
                fileName = file.substring(slashPos + 1);
            }

            //set the mime type and the attachment headers
            resp.setContentType(this.getServletContext().getMimeType(file));
            resp.setHeader("Content-Disposition", "attachment; filename=\""+fileName+"\";");
            resp.setContentLength((int)fileRef.length());

            ServletOutputStream out = resp.getOutputStream();

            try {
                int i = 0;
                fis = new FileInputStream(file);
                while( (i = fis.read()) != -1) {
                    out.write(i);
                }
            } catch(Exception e) {
                OMALogging.getInstance().write(1,e.toString());
            } finally {
                // Output and input are closed in separate try blocks, so a failure closing one
                // still lets the other close.
                try {
                    out.flush();
                    out.close();
                } catch(Exception e) {
                    OMALogging.getInstance().write(1,"DownloadServlet :Exception :"+e.getMessage());
                }

                try {
                    if(null != fis) {
                        fis.close();
                    }
                } catch(Exception e) {
                    OMALogging.getInstance().write(1,"DownloadServlet :Exception :"+e.getMessage());
                }
            } //end finally
        } else {
            OMAWPUtil.sendError(resp, HttpServletResponse.SC_NOT_FOUND);
            return;
        }
    }
}
