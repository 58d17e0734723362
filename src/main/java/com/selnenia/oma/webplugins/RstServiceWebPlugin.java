/*
 * Restarts the web server service in the background after a submit. setDataFromForm reads the
 * service name from the session, starts a worker thread on this same object and returns the logout
 * URL at once. On that thread, run waits three seconds, deletes the Windows status file made by
 * the constructor and asks the csda data area for an asynchronous restart. The service name and
 * status file are fields shared between the request thread and the worker.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMALogging;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RstServiceWebPlugin extends	OMASubmitWebPlugin implements Runnable
{
	/**
	 * Set on the request thread before the worker starts, so Thread.start makes the value visible
	 * to run.
	 */
	private String serviceName = "";
	private Thread workerThread;
	private File statusFile = null;

	public RstServiceWebPlugin()
	{
		// On Windows an empty status file is created here and deleted by run just before the
		// restart command; elsewhere statusFile stays null and run never touches it.
		if(System.getProperty("os.name").startsWith("Windows"))
		{
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			
        	try
			{
				// Write the baton
				statusFile = new File("c:\\temp\\sStat.txt");
				fos = new FileOutputStream(statusFile);
				bos = new BufferedOutputStream(fos);				
				bos.flush();
	            bos.close();				
		    }
			catch(IOException io)
			{					
			}	
			finally
			{
				try
				{
					if(fos != null)
						fos.close();
				}	
				catch(Exception e)
				{
					OMALogging.getInstance().write(1, "Exception :"+e.getMessage());
				}	
				try
				{
					if(bos != null)	
						bos.close();
				}
				catch(Exception e)
				{
					OMALogging.getInstance().write(1, "Exception :"+e.getMessage());
				}	
			}														
		}
	}
	
	public int getRequiredUserRights()
	{
		return (OMACSDef.OMA_USER_RIGHTS_ADMIN);
	}

	
	/* Reads the service name from the session and starts the restart thread
	 *
	 */
	public String setDataFromForm(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
        if (session != null)
        	serviceName = (String)session.getAttribute("ServiceName");
        
        // Only a null session attribute brings in the quoted default; without a session the field
        // keeps its earlier value, at first the empty string.
        if (null == serviceName)
        	serviceName = "\"server administrator\"";
            
		// start the thread that restarts the web server
		workerThread = new Thread(this, "WebServerThread");	
		workerThread.start();
		
		String restartServicesPage = "./OMSALogout?autorestart=1";
		
		if (request.getParameter("closeBrowserOnly") != null)
			restartServicesPage = restartServicesPage + "&closeBrowserOnly=1";
		
		return(restartServicesPage);
	}
	
	/**
	 * Because of the thread-name check, calling run from any other thread does nothing.
	 */
	public void run()
	{
		// Only the worker thread restarts the web server
		if ( Thread.currentThread().getName().equalsIgnoreCase("WebServerThread") )
		{
			// First wait a few seconds for this request to finish
			OMALogging.getInstance().write(8, "OMAWebServer.exit: Restarting OMAWebServer after a while.");
			try {
				if(System.getProperty("os.name").startsWith("Windows"))				
					Thread.sleep(3000);
				else
					Thread.sleep(3000);
			} catch (InterruptedException ie) { }
			
			OMALogging.getInstance().write(8, "OMAWebServer.exit: Restarting OMAWebServer now. Service name:" + serviceName);
			
			if(System.getProperty("os.name").startsWith("Windows"))
			{
				// Delete the baton
				statusFile.delete();
			}
			
			// Ask the data area to restart the web server asynchronously
			String[] cmdData = new String[3];
			cmdData[0] = "omacmd=webserver";
			cmdData[1] = "action=restartasync";
			cmdData[2] = "servicename=" + serviceName;
			sendCmdToDA("csda", cmdData);
        }
	}
	
	public String getXMLStringFromWebPlugin(HttpServletRequest request) { return(null); }
}
