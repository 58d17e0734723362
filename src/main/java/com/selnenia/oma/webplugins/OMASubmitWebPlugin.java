package com.selnenia.oma.webplugins;

/**
 *	Superclass from which all OMA submit plug-ins are derived
 */
public abstract class OMASubmitWebPlugin extends OMAWebPlugin implements IOMASubmitWebPlugin
{

	// submit plug-ins have an empty stylesheet path
    public String getXSLPath() 
    {    	
        return "";
    }
}
