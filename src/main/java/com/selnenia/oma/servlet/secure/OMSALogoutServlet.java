/*
 * Builds a small XML fragment that tells the logout page why the user is leaving, then renders it
 * through an XSL page via processOEMInfo. The fragment starts with the escaped current program.
 * Request parameters then pick one branch, checked in this order: an action of Reboot or Shutdown,
 * then autorestart, then command=stop, and otherwise a normal logout with a possible restart
 * reminder. VID and REMOTE elements are always appended last, and POST is handled the same way as
 * GET.
 */
package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAServletUtil;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class OMSALogoutServlet extends OMASecureServlet {
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		OMAUserPreferences prefs = new OMAUserPreferences("system");
		OMAServletUtil wpuservlet = new OMAServletUtil();
		HttpSession session = req.getSession(false);
		String program = "";
		StringBuilder buffer = new StringBuilder();
		String command = null;
		// locond.xsl is kept for every branch except the final else, which switches to logout.xsl.
		String xslFile = "locond.xsl";

		if (session != null) {
			program = (String)session.getAttribute("CurrentProgram");
		}

		// With no session or no CurrentProgram, the element is left empty instead of holding null.
		if (program == null) {
			program = "";
		}

		buffer.append("<CurrentProgram>");
		// The value is escaped because other servlets fill CurrentProgram from request parameters
		// such as mode and application.
		buffer.append(CharConverter.xmlEscape(program));
		buffer.append("</CurrentProgram>");

		// Any exception thrown inside this block is caught and ignored, so the page is still
		// rendered with whatever the buffer holds at that point.
		try {
			if (req.getParameter("action") != null) {
				String action = req.getParameter("action");

				if (action.equalsIgnoreCase("Reboot")) {
					session.setAttribute("SVRACTION", "reboot");
					// setLength(0) drops the CurrentProgram element, so the reboot page carries
					// only its flag plus the VID and REMOTE appended below; any other action value
					// leaves the buffer as it was.
					buffer.setLength(0);
					buffer.append("<Reboot>true</Reboot>");
				} else if (action.equalsIgnoreCase("Shutdown")) {
					session.setAttribute("SVRACTION", "shtdwn");
					buffer.setLength(0);
					buffer.append("<Shutdown>true</Shutdown>");
				}
			} else if (req.getParameter("autorestart") != null) {
				// autorestart without closeBrowserOnly adds nothing to the buffer.
				if (req.getParameter("closeBrowserOnly") != null) {
					buffer.append("<Login>false</Login>");
				}
			} else if (((command = req.getParameter("command")) != null) && command.equalsIgnoreCase("stop")) {
				buffer.append("<WebServerStop>true</WebServerStop>");
			} else {
				OMAWPUtil wputils = new OMAWPUtil();

				String serverRST = wputils.getServerRstFlag(req);
				String serviceRST = wputils.getServiceRstFlag(req);

				// Either flag equal to "true", in any case, adds the reminder.
				if (serverRST.equalsIgnoreCase("true") || serviceRST.equalsIgnoreCase("true")) {
					buffer.append("<RestartReminder>true</RestartReminder>");
				}

				xslFile = "logout.xsl";
			}
		} catch (Exception e) {
			// catch all exceptions
		}

		buffer.append("<VID>" + OMAWPUtil.currentVID(req) + "</VID>");

		// A missing session or a missing isRemote attribute both produce REMOTE FALSE.
		Boolean bval = session == null ? null : (Boolean)session.getAttribute("isRemote");

		if (null != bval && bval) {
			buffer.append("<REMOTE>TRUE</REMOTE>");
		} else {
			buffer.append("<REMOTE>FALSE</REMOTE>");
		}

		OMALogging.getInstance().write(9, "OMSALogoutServlet retXML : " + buffer);
		// prefs is the "system" preference set created at the top rather than the session's, so
		// rendering does not depend on a live session.
		wpuservlet.processOEMInfo(req, resp, getLocale(req, resp), getContentHeader(), getDocumentBase(req, resp), prefs, xslFile,
								buffer.toString());
	}

	/**
	 * Process an HTTP "POST" request.
	 *
	 * @param request <code>HttpServletRequest</code> object that
	 *				contains the request the client has made
	 *				of the servlet
	 *
	 * @param response <code>HttpServletResponse</code> object that
	 *				contains the response the servlet sends
	 *				to the client
	 *
	 * @exception IOException if an input or output error is
	 *				detected when the servlet handles the request
	 *
	 * @exception ServletException if the request could not be handled
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
