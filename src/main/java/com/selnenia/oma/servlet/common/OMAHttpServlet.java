/*
 * Servlet helper methods that pick a locale and charset for each response, render web plugin
 * output through XSL, and run user login and logout. Locale and charset come from the
 * Accept-Language header, a language stored in the session can override them, and the chosen
 * charset is written back to the session. Each login path sends an array of name=value strings to
 * a data bridge, reads a rights mask from the returned XML and, on success, fills a session with
 * rights, user name, preferences and flags before redirecting. The single sign-on path repeats a
 * challenge round through ssoLoginUser or ssoHandshake: while the agent returns an SSPIBlob the
 * client gets a 401, and only a reply without a blob ends with a session. Both loginUser methods,
 * ssoLoginUser and ssoHandshake are synchronized on the servlet instance, so they run one at a
 * time per instance.
 */
package com.selnenia.oma.servlet.common;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.DellEncrypt;
import com.selnenia.oma.common.GenericXMLParser;
import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.InvalidRequestException;
import com.selnenia.oma.common.InvalidResponseException;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMANtlmAuthenticate;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.common.Util;
import com.selnenia.oma.db.DataBridgeBroker;
import com.selnenia.oma.db.IOMADataBridge;
import com.selnenia.oma.registration.OMARegistrationEngine;
import com.selnenia.oma.registration.OMASessionEvent;
import com.selnenia.oma.webplugins.IOMAHelpWebPlugin;
import com.selnenia.oma.webplugins.IOMAWebPlugin;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * Holds no instance fields, so the only shared state is the HTTP session and the singletons it
 * calls (logging, data bridge broker, registration engine, utility instances).
 */
public class OMAHttpServlet extends HttpServlet
{
    /**
     * Session attribute keys for the rights and user name. loginUser and ssoLoginUser store them,
     * convertXml reads them back, and logoutUser reads them for its command log entry.
     */
    public static final String USERRIGHTSSTR   = "UserRights";
    public static final String USERTRUERIGHTSSTR = "UserTrueRights";
    public static final String USERINFOSTR     = "UserInfo";
    /**
     * Each flag key below is paired with the value that follows it. Every successful login stores
     * the server-reset, service-reset and close-browser keys with their "false" values, so a new
     * session starts with all three cleared.
     */
    public static final String SVRRSTFLAG      = "ServerRst";
    public static final String SHTDWNFLAG      = "false";
    public static final String SERVICERSTFLAG  = "ServiceRst";
    public static final String SERVICEFLAG     = "false";
    public static final String CLOSEBROWSER    = "closebrowser" ;
    public static final String CLBRWSRMODE     = "false";

    /**
     * Chooses the charset spelling from the java.version property. A runtime whose version starts
     * with "1.1" gets "UTF8", and any other gets "UTF-8"; for example, "1.8.0_202" returns
     * "text/html; charset=UTF-8".
     */
    public static String getContentHeader()
    {
      String java_version = java.lang.System.getProperty("java.version");
      if (java_version.startsWith("1.1"))
    	    return "text/html; charset=UTF8";
      else
    	    return "text/html; charset=UTF-8";

    }

	/**
	 * Determines the locale and charset to use for the response.
	 *
	 * @param	request HttpServletRequest
	 * @param	response HttpServletResponse
	 * @return	Vector holding the Locale and the charset
	 */
	public Vector getBrowserInfo(HttpServletRequest request, HttpServletResponse response) {
		// The locale and charset of the current header token, reassigned on every pass of the
		// loop.
		Locale   locale;
		String   charset;

		String language = request.getHeader("Accept-Language");
		// en_US and its charset are the fallback when there is no Accept-Language header or when
		// no listed language maps to a non-null charset.
		Locale locREQ = new Locale("en","US");
		Locale finalLocale = locREQ;
		String reqCharset = Util.getCharsetForLocale(locREQ);
		String finalCharset = reqCharset;

		if ( null != language )
		{
			// The header is split on commas only, so a token such as "en;q=0.8" reaches
			// getLocaleForLanguage with its quality suffix still attached. Tokens are tried in
			// header order, not by weight.
			StringTokenizer locales = new StringTokenizer(language, ",");
			while (locales.hasMoreTokens())
			{
				// Reset to en-US on every token so that a skipped "zh-tw" token, which keeps this
				// value, is still checked for a charset. The comparison is case-sensitive, so
				// "zh-TW" goes through the lookup like any other token.
				locale = Util.getLocaleForLanguage("en-US");
				String str = locales.nextToken();
				OMALogging.getInstance().write(9,"OMAHttpServlet.getBrowserInfo: lang=" + str);
				if ( ! str.equals("zh-tw") )  // zh-tw falls back to US English
					locale = Util.getLocaleForLanguage(str);
				OMALogging.getInstance().write(9,"OMAHttpServlet.getBrowserInfo: loc=" + locale);
				// The first token whose locale has a non-null charset wins and ends the loop. For
				// "fr-FR,en;q=0.8", fr-FR is used if its charset lookup succeeds; otherwise
				// "en;q=0.8" is tried next.
				charset = Util.getCharsetForLocale(locale);
				if ( charset != null)
				{
					finalLocale = locale;
					finalCharset = charset;
					break;  // we have our locale/charset combo
				}
			}
		}
		// getSession(false) never creates a session here, so anonymous requests keep the
		// header-based choice.
		HttpSession session     = request.getSession(false);
		if (session != null)
		{
			// a session exist. Check whether a user has manually selected a language
			Locale loginForcedLocale =  (Locale)session.getAttribute("BrowserLanguage");
			// A language the user picked at login overrides the header, but only if it maps to a
			// charset. Otherwise the header result stays.
			if ( loginForcedLocale != null)
			{
				OMALogging.getInstance().write(9,"OMAHttpServlet.getBrowserInfo: BrowserLanguage="+loginForcedLocale.getLanguage()+" retrieved from session variable="+session.toString());
				String forcedCharset = Util.getCharsetForLocale(loginForcedLocale);
				if ( null != forcedCharset )
				{
					OMALogging.getInstance().write(9,"OMAHttpServlet.getBrowserInfo: forcedCharset="+forcedCharset);
					finalLocale = loginForcedLocale;
					finalCharset = forcedCharset;
				}
			}
		}

		// The final charset is stored under "charset" only when a session already exists. Every
		// call rewrites it.
		HttpSession  session1 = request.getSession(false);
		if(null != session1)
		{
		   session1.setAttribute("charset",finalCharset);
		}

		OMALogging.getInstance().write(9,"OMAHttpServlet.getBrowserInfo: returning final locale lang="+finalLocale.getLanguage()+" and charset="+finalCharset);
		// Element 0 is the Locale and element 1 is the charset String. getLocale and getCharset
		// depend on this order.
		return setVectorLocChar(finalLocale,finalCharset);
	}// getBrowserInfo

	/**
	 * Packs the pair in the fixed order that getBrowserInfo's callers index into.
	 */
	public Vector setVectorLocChar(Locale locale, String charset)
	{
		Vector vect = new Vector();
		vect.addElement(locale);
		vect.addElement(charset);
		return vect;
	}

	//get locale call
	public Locale getLocale(HttpServletRequest request, HttpServletResponse response)
	{
		// Runs the full getBrowserInfo pass, header parsing and session write included, so calling
		// both getLocale and getCharset does the work twice.
		Vector vect = getBrowserInfo(request,response);
		return (Locale)vect.elementAt(0);
	}

	//Get Charset call
	public String getCharset(HttpServletRequest request, HttpServletResponse response)
	{
		Vector vect = getBrowserInfo(request,response);
		// Element 1 is the charset chosen by getBrowserInfo.
		return vect.elementAt(1).toString();
	}

    /**
     * This method gets StackTraceAsString
     *
     * @param	e Throwable
     * @return	String
     **/

	public String getStackTraceAsString( Throwable e )
	{
		// printStackTrace writes into an in-memory stream. The auto-flushing PrintWriter pushes
		// each line into the byte stream, and toString decodes the bytes with the platform default
		// charset.
		java.io.ByteArrayOutputStream ostr = new java.io.ByteArrayOutputStream();
		e.printStackTrace( new java.io.PrintWriter( ostr, true ) );
		return ostr.toString();
	}



	/**
	  * Determine the language in which the Browser is set
	  *
	  * @param	request HttpServletRequest
	  * @return	String
	  */
	public String getBrowserLanguage(HttpServletRequest request)
	{
		// Returns the raw header, or null when the client sent none. No parsing is done here.
		return request.getHeader("Accept-Language");
	}

	/**
	  * Determine the Charset set in the Browser
	  *
	  * @param	request HttpServletRequest
	  * @return	String
	  */
	public String getBrowserCharset(HttpServletRequest request)
	{
		// Returns the raw header, or null when absent.
		return request.getHeader("Accept-Charset");
	}



	public void convertXml ( HttpServletRequest request,
							 HttpServletResponse response )
		throws ServletException, IOException {
		// The plugin name comes from the "plugin" request parameter. Without it, the response gets
		// only a content type and an empty, closed body.
		String plugin = request.getParameter("plugin");

		if ( plugin != null )
			convertXml ( request , response , plugin );
		else {
			OMALogging.getInstance().write(9,"OMAHttpServlet.convertXml(req,resp): Missing 'plugin' parameter.");
            response.setContentType(getContentHeader());
			PrintWriter out = response.getWriter();
			out.close();
			}
		}

