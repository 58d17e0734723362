package com.selnenia.oma.registration;

import com.selnenia.oma.common.Inimodifier;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAKeystore;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.WebServerConfigModifier;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Starts the server threads, registers the applications and handles
 * shutdown and restart of the web server.
 */

public class OMAWebServer implements Runnable
{
	/**
	 * shutdown(int) connects to localhost on this port again and again until a connection is
	 * refused, and treats the refusal as the sign that the server has stopped listening.
	 */
	private static int wakePort = 0;
	private static OMALogging logger = null;
	/**
	 * main builds a new server again for as long as this is true when the previous one returns.
	 * restart() sets it before it stops the running server.
	 */
	private static boolean restartRequested = false;
	private static String userName = null;
	private static boolean shuttingDown = false;
	/**
	 * Ends the NetWare polling loop, and makes main call System.exit(0) on NetWare. main resets
	 * restartRequested and shuttingDown on each pass but never this flag.
	 */
	private static boolean netwareShutdownRequested = false;
	private Thread registerThread;
	private Thread webServerThread;
	private Thread netwareShutdownThread;
	/**
	 * On NetWare, this file appearing is the request to stop. It is checked every 15 seconds.
	 */
	private static File stopFile = new File("SYS:/ETC/STOPSA.LOG");
	
	static
	{
		logger = OMALogging.getInstance();
	}
	
	/**
	 * Creates the OMAWebServer.
	 */
	public OMAWebServer()
	{
		// The constructor blocks until the register and web server threads have ended. So new
		// OMAWebServer() in main returns only after the server has stopped.
		initialize();
		logger.write(3,
				"OMAWebServer: Starting server threads");
		
		// All threads run this same object, and run() picks the work by thread name. These names
		// must match the strings tested there.
		registerThread = new Thread(this, "RegisterThread");
		registerThread.start();
		
		webServerThread = new Thread(this, "WebServerThread");
		webServerThread.start();
		
		Thread pollingWorkerThread = new Thread(this, "PollingWorkerThread");
		pollingWorkerThread.start();

		// The NetWare thread only exists when this test passes. The same test guards the interrupt
		// and join below, so the field is never read while null.
		if (System.getProperty("os.name").startsWith("NetWare"))
		{
			netwareShutdownThread = new Thread(this, "PollingNWShtdwnThread");
			netwareShutdownThread.start();
		}
		try
		{
			registerThread.join();
		}
		catch (InterruptedException e)
		{			
		}
		try
		{
			webServerThread.join();
		}
		catch (InterruptedException e)
		{
		}
		// This thread sleeps until it is interrupted, and interrupting it is the only way it ends.
		pollingWorkerThread.interrupt();
		try
		{
			pollingWorkerThread.join();
		}
		catch (InterruptedException e)
		{
		}
		if (System.getProperty("os.name").startsWith("NetWare"))
		{
			// Interrupting this thread sets netwareShutdownRequested. On NetWare, main then calls
			// System.exit(0).
			netwareShutdownThread.interrupt();

			try
			{
				netwareShutdownThread.join();
			}
			catch (InterruptedException e)
			{}

		}					
		logger.write(3, "OMAWebServer: exiting");
	}
	
	/**
	 * Any code to be run once at the start of the server can be put here.
	 */
	private void initialize()
	{
		// Get the name of the user executing the code for future use.
		userName = (System.getProperties()).getProperty("user.name");
		
		// Clean up any current dangling references
		logger.write(3, "init: Calling Garbage Collector");
		System.gc();
		
	}
	
