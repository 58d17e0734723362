package com.selnenia.oma.webplugins;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for implementing web dispatching infrastructure. This interface,
 * when subclassed, provides a means to automatically dispatch requests into the
 * web plugin.
 * 
 * 
 */
public interface IOMASubmitWebPlugin {
	/**
	 * <p>
	 * Set the data from the input from the form submit. The input fields are
	 * extracted into the plugin by this method.
	 * </p>
	 * 
	 * @param request
	 *            The servlet request from the browser.
	 * @return the result of handling the submitted form
	 */
	public String setDataFromForm(HttpServletRequest request);
}
