package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.InvalidRequestException;
import com.selnenia.oma.common.InvalidResponseException;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 *	Superclass from which all OMA plug-ins are derived
 */
public abstract class OMAWebPlugin implements IOMAWebPlugin
{
    public String m_sUserRights = null;
    public String m_sTrueUserRights = null;
    public String m_sUserInfo = null;
    public Locale locale = null;
    public String m_sCurrentProgram = null;
    public OMACSUtil _ocsu = OMACSUtil.getInstance();
    public OMALogging _logger = OMALogging.getInstance();
    public HttpServletRequest _currentRequest = null;
   
    public OMAWebPlugin()
    {
    	// English until setLocale is called; getBrowserLocale returns this same value.
    	locale = Locale.ENGLISH;
    }

    /**
     * Used to determine the request when creating a command to send.
     * Automatically set in getXMLString() and reset to null after exit.
     */
	public void setCurrentRequest(HttpServletRequest request)
	{
		// The request is held in an instance field, so concurrent calls on one plug-in instance
		// share it.
		_currentRequest = request;
	}
	
	/**
     * Returns the request currently being handled
     */
	public HttpServletRequest getCurrentRequest()
	{
		return _currentRequest;
	}

    /**
     * Method to set the locale for the current instance of the plug-in
     * @param newLocale the current instance locale
     */
    public void setLocale(Locale newLocale)
    {
    	locale = newLocale;
    }
    
    /**
     * Method to set the current program assigned to this plug-in
     * @param sCurrentProgram the current program
     */
    public void setCurrentProgram( String sCurrentProgram )
    {
    	m_sCurrentProgram = sCurrentProgram;
    }
    
    /**
     * Method to get the current program assigned to this plug-in
     * @return the current program
     */
    public String getCurrentProgram()
    {
    	return m_sCurrentProgram;
    }
    
    /**
     * Method to set up the web plug-in before use
     */
    public void setWebPlugin()
    {
    	//this method can be overridden by a plug-in's subclass,
    	// one is not required to implement this method
    }

    /**
     * Method to set the user rights
     * @param sUserRights the user's rights mask
     * @param sTrueUserRights the true access to the system
     */
    public void setUserRights( String sUserRights, String sTrueUserRights ) 
    {
    	m_sUserRights = sUserRights;
    	m_sTrueUserRights = sTrueUserRights;
    }
    
    /**
     * Method to set the user rights when no true user rights string is available
     * @param sUserRights the user's rights mask
     */
    public void setUserRights( String sUserRights )
    {
    	// True user rights default to "0" when not supplied.
    	setUserRights( sUserRights, "0" );
    }

    /**
     * Method to get the Help Context Name
     * @param request the HttpServletRequest class passed via the servlet
     * @return a String representing the help context string
     */
    public String getHelpContextName(HttpServletRequest request)
    {
		// Returns null unless overridden by a subclass
		return null;
    }

    /**
     * Method to get the full path to the XSL stylesheet used to transform the plug-in's output
     * @param request the HttpServletRequest class passed via the servlet
     * @return a String representing the full stylesheet path to transform the plug-in's output
     */
    public String getXSLPath(HttpServletRequest request)
    {
        // Returns null unless overridden by a subclass
        return null;
    }

    /**
     * Method to get the auxiliary stylesheet xsl file names used to transform the plug-in's output
     * Override this method to included auxiliary stylesheet files
     * @return a String array of file names for the stylesheets (without the path)
     */
    public String[] getAuxStylesheeets()
    {
        // null means no auxiliary stylesheets.
        return null;
    }
    
       
    /**
     * Method to get application in which the current plug-in
     * is implemented. This method only works if each application
     * places all its plug-ins under package x.webplugins, where
     * x is an application name. For example, all plug-ins of the
     * OMA application are under com.selnenia.oma.webplugins or
     * com.selnenia.omsa.webplugins for OMSA.
     * @return the String representing the plug-in's application
     */
    public String getApplicationName()
    {
        String applicationName = null;
        int i = 0;
        String className = this.getClass().getName();
        // Example: com.selnenia.oma.webplugins.Foo gives "com.selnenia.oma", then "oma". The match
        // is on the last ".webplugins" anywhere in the class name. Returns null when it is absent
        // or at index 0.
        i = className.lastIndexOf(".webplugins");
        if (i==0 || i==-1) {
            return null;
        }
        className = className.substring(0, i);
        i = className.lastIndexOf(".");
        if (i==-1) {
            // No dot is left, e.g. for oma.webplugins.Foo, so the whole prefix is the name.
            applicationName = className;
        }
        else {
            applicationName = className.substring(i+1, className.length());
        }
        return applicationName;
    }
    
    /**
     * Sets user information
     * @param sUserInfo the user's ID
     */
    public void setUserInfo( String sUserInfo )
    {
    	m_sUserInfo = sUserInfo;
    }
    
    /**
     * Method to check if user rights and user info have been set
     * @return true - if setUserRights and setUserInfo were called for the current
     *  plug-in; false otherwise
     */
    public boolean isUserSet()
    {
    	// True user rights are not checked here; setUserRights(String) fills them with "0".
    	if ( m_sUserRights == null || m_sUserInfo == null )
    	{
    		return false;
    	} else
    	{
    		return true;
    	}
    }
    
