package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMATempFile;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 * ExportDataWebPlugin - writes the exported data from the form to a temporary file
 * and returns the DownloadServlet URL for it.
 */
public class ExportDataWebPlugin extends OMASubmitWebPlugin {

	@Override
	public int getRequiredUserRights() {
		return OMACSDef.OMA_USER_RIGHTS_POWERUSER;
	}

	/**
	 * Writes the export content of the request (or of the session) to a
	 * temporary .log file.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @return DownloadServlet URL for the URL-encoded temporary file name;
	 *         the file name is empty on failure
	 */
	@Override
	public String setDataFromForm(HttpServletRequest request) {

		String exportdatacontent = "";
		String sEncodedFileName = "";

		HttpSession session = request.getSession(false);
		// With "exportsp" and a session, content comes from the session attribute, or "" if it is
		// absent. Otherwise, including "exportsp" without a session, it comes from the parameter,
		// which may be null.
		if (session != null && request.getParameter("exportsp") != null) {
			Object value = session.getAttribute("exportdatacontentsp");
			if (value != null) {
				exportdatacontent = (String) value;
			}
		} else {
			exportdatacontent = request.getParameter("exportdatacontent");
		}

		// Null content writes no file, so the URL carries an empty file name.
		if (exportdatacontent != null) {
			FileOutputStream fos = null;
			OutputStreamWriter ofw = null;
			try {
				OMATempFile tempFile = new OMATempFile();
				String sTempFileName = tempFile.getTempName() + ".log";
				fos = new FileOutputStream(sTempFileName);
				// Written as ISO-8859-1. Characters outside that charset are replaced by the
				// encoder rather than raising an error.
				ofw = new OutputStreamWriter(fos, "iso-8859-1");
				ofw.write(exportdatacontent);
				ofw.flush();
				ofw.close();
				fos.close();
				// URL-encoded because the name becomes a query value. It stays empty if any
				// earlier step threw.
				sEncodedFileName = URLEncoder.encode(sTempFileName, "UTF-8");
				OMALogging.getInstance().write(
						9,
						"ExportDataWebPlugin.setDataFromForm: sTempFileName and encoded "
								+ sTempFileName + " " + sEncodedFileName);
				OMALogging.getInstance().write(
						9,
						"ExportDataWebPlugin.setDataFromForm: Data "
								+ exportdatacontent);

			} catch (Exception e) {
				OMALogging.getInstance().write(
						1,
						"ExportDataWebPlugin.setDataFromForm: Exception "
								+ e.toString());
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					OMALogging.getInstance().write(
							1,
							"ExportDataWebPlugin.setDataFromForm: Exception "
									+ e.toString());
				}
				try {
					if (ofw != null) {
						ofw.close();
					}
				} catch (Exception e) {
					OMALogging.getInstance().write(
							1,
							"ExportDataWebPlugin.setDataFromForm: Exception "
									+ e.toString());
				}
			}
		}
		return "./DownloadServlet" + "?file=" + sEncodedFileName;
	}

	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest request) {
		// This plugin only accepts submissions; setDataFromForm returns its result.
		return null;
	}
}
