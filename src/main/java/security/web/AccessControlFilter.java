/*
 * Gates requests whose URI passes the file-handler check. The caller needs admin or power-user
 * rights, read from the session. The URI is then tested against a restricted list unless the
 * session's "manageDWS" value is true. Either failure logs the URI and answers 403 without calling
 * the chain; other requests pass through unchanged. All three checks read session values through
 * one helper that turns a missing session or attribute into an empty string.
 */
package security.web;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AccessControlFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void destroy() {
	}


	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest httpReq =  (HttpServletRequest) request;
		HttpServletResponse httpResp =  (HttpServletResponse) response;

		String uri = httpReq.getRequestURI();

		if (SecurityTypeDefs.isFileHandlerRequest(uri)) {
			// The request is denied only when both role tests fail, so either right alone is
			// enough; the mode check runs only for callers that pass.
			if (!isAdminRole(request) && !isPowerUser(request)) {
				OMALogging.getInstance().write(1 ,
						"AccessControlFilter:doFilter: Accessing resource: " + uri + " is forbidden.");
				httpResp.sendError(HttpServletResponse.SC_FORBIDDEN, "Accessing resource:" + uri +
						" is forbidden.");
				return;
			}
			else if (!isRemoteConnectionMode(uri, getSessionAttribute(request, "manageDWS"))) {
				OMALogging.getInstance().write(1 ,
						"AccessControlFilter:doFilter: Accessing resource: " + uri +
						" is forbidden in remote connection scenario.");
				httpResp.sendError(HttpServletResponse.SC_FORBIDDEN, "Accessing resource:" + uri +
						" is forbidden in remote connection scenario.");
				return;
			}
		}

		chain.doFilter(request, response);
	}

	/**
	 * Returns true when access is allowed; false only when DWS management is not set and the URI
	 * contains a restricted name. For example, "/x/UploadCertServlet" with manageDWS "" or "false"
	 * gives false, while "true" allows any URI.
	 */
	private boolean isRemoteConnectionMode(String uri, String manageDWS) {
		boolean isAllowSystemAccess = true;

		boolean isDWS = false;
		// Empty or absent text leaves isDWS false; any text other than "true" (case-insensitive)
		// also parses to false.
		if (StringUtil.trim(manageDWS).length() > 0)
			isDWS = Boolean.parseBoolean(manageDWS);

		OMALogging.getInstance().write(9 ,
				"AccessControlFilter:doFilter - isRemoteConnectionMode: isDWS:" + isDWS);

		// check for the Remote Connection Mode
		if (!isDWS) {
			OMALogging.getInstance().write(9 ,
					"AccessControlFilter:isRemoteConnectionMode - Remote Connection mode, checking the URI is part of restricted DWS resource.");
			String[] restrictedResources = new String[]{"UploadCertServlet"};
			for (String resource : restrictedResources) {
				if (StringUtil.trim(uri).contains(resource)){
					// resource uri found in the restricted resource list, access denied.
					OMALogging.getInstance().write(9 ,
							"AccessControlFilter:isRemoteConnectionMode - Remote Connection mode, blocking the resource:" + uri);
					isAllowSystemAccess = false;
					break;
				}
			}
		}

		return isAllowSystemAccess;
	}

	private String getSessionAttribute(ServletRequest request, String attributeName) {
		String attrValue = "";
		try {
			// With no session, getSession(false) returns null and the next call throws; the catch
			// swallows it and the empty default is returned.
			HttpSession session = ((HttpServletRequest) request).getSession(false);
			if (session.getAttribute(attributeName) != null)
				attrValue = session.getAttribute(attributeName).toString();
		}
		catch (Exception e) { }

		return attrValue;
	}

	private boolean isAdminRole(ServletRequest request) {
		boolean isAdmin = false;

		try {
			String adminRights = getSessionAttribute(request, "UserTrueRights");
			OMALogging.getInstance().write(9 ,
					"AccessControlFilter:isAdminRole - AdminRights: " + adminRights);
			// Any exception here leaves isAdmin false, so errors count as no rights.
			isAdmin = OMAWPUtil.isTrueAdmin(adminRights);
		}
		catch (Exception e) {}

		OMALogging.getInstance().write(9 ,
				"AccessControlFilter:isAdminRole - " + isAdmin);

		return isAdmin;
	}

	private boolean isPowerUser(ServletRequest request) {
		boolean isPowerUser = false;

		try {
			String powerUserRights = getSessionAttribute(request, "UserRights");
			OMALogging.getInstance().write(9 ,
					"AccessControlFilter:isPowerUser - PowerUserRights: " + powerUserRights);
			isPowerUser = OMAWPUtil.isPowerUser(powerUserRights);
		}
		catch (Exception e) {}

		OMALogging.getInstance().write(9 ,
				"AccessControlFilter:isPowerUser - " + isPowerUser);

		return isPowerUser;
	}
}