	/**
	 * Does the work of the current thread, chosen by the thread's name.
	 */
	@Override
	public void run()
	{
		// A thread with any other name falls through every branch and does nothing.
		if (Thread.currentThread().getName().equalsIgnoreCase("RegisterThread"))
		{
			logger.write(8, "OMAWebServer.run: Registering applications");
			
			// Creating the registration engine registers the applications.
			OMARegistrationEngine.getInstance();
			
			logger.write(9, "OMAWebServer.run: RegisterThread exiting");
		}
		else if (Thread.currentThread().getName().equalsIgnoreCase("PollingWorkerThread"))
		{
			boolean endPolling = false;
			
			// calculate polling interval
			int threadSleepTime = 5 * 60 * 1000; //every 5 minutes
			
			DateFormat dtFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			
			while (!endPolling)
			{
				try
				{
					// If the interrupt arrives outside the sleep, the flag stays set, so the next
					// sleep throws at once and the loop still ends.
					Thread.sleep(threadSleepTime);
					System.gc();
					logger.write(9, "OMAWebServer.run: garbage collection requested at " + dtFormatter.format(new Date()));

				}
				catch (InterruptedException e)
				{
					endPolling = true;
				}
			}
			logger.write(9, "OMAWebServer.run: PollingWorkerThread exiting");				
		}
		else if (Thread.currentThread().getName().equalsIgnoreCase("PollingNWShtdwnThread"))
		{
			if (System.getProperty("os.name").startsWith("NetWare"))
			{	
				while (!netwareShutdownRequested)
				{
					try
					{
						Thread.sleep(15000);
						logger.write(9, "OMAWebServer.run: PollingNWShtdwnThread woke up");
						
						if(OMAWebServer.stopFile.exists())
						{
							netwareShutdownRequested = true;
						
							String version = System.getProperty("java.version");
							// Drops the last dotted part before parsing: "1.8.0_292" becomes 1.8
							// and takes the shutdown() branch, while "1.1.7" becomes 1.1 and takes
							// the unload branch.
							version = version.substring(0,version.lastIndexOf('.'));
							Double ver = new Double(version);
							float verNum = ver.floatValue();
							
							if ((verNum != 0) && (verNum > 1.2))
							{
								// The file is deleted before stopping so that it does not trigger
								// another stop on the next start.
								OMAWebServer.stopFile.delete();
								shutdown();
							}
							else
							{
								Runtime commandProc = Runtime.getRuntime();
								OMAWebServer.stopFile.delete();
								logger.write(3, "OMAWebServer.run: NetWare Shutdown file deleted.");
							    try
							    {
									logger.write(3, "JDK1.1.7B version found, unloading Java");
									commandProc.exec("unload java");
							    }
							    catch (IOException ioException)
							    {
									logger.write(3, "OMAWebServer.run: " + ioException.toString());
							    }
							}
						}
					}
					catch (InterruptedException e)
					{
						netwareShutdownRequested = true;
					}
				}
				logger.write(9, "OMAWebServer.run: Netware Pollingthread exiting");				
			}
		}
		else if (Thread.currentThread().getName().equalsIgnoreCase("WebServerThread"))
		{	
			OMACSUtil csUtil = OMACSUtil.getInstance();
			// These are the live JVM-wide properties, so every value put here, passwords included,
			// can be read through System.getProperty anywhere in this JVM.
			Properties tomcatProperties = System.getProperties();
			try
			{
				tomcatProperties.put("omsa.xslroot", csUtil.getOMAXSLRootPath());
				tomcatProperties.put("SERVICE","true");
				OMAKeystore ks = new OMAKeystore();
				String keystorePass = ks.getStorePass();
				String keyPass = ks.getKeyPass();
				try
				{
					tomcatProperties.put("keystore_password",keystorePass);
					tomcatProperties.put("key_password",keyPass);
				}
				catch(Exception  e)
				{
					OMALogging.getInstance().write(9, "OMAWebserver:Exception occured:" + e.getMessage());
				}
				
				logger.write(9, "OMAWebServer.run: calling BEFORE tomcat main");
				// Registered applications are told of the start before the start method runs. That
				// method may block for as long as the server is up.
				initStartServer();
				logger.write(9, "OMAWebServer.run: calling tomcat main");
				csUtil.setOMPRVPath();
				Inimodifier ini = new Inimodifier(OMACSUtil.omprv);
				String startClass = ini.getContent("startclass");

				logger.write(9, "OMAWebServer.run:startClass" + startClass);

				// Without a startclass entry no server is started, and the thread goes straight on
				// to the stop notification.
				if(null != startClass)
				{
					Class cs = Class.forName(startClass);
					logger.write(9, "OMAWebServer.run:startClass" + cs);

					Class paramTypes[] = new Class[1];
					Class c = Class.forName("java.lang.String");
					Object startParam = null;
					String startParamStr = ini.getContent("startaction");
					logger.write(9, "OMAWebServer.run:startparam" + startParamStr);

					if(null != startParamStr && !startParamStr.isEmpty())
					{
						startParam = Array.newInstance(c , 1);
						Array.set(startParam , 0 , startParamStr);
					}
					else
					{
						startParam = Array.newInstance(c , 1);
					}

					// The start method must take a single String[]. An empty or missing
					// startaction passes a one-element array holding null. For example,
					// startaction "run" passes {"run"}.
					paramTypes[0] = startParam.getClass();

					String mainStr = ini.getContent("startfunction");
					if(null == mainStr )
					{
						mainStr = "main";
					}
					Method startMethod = cs.getMethod(mainStr,paramTypes);
					// startParam is typed Object, so the array is passed as the single argument.
					// The method is called on a fresh no-argument instance, and a static method
					// ignores that instance. This call blocks until the start method returns.
					Object retObj = startMethod.invoke(cs.newInstance(), startParam);
					logger.write(9, "OMAWebServer.run:START ret" + retObj);
				}
				try
				{
					// Reached only after the start method returns. The UnsatisfiedLinkError is an
					// Error, so the outer catch(Exception) would not catch it.
					initStopServer();
				}
				catch(UnsatisfiedLinkError nse)
				{
					logger.write(3, "OMAWebServer.run: " + nse.toString());
				}
			}
			catch(Exception e)
			{
				// An exception thrown before initStopServer means applications get no stop
				// notification.
				logger.write(1, "OMAWebServer.run: Exception occured " + e.toString());
			}
			
			logger.write(9, "OMAWebServer.run: WebServerThread exiting");
		}
	}
	
