/*
 * Handles submission of the server-preferences form. It reads the request parameters, validates
 * the session timeout and probes whether the requested HTTPS port can be bound. It then writes the
 * timeout, bind address, port, support link, ciphers, protocols and signing algorithm through
 * OMADiscovery, and the mail settings through the session's OMAUserPreferences. On Linux it also
 * rewrites the desktop launcher's Exec line. Afterwards it reads the stored values back, compares
 * them with the previous server preferences held in the session, and assembles XML Parameter
 * fragments for the command log. The returned URL picks the next page from the restart and support
 * flags.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.Inimodifier;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMADiscovery;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAServerPreferences;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.common.WebServerConfigModifier;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;
import java.net.ServerSocket;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import security.X509.common.OSClass;

public class SetSvrPrefWebPlugin extends OMASubmitWebPlugin {
	@Override
    public int getRequiredUserRights()
    {
		// Reports the admin rights constant as the level this submission requires.
		return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }

	@Override
    public String setDataFromForm(HttpServletRequest req)
	{
		// Passing false means no new session is created; the attribute reads that follow assume a
		// session already exists.
		HttpSession session = req.getSession(false);
		OMACSUtil cmdUtil = new OMACSUtil();
		OMAWPUtil webPluginUtil = new OMAWPUtil();
		OMADiscovery omaConfig = new OMADiscovery();
		String sessionvalue=req.getParameter("sessionvalue");
		// Defaults: the timeout is "-1" unless the timer is enabled, and an enabled value outside
		// the range -1 to 30 is replaced with "30".
		String sessiontimer="-1";
		String maxsessionTimer="30";
		int  maxsessiontimout=30;
		int  minsessiontimout=-1;
		String url = "";
		String restart = "";
		final String reloadPref = "/oma/reloadpref.html";
		final String reloadCur = "/oma/reloadcur.html";
		// The requested port is appended to this URL when the port probe fails.
		final String failureUrl = "./DataArea?plugin=com.selnenia.oma.webplugins.FailureWebPlugin&mode=port&msg=";
		
		String clBrowser = "";
		int appendToLog = 0;
		String oldSigningAlgoLog = "";
		int signingAlgoChanged = 0;
		String oldToAddressLog = null;
		int toAddressChanged = 0;
		String misctaskURL="./DataArea?plugin=com.selnenia.oma.webplugins.SvrPrefWebPlugin";
		// CurrentProgram selects the product name written to the command log and the reload page
		// chosen at the end.
		String currentprogram=(String)session.getAttribute("CurrentProgram");
		
		if(null == currentprogram)
			currentprogram = "";
		String supportFlag = req.getParameter("supportflag");
		if(supportFlag == null)
		{
			supportFlag = "false";
		}

		String logoutBtn = req.getParameter("logoutBtn");
		if(logoutBtn == null)
		{
			logoutBtn = "true";
		}
		
		session.setAttribute("logoutBtn",logoutBtn );
		
		// The submitted timer is used only when sessionvalue is exactly "enable". For example,
		// timer "45" is above 30, so it is stored as "30", and timer "-5" also becomes "30".
		if (sessionvalue.compareTo("enable")==0)
		{
			sessiontimer = req.getParameter("timer");
			// A non-numeric timer makes this constructor throw NumberFormatException, which is not
			// caught here.
			Integer Isessiontimer=new Integer(sessiontimer);
			if (Isessiontimer.intValue()>maxsessiontimout ||Isessiontimer.intValue()< minsessiontimout )
				sessiontimer=maxsessionTimer;
		}
		
		String nPort = req.getParameter("httpsport");

		String bindaddress = req.getParameter("ipaddr");
		String ipAddress = "";
		
		// Only the "specific" choice reads IPAddress. Every other choice, and the value "All",
		// leaves the address empty, and the log comparison later treats an empty address as "All".
		if (bindaddress.compareTo("specific")== 0)
		{
			
			 ipAddress = req.getParameter("IPAddress");
						
			if (ipAddress.compareTo("All")==0)
				ipAddress = "";
			
		}
		String toaddress = req.getParameter("mailto");
		if(null == toaddress)
			toaddress = "";
	    String smtphost= req.getParameter("smtp");
	    String oldcustomdelimiter= req.getParameter("oldcustomdelimiter");
	    String newcustomdelimiter= req.getParameter("newcustomdelimiter"); 
	    String dnssuffix= req.getParameter("dns");   
	    String SupportLink = req.getParameter("supportLink");   
	    
								
		
		// make sure the new port is free before switching to it
		if (req.getServerPort() != Integer.parseInt(nPort) )
		{
			// Opening a ServerSocket on the port tests whether it is free. The finally block
			// closes the socket, so the probe does not keep holding the port.
			ServerSocket servSock = null;
			
			try
			{
				servSock = new ServerSocket(Integer.parseInt(nPort));
			}
			catch (IOException e)
			{
				// A bind failure or SecurityException returns the failure page before any
				// preference has been written.
				return failureUrl+nPort;
			}
			catch (SecurityException ex)
			{
				return failureUrl+nPort;
				
			}
			catch (Exception ex)
			{
				// Any other exception is only logged, and the save continues.
				OMALogging.getInstance().write(1,ex.toString());
			}	
			
			finally
			{
				try
				{
					if(servSock != null)
					{
						servSock.close();
					}
				}
				catch(Exception closing)
				{}
			}
				
		}
		
		String ciphers = req.getParameter("ciphers");
		String isCiphersChanged=req.getParameter("isCiphersChanged");
		// Ciphers are written only when the form flags them as changed; the same flag later forces
		// a command-log entry.
		if(isCiphersChanged!= null && isCiphersChanged.equalsIgnoreCase("true"))
		{ 
		omaConfig.setCiphers(ciphers);
		OMALogging.getInstance().write(9, "set ciphers value to "+ciphers);
		}
		
		String sslEnabledProtocols=req.getParameter("sslEnabledProtocols");
		String isProtocolChanged =req.getParameter("isProtocolChanged");
		if (isProtocolChanged.equalsIgnoreCase("true"))
		{
			if (sslEnabledProtocols!= null )	
			{
				omaConfig.setSSLEnabledProtocols(sslEnabledProtocols);
				OMALogging.getInstance().write(9, "set SSLEnabledProtocols value to "+sslEnabledProtocols);
			}
		}
		
		// Nothing is done with the signing algorithm when setSignAlgo is absent.
		String setSignAlgo=req.getParameter("setSignAlgo");
		if (setSignAlgo!=null)
		{
			String svalue=cmdUtil.getSigningAlgorithm(false);
			// The raw value is wrapped in an oma root element so that getAstrFromXML can pull out
			// the keysignalgorithm field.
			String algorithm="<oma>"+svalue+"</oma>";
			String currentsigningAlgo=OMACSUtil.getInstance().getAstrFromXML(algorithm,"keysignalgorithm");
		
			// The comparison ignores case, so a change in letter case alone is not treated as a
			// change.
			if(!setSignAlgo.equalsIgnoreCase(currentsigningAlgo))
			{
				// Both outcomes record the old and new values for the log. A failed set passes 1
				// as the final appendToCmdLog argument, while a successful set passes 0.
				if(false == cmdUtil.setSigningAlgorithm(setSignAlgo))
				 {
					oldSigningAlgoLog = "<Parameter name=\"SigningAlgorithm\" oldval=\""+currentsigningAlgo+"\" newval=\""+setSignAlgo+"\"/>";

					OMALogging.getInstance().write(9, "SetSvrPrefWebPlugin: Setting signing algo failed");
				    appendToLog = 1;
					signingAlgoChanged = 1;
				 }
				else
				{
					signingAlgoChanged = 1;
					oldSigningAlgoLog = "<Parameter name=\"SigningAlgorithm\" oldval=\""+currentsigningAlgo+"\" newval=\""+setSignAlgo+"\"/>";
					appendToLog = 0;
				}
			
			}
					
		}
		
		// These writes happen only after the port probe has passed.
		omaConfig.setSessionTimeout(sessiontimer);
		omaConfig.setServerIPAddr(ipAddress);
		omaConfig.setServerPort(nPort);
		omaConfig.setSupportLink("",SupportLink);

		if (new OSClass().getSystemType() == OSClass.LINUX)
	    {
	    	Inimodifier shareInimodifier = new Inimodifier(cmdUtil.getOMAInstallPath() + "/share/applications/srvadmin.desktop");

	    	String desktopIpAddr = ipAddress ;
			if( desktopIpAddr.contains(":") )
			{
				desktopIpAddr = "["+desktopIpAddr+"]";
			}
			else if( desktopIpAddr.compareTo("") == 0 )
			{
				desktopIpAddr = "localhost";
			}
			
	    	shareInimodifier.modifycontent("Desktop Entry","Exec","xdg-open https://"+desktopIpAddr+":"+nPort);
			shareInimodifier.flush();
	   	}
		OMAUserPreferences userPrefs = (OMAUserPreferences) session.getAttribute("Preferences");
		
		// The old address is captured before the setter runs, so that a change can be detected
		// after the store.
		String oldToAddress =  userPrefs.getToAddress();
	
		if(userPrefs != null)
		{
			userPrefs.setSMTPHost(smtphost);
		}
		
		if(userPrefs != null)
		{
			userPrefs.setDelimiter(newcustomdelimiter);
		}
		if(userPrefs != null)
		{
			userPrefs.setDNSSuffix(dnssuffix);
		}
		
		if(userPrefs != null)
		{
			userPrefs.setToAddress(toaddress);
		}
		
		// Both stores complete before any value is read back for the log.
		userPrefs.storeServerPreferences();
		userPrefs.storePreferences();
		
		String newToAddress =  userPrefs.getToAddress();
		
		// The old address is compared with the submitted value, while the logged new value is the
		// read-back address; both are XML-escaped.
		if( oldToAddress.compareTo(toaddress) != 0 )
		{
			toAddressChanged = 1;
			oldToAddressLog = "<Parameter name=\"toaddress\" oldval=\""+CharConverter.xmlEscape(oldToAddress)+"\" newval=\""+CharConverter.xmlEscape(newToAddress)+"\"/>";	
		}
		
		String manageDws = (String )session.getAttribute("manageDWS");
		// The command log size is sent to csda only when the session marks manageDWS as "true".
		if(manageDws != null && manageDws.equalsIgnoreCase("true"))
		{
			//handle command log stuff
			String cmdlogsize=req.getParameter("cmdlog");
			if(cmdlogsize!=null)
			{
			String cmdLogSizeString=sendCmdToDA("csda", new String[]{"omacmd=setcmdlogmaxsize","logsize="+cmdlogsize});
			OMALogging.getInstance().write(9,"SetSvrPrefWebplugin: Set Cmd Log size:"+cmdLogSizeString);	
			}	
		}
		cmdUtil.setOEMInfo();
		
		WebServerConfigModifier server = WebServerConfigModifier.getInstance();
		server.saveParameters();

        //JRE_LOGIC
		String isJREChanged = req.getParameter("isJREChanged");
		// When the choice is "specific", the JRE sent to csda is the one picked from JREList.
		if(isJREChanged.equals("true") )
		{
			String jre = req.getParameter("jre");
			if (jre.equals("specific") )
			{
				jre = req.getParameter("JREList");
			}
			String javaCmdReturn = sendCmdToDA ("csda", new String[] {"omacmd=setjre", "setting="+jre});
			OMALogging.getInstance().write(9,"SetSvrPrefWebplugin: Set JRE:"+javaCmdReturn);		

		}
		
		restart = req.getParameter("restart");
		// Any restart value other than "false" is normalised to "true" and saved as the service
		// restart flag; with "false" the flag is not set here.
		if(restart.compareTo("false") != 0)
		{
			restart = "true";
			webPluginUtil.setServiceRstFlag(req, restart);
		}
		
		clBrowser = req.getParameter("clbrowser");
		// The close-browser flag is "false" only for an exact "false", and "true" for anything
		// else.
		if ((clBrowser.compareTo("false")==0))
			webPluginUtil.setCloseBrowserFlag(req,"false");
		else
			webPluginUtil.setCloseBrowserFlag(req,"true");
		
		String userInfo = "";
		
		if(session != null)
		{
			try
			{
				userInfo = (String)session.getAttribute("UserInfo");
			}
			catch(Exception exp)
			{ }
		}
		
		// Its SMTP host and DNS suffix serve as the logged new values and are compared with the
		// submitted values.
		OMAUserPreferences oldUserPrefs = new OMAUserPreferences(userInfo);
		
		// These values are read back from OMADiscovery after the writes above, and they are logged
		// as newval.
		String sessionTimeout = omaConfig.getSessionTimeout();
		
		String serverIPAddr = omaConfig.getServerIPAddr();
		
		String serverPort = omaConfig.getServerPort();
		
		String supportLink = omaConfig.getSupportLink("");
						
		String smtpServer = oldUserPrefs.getSMTPHost();
					
		oldUserPrefs.getDelimiter();
		
		String dnsSuffix = oldUserPrefs.getDNSSuffix();
		
		int doAppend = 0;
		
		int appendTimeOutLog = 0;
		
		int appendPortLog = 0;
		
		int appendIpAddrLog = 0;
		
		int appendSMTPServerChanged = 0;
		
		int appendCustomDelimiterChanged = 0;
		
		int appendDnsSuffixLog = 0;
		
		int appendSupportLinkLog = 0;
		
		String cmdLogLine= "";
		String timelog = "";
		String portlog = "";
		String ipaddrlog = "";
		String smtplog = "";
		String customlog = "";
		String dnslog = "";
		String supportLog = "";
		
		// The previous values come from this session attribute. Without it, nothing is compared
		// and no command-log entry is written.
		OMAServerPreferences userServerPrefs = 
						(OMAServerPreferences) session.getAttribute("OMAServPrefs");
		
		// Throughout this block, a fragment is added when the previous value differs from the
		// submitted one. appendToLog is set to 1 when the read-back value also differs from the
		// submitted one.
		if(userServerPrefs != null)
		{
			try 
			{ 
				// For example, a previous timeout of 30 and a submitted "20" produce the fragment
				// oldval 30, newval as read back. appendToLog is set only if the read-back value
				// is not "20".
				int sessionTimeoutIntValue = Integer.parseInt(sessiontimer);
				if(userServerPrefs.getSessionTimeOut() != sessionTimeoutIntValue)
				{ 
					appendTimeOutLog = 1;
					timelog =  "<Parameter name=\"SessionTimeout\" oldval=\""+
					userServerPrefs.getSessionTimeOut() + "\" newval=\""
					+sessionTimeout+"\"/>";
					
					if(sessiontimer.compareTo(sessionTimeout) != 0)
						appendToLog = 1;
				}
			}
			catch (NumberFormatException nfe)
			{
				OMALogging.getInstance().write(7,"Number Format Exception, could not write to Command Log: Session Timout = "+sessiontimer);
			}
			
			try
			{
				int portNumberIntValue = Integer.parseInt(nPort);
				if(userServerPrefs.getHttpsPort() != portNumberIntValue)
				{
					appendPortLog = 1;
					
					portlog = "<Parameter name=\"HttpsPort\" oldval=\""+
					userServerPrefs.getHttpsPort() + "\" newval=\""
					+serverPort+"\"/>";
					
					if(nPort.compareTo(serverPort) != 0)
						appendToLog = 1;
				}
			}	
			catch (NumberFormatException nfe)
			{
				OMALogging.getInstance().write(7,"Number Format Exception, could not write to Command Log: Https Port = " + nPort);
			}
			
			// An empty address counts as unchanged when the previous bind value is "All".
			if (ipAddress.compareTo("")==0)
			{
					if(userServerPrefs.getIpAddressToBindTo().compareTo("All") != 0)
					{
						appendIpAddrLog = 1;
						
						ipaddrlog ="<Parameter name=\"IpAddrBind\" oldval=\""+
						userServerPrefs.getIpAddressToBindTo() + "\" newval=\""
						+serverIPAddr+"\"/>";						
						
						if(ipAddress.compareTo(serverIPAddr) != 0)
							appendToLog = 1;
					}
			}
			else if( userServerPrefs.getIpAddressToBindTo().compareTo(ipAddress)!=0)
			{
				appendIpAddrLog = 1;
				ipaddrlog ="<Parameter name=\"IpAddrBind\" oldval=\""+
				userServerPrefs.getIpAddressToBindTo() + "\" newval=\""
				+serverIPAddr+"\"/>";
				if(ipAddress.compareTo(serverIPAddr) != 0)
					appendToLog = 1;
			}
			if (userServerPrefs.getSmtpServerName().compareTo(smtphost)!= 0)
			{	
				appendSMTPServerChanged = 1;
				smtplog = "<Parameter name=\"SMTPServerName\" oldval=\""+
				userServerPrefs.getSmtpServerName() + "\" newval=\""
				+smtpServer+"\"/>";
				if(smtphost.compareTo(smtpServer) != 0)
                    appendToLog = 1;
			}

			
			// The logged old delimiter comes from the form's oldcustomdelimiter field, not from
			// the session preferences.
			if (userServerPrefs.getDelimiter().compareTo(newcustomdelimiter)!= 0)
			{
				appendCustomDelimiterChanged = 1;
				customlog = "<Parameter name=\"CustomDelimiter\" oldval=\""+
				oldcustomdelimiter + "\" newval=\""
				+newcustomdelimiter+"\"/>";
				if(newcustomdelimiter.compareTo(oldcustomdelimiter)!= 0)
				{
				}
			}
			
			
			if (userServerPrefs.getDnsSuffix().compareTo(dnssuffix)!= 0)
			{
				appendDnsSuffixLog = 1;
				dnslog = "<Parameter name=\"DNSSuffix\" oldval=\""+
				userServerPrefs.getDnsSuffix() + "\" newval=\""+ dnsSuffix +"\"/>";
				if(dnssuffix.compareTo(dnsSuffix) != 0)
                    appendToLog = 1;
			}	
			if (userServerPrefs.getSupportLink().compareTo(SupportLink)!= 0)
			{
				appendSupportLinkLog = 1;
				supportLog = "<Parameter name=\"SupportLink\" oldval=\""+
				userServerPrefs.getSupportLink() + "\" newval=\""+ supportLink +"\"/>";
				if(SupportLink.compareTo(supportLink) != 0)
                    appendToLog = 1;
			}	
			// ProductName is always the first fragment, and it is present even when nothing else
			// changed.
			cmdLogLine = cmdLogLine + "<Parameter name=\"ProductName\" value=\"" + cmdUtil.getProductName(currentprogram.toLowerCase())+"\"/>";
			
			// Fragments are appended in a fixed order: timeout, port, IP, SMTP, delimiter, DNS
			// suffix, support link, signing algorithm, to-address.
			if (appendTimeOutLog == 1)
			{
				cmdLogLine = cmdLogLine + timelog;
				doAppend = 1;
			}
			
			if (appendPortLog == 1)
			{
				cmdLogLine = cmdLogLine + portlog;
				doAppend = 1;
			}
			
			if (appendIpAddrLog == 1)
			{
				cmdLogLine = cmdLogLine + ipaddrlog;
				doAppend = 1;
			}
			if (appendSMTPServerChanged == 1)
			{
				cmdLogLine = cmdLogLine + smtplog;
				doAppend = 1;
			}
			if (appendCustomDelimiterChanged == 1)
			{
				cmdLogLine = cmdLogLine + customlog;
				doAppend = 1;
			}
			if (appendDnsSuffixLog == 1)
			{
				cmdLogLine = cmdLogLine + dnslog;
				doAppend = 1;
			}
			
			if (appendSupportLinkLog == 1)
			{
				cmdLogLine = cmdLogLine + supportLog;
				doAppend = 1;
			}
			
			if (signingAlgoChanged == 1)
			{
				cmdLogLine = cmdLogLine + oldSigningAlgoLog;
				doAppend = 1;
			}
			 
			if (toAddressChanged == 1)
			{
				cmdLogLine = cmdLogLine + oldToAddressLog;
				doAppend = 1;
				if(newToAddress.compareTo(toaddress) != 0)
                    appendToLog = 1;
			}
			// Cipher, protocol and JRE changes set doAppend without adding any fragment of their
			// own.
			if(isCiphersChanged.equals("true"))
			{
				 doAppend = 1;
			}
			if(isProtocolChanged.equals("true"))
			{
				doAppend = 1;
			}
			if(isJREChanged.equals("true"))
			{
				doAppend = 1;				
			}
			// The entry is written only when isJREChanged is exactly "false" and at least one
			// check set doAppend.
			if(isJREChanged.equals("false"))
			{
				if (doAppend == 1)
				{
					cmdUtil.appendToCmdLog(OMACSDef.OMA_CMDLOG_OMASERVER_SVR_PREF,userInfo,"OMASERVER",cmdLogLine,appendToLog);
				}
			}
		}
			
		// With restart "false" and supportflag "true", the page is reloadPref when currentprogram
		// is "pref" (in any case) and reloadCur otherwise. Every other combination returns to the
		// server preferences page.
		if ((restart.compareTo("false")==0))
		{
			if (supportFlag.compareTo("true")==0)
			{
				if (currentprogram.toLowerCase().compareTo("pref")== 0)
				{
						url = reloadPref;		
				}
				else
				{
						url = reloadCur;		
				}
			}
			else
			{
				url = misctaskURL;
			}	
		}
		else
		{
			url = misctaskURL;
		}
	
		return url ;
	}
	@Override
    public String getXMLStringFromWebPlugin(HttpServletRequest req)
	{
		// No XML is produced for this form submission.
		return null;
	}
}
