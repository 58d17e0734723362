/*
 * Assembles the echo page data as one XML string, in this order: about info from "csda", the
 * request's echoStr escaped in an EchoString element, application discovery data from "hipda", and
 * the overall health fragment. No user rights are required.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMADiscovery;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.registration.OMARegistrationEngine;

import javax.servlet.http.HttpServletRequest;

/**
 * Echoes the request's echo string together with the about, discovery and
 * overall health data.
 */
public class EchoWebPlugin extends OMADataAreaWebPlugin {
	@Override
	public String getXSLPath() {
		return getXSLDocPath("oma", "common", "echo.xsl");
	}

	@Override
	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_NONE;
	}

	/**
	 * Uses a new OverallHealthWebPlugin given this plugin's user rights and user info, so health
	 * is computed for the same caller. Any exception is logged and yields an empty string, so the
	 * echo data is still returned without health.
	 */
	private String getOverallHealthStatus(HttpServletRequest request) {
		String strToReturn = "";

		try {
			OverallHealthWebPlugin ohwp = new OverallHealthWebPlugin();
			ohwp.setUserRights(m_sUserRights, m_sTrueUserRights);
			ohwp.setUserInfo(m_sUserInfo);
			strToReturn = ohwp.getXMLStringFromWebPlugin(request);
			OMALogging.getInstance().write(
					9,
					"EchoWebPlugin.getOverallHealthStatus: returning:\n"
							+ strToReturn);
		} catch (Exception ex) {
			OMALogging.getInstance().write(
					1,
					"EchoWebPlugin.getOverallHealthStatus: an exception has occured"
							+ "\n\t" + ex.getMessage());
		}

		return strToReturn;
	}

	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest request) {
		String strToReturn = "";
		String strTemp = null;
		OMACSUtil csu = new OMACSUtil();
		OMADiscovery discovery = new OMADiscovery();

		OMALogging.getInstance().write(9,
				"EchoWebPlugin.getXMLStringFromWebPlugin: entry");

		// aboutinfo
		String sServlet = "csda";

		String[] parameterList = new String[2];
		parameterList[0] = "omacmd=getaboutinfo";
		parameterList[1] = "ProductID=";

		strToReturn = sendCmdToDA(sServlet, parameterList);

		String echoStr = request.getParameter("echoStr");
		strToReturn += "<EchoString>" + CharConverter.xmlEscape(echoStr) + "</EchoString>";

		String sServletIn = "hipda";
		String[] parameterListIn = new String[1];
		parameterListIn[0] = "omacmd=getappdiscoveryinfo";

		strTemp = sendCmdToDA(sServletIn, parameterListIn);

		String sCompId = "drsc";
		String sAppId = "omsa";
		try {
			OMARegistrationEngine ore = OMARegistrationEngine.getInstance();
			Object objDRSC = ore.getRegisteredObject(sAppId, sCompId);

			String sDrsCmd = "drsda";
			String[] astrDRSC = new String[1];
			astrDRSC[0] = "omacmd=getracpppaddress";
			// Fetches the RACPPPAddress value from the "drsda" data area.
			String sRacAddress = csu.getAstrFromXML(sendCmdToDA(sDrsCmd, astrDRSC), "RACPPPAddress");

			if (sRacAddress != null && strTemp.indexOf(sRacAddress) != -1) {
				String port = discovery.getServerPort();
				String scheme = discovery.getServerScheme();

				strTemp = csu.filterComponent(strTemp, scheme + "://" + sRacAddress + ":" + port,
						"ProductLaunchPointList", null);
			}
		} catch (Exception ex1) {
			// leave the discovery data unfiltered
		}

		// **------------------Include the overallhealth status also.---------------------**
		strToReturn += strTemp + getOverallHealthStatus(request);

		OMALogging
				.getInstance()
				.write(9,
						"EchoWebPlugin.getXMLStringFromWebPlugin: return:\n"
								+ strToReturn);
		return strToReturn;
	}

}
