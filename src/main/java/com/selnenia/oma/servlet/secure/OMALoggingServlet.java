package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMASecureServlet;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that allows a remote client to view and alter the server's logging behavior.
 * Also can be used to log messages from the client.
 * 
 */
public class OMALoggingServlet extends OMASecureServlet
{
    
    /**
     * Implements the doGet method. doGet will call doPost.
     * @param request - This is the HttpServletRequest object that was passed into this servlet.
     * @param response - This is the HttpServletResponse object that was passed into this servlet.
     */    
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doPost(request, response);
    }

    /**
     * Implements the doPost method. 
     * @param request - This is the HttpServletRequest object that was passed into this servlet.
     * @param response - This is the HttpServletResponse object that was passed into this servlet.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Set the content type       
        response.setContentType(getContentHeader());
        PrintWriter out = response.getWriter();
        
        //1. Set Log Level
        String logLevel = request.getParameter("loglevel") ;

        // Steps 1 to 4 are independent and run in this order within one request. A new level or
        // target therefore applies before a client message is logged in step 4.
        if (logLevel != null)
        {
            System.out.println("OMALoggingServlet.doPost: setting log level to "+logLevel);
            // A non-numeric value throws NumberFormatException out of doPost, and the later steps
            // do not run.
            OMALogging.getInstance().setLogLevel(new Integer(logLevel));
        }
        
        //2. Set Log Target
        String logTarget = request.getParameter("logtarget") ;
        if (logTarget != null)
        {
            System.out.println("OMALoggingServlet.doPost: setting log target to "+logTarget);
            OMALogging.getInstance().setLogTarget(new Integer(logTarget));
        }
        
        //3. View log
        if (request.getParameter("viewlog") != null)
        {
            System.out.println("OMALoggingServlet.doPost: getting the log");

            // No caching process - will work for HTTP 1.1 and 1.0
            response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1
                response.setHeader("Cache-Control", "no-store"); // HTTP 1.1
            response.setHeader("Pragma", "no-cache");        // HTTP 1.0
            response.setHeader("Expires", "-1");             // HTTP 1.0
            
            //set content type to text for faster performance
            response.setContentType("text/plain");
        
            FileReader logfile = null;
            
            try
            {
                logfile = new FileReader(OMALogging.getInstance().getLogPath());
                // Copies the log in 4096-character chunks, writing only the count actually read
                // each time.
                char[] c = new char[4096];
                int count;
                while ((count = logfile.read(c)) != -1)
                    out.write(c, 0, count);
            }
            catch(FileNotFoundException e)
            {
                // A missing log file yields an empty body rather than an error.
                System.out.println("No log file found");
            }
            catch(Exception e)
            {
                System.out.println("exception "+e.toString()+" while getting log file");
            }
        
            finally
            {
                try
                {
                    if(logfile != null) logfile.close();
                }
                catch(Exception ex)
                {
                    OMALogging.getInstance().write(1," :Exception :"+ex.getMessage());
                }
            }
        }
        
        //4. Log messages from client
        String logMsg = request.getParameter("log");
        // A client message is logged only when a level is also given. A message without one is
        // dropped.
        if (logMsg != null)
        {
            String level = request.getParameter("level");
            if (level != null)
            {
                // Same rule as for the log level: the level must parse as an integer.
                int levelInt = new Integer(level);
                OMALogging.getInstance().write(levelInt,logMsg);
            }
        }

        out.close();
    }//EOF doPost
    
    
}  //EOF CLASS
