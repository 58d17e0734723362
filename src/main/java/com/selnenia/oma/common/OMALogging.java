package com.selnenia.oma.common;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Properties;

/**
 * Provides a central location for logging activities.  Implemented to support levels of logging as well
 * as logging into more than one destination.  The singleton instance is provided so that all logs are
 * consolidated to a single method so that the log messages can be simultaneously written to different 
 * logging devices.
 */
public class OMALogging
{
	// public constants - output targets
	/** Log to a log file defined in oma.properties. */
  public static final int cFile = 0x0000;
	/** Log to a log file defined in oma.properties. */
  public static final int cFilev2 = 0x0001;
	/** Log to the standard out device; System.out. */
  public static final int cConsole = 0x0002;
	/** Log to the standard error device; System.err. */
  public static final int cStdError = 0x0004;
	/** Do not log anything. */
  public static final int cNone = 0x0008;

  // public constants - logging levels
	/** Do not log anything. */
  public static final int cOff = 0x0000;
	/** Log only error messages. */
  public static final int cError = 0x0001;
  /** Log only warning messages or above. */
  public static final int cWarning = 0x0002;
	/** Log only informational messages or above. */
  public static final int cInformation = 0x0003;
	/** Log only verbose messages or above. */
  public static final int cVerbose = 0x0004;
	/** Log only core entry/exit messages or above. */
  public static final int cTraceCoreLow = 0x0005;
	/** Log only application entry/exit messages or above. */
  public static final int cTraceApplicationLow = 0x0006;
	/** Log core function entry/exit message and key indicator points or above. */
  public static final int cTraceCoreHigh = 0x0007;
	/** Log application function entry/exit message and key indicator points or above. */
  public static final int cTraceApplicationHigh = 0x0008;
	/** Log all messages. */
  public static final int cDebug = 0x0009;
	/** Upper bound (exclusive) of the valid log levels. */
  public static final int cLast = 0X000a;

	// private member data
	/** List of streams to write the log messages to.  Each element in the list represents a log message 
	 * destination.
	 */
  public DataOutputStream [] m_vOStream = null;
	/** The current log level. */
  public int m_nLogLevel = cError;
	/** The targets that messages are currently being logged to. */
  public int m_nTarget = cNone;
	/** Boolean indicating whether or not to include a timestamp in the log message. */
  public boolean m_bUseTimeStamp = true;
  private static OMALogging instance;
  private String logPath;
  
  /**
   * Get handle to the singleton instance of OMALogging.
   * <p>
   * Only the first call will initialize based on the setup found in the currently controlling
   * properties file.
   * 
   * @return Singleton OMALogging object.
   */
  public static synchronized OMALogging getInstance() {

    if (instance == null) {
      instance = new OMALogging();
    }

    return (instance);
  }

/**
 * Write a message to the log.  Example:
 * <blockquote><pre>
 *   OMALogging.getInstance().write(OMALogging.cTraceCoreLow,
 *       "Component.ClassName.Method '" + args[0] + "'");
 * </pre></blockquote>
 * 
 * @param a_nLevel  The level that this message is to be logged at.
 * @param a_sMessage  The message to log.  Is prepended with the thread ID.
 * @return The current instance of OMALogging.
 */
	public synchronized OMALogging write(int a_nLevel, String a_sMessage)
	{
		return write(a_nLevel, a_sMessage, null);
	}

/**
 * Write a message and stack trace to the log.  Example:
 * <blockquote><pre>
 *   try {
 *     InetAddress ft = InetAddress.getLocalHost();
 *   } catch (UnknownHostException e) {
 *      OMALogging.getInstance().write(OMALogging.cError, "App.main", e);
 *   }
 * </pre></blockquote>
 * 
 * @param a_nLevel  The level that this message is to be logged at.
 * @param a_sMessage  The message to log.  Is prepended with the thread ID.
 * @param a_oThrow Exception object.  A stacktrace will be put in the log file if not null.
 * @return The current instance of OMALogging.
 */
	public synchronized OMALogging write(int a_nLevel, String a_sMessage, Throwable a_oThrow)
	{   
		if ( m_vOStream != null && a_nLevel <= m_nLogLevel )
		{
      log("[" + Thread.currentThread().getId() + "]");
      if ( m_bUseTimeStamp )
      {
        // handle the timestamp separately, because we want a time from call.
        // we also don't want the carriage return when putting up the timestamp
        Calendar cRightNow = Calendar.getInstance();
        String sFormat = "%tF %tT.%tL ";
				log(String.format(sFormat, cRightNow, cRightNow, cRightNow));
			}
			
      log(a_sMessage);

      // append a carriage return
      // linefeed after it to be compatible with file editing in windows.
      log("\r\n");
				
      // We are going to get the stack trace for this call
			// and add it to the log file.
			if (a_oThrow != null )
			{
				log("OMALogging.write: stack trace -\r\n");
				StringWriter osStackTrace = new StringWriter();
				a_oThrow.printStackTrace(new PrintWriter(osStackTrace));
				log(osStackTrace.toString());
			}
		}
		
		return (this);
	}
	
  
  public int getLogTarget() {
  	return(m_nTarget);
  }

