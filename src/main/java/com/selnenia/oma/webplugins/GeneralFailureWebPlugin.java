/*
 * Builds the failure page XML: a Failure element holding the escaped reason parameter and a Caller
 * element naming the page stored in the session, rendered by failure.xsl under oma/web.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Implementation for the General Failure URI dispatching.
 */
public class GeneralFailureWebPlugin extends OMAWebPlugin
{
    public String getXSLPath()
    {
        return super.getXSLDocPath("oma", "web", "failure.xsl");
    }
    
    public int getRequiredUserRights()
    {
        return OMACSDef.OMA_USER_RIGHTS_ADMIN;
    }

    public String getXMLStringFromWebPlugin(HttpServletRequest request)
    {
        String xmlInfo = "";
        String reason = request.getParameter("reason");
        String caller = request.getParameter("caller");
        // The caller parameter's value is discarded; its presence only asks for the session's
        // prevPage, and a missing session or attribute leaves Caller empty.
        if (caller != null)
        {
            HttpSession session = request.getSession(false);
            if (session != null)
            {
                Object obj = session.getAttribute("prevPage");
                if (obj != null)
                {
                    // Ampersands become semicolons, so a prevPage of a?x=1&y=2 is reported as
                    // a?x=1;y=2.
                    caller = ((String)obj).replace('&', ';');
                }
                else
                {
                    caller = null;
                }
            }
            else
            {
                caller = null;
            }
        }
        xmlInfo += "<Failure reason=\"" + (reason == null ? "" : escapeXml(reason)) + "\" />";
        xmlInfo += "<Caller>" + (caller == null ? "" : escapeXml(caller)) + "</Caller>";
        return xmlInfo;
    }

    // Escapes request text before it is placed into the XML output
    private static String escapeXml(String value)
    {
        // Ampersand is replaced first so the entities added by the later replacements are not
        // escaped twice: a<b yields a&lt;b, not a&amp;lt;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
