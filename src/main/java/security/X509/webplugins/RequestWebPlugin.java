/*
 * Produces the certificate signing request page data rendered by Request.xsl for the alias given
 * in the request. Certificates.generateCSR returns three strings: the request text, a file path
 * and a status. These are wrapped in a CertReq element as Request, Filepath and SMStatus.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import javax.servlet.http.HttpServletRequest;

import security.X509.common.Certificates;

public class RequestWebPlugin extends OMADataAreaWebPlugin {

    @Override
    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }

    /** 
     * @return xsl document path
     */
    @Override
    public String getXSLPath() {
        return getXSLDocPath("X509", "web", "Request.xsl");
    }
    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {

        String alias=null;
        Certificates c = new Certificates();
        alias = request.getParameter("alias");
        // generateCSR must return at least three elements, because indices 0 to 2 are read below.
        String msg[] = c.generateCSR(alias);
        StringBuffer output= new StringBuffer();
        OMACSUtil inst = OMACSUtil.getInstance();

        output.append("<CertReq>\n");
        output.append("<Request>"+msg[0]+"</Request>\n");
        // Of the three values, only the file path goes through XML escaping. The request text and
        // status are written as returned.
        output.append("<Filepath>"+inst.convertXMLReservedChars(msg[1])+"</Filepath>\n");
        output.append("<SMStatus>"+msg[2]+"</SMStatus>\n");
        output.append("</CertReq>\n");

        return output.toString();

    }
    public static void main(String args[]) {
        RequestWebPlugin pw = new RequestWebPlugin();

        System.out.println(pw.getXMLStringFromWebPlugin(null));
    }
}
