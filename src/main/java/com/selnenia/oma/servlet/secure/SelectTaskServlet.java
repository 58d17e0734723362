/*
 * Picks the program from the application parameter, using "omsa" when it is absent and stripping
 * CR/LF otherwise. It stores the program as both CurrentProgram and PrevProgram with a fresh
 * history, then redirects to OMSAStart.
 */
package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Selects the application and redirects to its start page.
 */
public class SelectTaskServlet extends OMASecureServlet {
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		String program = "";
		String application;
		// The base URL takes its vid from the session; the vid query value is taken from the
		// request below.
		String url = request.getContextPath() + "/" + OMAWPUtil.currentVID(session) + "/OMSAStart";

		if ((application = request.getParameter("application")) == null) {
			program = "omsa";
		} else {
			program = OMACSUtil.clearCRLF(application);

			// A null result from clearCRLF returns 403 and leaves the session unchanged.
			if (null == program) {
				OMAWPUtil.sendError(response, HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}

		if (session != null) {
			session.setAttribute("CurrentProgram", program);
			session.setAttribute("PrevProgram", program);
			session.setAttribute("SessionHistory", new Stack<String>());
		}

		response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
		// With no application parameter, Location is
		// <context>/<vid>/OMSAStart?mode=omsa&vid=<vid>.
		url += "?mode=" + program;
		response.setHeader("Location", url + "&vid=" + OMAWPUtil.currentVID(request));
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}