  public int getLogLevel() {
  	return(m_nLogLevel);
  }
  
  public OutputStream getOutputStream() {
  	return (m_vOStream != null && m_vOStream.length > 0 ? m_vOStream[0] : null);
  }
  
/**
 * Set the target for all log messages.  It redirects the stream to throw the output to the appropriate
 * logging device.
 * 
 * @param a_nLogTarget Bit mask of the targets to log to.
 * @return The current instance of OMALogging.
 */
  public synchronized OMALogging setLogTarget(int a_nLogTarget) {
    if (m_nTarget != a_nLogTarget) {
      stopLogging();
      m_nTarget = a_nLogTarget;
 	 	  startLogging();
  	}
  	return (this);
  }

	/**
	 * Set the logging level for this instance.  A given log entry will only be generated if it's
	 * logging level is <= to the currently defined level.  Example; if the log level has been
	 * configured to cError then only log entries using cError or cOff will be logged.
	 * <p>
	 * Valid values are:
	 * <ul><li>cOff - 0</li>
	 * <li>cError - 1</li>
	 * <li>cWarning - 2</li>
	 * <li>cInformation - 3</li>
	 * <li>cVerbose - 4</li>
	 * <li>cTraceCoreLow - 5</li>
	 * <li>cTraceApplicationLow - 6</li>
	 * <li>cTraceCoreHigh - 7</li>
	 * <li>cTraceApplicationHigh - 8</li>
	 * <li>cDebug - 9</li>
	 * </ul>
	 * @param a_nLevel  The new level to set the log entry at.  Any new log entries will use this new level.
	 * @return  A reference to the current instance of the OMALogging class.
	 */
  public synchronized OMALogging setLogLevel(int a_nLevel)
	{
    // Only allow valid log levels.
		if ( (a_nLevel >= cOff) && (a_nLevel < cLast) )
			m_nLogLevel = a_nLevel;
    return (this);
  }
 
  public String getLogPath() {
  	return (logPath);
  }
  
  /**
   * Boolean to indicate whether or not to include a timestamp with each log entry or not.
   * @param a_bUseTimeStamp true to prefix each entry with a timestamp.
   */
  public synchronized void setUseTimeStamp(boolean a_bUseTimeStamp) {
    m_bUseTimeStamp = a_bUseTimeStamp;
  }
  
  public void startLogging() {
  	m_vOStream = new DataOutputStream[3];
    m_vOStream[0] = null;
    m_vOStream[1] = null;
    m_vOStream[2] = null;
    if ( (m_nTarget == cFile) || ((m_nTarget & cFilev2) != 0) ) {
	    try {
	      // always append to an existing log file
	      m_vOStream[0] = new DataOutputStream(new FileOutputStream(logPath, true));
	    } catch (FileNotFoundException ex) {
	      System.out.println("OMALogging.startLogging: Cannot open log file, defaulting to console.");
	      m_vOStream[0] = new DataOutputStream(System.err);
	    } catch (Exception ex) {
	      System.out.println("OMALogging.startLogging: exception " + ex.toString() + " opening oma.log");
	      m_vOStream[0] = new DataOutputStream(System.err);
	    }
    }
    if ( (m_nTarget & cConsole) != 0 ) {
      m_vOStream[1] = new DataOutputStream(System.out);
    }
    if ( (m_nTarget & cStdError) != 0 ) {
      m_vOStream[2] = new DataOutputStream(System.err);
    }
  }
  
