/*
 * Lets a browser applet log users in. GET writes an HTML page that hosts the applet and passes it
 * the domain list and OS type read from the "csda" data bridge, plus this servlet's escaped
 * request URI. POST reads URL, user, encrypted password and domain as UTF strings from the binary
 * body, decrypts the password and gets a rights mask through validUser. A zero mask answers a lone
 * false. Otherwise the session gets a new id and the rights and user data, the registration engine
 * is told, and the answer is true followed by the task page URL.
 */
package com.selnenia.oma.servlet.unsecure;

import com.selnenia.oma.common.DellEncrypt;
import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.InvalidRequestException;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.db.DataBridgeBroker;
import com.selnenia.oma.db.IOMADataBridge;
import com.selnenia.oma.registration.OMARegistrationEngine;
import com.selnenia.oma.registration.OMASessionEvent;
import com.selnenia.oma.servlet.common.OMAHttpServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet based login mechanism.
 */
public class AppletLogin extends OMAHttpServlet {

    public static String USER_KEY = "ServletLogin.user";

    /**
     * Show the login page.
     */

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();

        // An Expires date in the past marks the page as already stale, so browsers fetch it again
        // rather than reuse a cached copy.
        res.setHeader("Expires", "Tues, 01 Jan 1980 00:00:00 GMT");
        HttpSession sess = req.getSession(true);