    /**
     * Does no setup of its own. The container's init(ServletConfig) calls this no-argument form
     * after storing the config.
     */
    public void init() throws ServletException
	{
    }

    /**
     * Builds one XML document from the session's rights and the plugin's output and transforms it
     * with the plugin's stylesheet straight into the response writer.
     */
    public void convertXml( HttpServletRequest request,
                            HttpServletResponse response,
                            String pluginName)
        throws ServletException, IOException
    {
        String sUserName = null;
        String sUserRights = null;
        String sPrevUserRights  = null;
        response.setContentType(getContentHeader());
        PrintWriter out          = response.getWriter();
		// Without a session, the user is "OMACSUser" with rights "0" and previous rights "0", so
		// plugins still receive values for the default user.
		HttpSession session      = request.getSession(false);
		if (session != null) {
			sUserName      = (String) session.getAttribute(USERINFOSTR);
			if (sUserName == null)
				sUserName  ="OMACSUser";

			// loginUser stores rights as an Integer, so toString turns, for example, Integer 7
			// into "7" for the plugin and the XML.
			sUserRights = session.getAttribute(USERRIGHTSSTR) == null ? null: session.getAttribute(USERRIGHTSSTR).toString() ;

			if (sUserRights == null)
				sUserRights = (new Integer(0)).toString();

			// The true rights stored at login are passed as the plugin's previous rights and feed
			// the IsTrueAdmin element.
			if (session.getAttribute(USERTRUERIGHTSSTR) != null )
			    sPrevUserRights = session.getAttribute(USERTRUERIGHTSSTR).toString() ;
			else  // first time user login
			    sPrevUserRights = "0" ;
		} else {
			sUserName = "OMACSUser";
			sUserRights = (new Integer(0)).toString();
            sPrevUserRights = "0" ;
		}

		// Any exception from plugin creation, XML building or transformation is only logged at
		// level 9. The response then ends with whatever was already written.
		try {

			OMALogging.getInstance().write(9,"OMAHttpServlet.convertXml: creating plugin "+pluginName);
            // Instantiates the plugin by name through OMAWPUtil, checked against the IOMAWebPlugin
            // interface.
            IOMAWebPlugin p = OMAWPUtil.newPluginInstance(pluginName, IOMAWebPlugin.class);
            p.setWebPlugin(); //mark it a being of WebPlugin type

			// process plugin header

			Locale l = getLocale(request,response);

			p.setLocale(l);
            p.setUserRights(sUserRights,sPrevUserRights);
            p.setUserInfo(sUserName);

			// Set Context help name , so that it can be retrieved on the page when needed

			String   sContextHelpName = "nohelp";

			// The "nohelp" value is replaced by whatever the plugin returns, null included. The
			// name is stored only when it is non-null, not "undefined", the plugin is not a help
			// plugin, and a session exists.
			sContextHelpName = p.getHelpContextName(request);

			if ((sContextHelpName != null) && !(sContextHelpName.equals("undefined")))
			{
					try
					{
						// Requests for help plugins leave the stored help context as it was, so it
						// still names the page shown before the help request.
						if (!(p instanceof IOMAHelpWebPlugin ))
						{
							if (session != null)
								session.setAttribute("helpContextName",sContextHelpName);
						}
					}
					catch (Exception e)
					{
					    OMALogging.getInstance().write(1,"OAMWPUtil.processWebPlugin: Exception during Help setting "+(e.toString()));
					}
			}
	        OMAStylesheetLoader loader = null;

            // The stylesheet path is resolved in two steps: the no-argument getXSLPath first, and
            // only if that is null, the request-based overload after the XML is built.
            String xslPath = p.getXSLPath();

            if ( xslPath != null )
                loader = new OMAStylesheetLoader(xslPath);

            // Uses the user's preferences from the session when present, otherwise a fresh
            // "system" preferences object. The preferences supply the attributes of the root OMA
            // element.
            OMAUserPreferences rOMAUserPrefs = null;
            if (session != null)
              rOMAUserPrefs = (OMAUserPreferences)(session.getAttribute("Preferences"));

            if (rOMAUserPrefs == null)
            {
              rOMAUserPrefs = new OMAUserPreferences("system");
            }

            OMACSUtil util = new OMACSUtil();
            StringBuilder tmpbuf = new StringBuilder();
            // The document has the shape <OMA
            // attrs><OMAUserRights>7</OMAUserRights><IsTrueAdmin>…</IsTrueAdmin>plugin XML</OMA>,
            // with the rights string inserted as text.
            tmpbuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA ")
				  .append(util.getLocationAttributes(rOMAUserPrefs, l))
				  .append(">")
            	  .append("<OMAUserRights>").append(sUserRights)
            	  .append("</OMAUserRights>").append("<IsTrueAdmin>")
            	  .append(OMAWPUtil.isTrueAdmin(sPrevUserRights))
            	  .append("</IsTrueAdmin>");

            // Plugin XML is appended unchanged, so it must form valid child content of OMA.
            // Otherwise the transformation throws, and the exception is caught and logged.
            tmpbuf.append(p.getXMLString(request));

            tmpbuf.append("</OMA>");

            String sData = tmpbuf.toString();

            OMALogging.getInstance().write(9,"OMAHttpServlet.convertXml: data from plugin\n"+sData);

            if ( loader ==  null )
			  {
                loader = new OMAStylesheetLoader(p.getXSLPath(request));
              }
            // Transforms the assembled string and writes the result to the response writer.
            loader.process(new StringReader(sData), out);

        }
		catch( Exception e )
		{
            OMALogging.getInstance().write(9,"OMAHttpServlet.convertXml: exception - " +e.toString() );
        }

		// Closed on both the success path and the exception path.
		out.close();
	};



	public String getDocumentBase(HttpServletRequest request, HttpServletResponse response)
	{
        StringBuffer result = new StringBuffer();

		 Locale l = getLocale(request,response);

		 result.append(request.getScheme());
		 result.append("://");
		 result.append(request.getServerName());
		 result.append(":");
		 result.append(request.getServerPort());
		 result.append("/oma/docs/");
		 result.append(l);

		return result.toString();
	}



    /**
     * Any existing session is returned at once, without reading credentials. Otherwise the user,
     * domain and password are taken from request parameters and passed to the five-argument
     * loginUser.
     */
    public synchronized final HttpSession loginUser(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String sDomainName = null;
        String sUserName = null;
        String sPassword = null;

        HttpSession session = request.getSession(false);

        if(session != null)
            return session;

        sDomainName = request.getParameter("domain");
        sUserName = request.getParameter("user");
        if (sUserName != null) {
           // "@" is checked first. "name@dom" gives user "name" and domain "dom", and "dom\name"
           // gives domain "dom" and user "name". Only the first two tokens are read, so "a@b@c"
           // keeps user "a" and domain "b". A split form replaces any "domain" parameter.
           if (sUserName.indexOf('@') != -1) {
              StringTokenizer st = new StringTokenizer(sUserName, "@");
              sUserName = st.nextToken();
              sDomainName = st.nextToken();
           } else if (sUserName.indexOf('\\') != -1) {
               StringTokenizer st = new StringTokenizer(sUserName, "\\");
               sDomainName = st.nextToken();
               sUserName = st.nextToken();
           }
        }
        sPassword = request.getParameter("password");
        // A missing password becomes "" here, so the other loginUser receives a non-null password
        // from this path.
        if(sPassword == null) {
            sPassword = "";
        }

        return loginUser(request, response, sDomainName, sUserName, sPassword);
    }



