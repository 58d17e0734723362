package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAUserPreferences;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Implement preferences for skins and color schemes.
 */
public class GUIPreferencesWebPlugin extends OMADataAreaWebPlugin {
	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	public String getXSLPath() {
		return super.getXSLDocPath("oma", "common", "guipref.xsl");
	}

	public String getXMLStringFromWebPlugin(HttpServletRequest request) {
		/*
		 * Create XML document in following format:
		 * 
		 * <Preferences> <Skins> <Skin name='x'> <Scheme name='y'/> ... </Skin>
		 * ... </Skins> <User skin='z' scheme='q' toaddress='a'/> <System skin='z'
		 * scheme='q'/> </Preferences>
		 */

		OMACSUtil omacsUtil = new OMACSUtil();
		// first get all skins, and schemes
		File f = new File(omacsUtil.getOMAWWWRootPath() + "/oma/skins");
		// list() returns bare names, so each name is resolved against f below.
		String sSkinNames[] = f.list();

		StringBuffer sb = new StringBuffer("<Preferences><Skins>");
		for (int i = 0; i < sSkinNames.length; i++) {
			File dir = new File(f, sSkinNames[i]);
			// Only subdirectories count as skins; plain files in the skins folder are skipped.
			if (dir.isDirectory()) {
				sb.append("<Skin name='" + sSkinNames[i] + "'>");
				File schemesDir = new File(dir, "schemes");
				String sSchemes[] = schemesDir.list();
				// A skin without a schemes directory still appears, as an empty Skin element.
				if (sSchemes != null) {
					for (int k = 0; k < sSchemes.length; k++) {
						File schemeDir = new File(schemesDir, sSchemes[k]);
						// Only subdirectories of schemes count as schemes.
						if (schemeDir.isDirectory())
							sb.append("<Scheme name='" + sSchemes[k] + "' />");
					}
				}
				sb.append("</Skin>");
			}
		}
		sb.append("</Skins>");

		// output the user pref
		HttpSession session = request.getSession(false);
		OMAUserPreferences preferences = (OMAUserPreferences) session.getAttribute("Preferences");

		String sUserSkin = ""; // empty string is default
		if (preferences != null)
			sUserSkin = preferences.getSkin();

		String sUserScheme = ""; // empty string is default
		if (preferences != null)
			sUserScheme = preferences.getScheme();

		// the e-mail address that SetUserPrefWebPlugin stores from the same form
		String sUserToAddress = "";
		if (preferences != null)
			sUserToAddress = preferences.getToAddress();

		sb.append("<User skin='" + sUserSkin + "' scheme='" + CharConverter.xmlEscape(sUserScheme) + "' toaddress='" + CharConverter.xmlEscape(sUserToAddress) + "' />");

		// output the system pref
		preferences = new OMAUserPreferences("system");

		String sSysSkin = ""; // empty string is default
		if (preferences != null)
			sSysSkin = preferences.getSkin();

		String sSysScheme = ""; // empty string is default
		if (preferences != null)
			sSysScheme = preferences.getScheme();

		sb.append("<System skin='" + sSysSkin + "' scheme='" + sSysScheme + "' />");

		sb.append("</Preferences>");

		String s = sb.toString();
		// The complete XML is logged at level 7.
		OMALogging.getInstance().write(7,
				"GUIPreferencesWebPlugin.getXMLStringFromWebPlugin: output XML: " + s);
		return s;
	}
}
