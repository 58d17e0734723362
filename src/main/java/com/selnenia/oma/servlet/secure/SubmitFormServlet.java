package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet to handle the submit forms from the client browser.
 */
public class SubmitFormServlet extends OMASecureServlet {

	/**
	 * Handle the HTTP Post request.
	 */
	@Override
	public void doPost( HttpServletRequest req, HttpServletResponse res )
		throws ServletException, IOException {
		OMAWPUtil wpUtil = new OMAWPUtil();
		wpUtil.submitWebPlugin( req, res, this.getLocale(req,res), getContentHeader(), getDocumentBase( req, res ) );
	}
}
