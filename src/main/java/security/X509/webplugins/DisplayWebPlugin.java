/*
 * Renders one keystore entry for Display.xsl. It loads the details of the entry named by the alias
 * parameter through Certificates and writes a CertEntry element holding the alias, creation date,
 * provider and one CertChainElement per certificate in the chain. The Certificates calls run in
 * order: setAlias, then loadCertParaforDisplay, then getCount, and the public fields are read only
 * after loading. The replace helper escapes the key-usage text before it goes into the XML.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import javax.servlet.http.HttpServletRequest;

import security.X509.common.Certificates;

public class DisplayWebPlugin extends OMADataAreaWebPlugin
{

   public int getRequiredUserRights()
   {
      return OMACSDef.OMA_USER_RIGHTS_ADMIN;
   }

   public String getXSLPath()
   {
      return getXSLDocPath( "X509", "web", "Display.xsl" );
   }

  /**
   * Replaces every occurrence of repl in text with the value of with. A null text or null repl
   * returns text unchanged, and a null with counts as empty. Example: replace("a<b<c", "<",
   * "&lt;") finds index 1 and gives a&lt;b<c, then resumes at 5, finds index 6 and ends with
   * a&lt;b&lt;c.
   */
  public String replace(String text, String repl, String with) {
  	if (text == null) {
            return text;
        }
        
        if (repl == null) {
            return text;
        }
        
        if (with == null) {
            with = "";  
        }
       int index;
       String begtxt,endtxt;
       index = text.indexOf(repl);
       while (index != -1) {
            begtxt = text.substring(0, index);
            endtxt = text.substring(index + repl.length());
            text = begtxt + with + endtxt;
            // Resuming at index plus with.length() skips the inserted text, so a replacement that
            // contains repl, such as replacing a with aa, is not matched again and does not loop
            // forever.
            index = text.indexOf(repl, index + with.length());
        }
        return text;
  }
  
  public String getXMLStringFromWebPlugin( HttpServletRequest request )
   {
       
       String configparam = request.getParameter("alias");
       int i = 0;
       
       OMACSUtil omacsutil = OMACSUtil.getInstance();
       Certificates certificates = new Certificates();
	    certificates.setAlias(configparam);	    
	    certificates.loadCertParaforDisplay();	    
	    
	    int certCount = certificates.getCount();	
	      	
	    String aliasdisp = null;
	    String dateofcreation = null;
 	    String certprovider = null;
 	    // These arrays sized by certCount are replaced below by the Certificates fields
 	    // themselves, so the loop relies on each of those fields holding at least certCount
 	    // entries.
 	    String[] certtype = new String[certCount];
 	    String[] version =  new String[certCount];
	    String[] valid = new String[certCount];
	    String[] subject = new String[certCount];
	    String[] issuer = new String[certCount];
	    String[] fromdate = new String[certCount];
	    String[] todate = new String[certCount];
	    String[] serialnum = new String[certCount];
	    String[] publickey = new String[certCount];
	    String[] publickeyalg = new String[certCount];
	    String[] usuagekey = new String[certCount];
	    String[] signature  = new String[certCount];
	    String[] signaturealgoname = new String[certCount];
	    String[] signaturealgooid = new String[certCount];	    
	    String[] signaturealgoparm = new String[certCount];
	    String[] tbscertificate = new String[certCount];
	    String[] basicconstraints = new String[certCount];
	    String[] subunid = new String[certCount];
	    String[] isuerunid = new String[certCount];
	    String[] md5fingerPrint = new String[certCount];
	    String[] sha1fingerPrint = new String[certCount];
	    String[] encodedcert =  new String[certCount];
	    String detkeyusage = null;
	        
	    StringBuffer sb = new StringBuffer(); 
        // The count attribute repeats certCount, which also bounds the chain loop.
        sb.append("<CertEntry count=\"").append(certCount).append("\"").append(">\n");      
	    aliasdisp = certificates.aliasdisp;
	    dateofcreation = certificates.dateOfCreation;
	    certprovider = certificates.certProvider;
	    certtype = certificates.certificateType;
	    version = certificates.version;
	    valid = certificates.valid;
	    subject = certificates.subject;
	    issuer = certificates.issuer;
	    fromdate = certificates.validFrom;
	    todate = certificates.validTo;
	    serialnum = certificates.serialNo;
	    publickey = certificates.publicKey;
	    publickeyalg = certificates.publicKeyAlg;
	    usuagekey = certificates.usuageKey;
	    signature = certificates.signature;
	    signaturealgoname = certificates.sigAlgName;
	    signaturealgooid = certificates.sigAlgOid;
	    signaturealgoparm = certificates.sigAlgPara;
	    tbscertificate = certificates.tbsCert;
	    basicconstraints = certificates.basicConstraints;
	    subunid = certificates.subUnid;
	    isuerunid = certificates.issuerUnid;
	    md5fingerPrint = certificates.md5FingerPrints;
	    sha1fingerPrint = certificates.sha1FingerPrints;
	    encodedcert = certificates.encodedCert;
	    // Only alias, subject and issuer go through convertXMLReservedChars; key usage gets its
	    // own replacement of <, and the other fields are appended as they are.
	    sb.append("<Alias>").append(omacsutil.convertXMLReservedChars(aliasdisp)).append("</Alias>\n");
	    sb.append("<CreationDate>").append(dateofcreation).append("</CreationDate>\n");
	    sb.append("<Provider>").append(certprovider).append("</Provider>\n");
	    // i is the position in the chain; it is written as the index attribute and picks the same
	    // slot from every field array.
	    for(i = 0;i<certCount;i++)
	    {
	    	sb.append("<CertChainElement index=\"").append(i).append("\"").append(">\n");
	    	sb.append("<Type>").append(certtype[i]).append("</Type>\n");
	    	sb.append("<Version>").append(version[i]).append("</Version>\n");
	    	sb.append("<Valid>").append(valid[i]).append("</Valid>\n");
	    	sb.append("<Subject>").append(omacsutil.convertXMLReservedChars(subject[i])).append("</Subject>\n");
	    	sb.append("<Issuer>").append(omacsutil.convertXMLReservedChars(issuer[i])).append("</Issuer>\n");
	    	sb.append("<ValidFrom>").append(fromdate[i]).append("</ValidFrom>\n");
	    	sb.append("<ValidTo>").append(todate[i]).append("</ValidTo>\n");
	    	sb.append("<SerialNumber>").append(serialnum[i]).append("</SerialNumber>\n");
	    	sb.append("<PublicKey>").append(publickey[i]).append("</PublicKey>\n");
	    	sb.append("<PublicKeyAlg>").append(publickeyalg[i]).append("</PublicKeyAlg>\n");
	    	detkeyusage = usuagekey[i];
	    	// Only < is rewritten, to &lt;; every other character of the key-usage text is kept.
	    	detkeyusage = replace(detkeyusage, "<", "&lt;");
	    	sb.append("<KeyUsage>").append(detkeyusage).append("</KeyUsage>\n");
	    	sb.append("<Signature>").append(signature[i]).append("</Signature>\n");
	    	sb.append("<SigAlgName>").append(signaturealgoname[i]).append("</SigAlgName>\n");
	    	sb.append("<SigAlgOID>").append(signaturealgooid[i]).append("</SigAlgOID>\n");
	    	sb.append("<SigAlgPara>").append(signaturealgoparm[i]).append("</SigAlgPara>\n");
	    	sb.append("<TBSCert>").append(tbscertificate[i]).append("</TBSCert>\n");   
	    	sb.append("<BasicConstraints>").append(basicconstraints[i]).append("</BasicConstraints>\n");
	    	sb.append("<SubUNID>").append(subunid[i]).append("</SubUNID>\n");
	    	sb.append("<IssuerUNID>").append(isuerunid[i]).append("</IssuerUNID>\n");
	    	sb.append("<MD5FingerPrints>").append(md5fingerPrint[i]).append("</MD5FingerPrints>\n");
	    	sb.append("<SHA1FingerPrints>").append(sha1fingerPrint[i]).append("</SHA1FingerPrints>\n");
	    	sb.append("<EncodedCert>").append(encodedcert[i]).append("</EncodedCert>\n");
	    	sb.append("</CertChainElement>\n");	   
		}
		sb.append("</CertEntry>\n");
        return sb.toString();
         
   }
   
   // Test method
   public static void main( String[] args )
   {
      DisplayWebPlugin plugin = new DisplayWebPlugin();
      System.out.println( plugin.getXMLStringFromWebPlugin(null) );
   }
}
