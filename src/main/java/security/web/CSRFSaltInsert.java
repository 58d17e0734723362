/*
 * For GET requests to plugins on the GET list, this filter generates a random UUID token before
 * the rest of the chain runs. It appends the token to a per-session list and also sets it as a
 * request attribute, where later rendering can read it. The validation filter removes tokens from
 * the same session list. Each protected POST therefore needs a matching GET through this filter
 * earlier in the same session.
 */
package security.web;

import com.selnenia.oma.common.OMALogging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class CSRFSaltInsert implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest httpReq =  (HttpServletRequest) request;
		logMessage("doFilter - starting.., httpMethod:" + httpReq.getMethod() );

		// Requests with no "plugin" parameter skip token creation. POSTs and plugins not on the
		// list skip it too.
		String pageName = request.getParameter("plugin");
		// ignore if this is not a plugin request.
		if (pageName == null) {
			chain.doFilter(request, response);
			return;
		}

		if (CSRFSaltResources.isCSRFGetResource(pageName)) {
			// add a fresh salt to the session cache and to the request.
			if ("GET".equals(httpReq.getMethod())) {
				@SuppressWarnings("unchecked")
				ArrayList<String> cache = (ArrayList<String>) httpReq.getSession().getAttribute(SecurityTypeDefs.CSRFPreventionSaltCache);
				// getSession() creates a session when none exists, so the first matching GET
				// starts a new empty list here.
				if (cache == null) {
					logMessage("updating the session..");
					cache = new ArrayList<String>();
					httpReq.getSession().setAttribute(SecurityTypeDefs.CSRFPreventionSaltCache, cache);
				}
				String salt = UUID.randomUUID().toString();
				cache.add(salt);
				httpReq.setAttribute(SecurityTypeDefs.CSRFPreventionSalt, salt);
				logMessage(" inserting csrfPreventSalt in HTTP Request");
			}
		}

		chain.doFilter(request, response);

	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {}

	@Override
	public void destroy() {	}

	private void logMessage(String message)
	{
		OMALogging.getInstance().write(9, "CSRFSaltInsert:" + message);
	}


}
