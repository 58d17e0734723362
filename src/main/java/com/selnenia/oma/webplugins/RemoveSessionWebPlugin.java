package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMASessionListener;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Web plugin that invalidates an active user session
 *
 */
public class RemoveSessionWebPlugin
extends OMADataAreaWebPlugin
{

	/**
	 * Returns an integer specifying the minimum right needed by the user to view the form
	 *
	 * @return	Minimum User Rights Needed
	 */
	public int	getRequiredUserRights()
	{
		return (OMACSDef.OMA_USER_RIGHTS_USER);
	}

	/**
	 * Returns the full url (relative to where OMSA was deployed) to the XSL needed for this web plugin
	 *
	 */
	public String	getXSLPath()
	{
		return (getXSLDocPath("oma","common","RemoveSession.xsl"));
	}

	/**
	 * Get the contents of the web plugin as an XML String
	 *
	 * @param	request	the request that was generated from the client.
	 *
	 * @return	the XML of the web plugin
	 */
	public	String	getXMLStringFromWebPlugin(HttpServletRequest request)
	{
		// Every path returns an empty string. A missing oid returns at once; a non-numeric oid or
		// an index outside the active list is caught below and logged at level 1.
		try
		{
			int logCode=0,level=0;
			int sessionIndex;
			String indexStr=request.getParameter("oid");
			if(indexStr == null)
				return("");

			// oid is a position in OMASessionListener's active session list, not a session id.
			sessionIndex=Integer.parseInt(indexStr);
			StringBuffer sb = new StringBuffer();
			HttpSession curSession=request.getSession(false);
			ArrayList activeUserSessions = OMASessionListener.getActiveSessions();

			int count=activeUserSessions.size();
			HttpSession queSession=(HttpSession)activeUserSessions.get(sessionIndex);

			if(queSession!=null)
			{
				String cuserName;
				String createUser;

				level=8;
				logCode = OMACSDef.OMA_CMDLOG_SESSION_INVALIDATED;
				cuserName=(String)curSession.getAttribute("UserInfo");
				createUser = "";
				OMACSUtil util = new OMACSUtil();
				sb.append(createUser);
				sb.append( "<Parameter\tname=\"sessionmgmt\" value=");
				sb.append("\"");
				sb.append(((String)queSession.getAttribute("UserInfo")));
				sb.append("\"");
				sb.append("/>");
				// Logging happens before invalidate because UserInfo can no longer be read from
				// the target session once it is invalidated.
				OMALogging.getInstance().write(level,"RemoveSessionWebPlugin.getXMLStringFromWebPlugin: The session for the user\t" + ((String)queSession.getAttribute("UserInfo")) + " has been invalidated.");
				util.appendToCmdLog(logCode,cuserName,"SESSIONMGMT", sb.toString(),OMACSDef.OCSLOG_TYPE_SUCCESS);
				queSession.invalidate(); // removing the session
				count--;
			}
		}
		catch (Exception e) {
			OMALogging.getInstance().write(1,"RemoveSessionWebplugin: Exception occured "+e.toString());
		}

		return("");
	}
}