	/**
	 * A non-blank value gains one trailing space, a blank one becomes "", and null is returned
	 * unchanged. For example, "Co" and "Core" give the name "Co Core Server Administrator".
	 */
	public String trimString(String s)
	{
		if (s != null)
		{
			if(! (s.trim()).isEmpty())
			{
				s += " ";
			}else
			{
				s = "";
			}
		}
		
		return s;
	}
	private synchronized void initStartServer()
	{
		logger.write(9, "OMAWebServer.initStartServer: entry");
		{
			// this call makes sure the config modifier gets
			// initialized and does the necessary work.
			WebServerConfigModifier.getInstance();
		}
		// send the notification to all registered apps
		logger.write(3, "OMAWebServer.initStartServer: Server START, notify Apps");
		OMARegistrationEngine.getInstance().notifyServerStart(new OMAServerStartEvent());
		
		OMACSUtil util = OMACSUtil.getInstance();
		String company = trimString(util.getOEMTitleCompanyName());
		String product = trimString(util.getOEMTitleCoreProductName());
		String name ="<Parameter name=\"Name\" value=\"" + company + product  +"Server Administrator\" />";
		
		// append a start event to the command log file
		util.appendToCmdLog(OMACSDef.OMA_CMDLOG_OMASERVER_STARTED,userName,"OMASERVER" ,name,OMACSDef.OCSLOG_TYPE_INFORMATION);
		
		logger.write(9, "OMAWebServer.initStartServer: exit");
	}
	
	private synchronized void initStopServer()
	{
		logger.write(9, "OMAWebServer.initStopServer: entry");
		// send the notification to all registered apps
		logger.write(3, "OMAWebServer.initStopServer: Server STOP, notify Apps");
		OMARegistrationEngine.getInstance().notifyServerShutdown(new OMAServerShutdownEvent());
		
		OMACSUtil util = OMACSUtil.getInstance();
		
		String company = trimString(util.getOEMTitleCompanyName());
		String product = trimString(util.getOEMTitleCoreProductName());
		String name ="<Parameter name=\"Name\" value=\"" + company + product  +"Server Administrator\" />";
		
		// append a stop event to the command log file
		util.appendToCmdLog(OMACSDef.OMA_CMDLOG_OMASERVER_SHUTDOWN,userName,"OMASERVER" ,name,OMACSDef.OCSLOG_TYPE_INFORMATION);
		
		logger.write(9, "OMAWebServer.initStopServer: exit");		
	}
	
	/**
	 * Called when the Java application is started.  Runs the server again
	 * for as long as a restart was requested.
	 */
	public static void main(String[] args)
	{
		logger.write(3, "OMAWebServer.main: entry");
		
		// Each pass resets the flags and then runs a whole server start-to-stop cycle.
		do
		{
			restartRequested = false;
			shuttingDown = false;
			new OMAWebServer();
		}
		while (restartRequested);
		
		// Finally got a shutdown.. Let's clean up before exiting
		
		shuttingDown = false;
		
		// if forced exit is set, exit api should be callled
		if (System.getProperty("OMAWS_FORCE_EXIT") != null)
		{
			logger.write(2, "OMAWebServer.main: calling system exit");
			System.exit(0);
		}
		
		if (System.getProperty("os.name").startsWith("NetWare"))
		{
			if (netwareShutdownRequested)
			{
				System.exit(0);
			}
		}

		logger.write(3, "OMAWebServer.main: exit");
	}
	