    /**
     * Returns the session on success. On failure it returns null, usually after setting a 302
     * redirect to the login page with query flags that describe the failure.
     */
    public synchronized final HttpSession loginUser(HttpServletRequest request, HttpServletResponse response,
                                                    String sdomainName,String sUserName,String sPassword)
            throws ServletException, IOException
    {
        String sDomainName = sdomainName;
        String sarguments[];
        String sXML = null;
        String dataXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA>";
        int wsManErrCode = 0;
        boolean bWSManSuccess = false;
        boolean bManageDWS = false;
        String  sTargetMachine = null;
        boolean bUserNameEmpty = false;
        boolean bPasswordEmpty = false;

        // These two flags are used only in redirect query strings (UserEmpty and PasswordEmpty).
        if( sUserName == null || sUserName.isEmpty() )
        {
           bUserNameEmpty = true;
        }

        if( sPassword == null || sPassword.isEmpty() )
        {
           bPasswordEmpty = true;
        }

        HttpSession session = request.getSession(false);
        OMALogging.getInstance().write(9,"loginUser.OMAHttpServlet, session="+session);
        OMALogging.getInstance().write(9,"loginUser.OMAHttpServlet, sdomainName="+sDomainName);
        OMALogging.getInstance().write(9,"loginUser.OMAHttpServlet, sUserName="+sUserName);

        // A session that is not an SSO session continues through the credential check, and the
        // later getSession(true) calls return that same session.
        if(session != null && OMANtlmAuthenticate.loggedOnUsingSSO(request))
        {
            OMALogging.getInstance().write(9,"OMAHttpServlet.login, returning session not null");
            return session; //user already logged in via SSO
        }

        String sApplication = null;
        DellEncrypt encrypt = null;

        // "1" marks a non-https request. The password is then passed through the decrypt helper
        // before use, while on https it is used as received.
        String useClearText =  "1";
        String scheme = request.getScheme();
        String  sLocalLogin = null;
	    String sManuallogin = null;
        String  sDwsIP="";

        // With no scheme, the method returns null without touching the response.
        if(scheme == null)
        {
            return null;
        }
        if(scheme.equalsIgnoreCase("https"))
        {
            useClearText = "0";
        } else
        {
        	encrypt = new DellEncrypt();
           }

           sApplication = request.getParameter("application");
           // Without an "application" parameter the program is "omsa". ssoLoginUser uses "pref" as
           // its default instead.
           if(sApplication == null)
               sApplication = "omsa";

        if (sDomainName == null)
            sDomainName = "";
        sDomainName = CharConverter.toEscapeString(0, sDomainName,CharConverter.getDefaultCharSet());

        // A null user returns null without any redirect. An empty user redirects with
        // UserEmpty=true.
        if(sUserName == null) {
           OMALogging.getInstance().write(1, "OMAHttpServlet :loginUser: Username cannot be null.");
           return null;
        }
        if(sUserName.isEmpty()) {
           OMALogging.getInstance().write(1,"OMAHttpServlet :loginUser: Username cannot be empty.");
	       response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
           response.setHeader("Location", "./omalogin.html"+"?msgStatus="+"false&UserEmpty="+bUserNameEmpty);
           return null;
        }
        sUserName = CharConverter.toEscapeString(0, sUserName,CharConverter.getDefaultCharSet());

        if(sPassword != null)
        {
            if( useClearText.equalsIgnoreCase("1"))
            {
				// For non-https requests, the bytes of the received password are decrypted and the
				// result's toString becomes the password.
				sPassword = DellEncrypt.DellDecryptEx(sPassword.getBytes()).toString();
            }
            sPassword = CharConverter.toEscapeString(0, sPassword,CharConverter.getDefaultCharSet());
        }

        try {
            // The target machine comes from the "targetmachine" parameter. If either host lookup
            // throws UnknownHostException, the server host name becomes " ". If the local lookup
            // is the one that fails, the local host name also stays "".
            sTargetMachine = request.getParameter("targetmachine");
            String sServerHostName = "";
            try
            {
               sDwsIP = (InetAddress.getLocalHost()).getHostName();
               sServerHostName = (InetAddress.getByName(sTargetMachine)).getHostName();
            }
            catch (UnknownHostException e)
            {
               sServerHostName = " ";
            }

            // "managedws=true" (any case) selects the "csda" bridge and the local getuserrights
            // path. Anything else selects "wsmanda" and the remote path.
            String manageDWS = request.getParameter("managedws");
            if((null != manageDWS) && (manageDWS.equalsIgnoreCase("true")))
                bManageDWS = true;

            DataBridgeBroker broker = DataBridgeBroker.getInstance();
            IOMADataBridge bridge = null;
            if(bManageDWS)
                bridge = broker.getDataBridge("csda");
            else
                bridge = broker.getDataBridge("wsmanda");

            // Ten slots for the local command. A null password drops one slot, leaving out the
            // trailing "password=" entry.
            int argumentcount = 10;
           if(sPassword == null) argumentcount--;

             sLocalLogin = request.getParameter("locallogin");
             OMALogging.getInstance().write(9,"value of on mean AD auth, slocalLogin="+sLocalLogin);

	      sManuallogin = request.getParameter("manuallogin");
	       OMALogging.getInstance().write(9,"true for login via login page, sManualLogin="+sManuallogin);
	       // Rules for the localLogin value. When "manuallogin" is present, the meaning is
	       // inverted: "locallogin" present gives "FALSE", absent gives "TRUE". Without
	       // "manuallogin", a null or "false" value gives "FALSE", "true" in any case gives
	       // "TRUE", and any other value is passed through unchanged. Example: manuallogin=1 with
	       // locallogin=on gives "FALSE".
	       if(sManuallogin != null)
		{
			if(sLocalLogin != null)
			 sLocalLogin = "FALSE";
			else
			 sLocalLogin = "TRUE";

		}
		else if ((sLocalLogin == null) || (sLocalLogin.equalsIgnoreCase("FALSE")))  // server initiated logins ,do what user wants
		{
			sLocalLogin = "FALSE";
		}
		else if(sLocalLogin.equalsIgnoreCase("TRUE"))
		{
			sLocalLogin = "TRUE";
		}


            if(bManageDWS == false) {

                // Only the presence of "ignorecertificate" counts, so even "ignorecertificate=no"
                // sends "true".
                String  ignoreCert = request.getParameter("ignorecertificate") !=null ? "true" : "false";
                OMALogging.getInstance().write(9,"HttpServlet: login user:value of ignorecertificate="+ignoreCert);
                OMALogging.getInstance().write(9,"HttpServlet: login user:value of hostname="+ sTargetMachine);
                String  sPortNumber = null;
                int     iPosition = 0;
                boolean bPortInvalid = false;

                // Splits an optional port off the target by comparing the last ":" and the last
                // "]". "host:5986" gives host "host" and port "5986". "[fe80::1]" ends with "]",
                // so no port is taken. In "[fe80::1]:5986" the "]" sits at index 8, before the
                // last ":" at 9, so the port is "5986" and the host is "[fe80::1]".
                if(-1 == (iPosition=sTargetMachine.lastIndexOf(":")))
                {
                    // No Port Passed - IPV4 Format
                    OMALogging.getInstance().write(9,"HttpServlet: login user: Port is not passed - IPV4 Taking default");
                } else //either ipv6 or ipv4 with port
                {
                    int iPos;
                    if(-1 == (iPos=sTargetMachine.lastIndexOf("]")))
                    {
                    // IPV4 Format With Port
                        sPortNumber=sTargetMachine.substring(iPosition+1,sTargetMachine.length());
                        sTargetMachine=sTargetMachine.substring(0,iPosition);
                    } else if (iPos == sTargetMachine.length()-1)
                    {
                     // IPV6 Format without PortNumber
                      //Take default portNumber
                       OMALogging.getInstance().write(9,"HttpServlet: login user:IPV6 no port number passed:- Taking default");
                       //Nothing to be done
                    } else if (iPos < iPosition)
                    {
                     // IPV6 Format with PortNumber
                        sPortNumber=sTargetMachine.substring(iPosition+1,sTargetMachine.length());
                        sTargetMachine=sTargetMachine.substring(0,iPosition);
                        OMALogging.getInstance().write(9,"HttpServlet: login user: IPV6 with optional Port number:"+(sPortNumber!=null? sPortNumber:""));
                    }
                }
                if(null != sPortNumber)
                {
                    int iPortNumber =0 ;
                    OMALogging.getInstance().write(9,"HttpServlet: login user:Port number:"+sPortNumber);
                    try
                    {
                        // Values outside 0..65535 and non-numeric text both set bPortInvalid. The
                        // response is then reset and redirected with portErr=true before any
                        // session is created.
                        iPortNumber= Integer.parseInt(sPortNumber);
                        if(iPortNumber <0 || iPortNumber>65535)
                        {
                          //Invalid Port Number,erro
                          sPortNumber=null;
                          bPortInvalid = true;
                          OMALogging.getInstance().write(9,"HttpServlet: login user:Port number Invalid:- Taking default");
                        }
                    }catch(Exception e)
                    {
                        bPortInvalid = true;
                        OMALogging.getInstance().write(9,"HttpServlet: login user: Exception in port parsing:"+e.getMessage());
                        sPortNumber=null;
                    }
                        OMALogging.getInstance().write(9,"HttpServlet: login user:Host system:"+sTargetMachine);
                }// end of if null != sPortNumber
                if(true == bPortInvalid)
                {
                   // We  have an invalid port to return
                   response.reset();
                   response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
                   response.setHeader("Location","./omalogin.html?msgStatus=false&denyLevel=null&portErr=true"+"&manageDWS="+bManageDWS);
                   response.flushBuffer();
                   return null;
                }

                // The session is created before the remote call because its id is sent as the
                // "id=" argument. A new session gets a VID, a Set-Cookie whose path ends with that
                // VID and carries the secure and HttpOnly flags, plus the context path and SSL
                // session id.
                session = request.getSession(true);
                if(session.isNew()) {
					OMAWPUtil.generateVID(session);
                	response.setHeader("Set-Cookie","JSESSIONID="+session.getId()+";Path="+request.getContextPath()+"/"+OMAWPUtil.currentVID(session)+";secure; HttpOnly");
					session.setAttribute("appContext",request.getContextPath());
					session.setAttribute("ssl_session_id",(String)request.getAttribute("javax.servlet.request.ssl_session_id"));
				}
                String  sSessionId = session.getId();
                bWSManSuccess = false;
                String  sTempDataXML =null;
                if(null != sPortNumber)
                {
                    // Nine slots only when a port was given, with the port at index 8. Otherwise
                    // eight slots.
                    sarguments = new String[9];
                    sarguments[8] = "port="+sPortNumber;
                }else
                {
                    sarguments = new String[8];
                }

                sarguments[0] = "omacmd=getwsmanclient";
                sarguments[1] = "id="+sSessionId;
                sarguments[2] = "host="+ sTargetMachine;
                if(!(sDomainName==null) && !(sDomainName.equalsIgnoreCase(""))) {
                    sarguments[3] = "user="+sDomainName+"\\"+sUserName;
                } else {
                    sarguments[3] = "user="+sUserName;
                }
                sarguments[4] = "passwd="+sPassword;
                sarguments[5] = "ignore_cert="+ignoreCert;
                sarguments[6] = "omausrmask=LoginServlet";
                sarguments[7] = "omausrinfo="+(new Integer(7)).toString();

                try
                {
                    sTempDataXML = bridge.sendCmd(sarguments);
                    OMALogging.getInstance().write(9,"sXML of getwsmanclient:"+sTempDataXML);
                    // Once sendCmd returns, the password slot is cleared and the array dropped. A
                    // checkForWsManError result of 0 is the only success.
                    sarguments[4] = null;
                    sarguments = null;
                    wsManErrCode = OMAWPUtil.checkForWsManError(sTempDataXML);
                    if(wsManErrCode == 0)
                    {
                        bWSManSuccess = true;
                    }
                }catch (InvalidRequestException ire)
                {
                    OMALogging.getInstance().write(1,"OMAHttpServlet.loginUser: InvalidRequestException:  " + ire,ire);
                }

                if(bWSManSuccess == true)
                {
                    // After the remote session check succeeds, the session is marked remote, gets
                    // the bind listener and the resolved localLogin value, and rights are fetched
                    // with getuserrightsonly on "csda".
                    session.setAttribute("isRemote", new Boolean(true));
                    session.setAttribute("callbackhandler", new OMASessionBindListener());
					session.setAttribute("localLogin",sLocalLogin);

                    sarguments = new String[10];
                    sarguments[0] = "omacmd=getuserrightsonly";
                    sarguments[1] = "ipaddr=" + request.getRemoteHost();
                    sarguments[2] = "domain="; // No need to send
                    if(!(sDomainName==null) && !(sDomainName.equalsIgnoreCase(""))) {
                         sarguments[3] = "user="+sDomainName+"\\"+sUserName;
                    } else {
                         sarguments[3] = "user="+sUserName;
                    }
                    sarguments[4] = "omausrmask=LoginServlet";
                    sarguments[5] = "omausrinfo="+(new Integer(7)).toString();
                    sarguments[6] = "program="+sApplication;
                    sarguments[7] = "localLogin="+sLocalLogin;
                    sarguments[8] = "computerName="+sServerHostName;
                    sarguments[9] = "dwsipaddr="+sDwsIP;

                    OMALogging.getInstance().write(9,"OMAHttpServlet.loginUser: sending parameters to getuserrightsonly, domain="+sDomainName+" user="+sUserName+  " program="+sApplication+" localLogin="+sLocalLogin+" computerName="+sServerHostName+" DWS="+sDwsIP);
                    try {
                         // "wsmanretry" is set on both the session and the request before
                         // sendCmdtoDA, which receives the session.
                         session.setAttribute("wsmanretry", "true");
                         request.setAttribute("wsmanretry", "true");
  						 sXML = OMAWPUtil.sendCmdtoDA(session,"csda", sarguments);
                         dataXML = dataXML+ sXML;
                         OMALogging.getInstance().write(9,"OMAHttpServlet.loginUser:sXML :" + dataXML);
                     }catch (InvalidRequestException ire)
                     {
                         OMALogging.getInstance().write(1,"OMAHttpServlet.loginUser: InvalidRequestException:  " + ire,ire);
                     }
					 catch (InvalidResponseException ire)
					 {
						OMALogging.getInstance().write(1,"OMAHttpServlet.loginUser: InvalidResponseException:  " + ire,ire);
						// The exception message is parsed for an error code and the login is
						// marked failed, so the session is invalidated below and the redirect can
						// carry wsErr.
						wsManErrCode = OMAWPUtil.checkForWsManError(ire.getMessage());
						bWSManSuccess =false;
					 }
                }
                if(bWSManSuccess == false)
                {
                    // Any failure in the remote path ends the session created above. The rights
                    // check below then decides the redirect.
                    session.invalidate();
                }
                dataXML = dataXML + "</OMA>";
            }else // Local host login, use getuserrights
            {
                // Local path: getuserrights is sent directly on the chosen bridge, with the
                // password as the last entry when it is non-null.
                sarguments = new String[argumentcount];
                sarguments[0] = "omacmd=getuserrights";
                sarguments[1] = "ipaddr=" + request.getRemoteHost();
                sarguments[2] = "domain=" + sDomainName;
                sarguments[3] = "user=" + sUserName;
                sarguments[4] = "omausrmask=LoginServlet";
                sarguments[5] = "omausrinfo="+(new Integer(7)).toString();
                sarguments[6] = "program="+sApplication;
                sarguments[7] = "localLogin="+sLocalLogin;
                sarguments[8] = "computerName="+sServerHostName;
                if(sPassword!=null)
                     sarguments[9] = "password="+sPassword;

                OMALogging.getInstance().write(1,"OMAHttpServlet.loginUser: sending parameters to getuserrights, domain="+sDomainName+" user="+sUserName+  " program="+sApplication+" localLogin="+sLocalLogin+" computerName="+sServerHostName);
                try {
                    sXML = bridge.sendCmd(sarguments);
                    dataXML = dataXML+ sXML;
                    dataXML += "</OMA>";
                    // The password slot is cleared only after a successful send, and only when it
                    // was filled.
                    if(sPassword!=null)
                    {
                    	sarguments[9] = null;
                    	sarguments = null;
                    }
                    OMALogging.getInstance().write(9,"Local Login sXML:" + dataXML);
                    // SMStatus 0 is required before the rights mask is examined or a session is
                    // created. Any other status leaves the session as it was before this call.
                    GenericXMLParser parser = new GenericXMLParser("s32", dataXML, "SMStatus");
                    if(parser.get_s32() == 0)
                    {
                        OMACSUtil util = new OMACSUtil();
                        int iUserRightsMask = util.getIntFromXML(dataXML, "UserRightsMask");
                        // Instrumentation is not present and product is OM. Only allow user with
                        // all privileges
                        if("omsa".equalsIgnoreCase(OMAWPUtil.getInstalledProduct()) && OMAWPUtil.isInstrumentationPresent(request) == false)
                        {
                            int iInstRights = OMACSDef.OMA_USER_RIGHTS_ADMIN; // only User with all privileges can login to OM
                            if (iInstRights != (iUserRightsMask&iInstRights)) {
                                response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
                                response.setHeader("Location", "./omalogin.html"+"?msgStatus="+"false&denyLevel=adminonly&manageDWS=true");
                                return null;
                            }
                        }
                        // The session is created only after the status and admin checks pass. It
                        // is set up the same way as on the remote path.
                        session = request.getSession(true);
                        if(session.isNew()) {
							OMAWPUtil.generateVID(session);
                			response.setHeader("Set-Cookie","JSESSIONID="+session.getId()+";Path="+request.getContextPath()+"/"+OMAWPUtil.currentVID(session)+";secure; HttpOnly");
							session.setAttribute("appContext",request.getContextPath());
							session.setAttribute("ssl_session_id",(String)request.getAttribute("javax.servlet.request.ssl_session_id"));
						}
                    }
                } catch (InvalidRequestException ire)
                {
                    OMALogging.getInstance().write(1,"OMAHttpServlet.loginUser: InvalidRequestException:  " + ire,ire);
                }
        	}

        } catch (InitializationException exp1)
        {
			OMALogging.getInstance().write(1,"OMAHttpServlet.loginUser: Initialization Exception",exp1);
        }
        OMACSUtil util = new OMACSUtil();
        // Both paths meet here. A mask of zero or less redirects, and the query is chosen in
        // order: a UserAccess element gives denyLevel from its value; otherwise a failed remote
        // login with a non-zero code gives wsErr; otherwise application "omsa" gives manageDWS and
        // PasswordEmpty; anything else gives plain msgStatus=false.
        int iUserRightsMask = util.getIntFromXML(dataXML, "UserRightsMask");
        if(iUserRightsMask <= 0)
        {
            OMALogging.getInstance().write(1,"OMAHttpServlet.loginUser: "+(sUserName!=null? sUserName:"")+":"+(new Integer(iUserRightsMask)).toString());
            response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
            if(dataXML.indexOf("UserAccess") != -1)
            {
                OMALogging.getInstance().write(1,"OMAHttpServlet.loginUser: Found UserAccess");
                response.setHeader("Location", "./omalogin.html"+"?msgStatus="+"false&denyLevel="+util.getAstrFromXML(dataXML, "UserAccess"));
            }
            else if((bWSManSuccess == false) && (wsManErrCode != 0))
            {
                response.setHeader("Location", "./omalogin.html"+"?msgStatus="+"false&wsErr="+wsManErrCode+"&manageDWS="+bManageDWS);
            } else if(sApplication.equalsIgnoreCase("omsa"))
	    	{
	    		response.setHeader("Location", "./omalogin.html"+"?msgStatus="+"false&manageDWS="+bManageDWS+"&PasswordEmpty="+bPasswordEmpty);
	    	}
            else {
                response.setHeader("Location", "./omalogin.html"+"?msgStatus="+"false");
            }
            return null;
        }
		// Version checks apply only to the remote path. Three versions are read: the minimum
		// supported one, the target node's (through the request) and this server's own (through
		// null). Any null ends the login with versionErr=true.
		if(bManageDWS == false)
		{
			String sMinSupportedMNVersion = OMAWPUtil.getMinSupportedMNVersion();
			try {
				String sCurrentDWSVersion=null;
				String sMNVersion=null;
				sMNVersion = OMAWPUtil.getProductVersion(request);
				sCurrentDWSVersion = OMAWPUtil.getProductVersion(null);

                if (null==sMinSupportedMNVersion || null==sMNVersion || null==sCurrentDWSVersion )
				{
					session.invalidate();
					response.reset();
					response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
	                OMALogging.getInstance().write(1,"OMAHttpServlet: Exception during versionCheck "+"CurrentDWSVersion: "+sCurrentDWSVersion+"MNVersion"+sMNVersion);
					response.setHeader("Location", "./omalogin.html"+"?msgStatus="+"false&versionErr=true");
					return null;
				}

				int minRequiredMajorversion = OMAWPUtil.getMajorVersion(sMinSupportedMNVersion);
				int minRequiredMinorversion = OMAWPUtil.getMinorVersion(sMinSupportedMNVersion);

				int currentMajorversion = OMAWPUtil.getMajorVersion(sMNVersion);
				int currentMinorversion = OMAWPUtil.getMinorVersion(sMNVersion);

				// Rejects a node older than the minimum, comparing major then minor. For example,
				// a minimum of 7.2 with a node at 7.1 fails (7 = 7, 1 < 2), while a node at 8.0
				// passes.
				if( (currentMajorversion<minRequiredMajorversion) || ((currentMajorversion == minRequiredMajorversion) && (currentMinorversion<minRequiredMinorversion)) )
				{
					session.invalidate();
					response.reset();
					response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
					response.setHeader("Location", "./omalogin.html"+"?msgStatus="+"false&mnversionErr=true&mnversion="+sMNVersion+"&supportedversion="+sMinSupportedMNVersion);
					return null;
				 }

				int minMNrequiredMajorversion = OMAWPUtil.getMajorVersion(sCurrentDWSVersion);
				int minMNrequiredMinorversion = OMAWPUtil.getMinorVersion(sCurrentDWSVersion);

				// Rejects a node newer than this server. For example, a server at 8.1 with a node
				// at 8.3 fails (8 = 8, 1 < 3).
				if( (  minMNrequiredMajorversion<currentMajorversion) || ( ( minMNrequiredMajorversion==currentMajorversion ) && ( minMNrequiredMinorversion<currentMinorversion) ) )
				{
					session.invalidate();
					response.reset();
					response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
					response.setHeader("Location", "./omalogin.html"+"?msgStatus="+"false&dwsversionErr=true&mnversion="+sMNVersion+"&dwsversion="+sCurrentDWSVersion);
					return null;
				}
			}
			catch(InvalidResponseException ire)
			{
				session.invalidate();
				response.reset();
				response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
                OMALogging.getInstance().write(1,"OMAHttpServlet: Exception during versionCheck "+ire.toString(),ire);
			    response.setHeader("Location", "./omalogin.html"+"?msgStatus="+"false&wsErr="+(OMAWPUtil.checkForWsManError(ire.getMessage()))+"&manageDWS="+bManageDWS);
				return null;
	   		}catch(Exception ex)
			{
                OMALogging.getInstance().write(1,"OMAHttpServlet: Exception during versionCheck "+ex.toString(),ex);
			}
		}
        if(!(sDomainName==null) && !(sDomainName.equals("")))
        {
            sUserName = sDomainName+"\\"+sUserName;
        }

        // Both values come from the same mask. The mapped rights go into UserRights and the login
        // event, and the true rights go into UserTrueRights, which convertXml later passes to
        // plugins as previous rights.
        int iMappedUserRights = OMAWPUtil.getMappedUserRights(iUserRightsMask);
        int iTrueUserRights = OMAWPUtil.getTrueUserRights(iUserRightsMask);
        session.setAttribute(USERRIGHTSSTR, new Integer(iMappedUserRights));
        session.setAttribute(USERTRUERIGHTSSTR, new Integer(iTrueUserRights));
        session.setAttribute(USERINFOSTR,sUserName);
	// TargetMachine is stored only when given. PrevProgram is not updated for "pref", so it keeps
	// the last program that was not "pref".
	if(null != sTargetMachine)
	    session.setAttribute("TargetMachine", sTargetMachine);
	session.setAttribute("CurrentProgram",sApplication);
	if(!(sApplication.equalsIgnoreCase("pref")))
	{
		session.setAttribute("PrevProgram",sApplication);
	}
	if(bManageDWS == false)
	{
		session.setAttribute("manageDWS", "false");
	}
	else
	{
		session.setAttribute("manageDWS", "true");
	}

	if(sApplication.equalsIgnoreCase("pref"))
	{
		session.setAttribute("ApplicationList", "noApp");
	}

	session.setAttribute("contextHelpname","login.html");
        // The three flag keys get their "false" values and queryMode is emptied for the new login.
        session.setAttribute(SVRRSTFLAG,SHTDWNFLAG);
        session.setAttribute(SERVICERSTFLAG, SERVICEFLAG);
        session.setAttribute(CLOSEBROWSER, CLBRWSRMODE);
        session.setAttribute("queryMode","");
        // The UserHandle is stored only when non-empty. logoutUser sends it in the termsession
        // command.
        String sUHandle = OMACSUtil.getInstance().getUstrFromXML(dataXML, "UserHandle");
        if(sUHandle != null && sUHandle.length() > 0) {
            session.setAttribute("UserHandle", sUHandle);
            OMALogging.getInstance().write(5,"OMAHttpServlet.loginUser: User Handle - "+sUHandle);
        }

		OMALogging.getInstance().write(5,"OMAHttpServlet.loginUser: "+sUserName+":"+(new Integer(iMappedUserRights)).toString()+":"+(new Integer(iTrueUserRights)).toString());
        // Each login replaces the session preferences with the new user's. convertXml reads them
        // back under "Preferences".
        session.setAttribute("Preferences", new OMAUserPreferences(sUserName));

        OMASessionEvent osevent = new OMASessionEvent(sUserName,iMappedUserRights,session.getId());
        OMARegistrationEngine.getInstance().notifyUserLoggedIn(osevent);

        response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
        // Any "flag" value other than "true", including a missing one, redirects to the same URL
        // and query, with denyLevel added when UserAccess is present. A null from clearCRLF sends
        // 403 instead of a redirect.
        String sFlag = request.getParameter("flag");
        if(sFlag == null)
            sFlag = "false";

        if(sFlag.compareTo("true") != 0)
        {
			String sRedirectUrl = HttpUtils.getRequestURL(request).append("?").append(request.getQueryString()).toString();
			if(dataXML.indexOf("UserAccess") != -1)
			{
				sRedirectUrl = sRedirectUrl.concat("&denyLevel="+util.getAstrFromXML(dataXML, "UserAccess"));
			}
			if(null != sRedirectUrl)
			{
				sRedirectUrl= OMACSUtil.clearCRLF(sRedirectUrl);
				if (null==sRedirectUrl)
				{
				 OMAWPUtil.sendError(response,HttpServletResponse.SC_FORBIDDEN);
				return null;
				}
	    	}

			response.setHeader("Location",sRedirectUrl);
        }
        else  //used login-ext.jsp
        {
        	response.setHeader("Location","./"+OMAWPUtil.currentVID(session)+"/omatasks.html");
        }

        // Apply the brand of the remote target machine
        if (null!=session && null!=session.getAttribute("manageDWS") && null!=session.getAttribute("TargetMachine") && ((String)session.getAttribute("manageDWS")).equals("false"))
	    {
	    	String str=OMACSUtil.getInstance().getBrandStatus(request);
	    	OMACSUtil.getInstance().setBrand((String)session.getAttribute("TargetMachine"), str);
	    }

	return session;
    }

