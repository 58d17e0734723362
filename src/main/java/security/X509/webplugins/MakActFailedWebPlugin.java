package security.X509.webplugins;

import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import javax.servlet.http.HttpServletRequest;

public class MakActFailedWebPlugin extends OMADataAreaWebPlugin {

    @Override
    public int getRequiredUserRights() {
        return 7;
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

        String str = "<MakeActiveFailed/>";

        return str;
    }  
    public static void main(String args[]) {
        MakActFailedWebPlugin mw = new MakActFailedWebPlugin();

        System.out.println(mw.getXMLStringFromWebPlugin(null));
    }
}
