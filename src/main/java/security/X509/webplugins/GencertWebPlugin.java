/*
 * Builds the XML data that Generate.xsl renders as the certificate-generation form. The form opens
 * in one of two ways. When a status parameter is present, as on the redirect from
 * GenerateWebPlugin after a duplicate alias or a failed creation, the submitted field values are
 * read back and sent as escaped attributes so the form can be refilled. Otherwise only the current
 * alias from Certificates is offered. In both cases the document also carries the key-pair
 * algorithm, the current and supported signing algorithms, and every entry of country_codes.ini.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.Inimodifier;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import security.X509.common.Certificates;

public class GencertWebPlugin extends OMADataAreaWebPlugin {

    @Override
    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }

    /** 
     * @return xsl document path
     */
    @Override
    public String getXSLPath() {
        return getXSLDocPath("X509", "web", "Generate.xsl");
    }

    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest req) {
        String pval = null;
        // dup and failure act as boolean flags. Both stay 0 when status is absent or holds any
        // other value, and in that case the plain form below is chosen.
        int dup = 0;
        int failure = 0;
        String aliasused = null;
        String keyalg = null;
        String keysize = null;
        String validity = null;
        String comname = null;
        String org = null;
        String orgunit = null;
        String city = null;
        String state = null;
        String country = null;
        OMACSUtil inst = new OMACSUtil();
        Certificates c = new Certificates();
        String tmp = null;
        String cc = null;

        pval = req.getParameter("status");
        if (pval != null) {
            // compareTo returning 0 is an exact, case-sensitive match. A status other than
            // "duplicate" or "failed" still reads the fields below, but with neither flag set
            // those values are never written out.
            if (pval.compareTo("duplicate") == 0)
                dup = 1;
            if (pval.compareTo("failed") == 0)
                failure = 1;
            aliasused = req.getParameter("aliasused");
            keyalg = req.getParameter("keyalg");
            keysize = req.getParameter("keysize");
            validity = req.getParameter("validity");
            comname = req.getParameter("comname");
            org = req.getParameter("org");
            orgunit = req.getParameter("orgunit");
            city = req.getParameter("locality");
            state = req.getParameter("state");
            country = req.getParameter("country");
        }

        // Get a list of the country codes from the country_codes.ini file
        String cc_filepath = OMACSUtil.getInstance().getOMAPrivateIniPath();
        // Keeps the directory part of the private ini path and adds the country file name. For
        // example, "/x/y/private.ini" gives "/x/y" and then "/x/y/country_codes.ini". The path is
        // expected to contain a '/'.
        tmp = cc_filepath.substring(0,cc_filepath.lastIndexOf("/"));
        tmp += "/country_codes.ini";
        Inimodifier cc_table = new Inimodifier(tmp);
        // The table maps each country code, used later as the value attribute, to the text shown
        // for it. Hashtable enumeration order is unspecified, so the countries are not listed in
        // any sorted order.
        Hashtable countries = cc_table.storeContent();
        Enumeration keys = countries.keys();
        
        // Only one key-pair algorithm is offered, so the array has a single entry.
        String[] keypair = new String[1];
        
        keypair[0] = "RSA (Rivest Shamir Adelman)";
        StringBuffer output = new StringBuffer();
        // First visit: the current alias is lowercased, which matches the lowercasing
        // GenerateWebPlugin applies to submitted aliases, and then escaped for the attribute.
        if (dup == 0 && failure == 0)
            output.append("<Generator currentalias=\""+ OMACSUtil.getInstance().convertXMLReservedChars(c.dispAliasName().toLowerCase()) + "\">\n");
        else {
            String temp="";
            if (dup != 0)
                temp="duplicate";
            else temp="failed";
            // String.valueOf turns a null keyalg, keysize or validity into the text "null" before
            // escaping. The other fields are passed to the escaper as they came from the request.
            output.append("<Generator status=\"" + temp + "\" aliasused=\""+ OMACSUtil.getInstance().convertXMLReservedChars(aliasused) + "\"" + " keyalg=\""+ OMACSUtil.getInstance().convertXMLReservedChars(String.valueOf(keyalg)) + "\"" + " keysize=\""+ OMACSUtil.getInstance().convertXMLReservedChars(String.valueOf(keysize)) + "\"" + " validity=\""+ OMACSUtil.getInstance().convertXMLReservedChars(String.valueOf(validity)) + "\"" + " comname=\""+ OMACSUtil.getInstance().convertXMLReservedChars(comname) + "\"" + " org=\""+ OMACSUtil.getInstance().convertXMLReservedChars(org) + "\"" + " orgunit=\""+ OMACSUtil.getInstance().convertXMLReservedChars(orgunit) + "\"" + " locality=\""+ OMACSUtil.getInstance().convertXMLReservedChars(city) + "\"" + " state=\""+ OMACSUtil.getInstance().convertXMLReservedChars(state) + "\"" + " country=\""+ OMACSUtil.getInstance().convertXMLReservedChars(country) + "\"" + " >\n");
        }

        output.append("<KeyAlg>\n");
        output.append("<Keypair>"+keypair[0]+"</Keypair>\n");
        output.append("</KeyAlg>\n");
        output.append("<setSignAlgo>");
        // The current signing algorithm and the supported list are both inserted as plain text.
        // The list comes from the separate OMACSUtil instance created above, not from
        // getInstance().
        String signing_alg = OMACSUtil.getInstance().getSigningAlgorithm ( false );
        output.append(signing_alg);
        output.append("</setSignAlgo>\n");
        String supported_signing_algs = inst.getSupportedSigningAlgorithms();
        output.append("<supportSignAlgo>");
        output.append(supported_signing_algs);
        output.append("</supportSignAlgo>\n");
        
        output.append("<CountryGroup>\n");
        // Each table entry becomes one Country element, with the code as its value attribute and
        // the table text as its content.
        while( keys.hasMoreElements() ) {
            cc = (String)keys.nextElement();
            tmp = (String)countries.get(cc);
            output.append("<Country value=\"" + cc + "\">" + tmp + "</Country>\n");
        }
        output.append("</CountryGroup>\n");
        
        output.append("</Generator>\n");

        return output.toString();

    }    
    public static void main(String args[]) {

        GencertWebPlugin gw = new GencertWebPlugin();
        System.out.println(gw.getXMLStringFromWebPlugin(null));
    }
}
