package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.registration.OMAWebServer;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Lets an administrator stop the web server. The stop runs on its own thread so the redirect to
 * the logout page is sent first.
 */
public class OMSAStopServlet extends OMASecureServlet implements Runnable {
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		HttpSession session = req.getSession(false);
		// Without a session the level defaults to "1". A UserRights value whose text is not an
		// integer throws NumberFormatException.
		String levStr = "1";

		if (session != null) {
			levStr = session.getAttribute("UserRights").toString();
		}

		int levInt = new Integer(levStr).intValue(); // get access level

		if (levInt == OMACSDef.OMA_USER_RIGHTS_ADMIN) {
			// run() checks this exact thread name.
			new Thread(this, "StopWebServerThread").start();
			resp.sendRedirect("./OMSALogout" + "?command=stop" + "&vid=" + OMAWPUtil.currentVID(req));
		} else {
			resp.sendRedirect("./OMSALogout" + "?vid=" + OMAWPUtil.currentVID(req));
		}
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
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	@Override
	public void run() {
		// Calling run() from any other thread, or directly, does nothing.
		if (Thread.currentThread().getName().equalsIgnoreCase("StopWebServerThread")) {
			OMALogging.getInstance().write(8, "OMAWebServer.exit: Stopping OMAWebServer after a while.");

			try {
				// The 10000 ms wait gives the redirected logout page time to load. An interrupt
				// cuts the wait short and the server is stopped at once.
				Thread.sleep(10000);
			} catch (java.lang.InterruptedException e) {}

			OMALogging.getInstance().write(8, "OMAWebServer.exit: Stopping OMAWebServer now.");

			// On Windows the server is shut down in-process; on other systems the omconfig command
			// stops it.
			if (System.getProperty("os.name").startsWith("Windows")) {
				// Call the shutdown method
				OMAWebServer.shutdown();
			} else {
				// Stop the web server through omconfig.
				OMACSUtil csutil = new OMACSUtil();
				csutil.execRuntimeCmd("omconfig system webserver action=stop");
			}
		}
	}
}
