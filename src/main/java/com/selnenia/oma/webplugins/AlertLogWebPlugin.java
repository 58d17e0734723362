/*
 * Builds the alert log view by merging the event logs of every registered application into one
 * temporary file, then styling that file into a second temporary file. getXMLString calls
 * getXMLStringFromWebPlugin first. That call loads each application's own AlertLogWebPlugin by
 * class name, copies its EventLog content into eventLogTempFile and returns that file's path
 * inside an AlertLog element. getXMLString then reads the path back, applies AlertLog.xsl and
 * HTML-escapes the result. It strips the XML header, wraps the rest in an OMA element carrying the
 * user's location, rights and delimiter, and returns the output file's path.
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
import com.selnenia.oma.registration.OMARegistrationEngine;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

public class AlertLogWebPlugin extends OMADataAreaFilePlugin {
	/**
	 * Holds the final wrapped output; it is replaced on each getXMLString call, and its name is
	 * returned inside FilePath.
	 */
	private OMATempFile outputTempFile;
	/**
	 * Holds the merged event log; a new temp file is created on each getXMLStringFromWebPlugin
	 * call.
	 */
	private OMATempFile eventLogTempFile = null;

	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_USER;
	}

	public String getXSLPath() {
		return getXSLDocPath("hip", "common", "AlertLog.xsl");
	}

	/**
	 * Returns an AlertLog/Path element on success and "" if the temp file cannot be opened. It
	 * returns null if an application's data fails to parse, or that application's raw data if it
	 * reports a WS-Man error.
	 */
	public String getXMLStringFromWebPlugin(HttpServletRequest req) {
		String xml = "";
		String eventLogStart = "<EventLog>";
		String eventLogEnd = "</EventLog>";

		String xmlheader =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		String xmlStartAlertLogExport = "<AlertLog>";
		String xmlEndAlertLogExport = "</AlertLog>";

		OMARegistrationEngine engine = OMARegistrationEngine.getInstance();
		// Uses getSession(false), so an existing session is required; without one, getAttribute is
		// called on null.
		String appContext = (String) req.getSession(false).getAttribute("CurrentProgram");
		if(appContext == null) {
			appContext = "OMSA";
		}
		
		String sortkey = req.getParameter("newsortkey");
		String oldsortkey = req.getParameter("oldsortkey");
		String order = req.getParameter("order");
		String datatype = "text";
		String refresh = req.getParameter("refresh");
		
		if(oldsortkey == null) {
			oldsortkey = "TimeStamp";
		}
		if(order == null) {
			order = "ascending";
		}		

		if(sortkey == null) {
			sortkey = "TimeStamp";
		}
		if(refresh == null) {
			refresh = "false";
		}

		OMALogging.getInstance().write(9, "MOH newSortKey=" + sortkey + "  oldSortKey=" + oldsortkey + "  order=" + order);
		// Chooses the sort data type passed to the stylesheet: Type, ID and TimeStamp sort as
		// numbers, Description and Category as text, and any other key keeps "text".
		if(sortkey.equalsIgnoreCase("Type")) {
			datatype = "number";
		}
		else if(sortkey.equalsIgnoreCase("ID")) {
			datatype = "number";
		}
		else if(sortkey.equalsIgnoreCase("TimeStamp")) {
			datatype = "number";
		}
		else if(sortkey.equalsIgnoreCase("Description")) {
			datatype = "text";
		}
		else if(sortkey.equalsIgnoreCase("Category")) {
			datatype = "text";
		}

		// Toggles the order when the same column is clicked again. For example, newsortkey=ID,
		// oldsortkey=ID and order=ascending with no refresh gives descending. With refresh=true,
		// or with a different key, the requested order is kept.
		if((sortkey.equalsIgnoreCase(oldsortkey)) && (refresh.equalsIgnoreCase("false"))) {
			if(order.equalsIgnoreCase("ascending")) {
				order = "descending";
			}
			else {
				order = "ascending";		
			}
		} 

		// These fragments are written inside the application loop, so they repeat once for each
		// application whose data parses.
		String xmlUserRights = "<OMAUserRights>" + m_sUserRights + "</OMAUserRights>";
		String xmlSortKey = "<SortKey>" + CharConverter.xmlEscape(sortkey) + "</SortKey>";
		String xmlOrder = "<Order>" + CharConverter.xmlEscape(order) + "</Order>";
		String xmlDataType = "<DataType>" + datatype + "</DataType>";

		eventLogTempFile = new OMATempFile();
		FileWriter fw = null;
		try {
			String tmpFile = eventLogTempFile.getTempName();
			fw = new FileWriter(tmpFile);
			fw.write(xmlheader + eventLogStart);

			// A null filter list includes every application except "oma"; see filterApp.
			String [] appFilters = req.getParameterValues("filter");

			for (int idx = 0; idx < engine.getRegisteredObjectCount(appContext); idx++) {
				try {
					String appName = engine.getRegisteredObject(appContext,idx).getName();
					if (filterApp(appFilters, appName)) {
						// Maps each application name to its own plugin class, e.g. "hip" becomes
						// com.selnenia.hip.webplugins.AlertLogWebPlugin.
						String cname = "com.selnenia." + appName+"." + "webplugins.AlertLogWebPlugin";
						try {
							IOMAWebPlugin webPlugin = (IOMAWebPlugin) Class.forName(cname).newInstance();
							OMALogging.getInstance().write(9,"AlertLogWebPlugin.getXMLStringFromWebPlugin: transformation for " + cname);
							// Gives the child plugin this plugin's locale, rights and user info
							// before it builds its XML; the request is attached only for the
							// duration of that call.
							webPlugin.setWebPlugin();
							webPlugin.setLocale(this.locale);
							webPlugin.setUserRights(m_sUserRights, m_sTrueUserRights);
							webPlugin.setUserInfo(m_sUserInfo);
							((OMAWebPlugin)webPlugin).setCurrentRequest(req);
							// Wraps the child output in a header and an OMA root so it can be
							// checked for errors and parsed as one document.
							String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA>" +  webPlugin.getXMLStringFromWebPlugin(req) + "</OMA>";
							((OMAWebPlugin)webPlugin).setCurrentRequest(null);
							OMALogging.getInstance().write(9,"AlertLogWebPlugin.getXMLStringFromWebPlugin: data from " + appName + "\n" + data);

							// A nonzero WS-Man error state returns that application's data at once
							// and stops the loop; the partly written file is closed in finally.
							int wsManErrorState = OMAWPUtil.checkForWsManError(data);
							if (wsManErrorState != 0) {
								return data;
							}

							// On a parse failure, the EventLog element is closed and null is
							// returned, so no later application is processed.
							GenericXMLParser logParser = new GenericXMLParser("AString", data, "OMA");
							if(logParser.m_hasParsingException) {
								fw.write(eventLogEnd);
								fw.flush();
								fw.close();

								return null;
							}

							try {
								OMALogging.getInstance().write(9, "\nMOH getXMLStringFromWebPlugin writing event log file to  : " + tmpFile);
								fw.write(xmlUserRights + xmlSortKey + xmlOrder + xmlDataType);
								String proc_data = data;
								OMALogging.getInstance().write(9,"AlertLogWebPlugin.getXMLStringFromWebPlugin: processing - " + proc_data);

								// Keeps only the text between the first EventLog start tag and the
								// first end tag. If a tag is absent, that side is not trimmed, so
								// the XML header and OMA wrapper stay in.
								int index = proc_data.indexOf(eventLogStart);
								if(index != -1) {
									proc_data = proc_data.substring(index + eventLogStart.length());
								}
								index = proc_data.indexOf(eventLogEnd);
								if(index != -1) {
									proc_data = proc_data.substring(0, index);
								}

								OMALogging.getInstance().write(9,"AlertLogWebPlugin.getXMLStringFromWebPlugin: writing - " + proc_data);
								fw.write(proc_data);
							} catch(Exception e){

								OMALogging.getInstance().write(1,"AlertLogWebPlugin.getXMLStringFromWebPlugin: exception " + e.toString());
							}

						} catch (ClassNotFoundException e) {
							OMALogging.getInstance().write(1,"AlertLogWebPlugin.getXMLStringFromWebPlugin: couldn't find class " + cname);
						} catch (IllegalAccessException e) {
							OMALogging.getInstance().write(1,"AlertLogWebPlugin.getXMLStringFromWebPlugin: couldn't access class " + cname);
						} catch (InstantiationException e) {
							OMALogging.getInstance().write(1,"AlertLogWebPlugin.getXMLStringFromWebPlugin: couldn't instantiate class " + cname);
						}
					}
				} catch(Exception e) {
					OMALogging.getInstance().write(1,"AlertLogWebPlugin.getXMLStringFromWebPlugin: Exception while getting registered application object. " + e.toString());
				}
			}
			// Closes the EventLog root only after every application has been visited; the path is
			// returned only when this whole block finishes.
			fw.write(eventLogEnd);
			fw.flush();
			fw.close();
			xml = xmlStartAlertLogExport +"<Path>" + eventLogTempFile.getTempName() + "</Path>" + xmlEndAlertLogExport;
		} catch (IOException e) { 
			OMALogging.getInstance().write(1,"AlertLogWebPlugin.getXMLStringFromWebPlugin: Exception while opening temporary log file " + e.toString());
		}
		finally {
			// Closes the writer again on every path; closing an already closed FileWriter has no
			// effect.
			try {
				if(fw !=null) {
					fw.close();
				}
			} catch (Exception ex) {
				OMALogging.getInstance().write(1,"AlertLogWebPlugin.getXMLStringFromWebPlugin: Exception while closing file handles" + ex.toString());
			}
		}
		OMALogging.getInstance().write(9,"MOH START getXMLStringFromWebPlugin returns: " + "\n" + xml +"\nMOH END");
		return xml;
	}

	/**
	 * Turns the path from getXMLStringFromWebPlugin into a styled, HTML-escaped file and returns
	 * its path in FilePath, or "" if any step throws.
	 */
	public String getXMLString(HttpServletRequest req) {
		OMAStylesheetLoader xsl = null;
		String xslPath = getXSLPath();
		// With no stylesheet path, xsl stays null and the transformed text stays empty.
		if(xslPath != null) {
			xsl = new OMAStylesheetLoader(xslPath);
		}

		String xmlheader =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		String xmlStart = "<OMA>";
		String xmlEnd = "</OMA>";
		String pluginXml = getXMLStringFromWebPlugin(req);
		String xml = xmlheader + xmlStart + pluginXml + xmlEnd;

		OMALogging.getInstance().write(9, "AlertLogWebPlubin.getXMLString: Data From webplugin:\n" + xml);

		//Check for any error condition returned from the getXMLStringFromWebPlugin method 
		int wsManErrorState = OMAWPUtil.checkForWsManError(pluginXml);
		if (wsManErrorState != 0) {
			return pluginXml;
		}
		// The parser looks up the Path element; its get_astring() value is opened below as the
		// merged event log.
		GenericXMLParser parser = new GenericXMLParser("astring", xml, "Path");
		FileWriter writer = null;
		FileWriter outWriter = null;
		FileReader reader = null;
		FileReader xsltReader = null;
		try {
			// Apply stylesheet to data
			OMACSUtil oUtil = new OMACSUtil();
			OMATempFile tempFile = new OMATempFile();
			writer = new FileWriter(tempFile.getTempName());
			StringWriter transformed = new StringWriter();
			xsltReader = new FileReader(parser.get_astring());
			if(xsl != null) {
				xsl.process(xsltReader, transformed);
			}
			// Escapes the transformed text for HTML before it is written to an intermediate temp
			// file.
			String escapedString = CharConverter.toEscapeString(CharConverter.cEncodingHTML, transformed.toString());
			writer.write(escapedString);
			writer.flush();
			writer.close();        

			reader = new FileReader(tempFile.getTempName());
			// skip the header
			boolean headerEnd = false;
			int c;
			// Reads up to and including the first "?>" or to end of file. A '?' followed by any
			// character other than '>' consumes both characters and the scan goes on.
			while (!headerEnd) {
				c = reader.read();
				if (c == '?') {
					c = reader.read();
					if (c == '>') {
						headerEnd = true;
						continue;
					}
				}
				if (c == -1) {
					headerEnd = true;
				}
			}
			outputTempFile = new OMATempFile();
			outWriter = new FileWriter(outputTempFile.getTempName());
			// Preferences must be present in the existing session; the delimiter becomes the fmt
			// attribute on the new root.
			OMAUserPreferences pref = (OMAUserPreferences)req.getSession(false).getAttribute("Preferences");
			String sSkin = pref.getSkin();
			String delimiter = pref.getDelimiter();
			outWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA " + oUtil.getLocationAttributes(pref,this.locale) + " userrights='" + m_sUserRights + "'" + " fmt='" + delimiter + "' vid='" + OMAWPUtil.currentVID(req) + "'" + ">");
			// Copies the rest of the intermediate file after the new root tag in chunks of up to
			// 1024 characters.
			char input[] = new char[1024];
			int amt = 0;
			while ((amt = reader.read(input)) != -1) {
				outWriter.write(input, 0, amt);
			}
			outWriter.write("</OMA>");
			outWriter.flush();
			outWriter.close();
			reader.close();
			xml = "<FilePath>" + outputTempFile.getTempName() + "</FilePath>";
			OMALogging.getInstance().write(9, "OMADataAreaFilePlugin.getXMLString: output\n" + xml);
		} catch (Exception e) {
			OMALogging.getInstance().write(1, "OMADataAreaFilePlugin.getXMLString: Exception " + e.toString());
			xml = "";
		}
		finally {
			try {if(writer !=null)writer.close(); } catch(Exception e){OMALogging.getInstance().write(1,"Exception :"+e.getMessage());}
			try {if(xsltReader !=null)xsltReader.close(); } catch(Exception e){OMALogging.getInstance().write(1,"Exception :"+e.getMessage());}
			try {if(reader !=null)reader.close(); } catch(Exception e){OMALogging.getInstance().write(1,"Exception :"+e.getMessage());}
			try {if(outWriter !=null)outWriter.close(); } catch(Exception e){OMALogging.getInstance().write(1,"Exception :"+e.getMessage());}
		}
		return xml;
	}

	public static void unitTest(String[] args){
		AlertLogWebPlugin awp = new AlertLogWebPlugin();
		System.out.println( awp.getXMLStringFromWebPlugin(null));
	}

	/**
	 * Excludes "oma" in every case, ignoring letter case. A null filter array includes any other
	 * name; otherwise a name is included only if it matches a filter, ignoring case. For example,
	 * the filter {"HIP"} includes "hip".
	 */
	private boolean filterApp(String appFilters[], String appName) {
		boolean bInclude = false;

		if (!appName.equalsIgnoreCase("oma")) {
			if (appFilters != null) {
				for (int x = 0; x < appFilters.length; x++) {
					OMALogging.getInstance().write(1,"OMADataAreaFilePlugin.appFilter: app - " + appFilters[x]);
					if (appFilters[x].equalsIgnoreCase(appName)) {
						bInclude = true;
						break;
					}
				}
			} else {
				bInclude = true;
			}
		} 
		OMALogging.getInstance().write(1,"OMADataAreaFilePlugin.appFilter: " + appName + " - " + bInclude);
		return bInclude;
	}
}
