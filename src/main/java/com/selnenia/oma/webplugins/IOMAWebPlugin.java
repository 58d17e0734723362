package com.selnenia.oma.webplugins;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for implementing web dispatching infrastructure. This interface,
 * when subclassed, provides a means to automatically dispatch requests into the
 * web plugin.
 * 
 * 
 */
public interface IOMAWebPlugin {
	/**
	 * Retrieve the XML representation of this plug-in's data. The information
	 * is represented in the form of an XML string.
	 * 
	 * @param request
	 *            The servlet request from the browser.
	 * @return XML string containing the plug-in data.
	 */
	public String getXMLString(HttpServletRequest request);

	/**
	 * Retrieve the plugin-specific XML representation of this plug-in's data.
	 * This is the method containing plugin-specific logic.
	 * 
	 * @param request
	 *            The servlet request from the browser.
	 * @return XML string containing the plug-in data.
	 */
	public String getXMLStringFromWebPlugin(HttpServletRequest request);


	/**
	 * Retrieve the path of the XSL document for this plug-in's data.
	 * 
	 * @param request
	 *            The servlet request from the browser.
	 * @return path of the XSL document.
	 */
	public String getXSLPath(HttpServletRequest request);


	/**
	 * Retrieve the path of the XSL document for this plug-in's data.
	 * 
	 * @return path of the XSL document.
	 */
	public String getXSLPath();

	/**
	 * Set the current locale.
	 * 
	 * @param loc
	 *            Current locale
	 */
	public void setLocale(Locale loc);
	
	/**
	 * User rights for this plugin
	 * 
	 * @return User rights mask
	 */
	public int getRequiredUserRights();

	/**
	 * Set user rights
	 * 
	 * @param sUserRights
	 *            User rights
	 */
	public void setUserRights(String sUserRights);
	
	/**
	 * Set user rights
	 * 
	 * @param sUserRights
	 *            Current user rights
	 * @param sTrueUserRights
	 *            Original user rights
	 */
	public void setUserRights(String sUserRights, String sTrueUserRights);

	/**
	 * Set user information
	 * 
	 * @param sUserInfo
	 *            User information
	 */
	public void setUserInfo(String sUserInfo);

	/**
	 * Set up the web plugin
	 */
	public void setWebPlugin();
	
	/**
	 * Set current program
	 * 
	 * @param sProdName
	 *            Current program
	 */
	public void setCurrentProgram(String sProdName);
	
	/**
	 * Get current program
	 * @return String
	 *            Current program
	 */
	public String getCurrentProgram();
	
	/**
	 * Get help context name for this plugin
	 * 
	 * @return Help context name
	 */
	public String getHelpContextName(HttpServletRequest request);
	
	/**
	 * Get Application Name
	 * 
	 * @return Application Name
	 */
	public String getApplicationName();
}
