/*
 * Builds the command log page by fetching the log from the "csda" data area and running it through
 * a chain of XSLT transformations. getXMLString drives the flow. It first calls getXSLPath to
 * generate a stylesheet into a temp file. It then calls getXMLStringFromWebPlugin, which writes
 * the log data to another temp file and returns that path. It transforms the data with the
 * generated stylesheet, then with a sort stylesheet chosen from the request, and finally wraps the
 * result in an OMA root that carries the user's preferences. The result is a FilePath element
 * naming the last temp file.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.GenericXMLParser;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMATempFile;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

public class CmdLogWebPlugin extends OMADataAreaFilePlugin {
	/**
	 * outputTempFile is reassigned in turn by getXSLPath, getXMLStringFromWebPlugin and
	 * getXMLString, so after getXMLString it refers to the file named in the returned FilePath.
	 * includeTempFile is set only when getXSLPath writes its include copy.
	 */
	private OMATempFile outputTempFile, includeTempFile;

	@Override
	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	@Override
	public String[] getAuxStylesheeets() {
		return null;
	}

	/**
	 * Generates a stylesheet instead of returning a fixed path. It applies cmdlog.xsl to a small
	 * OMA document and writes the HTML-escaped output to a temp file, then returns that file's
	 * name, or an empty string if writing or transforming fails.
	 */
	@Override
	public String getXSLPath() {
		String xslFile = getXSLDocPath("oma", "web", "cmdlog.xsl");
        OMAStylesheetLoader xsltStylesheet = new OMAStylesheetLoader(xslFile);
        
        // The user rights and true-admin flag are passed to cmdlog.xsl as data, together with the
        // IncludePath added below.
        String strToAppend = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
    		"<OMA>" + 
    		"<OMAUserRights>" + m_sUserRights + "</OMAUserRights>" +
    		"<IsTrueAdmin>" + OMAWPUtil.isTrueAdmin(m_sTrueUserRights) + "</IsTrueAdmin>";
        
        String strToSend = getXSLDocPath("oma", "common", "cmdlgmsg.xsl");
        
        // When the cmdlgmsg.xsl string contains "xsl:include", its text is copied to a temp file,
        // with a closing </xsl:stylesheet> added if it does not already end with one, and
        // IncludePath names that copy. Otherwise IncludePath is the string itself.
        if (strToSend.indexOf("xsl:include") != -1) {
        	FileWriter outFile = null;
        	try {     		
        		includeTempFile = new OMATempFile();
        		String tempName = includeTempFile.getTempName();
    			outFile = new FileWriter(tempName);
    			outFile.write(strToSend);
    			if (!strToSend.endsWith("</xsl:stylesheet>")) {
    				outFile.write("</xsl:stylesheet>");
    			}
    			outFile.flush();
    			outFile.close();
    			strToAppend += 
    				"<IncludePath>" + includeTempFile.getTempName() +
    				"</IncludePath>";
        	} catch (Exception e) {
        		OMALogging.getInstance().write(
        				1,
        				"CmdLogWebPlugin.getXSLPath: Exception "
        						+ e.toString());
        		// A failure while writing the include copy aborts generation, so no stylesheet
        		// path is produced.
        		return "";
        	} finally {
        		try {
        		if (outFile != null) {
        			outFile.close();
        		}
        		} catch (IOException e) {
            		OMALogging.getInstance().write(
            				1,
            				"FileWriter: "
            						+ e.toString());
        		}
        	}
        } else strToAppend += 
    		"<IncludePath>" + strToSend +
    		"</IncludePath>";
        
        strToAppend +=
    		"</OMA>";
        
        FileWriter outFile = null;
    	try {

    		outputTempFile = new OMATempFile();
    		String tempName = outputTempFile.getTempName();
			outFile = new FileWriter( tempName);
    		
            StringWriter sw = new StringWriter();
            // The output of this transformation becomes the stylesheet that getXMLString applies
            // to the log data.
            xsltStylesheet.process(new StringReader(strToAppend), sw);
        	
			outFile.write(CharConverter.toEscapeString(CharConverter.cEncodingHTML, sw.toString()));
			outFile.flush();
			outFile.close();
			return tempName;
    	} catch (Exception e) {
    		OMALogging.getInstance().write(
    				1,
    				"CmdLogWebPlugin.getXSLPath: Exception "
    						+ e.toString());
    		return "";
    	} finally {
    		// This close repeats the one in the try block so that the writer is still released
    		// when an exception skipped the earlier close.
    		try {
    			if (outFile != null) {
    			outFile.close();
    			}
    		} catch (IOException e) {
        		OMALogging.getInstance().write(
        				1,
        				"CmdLogWebPlugin.getXSLPath: Exception"
        						+ e.toString());
    		}
    	}
	}

	/**
	 * Returns "<Path>tempName</Path>" for a temp file holding the EventLog fragment inside an OMA
	 * root. It returns the raw reply when checkForWsManError gives a nonzero code, and null when
	 * the fragment fails to parse or the file cannot be written. The request argument is never
	 * read.
	 */
	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest request) {

		String uiStuff = "";
		String[] cmdArgs = new String[1];
		String starting_tag = "<EventLog>";

		cmdArgs[0] = "omacmd=getcmdlogcontent";
		String strToReturn = sendCmdToDA("csda", cmdArgs);
		int rc = OMAWPUtil.checkForWsManError(strToReturn);
		// An error reply is passed back unchanged, so getXMLString sees the error text instead of
		// a Path element.
		if (rc != 0) {
			return strToReturn;
		}

		/*
		 * Strip <Content> </Content> tag in case the string does not have a
		 * closing tag; if it does, would not affect processing
		 */
		strToReturn = strToReturn.replaceAll("<Content>", "");
		strToReturn = strToReturn.replaceAll("</Content>", "");
		// Drops everything before the first <EventLog>; for example, "x<EventLog>..." becomes
		// "<EventLog>...". Without the tag, the string is kept as it is.
		int index = strToReturn.indexOf(starting_tag);
		if (index != -1)
			strToReturn = strToReturn.substring(index, strToReturn.length());

		int index1 = strToReturn.lastIndexOf("<SMStatus>");

		// Cuts at the last <SMStatus>, removing the status block and anything after it. The test
		// is > 0, so a string that begins with <SMStatus> is left whole.
		if (index1 > 0)
			strToReturn = strToReturn.substring(0, index1);

		// The parse serves only as validation; its result is not used except for the exception
		// flag.
		GenericXMLParser gxp = new GenericXMLParser("AString", strToReturn,
				starting_tag);

		if (gxp.m_hasParsingException == true) {
			return null;
		}
		
		OMALogging.getInstance().write(9,
				"CmdLogWebPlugin.getXMLStringFromWebPlugin: " + strToReturn);

		FileWriter outFile = null;
		try {
			outputTempFile = new OMATempFile();
			String tempName = outputTempFile.getTempName();
			outFile = new FileWriter( tempName);

			String out = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<OMA>";
			out = out + strToReturn;
			out = out + "</OMA>";

			outFile.write(out);
			outFile.flush();
			outFile.close();
			uiStuff = "<Path>" + tempName + "</Path>";
		} catch (Exception e) {
			OMALogging.getInstance().write(
					9,
					"CmdLogWebPlugin.getXMLStringFromWebPlugin:Exception occured: "
							+ e.getMessage());
			uiStuff = null;
		} finally {
			try {
				if (outFile != null) {
					outFile.close();
				}
			} catch (IOException e) {
				OMALogging.getInstance().write(
						1,
						"CmdLogWebPlugin.getXMLStringFromWebPlugin:Exception: "
								+ e.toString());
			}
		}
		OMALogging.getInstance().write(9,
				"CmdLogWebPlugin.getXMLStringFromWebPlugin: " + uiStuff);
		return uiStuff;
	}

	/**
	 * Reads the sortkey and order parameters, defaulting to Date and descending, to pick the sort
	 * stylesheet. It then chains the transformations and returns a FilePath element, the wrapped
	 * error reply, or an empty string on any failure.
	 */
	@Override
	public String getXMLString(HttpServletRequest request) {
		String sortKey = request.getParameter("sortkey");
		String order = request.getParameter("order");
		String xslFile3;

		if (sortKey == null) {
			sortKey = "Date";
		}
		if (order == null) {
			order = "descending";
		}
		// Matching ignores case. Any key other than severity, user or description falls to the
		// date stylesheets, and any order other than "ascending" gives the descending one; for
		// example, sortkey=User and order=ASC select cmdlogud.xsl.
		if (sortKey.equalsIgnoreCase("severity")) {
			if (order.equalsIgnoreCase("ascending")) {
				xslFile3 = "cmdlogsa.xsl"; // SeverityXslFileNameAscending;
			} else {
				xslFile3 = "cmdlogsd.xsl"; // SeverityXslFileNameDecending
			}
		} else if (sortKey.equalsIgnoreCase("user")) {
			if (order.equalsIgnoreCase("ascending")) {
				xslFile3 = "cmdlogua.xsl"; // UserXslFileNameAscending;
			} else {
				xslFile3 = "cmdlogud.xsl"; // UserXslFileNameDecending
			}
		} else if (sortKey.equalsIgnoreCase("description")) {
			if (order.equalsIgnoreCase("ascending")) {
				xslFile3 = "cmdlogda.xsl"; // DescriptionXslFileNameAscending;
			} else {
				xslFile3 = "cmdlogdd.xsl"; // DescriptionXslFileNameDecending
			}
		} else {
			if (order.equalsIgnoreCase("ascending")) {
				xslFile3 = "cmdlogta.xsl"; // DateXslFileNameAscending;
			} else {
				xslFile3 = "cmdlogtd.xsl"; // DateXslFileNameDecending
			}
		}

		OMALogging.getInstance().write(
				110,
				"OMADataAreaFilePlugin.getXMLString:"
						+ " Using xsl file " + xslFile3
						+ "for third transformation");

		// The first-pass stylesheet is generated before any data is fetched.
		OMAStylesheetLoader xsltStylesheet = new OMAStylesheetLoader(getXSLPath());

		String sAppendStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<OMA>";

		// The current request is set only for the data fetch and is cleared again right after it.
		super.setCurrentRequest(request);

		sAppendStr += getXMLStringFromWebPlugin(request);
		super.setCurrentRequest(null);

		sAppendStr += "</OMA>";
		OMALogging.getInstance().write(
				9,
				"CmdLogWebplugin.getXMLString: Data From webplugin:\n"
						+ sAppendStr);

		// An error reply skips every transformation and is returned as the wrapped string.
		int rc = OMAWPUtil.checkForWsManError(sAppendStr);
		if (rc != 0) {
			return sAppendStr;
		}

		// Pulls out the temp file path from the Path element returned above.
		GenericXMLParser outputParser = new GenericXMLParser("astring",
				sAppendStr, "Path");

		FileWriter outputFileWriter = null;
		OMACSUtil csu = new OMACSUtil();
		FileInputStream fis = null;
		InputStreamReader sreader = null;
		FileReader in = null;
		FileReader openinFile = null;

		try {
			StringWriter firstOut = new StringWriter();
			// The data file is read as UTF-8 and transformed with the generated stylesheet, then
			// deleted because it is no longer needed.
			fis = new FileInputStream(outputParser.get_astring());
			sreader = new InputStreamReader(fis, "UTF-8");
			xsltStylesheet.process(sreader, firstOut);
			File fileToDelete = new File(outputParser.get_astring());
			if (fileToDelete.exists()) {
				fileToDelete.delete();
			}

			// Each intermediate result is HTML-escaped and saved to a new temp file, so the next
			// stylesheet reads it from disk.
			OMATempFile firstTempFile = new OMATempFile();
			String firstTempFileName = firstTempFile.getTempName();
			outputFileWriter = new FileWriter(firstTempFileName);
			outputFileWriter
					.write(CharConverter.toEscapeString(CharConverter.cEncodingHTML,
							firstOut.toString()));
			outputFileWriter.flush();
			outputFileWriter.close();

			OMAStylesheetLoader finalXsltStylesheet = new OMAStylesheetLoader(
					getXSLDocPath("oma", "web", xslFile3));
			StringWriter thirdOut = new StringWriter();
			in = new FileReader(firstTempFileName);
			finalXsltStylesheet.process(in, thirdOut);

			firstTempFile = new OMATempFile();
			firstTempFileName = firstTempFile.getTempName();

			outputFileWriter = new FileWriter(firstTempFileName);
			outputFileWriter.write(CharConverter.toEscapeString(
					CharConverter.cEncodingHTML, thirdOut.toString()));
			outputFileWriter.flush();
			outputFileWriter.close();

			openinFile = new FileReader(firstTempFileName);
			boolean found = true;
			int c = -1;

			// Skip past the end of the XML declaration ("?>")
			while (found) {
				// The second read happens only after a '?'. For "<?xml version='1.0'?><a/>" the
				// reader stops right after "?>", leaving "<a/>" to copy. A file with no "?>" is
				// read to its end, and nothing is copied.
				if (((c = openinFile.read()) == '?') && ((c = openinFile.read()) == '>')) {

					if (c == -1) {
						found = false;
					}
					found = false;
				} else if (c == -1) {
					found = false;
				}
			}
		
			// Copy the file in to a output stream.
			outputTempFile = new OMATempFile();
			String tempName1 = outputTempFile.getTempName();

			outputFileWriter = new FileWriter(tempName1);
			// Requires an existing session that holds OMAUserPreferences under "Preferences".
			// Otherwise the exception is caught below and an empty string is returned.
			OMAUserPreferences preferences = (OMAUserPreferences) request.getSession(false).getAttribute("Preferences");
			String delimiter = preferences.getDelimiter();
			String attributes = csu.getLocationAttributes(preferences, locale);
			// This header takes the place of the skipped declaration and adds an OMA root whose
			// attributes carry the location settings, user rights, delimiter and the value from
			// OMAWPUtil.currentVID.
			String sScriptHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<OMA " + attributes + " userrights='" + m_sUserRights + "'" + " fmt='" + delimiter + "'" + " vid='" + OMAWPUtil.currentVID(request) + "'>";
			outputFileWriter.write(sScriptHeader);
			char[] data = new char[1024];

			// Copies the rest of the file in chunks of up to 1024 characters, writing only the c
			// characters actually read.
			while ((c = openinFile.read(data)) != -1) {
				outputFileWriter.write(data, 0, c);
			}

			String sScriptTailer = "</OMA>";
			outputFileWriter.write(sScriptTailer);
			outputFileWriter.flush();
			outputFileWriter.close();
			openinFile.close();
			String[] aList = { "<FilePath>", tempName1, "</FilePath>" };
			StringBuffer sBuffer1 = new StringBuffer();
			for (int i = 0; i < aList.length; i++) {
				sBuffer1.append(aList[i]);
			}
			String resultString = sBuffer1.toString();
			OMALogging.getInstance().write(9,
					"OMADataAreaFilePlugin.getXMLString:" + " output\n" + resultString);
			return resultString;

		} catch (Exception e) {
			OMALogging.getInstance().write(
					1,
					"OMADataAreaFilePlugin.getXMLString:" + " Exception "
							+ e.toString());
			return "";
		} finally {
			// Each close has its own try block, so one failing close does not skip the others.
			try {
				if (sreader != null) {
					sreader.close();
				}
			} catch (Exception ex) {
				OMALogging.getInstance().write(1,
						"Exception :" + ex.getMessage());
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception ex) {
				OMALogging.getInstance().write(1,
						"Exception :" + ex.getMessage());
			}
			try {
				if (outputFileWriter != null) {
					outputFileWriter.close();
				}
			} catch (Exception ex) {
				OMALogging.getInstance().write(1,
						"Exception :" + ex.getMessage());
			}
			try {
				if (outputFileWriter != null) {
					outputFileWriter.close();
				}
			} catch (Exception ex) {
				OMALogging.getInstance().write(1,
						"Exception :" + ex.getMessage());
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				OMALogging.getInstance().write(1,
						"Exception :" + ex.getMessage());
			}
			try {
				if (openinFile != null) {
					openinFile.close();
				}
			} catch (Exception ex) {
				OMALogging.getInstance().write(1,
						"Exception :" + ex.getMessage());
			}
		}
	}
	/**
	 * Calls getXMLStringFromWebPlugin with a null request, which that method does not read.
	 */
	public static void unitTest(String[] args) {
		CmdLogWebPlugin wp = new CmdLogWebPlugin();
		System.out.println(wp.getXMLStringFromWebPlugin(null));
	}
}
