/*
 * Builds the data for the Makeactv.xsl page shown after a certificate is generated or chosen.
 * GenerateWebPlugin and ReqoptionWebPlugin redirect here. When a mode parameter is present, the
 * element carries the escaped mode, the parent directory of the web server's temp path, the
 * product name and the OS type. Without a mode it is an empty MakeActive element.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import security.X509.common.OSClass;

public class MakeActiveWebPlugin extends OMADataAreaWebPlugin{

    @Override
    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }
    /** 
     * @return xsl document path
     */
    @Override
    public String getXSLPath() {
        return getXSLDocPath("X509", "web", "Makeactv.xsl");
    }
    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        String program = null;
        String mode = null;
        String str;
        OMACSUtil inst = null;
        int start=0;
        int end=0;


        program = (String)session.getAttribute("CurrentProgram");

        mode = request.getParameter("mode");
        inst = new OMACSUtil();
        OSClass osclass = new OSClass();
        String configFile = inst.getWebServerTempDirPath();

        // Finds the last path separator, trying '/' first and then '\'. For "C:\web\tmp" the last
        // '\' is at index 6, so substring(0, 6) gives "C:\web". If the path is null the exception
        // is caught and end stays 0.
        try{
            if((end=configFile.lastIndexOf("/"))==-1){
                end=configFile.lastIndexOf("\\");
            }
        }
        catch (NullPointerException ex) {
            // do nothing
        }
        // The extra attributes are written only when mode was supplied. Only mode goes through
        // xmlEscape.
        if (mode != null){
            str = "<MakeActive mode=\"" + CharConverter.xmlEscape(mode) + "\""+" path=\""+configFile.substring(start,end)+"\""+" prodname=\""+inst.getProductName()+"\""+" os=\""+osclass.getSystemType()+"\""+"/>";
        }
        else 
            str = "<MakeActive />";

        return str;

    }
    public static void main(String args[]) {
        MakeActiveWebPlugin m = new MakeActiveWebPlugin();

        System.out.println(m.getXMLStringFromWebPlugin(null));
    }
}