    /**
     * Returns false and changes nothing when there is no session. Otherwise it closes the
     * connection, logs the logout, ends the agent session and invalidates the HTTP session before
     * returning true.
     */
    public final boolean logoutUser(HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession(false);

        if(session != null)
        {
            response.setHeader("Connection","close");
            response.setHeader("expires", "-1");
            String sUserName = "";
			int iUserRights = 0;
		    String sUserRights = "";

			if(session.getAttribute("UserInfo") == null)
		   		sUserName    = "";
            else
				sUserName    = session.getAttribute(USERINFOSTR).toString();

		    OMACSUtil util = new OMACSUtil();
		    try {
				// A UserRights value that is not an Integer throws ClassCastException here. It is
				// caught and logged, and logout continues.
				iUserRights = session.getAttribute(USERRIGHTSSTR) == null ? 0 : ((Integer)session.getAttribute(USERRIGHTSSTR)).intValue();
				sUserRights = session.getAttribute(USERRIGHTSSTR) == null ? "" : ((Integer)session.getAttribute(USERRIGHTSSTR)).toString();
		    }
		    catch ( Exception e)
		    {
		    	OMALogging.getInstance().write(9,"OMAHttpServlet.logoutUser: Exception during UserRights conversion "+e.toString());
		    }

			String sDesc = "User_Logged_out";

			// Only a named user gets a command log entry.
			if (!sUserName.equals(""))
                	util.appendToCmdLog(request, OMACSDef.OMA_CMDLOG_LOGOUT, sUserName, "CSDA", sDesc, OMACSDef.OCSLOG_TYPE_INFORMATION);

	        String sUHandle = (String) session.getAttribute("UserHandle");
    	    // termsession is sent only when login stored a UserHandle. Its failure is logged and
    	    // does not stop the logout.
    	    if(sUHandle != null){
        	   try {
					String[] args = new String[4];
					IOMADataBridge da = DataBridgeBroker.getInstance().getDataBridge("csda");
					args[0] = "omacmd=termsession";
                                        args[1] = "userhandle="+sUHandle;
                                        args[2] = "omausrmask=LoginServlet";
					args[3] = "omausrinfo="+sUserName;
					String resp = da.sendCmd(args);
                    OMALogging.getInstance().write(9,"OMAHttpServlet.logoutUser: termsession: "+resp);
               }catch(Exception ex) {
                    OMALogging.getInstance().write(1,"OMAHttpServlet.logoutUser: Exception:  " + ex,ex);
               }
           }

		   	// The cookie and VID helpers run before invalidate, while the session and its
		   	// attributes are still reachable.
		   	OMAWPUtil.clearCurrentCookie(response,session);
		   	OMAWPUtil.removeVID(request);
            session.invalidate();

            return true;
	}

        return false;
    }

