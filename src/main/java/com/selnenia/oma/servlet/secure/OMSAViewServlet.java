package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.servlet.common.OMAHttpServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Shows the web plugin view, or redirects to the invalid page when there is no session.
 */
public class OMSAViewServlet extends OMAHttpServlet {
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		OMAWPUtil wputils = new OMAWPUtil();
		OMACSUtil csutils = new OMACSUtil();

		HttpSession session = request.getSession(false);
		if (session == null) {
			// the user and password parameters open a one-request session, as OMASecureServlet takes them;
			// this answer is the page, not loginUser's redirect back to this URL
			session = loginUser(request, response);
			if (session != null) {
				response.setStatus(HttpServletResponse.SC_OK);
			}
		}

		if (session != null) {
			wputils.processWebPlugin(request, response, getLocale(request, response), getContentHeader(),
					getDocumentBase(request, response));
		} else {
			response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
			response.setHeader("Location", csutils.getDocPath(getLocale(request, response), "oma", "invalid.html"));
		}
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
