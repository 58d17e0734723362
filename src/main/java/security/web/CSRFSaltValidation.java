/*
 * Checks POSTs to plugins on the POST list for a token parameter that is in the session's token
 * list, which the insert filter fills on earlier GETs. A match removes the token and continues the
 * chain. Otherwise the violation is logged, the session is invalidated and a 400 is returned
 * without calling the chain. Other methods and plugins pass through unchecked.
 */
package security.web;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CSRFSaltValidation implements Filter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpReq =  (HttpServletRequest) request;

		logMessage("doFilter - starting.., httpMethod:" + httpReq.getMethod());

		String pageName = request.getParameter("plugin");
		// ignore if this is not a plugin request.
		if (pageName == null) {
			chain.doFilter(request, response);
			return;
		}

		if (CSRFSaltResources.isCSRFPostResource(pageName) && "POST".equals(httpReq.getMethod())) {
			logMessage("doFilter - validating the request");
			String salt = httpReq.getParameter(SecurityTypeDefs.CSRFPreventionSalt);
			logMessage("salt (http req) present: " + (salt != null));
			@SuppressWarnings("unchecked")
			ArrayList<String> cache = (ArrayList<String>) httpReq.getSession().getAttribute(SecurityTypeDefs.CSRFPreventionSaltCache);
			// The token is looked up trimmed. The request is rejected if the list is missing (for
			// example, when no GET created one in this session) or the parameter is absent.
			if (cache != null && salt != null && cache.contains(salt.trim())) {
				// Removing the token makes it single use, so posting the same form body again
				// fails.
				cache.remove(salt);
				chain.doFilter(request, response);
			} else {
				logMessage("Potential CSRF detected!! Inform System Admin.");
				if (httpReq.getSession(false) != null) {
					OMACSUtil.getInstance().logSecurityViolation(httpReq);
					httpReq.getSession().invalidate();
				}
				HttpServletResponse httpResp = (HttpServletResponse) response;
				httpResp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Potential CSRF detected!! Inform System Admin ASAP.");
			}
		}
		else chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}

	private void logMessage(String message)
	{
		OMALogging.getInstance().write(9, 
				"CSRFSaltValidation:" + message);
	}

}
