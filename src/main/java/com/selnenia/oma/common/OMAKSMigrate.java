/*
 * Migrates the keystore passwords: it reads the key and store passwords through OMAKeystore,
 * encrypts each with AES/CBC and serializes them as an OMAKSPass object into keystore.tmp under
 * the Tomcat conf directory. main passes the install path first to the constructor, which opens a
 * file log under Tomcat's logs directory, and then to migrateKeystore. The encryption key is taken
 * from this class's section in its own jar manifest, cut or padded to 16 characters, with a fixed
 * key used when none is found. The logger and its enabled flag are static, so log() stays silent
 * whenever the constructor failed to open the log file.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OMAKSMigrate 
{
    private static java.util.logging.Logger logger = null;
    private static boolean loggingEnabled = false;
    
    /**
     * Writes only after the constructor has attached the file handler; before that, or after an
     * IOException there, messages are dropped without error.
     */
    private static void log(String message) {
        if (loggingEnabled) {
            logger.info(message);
        }
    }
    
    /**
     * Builds the log path from getTomcatPath, e.g. install path "/opt/x" with an existing lib64
     * directory on Linux gives "/opt/x/lib64/openmanage/apache-tomcat/logs/jreupgrade.log". On
     * IOException the stack trace is printed and loggingEnabled stays false.
     */
    public OMAKSMigrate(String installPath)
    {
    	super();
    	java.util.logging.FileHandler fh = null;
    	String logPath = null;
    	
        try
        {
        	logPath = new String(getTomcatPath(installPath) + File.separator + "logs");
        	logPath = logPath + File.separator + "jreupgrade.log";
            fh = new java.util.logging.FileHandler(logPath);
            // assign a simple formatter
            fh.setFormatter(new java.util.logging.SimpleFormatter());
            // Get the named logger
            logger = java.util.logging.Logger.getLogger("DellUpgrade");
            logger.addHandler(fh);
            // Set only once the handler is attached, so log() never writes through a logger that
            // has no file output.
            loggingEnabled = true;
        }
        catch (IOException ex)
        {
        	ex.printStackTrace();
        }
        finally
        {
        	fh = null;
        	logPath = null;
        }

        return;
    }

// The below method is used to generate the OMPRVLOCATION value based on OMSA platform
	private String getOmprvIniPath(final String installPath)
    {
		String omprvLocation = "";
    	String omprvLocation_os = System.getProperty("os.name");
    	File f = null;

		try
		{
			if (omprvLocation_os.startsWith("Windows"))
			{
				omprvLocation = installPath + "/oma/ini/omprv32.ini";
			}
			else
			{
				//Linux path would be same for both 32-bit and 64-bit platforms
				omprvLocation = installPath + "/etc/openmanage/oma/ini/omprv32.ini";
			}
			f = new File(omprvLocation);
			if (f != null && !f.exists())
			{
				if (omprvLocation_os.startsWith("Windows"))
				{
					omprvLocation = installPath + "/oma/ini/omprv64.ini";
				}
				else
				{
					omprvLocation = installPath + "/etc/openmanage/oma/ini/omprv64.ini";
				}
			}
		}
		finally
		{
			f = null;
			omprvLocation_os = null;
		}

		return omprvLocation;
    }

// The below method is used to determine Tomcat location based on OMSA platform
    private String getTomcatPath(final String installPath)
    {
    	String tomcatPath = "";
    	
       	String tomcatPath_os = System.getProperty("os.name");

		//lib64 need not be checked in case of Windows
       	if (tomcatPath_os.startsWith("Windows"))
       	{
       		tomcatPath = installPath + File.separator + "apache-tomcat";
       	}
       	else
       	{
       		// The presence of installPath/lib64 selects the lib64 Tomcat tree; otherwise the lib
       		// tree is used.
       		File f = new File(installPath + File.separator + "lib64");
       		if (f != null)
       		{
       			if (f.exists())
       			{
       				tomcatPath = installPath + "/lib64/openmanage/apache-tomcat";
       			}
       			else
       			{
       				tomcatPath = installPath + "/lib/openmanage/apache-tomcat";
       			}
       			f = null;
       		}
       	}

       	return tomcatPath;
    }

    /**
     * Opens the jar with verification on and reads the per-entry attributes stored for this
     * class's own entry; only the value of the first attribute the iterator returns is used.
     * Returns null for a null path, an empty attribute set or any exception.
     */
    private String getManifestKeyPrefix(final String jarPath)
    {
    	if (null == jarPath)
    		return null;

        JarFile jar = null;
        Attributes props = null;
        String buf = null;
        String key = null;

        try
        {
        	jar = new JarFile(jarPath, true);
        	Manifest mf = jar.getManifest();
            if (mf == null) {
                log("OMAKSMigrate: No Manifest");
            }
        	props = mf.getAttributes("com/selnenia/oma/common/OMAKSMigrate.class");
        	Iterator it = props.keySet().iterator();
        	if (it.hasNext()) {
        		Object key_tmp = props.get(it.next());
        		if (jarPath.indexOf("OMKSMIG.jar") != -1)
        		{
        			jarPath.replaceAll("OMKSMIG.jar", "omksmig.jar");
        		}
        		buf = key_tmp.toString();
        		// Long values are cut to 16 characters; short ones are left-justified to width 16
        		// and every space becomes "o", e.g. "abc" becomes "abcooooooooooooo". Sixteen
        		// single-byte characters give the 128-bit length AES accepts.
        		if (buf.length() >= 16)
        			key = buf.substring(0, 16);
        		else
        			key = String.format("%-16s", new Object[]{buf}).replace(" ", "o");
        	}
        	buf = null;
        }
        catch(Exception e)
        {
        	log("OMAKSMigrate: Exception: " + e.getMessage());
        }
        finally
        {
        	try
        	{
        		if (jar != null)
        			jar.close();
        		jar = null;
        	}
        	catch (Exception ec)
        	{
            	log("OMAKSMigrate: jar file closing Exception:" + ec.getMessage());
        	}
        }
        return key;
    }
    
