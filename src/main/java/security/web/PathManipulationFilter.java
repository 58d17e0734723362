/*
 * Checks every parameter of file-handler requests, except "vid", with the validity test for that
 * URI and parameter name. If any parameter fails, it logs a violation, invalidates an existing
 * session and answers 400 instead of calling the chain. Other URIs go straight to the chain.
 */
package security.web;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet Filter implementation class PathManipulationFilter
 */
public class PathManipulationFilter implements Filter {

	/**
	 * @see Filter#destroy()
	 */
	public void destroy() {
	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpReq =  (HttpServletRequest) request;
		Enumeration<String> paramNames = httpReq.getParameterNames();
		String paramName = null;
		String paramVal = null;
		boolean isMaliciousFound = false;
		String uri = httpReq.getRequestURI();

		OMALogging.getInstance().write(9 ,
				"PathManipulationFiler:doFilter - start.");

		// This test comes before the parameter loop, so other URIs skip all validation.
		if (SecurityTypeDefs.isFileHandlerRequest(uri) == false) {
			chain.doFilter(request, response);
			return;
		}

		// The loop does not stop at the first failure and checks every parameter, but one failure
		// is enough to block the request.
		while (paramNames.hasMoreElements()) {
			paramName = paramNames.nextElement();
			// getParameter returns only the first value, so extra values of a repeated parameter
			// are never checked.
			paramVal = request.getParameter(paramName).toString();
			// the "vid" parameter is not validated.
			if (paramName.equals("vid"))
				continue;

			if (SecurityTypeDefs.isValidURI(uri, paramName, paramVal) == false) {
				isMaliciousFound = true;
			}
		}

		if (isMaliciousFound)
		{
			// Exceptions while logging, invalidating or sending the error are printed and
			// swallowed, so the method still reaches the end log.
			try {
				OMALogging.getInstance().write(9 ,
						"PathManipulationFiler:doFilter - Found Malicious Path Manipulation or traversal in the request parameter");
				HttpServletResponse httpResp = (HttpServletResponse) response;
				OMALogging.getInstance().write(1 ,
						"PathManipulationFilter.doFilter: Found Malicious Path Manipulation or traversal in the request parameter - ");
				if (httpReq.getSession(false) != null) {
					OMACSUtil.getInstance().logSecurityViolation(httpReq);
					httpReq.getSession().invalidate();
				}
				httpResp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Path Manipulation attack is found. Invalidating the session!.");
			}
			catch (Exception ex) {ex.printStackTrace();}
		}
		else chain.doFilter(request, response);

		OMALogging.getInstance().write(9 ,
				"PathManipulationFiler:doFilter - end.");
	}

	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig fConfig) throws ServletException {
	}

}
