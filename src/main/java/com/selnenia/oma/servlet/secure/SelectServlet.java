/*
 * Writes a small HTML page whose body onload calls parent.ct.select with three quoted arguments
 * built from request parameters, each passed through OMACSUtil.getValidEntry. Responses are marked
 * not to be cached, and POST is answered the same way as GET.
 */
package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMASecureServlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SelectServlet extends OMASecureServlet {
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(getContentHeader());
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "-1");

		PrintWriter out = response.getWriter();

		HttpSession session = request.getSession(false);
		String levStr = null;

		// If there is no session or UserRights is not an Integer, the exception is caught and
		// logged at level 9, and the page is still written.
		try {
			levStr = ((Integer)session.getAttribute("UserRights")).toString();
		} catch (Exception e) {
			OMALogging.getInstance().write(9, "SelectServlet.doGet: Exception during UserRights conversion " + e.toString());
		}

		out.println("<html>");
		out.print("<body onload=\"javascript:parent.ct.select('");

		String componentId = null;

		// The id parameter takes precedence, and component is read only when id is absent.
		if ((componentId = request.getParameter("id")) == null) {
			componentId = request.getParameter("component");
		}

		componentId = OMACSUtil.getValidEntry(componentId);

		// Without a valid component the call falls back to select('System', '', '').
		if (componentId == null) {
			out.print("System', '', ''");
		} else {
			out.print(componentId + "', '");

			String exId;

			// A missing or rejected snb or lsnb leaves its quotes empty, so id=A with snb=5 yields
			// select('A', '5', '').
			if ((exId = OMACSUtil.getValidEntry(request.getParameter("snb"))) != null) {
				out.print(exId);
			}

			out.print("', '");

			if ((exId = OMACSUtil.getValidEntry(request.getParameter("lsnb"))) != null) {
				out.print(exId);
			}

			out.print("'");
		}

		out.println(")\">");
		out.println("</body>");
		out.println("</html>");

		out.close();
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST needs no separate handling.
		doGet(request, response);
	}
}
