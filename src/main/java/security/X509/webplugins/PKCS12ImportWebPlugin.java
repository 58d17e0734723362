/*
 * Backs the PKCS12 import page that PKCS12import.xsl renders for admin users. Producing the page
 * data calls Certificates.display() and ignores any IOException. The data returned is always the
 * empty string, whatever display does.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import security.X509.common.Certificates;

public class PKCS12ImportWebPlugin extends OMADataAreaWebPlugin {


    /**
     * @return xsl document path
     */
    @Override
    public String getXSLPath() {
        return getXSLDocPath("X509", "web", "PKCS12import.xsl");
    }    

    @Override
    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }

    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {


        // A new Certificates is made on every request, and the request itself is not read.
        Certificates c = new Certificates();
        try {
            c.display ( );
        } catch ( IOException e ) {}

        return "";
    }

    /**
     * Builds a plugin instance and calls only setWebPlugin on it.
     */
    public static void unitTest(String args[]) {

        PKCS12ImportWebPlugin p = new PKCS12ImportWebPlugin ( );
        p.setWebPlugin();
    }


}