        // login writes the whole page; the writer is closed only after it returns.
        login(out, req);
        out.close();
    }

    /**
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        int    iRet          = 0;
        String sRet        = "";
        long lRetTrue      = 0;
        String Domain         = null;
        String sEncryptedPwd  = null;
        String user = null;
        
        // readUTF expects each field as a two-byte length followed by modified UTF-8, in the order
        // URL, user, password, domain; a shorter body throws EOFException out of doPost.
        DataInputStream  dis = new DataInputStream(request.getInputStream());
        response.setContentType("application/octet-stream");
        // The reply is built in memory first so its exact byte count can be sent as Content-Length
        // before any output is written.
        ByteArrayOutputStream os  = new ByteArrayOutputStream();
        DataOutputStream      dos = new DataOutputStream(os);

        // The URL is read only to move past it in the stream; on success the variable is
        // overwritten with the task page address.
        String sURL = dis.readUTF();          // URL (ignored for now)
        user = dis.readUTF();            // Username
        sEncryptedPwd = dis.readUTF();        // passwod
        Domain = dis.readUTF();          // Domain


        String sDecryptedPassword = "";
        // An empty password skips decryption and stays empty.
        if (sEncryptedPwd.equals("")) {
            sDecryptedPassword = "";
        }  else {
            DellEncrypt dellEncrypt = new DellEncrypt();
            // the applet sends each byte of the encrypted password as one character
            byte [] bytArOut = dellEncrypt.DellDecryptEx(sEncryptedPwd.getBytes(StandardCharsets.ISO_8859_1));
            // new String(byte[]) decodes with the platform default charset.
            sDecryptedPassword = new String(bytArOut);
        }

        // Any exception inside validUser is only logged, leaving its reply string empty, so a
        // bridge failure and refused credentials both go through the same mask check.
        iRet = validUser(user, sDecryptedPassword, Domain);

        if (iRet == 0) {
          // On failure the reply is a single boolean with no URL after it.
          dos.writeBoolean (false);
        }  else {
          // A null user becomes an empty name, so the session attribute, the preferences and the
          // event never get null.
          String sUsername        = user == null ? "" : user;
          String sUserDomainGroup = null;

          if (sUserDomainGroup != null && !sUserDomainGroup.equals("")) {
            sUsername = sUserDomainGroup + "/" + sUsername;


          }


          // The raw mask is translated two ways, and both results are stored on the session under
          // separate keys.
          int iUserRights     = OMAWPUtil.getMappedUserRights(iRet);
          int iUserTrueRights = OMAWPUtil.getTrueUserRights(iRet);

          // get or create the session, under a new id

          HttpSession newSession = request.getSession(true);
          // changeSessionId gives the session found or created above a new id and keeps its
          // attributes, so the id issued before the credentials were checked is not the one that
          // carries the rights.
          request.changeSessionId();
          // SecureSessionFilter keeps the session to this TLS session, as after LoginServlet
          newSession.setAttribute("ssl_session_id", request.getAttribute("javax.servlet.request.ssl_session_id"));

          // Request Rights and other info need for the application

          newSession.setAttribute("UserRights"    , new Integer(iUserRights));
          newSession.setAttribute("UserTrueRights", new Integer(iUserTrueRights));
          newSession.setAttribute("UserInfo",       sUsername);
          newSession.setAttribute("contextHelpname", "login.html");
          newSession.setAttribute("Preferences", new OMAUserPreferences(sUsername));

          // Notify the registration engine that a user has logged in

          OMASessionEvent evt         =  new OMASessionEvent(
                                          sUsername,
                                          (Integer)newSession.getAttribute("UserRights"),
                                          newSession.getId());


          // The event is built after the id change, so the engine is given the new session id.
          OMARegistrationEngine.getInstance().notifyUserLoggedIn(evt);

          dos.writeBoolean (true);
          sURL = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + "/" + OMAWPUtil.currentVID(newSession) + "/omatasks.html";

          // writeUTF throws UTFDataFormatException if the encoded URL exceeds 65535 bytes.
          dos.writeUTF (sURL);
        }

        // flush pushes anything the DataOutputStream still holds into the byte array before it is
        // copied.
        dos.flush();
        byte [] bArray = os.toByteArray();
        response.setContentLength (bArray.length);
        ServletOutputStream os2 = response.getOutputStream();
        os2.write (bArray);
        os2.close();

    }


    /**
     * Fetches the domain list and shows the login page hosting the login
     * applet.
     */

    public void login(PrintWriter out, HttpServletRequest req) throws IOException {
        HttpSession session = req.getSession(true);
        String sXML = "";

        String sEMP = "AppletLogin";
        String sMask = "1";
        String sRet  = "";
        String sRet1 = "";

        String domainXML = "";

        try {
            // If the bridge cannot be reached or rejects the command, the error is only logged and
            // domainXML stays empty, yet the page is still rendered.
            IOMADataBridge odb = DataBridgeBroker.getInstance().getDataBridge("csda");

            try {
                String[] sendStrs =
                {
                    "omacmd=getdomainlist",
                    "omausrmask=" + sMask,
                    "omausrinfo=" + sEMP };
                domainXML = odb.sendCmd(sendStrs);
                OMALogging.getInstance().write(9, "sXML :" + domainXML);

            } catch (InvalidRequestException e) {
                OMALogging.getInstance().write(1, "InvalidRequestException:  " + e);
            }
        } catch (InitializationException e1) {
            OMALogging.getInstance().write(1, "Initialization Exception");
        }


        OMACSUtil ocsu = new OMACSUtil();

        // Both values come from the same reply; with an empty reply they fall back to whatever the
        // OMACSUtil parsers return for missing elements.
        String domainList = ocsu.getAstrFromXML(domainXML, "DomainList");
        int iOSType = ocsu.getIntFromXML(domainXML, "OSType");
        // Render the page

        

        out.println("<html>");
        out.println("<head>");
        out.println("<title>Login</title>");
        out.println("<LINK TITLE=\"Contemporary\" HREF=\"/oma/docs/oma.css\" REL=\"StyleSheet\">");
        out.println("</head>");
        out.println("<body>");
        out.println("<center>");

        out.println("<table cellspacing=\"0\" cellpadding=\"2\" width=\"225\">");
        out.println("<tr>");
        out.println("<td class=\"data-area-title\">");
        out.println("<p>");
        out.println("<br> Log in </p>");
        out.println("</td>");
        out.println("</tr>");
        out.println("</table>");

        out.println("<font face=\"arial\" size=\"1\" color=\"#000000\" <b class=\"headwt\">");
        out.println("Type in Username and Password, then click OK.");
        out.println("<br><br></font>");

        out.println("<applet width=250 height=120");
        out.println("   name=\"LoginApplet\"");
        out.println("   codebase=\"/oma/Applet/\"");
        out.println("   code=\"LoginApplet\">");
        // The applet posts back to the URI that served this page, escaped so quotes or angle
        // brackets cannot end the attribute.
        out.println("<param name=\"servlet\" value=\"" + escapeAttribute(req.getRequestURI()) + "\">");

        out.println("<param name=\"OSType\" value=\"" + iOSType + "\">");
        out.println("<param name=\"domainList\" value=\"" + domainList + "\">");
        out.println("</applet>");
        out.println("</center></body></html>");

    }


     /**
      * Sends a getuserrights command carrying domain, user and password, each null turned into an
      * empty string, and returns the UserRightsMask read from the reply; doPost treats 0 as a
      * refused login.
      */
     public int validUser( String User,  String Password, String Domain) {

        int iRetMask = 0;
        long lRetMask = 0;
        int iRet = 0;
        String sRetOld = "";
        String sRetRights    = "";
        String sRet = "";
        String sEMP = "AppletLogin";
        String sMask = "1";

        try {
            IOMADataBridge odb = DataBridgeBroker.getInstance().getDataBridge("csda");

            try {
                String[] sendStrs =
                {
                    "omacmd=getuserrights",
                    "domain=" + ((Domain == null) ? "" : Domain),
                    "user=" + ((User == null) ? "" : User),
                    "password=" + ((Password == null) ? "" : Password),
                    "omausrmask=" + sMask,
                    "omausrinfo=" + sEMP };

                // The reply is appended to an empty string, so sRet stays empty when sendCmd
                // throws.
                sRet += odb.sendCmd(sendStrs);
                OMALogging.getInstance().write(9, "sXML :" + sRet);

            } catch (InvalidRequestException e) {
                    OMALogging.getInstance().write(1, "InvalidRequestException:  " + e);
            }
        } catch (InitializationException e1) {
                OMALogging.getInstance().write(1, "Initialization Exception");
        }
        OMACSUtil csu = new OMACSUtil();
        iRet      = csu.getIntFromXML(sRet, "UserRightsMask");

        return iRet;
    }

     /**
      * Adds nothing beyond the inherited destroy.
      */
     public void destroy(){
        super.destroy();
    }

    /**
     * Replaces the five HTML special characters with entities so the value can sit inside a
     * double-quoted attribute; null gives "". Example: a"b<c becomes a&quot;b&lt;c.
     */
    private static String escapeAttribute(String value) {
        if (value == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