    /**
     * Runs one step of the challenge exchange from the Authorization header. It returns the
     * session once ssoLoginUser finishes, or null after writing a challenge, a login page or an
     * error.
     */
    public Object processNtlmLogin(HttpServletRequest request, HttpServletResponse response){
        String sApplication = null;
        sApplication = request.getParameter("application");

	   OMALogging.getInstance().write(9,"In processNtlmLogin, sApplication: " + sApplication);


        String  sAuthorizationHeader = request.getHeader("Authorization");

        try{
            OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmLogin, Authorization Header length:" + (sAuthorizationHeader != null ? sAuthorizationHeader.length() : 0));

            // Without an SSO header, the client gets a 401 with the bare auth method and
            // Connection: close, and the login page is rendered as the body.
            if(!OMANtlmAuthenticate.isAuthorizationHeaderSSO(request)){
                response.setHeader("WWW-Authenticate", OMANtlmAuthenticate.AUTH_METHOD);
                response.setHeader("Connection", "close");
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                redirectToLoginPage(request, response);
                OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmLogin, returning Unauthorized, WWW-Authenticate: " + OMANtlmAuthenticate.AUTH_METHOD );
                return null;
            }
            else{
                // The token after the auth method prefix is hex-encoded byte by byte before it is
                // sent to the agent.
                String sBase64 = sAuthorizationHeader.substring(OMANtlmAuthenticate.getAuthMethodLength());
                byte [] Base64Str = sBase64.getBytes();

                OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmLogin, uuencoded from client, byte count=" + Base64Str.length);

                String sBase64Hex = OMANtlmAuthenticate.toHexString(Base64Str);

                OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmLogin, before call to ssoLoginUser");

                Object obj = ssoLoginUser(request, response, sBase64Hex);

                // A String result is the agent's next challenge in hex. It is converted back to
                // characters for the WWW-Authenticate header.
                if(obj instanceof String)  // get back base64 encoded bytes2 message from agent in a hex string
                {
                    OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmLogin, returned from ssoLoginUser, hex string=" + obj);

                    char[] cBytes2 = OMANtlmAuthenticate.convertHexString((String)obj);

                    String blobStr = new String(cBytes2);

                    if(null != blobStr) 
                    {
 			// CR and LF are stripped before the value goes into a header. A null result ends with
 			// 403 instead of a challenge.
 			blobStr = OMACSUtil.clearCRLF(blobStr);
                	if (null==blobStr)
                	{
        	             OMAWPUtil.sendError(response,HttpServletResponse.SC_FORBIDDEN);
                	     return null;
                	}
            	    }

                    OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmLogin, blobStr size:" + blobStr.length());

                    response.setHeader("WWW-Authenticate", OMANtlmAuthenticate.AUTH_METHOD + " " + blobStr );
                    OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmLogin, sending to client the following:" );
                    OMALogging.getInstance().write(9,"WWW-Authenticate " + OMANtlmAuthenticate.AUTH_METHOD + " " + blobStr );
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    response.setContentLength(0);

                    // getSession() with no argument creates a session if none exists, so a session
                    // is always invalidated here. ssoLoginUser creates a new one on the next
                    // round.
                    HttpSession session     = request.getSession();
                    if(session != null)
                    {
		        session.invalidate();
		    }
                    return null;
                }
                else  //authenticated, got HttpSession from successful sso login
                    return obj;
            }
         }
         catch(Exception e){
             // Any exception ends the step with null, logged at level 1, with no further response
             // changes.
             OMALogging.getInstance().write(1, "OMAHttpServlet.processNtlmLogin: " + e.getMessage());
             return null;
         }

    }