  public void stopLogging() {
    m_vOStream = null;
  }
  
  public OMALogging() {
    String sLevel = null;
    String sTarget = null;
    String sTimeStamp = null;
    Properties oProperty = null;
    FileInputStream oIn = null;
		File fp = null;
		String sPropValue = null;
		
    try {

      fp = new File("oma.properties");
      if (fp.exists()) {
        
        try {
					oProperty = new Properties();
					oIn = new FileInputStream(fp);
					oProperty.load(oIn);
					sLevel   = oProperty.getProperty("logging.level", "1");
					sTarget  = oProperty.getProperty("logging.target", "-1");
					sTimeStamp = oProperty.getProperty("logging.usetimestamp");
          logPath    = oProperty.getProperty("logging.logpath");
        } catch (FileNotFoundException e) {
        }
       catch (IOException e) {
       }	finally {
					try {
			    	if (oIn != null) {
			        oIn.close();
			      }
				  } catch (Exception e) {
						OMALogging.getInstance().write(1, " :Exception :" + e.getMessage() );
					} 
        }
      }
      
			/* System properties override the values from the property file. */
			sPropValue = System.getProperty("logging.level");
			if ( sPropValue != null ) { sLevel = sPropValue; }
			sPropValue = System.getProperty("logging.target");
			if ( sPropValue != null ) { sTarget = sPropValue; }
			sPropValue = System.getProperty("logging.usetimestamp");
			if ( sPropValue != null ) { sTimeStamp = sPropValue; }
      sPropValue = System.getProperty("logging.logpath");
			if ( sPropValue != null ) { logPath = sPropValue; }

      // pick a default log location for the current operating system
      if ( logPath == null ) {
        String sOSName = System.getProperty("os.name");
        if ( sOSName.startsWith("Windows") ) {
          String sWinDir = System.getProperty("mnf.os.windir");
          if ( sWinDir != null ) {
            logPath = sWinDir + "/oma.log";
          } else {
            logPath = "oma.log";
          }
        } else if ( sOSName.startsWith("Linux") ) {
          logPath = "/var/log/oma.log";
        } else if ( sOSName.startsWith("NetWare") ) {
          logPath = "sys:/system/oma.log";
        } else {
          logPath = "oma.log";
        }
      }
      
			try {
	      if ( sLevel != null ) { setLogLevel(Integer.parseInt(sLevel)); }
	      if ( sTarget != null ) { setLogTarget(Integer.parseInt(sTarget)); }
      	if ( sTimeStamp != null ) {	setUseTimeStamp(sTimeStamp.equalsIgnoreCase("true")); } 
  		} catch (NumberFormatException e) {
			}

    } catch (Exception e) {}  
  }

	/**
	 * Write a single string to every active log target.
	 * @param a_sMessage String to be written to the log.
	 */
	public void log(String a_sMessage)
	{
		for (int i = 0; i < m_vOStream.length; i++)
		{
			if (m_vOStream[i] != null)
			{
				try
				{
					m_vOStream[i].writeBytes(a_sMessage);
					m_vOStream[i].flush();
				}
				catch (IOException ioE)
				{
					System.out.println("OMALogging.write: " + "write to target logging device failed; attempting the console.");
					System.out.println(a_sMessage.toString());
				}
			}
		} // end for each stream
	}

/*****
 * Unit test for this singleton class.
 */
  public static void unitTest(String []args) {
    try {
      Thread.sleep(1000); // let things settle started.
    } catch (InterruptedException ex) {
    }
    System.out.println("OMALogging.unitTest: entering");
  	getInstance().setLogTarget(cConsole);

    // should not print to target
    System.out.println("OMALogging.unitTest: something that doesn't print");
    getInstance().write(cVerbose, "OMALogging.unitTest: Using the logging object.");

    // lower the log level
    getInstance().setLogLevel(cTraceCoreLow);

    // should print to target
    System.out.println("OMALogging.unitTest: something that prints");
    getInstance().write(cTraceCoreLow, "OMALogging.unitTest: Using the logging object.");


    try {
      Thread.sleep(1000); // put the time stamps in different seconds
    } catch (InterruptedException ex) {
    }
  }
}
