/*
 * Handles the submission of the certificate-generation form. It gathers ten form fields and checks
 * keystore access and alias uniqueness. It then backs up the keystore, sets the generation
 * parameters and any chosen signing algorithm, creates the certificate, and calls deleteAliases
 * for the new alias. Each outcome chooses a redirect: MakeActiveWebPlugin on full success;
 * CertoptionWebPlugin after the keystore is restored or when it can't be accessed;
 * GencertWebPlugin with a status and the echoed fields for a duplicate alias or a failed creation.
 * Every path writes one command-log entry and appends the help parameters. run() separately
 * restarts the web server after a delay.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.registration.OMAWebServer;
import com.selnenia.oma.servlet.common.OMAWPUtil;
import com.selnenia.oma.webplugins.OMASubmitWebPlugin;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import security.X509.common.Certificates;

public class GenerateWebPlugin extends OMASubmitWebPlugin implements Runnable {

    /**
     * Convenient reference to the logging file.
     */
    private static final OMALogging log = OMALogging.getInstance();

    @Override
    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }

    @Override
    public String setDataFromForm(HttpServletRequest request) {

        String alias;
        String data = "";
        String keyalg;
        // The field positions are fixed: 0 alias, 1 key algorithm, 2 key size, 3 validity, 4
        // common name, 5 organization, 6 unit, 7 locality, 8 state, 9 country. setGenParameters
        // receives this array, and the redirect URLs below follow the same order.
        String [] formData = new String [10];
        String val = request.getParameter("generated");
        // Only the exact value "true" sets the service-restart flag on the request. This happens
        // before any keystore work.
        if ( val != null && val.compareTo("true") == 0 ) {
            OMAWPUtil omawp;
            omawp = new OMAWPUtil();
            omawp.setServiceRstFlag( request, "true");	
        }
        HttpSession session = request.getSession(false);
        
        alias = request.getParameter("alias");
        if (alias != null) {
            // The alias is converted from ISO-8859 to UTF-8 and lowercased. The duplicate check
            // and the stored certificate therefore both use the lowercase form.
            formData[0] = CharConverter.fixISO8859ToUtf8(alias);
            formData[0] = formData[0].toLowerCase();
        }
        keyalg = request.getParameter("keyalg");
        // A missing key algorithm defaults to RSA.
        if ( keyalg == null )
            formData[1] = "RSA";
        else
            formData[1] = keyalg;
        formData[2] = request.getParameter("keysize");
        formData[3] = request.getParameter("validity");
        formData[4] = request.getParameter("comname");
        formData[5] = request.getParameter("org");
        formData[6] = request.getParameter("orgunit");
        formData[7] = request.getParameter("locality");
        formData[8] = request.getParameter("state");
        formData[9] = request.getParameter("country");
        Certificates certificates = null;
        boolean success;
        int errorcode = 0;
        int cmdId = OMACSDef.OMA_CMDLOG_X509_GENERATE_SUCCESS;
        String message="";
        String detail = "";
        OMACSUtil inst = new OMACSUtil();
        // With no session, getSession(false) returns null and getAttribute throws. The empty catch
        // then leaves data as "", so the log entry still gets written without a user.
        try {
            data =(String) session.getAttribute("UserInfo");
        }
        catch (Exception ex) {
        }

        // Missing fields become "". URLEncoder.encode rejects null, and concatenation would
        // otherwise write the text "null" into the redirect URLs.
        for ( int i = 0; i < formData.length; i++ ) {
            if ( formData[i] == null )
                formData[i] = "";
        }

        certificates = new Certificates();
        success = certificates.checkKsAccess();
        if ( success == true ) {
            // A false result means the alias is not in the keystore yet. A true result goes to the
            // duplicate branch, which changes nothing.
            if (certificates.checkAlias(formData[0]) == false) {
                // first backup the files
                certificates.backupKeystore();
                certificates.setGenParameters( formData );
                String algo = request.getParameter("setSignAlgo");
                // A missing or empty setSignAlgo keeps the current signing algorithm. A chosen one
                // is set before createCertificate runs.
                if ( algo != null && ! algo.isEmpty() ) {
                    OMACSUtil.getInstance().setSigningAlgorithm( algo );
                }
                try {
                    success = certificates.createCertificate();
                    if ( success == true )
                    {
                        try {
                            // If deleteAliases returns false or throws, the keystore is restored
                            // and the user goes to CertoptionWebPlugin. That path logs
                            // MAKE_ACTIVE_FAILED but leaves errorcode at 0.
                            success = certificates.deleteAliases(formData[0]);
                            if ( success != true ) {
                                certificates.restoreBackedUpKeystore(); 
                                message="./DataArea?plugin=security.X509.webplugins.CertoptionWebPlugin";
                                log.write(1, "RstServiceWebPlugin." + "setDataFromForm" + ": deleteAliases failed ");
                                cmdId = OMACSDef.OMA_CMDLOG_X509_GENERATE_SUCCESS_MAKE_ACTIVE_FAILED;
                            }
                            else {
                                message="./DataArea?plugin=security.X509.webplugins.MakeActiveWebPlugin&mode=generate";
                                cmdId = OMACSDef.OMA_CMDLOG_X509_GENERATE_SUCCESS_MAKE_ACTIVE_SUCCESS;

                            }
                        }
                        catch (Exception ex) { // Some exception occurred in alias table
                            certificates.restoreBackedUpKeystore();
                            message="./DataArea?plugin=security.X509.webplugins.CertoptionWebPlugin";
                            log.write(1, "RstServiceWebPlugin." + "setDataFromForm" + ": keystore.db file exception " + ex.toString());
                            cmdId = OMACSDef.OMA_CMDLOG_X509_GENERATE_SUCCESS_MAKE_ACTIVE_FAILED;

                        }

                    }
                    else {
                        // When creation returns false, the keystore is restored and errorcode
                        // becomes 1. The user is sent back to the form with status=failed.
                        // Free-text fields are URL-encoded, while keyalg, keysize and validity are
                        // added as they are.
                        certificates.restoreBackedUpKeystore();
                        errorcode = 1;
                        cmdId = OMACSDef.OMA_CMDLOG_X509_GENERATE_FAILED;
                        try {
                            message="./DataArea?plugin=security.X509.webplugins.GencertWebPlugin&status=failed&aliasused="+ URLEncoder.encode(formData[0],"UTF-8")+ "&keyalg="+ formData[1]+ "&keysize="+ formData[2]+ "&validity="+ formData[3]+ "&comname="+ URLEncoder.encode(formData[4],"UTF-8")+ "&org="+ URLEncoder.encode(formData[5],"UTF-8")+ "&orgunit="+ URLEncoder.encode(formData[6],"UTF-8")+ "&locality="+ URLEncoder.encode(formData[7],"UTF-8")+ "&state="+ URLEncoder.encode(formData[8],"UTF-8")+ "&country="+ URLEncoder.encode(formData[9],"UTF-8");
                        }
                        catch ( Exception e ) {
                            // If encoding throws, the same URL is built from the raw field values.
                            message="./DataArea?plugin=security.X509.webplugins.GencertWebPlugin&status=failed&aliasused="+ formData[0]+ "&keyalg="+ formData[1]+ "&keysize="+ formData[2]+ "&validity="+ formData[3]+ "&comname="+ formData[4]+ "&org="+ formData[5]+ "&orgunit="+ formData[6]+ "&locality="+ formData[7]+ "&state="+ formData[8]+ "&country="+ formData[9];
                        }
                    }

                }
                catch (IOException e) {log.write(1,"Exception : "+e.getMessage());} catch (Exception e) {log.write(1,"Main Error : "+e.getMessage());}
                // This path, unlike the deleteAliases failure, logs with errorcode 1 and the
                // FAILED command id.
                if ( message.isEmpty() ) { // the creation threw: the keystore goes back to its backup
                    certificates.restoreBackedUpKeystore();
                    errorcode = 1;
                    cmdId = OMACSDef.OMA_CMDLOG_X509_GENERATE_FAILED;
                    message="./DataArea?plugin=security.X509.webplugins.CertoptionWebPlugin";
                }
            }
            else {
                try {
                    // Duplicate alias: the keystore is not backed up or touched. cmdId keeps its
                    // initial SUCCESS value and errorcode stays 0 for the log entry.
                    message="./DataArea?plugin=security.X509.webplugins.GencertWebPlugin&status=duplicate&aliasused="+ URLEncoder.encode(formData[0],"UTF-8")+ "&keyalg="+ formData[1]+ "&keysize="+ formData[2]+ "&validity="+ formData[3]+ "&comname="+ URLEncoder.encode(formData[4],"UTF-8")+ "&org="+ URLEncoder.encode(formData[5],"UTF-8")+ "&orgunit="+ URLEncoder.encode(formData[6],"UTF-8")+ "&locality="+ URLEncoder.encode(formData[7],"UTF-8")+ "&state="+ URLEncoder.encode(formData[8],"UTF-8")+ "&country="+ URLEncoder.encode(formData[9],"UTF-8");
                }
                catch (Exception e) {
                    message="./DataArea?plugin=security.X509.webplugins.GencertWebPlugin&status=duplicate&aliasused="+ formData[0]+ "&keyalg="+ formData[1]+ "&keysize="+ formData[2]+ "&validity="+ formData[3]+ "&comname="+ formData[4]+ "&org="+ formData[5]+ "&orgunit="+ formData[6]+ "&locality="+ formData[7]+ "&state="+ formData[8]+ "&country="+ formData[9];
                }
            }
        } else {
            // Without keystore access nothing is changed, and the option page opens with
            // rdonly=true.
            log.write(1, "RstServiceWebPlugin." + "setDataFromForm" + ": checkKsAccess failed ");
            errorcode = 1;
            cmdId = OMACSDef.OMA_CMDLOG_X509_GENERATE_FAILED;
            message="./DataArea?plugin=security.X509.webplugins.CertoptionWebPlugin&rdonly=true&mode=generate";
        }

        // The log detail is one Parameter element carrying the alias as it was processed above.
        detail = detail + "<Parameter name=\"certificate\" value=\""+ formData[0] + "\"/>";
        inst.appendToCmdLog (cmdId, data, "OMASERVER", detail, errorcode);
        // Every message assigned above already contains '?', so the help parameters are added with
        // '&'.
        message += "&help=Certificate&app=oma";

        return message;

    }	

    @Override
    public void run() {
        // Acts only on a thread named WebServerThread; on any other thread the method returns
        // immediately.
        if ( Thread.currentThread().getName().equalsIgnoreCase("WebServerThread") ) {

            log.write(8, 
                    "OMAWebServer.exit: Restarting OMAWebServer after a while.");

            //sleep for 8 seconds
            try {
                // Waits 8000 ms before restarting. An interrupt cuts the wait short, and the
                // restart still follows.
                Thread.sleep(8000);
            } catch (InterruptedException e) {
                // do nothing
            }
            log.write(8,
                    "OMAWebServer.exit: Restarting OMAWebServer now.");
            OMAWebServer.restart();
        }
    }

    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest serv) {

        // This plugin only handles form submissions, so it supplies no XML data.
        return null;

    }
}
