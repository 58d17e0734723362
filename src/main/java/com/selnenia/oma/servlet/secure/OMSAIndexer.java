package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.Inimodifier;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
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
 * This servlet forwards to the Omsa Home Page.
 */
public class OMSAIndexer extends OMASecureServlet {
	/**
	 * Builds the XML handed to index.xsl: an optional load element, an optional Preference flag,
	 * then VID and Brand, in that order.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		OMAUserPreferences preferences = (OMAUserPreferences)session.getAttribute("Preferences");
		OMAServletUtil wpuservlet = new OMAServletUtil();

		String customXML = null;
		String load = request.getParameter("load");

		if (load != null) {
			if (load.equalsIgnoreCase("body")) {
				String xmlString = null;

				OMACSUtil util = new OMACSUtil();
				String program;
				program = (String)session.getAttribute("CurrentProgram");

				OMALogging.getInstance().write(9, "OMSAIndexer.doPost: program is " + program);

				if (program != null) {
					// Any program other than "pref" must have an entry in the Products section of
					// the private ini file before its start link is read.
					if (program.compareTo("pref") != 0) {
						String temp = util.getOMAPrivateIniPath();
						OMALogging.getInstance().write(9,
								"OMSAIndexer.doPost: using " + temp);

						try {
							Inimodifier iniModifier = new Inimodifier(temp);
							xmlString = iniModifier.getBlcContent("Products", program);
						} catch (Exception e) {
							OMALogging.getInstance().write(
									9,
									"OMSAIndexer.doPost: exception opening " + temp + " - " + e.toString());
						}

						// A missing or empty entry, including one left null because the ini file
						// could not be opened, ends the request with a redirect to logout.
						if (xmlString == null || xmlString.equalsIgnoreCase("")) {
							/* Invalid Product, redirect to logout page */
							response.sendRedirect("./OMSALogout" + "?vid=" + OMAWPUtil.currentVID(request));
							return;
						}
					}

					// This also runs for "pref". Its result replaces the Products entry, but if
					// the ini file cannot be opened, xmlString keeps that entry. The path looks
					// like root/wwwroot/oem/<oem>/ini/<brand>/<program>oem.ini, with the program
					// in lower case.
					try { // get the startlink
						String temp = util.getOMAINIRootPath() + "/wwwroot/oem/"
										+ util.getOEMInfo(program.toLowerCase()) + "/ini/"
										+ OMACSUtil.getInstance().getBrandNameFor("127.0.0.1") + "/"
										+ program.toLowerCase() + "oem.ini";

						Inimodifier iniModifier = new Inimodifier(temp);
						xmlString = iniModifier.getBlcContent("data", "startlink");
					} catch (Exception e) {
						OMALogging.getInstance().write(9, "OMSAIndexer.doPost: exception " + e.toString());
					}
				}

				StringBuilder strb = new StringBuilder();
				strb.append("<load>");

				// Use the startlink read from the ini file, or "default" when none was found.
				if (xmlString != null && !xmlString.equalsIgnoreCase("")) {
					strb.append(xmlString);
				} else {
					strb.append("default");
				}

				strb.append("</load>");
				customXML = strb.toString();
				OMALogging.getInstance().write(3,
						"OMSAIndexer.doPost: custom XML is " + customXML);
				OMALogging.getInstance().write(9,
						"OMSAIndexer.doPost: custom XML is " + customXML);
			}
		}

		String program = null;
		String prevProgram = null;
		boolean sameMode = false;

		String sessionQueryString = (String)session.getAttribute("queryMode");
		String incomingQueryString = request.getQueryString();

		// The stored queryMode is only consulted when the query string contains "mode". The whole
		// query string is compared, ignoring case.
		if (incomingQueryString != null && incomingQueryString.indexOf("mode") != -1) {
			if (sessionQueryString == null || sessionQueryString.equalsIgnoreCase("")) {
				session.setAttribute("queryMode", incomingQueryString);
			} else {
				if (sessionQueryString.equalsIgnoreCase(incomingQueryString)) {
					// If the querystrings are the same, don't reset the session history.
					sameMode = true;
				} else {
					// The querystrings are different, so remember the new one.
					session.setAttribute("queryMode", incomingQueryString);
				}
			}
		}

		// "mode" wins over "programName". Mode "pref" only adds the Preference flag and leaves
		// CurrentProgram and the history untouched.
		if ((program = request.getParameter("mode")) != null) {
			if (program.equalsIgnoreCase("pref")) {
				if (customXML == null) {
					customXML = "<Preference>true</Preference>";
				} else {
					customXML = customXML + "<Preference>true</Preference>";
				}
			} else {
				if (session != null) {
					session.setAttribute("CurrentProgram", program.toLowerCase());
					// The history survives only when the same mode query string arrives twice in a
					// row.
					if (!sameMode) {
						session.setAttribute("SessionHistory", new Stack<String>());
					}
				}
			}
		} else if ((program = request.getParameter("programName")) != null) {
			if (session != null) {
				session.setAttribute("CurrentProgram", program);
				session.setAttribute("SessionHistory", new Stack<String>());
			}
		}

		customXML = customXML + "<VID>" + OMAWPUtil.currentVID(request) + "</VID>";
		String productBrand = "";

		// The target machine's brand is used only when manageDWS is exactly "false" and a
		// TargetMachine is set. Otherwise the local host's brand is used.
		if (session != null && session.getAttribute("manageDWS") != null &&
			session.getAttribute("TargetMachine") != null &&
			((String)session.getAttribute("manageDWS")).equals("false")) {
			productBrand = OMACSUtil.getInstance().getBrandFor((String)session.getAttribute("TargetMachine"));
		} else {
			productBrand = OMACSUtil.getInstance().getBrandFor("127.0.0.1");
		}
		customXML = customXML + "<Brand>" + productBrand + "</Brand>";
		OMALogging.getInstance().write(9, "OMSAIndexer.doPost: custom XML1 is " + customXML);

		wpuservlet.processOEMInfo(request, response, getLocale(request, response), getContentHeader(), getDocumentBase(request, response),
								preferences, "index.xsl", customXML);
	}

	/**
	 * Process an HTTP "GET" request.
	 *
	 * @param request  <code>HttpServletRequest</code> object that
	 *				 contains the request the client has made
	 *				 of the servlet
	 * @param response <code>HttpServletResponse</code> object that
	 *				 contains the response the servlet sends
	 *				 to the client
	 * @exception	ServletException	if the request could
	 *				not be handled
	 * @exception	IOException	if an input or output error is
	 *				detected when the servlet handles the
	 *				GET request
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}
