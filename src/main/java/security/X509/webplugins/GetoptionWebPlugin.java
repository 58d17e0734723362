/*
 * Turns the choice made on the certificate options form into the URL of the page for that task.
 * The values gen, reuse, importroot, importchain and pkcs12 each map to one plugin, and the help
 * parameters are added after. Before routing, the session's alias attribute is reset to empty
 * text.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.webplugins.OMASubmitWebPlugin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetoptionWebPlugin extends OMASubmitWebPlugin {

    @Override
    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }

    @Override
    public String setDataFromForm(HttpServletRequest request) {

        HttpSession session = request.getSession(false);
        String osmessage = null;
        String option = null;
        option = request.getParameter("option");
        osmessage = null;

        // Without an existing session there is no alias to clear. getSession(false) does not
        // create a session.
        if (session != null) {

            try {
                // Any failure to set the attribute is only logged, and routing still goes ahead.
                session.setAttribute("alias","");
            }
            catch (Exception ex) {
                OMALogging.getInstance().write(1,"Exception in putvalue : " + ex.getMessage());
            }

        }

        // Each option is an exact, case-sensitive match. The first match in this chain decides the
        // page.
        if (option.compareTo("gen") == 0)
            // Generate a new certificate
            osmessage="./DataArea?plugin=security.X509.webplugins.GencertWebPlugin";
        else if (option.compareTo("reuse") == 0) 
            osmessage="./DataArea?plugin=security.X509.webplugins.ReuseWebPlugin";
        else if (option.compareTo("importroot") == 0)
            osmessage="./DataArea?plugin=security.X509.webplugins.CertimprootWebPlugin";
        else if (option.compareTo("importchain") == 0)
            osmessage="./DataArea?plugin=security.X509.webplugins.CertimportWebPlugin";
        else if (option.compareTo("pkcs12") == 0)
            osmessage="./DataArea?plugin=security.X509.webplugins.PKCS12ImportWebPlugin";
        osmessage += "&help=Certificate&app=oma";
        return osmessage;
    }

    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {

        return null;
    }
}
