/*
 * Saves per-program message flags from a form. Every request parameter except url, pageName,
 * pageCode, caller and plugin is stored through OMADiscovery.setMessageFlag under the session's
 * current program. A url parameter, when present, replaces the default OverallHealth return page.
 * The program name stays "omsa" only when there is no session.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMADiscovery;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetMsgWebPlugin extends OMASubmitWebPlugin {
    public int getRequiredUserRights() {
        return OMACSDef.OMA_USER_RIGHTS_USER;
    }

    public String setDataFromForm(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        String ProgramName = "omsa";
        String returnpage = "./DataArea?plugin=com.selnenia.oma.webplugins.OverallHealthWebPlugin&component=System&root=true&display=true";
        if(session != null) {
            // getValue is the older name for getAttribute. A session without CurrentProgram makes
            // ProgramName null, and that null is passed to setMessageFlag.
            ProgramName  = (String)session.getValue("CurrentProgram");
        }
        OMADiscovery omaDisc = new OMADiscovery();        
        
        Enumeration keys = req.getParameterNames();
        while(keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Names are matched ignoring case, so "URL" also sets the return page. getParameter
            // takes only the first value of a repeated parameter.
            if(key.equalsIgnoreCase("url")) {
                returnpage = req.getParameter(key);
            } else if(key.equalsIgnoreCase("pageName") ||
                      key.equalsIgnoreCase("pageCode") ||
                      key.equalsIgnoreCase("caller") ||
                      key.equalsIgnoreCase("plugin")) {
                continue;
            } else {
                // Each remaining parameter name is used directly as the flag name. Example:
                // showWarn=1 calls setMessageFlag(program, "showWarn", "1").
                String flagValue = req.getParameter(key);
                if(flagValue != null) {
                    omaDisc.setMessageFlag(ProgramName, key, flagValue);
                }
            }
        }
        
        return returnpage;
    }

    public String getXMLStringFromWebPlugin(HttpServletRequest req) {
        return null;
    }

}
