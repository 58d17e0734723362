package com.selnenia.oma.common;

/**
 * @brief Reads and writes web server, session and OEM ini settings
 * @class OMADiscovery
 * @{
 */
public final class OMADiscovery
/*
 *******************************************************************************
 ** Shared resources
 *******************************************************************************
 */

{
	/**
	 * This is a typed null, so the protocol getter returns an explicit null for both missing and
	 * empty settings.
	 */
	private static final String nullString = null;
	private OMALogging logger = null;
	private OMACSUtil csUtil = null;
	/**
	 * This is static, so one fetched version is shared by every instance. It stays null until a
	 * query sets it.
	 */
	private static String globalVersion = null;
	public WebServerConfigModifier scm = null;

	/*
	 *******************************************************************************
	 ** Construction/Destruction
	 *******************************************************************************
	 */

	/**
	 * Construct the OMADiscovery object and sets up the logging
	 * 
	 * @param none
	 */

	public OMADiscovery()
	{
		logger = OMALogging.getInstance();
		csUtil = OMACSUtil.getInstance();
		scm = WebServerConfigModifier.getInstance();
	}

	public void finalize() throws Throwable
	{
		logger = null;
		csUtil = null;
		super.finalize();
	}

	/*
	 *******************************************************************************
	 ** Methods
	 **
	 ** public getServerIPAddr(void)
	 *******************************************************************************
	 */

	/**
	 * @brief Get server IP address from discovery file
	 * @return ipAddr, or an empty string if not configured
	 */

	public String getServerIPAddr()
	{
		String ipAddr = "";
		ipAddr = scm.getServerConfiguration("address");		
		if(ipAddr != null){
			logger.write(9, "OMADiscovery.getServerIPAddr: ipAddr=" + ipAddr);
			return ipAddr;
		}
		else{
			return ""; 
		}
	}

	/**
	 * @brief Set server IP address in discovery file
	 * @return none
	 */
	public void setServerIPAddr(String ipAddr)
	{
		// "*" means any address and is stored as an empty value, so getServerIPAddr then returns
		// "". A null ipAddr throws NullPointerException here.
		if (ipAddr.equals("*"))
		{
			ipAddr = "";
		}
		scm.setServerConfiguration("address", ipAddr);
		logger.write(9,
				"OMADiscovery.setServerIPAddr: ipAddr=" + ipAddr);
	}

	/**
	 * @brief Get server port from discovery file
	 * @return port
	 */
	public String getServerPort()
	{
		// A missing or empty port falls back to "1311".
		String port = "";
		port = scm.getServerConfiguration("port");
		if(port != null){
			if(port.isEmpty()){
				port = "1311";
			}
			logger.write(9, "OMADiscovery.getServerPort: port=" + port);
			return port;
		}
		else{
			return "1311";
		}
	}

	/**
	 * @brief Get whether SSL is enabled
	 * @return sslenabled
	 */
	public String getSSLSupport()
	{
		// A missing or empty value gives "true", so SSL counts as enabled unless it is set
		// otherwise.
		String sslenabled = "";
		sslenabled = scm.getServerConfiguration("SSLEnabled");
		if(sslenabled != null){
			if(sslenabled.isEmpty()){
				sslenabled = "true";
			}
			logger.write(9, "OMADiscovery.getServerPort: ssl support=" + sslenabled);
			return sslenabled;
		}
		else{
			return "true";
		}
	}

	/**
	 * @brief Set the port in discovery file
	 * @return none
	 */
	public void setServerPort(String port)
	{
		scm.setServerConfiguration("port", port);
		logger.write(9, "OMADiscovery.setServerPort: port=" + port);
	}

	/**
	 * @brief Get the ciphers from discovery file
	 * @return ciphers
	 */
	public String getCiphers()
	{
		// A missing value is returned as "", the same as an empty one.
		String ciphers = "";
		ciphers = scm.getServerConfiguration("ciphers");
		if(ciphers != null){
			if(ciphers.isEmpty()){
				ciphers = "";
			}
			logger.write(9, "OMADiscovery.getServerPort: port=" + ciphers);
			return ciphers;
		}
		else{
			return "";
		}
	}

	/**
	 * @brief Set the ciphers in discovery file
	 * @return none
	 */
	public void setCiphers(String ciphers)
	{
		scm.setServerConfiguration("ciphers", ciphers);
		logger.write(9, "OMADiscovery.setServerPort: ciphers=" + ciphers);
	}

	/**
	 * @brief Get the SSL enabled protocols from discovery file
	 * @return sslenabledprotocols, or null if not configured
	 */
	public String getSSLEnabledProtocols()
	{
		// Unlike the other getters, this returns null rather than a default for both absent and
		// empty values. Callers must check for null.
		String sslenabledprotocols = "";
		sslenabledprotocols = scm.getServerConfiguration("sslEnabledProtocols");
		if(sslenabledprotocols != null){
			if(sslenabledprotocols.isEmpty()){
				sslenabledprotocols = nullString;
			}
			logger.write(9, "OMADiscovery.getsslEnabledProtocols: sslEnabledProtocols=" + sslenabledprotocols);
			return sslenabledprotocols;
		}
		else{
			return nullString;
		}
	}

	/**
	 * @brief Set the SSL enabled protocols in discovery file
	 * @return none
	 */
	public void setSSLEnabledProtocols(String sslenabledprotocols)
	{
		scm.setServerConfiguration("sslEnabledProtocols", sslenabledprotocols);
		logger.write(9, "OMADiscovery.setSSLEnabledProtocols: sslEnabledProtocols=" + sslenabledprotocols);
	}

	/**
	 * @brief Get the server scheme from discovery file
	 * @return scheme
	 */
	public String getServerScheme()
	{
		// The scheme defaults to "https" when it is unset or empty.
		String scheme = "";
		scheme = scm.getServerConfiguration("scheme");
		if(scheme != null){
			if(scheme.isEmpty()){
				scheme = "https";
			}
			logger.write(9, "OMADiscovery.getServerScheme: scheme=" + scheme);
			return scheme;
		}
		else{
			return "https";
		}
	}

	/**
	 * @brief Get the session timeout from discovery file
	 * @return timeOut
	 */
	public String getSessionTimeout()
	{ 
		// The timeout is returned as a string. A missing or empty value gives "30".
		String timeOut = "";
		timeOut = scm.getWebConfiguration("session-timeout");
		if(timeOut != null){
			if(timeOut.isEmpty()){
				timeOut = "30";
			}
			logger.write(9, "OMADiscovery.getSessionTimeout: timeout=" + timeOut);
			return timeOut;
		}
		else{
			return "30";
		}
	}

	/**
	 * @brief Set the session timeout in discovery file
	 * @return none
	 */
	public void setSessionTimeout(String timeOut)
	{
		logger.write(9, "OMADiscovery.setSessionTimeout: timeout=" + timeOut);
		scm.setWebConfiguration("session-timeout", timeOut);
	}

	/**
	 * @brief Get the support link for a given oem name
	 * @return supportLink
	 */
	public synchronized String getSupportLink(String oemName)
	{
		Inimodifier inimodifier = null;
		String supportLink = null;
		// A new Inimodifier is opened on every call, so each read sees the file as it was last
		// flushed.
		inimodifier = new Inimodifier(getOEMIniPath(oemName));
		supportLink = inimodifier.getContent("wwwsupport");
		logger.write(9,
				"OMADiscovery.getsupportLink: supportLink=" + supportLink);
		return supportLink;
	}

	/**
	 * @brief Get the message flag
	 * @return flag
	 */
	public synchronized String getMessageFlag(String oemName, String flagName)
	{
		return getProgramIniData(oemName, flagName);
	}

	/**
	 * @brief Get the access flag
	 * @return flag
	 */
	public synchronized String getAccessFlag(String oemName, String flagName)
	{
		return getProgramIniData(oemName, flagName);
	}

	/**
	 * @brief Get data from the OEM ini file
	 * @return information
	 */
	public synchronized String getProgramIniData(String oemName, String keyWord)
	{
		Inimodifier inimodifier = null;
		String information = null;
		inimodifier = new Inimodifier(getOEMIniPath(oemName));
		information = inimodifier.getContent(keyWord);
		logger.write(9,
				"OMADiscovery.getProgramIniData: " + keyWord + "=" + information);
		return information;
	}

	/**
	 * @brief Set the support link in the OEM ini file
	 */
	public synchronized void setSupportLink(String oemName, String supportLink)
	{
		Inimodifier inimodifier = null;
		inimodifier = new Inimodifier(getOEMIniPath(oemName));
		// The key is updated in place. A new key=value line is appended only when modcontwoblc
		// reports the key absent, which keeps one entry per key.
		if (!inimodifier.modcontwoblc("wwwsupport", supportLink))
		{
			inimodifier.appcontwoblc("wwwsupport=" + supportLink);
		}
		// The file is flushed before resetOEMInfoXML is called, so the reset happens after the
		// file holds the new value.
		inimodifier.flush();
		csUtil.resetOEMInfoXML();
		logger.write(9,
				"OMADiscovery.setSupportLink: supportLink=" + supportLink);
	}

	/**
	 * @brief Set the message flag in the OEM ini file
	 */
	public synchronized void setMessageFlag(String oemName, String messageName, String message)
	{
		Inimodifier inimodifier = null;
		inimodifier = new Inimodifier(getOEMIniPath(oemName));
		if (!inimodifier.modcontwoblc(messageName, message))
		{
			inimodifier.appcontwoblc(messageName + "=" + message);
		}
		inimodifier.flush();
		csUtil.resetOEMInfoXML();
		logger.write(9,
				"OMADiscovery.setMessageFlag: " + messageName + "=" + message);
	}

	/**
	 * @brief Set the access flag in the OEM ini file
	 */
	public synchronized void setAccessFlag(String oemName, String messageName, String message)
	{
		Inimodifier inimodifier = null;
		inimodifier = new Inimodifier(getOEMIniPath(oemName));
		if (!inimodifier.modcontwoblc(messageName, message))
		{
			inimodifier.appcontwoblc(messageName + "=" + message);
		}
		inimodifier.flush();
		csUtil.resetOEMInfoXML();
		logger.write(9,
				"OMADiscovery.setAccessFlag: " + messageName + "=" + message);
	}

	/**
	 * @brief Remove the given keys from an ini file
	 * @return none
	 */
	public synchronized void removeContent(String[] list, String programfile)
	{
		// This takes any ini path, not just an OEM path. Keys are deleted in list order and the
		// file is written once at the end. An empty list still flushes.
		Inimodifier inimodifier = null;
		inimodifier = new Inimodifier(programfile);
		for (int i = 0; i < list.length; i++)
		{
			inimodifier.delcontwoblc(list[i]);
			logger.write(9, "OMADiscovery.removeContent: " + list[i]);
		}
		inimodifier.flush();
	}

	private String getOEMIniPath(String oemName)
	{
		return csUtil.getOMAINIRootPath() + "/wwwroot/" + "oem/"
				+ csUtil.getOEMInfo(oemName.toLowerCase()) + "/" + "ini/" + csUtil.getBrandNameFor("127.0.0.1") + "/"
				+ oemName.toLowerCase() + "oem.ini";
	}

	public synchronized String getGlobalVersion()
	{
		/*
		 * Review: Is there file that saves the global version ? If so will need
		 * to change the implementation logic to read from that file
		 */
		if (globalVersion == null)
		{
			setGlobalVersion();
		}
		return globalVersion;
	}

	public synchronized void setGlobalVersion()
	{
		try
		{
			String[] args = new String[2];
			args[0] = "omacmd=getaboutinfo";
			args[1] = "ProductID=omsa";
			String response = csUtil.OMACSSendCmdToDA("csda", args);
			logger.write(9,
					"OMADiscovery.setGlobalVersion: response(" + response + ")");
			if (response != null)
			{
				// Wrapping the response gives it a single root element before ProductVersion is
				// pulled out.
				response = "<dummy>" + response + "</dummy>";
				globalVersion = csUtil.getAstrFromXML(response, "ProductVersion");
				logger.write(9,
						"OMADiscovery.setGlobalVersion: globalVersion=" + globalVersion);
			}
		}
		catch (Exception ex)
		{
			// Failures are only logged. globalVersion keeps its previous value, possibly null.
			logger.write(9,
					"OMADiscovery.setGlobalVersion: exception\n" + ex.toString());
		}
	}

	/*
	 *******************************************************************************
	 ** Function : unitTest
	 **
	 *******************************************************************************
	 */
	/**
	 * @brief unitTest function to test OMADiscovery Construction.
	 */
	public static void unitTest(String[] args)
	{
		OMADiscovery obj = new OMADiscovery();

		// Writes the settings and then reads them back. The "*" address reads back as "".
		obj.setServerIPAddr("*");
		obj.setServerPort("8080");
		obj.setSessionTimeout("25");
		obj.setGlobalVersion();

		System.out.println("IP Address : " + obj.getServerIPAddr());
		System.out.println("Port : " + obj.getServerPort());
		System.out.println("Session timeout : " + obj.getSessionTimeout());
		System.out.println("Global version : " + obj.getGlobalVersion());

	}

}
/** @} */