    /**
     * One round of the agent exchange. It returns a String while the agent sends an SSPIBlob, null
     * after writing an unauthorized response, or the logged-in session.
     */
    public synchronized final Object ssoLoginUser(HttpServletRequest request, HttpServletResponse response, String psSSPIBlob)
            throws ServletException, IOException
    {
        String sApplication = null;
        String dataXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA>";
        String sDefaultUsername = "username";
        String sDefaultDomain = "domainName";
        String  sComputerName = "";
        int  iAuthorization_error  = 0;

        OMALogging.getInstance().write(9,"OMAHttpServlet.ssoLoginUser, getRequestedSessionId() = " + request.getRequestedSessionId());

        HttpSession session = request.getSession(false);
        OMALogging.getInstance().write(9,"OMAHttpServlet.ssoLoginUser, session="+session);

	    OMALogging.getInstance().write(9,"OMAHttpServlet.ssoLoginUser SSPIBlob received");

        String  sLocalLogin = request.getParameter("locallogin");
        OMALogging.getInstance().write(9,"slocalLogin"+sLocalLogin);

        String sManuallogin = request.getParameter("manuallogin");
	    OMALogging.getInstance().write(9,"sManualLogin="+sManuallogin);

	    // Resolves localLogin with the same rules as loginUser.
	    if(sManuallogin != null)
	    {
		if(sLocalLogin != null)
		 sLocalLogin = "FALSE";
		else
		 sLocalLogin = "TRUE";
	    }
	    else if ((sLocalLogin == null) || (sLocalLogin.equalsIgnoreCase("FALSE")))  // server initiated logins ,do what user wants
	    {
		sLocalLogin = "FALSE";
	    }
	    else if(sLocalLogin.equalsIgnoreCase("TRUE"))
	    {
		sLocalLogin = "TRUE";
	    }

        sApplication = request.getParameter("application");

	    if(sApplication == null)
	    {
	        // Defaults to "pref" here, which also means PrevProgram is left untouched below.
	        sApplication = "pref";
	    }

        try
        {
            sComputerName = InetAddress.getLocalHost().getHostName();
        }catch(UnknownHostException uex)
        {
            sComputerName = " ";
        }

        try {
                IOMADataBridge da = DataBridgeBroker.getInstance().getDataBridge("csda");
                // Twelve slots. The last one is filled only after the session is created, using
                // getRequestedSessionId, which is the id the client sent and may be null or differ
                // from the new session's id.
                String[] carguments = new String[12];

				carguments[0] = "omacmd=getuserrights";
                carguments[1] = "ipaddr=" + request.getRemoteHost();
                carguments[2] = "domain=dummy"; //because blob has the user info
                carguments[3] = "user=dummy";
                carguments[4] = "omausrmask=LoginServlet";
                carguments[5] = "omausrinfo="+(new Integer(7)).toString();
                carguments[6] = "program="+sApplication;
            	carguments[7] = "SSO=true";
                carguments[8] = "localLogin="+sLocalLogin;
                carguments[9] = "computerName="+sComputerName;
                carguments[10] = "blob="+psSSPIBlob;

                session = request.getSession(true);
			    if(session.isNew()) {
					OMAWPUtil.generateVID(session);
					response.setHeader("Set-Cookie","JSESSIONID="+session.getId()+";Path="+request.getContextPath()+"/"+OMAWPUtil.currentVID(session)+";secure; HttpOnly");
					session.setAttribute("appContext",request.getContextPath());
					session.setAttribute("ssl_session_id",(String)request.getAttribute("javax.servlet.request.ssl_session_id"));
			    }

                // Marks the handshake as running on this session. The flag is cleared only when no
                // SSPIBlob comes back.
                OMANtlmAuthenticate.setSSOInProgressState(session, true);


                OMALogging.getInstance().write(9,"OMAHttpServlet.ssoLoginUser, sending sessionID=" + request.getRequestedSessionId());
                carguments[11] = "sessionID="+request.getRequestedSessionId();

                OMALogging.getInstance().write(1,"OMAHttpServlet.ssologinUser: sending program="+sApplication);
                String sXML = null;

                try {
                        sXML = da.sendCmd(carguments);
                        dataXML += sXML;

                        OMALogging.getInstance().write(9,"sXML:" + dataXML);
                }catch (InvalidRequestException ire){
                        OMALogging.getInstance().write(1,"OMAHttpServlet.ssologinUser: InvalidRequestException:  " + ire,ire);
                }

        } catch (InitializationException exp1) {
                OMALogging.getInstance().write(1,"OMAHttpServlet.loginUser: Initialization Exception",exp1);
        }

        dataXML += "</OMA>";
		    OMACSUtil util = new OMACSUtil();
        // Any SSPIBlob means the handshake continues. The session keeps its in-progress flag, and
        // the blob goes back to processNtlmLogin as a challenge.
        String outSSPIBlob = util.getAstrFromXML(dataXML, "SSPIBlob");

        if(outSSPIBlob != null)
        {
            OMALogging.getInstance().write(9, "OMAHttpServlet.ssoLoginUser, length=" + outSSPIBlob.length() + " outSSPIBlob=" + outSSPIBlob );
            return outSSPIBlob;  //network login in progress, continue handshake
        }

        //---Code below is relevant to client now authenticated via sso, or an error occurred
        OMALogging.getInstance().write(9,"OMAHttpServlet.ssoLoginUser, no SSPI blob returned, see if authenticated " );

        OMANtlmAuthenticate.setSSOInProgressState(session, false);

		int iUserRightsMask = util.getIntFromXML(dataXML, "UserRightsMask");
		OMALogging.getInstance().write(9, "OMAHttpServlet.ssoLoginUser, uRights="+iUserRightsMask);

        // A mask of zero or less gives a 401 with the bare auth method, invalidates the session
        // and renders the login page.
        if(iUserRightsMask <= 0)
        {
            response.setHeader("WWW-Authenticate", OMANtlmAuthenticate.AUTH_METHOD);
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            OMALogging.getInstance().write(9,"OMAHttpServlet.ssoLogin, returning Unauthorized, WWW-Authenticate: " + OMANtlmAuthenticate.AUTH_METHOD );
            request.getSession().invalidate();
            redirectToLoginPage(request, response);
            OMALogging.getInstance().write(9,"OMAHttpServlet.ssoLogin, returning login page html" );
            return null;
        }

		// The user name comes from the domainUser element. When it is missing or empty, the stored
		// name becomes the placeholder domain, a backslash and that value, for example
		// "domainName\" for an empty string.
		String sUserName = util.getAstrFromXML(dataXML, "domainUser");

		if(sUserName == null || sUserName.equals(""))
        {
			sUserName = sDefaultDomain + "\\" + sUserName;
		}

	    OMALogging.getInstance().write(9,"OMAHttpServlet.ssoLoginUser, session="+session);

        OMALogging.getInstance().write(9,"OMAHttpServlet.ssoLoginUser, setting user rights="+iUserRightsMask);
        int iMappedUserRights = OMAWPUtil.getMappedUserRights(iUserRightsMask);
        int iTrueUserRights = OMAWPUtil.getTrueUserRights(iUserRightsMask);

        // Stores the same rights, user and flag attributes as loginUser, but no TargetMachine or
        // manageDWS.
        session.setAttribute("UserRights", new Integer(iMappedUserRights));
        session.setAttribute("UserTrueRights", new Integer(iTrueUserRights));
        session.setAttribute("UserInfo", sUserName);
		session.setAttribute("CurrentProgram",sApplication);

	    OMALogging.getInstance().write(9,"OMAHttpServlet.ssoLoginUser, sApplicationName "+sApplication);

	if(!(sApplication.equalsIgnoreCase("pref")))
	{
		OMALogging.getInstance().write(9,"OMAHttpServlet.ssoLoginUser, setting PrevProgram in session: "+sApplication);
		session.setAttribute("PrevProgram",sApplication);
	}

	if(sApplication.equalsIgnoreCase("pref"))
	{
		session.setAttribute("ApplicationList", "noApp");
	}

        session.setAttribute("contextHelpname","login.html");
        session.setAttribute(SVRRSTFLAG,SHTDWNFLAG);
        session.setAttribute(SERVICERSTFLAG, SERVICEFLAG);
        session.setAttribute(CLOSEBROWSER, CLBRWSRMODE);
        // The UserHandle is stored only when non-empty, for the termsession call at logout.
        String sUHandle = OMACSUtil.getInstance().getUstrFromXML(dataXML, "UserHandle");
        if(sUHandle != null && sUHandle.length() > 0)
        {
            session.setAttribute("UserHandle", sUHandle);
            OMALogging.getInstance().write(5,"OMAHttpServlet.ssoLoginUser: User Handle - "+sUHandle);
        }
        session.setAttribute("queryMode","");

		OMALogging.getInstance().write(5,"OMAHttpServlet.ssologinUser: "+sUserName+":"+(new Integer(iMappedUserRights)).toString()+":"+(new Integer(iTrueUserRights)).toString());

        session.setAttribute("Preferences", new OMAUserPreferences(sUserName));

        OMASessionEvent osevent = new OMASessionEvent(sUserName,iMappedUserRights,session.getId());
        OMARegistrationEngine.getInstance().notifyUserLoggedIn(osevent);

        //redirect location after sso successful network login
        response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
        // A "flag" other than "true" redirects to the same URL and query, with denyLevel added
        // from UserAccess. A null from clearCRLF sends 403.
        String sFlag = request.getParameter("flag");
        if(sFlag == null)
            sFlag = "false";

        if(sFlag.compareTo("true") != 0)
        {
			String sRedirectUrl = HttpUtils.getRequestURL(request).append("?").append(request.getQueryString()).toString();
			if(dataXML.indexOf("UserAccess") != -1)
			{
				sRedirectUrl = sRedirectUrl.concat("&denyLevel="+util.getAstrFromXML(dataXML, "UserAccess"));
			}
			if(null != sRedirectUrl)
			{
				sRedirectUrl= OMACSUtil.clearCRLF(sRedirectUrl);
				if (null==sRedirectUrl)
				{
				 OMAWPUtil.sendError(response,HttpServletResponse.SC_FORBIDDEN);
				return null;
				}
	    	}

			response.setHeader("Location",sRedirectUrl);
        }
        else  //used login-ext.jsp
        {
        	response.setHeader("Location","./"+OMAWPUtil.currentVID(session)+"/omatasks.html");
        }

	    // The final status is 200 with the Location header still set, since this call replaces the
	    // earlier 302.
	    response.setStatus(HttpServletResponse.SC_OK);

  	    return session;
    }


