/*
 * Applies the admin access-configuration form. Six "_modified" flags from the request decide which
 * settings are sent. Each chosen setting becomes an omacmd argument array sent through
 * sendCmdToDA. User access rights and command-log size go to "csda"; message format, SEL
 * auto-archive filter, OS log filter and log-all-sensor-events go to "hipda". Responses are only
 * logged, and the single return statement hands back the AccessconfgWebPlugin page whatever the
 * commands answer.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMADiscovery;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAUserPreferences;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetAccessconfgWebPlugin extends OMASubmitWebPlugin {
    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }

    public String setDataFromForm(HttpServletRequest req) {
        String returnpage = "./DataArea?plugin=com.selnenia.oma.webplugins.AccessconfgWebPlugin&help=access";
        String tempStr = null;
        HttpSession session = req.getSession(false);
        String respStr = null;
        OMACSUtil util = new OMACSUtil();
        String loggedInUser = "";
        if (session != null) {
            try {
                loggedInUser = (String) session.getAttribute("UserInfo");
            } catch (Exception exp) {

            }
        }

        OMADiscovery omaDisc = new OMADiscovery();

        String restrictedAccess = req.getParameter("accesspwrusrmask");
        String readOnlyAccess = req.getParameter("accessusrmask"); 
        String optionUserModify = req.getParameter("usermsk_modified");
        String optionCmdModify = req.getParameter("cmdlog_modified");
        String optionMessageFormatModify = req.getParameter("msgformat_modified");
        String optionOSLogModify = req.getParameter("OSlogfilter_modified");
        String optionAutoArchiveSELLogFilterModify = req.getParameter("autoarchivesellogfilter_modified");
        String optionLogAllSensorEventsModify = req.getParameter("LogAllSensorEvents_modified");

        // new Boolean(String) is true only for "true" in any case. A missing flag parameter is
        // null, which yields false and skips that section.
        boolean modifyUserAccessOption = new Boolean(optionUserModify).booleanValue();    
        boolean modifyCmdLogOption = new Boolean(optionCmdModify).booleanValue();  
        boolean modifyMessageFormatOption = new Boolean(optionMessageFormatModify).booleanValue();    
        boolean modifyOSLogOption = new Boolean(optionOSLogModify).booleanValue();    
        boolean modifyAutoArchiveSELLogFilterOption = new Boolean(optionAutoArchiveSELLogFilterModify).booleanValue();    
        boolean modifyLogAllSensorEventsOption = new Boolean(optionLogAllSensorEventsModify).booleanValue();   
        /***************************************
         * User Access Configuration
         ***************************************/
        if(modifyUserAccessOption) {
            // Mask values: both boxes unticked gives 0, only accesspwrusrmask ticked gives 2, and
            // any case where accessusrmask is present keeps 3.
            String userMaskValue = "3"; // by default no option is checked
            if (restrictedAccess == null && readOnlyAccess == null) {
                userMaskValue = "0";
            } else if (restrictedAccess != null && readOnlyAccess == null) {
                userMaskValue = "2";
            }
        
            String[] omacmdAsStr = {"omacmd=setuseraccess", "AccessRights=" + userMaskValue};
            respStr = sendCmdToDA("csda", omacmdAsStr);
            OMALogging.getInstance().write(9, "SetAccessConfig Webplugin: Set User Access:" + 
                                                             respStr);
        }
            
        /***************************************
         * Command logging Configuration
         ***************************************/
        if(modifyCmdLogOption) {
            OMAUserPreferences prefs = (OMAUserPreferences) session.getAttribute("Preferences");
            tempStr = req.getParameter("cmdlog");
            // The size is passed through as text. If the modified flag is set but cmdlog is
            // absent, no command is sent.
            if (null != tempStr) {
                String[] omacmdAsStr = {"omacmd=setcmdlogmaxsize", "logsize=" + tempStr};
                respStr = sendCmdToDA("csda", omacmdAsStr);
            
                OMALogging.getInstance().write(9, "SetAccessConfig Webplugin: Set Cmd Log size:" + respStr);
            }
        }
        
        /***************************************
         * Message format Configuration
         ***************************************/
        if(modifyMessageFormatOption) {
            String enhValue = req.getParameter("Enhanced");
            String legValue = req.getParameter("Legacy");
            // Legacy is checked after Enhanced, so Legacy=0 wins. Example: Enhanced=1 with
            // Legacy=0 sends msgPref=0; Enhanced=1 alone sends msgPref=1; neither sends 0.
            String value = "0";
            if (enhValue != null && enhValue.compareTo("1") == 0) {
                value = "1";
            }
            if (legValue != null && legValue.compareTo("0") == 0) {
                value = "0";
            }
    		
	    String[] omacmdAsStr = {"omacmd=setmsgformat", "instance=0", "msgPref=" + value};
	    respStr = sendCmdToDA("hipda", omacmdAsStr);
            OMALogging.getInstance().write(9, "SetAccessConfig Webplugin: Set Message Format:" + respStr);
        }
        //*****************************************************************************
        //auto archive sel log filter configuration		
        if(modifyAutoArchiveSELLogFilterOption) {
		 String autoArchiveSELLogfilter = req.getParameter("AutoArchiveSELLogFilter");
	    	 String autoArchiveSELLogValue = "0";
		 // Only the exact, case-sensitive text "Enable" sends 1; any other value or a missing
		 // parameter sends 0.
		 if ((autoArchiveSELLogfilter != null) && (autoArchiveSELLogfilter.compareTo("Enable") == 0)){
			autoArchiveSELLogValue = "1";
		 }
		 String[] omacmdAsStr = {"omacmd=setautoarchivesellogfilter", "instance=0", "autoArchiveSELLogFilter=" + autoArchiveSELLogValue};
		 respStr = sendCmdToDA("hipda", omacmdAsStr);		
		OMALogging.getInstance().write(9, "SetAccessConfig Webplugin: Set Auto Archive SEL Log Filter:" + respStr);		 
		}

        /***************************************
         * OS logging Filter Configuration
         ***************************************/
        if(modifyOSLogOption) {
            String logcritical = req.getParameter("logcritical");
            String logwarning = req.getParameter("logwarning");
            String loginformational = req.getParameter("loginformational");
            String logcriticalValue = "0";
            String logwarningValue = "0";
            String loginformationalValue = "0";

            // Each level is 1 only when its parameter equals its own name. Example:
            // logcritical="critical" and loginformational="informational" with no logwarning sends
            // logcritical=1, logwarning=0, loginformational=1.
            if ((logcritical != null) && (logcritical.equals("critical"))) {
                logcriticalValue = "1";
            }
            if ((logwarning != null) && (logwarning.equals("warning"))) {
                logwarningValue = "1";
            }
            if (loginformational != null && loginformational.equals("informational")) {
                loginformationalValue = "1";
            }
		
	    String[] omacmdAsStr = {"omacmd=setoslogfilter", "instance=0", "logcritical=" + logcriticalValue, "logwarning=" +
                                           logwarningValue, "loginformational=" + loginformationalValue};
	    respStr = sendCmdToDA("hipda", omacmdAsStr);
        
            OMALogging.getInstance().write(9, "SetAccessConfig Webplugin: In OS logging Filter : " + 
                                                             respStr);
        }     
        /***************************************
         * Log All Sensor Event Configuration
         ***************************************/
        if(modifyLogAllSensorEventsOption) {
            tempStr = req.getParameter("LogAllSensorEvents");
            String sensorValue = "0";
                // A null value and any value other than exactly "Enable" both leave 0, so only
                // "Enable" sends 1.
                if(tempStr == null) {
                    sensorValue = "0";
                } else if(tempStr.compareTo("Enable") == 0){ 
                    sensorValue = "1";
                }
		String[] omacmdAsStr = {"omacmd=setlogallsensorevents", "instance=0", "logallsensorevents=" + sensorValue};
        	respStr = sendCmdToDA("hipda", omacmdAsStr);
        OMALogging.getInstance().write(9, "SetAccessConfig Webplugin:In set Log all sensor events:" + respStr);
        }
        
        return returnpage;
    }

    public String getXMLStringFromWebPlugin(HttpServletRequest req) {
        return null;
    }
}
