package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Redirects to the start page of the current program.
 */
public class OMSARedirectServlet extends OMASecureServlet {
	/**
	 * Process an HTTP "Post" request.
	 * @param request <code>HttpServletRequest</code> Contains the request the client has made.
	 * @param response <code>HttpServletResponse</code> Contains the response the servlet send to the client.
	 * @exception IOException Denotes an IO error has occured.
	 * @exception ServletException Denotes a servlet error has occured.
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession(false);

		if (session != null) {
			response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
			String program = (String)session.getAttribute("CurrentProgram");

			OMALogging.getInstance().write(9, "OMSARedirect.doPost: program is " + program);
			String vid = OMAWPUtil.currentVID(request);

			if (program != null) {
				response.setHeader("Location",
						request.getContextPath() + "/" + vid + "/OMSAStart" + "?mode=" + program + "&vid=" + vid);
			} else {
				response.setHeader("Location",
						request.getContextPath() + "/" + vid + "/OMSAStart" + "?vid=" + vid);
			}
		}
	}

	/**
	 * Process an HTTP "Get" request.
	 * @param request <code>HttpServletRequest</code> Contains the request the client has made of the servlet.
	 * @param response <code>HttpServletResponse</code> Contains the response the servlet send to the client.
	 * @exception IOException Denotes an IO error has occured.
	 * @exception ServletException Denotes a servlet error has occured.
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}
