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
 * Registers the Preferences program under the same application name "oma" and the same "csda"
 * bridge as OMSARegistration.
 */
public class OMSAPRegistration extends OMAApplicationRegistration
{
	public IOMADataBridge getDataBridge()
	{
		OMALogging.getInstance().write(7,"OMSAPRegistration.getDataBridge: entering");
		
		try
		{
			// Returns null when the broker fails to initialize, so callers must handle a null
			// bridge.
			return DataBridgeBroker.getInstance().getDataBridge("csda");
		}
		catch(InitializationException ie)
		{
			OMALogging.getInstance().write(1,"OMSAPRegistration.getDataBridge: Initialization exception getting bridge");
		}
		
		return null;
	
	}
	/** 
	 * Get the name of the application.  Returns oma for OMSA
	 */

	public String getName()
	{
		return "oma";
	}
	
	/** Get the name of the application program.  Returns "Preferences" for OMSA
	 */
	public String getProgramName()
	{
		return "Preferences";
	}
	
	/** Get the display name of the application.
	 */
	public String getDisplayName()
	{
		OMACSUtil util = new OMACSUtil();
		String oemDisplayName = util.getOEMDisplayName();
		String productName = util.getProductName();
		return oemDisplayName + " " + productName;
	}
	
	/** Get the version of the application from the product version.
	 */
	public String getVersion()
	{
		OMACSUtil util = new OMACSUtil();
		return util.getProductVersion();
	}
	
	public Vector getComponentList(Locale locale,HttpServletRequest request) throws OMAComponentListCreationException
	{
		try
		{
			OMALogging.getInstance().write(7,"OMSAPRegistration.getComponentTree");
			String ctxslSheetPath = (new OMACSUtil()).getXSLDocPath(locale,"oma","web","OMSAPrefRegistrationTree.xsl");
			OMALogging.getInstance().write(7,"OMSAPRegistration.getComponentTree: using " + ctxslSheetPath);
			
			//Create a new OMA OMAStylesheetLoader using the xsl stylesheet to transform the xml 
			OMAStylesheetLoader xslTransform = new OMAStylesheetLoader(ctxslSheetPath);
			// The login XML is inserted as is, so it must be a well-formed fragment for the
			// wrapped document to parse.
			String sLoginXML = OMAWPUtil.getLoginXML(request);
			OMALogging.getInstance().write(9,"OMSAPRegistration.getComponentList(): sLoginXML: " + sLoginXML);
			// Append the Login Status to the response xml.
			String sXML = "<OMA>" + sLoginXML + "</OMA>";
			StringWriter writer = new StringWriter();
			xslTransform.process(new StringReader(sXML), writer);
			
			OMALogging.getInstance().write(7,"OMSAPRegistration.getComponentTree: " + writer.toString());
			return OMAComponent.buildComponentList(new InputSource(new StringReader(writer.toString())),this);
		}
		catch(Exception e)
		{
			OMALogging.getInstance().write(1,"OMSAPRegistration.getComponentTree: " + e.toString());
		}
		
		
		// Reached only after a failure. The cause is logged above and is not attached to this
		// exception.
		throw new OMAComponentListCreationException("OMSAPRegistration.getComponentTree");
	}
}
