/*
 * Builds the XML list of active HTTP sessions for the admin-only session management page, which is
 * rendered through SessionMgmt.xsl. Each session returned by OMASessionListener becomes a <user>
 * element. It carries the session's UserInfo attribute, a one-based counter, the creation time
 * formatted as "h:mm:ss a" in the plugin's locale, and a zero-based sessionKey that is the
 * session's position in that list. With no active sessions, an empty string is returned instead of
 * a sessionList element.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMASessionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** 
 *  Description: This class generates list of users for session management
 */
public class SessionMgmtWebPlugin extends OMADataAreaWebPlugin{

    public SessionMgmtWebPlugin() {
    }

    public String getXSLPath() {
        return getXSLDocPath("oma", "common", "SessionMgmt.xsl");
    }

    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }

    
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {
                 
        // The list is untyped, so each element is cast to HttpSession below.
        ArrayList validSessions = OMASessionListener.getActiveSessions();
        HttpSession session;
        StringBuffer str = new StringBuffer();
        StringBuffer xml = new StringBuffer(); 
        int count = validSessions.size();
                
        if(count > 0) {
            for(int i=0; i < count; ++i) {                
                session = (HttpSession) validSessions.get(i);
                OMALogging.getInstance().write(9, "Session id:" + session.getId());                
                OMALogging.getInstance().write(9, "OMAHttpServlet.USERINFOSTR:UserInfo");
                // locale is an inherited field, and the formatter is rebuilt for every session.
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a", locale );
                Date d = new Date(session.getCreationTime());
                // A session without UserInfo appends the text "null" as the user name, because
                // StringBuffer.append(String) writes null that way.
                str = str
			          .append("<user>\n")
			          .append("<userName>").append((String)session.getAttribute("UserInfo")).append("</userName>\n")
			          .append("<counter>" + (i+1) + "</counter>")
			          .append("<time>")
			          .append(sdf.format(d))
			          .append("</time>\n")
			          .append("<sessionKey>").append(i).append("</sessionKey>\n")
			          .append("</user>\n");                 
            }
            
            // The count attribute equals the number of <user> elements appended above.
            xml = xml.append("<sessionList count=\"")
    	        .append(count)
    	        .append("\">\n")
    	        .append(str)
    	        .append("</sessionList>\n");
            
        }else{
            xml = xml.append("");
        }
        return xml.toString();
    } 
}
