/*
 * With a mode parameter, strips CR/LF from it, stores it as the current program with a fresh empty
 * history, and redirects to OMSAStart carrying mode and vid. Without mode, it renders the task
 * list through Task.xsl.
 */
package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAServletUtil;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet forwards to the Omsa Task List Page.
 */
public class OMSATaskServlet extends OMASecureServlet {
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		// Without a session, the "system" preferences are used for rendering.
		OMAUserPreferences prefs = session == null ? new OMAUserPreferences("system") : (OMAUserPreferences)session.getAttribute("Preferences");
		OMAServletUtil wpuservlet = new OMAServletUtil();

		String program = null;

		if ((program = request.getParameter("mode")) != null) {
			String mPgm = OMACSUtil.clearCRLF(program);

			// A null result from clearCRLF ends the request with 403 before anything is stored in
			// the session.
			if (null == mPgm) {
				OMAWPUtil.sendError(response, HttpServletResponse.SC_FORBIDDEN);
				return;
			}

			program = mPgm;
			// For mode=omsa the Location becomes <context>/<vid>/OMSAStart?mode=omsa&vid=<vid>,
			// with the second vid appended below.
			String url = request.getContextPath() + "/" + OMAWPUtil.currentVID(session) + "/OMSAStart" + "?mode=" + program;

			if (session != null) {
				session.setAttribute("CurrentProgram", program);
				// A new Stack discards the navigation history of the previous program.
				session.setAttribute("SessionHistory", new Stack<String>());
			}

			url += "&vid=" + OMAWPUtil.currentVID(request);
			response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
			response.setHeader("Location", url);
		} else {
			wpuservlet.processOEMInfo(request, response, getLocale(request, response), getContentHeader(), getDocumentBase(request, response),
									prefs, "Task.xsl");
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}
