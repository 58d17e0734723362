/*
 * Handles the submit of the compose-email form. It fills the OMSAEmail object already held in the
 * session with the subject, body and program name from the request. When the user ticked any
 * attachments, it narrows the attachment list to those indices plus every image and stylesheet
 * entry. It then sends the mail through the SMTP server named in the form. It returns a redirect
 * URL back to ShowSendEmailWebPlugin: success=true after a send, or exception=1, 2 or 0 for a
 * rejected send, another messaging error or any other failure.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.common.OMSAEmail;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The only work is in setDataFromForm, which returns the next page as a relative DataArea URL
 * carrying the recipient and the caller page.
 */
public class SendEmailWebPlugin extends OMASubmitWebPlugin {
	
	/**
	 * User-level rights are enough to send mail.
	 */
	public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_USER;
    }

	public String setDataFromForm(HttpServletRequest request) {
    	OMALogging log = OMALogging.getInstance();
    	OMACSUtil util = new OMACSUtil();
    	OMAWPUtil wp = new OMAWPUtil();
    	String sendTo = null;
    	String charsetname = null;
    	
    	// The email object and program name come from the session, so the form itself supplies
    	// only subject, body, recipient, SMTP server and attachment choices.
    	HttpSession theSession = request.getSession(false);
        String app = (String)theSession.getAttribute("CurrentProgram");
    	OMSAEmail omsaEmail = (OMSAEmail)theSession.getAttribute("email");
    	// Subject, body and recipient pass through CharConverter.fixISO8859ToUtf8 before use. The
    	// raw recipient is kept separately in recpt, so the redirect URL is built from the
    	// unconverted value.
    	omsaEmail.setSubject(CharConverter.fixISO8859ToUtf8(request.getParameter("subject")));
        omsaEmail.setText(CharConverter.fixISO8859ToUtf8(request.getParameter("desc")));
        omsaEmail.setProgram(app.toLowerCase());
        if (null != theSession) charsetname = (String)theSession.getAttribute("charset");
        // A missing or empty session charset falls back to the default charset. The charset is
        // used only to URL-encode the recipient for the redirect.
        if( null == charsetname || (null != charsetname && charsetname.equals(""))) {
        	charsetname = CharConverter.getDefaultCharSet();
        }
        log.write(1,"Send mail default charsetname "+charsetname);

        String recpt = request.getParameter("to");
        sendTo = CharConverter.fixISO8859ToUtf8(recpt);
        String from = wp.getFromAddress(request);
        String smtpServer = request.getParameter ("smtp");
        // Each attachment value is a decimal index into the session's attachment Vector, not a
        // file name.
        String[] values = request.getParameterValues("attachment");
         /***********************************************************
          * If one or more attachments were selected by the user,
          * create a Vector of only selected attachments and use it
          * to replace the current attachment Vector.
          ***********************************************************/
        if (values != null) {
            Vector<String> temp = new Vector<String>();
            Vector<String> attachments = omsaEmail.getAttachment();
			for(int i = 0; i < values.length; i++) {
                	try{
	                	// A non-numeric value or an out-of-range index throws, is logged, and is
	                	// skipped, while the other selections are still kept. Example: values
	                	// {"0","5"} with three attachments keeps element 0 and logs the failure
	                	// for "5".
	                	temp.addElement(attachments.elementAt(Integer.parseInt(values[i])));
	                }
	                catch(Exception e){
	                	log.write(1,"SendEmail exception : " + e.getMessage());
	                }
            }
            
            /*
             * Add all the images and css if attached along with OMSA Page
             */
            String itemName = null;
            // This loop walks the full original list, not just the ticked entries, so any entry
            // ending in .gif, .jpg or .css is appended. A ticked image is therefore added twice.
            // Example: list {"page.html","logo.gif"} with value "0" gives
            // {"page.html","logo.gif"}.
            for (Enumeration<String> j = attachments.elements(); j.hasMoreElements();){
            	itemName = j.nextElement();
            	String extName = null;
            	// lastIndexOf takes the final extension, so "a.b.css" gives ".css". A name without
            	// a dot leaves extName null and is never added. The match is case-sensitive, so
            	// ".GIF" is not picked up.
            	int index = itemName.lastIndexOf(".");
            	if(index != -1){
            		extName = itemName.substring(index);
            	}
            	if((extName != null) && ((extName.equals(".gif")) || (extName.equals(".jpg")) || (extName.equals(".css")))) 
            		temp.addElement(itemName);
            }            
            // The list is replaced only when the attachment parameter is present; with nothing
            // ticked, the session's full list is sent unchanged.
            omsaEmail.setAttachment(temp);
        }
        OMAUserPreferences up = (OMAUserPreferences)theSession.getAttribute("Preferences");
        // URL-encoded recipient used in the redirect; falls back to the raw value if encoding fails
        String encodedSendTo = recpt;
          
        try{
        	// Encoding runs first inside the try block. An unsupported charset or a null recipient
        	// throws before sendEmail, lands in the generic catch with exception=0, and no mail is
        	// sent.
        	encodedSendTo = URLEncoder.encode(recpt, charsetname);
            omsaEmail.sendEmail(smtpServer, sendTo, from);
            // The temp-file attributes are cleared only after sendEmail returns without throwing.
            theSession.removeAttribute("tempfile");
            theSession.removeAttribute("wwwtempfile");
        }
        catch (SendFailedException e1){
            // SendFailedException is a subclass of MessagingException, so this handler must come
            // before the next one for exception=1 to be reachable.
            log.write(1,"SendEmail exception : " + e1.getMessage()); 	
            e1.getMessage();
            return "./DataArea?plugin=com.selnenia.oma.webplugins.ShowSendEmailWebPlugin&exception=1&attachment=true&sendto=" + encodedSendTo + "&caller=" + request.getParameter("prevPage");
            
        }
        catch( MessagingException e2){
            log.write(1,"SendEmail exception : " + e2.getMessage());
            return "./DataArea?plugin=com.selnenia.oma.webplugins.ShowSendEmailWebPlugin&exception=2&attachment=true&sendto=" + encodedSendTo + "&caller=" + request.getParameter("prevPage");
        }
        catch(Exception ex){
        	log.write(1,"SendEmail exception : " + ex.getMessage());
        	// encodedSendTo still holds recpt unless encoding succeeded. The else branch handles a
        	// null or empty value, in which case a null recpt is appended as the text "null".
        	if( null != encodedSendTo && !encodedSendTo.equals("") ) {
        		return "./DataArea?plugin=com.selnenia.oma.webplugins.ShowSendEmailWebPlugin&exception=0&attachment=true&sendto=" + encodedSendTo + "&caller=" + request.getParameter("prevPage");
        	}
        	else
        		return "./DataArea?plugin=com.selnenia.oma.webplugins.ShowSendEmailWebPlugin&exception=0&attachment=true&sendto=" + recpt + "&caller=" + request.getParameter("prevPage"); 
        }
        log.write(9,"Email sent successfully");
        /*
         * remove upload directory files
         */
        util.killUploadDirectory(theSession.getId());
        return "./DataArea?plugin=com.selnenia.oma.webplugins.ShowSendEmailWebPlugin&success=true&sendto=" + encodedSendTo + "&caller=" + request.getParameter("prevPage");                    
        }

	/**
	 * No XML is produced; the plugin's output is the redirect URL from setDataFromForm.
	 */
	public String getXMLStringFromWebPlugin(HttpServletRequest request) {
    	return null;
	}
}