    /**
     * Does nothing without a session. Each call generates a new VID before building the Location,
     * and sets a 302 status.
     */
    public void redirectLocation(HttpSession session, HttpServletResponse response)
    {
		OMALogging.getInstance().write(9,"OMAHttpServlet.redirectLocation, session="+session);

        if(session != null)
        {
			OMAWPUtil.generateVID(session);
			String vid = OMAWPUtil.currentVID(session);

            response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
            String sCurrentProgram = (String)session.getAttribute("CurrentProgram");
            // "pref" and "omsa" map to OMSAStart with the matching mode and the VID in both path
            // and query. Any other program value leaves Location unset. Without a VID, the target
            // is OMSAStart in pref mode.
            if(sCurrentProgram != null)
            {
              OMALogging.getInstance().write(9,"setHeader= OMSAStart");
			  if(null != vid) {
				  if(sCurrentProgram.equalsIgnoreCase("pref")){
				    response.setHeader("Location", session.getAttribute("appContext")+"/"+vid+"/OMSAStart"+"?mode=pref"+"&vid="+vid);
				  }
				  else if (sCurrentProgram.equalsIgnoreCase("omsa")){
				    response.setHeader("Location", session.getAttribute("appContext")+"/"+vid+"/OMSAStart"+"?mode=omsa"+"&vid="+vid);
				  }
			  }
			  else {
				    response.setHeader("Location", session.getAttribute("appContext")+"/OMSAStart"+"?mode=pref");
			  }
            }
            else
            {
				OMALogging.getInstance().write(9,"setHeader= omatasks.html");
				// Without a CurrentProgram, the default cookie is cleared and the task page is
				// used, under the VID path when there is one.
				OMAWPUtil.clearDefaultCookie(response,session);
				if(null != vid)
					response.setHeader("Location", "./"+vid+"/omatasks.html"+"?vid="+vid);
				else
				    response.setHeader("Location", "./omatasks.html");
            }
        }
    }

