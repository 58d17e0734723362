/*
 * Builds the XML that the logout page's stylesheet reads to choose what follows logout: a restart
 * element carrying the configured port, address and context path, or a stop element. After it come
 * the URL scheme, the product name, the csda reply to getlogoutinfo and, for omsa installs only, a
 * MANAGEDWS flag. A Brand element is prepended last, so it always leads the output. Port, address
 * and SSL settings come through getWebServerConfigValue rather than from the request.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.WebServerConfigModifier;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import javax.servlet.http.HttpServletRequest;

public class LogoutWebPlugin extends OMAWebPlugin {
	public String getXSLPath() {
	return super.getXSLDocPath("oma", "web","LogoutPage.xsl");	
	}

	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	public String getXMLStringFromWebPlugin(HttpServletRequest request) {
        request.getSession(false);
        String defaultProduct = request.getParameter("CurrentProgram");
        // A missing CurrentProgram parameter becomes an empty string before it is passed to
        // getProductName.
        if(defaultProduct == null){
        	defaultProduct = "";
        }
		OMALogging logobj = OMALogging.getInstance();

        String reload = "";
        String portTag  = "port";
        String addressTag  = "address";
        String sslEnabledTag  = "SSLEnabled";
        String contextName = request.getContextPath();;
        OMACSUtil csUtil=new OMACSUtil();
        
        OMAWPUtil omaWPUtil = new OMAWPUtil();
        String ipaddress = null; 
        String scheme = null;
        ipaddress = getWebServerConfigValue(addressTag);
        // An empty configured address falls back to the host name the request was addressed to.
        if(ipaddress.compareTo("")==0) {
            ipaddress = request.getServerName();
        }
        // IPv6 addresses are wrapped in brackets unless already wrapped, so ::1 becomes [::1].
        if (true == OMACSUtil.isIPv6(ipaddress)) {
        	if(!ipaddress.startsWith("[")) {
    			ipaddress = "[" + ipaddress + "]";
    		}
		}

        // autorestartmode selects a restart element whose text is true; closeBrowserOnly only
        // turns its login attribute to false, and the scheme follows the configured SSLEnabled
        // value rather than the current request.
        if(request.getParameter("autorestartmode")!=null) {
        	if(request.getParameter("closeBrowserOnly")!=null)
        		reload += "<RestartWebServer login=\"false\" clbrowser=\"" + omaWPUtil.getCloseBrowserFlag(request) + "\" port=\""+getWebServerConfigValue(portTag)+"\" ipaddress=\""+ipaddress+"\" appcontext=\""+contextName+"\">true</RestartWebServer>";
        	else
        		reload += "<RestartWebServer login=\"true\" clbrowser=\"" + omaWPUtil.getCloseBrowserFlag(request) + "\" port=\""+getWebServerConfigValue(portTag)+"\" ipaddress=\""+ipaddress+"\" appcontext=\""+contextName+"\">true</RestartWebServer>";
	        if(getWebServerConfigValue(sslEnabledTag).equals("true")) {
	        	scheme="https";
	        }
	        else {
	        	scheme = "http";
	        }
		} 
        else if(request.getParameter("command")!=null){
        	// A command parameter, without autorestartmode, yields a stop element and leaves
        	// scheme unassigned.
        	reload += "<StopWebServer login=\"false\" clbrowser=\"true\">true</StopWebServer>";
        }
        else {
        	// Plain logout: the restart element's text is false and the scheme is the one this
        	// request arrived with.
        	reload += "<RestartWebServer login=\"true\" clbrowser=\"false\" port=\""+getWebServerConfigValue(portTag)+"\" ipaddress=\""+ipaddress+"\" appcontext=\""+contextName+"\">false</RestartWebServer>";
        	scheme = request.getScheme();
        }
        logobj.write(9, "LogoutWebPlugin.getXMLStringFromWebPlugin.scheme : "+scheme);
       	reload +="<Scheme>"+ scheme +"</Scheme>";
        reload +="<ProdName>"+ csUtil.getProductName(defaultProduct) +"</ProdName>";
	    String[] param = new String[1];
	    param[0]="omacmd=getlogoutinfo";
	    reload += sendCmdToDA("csda", param);
	    
	    // MANAGEDWS is added only when the installed product is omsa, and reads true when
	    // instrumentation is present for this request.
	    String omacdiscoverParam = "<MANAGEDWS>";
	    String managedWS=null;
	    if("omsa".equalsIgnoreCase(OMAWPUtil.getInstalledProduct()))
	    {
            if(true == OMAWPUtil.isInstrumentationPresent(request))
            	managedWS = omacdiscoverParam+"true";
            else
            	managedWS = omacdiscoverParam+"false";
            omacdiscoverParam = managedWS+"</MANAGEDWS>";
            reload += omacdiscoverParam;
	    }
        
        String brand = OMACSUtil.getInstance().getBrandFor("127.0.0.1");
        reload = "<Brand>"+brand+"</Brand>" + reload;
        return reload;
	}

    private String getWebServerConfigValue(String tag) {
        WebServerConfigModifier serverConfig = WebServerConfigModifier.getInstance();
        // The session-timeout tag is read from the web application configuration; every other tag
        // comes from the server configuration.
        if (tag.equalsIgnoreCase(serverConfig.SESSIONTIMEOUT)){
            return serverConfig.getWebConfiguration(tag);
        }
        else {
            return serverConfig.getServerConfiguration(tag);
        }
    }
    
    public static void unitTest(String[] args) {
        LogoutWebPlugin webplugin = new LogoutWebPlugin();
        webplugin.setWebPlugin();
    }
}
