/*
 * Builds the XML of the administrator's access configuration page from six data manager queries:
 * user access and the command log's maximum size from the csda, then the message format and three
 * log filter settings from the hipda. Each answer is wrapped in its own element inside
 * AccessConfig.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMALogging;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>AccessconfgWebPlugin</code> shows the access configuration that
 * SetAccessconfgWebPlugin sets: which users may log in, the command log size
 * and the log filters, taking this information from the CSDA and the HIPDA.
 */
public class AccessconfgWebPlugin extends OMADataAreaWebPlugin
{
	public String getXSLPath() {
		return (getXSLDocPath("oma", "common", "Accessconfg.xsl"));
	}

	public int getRequiredUserRights() {
		return (OMACSDef.OMA_USER_RIGHTS_ADMIN);
	}

	/**
	 * The order of the appends sets the order of the child elements inside AccessConfig.
	 */
	public String getXMLStringFromWebPlugin(HttpServletRequest request) {
		StringBuffer buf = new StringBuffer("<AccessConfig>");

		buf.append("<UserAccess>" + sendCmdToDA("csda", new String[] {"omacmd=getuseraccess"}) + "</UserAccess>");
		buf.append("<CmdLog>" + sendCmdToDA("csda", new String[] {"omacmd=getcmdlogmaxsize"}) + "</CmdLog>");
		// Each of the four hipda commands passes instance=0 with its omacmd, while the two csda
		// commands pass only the omacmd.
		buf.append("<MsgFormat>" + sendCmdToDA("hipda", new String[] {"omacmd=getmsgformat", "instance=0"}) + "</MsgFormat>");
		buf.append("<AutoArchiveSELLogFilter>" + sendCmdToDA("hipda", new String[] {"omacmd=getautoarchivesellogfilter", "instance=0"}) + "</AutoArchiveSELLogFilter>");
		buf.append("<OSLogFilter>" + sendCmdToDA("hipda", new String[] {"omacmd=getoslogfilter", "instance=0"}) + "</OSLogFilter>");
		buf.append("<LogAllSensorEvents>" + sendCmdToDA("hipda", new String[] {"omacmd=getlogallsensorevents", "instance=0"}) + "</LogAllSensorEvents>");

		buf.append("</AccessConfig>");
		// The whole document is logged at level 9 before it is returned.
		OMALogging.getInstance().write(9, "AccessconfgWebPlugin.getXMLStringFromWebPlugin: " + buf);
		return buf.toString();
	}
}
