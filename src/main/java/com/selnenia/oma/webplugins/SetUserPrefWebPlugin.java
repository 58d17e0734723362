/*
 * Handles submission of the user-preferences form. It sets the skin to empty, the colour scheme
 * ("default" becomes empty) and the mail-to address on the session's preference object, then
 * stores them. It compares each stored value with its previous value and, if anything changed,
 * writes XML Parameter fragments to the command log, always returning the preferences reload page.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAUserPreferences;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetUserPrefWebPlugin extends OMASubmitWebPlugin {
	@Override
    public int getRequiredUserRights()
    {
		// Reports the ordinary user rights constant as the level this submission requires.
		return OMACSDef.OMA_USER_RIGHTS_USER;
    }
	
	@Override
    public String setDataFromForm(HttpServletRequest req)
	{
		OMACSUtil cmdUtil = new OMACSUtil();
		String skinname = null;
		String schemeParam = null;
		String scheme = null;
		String mailto = null;
		int appendToSkin = 0;
		int appendToScheme = 0;
		int appendToMailto = 0;
		int appendToLog = 0;
		String cmdLogLine = "";
		String oldSkinLog = null;
		String oldSchemeLog = null;
		String oldToAddressLog = null;
		String userInfo = "";
		HttpSession session = req.getSession(false);
		String currentprogram=(String)session.getAttribute("CurrentProgram");
		
		if(null == currentprogram)
            currentprogram = "";
		
		// The skin is always submitted as an empty string, whatever the form holds.
		skinname = "";
		
		schemeParam=req.getParameter("scheme");
		
		mailto=req.getParameter("mailto");
		if(mailto == null)
            mailto = "";
		
		// The scheme parameter is required here; "default" is stored as an empty scheme.
		if (schemeParam.compareTo("default")==0)
			scheme = "";
		else
			scheme = schemeParam;
		
		if(session!= null)
		{
			try
			{
				userInfo =(String)session.getAttribute("UserInfo");
			}
		    catch(Exception e){}
		}
		
		
		OMAUserPreferences userPrefs = (OMAUserPreferences) session.getAttribute("Preferences");
		
		// The previous values are captured before the setters run, so that they can be logged as
		// oldval.
		String oldSkinTheme = userPrefs.getSkin();
		
		String oldScheme = userPrefs.getScheme();
		
		String oldToAddress =  userPrefs.getToAddress();
		if(userPrefs != null)
		{
			userPrefs.setSkin(skinname);
		}
		
		if(userPrefs != null)
		{
			userPrefs.setScheme(scheme);
		}
		
		if(userPrefs != null)
		{
			userPrefs.setToAddress(mailto);
		}		
        
		// Values are read back after the store, and those read-back values are logged as newval.
		userPrefs.storePreferences();
		
		
	    
		String newSkinTheme = userPrefs.getSkin();
		
		String newScheme = userPrefs.getScheme();
		
		String newToAddress =  userPrefs.getToAddress();
		
		if( oldSkinTheme.compareTo(skinname) != 0 )
		{
			appendToSkin = 1;
			
			// Unlike the scheme and address fragments, the skin values are inserted without XML
			// escaping.
			oldSkinLog = "<Parameter name=\"skin\" oldval=\""+oldSkinTheme+"\" newval=\""+newSkinTheme+"\"/>";	
		}
		
		if( oldScheme.compareTo(scheme) != 0 )
		{
			appendToScheme = 1;
			
			oldSchemeLog = "<Parameter name=\"scheme\" oldval=\""+CharConverter.xmlEscape(oldScheme)+"\" newval=\""+CharConverter.xmlEscape(newScheme)+"\"/>";	
		}
		
		if( oldToAddress.compareTo(mailto) != 0 )
		{
			appendToMailto = 1;
			
			oldToAddressLog = "<Parameter name=\"toaddress\" oldval=\""+CharConverter.xmlEscape(oldToAddress)+"\" newval=\""+CharConverter.xmlEscape(newToAddress)+"\"/>";	
		}
		
		// ProductName always opens the log line.
		cmdLogLine = cmdLogLine + "<Parameter name=\"ProductName\" value=\"" + cmdUtil.getProductName(currentprogram.toLowerCase())+"\"/>";
		
		if( appendToSkin == 1 )
		{
			cmdLogLine = cmdLogLine + oldSkinLog;
			if(newSkinTheme.compareTo(skinname) != 0)
                appendToLog = 1;
		}
		
		if( appendToScheme == 1 )
		{
			cmdLogLine = cmdLogLine + oldSchemeLog;
			if(newScheme.compareTo(newScheme) != 0)
                appendToLog = 1;
		}
		
		if( appendToMailto == 1 )
		{
			cmdLogLine = cmdLogLine + oldToAddressLog;
			// appendToLog is set when the stored address differs from the submitted one.
			if(newToAddress.compareTo(mailto) != 0)
                appendToLog = 1;
		}
		
		// The log is written only if at least one of the three values changed.
		if ((appendToSkin == 1) || (appendToScheme == 1) || (appendToMailto == 1))
		{
			cmdUtil.appendToCmdLog(OMACSDef.OMA_CMDLOG_OMASERVER_USR_PREF,userInfo,"OMASERVER",cmdLogLine,appendToLog);
		}
		
		return "/oma/reloadpref.html";
		
	}
	@Override
    public String getXMLStringFromWebPlugin(HttpServletRequest req)
	{
	    return null;
	}
	
}