//Encrypts the data with AES/CBC using a key taken from this jar's manifest, or a fixed fallback key.
    private byte[] encrypt(byte[] data)
    {
    	final String keyStr = "CHANGE_ME_KEY_16"; // the fallback key OMAKeystore decrypts keystore.tmp with
    	final String jarPath = OMAKSMigrate.class.getProtectionDomain().getCodeSource().getLocation().getPath();
       	String jarPath_decoded = null;
		String key_str = null;
    	   	
    	try
    	{
    		jarPath_decoded = URLDecoder.decode(jarPath, "UTF-8");
    	}
    	catch (UnsupportedEncodingException e)
    	{
    		log("OMAKSMigrate: jar file Exception:" + e.getMessage());
    	}

		if (jarPath_decoded == null)
		{
			if (key_str == null)  
			{
				key_str = new String(keyStr);
			}
		}
		else
		{
			key_str = getManifestKeyPrefix(jarPath_decoded);
			if (key_str == null)  
			{
				key_str = new String(keyStr);
			}
		}

    	final SecretKeySpec key = new SecretKeySpec(key_str.getBytes(), "AES");
    	
    	byte[] encrypted = null;

    	try 
    	{
    		// The IV is an array the size of one cipher block, which init needs for CBC mode.
    		// Returns null if any cipher step throws, and the caller receives that null.
    		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    		byte[] iv = new byte[cipher.getBlockSize()];
    		IvParameterSpec ivParams = new IvParameterSpec(iv);
    		cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
    		encrypted = cipher.doFinal(data);
    	} 
    	catch(Exception e)
    	{
        	log("OMAKSMigrate: Exception occured:" + e.getMessage());
    	}

    	return encrypted;
    }

// The below method is used to generate and write the data to the keystore temp file
    private void migrateKeystore(final String installPath)
    {
    	OMAKeystore ks = null;
    	String keyPass = null;
    	String storePass = null;
    	FileOutputStream fout = null;
    	ObjectOutputStream oos = null;
     	byte[] ksstorepass = null;
    	byte[] kskeypass = null;
    	OMAKSPass ksobject = null;
    	String keystoreLoc = null;
    	File f = null;
    	Set<PosixFilePermission> perms = null;

        keystoreLoc = new String(getTomcatPath(installPath) + File.separator + "conf");
        // getTomcatPath always prefixes installPath, so this early return fires only if the
        // concatenated string is empty.
        if (keystoreLoc == null || keystoreLoc.isEmpty())
        {
        	keystoreLoc = null;
        	log("OMAKSMigrate: Failed to retrieve OMSA install path");
        	return;
        }
    	
    	log("OMAKSMigrate: Migrating keystore for JRE 1.8");
    	try
    	{
    		OMACSUtil.omprv = getOmprvIniPath(installPath);

    		ks = new OMAKeystore();

    		keyPass = ks.getKeyPass();
    		storePass = ks.getStorePass();
    		f = new File(keystoreLoc + File.separator  + "keystore.tmp");
    		if (f != null)
    		{
    			// The file is created and, on POSIX systems, narrowed to owner read and write
    			// before the stream writes any password bytes into it.
    			f.createNewFile();
    			if (System.getProperty("os.name").startsWith("Windows"))
    			{
    				f.setReadable(true);
    				f.setWritable(true);
    			}
    			else
    			{
    				perms = new HashSet<PosixFilePermission>();
    				perms.add(PosixFilePermission.OWNER_READ);
    				perms.add(PosixFilePermission.OWNER_WRITE);
    				Files.setPosixFilePermissions(f.toPath(), perms);
    			}
    			fout = new FileOutputStream(f);
    		}
    		else
    		{
    			log("OMAKSMigrate: Cannot open keystore temp file");
    			return;
    		}
    		oos = new ObjectOutputStream(fout);
    		// Both passwords are encoded as UTF-16 before encryption, so the reader must decode
    		// with the same charset; OMAKSPass takes the store password first and the key password
    		// second.
    		kskeypass = encrypt(keyPass.getBytes("UTF-16"));
    		ksstorepass = encrypt(storePass.getBytes("UTF-16"));
    		ksobject = new OMAKSPass(ksstorepass, kskeypass);
    		oos.writeObject(ksobject);
    	}
    	catch(Exception e)
    	{
        	log("OMAKSMigrate: Exception occured:" + e.getMessage());
    	}
    	finally
    	{
    		try
    		{
    			if(fout != null)
    				fout.close();
    			
    			if(oos != null)
    			{
    				oos.flush();
    				oos.close();
    			}
    		}
    		catch(Exception e)
    		{
    			log("OMAKSMigrate: Exception occured:" + e.getMessage());
    		}
    		finally
    		{
    			keyPass = null;
    			storePass = null;
    			fout = null;
    			oos = null;
    			kskeypass = null;
    			ksstorepass = null;
    			ksobject = null;
    			ks = null;
    			keystoreLoc = null;
    			f = null;
    			perms = null;
    		}
    	}
    	return;
    }
	/**
	 * Expects exactly one argument, the install path. The constructor runs on args[0] before the
	 * count is checked, so the log file exists even when the arguments are rejected.
	 */
	public static void main(String args[])
	{
		OMAKSMigrate oMA = new OMAKSMigrate(args[0]);

		if (args.length == 1)
		{
			oMA.migrateKeystore(args[0]);
		}
		else
		{
	    	log("OMAKSMigrate: Wrong arguments");
		}
	}
}
