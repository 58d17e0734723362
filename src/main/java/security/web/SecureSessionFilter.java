/*
 * Binds an HTTP session to its TLS session by comparing two values: the container's
 * "javax.servlet.request.ssl_session_id" request attribute, and the "ssl_session_id" value stored
 * in the session. A mismatch logs a violation, invalidates the session and returns 400. Requests
 * without a session, or without a TLS id, pass through.
 */
package security.web;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecureSessionFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		OMALogging.getInstance().write(9 ,
				"SecureSessionFilter:doFilter - start");

		HttpServletRequest httpReq =  (HttpServletRequest) request;
		HttpServletResponse httpResp =  (HttpServletResponse) response;

		String sslSessionId = (String) request.getAttribute("javax.servlet.request.ssl_session_id");

		if (httpReq.getSession(false) != null) {
			// When the session holds no stored id, any non-null request id fails equals and the
			// session is invalidated.
			String _sslSessionId =  (String) httpReq.getSession(false).getAttribute("ssl_session_id");

			// Without a TLS id, as over plain HTTP, there is nothing to compare, so the request
			// continues.
			if (sslSessionId == null) {
				OMALogging.getInstance().write(9 ,
						"SecureSessionFilter: Session details are not availble from request");
				chain.doFilter(request, response);
			}
			else if (sslSessionId.equals(_sslSessionId)) {
				chain.doFilter(request, response);
			}
			else {
				OMALogging.getInstance().write(9 ,
						"SecureSessionFilter: Looks like this is session hijacking attack, Invalidating the session");
				OMACSUtil.getInstance().logSecurityViolation(httpReq);
				httpReq.getSession(false).invalidate();
				httpResp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Looks like this is Session hijacking attack. Invalidating the session!.");
			}
		}
		else chain.doFilter(request, response);
	}

}
