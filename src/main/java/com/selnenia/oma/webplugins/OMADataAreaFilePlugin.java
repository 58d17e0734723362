/*
 * Produces a data area plugin's output as a file rather than inline text. The subclass XML is
 * wrapped in an OMA root, and the path read from it through GenericXMLParser is run through the
 * XSL stylesheet into an intermediate temp file. That result, minus its XML declaration, is copied
 * into a second temp file under a new OMA root carrying location, rights and delimiter attributes.
 * The caller gets only a FilePath element naming that file, or an empty string on any exception.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.GenericXMLParser;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMATempFile;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.FileReader;
import java.io.FileWriter;

import javax.servlet.http.HttpServletRequest;

public abstract class OMADataAreaFilePlugin extends OMADataAreaWebPlugin implements IOMADataAreaFilePlugin {
	/**
	 * Names the file written by the latest getXMLString call; each call replaces it with a new
	 * temp file.
	 */
	private OMATempFile tempFile;

	/**
	 * Default constructor
	 */
	public OMADataAreaFilePlugin() {
		super();		
	}

	/**
	 * Method to get a data area web plugin's XML output
	 * @param request the HttpServletRequest class passed via the servlet
	 * @return the data area web plugin's String XML output
	 */
	public String getXMLString(HttpServletRequest request) {		
		//Locate XSL stylesheet
		OMAStylesheetLoader xsl = null;
		// When this path is null, getXSLPath(request) is used instead, just before the transform.
		String xslPath = getXSLPath();
		if (xslPath != null) {
			xsl = new OMAStylesheetLoader(xslPath);
		}

		FileWriter fw = null;
		FileWriter interfw = null;
		FileReader fr = null;
		FileReader interfr = null;

		// The request is held only while the subclass builds its XML, so sendCmdToDA calls made
		// from getXMLStringFromWebPlugin can reach it through getCurrentRequest.
		setCurrentRequest(request);
		String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		// Build XML, possibly incorporating subclass's response
		xmlString += "<OMA>" + getXMLStringFromWebPlugin(request);
		// Finish the XML
		xmlString += "</OMA>";
		setCurrentRequest(null);

		// Check for WS Man Error
		if (OMAWPUtil.checkForWsManError(xmlString) != 0) {
			return xmlString;
		}

		// We have a good response.
		_logger.write(9, "OMADataAreaFilePlugin.getXMLString: Data From webplugin:\n" + xmlString);
		GenericXMLParser fp = new GenericXMLParser("astring", xmlString, "Path");

		try {
			OMACSUtil csUtil = new OMACSUtil();
			OMATempFile file = new OMATempFile();
			interfw = new FileWriter(file.getTempName());
			if (xsl == null) {
				xsl = new OMAStylesheetLoader(getXSLPath(request));
			}
			// The value from get_astring() is opened as a file name, so the transform reads that
			// file, not xmlString.
			fr = new FileReader(fp.get_astring());
			
			xsl.process(fr, interfw);
			interfw.flush();
			interfw.close();

			boolean insertAttr = true;
			int intCh = -1;
			interfr = new FileReader(file.getTempName());
			// Skip the transformed output's XML declaration, up to and including "?>"
			while (insertAttr != false) {
				intCh = interfr.read();
				if (intCh == 63) {//Question Mark
					intCh = interfr.read();
					if (intCh == 62) {//Closing bracket of the declaration
						insertAttr = false;
					}
				}
				if (intCh == -1) {
					insertAttr = false;
				}
			}
			
			tempFile = new OMATempFile();
			fw = new FileWriter(tempFile.getTempName());			
			// Without a session or a Preferences attribute this throws, and the catch below
			// returns an empty string.
			OMAUserPreferences pref = (OMAUserPreferences) request.getSession(false).getAttribute("Preferences");
			String skin = pref.getSkin();
			String delimiter = pref.getDelimiter();
			fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA " + csUtil.getLocationAttributes(pref, locale) + " userrights='"+m_sUserRights+"'" + " fmt='"+delimiter+"'"+ ">");
			char chBuf[] = new char[1024];
			int read = 0;
			while ((read = interfr.read(chBuf)) != -1) {
				fw.write(chBuf, 0, read);
			}

			fw.write("</OMA>");
			fw.flush();
			fw.close();
			interfr.close();
			String output = "<FilePath>"+tempFile.getTempName()+"</FilePath>" ;
			_logger.write(9, "OMADataAreaFilePlugin.getXMLString: output\n" + output);
			return output;
		} catch (Exception e) {
			_logger.write(1, "OMADataAreaFilePlugin.getXMLString: Exception "+e.toString());
			return "";
		} finally {
			try { if (interfw != null) interfw.close(); } catch (Exception e) {_logger.write(1,"Exception :"+e.getMessage());}
			try { if (fw != null) fw.close(); } catch (Exception e) {_logger.write(1,"Exception :"+e.getMessage());}
			try { if (fr != null) fr.close(); } catch (Exception e) {_logger.write(1,"Exception :"+e.getMessage());}
			try { if (interfr != null) interfr.close(); } catch (Exception e) {_logger.write(1,"Exception :"+e.getMessage());}
		}
	}

}
