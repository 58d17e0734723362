/*
 * Rewrites up to four INI files under the installation folder given as the first argument,
 * converting each line that was stored as ISO-8859-1 text back into proper UTF-8 characters. For
 * each file that exists and has no ".org" backup, the lines are read as UTF-8, passed through
 * ISO8859ToUtf8 and written to a ".new" file. The original is then renamed to ".org" and the
 * ".new" file takes its name. Progress and errors go to OMALogging rather than to the console.
 */
package com.selnenia.oma.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 *
 * <p>FileConverter provide file converter utility.</p>
 *
*/

public class FileConverter{

	/**
	 * Processed in this order; a missing file is only logged and the loop moves on to the next
	 * name.
	 */
	private static String[] iniFileNames = {"dcisdy32.ini","dccody32.ini","dcisdy64.ini","dccody64.ini"};
	private static String dcisdy32File = "dcisdy32.ini";
	private static String dccody32File = "dccody32.ini";
	/**
	 * Relative to the install path in args[0], giving e.g. <InstallPath>/omsa/ini/dcisdy32.ini.
	 */
	private static String iniDirPath = "omsa" + File.separator + "ini";


	/**
	 * Re-reads each character's low byte as UTF-8: the two characters 0xC3 0xA9 become one "é".
	 * Characters above 0xFF cannot be encoded in ISO-8859-1 and are replaced by '?' bytes first.
	 * Returns "" if either charset is unsupported.
	 */
	public static String ISO8859ToUtf8(String sISO8859Encod) {
		String sResult = "";
		try {
			byte[] bArray = sISO8859Encod.getBytes("ISO-8859-1");
			sResult= new String(bArray, "UTF-8");
		} catch( UnsupportedEncodingException e) {
			OMALogging omaLog = OMALogging.getInstance();
			omaLog.write(1, "FileConverter.ISO8859ToUtf8: exception "  + e.toString() + ": " + e.getMessage());
		}
		return sResult;
	}

  public static void printUsage()
  {
        OMALogging omaLog = OMALogging.getInstance();
        omaLog.write(1,"Wrong Usage..");
        omaLog.write(1,"Usage help");
        omaLog.write(1,"java -cp . FileConverter <InstallPath>");
        omaLog.write(1,"<InstallPath> - Absolute path of OpenManage installation folder");
   }

  public static void main(String args[])
  {

    BufferedReader bufReader = null;
    PrintWriter writer = null;
    FileWriter fwriter = null;
    InputStreamReader streamReader = null;
    String iniFullFileName = null;
    FileInputStream fis = null;

    try{

        // System.exit ends the JVM here, so the finally block's close calls are not reached.
        if(args.length < 1)
         {
            printUsage();
            System.exit(1);
         }

        for(int count=0;count < iniFileNames.length;count++)
        {
                iniFullFileName = args[0] + File.separator + iniDirPath + File.separator + iniFileNames[count];
                File file = new File(iniFullFileName);

                if(!file.exists())
                {
                	OMALogging omaLog = OMALogging.getInstance();
                	omaLog.write(1,"File: " + iniFullFileName + " Not Found");
                }
                else
                {
                	// An existing backup copy means the correction has been done previously
                    File backupFile = new File(iniFullFileName + ".org");
                    // Skipping when the backup exists means a second run does not convert already
                    // converted text again.
                    if(backupFile.exists())
                    {
                    	OMALogging omaLog = OMALogging.getInstance();
                    	omaLog.write(1,iniFullFileName + ".org" + " is already present");
                    	omaLog.write(1,"It seems Encoding Correction has been done Already");
                    }
                    else
                    {
                        if(file.exists())
                        {
                            fis = new FileInputStream(file);
                            streamReader = new InputStreamReader(fis,"UTF-8");
                            bufReader = new BufferedReader(streamReader);


                            fwriter = new FileWriter(iniFullFileName + ".new", StandardCharsets.UTF_8);
                            writer = new PrintWriter(fwriter);
                            String regacyString = null;
                            String nextVal = null;

                            while (( regacyString = bufReader.readLine()) != null )
                            {
                               // An empty result covers both empty lines and a failed conversion;
                               // in either case the original line is written instead.
                               nextVal = ISO8859ToUtf8(regacyString);
                               if(nextVal.compareTo("") != 0)
                               {
                            	   writer.println(nextVal);
                               }
                               else
                               {
                            	   writer.println(regacyString);
                               }
                               // Flushing after each line keeps the ".new" file complete up to the
                               // last line written if a later read fails.
                               writer.flush();
                            }
                            bufReader.close();
                            writer.close();

                            // The original is moved aside before ".new" takes its name; if this
                            // first rename fails, the original stays untouched, the ".new" file
                            // remains and nothing is logged.
                            if(file.renameTo(backupFile))
                            {
                                if(!new File(iniFullFileName + ".new").renameTo(file))
                                {
                                	OMALogging omaLog = OMALogging.getInstance();
                                	omaLog.write(1,"Could not rename the modified File");
                                }
                            }
                        }
                    }
                }
         }
    }catch(FileNotFoundException fe) {
  	  // Any exception ends the whole loop, so files later in the list are not processed.
  	  OMALogging omaLog = OMALogging.getInstance();
  	  omaLog.write(1,"Unable to Find the file :" + iniFullFileName + fe.getMessage());
    }catch(IOException io) {
     OMALogging omaLog = OMALogging.getInstance();
     omaLog.write(1,"Unable to Do IO Operation" + io.getMessage());
   }catch(Exception e) {
     OMALogging omaLog = OMALogging.getInstance();
     omaLog.write(1,"Exception Occured" + e.getMessage());
   }finally
   {
   	// Each close sits in its own try so that one failure does not skip the rest; the variables
   	// hold only the last file's streams, since earlier ones were closed in the loop.
   	try {
    		if(fis != null)
    			fis.close();
    	} catch(Exception e) {
    	  OMALogging omaLog = OMALogging.getInstance();
    	  omaLog.write(1,"Exception Occured" + e.getMessage());
  	   }
   	try {
		if(streamReader != null)
			streamReader.close();
	} catch(Exception e) {
	  OMALogging omaLog = OMALogging.getInstance();
	  omaLog.write(1,"Exception Occured" + e.getMessage());
	 }

   	try {
		if(bufReader != null)
			bufReader.close();
	} catch(Exception e) {
	  OMALogging omaLog = OMALogging.getInstance();
	  omaLog.write(1,"Exception Occured" + e.getMessage());
	 }
   	 try{
        if(fwriter != null)
        	fwriter.close();
   	}catch (Exception e) {
   	  OMALogging omaLog = OMALogging.getInstance();
   	  omaLog.write(1,"Exception Occured" + e.getMessage());
  	 }

   	try {
    	if(writer != null)
    		writer.close();
   	}catch (Exception e) {
   	  OMALogging omaLog = OMALogging.getInstance();
   	  omaLog.write(1,"Exception Occured" + e.getMessage());
  	 }
  }
  }// end of method
}