	/**
	 * Module for string manipulation. Used to replace an occurrence of a specific
	 * substring with a new one.
	 * 
	 * @param source original string containing the substring to be replaced
	 * @param out substring to be replaced
	 * @param in new substring to replace the old one
	 * @return original string with all occurrences of the substring replaced
	 */
	public static String replace_string(String source, String out, String in)
	{
		String target;
		target = source;
		if (target == null)
		{
			return target;
		}
		if (out == null)
		{
			return target;
		}
		if (in == null)
		{
			in = "";
		}
		
		int start = target.indexOf(out);
		if (start == -1)
		{
			return source;
		}
		do
		{
			target = target.substring(0, start) + in + target.substring(start + out.length());
			// The search resumes after the inserted text, so a replacement that contains out is
			// not replaced again. For example, ("aXbX", "X", "XX") gives "aXXbXX".
			start = target.indexOf(out, start + in.length());
		}
		while (start != -1);
		
		return target;
	}
	
	/**
	 * Should be called when the server needs to be restarted.  Requests a restart
	 * and shuts the web server down.
	 */
	public static void restart()
	{
		logger.write(3, "OMAWebServer.restart: restarting the web server");
		
		// set the flags before shutdown is called for the server
		restartRequested = true;
		
		// Short.MAX_VALUE is only logged by shutdown(int). Any code gives the same stop sequence.
		shutdown(Short.MAX_VALUE);
	}
	
	/**
	 * Should be called when the server needs to be shutdown.
	 * @return boolean 
	 */
	
	public static boolean shutdown()
	{
		logger.write(3, "OMAWebServer.shutdown: shutting the server down");
		shutdown(0);
		
		return true;
	}
	
	/**
	 * Allows the user to determine if the server is in the process of shutting down.
	 * Returns 1 if the server is in the process of shutting down, 0 otherwise
	 */
	public static int isShuttingDown()
	{
		if (shuttingDown)
		{
			return 1;
		}
		return 0;
	}
	
	/**
	 * Called to shutdown the web server.
	 */
	public static void shutdown(int code)
	{
		logger.write(3, "OMAWebServer.shutdown: shutting the server down. code = " + code);
		
		// Set first so that isShuttingDown() reports 1 for the whole stop sequence. main clears it
		// again.
		shuttingDown = true;
		
		//call in Class here to bring down the server.
		OMACSUtil.getInstance().setOMPRVPath();
		Inimodifier ini = new Inimodifier(OMACSUtil.omprv);
		String stopClass = ini.getContent("stopclass");
		String stopFunction = ini.getContent("stopfunction");
		// The stop method is called only when both stopclass and stopfunction are set; unlike the
		// start, it has no default name. It runs on a new instance, not the one the start method
		// used.
		if(null != stopClass)
		{
			try
			{
				Class paramTypes[] = new Class[1];
				Class c = Class.forName("java.lang.String");
				Object stopParam = null;
				if(null != stopFunction)
				{
					Class ss = Class.forName(stopClass);
					logger.write(9, "OMAWebServer.run:stop stopClass" + ss);
					String stopParamStr = ini.getContent("stopaction");
					if(null != stopParamStr && !stopParamStr.isEmpty())
					{
						stopParam = Array.newInstance(c , 1);
						Array.set(stopParam , 0 , stopParamStr);
					}
					else
					{
						stopParam = Array.newInstance(c , 1);
					}

					paramTypes[0] = stopParam.getClass();

					Method stopMethod = ss.getMethod(stopFunction,paramTypes);
					Object retStopObj = stopMethod.invoke(ss.newInstance(), stopParam);
					logger.write(9, "OMAWebServer.run:STOP ret" + retStopObj);
				}
			}
			catch(Exception e)
			{
				// A failed stop call is only logged. The wake-port polling below still runs.
				OMALogging.getInstance().write(1, "OMAWebServer.java:Error occured :" + e.toString());
			}
		}
		// connect to the wake port until it no longer accepts connections
		{
			int pollTries = 0;
			
			// Up to 1001 connections are attempted, 100 ms apart, so roughly 100 seconds pass
			// before the timeout is logged. Each connection is closed at once.
			while (pollTries <= 1000)	  
			{
				try
				{
					new Socket("localhost", wakePort).close();

					try	{ Thread.sleep(100); } catch(InterruptedException ie) {}
					pollTries++;
				}
				catch(IOException ioe)
				{
					break;
				}
			}
		
			if (pollTries > 1000)
				logger.write(2, "OMAWebServer.shutdown: socket wake polling timed out!");
		}		
		logger.write(9, "OMAWebServer.shutdown: exiting");
	}
}
