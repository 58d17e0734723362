/*
 * Carries out the action chosen for an existing certificate alias. The option parameter names the
 * alias, and subreq names the action. active, csr and contents open the matching plugin page with
 * the URL-encoded alias. delete removes the entry unless it is the only one, and writes a
 * command-log entry. export writes the certificate file and redirects to DownloadServlet for it. A
 * missing option goes to a failure page saying the keystore has no certificate.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.webplugins.OMASubmitWebPlugin;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import security.X509.common.Certificates;

public class ReqoptionWebPlugin extends OMASubmitWebPlugin {

    @Override
    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }
    @Override
    public String setDataFromForm(HttpServletRequest request) {

        String option = null;
        String subreq = null;
        String osmessage = "";
        String status="";
        String alias = null;
        String [] msg = new String[2];
        Certificates c = null;
        option=request.getParameter("option");
        subreq=request.getParameter("subreq");

        // To avoid passing special characters in the URL
        try {
            // The alias is encoded before the null check. For a null option, URLEncoder.encode
            // throws, the catch sets alias to null, and the branch below handles the missing
            // option.
            alias = URLEncoder.encode(option, "UTF-8");
        }
        catch ( Exception e ) {
            alias = option;
        }

        if (option == null)
            osmessage="./DataArea?plugin=security.X509.webplugins.CertremfailureWebPlugin&failure="+ "There is no certificate in your keystore.db ." ; 
        else   {
            // The subreq values are checked one after another, but at most one can match, so only
            // one page is chosen.
            if((subreq.compareTo("active"))==0)
                osmessage="./DataArea?plugin=security.X509.webplugins.MakeActiveWebPlugin&alias=" + alias;
            if((subreq.compareTo("csr"))==0)
                osmessage="./DataArea?plugin=security.X509.webplugins.RequestWebPlugin&alias=" + alias;
            if((subreq.compareTo("contents"))==0)
                osmessage="./DataArea?plugin=security.X509.webplugins.DisplayWebPlugin&alias=" + alias;

            if((subreq.compareTo("delete"))==0)
            {
                c =  new Certificates();
                c.setAlias ( option );	
                // A keystore with exactly one entry refuses any delete. The failure reason is
                // "lastentry" when that entry is this alias and "noalias" otherwise, and no
                // command-log entry is written.
                if (c.getEntryCount() == 1) {
                    if ( c.checkAlias ( option ) == true )
                        osmessage="./DataArea?plugin=security.X509.webplugins.CertremfailureWebPlugin&failure="+ "lastentry"+ "&alias=" + option ;
                    else
                        osmessage="./DataArea?plugin=security.X509.webplugins.CertremfailureWebPlugin&failure="+ "noalias"+ "&alias=" + option ;
                } else {
                    int detcode = 0;
                    String uinfo="";
                    String detail = "";
                    int cmdId = OMACSDef.OMA_CMDLOG_X509_DELETE_SUCCESS;
                    // removeAliasEntry works on the alias given to setAlias above. Success returns
                    // to the reuse page. Failure goes to the noalias page with detcode 1 and the
                    // DELETE_FAILED id.
                    if ( c.removeAliasEntry ( ) == true )
                        osmessage="./DataArea?plugin=security.X509.webplugins.ReuseWebPlugin";
                    else {
                        detcode = 1;
                        cmdId = OMACSDef.OMA_CMDLOG_X509_DELETE_FAILED;
                        osmessage="./DataArea?plugin=security.X509.webplugins.CertremfailureWebPlugin&failure="+ "noalias"+ "&alias=" + option ;
                    }
                    OMACSUtil inst = new OMACSUtil();
                    HttpSession session = null;
                    session = request.getSession(false);
                    // Without a session, or if reading UserInfo fails, uinfo stays "" and the log
                    // entry is still written.
                    if (session != null)
                    {
                        try {
                            uinfo=(String) session.getAttribute("UserInfo");
                        }
                        catch (Exception ex) {
                        }

                    }  					

                    detail = detail + "<Parameter name=\"certificate\" value=\""+ option + "\"/>";
                    inst.appendToCmdLog (cmdId, uinfo, "OMASERVER", detail, detcode);
                }
            }

            if((subreq.compareTo("export"))==0)  {
                c = new Certificates();
                c.setAlias ( option );	
                // exportCertificateFile writes the file for the alias, and getFilename gives the
                // name that is passed to DownloadServlet.
                msg[0] = c.getFilename ( c.exportCertificateFile( ) );
                String tmp_filename="";
                try {
                    // The file name is URL-encoded for the query string. If encoding throws, it is
                    // used as it is.
                    tmp_filename = URLEncoder.encode(msg[0], "UTF-8");
                }
                catch ( Exception e ) {
                    tmp_filename = msg[0];
                }

                osmessage = "./DownloadServlet?file=" + tmp_filename;
            }
        }
        osmessage += "&help=Certificate&app=oma";
        return osmessage;
    }

    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {

        return null;
    }
}
