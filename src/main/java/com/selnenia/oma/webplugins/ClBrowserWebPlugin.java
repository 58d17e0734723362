/*
 * Builds the XML for the close-browser page: the product name and the server action (reboot or
 * shutdown). For remote use it also adds the connection address, port and scheme. It then adds the
 * brand and the logout information returned by the csda data area.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.WebServerConfigModifier;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import javax.servlet.http.HttpServletRequest;

public class ClBrowserWebPlugin extends OMAWebPlugin {

	public ClBrowserWebPlugin(){
	}

	public String getXSLPath(){
		return getXSLDocPath("oma","web","clbrowser.xsl");
	}

	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	public String getXMLStringFromWebPlugin(HttpServletRequest req){
		String closeBrowser = null;
		String program = req.getParameter("CurrentProgram");
		if(program == null)
			program = "";
		// closeBrowser is set only when closebrowser is present: to "reboot" if reboot is also
		// present, otherwise to "shtdwn". If it stays null, concatenation writes the text null
		// into SvrAction.
		if(req.getParameter("closebrowser") != null){
			if(req.getParameter("reboot") != null ){
				// reboot server reason
				closeBrowser = "reboot";
			} else
				closeBrowser = "shtdwn";
		}
		// Remote is assumed unless the remote parameter equals "false", ignoring case. In that
		// case the Remote, ClBrowser and Scheme elements are all left out.
		Boolean bRemote  = new Boolean(true);
		String remote = req.getParameter("remote");
		if( remote != null && remote.equalsIgnoreCase("false")){
			bRemote = new Boolean( false );
		}
		if(program == null) {
			program = "";
		}

		String portCfg = "port";
		String ipCfg ="address";
		String result = "";

		OMACSUtil oUtil = new OMACSUtil();
		OMAWPUtil oWPUtil = new OMAWPUtil();
		if(program.equalsIgnoreCase(""))
			program  = "omsa";

		result += "<ProdName>" + oUtil.getProductName(program.toLowerCase()) + "</ProdName>";

		result += "<SvrAction>" + closeBrowser + "</SvrAction>";

		String ip = getConfiguration(ipCfg);

		try {
			if(bRemote !=null && bRemote.booleanValue()){
				// An empty configured address falls back to the request's server name. An IPv6
				// address is bracketed for use in a URL, e.g. ::1 becomes [::1].
				if(ip.compareTo("") == 0) {
					ip = req.getServerName();
				}

				if(OMACSUtil.isIPv6(ip))  {
					ip= "[" + ip + "]";
				}

				if(null != bRemote && bRemote == true)
				{
					result = result + "<Remote>true</Remote>";
				}
				else
				{
					result = result + "<Remote>false</Remote>";
				}
				if(req.getParameter("closebrowser") != null){
					result = result + "<ClBrowser login=\"true\" reboot=\"true\" clbrowser=\"" + oWPUtil.getCloseBrowserFlag(req)+ "\" port=\""+getConfiguration(portCfg)+"\" ipaddress=\"" + ip + "\" appcontext=\"" + req.getContextPath() + "\">true</ClBrowser>";
				}

				String strScheme = req.getScheme();
				if(strScheme != null)
				{
					result = result+"<Scheme>"+strScheme+"</Scheme>";
				}
			}

			// Brand is put in front of the result both before and after the logout info is
			// appended, so the final result begins with two Brand elements.
			String brand = OMACSUtil.getInstance().getBrandFor("127.0.0.1");
			result = "<Brand>"+brand+"</Brand>"+result;
			String params[] = {"omacmd=getlogoutinfo","Brand="+brand};
			result += sendCmdToDA("csda",params);
			result = "<Brand>"+brand+"</Brand>"+result;

			OMALogging.getInstance().write(9, "ClBrowserWebPlugin retXML : " + result);

		} catch(Exception e) {
		}
		return result;	

	}

	/**
	 * Reads the session timeout key from the web configuration and every other key from the server
	 * configuration.
	 */
	private String getConfiguration(String cfg) {
		WebServerConfigModifier modifier = WebServerConfigModifier.getInstance();
		//Get session timeout from the web configuration
		if( cfg.equalsIgnoreCase( modifier.SESSIONTIMEOUT) )
			return modifier.getWebConfiguration(cfg);
		else
			return modifier.getServerConfiguration(cfg);
	}
	
	public static void unitTest(String[] args) {
		ClBrowserWebPlugin clbrowser = new ClBrowserWebPlugin();
		clbrowser.setWebPlugin();
	}
}
