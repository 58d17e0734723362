/*
 * Turns a page the user wants to email into the XML fragment for the email form, and keeps a mail
 * object in the HTTP session between requests. On the first request the submitted page HTML has
 * its scripts, links, iframes and space-prefixed "on" text removed. It is then written to two
 * UTF-8 temp files, the images and style sheets it references become attachments, and the mail
 * object goes to every object registered for the current program. Later requests, marked by an
 * attachment parameter, reuse the title, caller and mail object saved in the session, and may
 * change which attachments are kept or add an uploaded file. The string helpers at the end do the
 * HTML rewriting, while getImgFiles and isWebFile collect the asset paths.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMATempFile;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.common.OMSAEmail;
import com.selnenia.oma.registration.OMARegistrationEngine;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *
 * Generates the HTML and XML to display the Email page on the UI.
 *
 */
public class ShowSendEmailWebPlugin extends OMADataAreaWebPlugin {

    /**
     * Absolute path of the page copy written below wwwroot/temp. It is set on each first request
     * and stored in the session as the wwwtempfile entry. As an instance field, it holds whatever
     * the last such request wrote.
     */
    private String tempFilePath = "";

    /**
     * Creates a new instance of ShowSendEmailWebPlugin
     */
    public ShowSendEmailWebPlugin() {
    }