	/**
	 * Same exchange as processNtlmLogin, but through ssoHandshake. A missing header gets no login
	 * page, the challenge is not passed through clearCRLF, and the session is not invalidated
	 * between rounds.
	 */
	public Object processNtlmHandShakeOnly(HttpServletRequest request, HttpServletResponse response){
        String sApplication = null;
        sApplication = request.getParameter("application");

	   OMALogging.getInstance().write(9,"In processNtlmHandShakeOnly, sApplication: " + sApplication);


        String  sAuthorizationHeader = request.getHeader("Authorization");

        try{
            OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmHandShakeOnly, Authorization Header length:" + (sAuthorizationHeader != null ? sAuthorizationHeader.length() : 0));

            if(!OMANtlmAuthenticate.isAuthorizationHeaderSSO(request)){
                response.setHeader("WWW-Authenticate", OMANtlmAuthenticate.AUTH_METHOD);
                response.setHeader("Connection", "close");
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmHandShakeOnly, returning Unauthorized, WWW-Authenticate: " + OMANtlmAuthenticate.AUTH_METHOD );
                return null;
            }
            else{
                String sBase64 = sAuthorizationHeader.substring(OMANtlmAuthenticate.getAuthMethodLength());
                byte [] Base64Str = sBase64.getBytes();

                OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmHandShakeOnly, uuencoded from client, byte count=" + Base64Str.length);

                String sBase64Hex = OMANtlmAuthenticate.toHexString(Base64Str);
                OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmHandShakeOnly, before call to ssoLoginUser");

                Object obj = ssoHandshake(request, response, sBase64Hex);

                // A String result is the next challenge in hex. Any other result is returned as
                // is: the session, or null.
                if(obj instanceof String)  // get back base64 encoded bytes2 message from agent in a hex string
                {
                    OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmHandShakeOnly, returned from ssoLoginUser, hex string=" + obj);

                    char[] cBytes2 = OMANtlmAuthenticate.convertHexString((String)obj);

                    String blobStr = new String(cBytes2);

                    OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmHandShakeOnly, blobStr size:" + blobStr.length());

                    response.setHeader("WWW-Authenticate", OMANtlmAuthenticate.AUTH_METHOD + " " + blobStr );
                    OMALogging.getInstance().write(9,"OMAHttpServlet.processNtlmHandShakeOnly, sending to client the following:" );
                    OMALogging.getInstance().write(9,"WWW-Authenticate " + OMANtlmAuthenticate.AUTH_METHOD + " " + blobStr );
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    response.setContentLength(0);

                    return null;
                }
                else  //authenticated, got HttpSession from successful sso login
                    return obj;
            }
         }
         catch(Exception e){
             OMALogging.getInstance().write(1, "OMAHttpServlet.processNtlmHandShakeOnly: " + e.getMessage());
             return null;
         }

    }

    /**
     * Runs one handshake round without logging the user in. The session is created up front,
     * localLogin is always "TRUE", and the command carries SSOHandshakeOnly=TRUE in a thirteenth
     * slot.
     */
    public synchronized final Object ssoHandshake(HttpServletRequest request, HttpServletResponse response, String psSSPIBlob)
            throws ServletException, IOException
    {
        String sApplication = null;
        String dataXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA>";
        String sDefaultUsername = "username";
        String sDefaultDomain = "domainName";
        String  sComputerName = "";
        int  iAuthorization_error  = 0;

        OMALogging.getInstance().write(9,"OMAHttpServlet.ssoHandshake, getRequestedSessionId() = " + request.getRequestedSessionId());

        // getSession(true) returns the existing session or makes a new one. Only a new session
        // gets a VID, a cookie and the context attributes.
        HttpSession session = request.getSession(true);
		if(session.isNew()) {
			OMAWPUtil.generateVID(session);
			response.setHeader("Set-Cookie","JSESSIONID="+session.getId()+";Path="+request.getContextPath()+"/"+OMAWPUtil.currentVID(session)+";secure; HttpOnly");
			session.setAttribute("appContext",request.getContextPath());
			session.setAttribute("ssl_session_id",(String)request.getAttribute("javax.servlet.request.ssl_session_id"));
		}
        OMALogging.getInstance().write(9,"OMAHttpServlet.ssoHandshake, session="+session);

	    OMALogging.getInstance().write(9,"OMAHttpServlet.ssoHandshake SSPIBlob received");

        sApplication = request.getParameter("application");

	    if(sApplication == null)
	    {
	        sApplication = "pref";
	    }

        try
        {
            sComputerName = InetAddress.getLocalHost().getHostName();
        }catch(UnknownHostException uex)
        {
            sComputerName = " ";
        }

        try {
                IOMADataBridge da = DataBridgeBroker.getInstance().getDataBridge("csda");
                String[] carguments = new String[13];

				carguments[0] = "omacmd=getuserrights";
                carguments[1] = "ipaddr=" + request.getRemoteHost();
                carguments[2] = "domain=dummy"; //because blob has the user info
                carguments[3] = "user=dummy";
                carguments[4] = "omausrmask=LoginServlet";
                carguments[5] = "omausrinfo="+(new Integer(7)).toString();
                carguments[6] = "program="+sApplication;
            	carguments[7] = "SSO=true";
                carguments[8] = "localLogin=TRUE";
                carguments[9] = "computerName="+sComputerName;
                carguments[10] = "blob="+psSSPIBlob;

                OMALogging.getInstance().write(9,"OMAHttpServlet.ssoHandshake, sending sessionID=" + request.getRequestedSessionId());
                // getRequestedSessionId is the id the client sent, which may be null on a first
                // request.
                carguments[11] = "sessionID="+request.getRequestedSessionId();
                carguments[12] = "SSOHandshakeOnly=TRUE";

                OMALogging.getInstance().write(1,"OMAHttpServlet.ssologinUser: sending program="+sApplication);
                OMALogging.getInstance().write(1,"OMAHttpServlet.ssologinUser: SSOHandshakeOnly=TRUE");
                String sXML = null;

                try {
                        sXML = da.sendCmd(carguments);
                        dataXML += sXML;

                        OMALogging.getInstance().write(9,"sXML:" + dataXML);
                }catch (InvalidRequestException ire){
                        OMALogging.getInstance().write(1,"OMAHttpServlet.ssologinUser: InvalidRequestException:  " + ire,ire);
                }

        } catch (InitializationException exp1) {
                OMALogging.getInstance().write(1,"OMAHttpServlet.loginUser: Initialization Exception",exp1);
        }

        dataXML += "</OMA>";
		OMACSUtil util = new OMACSUtil();
        String outSSPIBlob = util.getAstrFromXML(dataXML, "SSPIBlob");

        if(outSSPIBlob != null)
        {
            OMALogging.getInstance().write(9, "OMAHttpServlet.ssoHandshake, length=" + outSSPIBlob.length() + " outSSPIBlob=" + outSSPIBlob );
            return outSSPIBlob;  //network login in progress, continue handshake
        }

        //---Code below is relevant to client now authenticated via sso, or an error occurred
        OMALogging.getInstance().write(9,"OMAHttpServlet.ssoHandshake, no SSPI blob returned, see if authenticated " );

		// With no SSPIBlob, only SSO_SUCCESS "FALSE" gives a 401. "TRUE", a missing element or any
		// other value returns the session with no rights or user attributes set.
		String ssoSuccess = util.getAstrFromXML(dataXML, "SSO_SUCCESS");

		OMALogging.getInstance().write(9,"OMAHttpServlet.ssoHandshake, SSO_SUCCESS = " + ssoSuccess);

        if(ssoSuccess != null && ssoSuccess.equals("FALSE"))
		{
			OMALogging.getInstance().write(9,"OMAHttpServlet.ssoHandshake, SSO_SUCCESS = FALSE");
			response.setHeader("WWW-Authenticate", OMANtlmAuthenticate.AUTH_METHOD);
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			OMALogging.getInstance().write(9,"OMAHttpServlet.ssoHandshake, returning Unauthorized, WWW-Authenticate: " + OMANtlmAuthenticate.AUTH_METHOD );
			return null;
		}

		if(ssoSuccess != null && ssoSuccess.equals("TRUE"))
			OMALogging.getInstance().write(9,"OMAHttpServlet.ssoHandshake, SSO_SUCCESS = TRUE");

		return session;
	}


    /**
     * Renders login.xsl with "system" preferences, the request locale, the content header and the
     * documentation root.
     */
    public void redirectToLoginPage(HttpServletRequest request, HttpServletResponse response)
	  throws ServletException, IOException{
    	String brandInfo = null;
    	// Only when getInstalledProduct returns "omsa" is a fragment added: <Brand> with the brand
    	// for the loopback address, and <MANAGEDWS> set to true or false depending on whether
    	// instrumentation is present. Otherwise the brand fragment stays null.
    	if("omsa".equalsIgnoreCase(OMAWPUtil.getInstalledProduct())){
    		OMACSUtil util = OMACSUtil.getInstance();
    		String brand = util.getBrandFor("127.0.0.1");
    		brandInfo = "<Brand>"+ brand +"</Brand>";
			brandInfo += "<MANAGEDWS>";
      		boolean isInstrumentationPresent = OMAWPUtil.isInstrumentationPresent(request);
      		if (true == isInstrumentationPresent){
      			brandInfo += "true";
      		}
      		else{
                brandInfo +="false";
      		}
      		brandInfo += "</MANAGEDWS>";
    	}
    	OMAUserPreferences rOMAUserPrefs = new OMAUserPreferences("system");
        OMAServletUtil util = new OMAServletUtil();
        util.processOEMInfo(request, response, getLocale(request, response), getContentHeader(), this.getDocumentBase(request, response), rOMAUserPrefs,"login.xsl",brandInfo);
    }

}
