// Stand-in for the hardware application's alert log plugin, which the console's
// com.selnenia.oma.webplugins.AlertLogWebPlugin calls for the application hip: the
// alert events of the data area hipda, as <EventLog><Alert>...</Alert></EventLog>.
package com.selnenia.hip.webplugins;

import com.selnenia.oma.webplugins.OMAWebPlugin;

import javax.servlet.http.HttpServletRequest;

public class AlertLogWebPlugin extends OMAWebPlugin
{
	public int getRequiredUserRights()
	{
		return 1;
	}

	public String getXSLPath()
	{
		return getXSLDocPath("hip", "common", "AlertLog.xsl");
	}

	public String getXMLStringFromWebPlugin(HttpServletRequest request)
	{
		return sendCmdToDA("hipda", new String[] { "omacmd=getalertlog" });
	}
}
