/*
 * Renders the side navigation menu for one component. It looks up the component named by the
 * request in the session's componentTree and builds a MenuList XML document. That document holds
 * location attributes, the echoed snb and lsnb values, the host name, the selected component and
 * its menu items, and it is transformed through the skin's SNB.xsl straight into the response. On
 * any exception it writes a page that reloads the top window at OMSAStart for the current program
 * instead. After the writer is closed, it stores the help and app parameters in the session, with
 * defaults.
 */
package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.IOMAComponent;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAMenuItem;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SNBServlet extends OMASecureServlet {
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String app, help;
		help = app = null;
		// These no-cache headers make the browser request the menu again each time instead of
		// reusing an old copy.
		response.setContentType(getContentHeader());
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "-1");

		PrintWriter out = response.getWriter();
		String path = null;

		HttpSession session = request.getSession(false);
		// Expects an existing session holding Preferences, whose skin selects the folder that
		// SNB.xsl is loaded from.
		OMAUserPreferences prefs = (OMAUserPreferences)session.getAttribute("Preferences");
		String skin = prefs.getSkin();

		try {
			OMACSUtil csUtil = new OMACSUtil();
			Locale locale = getLocale(request, response);
			path = csUtil.getXSLDocPath(locale, "oma", "web", skin, "SNB.xsl");

			OMAStylesheetLoader loader = new OMAStylesheetLoader(path);
			IOMAComponent component = (IOMAComponent)session.getAttribute("componentTree");

			// Replaces the tree root with the child named by the component parameter; menu items
			// come from that child.
			component = component.getComponent(request.getParameter("component"));
			Vector menuItemList = component.getMenuItemList();

			String snb = request.getParameter("snb");

			// Missing snb or lsnb parameters become empty attributes rather than the text null.
			if (snb == null) {
				snb = "";
			}

			String lsnb = request.getParameter("lsnb");

			if (lsnb == null) {
				lsnb = "";
			}

			// snb and lsnb come straight from the request, so they are XML-escaped before being
			// placed inside the single-quoted attributes.
			StringBuffer buffer = new StringBuffer("<MenuList " + csUtil.getLocationAttributes(prefs, locale)
													+ " snb='" + CharConverter.xmlEscape(snb) + "' lsnb='" + CharConverter.xmlEscape(lsnb) + "'>");

			buffer.append("<Server name=\"");
			buffer.append(csUtil.getHostName());
			buffer.append("\" />");

			buffer.append("<Selection name=\"");
			buffer.append(component.getComponentName());
			buffer.append("\" display=\"");

			// An empty display name falls back to the component name.
			if (component.getDisplayName().length() > 0) {
				buffer.append(component.getDisplayName());
			} else {
				buffer.append(component.getComponentName());
			}

			buffer.append("\" />");

			// iterate MenuItemList and append its XML
			buffer.append(OMAMenuItem.getXMLString(menuItemList));

			buffer.append("</MenuList>");

			// The transform writes directly to the response writer, so output may already be
			// partly sent if a later step fails.
			loader.process(new StringReader(buffer.toString()), out);
		} catch (NoSuchElementException nse) {
			out.println("<html><body onLoad=\"javascript:top.location.href='" + request.getContextPath() + "/" + OMAWPUtil.currentVID(session)
						+ "/OMSAStart?mode="
						+ URLEncoder.encode(String.valueOf(session.getAttribute("CurrentProgram")), "UTF-8") + "'\"></body></html>");
		} catch (Exception e) {
			out.println("<html><body onLoad=\"javascript:top.location.href='" + request.getContextPath() + "/" + OMAWPUtil.currentVID(session)
						+ "/OMSAStart?mode="
						+ URLEncoder.encode(String.valueOf(session.getAttribute("CurrentProgram")), "UTF-8") + "'\"></body></html>");
		}

		// The session attributes below are set only after the response is closed, so they affect
		// later requests, not this page.
		out.close();

		// A missing help parameter or the literal text "undefined" both store "nohelp".
		if (((help = request.getParameter("help")) == null) || help.equals("undefined")) {
			help = "nohelp";
			OMALogging.getInstance().write(9, "SNBServlet.doPost: No Help available.");
		}

		try {
			session.setAttribute("helpContextName", help);
		} catch (Exception e) {
			OMALogging.getInstance().write(9, "SNBServlet.doPost: Exception during Help setting " + e.toString());
		}

		// A missing app parameter or "undefined" falls back to "oma", logged at level 1.
		if (((app = request.getParameter("app")) == null) || app.equals("undefined")) {
			app = "oma";
			OMALogging.getInstance().write(1, "SNBServlet.doPost: No AppName available.");
		}

		try {
			session.setAttribute("applicationName", app);
		} catch (Exception e) {
			OMALogging.getInstance().write(9, "SNBServlet.doPost: Exception during Application setting " + e.toString());
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}
