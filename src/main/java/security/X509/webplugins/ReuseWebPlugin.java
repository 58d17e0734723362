/*
 * Builds the XML for an admin-only certificate page: an OptionList of the actions offered and a
 * CertentryList of the entries that Certificates.display returns, with each entry escaped. When
 * Certificates.display throws IOException, the list falls back to a preset array of ten empty
 * slots.
 */
package security.X509.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import security.X509.common.Certificates;

public class ReuseWebPlugin extends OMADataAreaWebPlugin {
  
public int getRequiredUserRights() {
  return OMACSDef.OMA_USER_RIGHTS_ADMIN;
}

public String getXSLPath(){
  return getXSLDocPath("X509","web","Reuse.xsl");
}

public String getXMLStringFromWebPlugin(HttpServletRequest req) {
		  Certificates cert = new Certificates(); 
		  String[] certentry = new String[10];
		  String[] action;
		  String[] label;
  try{
  certentry = cert.display();		
  }catch(IOException e){}
  StringBuffer doc = new StringBuffer();
  // With two or more entries, Delete and Make Active are offered too; a count of 1 gives only the
  // three options csr, contents and export.
  if(cert.getEntryCount()>1){
    label = new String[]{"Certificate Signing Request(CSR)","Display Contents","Delete","Export Certificate in BASE64-encoded format","Make Active"};
    action = new String[]{"csr","contents","delete","export","active"};
  }
  else{
	  label = new String[]{"Certificate Signing Request(CSR)","Display Contents","Export Certificate in BASE64-encoded format"};
	    action = new String[]{"csr","contents","export"};  
  }
  doc.append("<OptionList>\n");
	  // label and action are parallel arrays, so label[i] is the text shown for the action named
	  // action[i].
	  for(int i=0;i<label.length;i++){
		  doc.append("<Option name=\""+action[i]+"\">").append(label[i]).append("</Option>\n");
	  }
  doc.append("</OptionList>\n");
  doc.append("<CertentryList>\n");
  for(int i=0;i<certentry.length;i++){
	  // Reserved XML characters in an entry are escaped before it goes inside the element.
	  String xmlvalue = OMACSUtil.getInstance().convertXMLReservedChars(certentry[i]);
	  doc.append("<Certentry>").append(xmlvalue).append("</Certentry>\n");
  }
  doc.append("</CertentryList>\n");
  
   
  return doc.toString();
}

/**
 * A null request works because getXMLStringFromWebPlugin never reads req.
 */
public static void main(String[] args){
  ReuseWebPlugin plugin = new ReuseWebPlugin();
  System.out.println(plugin.getXMLStringFromWebPlugin(null));
}

};