    /**
     * Method to print the output from sub class's getXMLStringFromWebPlugin method
     * @param request the HttpServletRequest class passed via the servlet
     * @return the web plug-in's XML String output
     */
    public String getXMLString(HttpServletRequest request)
    {
    	// Returns null here, whereas the send methods return "" when the user is not set.
    	if ( isUserSet() != true )
    	{
            _logger.write(9, "OMAWebPlugin.getXMLString user is not set" );
    		return null;
    	}
        // The request is visible to sendCmdToDA only during the subclass call. Commands sent at
        // any other time pass a null request.
        setCurrentRequest(request);
    	String xmlString = getXMLStringFromWebPlugin( request );
        _logger.write(1, "OMAWebPlugin.getXMLString: "+xmlString);
        setCurrentRequest(null);
    	return xmlString;
    }

    /**
     * method to issue a command into DA
     * @param sCmd command name
     * @param ssArgs command name/value pair array
     * @return the DA's XML output String, or an empty String if a error occurs.
     */
    public String sendCmdToDA( String sCmd, String[] ssArgs ){
    	//delegate to other method, passing null as the last argument
    	return sendCmdToDA(sCmd, ssArgs, null);
    }
    
    /**
     * method to issue a command into DA
     * @param sCmd command name
     * @param ssArgs command name/value pair array
     * @param oEvent an event to send to the server
     * @return the DA's XML output String, or an empty String if a error occurs.
     */
    public String sendCmdToDA( String sCmd, String[] ssArgs, Object oEvent )
    {
    	// Stays "" when the user is not set, on an InvalidRequestException, or on any other
    	// exception. Only an InvalidResponseException replaces it, with the exception message.
    	String response = "";
    	
    	if ( isUserSet() != true )
    	{
            _logger.write(1, "OMAWebPlugin.sendCmdToDA: user is not set");
    		return response;
    	}
    	    	    	
    try
    	{
        // Append the user's rights, info and true rights to the arguments
        String [] newStr = new String[ssArgs.length+3]; 
        int i;
        for (i = 0; i < ssArgs.length; i++)
            newStr[i] = ssArgs[i];
        newStr[i] = "omausrmask=" + m_sUserRights;
        newStr[i+1] = "omausrinfo=" + m_sUserInfo;
        newStr[i+2] = "omausrtruemask=" + m_sTrueUserRights;
        
        try
        	{
                    // The event overload is used only when oEvent is non-null.
                    response = (oEvent != null)
                        ? OMAWPUtil.sendCmdtoDA( getCurrentRequest(), sCmd, newStr, oEvent )
                        : OMAWPUtil.sendCmdtoDA( getCurrentRequest(), sCmd, newStr );
        	}
            catch( InvalidRequestException e )
            {
                _logger.write(1, "OMAWebPlugin.sendCmdToDA: InvalidRequestException: "+e.toString());
            }
            catch( InvalidResponseException e )
            {
                _logger.write(1, "OMAWebPlugin.sendCmdToDA: InvalidResponseException: "+e.toString());
                // The caller receives the exception message as if it were the response text.
                response = e.getMessage();
        	}
    		
    	} catch( Exception e )
    	{
            _logger.write(1, "OMAWebPlugin.sendCmdToDA: Initialization Exception"+e.toString());
    	}
    	
    	
        return response;
    }


    /**
     * method to issue a command into DA
     * @param sCmd command name
     * @param ssArgs command name/value pair array
     * @return response the DA's XML output String, or an empty String if a error occurs.
     */
    public String sendCmdWToDA( String sCmd, String[] ssArgs ){

    	// Same user check and argument handling as sendCmdToDA, sent through sendCmdWToDA with no
    	// event.
    	String response = "";

    	if ( isUserSet() != true )
    	{
            _logger.write(1, "OMAWebPlugin.sendCmdWToDA: user is not set");
    		return response;
    	}

    try
    	{
        // Append the user's rights, info and true rights to the arguments
        String [] newStr = new String[ssArgs.length+3];
        int i;
        for (i = 0; i < ssArgs.length; i++)
            newStr[i] = ssArgs[i];
        newStr[i] = "omausrmask=" + m_sUserRights;
        newStr[i+1] = "omausrinfo=" + m_sUserInfo;
        newStr[i+2] = "omausrtruemask=" + m_sTrueUserRights;

        try
        	{
            response =  OMAWPUtil.sendCmdWToDA( getCurrentRequest(), sCmd, newStr);
        	}
            catch( InvalidRequestException e )
            {
                _logger.write(1, "OMAWebPlugin.sendCmdWToDA: InvalidRequestException: "+e.toString());
            }
            catch( InvalidResponseException e )
            {
                _logger.write(1, "OMAWebPlugin.sendCmdToDA: InvalidResponseException: "+e.toString());
                response = e.getMessage();
        	}

    	} catch( Exception e )
    	{
            _logger.write(1, "OMAWebPlugin.sendCmdWToDA: Initialization Exception"+e.toString());
    	}


        return response;
    }


    /**
     * Method to get path to an OMA document
     * @param app OMA application name
     * @param group OMA application group name
     * @param file file name
     * @return full path to XSL file
     */
    public String getXSLDocPath(String app, String group, String file)
    {
    	// Resolved with this plug-in's locale.
    	return _ocsu.getXSLDocPath(this.locale, app, group, file);
    }

    /**
     * Method to get the Browser Locale
     * @return a Locale object representing the preferred locale of the client 
     */
    public Locale getBrowserLocale()
    {
        return this.locale;
    }

    /**
     * Abstract method to get a web plug-ins XML output
     * @param request the HttpServletRequest class passed via the servlet
     * @return the web plug-in's XML output as a String
     */
    abstract public String getXMLStringFromWebPlugin(HttpServletRequest request);

}
