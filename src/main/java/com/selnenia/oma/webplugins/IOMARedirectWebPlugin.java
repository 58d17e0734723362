package com.selnenia.oma.webplugins;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for implementing web redirection dispatching infrastructure. This
 * interface, when subclassed, provides a means to automatically dispatch
 * requests into the web plugin.
 * 
 * 
 */
public interface IOMARedirectWebPlugin {
	/**
	 * <p>
	 * Get the redirection target for the request.
	 * </p>
	 * 
	 * @param request
	 *            The servlet request from the browser.
	 * @return the redirection target
	 */
	public String getTarget(HttpServletRequest request);
}
