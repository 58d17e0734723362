package com.selnenia.oma.registration;

import com.selnenia.oma.common.OMAComponentListCreationException;
import com.selnenia.oma.common.OMSAEmail;
import com.selnenia.oma.db.IOMADataBridge;

import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * The interface that every OMA application must implement.
 * 
 */
public interface IOMAApplicationRegistration 
{

	/**
	 * Returns name of this application
	 * @return Name of this application
	 */
	public String getName();
	
	/**
	 * Returns application specific name of this OMA application
	 * @return Name of this application
	 */
	public String getDisplayName();
	
    /**
     * Returns localized application specific name of this OMA application
     * @param p_Locale the locale to use for finding the localized name
     * @return Name of this application
     */
    public String getDisplayName(Locale p_Locale);
	
    /**
     * Build a tree of components by parsing and converting an XML string to
     * Java objects. Each non-leaf node of the tree represents a grouping and 
     * each sub-child node represents a sub-group that has a set of sub-children.
     * Leaf nodes represent navigatable components like EDP tabs
     * A null value is returned by default. This should be overriden by OMAAppRegistration interface
     * for a registered SNMP application
     * 
     * @param p_Locale The Locale to use to pull the XML into Java objects in
     * @return A vector of JavaBeans that can be displayed as a tree(if any)
     * @throws OMAComponentListCreationException if list could not be retrieved
     */	
    public Vector getComponentList(Locale p_Locale) throws OMAComponentListCreationException;

    /**
     * @param p_Locale The Locale to use to pull the XML into Java objects in
     * @param p_sRqst HttpServletRequest for the current session
     * @return A vector of JavaBeans that can be displayed as a tree(if any)
     * @throws OMAComponentListCreationException if list could not be retrieved
     */ 
    public Vector getComponentList(Locale p_Locale, HttpServletRequest p_sRqst) throws OMAComponentListCreationException;

    /** 
     * Returns a reference to the data bridge associated with this component.
     * Returns NULL if there is no associated SNMP data bridge 
     * @return the associated data bridge reference or NULL
     */
    public IOMADataBridge getDataBridge();	

	/**
	 * URL to navigate to the Application page when user
	 * clicks on the application status image
	 * @return The URL text - null if nowhere to go
	 */	
	public String getHealthURL();

	/** 
	 * Returns the highest user right class required for viewing/editing 
	 * some component in this group application to exist within the tree.
	 * @return hte reuired rights
	 */
	public int getRequiredUserRights();

	 /**
	* Returns the health status of the application.
	* @return health status Unknown, OK, NonCritical or Critical.
	*/
	public int getHealth();
	
	
	/**
	 * Returns a String representation of the version of this app
	 * @return Application version level
	 */
	public String getVersion();

	/**
	 * Method for setting the contents of the email page specific to this application.
	 * @param emailPage the container of all of the parts needed to populate the email page
	 */
	public void updateEmail(OMSAEmail emailPage);

	/**
	 * Build and return web page URL string
	 * @param p_sPath the path of the URL based on locale 
	 * @param p_sLocale locale name
	 * @param p_sFileName name of the file to append to the end of the URL
	 * @return web page URL string
	 */
	public String getHealthURL(String p_sPath, String p_sLocale, String p_sFileName);


    /**
     * Returns the name of the program passed to mini Console
     * @return Name of program in mini console
     */
    public String getProgramName();

}
