/*
 * Supplies a fixed, empty MakeActiveFailed element as the data for the mactfail.xsl page, which
 * needs admin rights.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import javax.servlet.http.HttpServletRequest;

public class MakActFailedWebPlugin extends OMADataAreaWebPlugin {

    @Override
    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }
    /** 
     * @return xsl document path
     */
    @Override
    public String getXSLPath() {
        return getXSLDocPath("X509", "web", "mactfail.xsl");
    }
    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {

        // The request is never read, so every call returns the same element.
        return "<MakeActiveFailed/>";
    }  
    /**
     * Because the request is unused, passing null here is fine.
     */
    public static void main(String args[]) {
        MakActFailedWebPlugin mw = new MakActFailedWebPlugin();

        System.out.println(mw.getXMLStringFromWebPlugin(null));
    }
}
