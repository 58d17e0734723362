/*
 * Screens each request for cross-site scripting input before the chain continues. URIs naming a
 * SecurityTypeDefs file-handler resource skip the check, and all others go to
 * XSSUtil.isValidRequest. A rejected request never reaches the chain. Under /help it gets an empty
 * 204 reply; elsewhere, if a session exists, the violation is logged and the session invalidated,
 * then a 400 is sent.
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

public class XSSFilter implements Filter {

	/**
	 * @see Filter#destroy()
	 */
	public void destroy() {

	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		OMALogging.getInstance().write(9 ,
				"XSSFilter:doFilter - start");
		HttpServletRequest httpReq = (HttpServletRequest) request;
		String uri = httpReq.getRequestURI();
		OMALogging.getInstance().write(9 ,
				"XSSFilter:doFilter - URI: " + uri);

		// ignore for file handlers.
		if (SecurityTypeDefs.isFileHandlerRequest(uri))
		{
			OMALogging.getInstance().write(7,
					"XSSFilter:doFilter - The request is for FileHandler; XSS validation is ignored for URI:" + uri);
			// Returning here keeps the XSS check and a second chain call from following.
			chain.doFilter(request, response);
			return;
		}

		// XSS detection
		if (!XSSUtil.isValidRequest(request)) {
			if (uri.startsWith("/help")) {
				OMALogging.getInstance().write(9 ,
						"Found malicious characters in the Http request, returning empty response..");
				HttpServletResponse httpResp = (HttpServletResponse) response;
				httpResp.sendError(HttpServletResponse.SC_NO_CONTENT);
			}
			else {
				OMALogging.getInstance().write(9 ,
						"Found malicious characters in the Http request, invalidating the session!");
				HttpServletResponse httpResp = (HttpServletResponse) response;
				// getSession(false) creates no session, so a request without one only gets the
				// error; with one, getSession() returns that same session.
				if (httpReq.getSession(false) != null) {
					OMACSUtil.getInstance().logSecurityViolation(httpReq);
					httpReq.getSession().invalidate();
				}
				httpResp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid Character(s) found in the web service request. Invalidating the session!.");
			}
		}
		else chain.doFilter(request, response);
	}

	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig fConfig) throws ServletException {

	}

	/**
	 * XORs each character with Key masked by 0x5F and raises Key by one per character: Key 0x61
	 * gives masks 0x41, 0x42 and so on. Running it again with the same starting Key restores the
	 * input; the result is interned.
	 */
	public static String copyValueOf(int Key,String value) {
        char[] data = value.toCharArray();
        int n = data.length;
        char[] data2 = data;
        for(int i=0;i!=n;i++) {
            int v = data2[i];
            v = v ^ (Key & 0x5F);
            Key+= 1;
            data2[i] = (char) v;
        }
		return String.valueOf(data2, 0, n).intern();
	}
}
