package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SelectTaskWebPlugin
extends	OMASubmitWebPlugin
{
	public	int	getRequiredUserRights()
	{
		return (OMACSDef.OMA_USER_RIGHTS_USER);
	}

	/**
	 * Called when the form for this web plugin was submitted along with the data that the end user input.
	 *
	 * @param	request	the request that was generated from the client.
	 *
	 * @return	the start URL for the selected application
	 */
	public String	setDataFromForm(HttpServletRequest request)
	{
		HttpSession session;
		session = request.getSession(false);
	    String baseURL = "";
	    String vid = null;
	    // The URL is the context path, the current vid and OMSAStart, e.g. "/app/" + vid +
	    // "/OMSAStart?mode=omsa" when no application is given.
	    vid = OMAWPUtil.currentVID(session);
	    baseURL =	request.getContextPath()+ "/"+vid+"/OMSAStart";
	    String mode = null;
	    mode = request.getParameter("application");

	    // Set the program and create a stack to store history
	    if (null == mode)
	    	mode = "omsa";

		// Picking a program resets history: both program attributes get the mode and
		// SessionHistory becomes an empty Stack. With no session nothing is stored, but the URL is
		// still returned.
		if (session  != null)
		{
			session.setAttribute("CurrentProgram",mode);
			session.setAttribute("PrevProgram",mode);
			session.setAttribute("SessionHistory", new Stack());
		}

		return baseURL+"?mode="+mode;
	}


	/**
	 * Get the contents of the web plugin as an XML String
	 *
	 * @param	request	the request that was generated from the client.
	 *
	 * @return	null
	 */
	public	String	getXMLStringFromWebPlugin(HttpServletRequest request)
	{
		return (null);
	}
}
