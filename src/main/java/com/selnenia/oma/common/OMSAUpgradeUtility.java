/*
 * Carries web server settings across an upgrade. It runs from main with an install root path and
 * an optional mode argument. The constructor opens a file log under that root and sets the static
 * flag that every logInfo call checks. In the iwstotomcat mode, migrateWebserverProperties reads
 * ini files from a backup folder and writes their values through the shared
 * WebServerConfigModifier instance and the omprv ini file. Otherwise, mergeServerWebConfigurations
 * copies settings from server.xml.bak and web.xml.bak into the live XML files. Both paths set the
 * static OMACSUtil.omprv from getOmprvPath and end with a keystore migration.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class OMSAUpgradeUtility {
	/**
	 * Static and shared by every instance; it is assigned only when the file handler opens, so it
	 * stays null if that fails.
	 */
	public static Logger logger;
	/**
	 * Guards logInfo so that messages are dropped, with no exception, when the constructor could
	 * not open the log file or was never run.
	 */
	private static boolean fileLoggingEnabled = false;

	public OMSAUpgradeUtility(String filePath) {
		String logPath = null;
		FileHandler fhandler = null;
		String osType = System.getProperty("os.name");
		// The log location depends on the operating system. For a root of /opt the non-Windows log
		// is /opt/var/log/openmanage/upgrade.log.
		if (osType.startsWith("Windows")) {
			logPath = filePath + "/oma/log/upgrade.log";
		} else {
			logPath = filePath + "/var/log/openmanage/upgrade.log";
		}

		try {

			fhandler = new FileHandler(logPath);
			fhandler.setFormatter(new SimpleFormatter());

			logger = Logger.getLogger("DellUpgrade");
			logger.addHandler(fhandler);
			// This is set only after the handler is attached, so an IOException from FileHandler
			// leaves file logging off for the whole run.
			fileLoggingEnabled = true;

		} catch (IOException e) {
			// A failure here is printed but not thrown, so the upgrade goes on without a log.
			e.printStackTrace();
		}

	}

	private void migrateKeystore() {
		new OMAKeystore().migrate();
	}

	/**
	 * Migrates settings from the old ini files in filePath/backup. Port, address, scheme and
	 * ciphers go to the server settings, the session timeout goes to the web settings, and the key
	 * signing algorithms go to the certificates section of the omprv ini. The method then saves
	 * the parameters and empties the backup folder.
	 */
	public void migrateWebserverProperties(String filePath) {

		logInfo("In migrateWebserverProperties method");

		logInfo("filePath:" + filePath);

		String omprv_pathName = getOmprvPath(filePath);
		// This publishes the chosen omprv ini path through a static field before any of the
		// Inimodifier objects below are built.
		OMACSUtil.omprv = omprv_pathName;

		logInfo("omprviniPath:" + omprv_pathName);

		String webserverrootPath = null;
		String backupFilePath = filePath + "/backup";

		WebServerConfigModifier configModifier = WebServerConfigModifier
				.getInstance();

		Inimodifier omprviniMod = new Inimodifier(omprv_pathName);

		if (omprviniMod != null) {
			webserverrootPath = omprviniMod.getContent("webserverrootpath") + "apache-tomcat";

		}

		logInfo("webserverrootPath:" + webserverrootPath);

		logInfo("backupPath:" + backupFilePath);

		Inimodifier iwsIni = new Inimodifier(backupFilePath + "/iws.ini");

		if (iwsIni != null) {

			String iws_portNum = iwsIni.getContent("port");
			logInfo("iws_portNum:"+iws_portNum);

			String iws_address = iwsIni.getContent("ip_address");
			// An ip_address of * is written as an empty address value.
			if (iws_address.equals("*")) {
				iws_address = "";
			}

			String iws_scheme = "http";

			// The check ignores case, so ssl=Y or ssl=y selects https and any other value keeps
			// http.
			if (iwsIni.getContent("ssl").equalsIgnoreCase("y")) {
				iws_scheme = "https";
			}

			configModifier.setServerConfiguration("port", iws_portNum);
			configModifier.setServerConfiguration("address", iws_address);
			configModifier.setServerConfiguration("scheme", iws_scheme);
			iwsIni.flush();
		}

		Inimodifier sessionIni = new Inimodifier(backupFilePath
				+ "/session.ini");

		if (sessionIni != null) {

			String iws_sessionTimeout = sessionIni.getContent("timeout");

			logInfo("iws_sessionTimeout :"+iws_sessionTimeout);

			configModifier.setWebConfiguration("session-timeout",
					iws_sessionTimeout);
			sessionIni.flush();
		}

		Inimodifier keystroeIni = null;
		String keyOld_val = null;
		String keyNew_val = null;
		keystroeIni = new Inimodifier(backupFilePath + "/keystore.ini");
		if (keystroeIni != null) {
			String ciphersOld_val = keystroeIni.getContent("cipher_suites");
			keyOld_val = keystroeIni
					.getContent("supported_key_signing_algorithms");
			keyNew_val = keystroeIni.getContent("key_signing_algorithm");
			configModifier.setServerConfiguration("ciphers", ciphersOld_val);
			keystroeIni.flush();

		}

		if (omprviniMod != null) {

			logInfo("Modifying ini file contents as required");
			omprviniMod.modifycontent("certificates",
					"supported_key_signing_algorithms", keyOld_val);

			omprviniMod.modifycontent("certificates", "key_signing_algorithm",
					keyNew_val);
			logInfo("omprvIniMod.getContent : key_signing_algorithm: "+omprviniMod
					.getContent("key_signing_algorithm"));

			// If the key cannot be modified in the certificates section, the method appends it as
			// a new supported_key_signing_algorithms line.
			if (false == omprviniMod.modifycontent("certificates",
					"supported_key_signing_algorithms", keyOld_val)) {

				omprviniMod.appendcontent("certificates",
						"supported_key_signing_algorithms=" + keyOld_val);

			}

			omprviniMod.flush();
		}

		// The collected server and web values are written only here, after all three ini files
		// have been read.
		configModifier.saveParameters();
		
		File backupFolder =  new File(backupFilePath);
		
	    // Only the top-level entries are deleted. The folder itself is removed only if it is empty
	    // afterwards, so a subfolder with contents keeps it in place.
	    if(backupFolder.exists() && backupFolder.isDirectory()){
	    	File[] files = backupFolder.listFiles();
	    	for (int i = 0; i < files.length; i++){
	    		files[i].delete();
	       }    	    
	    	
		      if(backupFolder.list().length == 0)	    	
			   backupFolder.delete();
	          logInfo("Files deleted");		   
		}	    
		   
	}

	/**
	 * Static, so main can call it before or after an instance exists. Without an open log file it
	 * does nothing.
	 */
	public static void logInfo(String message) {
		if (fileLoggingEnabled) {
			logger.info(message);
		}
	}

	/**
	 * Restores session timeout, port, address and SSL protocols from the .bak copies of web.xml
	 * and server.xml into the live files, then deletes the backups. If neither backup exists,
	 * nothing is read or written.
	 */
	public void mergeServerWebConfigurations(String filePath) {

		logInfo("In mergeServerWebConfigurations method");

		logInfo("In mergeServerWebConfigurations:filePath-"+filePath);

		OMACSUtil.omprv = getOmprvPath(filePath);
		String webCFG_timeOut = "";
		String srvrCFG_portNum = "";
		String srvrCFG_address = "";
		String srvrCFG_sslEnabledProtocols = "";
		String srvrCFG_sslEnabledProtocolsFinal = "";
		String osType = System.getProperty("os.name");

		String webserverrootPath = "";

		if (osType.startsWith("Windows")) {
			webserverrootPath += filePath + "/apache-tomcat";
		} else {

			// On non-Windows systems a lib64 folder under the root selects lib64/openmanage, and
			// lib/openmanage is used otherwise.
			File lib64 = new File(filePath + "/lib64");
			if (lib64.exists()) {
				webserverrootPath += filePath + "/lib64/openmanage/apache-tomcat";
			} else {
				webserverrootPath += filePath + "/lib/openmanage/apache-tomcat";
			}
			
		}

		logInfo("In mergeServerWebConfigurations method:webserverrootPath-"+webserverrootPath);

		String webCFG_path = webserverrootPath + "/webapps/omsa/WEB-INF/web.xml.bak";

		String srvrCFG_path = webserverrootPath + "/conf/server.xml.bak";

		File WebCFG_file = new File(webCFG_path);
		File srvrCFG_file = new File(srvrCFG_path);
		boolean WebCFG_flag = false;
		boolean srvrCFG_flag = false;
		if(WebCFG_file.exists())
		{
			WebCFG_flag = true;
			logInfo("In mergeServerWebConfigurations method:web.xml.bak file is available:"+webCFG_path );
		}else
		{
			logInfo("In mergeServerWebConfigurations method:web.xml.bak file not available");
		}
		if(srvrCFG_file.exists())
		{
			srvrCFG_flag = true;
			logInfo("In mergeServerWebConfigurations method:server.xml.bak file is available:"+srvrCFG_path);
		}
		else
		{
			logInfo("In mergeServerWebConfigurations method:server.xml.bak file not available");
		}

		if(WebCFG_flag || srvrCFG_flag){
		if (WebCFG_flag) {
			// The static config paths point at the backups when they exist, before the first
			// modifier is built and loaded. A missing backup falls back to its live file.
			WebServerConfigModifier.webConfigFile = webCFG_path;
		}
		else
		{
			WebServerConfigModifier.webConfigFile = webserverrootPath
					+ "/webapps/omsa/WEB-INF/web.xml";
		}
		if (srvrCFG_flag) {
			WebServerConfigModifier.serverConfigFile = srvrCFG_path;
		}
		else
		{
			WebServerConfigModifier.serverConfigFile = webserverrootPath
					+ "/conf/server.xml";
		}

		WebServerConfigModifier fetchModifier = new WebServerConfigModifier();

		fetchModifier.loadParameters();

		if (WebCFG_flag) {
			webCFG_timeOut = fetchModifier
					.getWebConfiguration("session-timeout");
			logInfo("In mergeServerWebConfigurations method:sessionTimeout value from web.xml.bak-"+webCFG_timeOut);
		} else {
			webCFG_timeOut = "30";

		}
		if (srvrCFG_flag) {
			srvrCFG_portNum = fetchModifier.getServerConfiguration("port");
			logInfo("In mergeServerWebConfigurations method:port value from server.xml.bak-"+srvrCFG_portNum);
			srvrCFG_address = fetchModifier.getServerConfiguration("address");
			logInfo("In mergeServerWebConfigurations method:address value from server.xml.bak-"+srvrCFG_address);
			String srvrCFG_ciphers = fetchModifier
					.getServerConfiguration("ciphers");
			logInfo("In mergeServerWebConfigurations method:ciphers value from server.xml.bak-"+srvrCFG_ciphers);
			srvrCFG_sslEnabledProtocols = fetchModifier
					.getServerConfiguration("sslEnabledProtocols");
			logInfo("In mergeServerWebConfigurations method:sslEnabledProtocols value from server.xml.bak-"+srvrCFG_sslEnabledProtocols);
			// TLSv1 is removed from the protocol list copied out of the backup server.xml.
			srvrCFG_sslEnabledProtocolsFinal = getSslProtocolsForUpgrade(srvrCFG_sslEnabledProtocols);
		} else {
			srvrCFG_portNum = "1311";
			srvrCFG_address = "";
		}

		// The static paths are reset to the live files before the second modifier is built, so the
		// values read from the backups are written into the live configuration.
		WebServerConfigModifier.serverConfigFile = webserverrootPath
				+ "/conf/server.xml";
		WebServerConfigModifier.webConfigFile = webserverrootPath
				+ "/webapps/omsa/WEB-INF/web.xml";

		WebServerConfigModifier setModifier = new WebServerConfigModifier();

		setModifier.loadParameters();

		if (WebCFG_flag) {
			setModifier.setWebConfiguration("session-timeout", webCFG_timeOut);
		}
		if (srvrCFG_flag) {
			setModifier.setServerConfiguration("port", srvrCFG_portNum);
			setModifier.setServerConfiguration("address", srvrCFG_address);
			setModifier.setServerConfiguration("sslEnabledProtocols", srvrCFG_sslEnabledProtocolsFinal);

			// The desktop launcher is updated only on Linux and only when server.xml.bak existed.
			if (osType.startsWith("Linux")) {

				Inimodifier sharedIni = new Inimodifier(
						filePath + "/share/applications/srvadmin.desktop");

				String srvrCFG_address_final="";
				
				if(srvrCFG_address == null)
				{
					srvrCFG_address_final = "localhost";
				}
				else if(srvrCFG_address.equals(""))
				{
					srvrCFG_address_final = "localhost";
				}
				else if(srvrCFG_address.contains(":"))
				{
					srvrCFG_address_final = "["+srvrCFG_address+"]";
				}
				else
				{
					srvrCFG_address_final = srvrCFG_address;
				}	

				logInfo("In mergeServerWebConfigurations method: IP address value getting set into srvadmin.desktop file -"+srvrCFG_address_final);
				logInfo("In mergeServerWebConfigurations method:port value getting set into srvadmin.desktop file -"+srvrCFG_portNum);

				sharedIni
						.modifycontent("Desktop Entry",
								"Exec",
								"xdg-open https://" + srvrCFG_address_final + ":"
										+ srvrCFG_portNum);

				sharedIni.flush();
			}
		}

		setModifier.saveParameters();
		
		logInfo("In mergeServerWebConfigurations method:server.xml and web.xml parameters are retained successfully");

		// Each backup is deleted only after the saveParameters call above returns.
		if(WebCFG_flag)
		WebCFG_file.delete();
		if(srvrCFG_flag)
		srvrCFG_file.delete();
		logInfo("In mergeServerWebConfigurations method:backed up files deleted");
		
		}
		else
		{
			logInfo("In mergeServerWebConfigurations method:Both web.xml and server.xml backup files are not available");
		}

	}

	/**
	 * Returns the omprv32.ini path under the root if that file exists, and the omprv64.ini path
	 * otherwise. The 64 file is not checked for existence.
	 */
	public String getOmprvPath(String filePath) {
		String omprviniFileName = "";
		String osType = System.getProperty("os.name");
		if (osType.startsWith("Windows")) {
			omprviniFileName += filePath + "/oma/ini/omprv32.ini";
		} else {
			omprviniFileName += filePath + "/etc/openmanage/oma/ini/omprv32.ini";
		}
		File omprviniFile = new File(omprviniFileName);
		if(!omprviniFile.exists())
		{
		if (osType.startsWith("Windows")) {
			omprviniFileName = filePath + "/oma/ini/omprv64.ini";
		} else {
			omprviniFileName = filePath + "/etc/openmanage/oma/ini/omprv64.ini";
		}
		}
		omprviniFile = null;
		return omprviniFileName;
	}

	/**
	 * Splits the comma list and drops every entry that equals TLSv1 exactly, with case counted and
	 * no trimming. For example, TLSv1,TLSv1.2 becomes TLSv1.2.
	 */
	private String getSslProtocolsForUpgrade(String sslEnabledProtocols) {		
		
		String sslEnabledProtocolsFinal="";
		sslEnabledProtocols.split(",");
		String[] protocols = sslEnabledProtocols.split(",");
		
		for(String protocol : protocols)
		{
			if(protocol.equals("TLSv1"))
			{
				logInfo("In getSSLProtocolForUpgrade sslProtocol is TLSv1, hence not added");
			}
			else
			{
				sslEnabledProtocolsFinal=sslEnabledProtocolsFinal.concat(protocol).concat(",");
			}
			
		}
		// If every entry was TLSv1, the result falls back to TLSv1.1. Otherwise only the trailing
		// comma from the join is cut.
		if(sslEnabledProtocolsFinal.isEmpty())
		{
			sslEnabledProtocolsFinal="TLSv1.1";
		}
		else if(sslEnabledProtocolsFinal.endsWith(","))
		{
			sslEnabledProtocolsFinal = sslEnabledProtocolsFinal.substring(0,sslEnabledProtocolsFinal.length()-1);
		}
		logInfo("In mergeSegetSSLProtocolForUpgrade sslEnabledProtocolsFinal is "+sslEnabledProtocolsFinal);
		return sslEnabledProtocolsFinal;
	}
	
	/**
	 * args[0] is the install root. An args[1] of iwstotomcat, in any case, selects the ini-based
	 * migration. With no arguments the constructor never runs, so the failure is only printed,
	 * because logInfo has no log to write to.
	 */
	public static void main(String[] args) {
		try {

			OMSAUpgradeUtility upgradeUtil = new OMSAUpgradeUtility(args[0]);
			if (args.length > 1 && args[1] != null
					&& args[1].equalsIgnoreCase("iwstotomcat")) { 
				logInfo("Command arguments:"+args[0]+";"+args[1]);
				logInfo("calling migrateWebserverProperties for iwstotomcat");
				upgradeUtil.migrateWebserverProperties(args[0]);
				logInfo("calling migrateKeystore for iwstotomcat");
				upgradeUtil.migrateKeystore();
				logInfo("upgrade successful for iwstotomcat");
			} else {
				logInfo("calling mergeServerWebConfigurations");
				upgradeUtil.mergeServerWebConfigurations(args[0]);
				logInfo("calling migrateKeystore");
				upgradeUtil.migrateKeystore();
				logInfo("upgrade successful");
			}
		

		} catch (Exception e) {
			logInfo("upgrade unsuccessful");
			e.printStackTrace();
		}
	}
}
