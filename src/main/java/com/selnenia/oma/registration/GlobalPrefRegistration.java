package com.selnenia.oma.registration;

import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAComponent;
import com.selnenia.oma.common.OMAComponentListCreationException;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.db.DataBridgeBroker;
import com.selnenia.oma.db.IOMADataBridge;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;

/**
 * <code> GlobalPrefRegistration </code>  describes an oma preference page application
 */
public class GlobalPrefRegistration extends OMAApplicationRegistration
{
	private int osType;

	public GlobalPrefRegistration()
    {
		super();
	}
	
	public IOMADataBridge getDataBridge()
	{
		OMALogging.getInstance().write(7, "GlobalPrefRegistration.getDataBridge: entering");
		try
		{
			return DataBridgeBroker.getInstance().getDataBridge("csda");
		}
		catch (InitializationException except)
		{
			OMALogging.getInstance().write(1, "GlobalPrefRegistration.getDataBridge: Initialization exception getting bridge");
		}
		
		return null;
	}
	
	public String getName()
	{
		return "oma";
	}
	
	/**
	 * Returns the name of the program passed to mini Console
	 * @return Name of program in mini console
	 */
	public String getProgramName()
	{
		return "Pref";
	}

	public String getDisplayName()
	{
		OMACSUtil csUtil = new OMACSUtil();
		return csUtil.getOEMDisplayName() + " " + csUtil.getProductName();
	}
	
	public String getVersion()
	{
		OMACSUtil csUtil = new OMACSUtil();
		return csUtil.getProductVersion();
	}

	/**
	 * Returns a <code>Vector</code> of <code>OMAComponent</code> objects
	 * for the global preferences page top level tree display.
	 * 
	 * @param p_Locale The locale for which we are getting a component list
	 * @return Vector containing the top level components
	 * @throws OMAComponentListCreationException if the top level component
	 * tree could not be built
	 * {@inheritDoc}
	 */
	public Vector getComponentList( Locale p_Locale, HttpServletRequest p_sRqst ) throws OMAComponentListCreationException
	{
		try
        {
			OMALogging.getInstance().write(7, "GlobalPrefRegistration.getComponentTree");
			
			OMACSUtil csUtil = new OMACSUtil();
			String xslDocPath = csUtil.getXSLDocPath(p_Locale, "oma", "web", "GlobalRegistrationTree.xsl");
			OMALogging.getInstance().write(7, "GlobalPrefRegistration.getComponentTree: using " + xslDocPath);
	
			OMAStylesheetLoader loader = new OMAStylesheetLoader( xslDocPath );
	          
			String sLoginXML = OMAWPUtil.getLoginXML(p_sRqst);
			OMALogging.getInstance().write(9, "GlobalPrefRegistration.getComponentList(): sLoginXML: " + sLoginXML);
	          
			// Appended login XML to OS XML
			String sXML   = "<OMA><OS type=\"" + detectOsType() + "\"/>"
					 + "<Java version='" + System.getProperty("java.version") + "' />"
					 + sLoginXML  + "</OMA>";
	
			StringWriter sWriter = new StringWriter();
			loader.process( new StringReader( sXML), sWriter );
		  
			OMALogging.getInstance().write(7, "GlobalPrefRegistration.getComponentTree: " + sWriter.toString());
			
			return OMAComponent.buildComponentList(new InputSource( new StringReader(sWriter.toString())), this);
		}
		catch (Exception e)
		{
			OMALogging.getInstance().write(1, "GlobalPrefRegistration.getComponentTree: " + e.toString());
			throw new OMAComponentListCreationException("GlobalPrefRegistration.getComponentTree");
		}
	}
	
	/**
	 * Detect and return the int representing the operating system framework 
	 * we are running on:
	 * 1 = Windows
	 * 2 = Linux
	 * 3 = Netware
	 * 0 = other
	 * 
	 * @return int - as defined above
	 */
	private int detectOsType(){
		String sOSName = System.getProperty("os.name");
		if (sOSName.startsWith("Windows")) {osType = 1;}
		else if (sOSName.startsWith("NetWare")){osType = 3;}
		else if (sOSName.startsWith("Linux")) {osType = 2;}
		else {osType = 0;}
		return osType;		
	}

}