    /**
     * Required user rights to access the page
     * @return int
     */
    @Override
    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_USER;
    }
    /**
     * Returns the full path to the email.xsl file
     * @return String
     */
    @Override
    public String getXSLPath() {
        return getXSLDocPath("oma", "web", "email.xsl");
    }

    /**
    * Get the filename that is to be used as context sensitive help.
    *
    * @param request request object from servlet
    * @return String with the help file name
    */
    @Override
    public String getHelpContextName( HttpServletRequest request ) {
        // Precondition: a session that already holds Preferences. getSession(false) does not
        // create one, so a missing session or preferences object ends in an exception instead of a
        // help name.
        HttpSession session = request.getSession( false );
        OMAUserPreferences userPreferences = ( OMAUserPreferences ) session.getAttribute( "Preferences" );
        // Only an exact empty string counts as unconfigured; a host of one space still selects the
        // Email help.
        if ( !userPreferences.getSMTPHost().equals( "" ) ) {
            return "Email";   // Mail server configured, return Email help
        } else {
            return "Emailfailure";   // SMTP server not configured, return mail server config help
        }
    }
    /**
     * returns the email XMl to the browser
     *
     *
     * @param request request object from servlet
     *
     * @return String
     */
    @Override
    public String getXMLStringFromWebPlugin( HttpServletRequest request ) {
        // Request parameters drive the branches. pageCode carries the page HTML. attachment marks
        // a follow-up request, so firstTime is null only on the first. success marks the page
        // shown after sending. ufile names an uploaded file. Most session values written here are
        // read back by a later call.
        OMALogging logger = OMALogging.getInstance();
        HttpSession session = request.getSession( false );

        String curProgram = ( String ) session.getAttribute( "CurrentProgram" );
        OMACSUtil clsUtil = new OMACSUtil();
        OMAWPUtil clsWPUtil = new OMAWPUtil();
        String userName = clsWPUtil.getUserName( request );
        String pageCode = request.getParameter( "pageCode" );
        String firstTime = request.getParameter( "attachment" );
        // Subject and message from the session serve this one rendering and are removed at once,
        // so the next call rebuilds the defaults unless something stores them again.
        String xSubject = ( String ) session.getAttribute( "emailsubject" );
        String xMsg = ( String ) session.getAttribute( "emailmessage" );
        if ( null != xSubject ) {
            session.removeAttribute( "emailsubject" );
        }
        if ( null != xMsg ) {
            session.removeAttribute( "emailmessage" );
        }
        if ( pageCode != null ) {
            logger.write( 9, "ShowSendEmail:getXMLFromWebPlugin: page code:" + pageCode );
            String strTmpCode;
            // remove the script blocks from the page code
            while ( true ) {
                // removeStr drops one block per call, from the first opening tag to the end of the
                // first closing tag. The loop therefore repeats until the text stops changing:
                // three script blocks take three passes plus one that changes nothing. Only
                // all-lowercase or all-uppercase tags are found.
                strTmpCode = removeStr( pageCode, "<SCRIPT", "</SCRIPT>" );
                   if ( strTmpCode != null && !strTmpCode.equals( pageCode ) ) {
                       pageCode = strTmpCode;
                   } else {
                       break;
                   }
               }
            // replace "<A" to "<C" to remove links
            pageCode = replaceStr( pageCode, "<A", "<C", false );
            pageCode = replaceStr( pageCode, "</A", "</C", false );
            pageCode = replaceStr( pageCode, "<a", "<c", false );
            pageCode = replaceStr( pageCode, "</a", "</c", false );
            pageCode = replaceStr( pageCode, "</a", "</c", false );
            // Replace iframe with zframe
            pageCode = replaceStr( pageCode, "iframe", "zframe", false );
            pageCode = replaceStr( pageCode, "IFRAME", "ZFRAME", false );
            // add script which will not do any action on document.write
            pageCode = addScript( pageCode, "<SCRIPT language=\"javascript\">" + "function noWrite(){" + "}" + "function init(){" + "}" + "</SCRIPT>" );
            // remove the onload events
            pageCode = replaceStr( pageCode, "on", "", true );
        }
        String[] strArg = new String[1];
        strArg[ 0 ] = "omacmd=getchassisinfo";
        // The data area reply is wrapped in one root element so that getUstrFromXML can read
        // ChassModel and ServiceTag from it.
        String result = "<OMA>" + sendCmdToDA( "hipda", strArg ) + "</OMA>";
        String chassisModel = clsUtil.getUstrFromXML( result, "ChassModel" );
        String serTag = clsUtil.getUstrFromXML( result, "ServiceTag" );
        if ( serTag == null ) {
            // Without a service tag, the host name starts the default subject instead.
            serTag = clsUtil.getHostName();
        }
        String userRights = "";
        if ( session != null ) {
            Integer rights = new Integer( m_sUserRights );
            if ( rights != null ) {
                // Maps the plugin's rights value to the label used in the default message. A value
                // matching none of the three cases leaves an empty label.
                switch ( rights.intValue() ) {
                    case OMACSDef.OMA_USER_RIGHTS_ADMIN:
                        userRights = "Admin";
                        break;
                    case OMACSDef.OMA_USER_RIGHTS_POWERUSER:
                        userRights = "Power User";
                        break;
                    case OMACSDef.OMA_USER_RIGHTS_USER:
                        userRights = "User";
                        break;
                    default:
                        break;
                }
            }
        }
        String pageTitle = null;
        // The title comes from pageName, then pageTitle, then an empty string, in that order.
        pageTitle = request.getParameter( "pageName" );
        if ( pageTitle == null ) {
            pageTitle = request.getParameter( "pageTitle" );
        }
        if ( pageTitle == null ) {
            logger.write( 1, "ShowSendEmail:getXMLFromWebPlugin: title == null" );
            pageTitle = "";
        }
        // Only the first request sets the title and saves it as EmailTitle. Follow-up requests use
        // the saved title over whatever the parameters send, so the subject stays the same while
        // attachments are edited.
        if ( firstTime == null ) {
            pageTitle = CharConverter.fixISO8859ToUtf8( pageTitle );
            session.setAttribute( "EmailTitle", pageTitle );
        } else {
            if ( firstTime != null ) {
                if ( session.getAttribute( "EmailTitle" ) != null ) {
                    pageTitle = ( String ) session.getAttribute( "EmailTitle" );
                }
            }
        }
        // Default message when the session gave none: company, core product and program names
        // joined to the title, then the chassis model line when known, then the user info and
        // rights label. With model M and user info U as Admin, the message ends "\nM\nU, Admin\n".
        if ( null == xMsg ) {
            if ( chassisModel != null ) {
                // CurrentProgram must be in the session. It is lowercased here, again for the
                // subject, and again for the mail object.
                xMsg = clsUtil.getOEMTitleCompanyName() + " " + clsUtil.getOEMTitleCoreProductName() + " " + clsUtil.getProductName( curProgram.toLowerCase() ) + "-" + pageTitle + " " + "\n" + chassisModel + "\n" + m_sUserInfo + ", " + userRights + "\n";
            } else {
                xMsg = clsUtil.getOEMTitleCompanyName() + " " + clsUtil.getOEMTitleCoreProductName() + " " + clsUtil.getProductName( curProgram.toLowerCase() ) + "-" + pageTitle + " " + "\n" + m_sUserInfo + ", " + userRights + "\n";
            }
        }
        logger.write( 9, "ShowSendEmail:getXMLFromWebPlugin:msgText " + xMsg );
        if ( null == xSubject ) {
            // With service tag ST and title T, the subject reads "ST-<company> <product>
            // <program>-T".
            xSubject = serTag + "-" + clsUtil.getOEMTitleCompanyName() + " " + clsUtil.getOEMTitleCoreProductName() + " " + clsUtil.getProductName( curProgram.toLowerCase() ) + "-" + pageTitle;
        }
        logger.write( 9, "ShowSendEmail:getXMLFromWebPlugin:subject " + xSubject );
        String preCall = null;
        // The caller page is stored as prevPage on the first request, so the block below can
        // recover it on follow-up requests that do not send it. A first request without a caller
        // also falls back to the stored value.
        if ( firstTime == null ) {
            preCall = request.getParameter( "caller" );
            if ( null != preCall ) {
                session.setAttribute( "prevPage", preCall );
            }
            logger.write( 9, "ShowSendEmail:getXMLFromWebPlugin:CallerPage : coming for first time " + xSubject );
        }
        if ( preCall == null ) {
            preCall = ( String ) session.getAttribute( "prevPage" );
            if ( null == preCall ) {
                logger.write( 9, "ShowSendEmail:getXMLFromWebPlugin:CallerPage : is null" );
            }
            logger.write( 9, "ShowSendEmail:getXMLFromWebPlugin:CallerPage : getting from session " + xSubject );
        }
        // Reusing the session's mail object keeps attachments chosen on earlier requests. Subject,
        // text and program are overwritten on every call.
        OMSAEmail se = ( OMSAEmail ) session.getAttribute( "email" );
        if ( null == se ) {
            se = new OMSAEmail();
        }
        se.setProgram( curProgram.toLowerCase() );
        se.setSubject( xSubject );
        se.setText( xMsg );
        // Temp files and the attachment list are built only on the first request, and never for
        // the page shown after sending.
        if ( request.getParameter( "success" ) == null && firstTime == null ) {
            FileOutputStream fOut = null;
            FileOutputStream templateFileOut = null;
            OutputStreamWriter outwriter = null;
            OutputStreamWriter templateOutWriter = null;
            BufferedWriter outfile = null;
            BufferedWriter templateFileWriter = null;
            try {
                // the page code is converted to UTF-8 so that multi byte characters are kept in the html files
                pageCode = CharConverter.fixISO8859ToUtf8( pageCode );
                logger.write( 9, "ShowSendEmail:getXMLFromWebPlugin: page code:" + pageCode );
                // setAttachment replaces any earlier list with the assets found in the page. The
                // HTML file itself is appended after it has been written.
                se.setAttachment( getImgFiles( pageCode ) );
                OMATempFile tempFile = new OMATempFile( "html" );
                String fileStr = tempFile.getTempName();
                fOut = new FileOutputStream( fileStr );
                outwriter = new OutputStreamWriter( fOut, "UTF-8" );
                outfile = new BufferedWriter( outwriter );
                File tmpDir = new File( clsUtil.getOMAVARRootPath() + "/wwwroot/temp" );
                if ( !tmpDir.exists() ) {
                    // mkdir creates only the last directory, so the wwwroot parent must already
                    // exist.
                    tmpDir.mkdir();
                }
                // Mirrors the temp file name below wwwroot/temp by cutting the web server temp
                // directory prefix off fileStr, so fileStr must start with that prefix. For temp
                // directory /t and name /t/x.html, the copy is <var root>/wwwroot/temp/x.html.
                File tmpFile = new File( tmpDir.getAbsolutePath() + fileStr.substring( clsUtil.getWebServerTempDirPath().length() ) );
                tempFilePath = tmpFile.getAbsolutePath();
                templateFileOut = new FileOutputStream( tmpFile );
                templateOutWriter = new OutputStreamWriter( templateFileOut, "UTF-8" );
                templateFileWriter = new BufferedWriter( templateOutWriter );
                // The absolute local server prefix is cut down to "/oma" before either copy is
                // written, so both files hold site-relative paths.
                pageCode = replaceStr( pageCode, "https://localhost:1311/oma", "/oma", false );
                templateFileWriter.write( pageCode );
                templateFileWriter.flush();
                templateFileWriter.close();
                /* following code replaces the images relative path
                 * of the page code written to the attached html file
                 */
                outfile.write( formatCode( pageCode ) );
                outfile.flush();
                outfile.close();
                se.addAttachment( fileStr );
                session.setAttribute( "tempfile", tempFile );
                // create a OMATempFile and insert into session, so that the image files kept in
                // /wwwroot/temp folder can b deleted
                OMATempFile wwwTempFile = new OMATempFile();
                wwwTempFile.setTempName( tempFilePath );
                session.setAttribute( "wwwtempfile", wwwTempFile );
                // A mail object created above reaches the session only if every write succeeded.
                // An object read from the session is the same instance and keeps these changes
                // either way.
                session.setAttribute( "email", se );
            } catch ( Exception e ) {
                logger.write( 1, "ShowSendEmail:getXMLFromWebPlugin:Exception during temp file creation: " + e.getMessage() );
            } finally {
                // Each stream is closed in its own try, so one failing close does not stop the
                // others. On success the writers are already closed, and closing them again has no
                // effect.
                try {
                    if ( fOut != null ) {
                        fOut.close();
                    }
                } catch ( Exception ex ) {
                    OMALogging.getInstance().write( 1, "Exception :" + ex.getMessage() );
                }
                try {
                    if ( outwriter != null ) {
                        outwriter.close();
                    }
                } catch ( Exception ex ) {
                    OMALogging.getInstance().write( 1, "Exception :" + ex.getMessage() );
                }
                try {
                    if ( outfile != null ) {
                        outfile.close();
                    }
                } catch ( Exception ex ) {
                    OMALogging.getInstance().write( 1, "Exception :" + ex.getMessage() );
                }
                try {
                    if ( templateFileOut != null ) {
                        templateFileOut.close();
                    }
                } catch ( Exception ex ) {
                    OMALogging.getInstance().write( 1, "Exception :" + ex.getMessage() );
                }
                try {
                    if ( templateOutWriter != null ) {
                        templateOutWriter.close();
                    }
                } catch ( Exception ex ) {
                    OMALogging.getInstance().write( 1, "Exception :" + ex.getMessage() );
                }
                try {
                    if ( templateFileWriter != null ) {
                        templateFileWriter.close();
                    }
                } catch ( Exception ex ) {
                    OMALogging.getInstance().write( 1, "Exception :" + ex.getMessage() );
                }
                
            }
            // update the email on every object registered for the current program
            OMARegistrationEngine RE = OMARegistrationEngine.getInstance();
            // The count is read again on every pass. A failure in one object's updateEmail is
            // logged, and the remaining objects still receive the mail.
            for ( int i = 0; i < RE.getRegisteredObjectCount( curProgram ); i++ ) {
                try {
                    RE.getRegisteredObject( curProgram, i ).updateEmail( se );
                } catch ( Exception e ) {
                    logger.write( 1, "ShowSendEmailWebPlugin.getXMLStringFromWebPlugin: Exception while getting registered application object. " + e.toString() );
                }
            }
        }
        String ufile = request.getParameter( "ufile" );
        if ( ufile != null ) {
            String strArray[] = null;
            // Follow-up requests send the indexes of the attachments to keep. These index the same
            // list that the File elements below number with their count attribute. Indexes that do
            // not parse or are out of range are logged and skipped.
            strArray = request.getParameterValues( "attachment" );
            if ( strArray != null ) {
                Vector existAttachment = new Vector();
                Vector emailAttachment = null;
                emailAttachment = se.getAttachment();
                for ( int i = 0; i < strArray.length; i++ ) {
                    try {
                        int val = Integer.parseInt( strArray[ i ] );
                        existAttachment.addElement( emailAttachment.elementAt( val ) );
                    } catch ( Exception e ) {
                        logger.write( 1, "SendEmail exception : " + e.getMessage() );
                    }
                }
                // Image and style sheet files from outside the upload directory are kept whatever
                // was selected, because the form never lists them. Example: [a.gif, page.html,
                // <upload dir>/x.pdf] with selection ["2"] becomes [x.pdf, a.gif], and page.html
                // is dropped.
                Enumeration en = emailAttachment.elements();
                while ( en.hasMoreElements() ) {
                    String fileFormat = null;
                    String strEmail = ( String ) en.nextElement();
                    int dotIndex = strEmail.lastIndexOf( "." );
                    if ( dotIndex != -1 ) {
                        fileFormat = strEmail.substring( dotIndex );
                    }
                    if ( strEmail.indexOf( clsUtil.getOMAUploadPath( session.getId() ) ) == -1 && null != fileFormat && ( fileFormat.equals( ".gif" ) || fileFormat.equals( ".png" ) || fileFormat.equals( ".jpg" ) || fileFormat.equals( ".css" ) ) ) {
                        existAttachment.addElement( strEmail );
                    }
                }
                se.setAttachment( existAttachment );
            }
            String uploadedFile = clsUtil.getOMAUploadPath( session.getId() ) + File.separator + ufile;
            // The upload is attached only when isBelow accepts the joined path against the
            // session's upload directory.
            if ( OMACSUtil.isBelow( clsUtil.getOMAUploadPath( session.getId() ), uploadedFile ) ) {
                se.addAttachment( uploadedFile );
            }
        }
        // Both messages default to empty so the Success and Exception elements are always written.
        String otherMsg = request.getParameter( "exception" );
        if ( otherMsg == null ) {
            otherMsg = "";
        }
        String successMsg = request.getParameter( "success" );
        if ( successMsg == null ) {
            successMsg = "";
        }
        String emailaddress = request.getParameter( "sendto" );
        String encode = "";
        if ( emailaddress != null && !emailaddress.equals( "" ) ) {
            try {
                if ( null != session ) {
                    // The session charset, or the default one when it is missing or empty, decodes
                    // the percent-encoded address before conversion. A decoding failure is logged,
                    // and the address stays as far as it got.
                    encode = ( String ) session.getAttribute( "charset" );
                }
                if ( null == encode || ( null != encode && encode.equals( "" ) ) ) {
                    encode = CharConverter.getDefaultCharSet();
                }
                logger.write( 1, "Send mail default charsetname " + encode );
                emailaddress = URLDecoder.decode( emailaddress, encode );
                emailaddress = CharConverter.fixISO8859ToUtf8( emailaddress );
            } catch ( Exception e ) {
                logger.write( 9, "ShowSendEmail exception url decode :" + e.toString() );
            }
        }
        OMAUserPreferences userPreferences = ( OMAUserPreferences ) session.getAttribute( "Preferences" );
        String toAddress = request.getParameter( "toAddr" );
        logger.write( 9, "ShowSendEmail:to Address " + toAddress );
        StringBuffer sb = new StringBuffer();
        sb.append( "<Caller>" );
        if ( preCall != null ) {
            // Ampersands in the caller are turned into semicolons before escaping, so an ampersand
            // in the caller's query string appears as ';'.
            sb.append( CharConverter.xmlEscape( preCall.replace( '&', ';' ) ) );
        }
        sb.append( "</Caller>" );
        sb.append( "<UserRights>" );
        sb.append( m_sUserRights );
        sb.append( "</UserRights>" );
        sb.append( "<PageName>" );
        sb.append( CharConverter.xmlEscape( pageTitle ) );
        sb.append( "</PageName>" );
        sb.append( "<FromAddress>" );
        sb.append( clsWPUtil.getFromAddress( request ) );
        sb.append( "</FromAddress>" );
        sb.append( "<ToAddress>" );
        // Preferences supply the address only when sendto was absent; an empty sendto yields an
        // empty ToAddress.
        if ( emailaddress == null ) {
            sb.append( CharConverter.xmlEscape( userPreferences.getToAddress() ) );
        } else {
            sb.append( CharConverter.xmlEscape( emailaddress ) );
        }
        sb.append( "</ToAddress>" );
        sb.append( "<SMTPHost>" );
        sb.append( userPreferences.getSMTPHost() );
        sb.append( "</SMTPHost>" );
        sb.append( OMAWPUtil.getLoginXML( request ) );
        sb.append( "<Subject>" );
        sb.append( CharConverter.xmlEscape( se.getSubject() ) );
        sb.append( "</Subject>" );
        sb.append( "<Message>" );
        sb.append( CharConverter.xmlEscape( se.getText() ) );
        sb.append( "</Message>" );
        sb.append( "<Attachment>" );
        logger.write( 9, "ShowSendEmail: sendtoaddr = " + emailaddress + " sb: " + sb );
        Enumeration en = null;
        // index counts every attachment, listed or not, so each File's count attribute is its
        // position in the mail's attachment list. count tallies only the listed files.
        int index = 0;
        int count = 0;
        // Lists the attachments a user can see and unselect: files from the upload directory, and
        // any file whose extension is none of .gif, .png, .jpg and .css. A file with no extension
        // outside the upload directory is neither listed here nor kept automatically above.
        if ( request.getParameter( "success" ) == null && null != se.getAttachment() ) {
            en = se.getAttachment().elements();
            while ( en.hasMoreElements() ) {
                String fileName = null;
                String strEmail = ( String ) en.nextElement();
                String fileFormat = null;
                int dotIndex = strEmail.lastIndexOf( "." );
                if ( dotIndex != -1 ) {
                    fileFormat = strEmail.substring( dotIndex );
                }
                if ( strEmail.indexOf( clsUtil.getOMAUploadPath( session.getId() ) ) != -1 || ( fileFormat != null && !fileFormat.equals( ".gif" ) && !fileFormat.equals( ".png" ) && !fileFormat.equals( ".jpg" ) && !fileFormat.equals( ".css" ) ) ) {
                    // The name is the text after the last slash or backslash, so both separators
                    // work.
                    fileName = strEmail.substring( Math.max( strEmail.lastIndexOf( "/" ), strEmail.lastIndexOf( "\\" ) ) + 1 );
                    String strPath = "";
                    // Files in the web server temp directory are served from /temp. All others are
                    // served from the session's upload folder, whose URL segment is the md5 of the
                    // session id.
                    if ( strEmail.indexOf( clsUtil.getWebServerTempDirPath() ) != -1 ) {
                        strPath = "/temp";
                    } else {
                        strPath = "/oma/upload/" + clsUtil.md5( session.getId() );
                        // A listed file outside the upload directory is copied there under its own
                        // name in 1 KB chunks so the link can serve it. A source file that does
                        // not exist is skipped.
                        if ( strEmail.indexOf( clsUtil.getOMAUploadPath( session.getId() ) ) == -1 ) {
                                File fileInMailAttach = new File( strEmail );
                                FileInputStream fin = null;
                                FileOutputStream fout = null;
                                if ( fileInMailAttach.exists() ) {
                                    try {
                                        int len;
                                        fin = new FileInputStream( fileInMailAttach );
                                        File fUploadPath = new File( clsUtil.getOMAUploadPath( session.getId() ) );
                                        if ( !fUploadPath.exists() ) {
                                            // mkdir creates only the upload folder itself, not any
                                            // missing parents.
                                            fUploadPath.mkdir();
                                        }
                                        fout = new FileOutputStream( fUploadPath.getAbsolutePath() + File.separator + fileName );
                                        byte[] buffer = new byte[ 1024 ];
                                        while ( ( len = fin.read( buffer ) ) != -1 ) {
                                            fout.write( buffer, 0, len );
                                        }
                                        fin.close();
                                        fout.close();
                                    } catch ( Exception e ) {
                                        OMALogging.getInstance().write( 1, "ShowSendEmailWebPlugin.getXMLStringFromWebPlugin: exception " + e.toString() + " while copying attached file" );
                                    } finally {
                                        try {
                                            if ( fin != null ) {
                                                fin.close();
                                            }
                                        } catch ( Exception ex ) {
                                            OMALogging.getInstance().write( 1, "Exception :" + ex.getMessage() );
                                        }
                                        try {
                                            if ( fout != null ) {
                                                fout.close();
                                            }
                                        } catch ( Exception ex ) {
                                            OMALogging.getInstance().write( 1, "Exception :" + ex.getMessage() );
                                        }
                                    }
                                }
                        }
                    }
                    // The ampersand is written as &amp; because the output is XML; ViewFile
                    // receives path and file as two parameters.
                    sb.append( "<File href=\"./ViewFile?path=" + strPath + "&amp;file=" + CharConverter.xmlEscape( fileName ) );
                    sb.append( "\" count=\"" + index + "\">" );
                    sb.append( CharConverter.xmlEscape( fileName ) );
                    sb.append( "</File>" );
                    count++;
                }
                index++;
            }
        }
        // Count is the number of File elements written above.
        sb.append( "<Count>" + count + "</Count>" );
        sb.append( "</Attachment>" );
        sb.append( "<Success>" );
        sb.append( CharConverter.xmlEscape( successMsg ) );
        sb.append( "</Success>" );
        sb.append( "<Exception>" );
        sb.append( CharConverter.xmlEscape( otherMsg ) );
        sb.append( "</Exception>" );
        logger.write( 9, "ShowSendEmail:getXMLFromWebPlugin:XML: " + sb.toString() );
        return sb.toString(); // The final buffer with the mail info
    }
    /* method    : getImgFiles
     *
     * purpose   : Retreives all the path of the images from html string
     *
     * input     : string of that page from which images should be fetched
     *
     * output    : vector of strings containing images path
     */

    public Vector getImgFiles( String strSource ) {
        // Builds the list in order: every entry of the oma/images directory, four fixed style
        // sheets, each double-quoted reference starting with "/oma", and then each src of an img
        // tag. Every entry except the four style sheets is checked against the list first.
        // References from the page must also pass isWebFile.
        int itag = 0;
        Vector imgPath = new Vector();
        String imgFilePath = null;
        String subSource = null;
        // Single quotes become double quotes, so a value ends at the next double quote whichever
        // quoting style the page used.
        subSource = strSource.replace( '\'', '"' );
        OMACSUtil clsUtil = new OMACSUtil();
        File imgDir = new File( clsUtil.getOMAWWWRootPath() + "/oma/images" );
        // listFiles returns null when the images directory is missing, so that directory must
        // exist.
        File fileList[] = imgDir.listFiles();
        for ( int j = 0; j < fileList.length; j++ ) {
            imgFilePath = fileList[ j ].toString().replace( '\\', '/' );
            // The path is cut at the first "oma" it contains, so /srv/www/oma/images/a.gif gives
            // oma/images/a.gif, the same form as the page references below.
            imgFilePath = imgFilePath.substring( ( imgFilePath.indexOf( "oma" ) ) );
            if ( !imgPath.contains( imgFilePath ) ) {
                imgPath.addElement( imgFilePath );
            }
        }
        imgPath.addElement( "oma/css/common.css" );
        imgPath.addElement( "oma/css/da.css" );
        imgPath.addElement( "oma/css/icons.css" );
        imgPath.addElement( "oma/css/buttons.css" );
        while ( itag != -1 ) {
            itag = subSource.indexOf( "/oma" );
            if ( itag != -1 ) {
                int endtag = 0;
                endtag = subSource.indexOf( "\"", itag );
                // The leading slash is dropped: href="/oma/css/x.css" yields oma/css/x.css. A
                // double quote must follow each "/oma" in the page for the substring to work.
                String strSrc1 = subSource.substring( itag + 1, endtag );
                if ( !imgPath.contains( strSrc1 ) && isWebFile( clsUtil, strSrc1 ) ) {
                    // iehacks.css is never added from the page.
                    if ( !strSrc1.contains( "iehacks.css" ) ) {
                        imgPath.addElement( strSrc1 );
                    }
                }
                // Cutting the text at the closing quote makes the next indexOf find the following
                // reference.
                subSource = subSource.substring( endtag );
            } else {
                break;
            }
        }
        String strSrc = strSource.replace( '\'', '"' );
        int start = 0;
         while ( start != -1 ) {            /*find string <img*/
            // Only lowercase "<img" and an exact src=" are found. start moves to the closing quote
            // after each value, so the search continues past it.
            start = strSrc.indexOf( "<img", start );
            if ( start != -1 ) {
                /* find string src="*/
                start = strSrc.indexOf( "src=\"", start );
                if ( start != -1 ) {
                    start += 5;
                    /* find first occurence of "*/
                    int end = strSrc.indexOf( "\"", start );
                    String strSrc1 = strSrc.substring( start, end );
                    if ( !imgPath.contains( strSrc1 ) && isWebFile( clsUtil, strSrc1 ) ) {
                        // Values containing "javascript" in any letter case are skipped.
                        if ( !( strSrc1.toLowerCase().indexOf( "javascript" ) != -1 ) ) {
                            OMALogging.getInstance().write( 9, "ShowSendEmailWebPlugin.getImgFiles: adding " + strSrc1 );
                            imgPath.addElement( strSrc1 );
                        }
                    }
                    start = end;
                } else {
                    break;
                }
            }
        }
        return imgPath;
    }
    /* method    : isWebFile
     *
     * purpose   : true if the file the e-mail reads for a path of the page (OMSAEmail takes a temp,
     *             upload or existing path as it is, else the path below the web root) lies below the web root
     */
    private boolean isWebFile( OMACSUtil clsUtil, String path ) {
        // A path that names neither the temp nor the upload location, and does not exist as given,
        // is resolved against the web root. isBelow then decides against the web root. For
        // example, "oma/images/a.gif" is checked as <root>/oma/images/a.gif.
        File file = new File( path );
        if ( path.indexOf( clsUtil.getWebServerTempDirPath() ) == -1 && path.indexOf( clsUtil.getOMAUploadPath() ) == -1 && !file.exists() ) {
            file = new File( clsUtil.getOMAWWWRootPath() + File.separatorChar + path );
        }
        return OMACSUtil.isBelow( clsUtil.getOMAWWWRootPath(), file.getPath() );
    }
    /* method    : replaceStr
     *
     * purpose   : replaces from string to to string
     * i/p       : inPutStr - input string
     *           : fromStr  -  from string
     *           : toStr    -  to string
     *           : bchkForSpace -  true, if only matches preceded by a space are replaced
     */
    public String replaceStr( String inputStr, String fromStr, String toStr, boolean bchkForSpace ) {
        // Each match is replaced in place, and the search resumes one character after its start.
        // Replaced text is therefore not matched again unless toStr contains fromStr after its
        // first character. Example: ("x</a></a>", "</a", "</c", false) gives "x</c></c>". With the
        // space check, a match without a space before it is left alone and passed over.
        int from = 0;
        String prevch = "";
        while ( ( from = inputStr.indexOf( fromStr, from ) ) > -1 ) {
            if ( bchkForSpace ) {
                prevch = "" + inputStr.substring( from - 1, from );
                if ( prevch.equals( " " ) ) {
                    inputStr = "" + inputStr.substring( 0, from ) + toStr + inputStr.substring( from + fromStr.length(), inputStr.length() );
                }
            } else {
                inputStr = "" + inputStr.substring( 0, from ) + toStr + inputStr.substring( from + fromStr.length(), inputStr.length() );
            }
            from++;
        }
        return inputStr;
    }
    /* method    : removeStr
     *
     * purpose     : To remove  string between  two tags(including those two tags)
     *
     * i/p      : inputSTr - string which needs to be modified
     *                  tag1 - starting tag for which string should be removed
     *                    tag2 - ending tag for which string should be removed
     */
    public String removeStr( String inputStr, String tag1, String tag2 ) {
        String rStr = "";
        // Each tag is looked for first in lowercase, then in uppercase, so mixed case such as
        // "<Script" is not found. Example: "a<script>x</script>b" gives "ab". If either tag is
        // missing, the input comes back unchanged, which ends the caller's loop.
        int startPos = inputStr.indexOf( tag1.toLowerCase() );
        /* if toLowerCase() not found,find the string for
        toUpperCase()*/
        if ( startPos == -1 ) {
            startPos = inputStr.indexOf( tag1.toUpperCase() );
        }
        int endPos = inputStr.indexOf( tag2.toLowerCase() );
        /* if toLowerCase() not found,find the string for
        toUpperCase()*/
        if ( endPos == -1 ) {
            endPos = inputStr.indexOf( tag2.toUpperCase() );
        }
        if ( startPos != -1 && endPos != -1 ) {
            // afterEndPos skips the whole closing tag, so it is removed along with the block.
            int afterEndPos = endPos + tag2.length();
            rStr = "" + inputStr.substring( 0, startPos ) + inputStr.substring( afterEndPos );
        } else {
            rStr = inputStr;
        }
        return rStr;
    }
    /* method    : addScript
     *
     * purpose     : To insert a script before the closing head tag
     * i/p      : inputSTr - string which needs to be modified
     *                  strScript - which need to be added
     */
    public String addScript( String inputStr, String strScript ) {
        // Only "</HEAD" and "</head" are recognized, with the uppercase form checked first; the
        // script goes right before the first one found.
        int headEndPos = inputStr.indexOf( "</HEAD" );
        if ( headEndPos == -1 ) {
            headEndPos = inputStr.indexOf( "</head" );
        }
        String rStr = "";
        if ( headEndPos != -1 ) {
            rStr = "" + inputStr.substring( 0, headEndPos ) + strScript + inputStr.substring( headEndPos );
        } else {
            rStr = inputStr;
        }
        return rStr;
    }
    /* method    : formatCode
     *
     * purpose     : To change images path by dropping the separator before oma and oldiags path parts
     * i/p      : strWithImagePath
     */
    public String formatCode( String strWithImagePath ) {
        // Splits on "/" and rejoins, dropping the separator before any part starting with "oma" or
        // "oldiags", except "oma.css". For example, src="/oma/images/a.gif" becomes
        // src="oma/images/a.gif". Empty parts vanish, so "//" collapses to "/" and a leading "/"
        // is lost.
        StringTokenizer st = new StringTokenizer( strWithImagePath, "/" );
        // nextToken needs at least one non-slash character; empty input, or input made only of
        // slashes, throws NoSuchElementException.
        StringBuffer tmpString = new StringBuffer( st.nextToken() );
        while ( st.hasMoreTokens() ) {
            String tempStr = st.nextToken();
            if ( tempStr.startsWith( "oma" ) || tempStr.startsWith( "oldiags" ) ) {
                if ( tempStr.startsWith( "oma.css" ) ) {
                    tmpString.append( "/" );
                }
            } else {
                tmpString.append( "/" );
            }
            tmpString.append( tempStr );
        }
        return tmpString.toString();
    }
    }
