package com.selnenia.oma.registration;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMAComponentListCreationException;
import com.selnenia.oma.common.OMSAEmail;
import com.selnenia.oma.db.IOMADataBridge;

import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies defaults for optional methods. getName, getDisplayName() and getVersion must still be
 * implemented by subclasses.
 */
public abstract class OMAApplicationRegistration implements IOMAApplicationRegistration
{
	public OMAApplicationRegistration(){}

	public IOMADataBridge getDataBridge()
	{
		// Null means there is no data bridge.
		return null;	// overide in derived class
	}
	
	public String getHealthURL()
	{
		// This default gives an empty string, never null.
		return "";	// overide in derived class
	}

	public int getRequiredUserRights()
	{
		return OMACSDef.OMA_USER_RIGHTS_USER;	// overide in derived class
	}

	public int getHealth()
	{
		return 0;	// overide in derived class
	}
	
	/**
	 * updates the respective fields of the email page specific to this application.
	 * @param emailPage the container of all of the parts needed to populate the email page
	 */
	public void updateEmail(OMSAEmail emailPage)
	{		
		// overide in derived class
		// each pluggable must update their component of the email page
	}

	public String getHealthURL(String p_sPath, String p_sLocale, String p_sFileName)
	{
		return "";	// overide in derived class
	}
    
    public String getProgramName()
    {
        // Every application that does not override this reports "OMSA".
        return "OMSA";
    }

    /**
     * Default implementation returns null
     */
    public String getDisplayName(Locale p_Locale)
    {
        return null;    // Override this method in derived registration classes if human-readable localized name needed
    }

    
    /**
     * Default implementation will pass null HttpServletRequest to getComponentList(Locale, HttpServletRequest)
     * @see OMAApplicationRegistration#getComponentList(Locale, HttpServletRequest)
     * @param p_Locale Locale to build the component list in
     * @return Vector of top level components
     * @throws OMAComponentListCreationException on list build failure
     */
    public Vector getComponentList(Locale p_Locale) throws OMAComponentListCreationException
    {
        // Passes a null request, so overrides of the two-argument form must accept null.
        return getComponentList(p_Locale, null);
    }
    
    /**
     * Default implementation returns null
     * @param p_Locale Locale to build component list in
     * @param p_sRqst HttpServletRequest used for context if needed
     * @return Vector of top level components
     * @throws OMAComponentListCreationException on list build failure
     */
    public Vector getComponentList(Locale p_Locale, HttpServletRequest p_sRqst) throws OMAComponentListCreationException
    {
        // Null means the application has no component list.
        return null;    // Implement in registration classes that require a component list
    }    
	
}
