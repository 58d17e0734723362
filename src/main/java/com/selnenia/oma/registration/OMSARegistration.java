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
 * Registration of the OMSA application.
 */
public class OMSARegistration extends OMAApplicationRegistration
{
	public IOMADataBridge getDataBridge()
	{
		OMALogging.getInstance().write(7,"OMSARegistration.getDataBridge: entering");
		
		try
		{
			// Returns null when the broker fails to initialize, so callers must handle a null
			// bridge.
			return DataBridgeBroker.getInstance().getDataBridge("csda");
		}
		catch(InitializationException ie)
		{
			OMALogging.getInstance().write(1,"OMSARegistration.getDataBridge: Initialization exception getting bridge");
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
	
	/**
	 * Get the OMA Component tree using XSL Stylesheet and return a Vector List of Components
	 */
	public Vector getComponentList(Locale locale, HttpServletRequest request) throws OMAComponentListCreationException
	{
		try
		{
			OMALogging.getInstance().write(7,"OMSARegistration.getComponentTree");
			
			String ctxslSheetPath = (new OMACSUtil()).getXSLDocPath(locale,"oma","web","OMSAComponentTree.xsl");
			OMALogging.getInstance().write(7,"OMSARegistration.getComponentTree: using " + ctxslSheetPath);
			
			// Get the chassis XML for the request.
			String sChassisXML = OMAComponent.getChassisString(request);

			//Create a new OMA OMAStylesheetLoader using the xsl stylesheet to transform the xml 
			OMAStylesheetLoader xslTransform = new OMAStylesheetLoader(ctxslSheetPath);
			String sLoginXML = OMAWPUtil.getLoginXML(request);
			// Append the Login Status to the response xml.
			OMALogging.getInstance().write(9,"OMSARegistration.getComponentList(): sLoginXML: " + sLoginXML);
			// The <OMA> element gives the chassis and login fragments a single root. Both are
			// inserted unescaped and must be well-formed.
			String chassisPlusLoginXML = "<OMA>" + sChassisXML + sLoginXML + "</OMA>";
			StringWriter writer = new StringWriter();
			xslTransform.process(new StringReader(chassisPlusLoginXML), writer);
			
			OMALogging.getInstance().write(7,"OMSARegistration.getComponentTree: " + writer.toString());
			
			// Create Component List from the resulting output.
			return OMAComponent.buildComponentList(new InputSource(new StringReader(writer.toString())),this);
		}
		catch(Exception e)
		{
			OMALogging.getInstance().write(1,"OMSARegistration.getComponentTree: " + e.toString());
		}
		
		
		// Reached only after a failure. The cause is logged above and is not attached to this
		// exception.
		throw new OMAComponentListCreationException("OMSARegistration.getComponentTree");
		

	}
	
}
