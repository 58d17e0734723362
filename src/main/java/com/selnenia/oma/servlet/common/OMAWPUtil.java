package com.selnenia.oma.servlet.common;

import com.selnenia.oma.common.GenericXMLParser;
import com.selnenia.oma.common.Inimodifier;
import com.selnenia.oma.common.InvalidRequestException;
import com.selnenia.oma.common.InvalidResponseException;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.common.SetResponseException;
import com.selnenia.oma.db.DataBridgeBroker;
import com.selnenia.oma.db.IOMADataBridge;
import com.selnenia.oma.registration.OMARegistrationEngine;
import com.selnenia.oma.webplugins.IOMADataAreaFilePlugin;
import com.selnenia.oma.webplugins.IOMADataAreaWebPlugin;
import com.selnenia.oma.webplugins.IOMAHelpWebPlugin;
import com.selnenia.oma.webplugins.IOMARedirectWebPlugin;
import com.selnenia.oma.webplugins.IOMASubmitWebPlugin;
import com.selnenia.oma.webplugins.IOMAWebPlugin;
import com.selnenia.oma.webplugins.OMASubmitWebPlugin;
import com.selnenia.oma.webplugins.OMAWebPlugin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import security.web.SecurityTypeDefs;

/**
 * Handles user interaction with OMA via web plugins.
 */
public class OMAWPUtil
{
	
	/**
	 * These are constant variables, which lets getStylesheet use them as case labels. The numbers
	 * only need to be distinct.
	 */
	public final int c_DataAreaFormat = 1;
	public final int c_ListFormat = 2;
	public final int c_TableFormat = 3;
	public final int c_SSVFormat = 4;
	public final int c_XMLFormat = 5;
	public final int c_CustomDelimiterFormat = 6;
	
	public static final String WSMANRETRY_ATTRIB_NAME = "wsmanretry";
	public static final String LOCALLOGIN_ATTRIB_NAME = "localLogin";
	private static String wsmanDataAreaName = "wsmanda";
	private static String minSupportedMNVersionKey = "MinSupportedMNVersion";
	private static StringBuilder hexKeyBuffer = new StringBuilder("__");
	
	/**
	 * Processes a web plugin request.
	 * @param request HTTP request
	 * @param response HTTP response
	 * @param locale
	 * @param contentType response content type
	 * @param omausrOEMIni OEM INI file
	 * @throws ServletException passed up from HTTP
	 * @throws IOException passed up from HTTP
	 */
	public void processWebPlugin( HttpServletRequest request, HttpServletResponse response, Locale locale, 
							    String contentType, String omausrOEMIni ) 
										   throws ServletException, IOException
										
	{
		long startTime = System.currentTimeMillis();
		PrintWriter out = null;
		String component = null;
		String snb = null;
		String lsnb = null;
		boolean fileSteam = false;
		boolean transformationerror = false;  // flag to skip the XSLT transformation based on the xml errors
		response.setContentType(contentType);
		/* add some security to the response */
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        out = response.getWriter();	
		HttpSession session = request.getSession( false );
		component = request.getParameter( "ct" );
		// An absent ct, snb or lsnb parameter is allowed. A present value that getValidEntry
		// rejects ends the request with 403 before anything else is written.
		if(null != component)
		{
			component = OMACSUtil.clearCRLF(OMACSUtil.getValidEntry(component));
			if(null == component)
			{
				//send an error if not valid
				sendError( response, HttpServletResponse.SC_FORBIDDEN );
				return;
			}
		}
		snb = request.getParameter( "snb" );
		if(null != snb)
		{
			snb = OMACSUtil.clearCRLF(OMACSUtil.getValidEntry(snb));
			if(null == snb)
			{
				// send an error if not valid
				sendError( response, HttpServletResponse.SC_FORBIDDEN );
				return;
			}
		}
		lsnb = request.getParameter( "lsnb" );
		if(null != lsnb)
		{
			lsnb = OMACSUtil.clearCRLF(OMACSUtil.getValidEntry(lsnb));
			if(null == lsnb)
			{
				// send an error if not valid
				sendError( response, HttpServletResponse.SC_FORBIDDEN );
				return;
			}
		}
		if( null != component )
		{
			OMALogging.getInstance().write(7,"OAMWPUtil.processWebPlugin: Get GUI triplet");
			Stack<String[]> sessionHistory = null;
			if (session != null)
			{
				sessionHistory = (Stack<String[]>) (session.getAttribute("SessionHistory"));
				if (sessionHistory == null)
				{
					sessionHistory = new Stack<String[]>();
					session.setAttribute("SessionHistory", sessionHistory);
				}
			}
			String[] triplet = new String[3];
			triplet[0] = component;
			triplet[1] = snb;
			triplet[2] = lsnb;
			OMALogging.getInstance().write(7,"OAMWPUtil.processWebPlugin: Pushing triplet: " +
				 triplet[0] + ":" + triplet[1] +
				 ":" + triplet[2]);
			if(sessionHistory != null)
			{
				try
				{
					// The stack holds at most the last triplet, since an entry is popped before
					// each push. An empty stack on the first request is expected, so the exception
					// is ignored.
					sessionHistory.pop();
				}
				catch (EmptyStackException ese)
				{
					// ignore the error
				}
				sessionHistory.push(triplet);
			}
		}
		OMAStylesheetLoader styleloader;
		IOMAWebPlugin web_Plugin;
		OMAServletUtil omaservlet_Util = new OMAServletUtil();
												
		// Rights stay 0 when there is no session or the attributes are missing. Both values are
		// read in one try block, so a missing UserRights also leaves userInfo at "OMACSUser".
		int userRights=0;
		int trueUserRights=0;
		String userRightsString=""+userRights;
		String trueUserRightsString=""+trueUserRights;
		String userInfo="OMACSUser";
		OMAUserPreferences preferences;
		if (session == null)
		{
			preferences = new OMAUserPreferences("");
		}
		else
		{
			preferences= (OMAUserPreferences) session.getAttribute( "Preferences" );
			try{
				Integer iUserRights = (Integer)session.getAttribute("UserRights");
				Integer iTrueUserRights = (Integer)session.getAttribute("UserTrueRights");
				userRightsString = iUserRights.toString();
				trueUserRightsString = iTrueUserRights.toString();
				userRights = iUserRights.intValue() ;
				trueUserRights = iTrueUserRights.intValue();
				userInfo=(String)session.getAttribute("UserInfo");
			}
			catch(Exception e)
			{
				OMALogging.getInstance().write(1,"OAMWPUtil.processWebPlugin: Exception during UserRights extraction " + 
										 e.toString() );
			}
		}
		String skin="";
		if (preferences!=null)
			skin=preferences.getSkin();
		String publicNB = "";
		String fmt = request.getParameter( "fmt" );	
		int formatValue = c_DataAreaFormat; 
		// An unrecognised fmt value falls back to data area format.
		if (fmt != null)
		{	
			if (fmt.equalsIgnoreCase( "daw" ))
				formatValue = c_DataAreaFormat;
			else if (fmt.equalsIgnoreCase( "lst" ))
				formatValue = c_ListFormat;
			else if (fmt.equalsIgnoreCase( "tbl" ))
				formatValue = c_TableFormat;			
			else if (fmt.equalsIgnoreCase( "ssv" ))
				formatValue = c_SSVFormat;
			else if (fmt.equalsIgnoreCase( "xml" ))
				formatValue = c_XMLFormat;
			else if (fmt.equalsIgnoreCase( "cdsv" ))
				formatValue = c_CustomDelimiterFormat;
			else
				formatValue = c_DataAreaFormat;
		}
		styleloader = getStylesheet(formatValue, locale, session, skin);
		String data = null;
		
		// write to the output stream
		if (formatValue != c_DataAreaFormat)
		{
			if (formatValue == c_ListFormat || formatValue == c_TableFormat
			 || formatValue == c_SSVFormat || formatValue == c_CustomDelimiterFormat)
			{
				if (formatValue == c_CustomDelimiterFormat)
				{
					fileSteam = true;
					out.println("<HTML>");
					out.println("<HEAD>");
					out.println("<SCRIPT language=\"javascript\">");
					out.println( "function init(){ parent.saveExportData( document.getElementById(\"preid\").innerHTML );}");
					out.println("</SCRIPT>");
					out.println("</HEAD>");
					out.println("<BODY onload=\"javascript:init();\">");
					out.println( "<PRE id=\"preid\">" );
					
				}
				else
				{
					fileSteam = true;
					out.println( "<PRE>" );
				}

			}			
		}
		// process the web plugin instance
		FileReader fileDataFrom = null;
		FileReader fileStreamReader = null;
		try
		{
			
			/****************************************************************************
			* if no plugin is requested show the no access page
			****************************************************************************/
			String className = request.getParameter("plugin");
			if (className == null)
			{
				omaservlet_Util.processOEMInfo(request, response, locale, contentType, omausrOEMIni,
						preferences,"noaccess.xsl");
				return;
			}
			else
			{
				if (OMALogging.getInstance().getLogLevel() >= 7)
					OMALogging.getInstance().write(7,"OAMWPUtil.processWebPlugin: plugin " + className);
				/*******************************************************
				* Instantiate the plugin class and invoke the plugin
				*******************************************************/
				web_Plugin = newPluginInstance(className, IOMAWebPlugin.class);
        		
        		String helpContext = null;
        		String applicationName = null;
        		boolean failure_context_mode = false;
            	// An explicit help parameter wins over the plugin's own context, and "undefined"
            	// counts as missing. When both are missing, the help context and application name
            	// saved in the session are reused together, so the pair stays consistent.
            	if ((helpContext = request.getParameter("help")) == null &&
        		 	((helpContext = web_Plugin.getHelpContextName(request)) == null || helpContext.equals("undefined")))
            	{
            		failure_context_mode = true;
            		if (session != null)
                	{
            			helpContext = (String)session.getAttribute("helpContextName");
                	} 
            		else
            		{
            			helpContext = "nohelp";
            		}        		
            		OMALogging.getInstance().write(1,"OAMWPUtil.processWebPlugin: No Help available for " + className);
            	}
            	
            	if(failure_context_mode)
            	{
            		if (session != null)
            		{
            			applicationName = (String)session.getAttribute("applicationName");
            		}
            		else
            		{
            			applicationName = "oma";
            		}
            	}
            	else if ((applicationName = request.getParameter("app")) == null &&
            		 ((applicationName = web_Plugin.getApplicationName()) == null ||
            		 applicationName.equals("undefined")))
            	{
            		applicationName = "oma";
            		OMALogging.getInstance().write(1,"OAMWPUtil.processWebPlugin: No Application Name available for " + className);
            	}
            	
            
            	try {
            		// setting help context name in session attribute
            		if (!(web_Plugin instanceof IOMAHelpWebPlugin))
            		{		
            			if (session != null)
            			{
				            session.setAttribute("helpContextName", helpContext);
				            session.setAttribute("applicationName", applicationName);
				        }
				    }	
            	} 
            	catch(Exception e)
            	{
            		OMALogging.getInstance().write(1,"OAMWPUtil.processWebPlugin: Exception during Help setting " + 
            		 e.toString());
            	}
            	
            	// This is a substring match on the class name, so any plugin whose name contains
            	// this text also gets the header.
            	if (className.contains("ShowSendEmailWebPlugin"))
            		response.setHeader("X-XSS-Protection", "0");
            	int requiredRights = web_Plugin.getRequiredUserRights();
            	// All required bits must be set. For example, rights 7 with required 5 pass,
            	// rights 4 with required 5 go to the no-access page, and a plugin requiring 0 is
            	// open to every caller, including ones without a session.
            	if ((userRights & requiredRights) != requiredRights )
				{ 
					omaservlet_Util.processOEMInfo( request, response, locale,
									  contentType, omausrOEMIni, preferences, "noaccess.xsl" );
					return;
				}
				else
				{
					web_Plugin.setWebPlugin();
					web_Plugin.setUserRights(userRightsString, trueUserRightsString);
					web_Plugin.setUserInfo(userInfo);
					web_Plugin.setLocale(locale);
					String currentProgram = null;
					if(session != null)
					{
						currentProgram = (String)session.getAttribute("CurrentProgram");
					}
					if(currentProgram == null)
						currentProgram = "OMSA";  // defaulting to OMSA
					web_Plugin.setCurrentProgram(currentProgram);
					
					
					/**********************************************************
					* If the format is not xml then invoke the getXMLString
					* and wrap the result in the OMA element
					**********************************************************/
					if( formatValue != c_XMLFormat)
					{
						
						((OMAWebPlugin)web_Plugin).setCurrentRequest( request );
						//Set wsman retry flag
						request.setAttribute("wsmanretry", "true");
						data = web_Plugin.getXMLString( request );
						((OMAWebPlugin)web_Plugin).setCurrentRequest( null );
						
						// Only remote sessions can redirect here. After such a redirect,
						// transformationerror stays true and no body is written below.
						transformationerror = reDirectOnError(data, request, response);
						if( !transformationerror && data != null )
						{
							/** restore the last used triplet when no component is given
							*
							*/
							if ((session != null) && (component==null))
							{
								
								Stack<String[]> sessionHistory = null;
								sessionHistory = (Stack<String[]>) (session.getAttribute("SessionHistory"));
								if (sessionHistory != null)
								{	
									try
									{
										String[] tempComp = sessionHistory.peek();
										component = tempComp[0];
										snb = tempComp[1];
										lsnb = tempComp[2];
										
									}
									catch (Exception e)
									{	
										// Ignore this error
									}

								}
	
							}
							OMACSUtil omacsUtil = new OMACSUtil();	
											
							String customDelimiter = "";
							if (formatValue == c_CustomDelimiterFormat)
							{
								customDelimiter = getCustomDelimiter(session);
							}
							String updateAvailable = "false";	
							if(session != null)	
							{	
								try						
								{												
									Date lastcomponentused = (Date)session.getAttribute("LastComponentUpdate");	       
									Date lastUpdate = OMARegistrationEngine.getInstance().getLastUpdate();		 	
									// An update is signalled only when the session already held an
									// earlier timestamp. The first request just records the
									// current value.
									if ( (lastcomponentused != null) && ( lastcomponentused.before(lastUpdate) ) )
									{	
										
										updateAvailable = "true";
									}
									session.setAttribute("LastComponentUpdate", lastUpdate);	
									OMALogging.getInstance().write(7,"OMAWPUtil.processWebPlugin: LastComponentUpdate = " +  lastUpdate.toString() 
																		+ " User's LastUpdate = " + lastcomponentused.toString() 
											+ " Signaling update: " + updateAvailable );							
								}
								catch(Exception e)
								{
										OMALogging.getInstance().write(7,"OMAWPUtil.processWebPlugin: exception getting LastComponentUpdate = " +  e.getMessage() );
										session.setAttribute("LastComponentUpdate", OMARegistrationEngine.getInstance().getLastUpdate());
								}
							}
							OMALogging.getInstance().write(7,"OMAWPUtil.processWebPlugin: CSRF Prevention salt present: " +  (request.getAttribute(SecurityTypeDefs.CSRFPreventionSalt) != null));
							if(request.getAttribute(SecurityTypeDefs.CSRFPreventionSalt) != null)
							{
								// String.replace inserts the salt before every closing DataArea
								// tag, not only the first one.
								data = data.replace("</DataArea>", new StringBuilder().append("<CsrfSalt>").append(request.getAttribute(SecurityTypeDefs.CSRFPreventionSalt)).append("</CsrfSalt>").append("</DataArea>").toString());
							}
							// The attribute values are placed between single quotes exactly as
							// they are. fmt carries the custom delimiter only in cdsv format and
							// is empty otherwise.
							data= new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA ").append(omacsUtil.getLocationAttributes(preferences,locale)).append(" userrights='").append(userRightsString).append("' component='").append(component!= null ? component : "" ).append("' snb='").append(snb != null ? snb :"").append("' lsnb='").append(lsnb != null ? lsnb :"").append("' fmt='").append(customDelimiter).append("' type='").append("web").append("' update-available='").append(updateAvailable).append("' vid='").append( currentVID(request) ).append("'>").append(data).append("</OMA>").toString();
							
						}
						else
						{
							/** display the failure message as XML **/
							formatValue = c_XMLFormat;
						}
					}
					if( formatValue == c_XMLFormat)
					{
						((OMAWebPlugin)web_Plugin).setCurrentRequest( request );
						data = web_Plugin.getXMLStringFromWebPlugin( request );
						
						data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA>" + data + "</OMA>";
						((OMAWebPlugin)web_Plugin).setCurrentRequest( null );
						
					}
				
				
					if( !transformationerror )
					{
						/***************************************************************************
						* write the XML data or perform the XSLT transformation
						***************************************************************************/
						if( formatValue == c_XMLFormat)
						{
							if(  web_Plugin instanceof IOMADataAreaFilePlugin)
							{
								int ch;

								GenericXMLParser gXMLParser = new GenericXMLParser("astring",data,"Path");
								String strPath = gXMLParser.get_astring();

								// The file path comes from the Path element here but from FilePath
								// in the transformed branch.
								fileStreamReader = new FileReader(strPath);	
								
								response.setContentType("text/xml"); //content type

								// get the data from data provider
								while( ( ch = fileStreamReader.read() ) != -1 )
									 // write the data to the client
									out.write((char)ch);
								
							}
							else
							{
								out.println(data);
							}
						}
						else // apply default transormation
						{
							/************************************************************
							 * if instance of DataAreaPluginInstance apply the DataArea.xsl
							 * with new format where the file contents wrapped with CDATA
							 ************************************************************/
							if(  web_Plugin instanceof IOMADataAreaFilePlugin)
							{
							
								GenericXMLParser gXMLParser = new GenericXMLParser("astring",data,"FilePath");
								String strPath = gXMLParser.get_astring();
								fileDataFrom = new FileReader(strPath);
								
								styleloader.process(fileDataFrom,out);
							}
							/*
							 * Perform an external redirect if the redirect interface is
							 * implemented.
							 */
							else if (web_Plugin instanceof IOMARedirectWebPlugin) {
								IOMARedirectWebPlugin rdPlugin = (IOMARedirectWebPlugin) web_Plugin;
								// "&vid=" is appended directly, so the plugin's target must
								// already contain a query string.
								response.sendRedirect(rdPlugin.getTarget(request) + "&vid=" + currentVID(request));
							}
							else if(web_Plugin instanceof IOMADataAreaWebPlugin)
							{
							// apply the DataArea.xsl for dataarea
								styleloader.process(new StringReader(data),out);
							}
							else
							{
								// apply the given stylesheet or default stylesheet 
								String xslFile = web_Plugin.getXSLPath();
								OMALogging.getInstance().write(7,"OMAWPUtil.processWebPlugin: using " + xslFile);									
								OMAStylesheetLoader loader = new OMAStylesheetLoader( xslFile );
								loader.process(new StringReader( data ),out);
							}
						}
					}
				}
			}
		} 
		catch( Exception exception )
		{
			OMALogging.getInstance().write(1,"OAMWPUtil.processWebPlugin: Exception during transformation " + 
											 exception.toString(), exception );
			// Any failure after output has been committed makes sendRedirect throw
			// IllegalStateException. That exception propagates to the caller, and the finally
			// block still closes the readers.
			response.sendRedirect( "./DataArea?" + "plugin=" 
									 + "com.selnenia.oma.webplugins.FailureWebPlugin" 
									 + "&mode=" + "xmlerror"
									 + "&msg=" + "XML data is not well-formed"
									 + "&log=" + lsnb
									 + "&vid=" + currentVID(request) );
		}
		finally
		{
			try
			{
				if (fileStreamReader != null)
				{
					fileStreamReader.close();
				}

			}
			catch (Exception e)
			{
				OMALogging.getInstance().write(1,"Exception :" + e.getMessage());
			}

			try
			{
				if (fileDataFrom != null)
				{
					fileDataFrom.close();
				}

			}
			catch (Exception e)
			{
				OMALogging.getInstance().write(1,"Exception :" + e.getMessage());
			}

		}
		// Closes the PRE or HTML wrapper opened before the plugin ran. The early returns for a
		// missing plugin or missing rights skip this step.
		if (fileSteam)
		{ 
			
			if (formatValue == c_CustomDelimiterFormat)
				out.println( "</PRE></BODY></HTML>" );
			else
				out.println( "</PRE>" );
		}
		
		
		out.close();
		long endTime = System.currentTimeMillis();
		OMALogging.getInstance().write(3,"OAMWPUtil.processWebPlugin: Elapsed time " + (endTime-startTime));
	}
	
	/**
	 * Process a submit method of a web plugin.
	 * @param request HTTP request
	 * @param response HTTP response
	 * @param locale
	 * @param contentType response content type
	 * @param omausrOEMIni OEM INI file
	 * @throws ServletException passed up from HTTP
	 * @throws IOException passed up from HTTP
	 */
	public void submitWebPlugin( HttpServletRequest request, HttpServletResponse response, Locale locale,
							       String contentType, String omausrOEMIni  )
								   		 throws ServletException, IOException
	{
		
		
		response.setContentType(contentType);
		PrintWriter out = response.getWriter();
		IOMASubmitWebPlugin web_Plugin; 
		HttpSession session = request.getSession( false );
		OMAUserPreferences preferences =null ;
		
		OMAServletUtil omaservlet_Util = new OMAServletUtil();
		String userRightsString = "";
		String trueUserRightsString = "";
		String userInfo = "OMACSUser";
		String currentProgram = "";
		if (session != null)
		{
			preferences =(OMAUserPreferences)session.getAttribute( "Preferences" );
			try{
				Integer iUserRights = (Integer)session.getAttribute("UserRights");
				Integer iTrueUserRights = (Integer)session.getAttribute("UserTrueRights");
				userRightsString = iUserRights.toString();
				trueUserRightsString = iTrueUserRights.toString();
				userInfo=(String)session.getAttribute("UserInfo");
			}
			catch(Exception e)
			{
				OMALogging.getInstance().write(1,"OMAWPUtil.submitWebPlugin: Exception during UserRights extraction " + 
										 e.toString() );
			}
		}
		// userInfo can be null here only when a session exists, so session is non-null at this
		// point.
		if(userInfo == null)
			userInfo = (String)session.getAttribute("UserInfo");

		try{
				web_Plugin = newPluginInstance(request.getParameter( "plugin" ), IOMASubmitWebPlugin.class);
				
				// Verify if the user has rights to do submit or not
				IOMAWebPlugin iomaWebPlugin = (IOMAWebPlugin )web_Plugin ;
				// With no session or no UserRights, userRightsString is empty and parseInt fails.
				// The outer catch then closes the writer without sending a redirect.
				int mappedUserRights = Integer.parseInt(userRightsString);
				// Checking for the user rights on the submit 
				if((mappedUserRights & iomaWebPlugin.getRequiredUserRights() )== iomaWebPlugin.getRequiredUserRights())
				{		
					// Starts as a single space, not an empty string, so it is never treated as an
					// empty result.
					String sResultString  = " ";	
					try
					{
						iomaWebPlugin.setUserRights(userRightsString,trueUserRightsString);
						iomaWebPlugin.setUserInfo(userInfo);
						
					}
					catch(ClassCastException cce)
					{
						
					}
					try 
					{		
						((OMASubmitWebPlugin)web_Plugin).setCurrentRequest( request );
						sResultString = web_Plugin.setDataFromForm( request );
						((OMASubmitWebPlugin)web_Plugin).setCurrentRequest( null );
					} 
					catch(SetResponseException se)
					{
						OMALogging.getInstance().write(1,"OMAWPUtil.submitWebPlugin: Exception during set data form: " + 
										 se.toString() );
						//return failure message
						
						sResultString = "./DataArea?plugin=com.selnenia.oma.webplugins.FailureWebPlugin&SMStatus="
												+se.getMessage()+"&help=failuremessage";
						
						
					}
					catch(Exception exception)
					{
						OMALogging.getInstance().write(1,"OMAWPUtil.submitWebPlugin: Exception during set data form: " + 
										 exception.toString() );
						sResultString = null;
					}
					if(sResultString != null && !sResultString.isEmpty())
					{
						//add vid only if the target is not an html page
						int subMsgIndex = 0;
						// The vid is added unless the target contains ".html", and any fragment is
						// dropped first. For example, "./DataArea?plugin=X#top" becomes
						// "./DataArea?plugin=X&vid=" followed by the current vid.
						if(sResultString.indexOf(".html") == -1)
						{
							if((subMsgIndex=sResultString.indexOf("#"))!= -1)
							{
								sResultString = sResultString.substring(0,subMsgIndex);
							}
							sResultString = sResultString + "&vid=" + currentVID(request);
						}
						response.sendRedirect(sResultString);
					}
					else
					{
						// reset clears the buffered body and headers before redirecting to the
						// WSMan failure page.
						response.reset();
						response.sendRedirect("./DataArea?"
								 +"plugin="
								 + "com.selnenia.oma.webplugins.WSManFailureWebPlugin"
								 +"&errID=999"
								 + "&help="
								 + "wsmanfailure"
								 + "&vid=" + currentVID(request)); 		
						
					}
				} 
				else
				{
					omaservlet_Util.processOEMInfo( request, response, locale,
					 		contentType, omausrOEMIni, preferences, "noaccess.xsl");
				}
	
		}
		catch( Exception exception )
		{
			OMALogging.getInstance().write(1,"OMAWPUtil.submitWebPlugin: Exception during processing the request: " + 
					 								         exception.toString() );
			exception.printStackTrace();
			out.close();
			return;
		}
		
	}

	/**
	 * Checks the rights of a user in order to display a page or execute submit.
	 * @param iRequest HTTp request
	 * @param iRequiredRights required rights
	 * @return User rights flag
	 * @throws ServletException thrown from HTTP
	 * @throws IOException thrown from HTTP
	 */
	public boolean checkUserRights(HttpServletRequest iRequest, int iRequiredRights ) 
									throws ServletException, IOException
	{
		HttpSession session = iRequest.getSession( false ); 
		boolean userhasrights = false;
		int userRights = 0;
		String userRightsString = ""+userRights;
		if (session != null)
		{
			try{
				String sUserRights = ((Integer)session.getAttribute("UserRights")).toString();
				userRights = ((Integer)session.getAttribute("UserRights")).intValue();
			}
			catch(Exception e)
			{
				OMALogging.getInstance().write(1,"OMAWPUtil.checkUserrights: Exception during UserRights extraction " + 
										 e.toString() );
			}
		}
		String userInfo = "OMACSUser";
		if (session != null)
		{
			try
			{
				userInfo=(String)session.getAttribute("UserInfo");
			}
			catch(Exception e)
			{
				OMALogging.getInstance().write(1,"OMAWPUtil.checkUserrights: Exception during UserInfo extraction " + 
										 e.toString() );
			}
		}
		try
		{
			
			
			// Required rights of 0 always pass. Without a session, rights are 0, so only those
			// checks succeed.
			if((userRights & iRequiredRights) == iRequiredRights)
				userhasrights = true;
			 
		}
		catch( Exception exception )
		{
			OMALogging.getInstance().write(1,"OMAWPUtil.checkUserrights: Exception during UserRights checking " + 
													 exception.toString() );
		}
		return (userhasrights);	
	}
	
	/**
	 * Sets the help context.
	 * @param request
	 * @param applicationName
	 */
	public void setSessionHelpContext(HttpServletRequest request,String applicationName)
	{
		String helpContext = null;

		// A missing help parameter or the value "undefined" becomes "nohelp".
		if ((helpContext = request.getParameter("help")) == null || helpContext.equals("undefined"))
		{
			helpContext = "nohelp";
			OMALogging.getInstance().write(1,"OAMWPUtil.setSessionHelpContext: No Help available");
		}

		setSessionHelpContext(request, helpContext, applicationName);
	}
	
	/**
	 * Sets the help context
	 * @param request
	 * @param sessionHelpContext
	 * @param applicationName
	 */
	public void setSessionHelpContext(HttpServletRequest request, String sessionHelpContext, String applicationName)
	{
		HttpSession session = request.getSession(false);
		
		if (session != null)
		{
			session.setAttribute("helpContextName", sessionHelpContext);
			session.setAttribute("applicationName", applicationName);
		}
	}
	
	/**
	 * Return the user name.
	 * @param iRequest the HTTP servlet request object.
	 * @return User name sans domain/host
	 */
	public String getUserName( HttpServletRequest iRequest )
	{
		HttpSession session = iRequest.getSession( false );
		String username = null;

		if (session != null)
		{
			try
			{
				username = (String)session.getAttribute( "UserInfo" );
			} 
			catch(Exception exception) 
			{}
		}
		if (username == null)
		{
			username = "Unknown";
		}
		else
		{
			//Stripping the domain/host name
			int nPosition = username.lastIndexOf("\\");
			if (nPosition != -1)
			{
				username = username.substring(nPosition + 1).trim();
			}
		}
		return username;
	}
	
	/**
	 * Returns the status of whether or not a system reset is pending.
	 * @param iRequest the HTTP servlet request object
	 * @return Server reset status flag
	 */
	public String getServerRstFlag( HttpServletRequest iRequest )
	{
		HttpSession session = iRequest.getSession( false ); 
		String serverRstFlag = null;
		if (session != null)
		{
			try
			{
				serverRstFlag = (String)session.getAttribute( "ServerRst" );
			}
			catch(Exception e){}
		}

		// A missing or unreadable flag is reported as the string "false".
		if ( serverRstFlag == null)
			return ( "false" );

		return ( serverRstFlag );
	}

	/**
	 * Sets the status of whether or not a system reset is pending.
	 * @param iRequest the HTTP servlet request object
	 * @param iServerRstFlag status of a server reset
	 */
	public void setServerRstFlag( HttpServletRequest iRequest, String iServerRstFlag )
	{
		HttpSession session = iRequest.getSession( false ); 
		if (session != null)
		{
			try
				{session.setAttribute( "ServerRst", iServerRstFlag );}
			catch(Exception e){}
		}
	}
	
	/**
	 * Returns the status of whether or not a service reset is pending.
	 * @param iRequest the HTTP servlet request object
	 * @return Servicy reset status
	 */
	public String getServiceRstFlag( HttpServletRequest iRequest )
	{
		HttpSession session = iRequest.getSession( false ); 
		String serviceRstFlag = null;
		if (session != null)
		{
			try
			{
				serviceRstFlag = (String)session.getAttribute( "ServiceRst" );
			}
			catch(Exception e){}
		}

		// A missing or unreadable flag is reported as the string "false".
		if ( serviceRstFlag == null)
			return ( "false" );

		return ( serviceRstFlag );
	}

	/**
	 * Sets the status of whether or not a service reset is pending.
	 * @param iRequest the HTTP servlet request object
	 * @param iServiceRstFlag status of a service reset
	 */
	public void setServiceRstFlag( HttpServletRequest iRequest, String iServiceRstFlag )
	{
		HttpSession session = iRequest.getSession( false ); 
		if (session != null)
		{
			try
				{session.setAttribute( "ServiceRst", iServiceRstFlag );}
			catch(Exception e){}
		}
	}
	
	/**
	 * Returns the status of whether or not a close browser operationis pending.
	 * @param iRequest the HTTP servlet request object
	 * @return flag whether a close browser window is pending.
	 */
	public String getCloseBrowserFlag( HttpServletRequest iRequest )
	{
		HttpSession session = iRequest.getSession( false ); 
		String browserFlag = null;
		if (session != null)
		{
			try
			{
				browserFlag = (String)session.getAttribute( "closebrowser" );
			}
			catch(Exception e){}
		}

		// A missing or unreadable flag is reported as the string "false".
		if ( browserFlag == null)
			return ( "false" );

		return ( browserFlag );
	}

	/**
	 * Sets the status of whether or not a close browser operationis pending.
	 * @param iRequest the HTTP servlet request object
	 * @param iBrowserFlag flag a cose browser operation
	 */
	public void setCloseBrowserFlag( HttpServletRequest iRequest, String iBrowserFlag )
	{
		HttpSession session = iRequest.getSession( false ); 
		if (session != null)
		{
			try{session.setAttribute( "closebrowser", iBrowserFlag );}
			catch(Exception e){}
		}
	}

	/**
	 * Returns the email address of the user as userid@maildomain where maildomain
	 * is the mail domain suffix as set in Preferences
	 * @param iRequest HTTP request
	 * @return User's email address
	 */
	public String getFromAddress( HttpServletRequest iRequest )
	{
		// This requires an existing session holding Preferences; otherwise it throws
		// NullPointerException.
		OMAUserPreferences pref = (OMAUserPreferences)iRequest.getSession(false).getAttribute("Preferences");
		return getUserName(iRequest) + "@" + pref.getDNSSuffix();
	}

	/**
	 * @param iRequest the HTTP servlet request object
	 * @return The servers remote host
	 */
	public String getRemoteIPAddress(HttpServletRequest iRequest)
	{
		return iRequest.getRemoteHost();
	}
	
	/**
	 * Gets the XSL stylesheet based on format type.
	 * @param formatValue
	 * @param locale
	 * @param session
	 * @param skin
	 * @return the XSL stylesheet
	 */
	public OMAStylesheetLoader getStylesheet(int formatValue, Locale locale, HttpSession session, String skin)
	{
		OMACSUtil omacsUtil = new OMACSUtil();
		OMAStylesheetLoader styleloader = null;
		
		String daStylesheetPath = null;
		switch (formatValue)
		{
			case c_DataAreaFormat:
				{
					// the data area stylesheet is cached in the session
					if(session != null)
						styleloader = (OMAStylesheetLoader)session.getAttribute("DAStylesheet");
					// The data area stylesheet is cached per session, so the first loaded sheet is
					// reused even if the locale or skin changes later in the session.
					if(styleloader == null)
					{
						daStylesheetPath = omacsUtil.getXSLDocPath(locale,"oma","web",skin,"DataArea.xsl");
						OMALogging.getInstance().write(9,"OAMWPUtil.processWebPlugin: Using " + daStylesheetPath);
						styleloader = new OMAStylesheetLoader( daStylesheetPath );
						if(session != null)
							session.setAttribute("DAStylesheet", styleloader);
					}
					return styleloader;
				}
			case c_ListFormat:
				daStylesheetPath = omacsUtil.getXSLDocPath(locale,"oma","common","dalist.xsl");
			break;
								
			case c_TableFormat:
				daStylesheetPath = omacsUtil.getXSLDocPath(locale,"oma","common","datable.xsl");
			break;
			case c_SSVFormat:
				daStylesheetPath = omacsUtil.getXSLDocPath(locale,"oma","common","dassv.xsl");
			case c_CustomDelimiterFormat:   //fall through - ssv and cdsv formats load the same sheet
				daStylesheetPath = omacsUtil.getXSLDocPath(locale,"oma","common","dacdv.xsl");
			break;
			case c_XMLFormat:
			default:
				// XML and unknown formats share the data area stylesheet, which is also cached.
				return getStylesheet(c_DataAreaFormat,locale,session,skin);
		}
		OMALogging.getInstance().write(9,"OAMWPUtil.processWebPlugin: Using " + daStylesheetPath);
		styleloader = new OMAStylesheetLoader( daStylesheetPath );
		return styleloader;
	}
	
	/**
	 *  Retrives the Custom Delimiter from the Da, using the sendCmdTo DA 
	 * @param session
	 * @return  custom delimiter string 
	 */
	private String getCustomDelimiter(HttpSession session)
	{
		String sDelimiter="", sDelimiterXML="";
		boolean defaultUsed=true;
		if (session !=null)
		{
			try{
				String sUserRights = ((Integer)session.getAttribute("UserRights")).toString();
				String sUserInfo=(String)session.getAttribute("UserInfo");				
				String[] sCommandStr = new String[3];
				sCommandStr[0] = "omacmd=getcustomdelimiter";
				sCommandStr[1] = "omausrmask=" + sUserRights;
				sCommandStr[2] = "omausrinfo=" + sUserInfo;
				try
				{
					sDelimiterXML=sendCmdtoDA(session,"csda",sCommandStr);
					if ( (sDelimiterXML!=null) && (sDelimiterXML.compareTo("")!=0) )
					{
						sDelimiterXML= "<OMA>"+sDelimiterXML+"</OMA>" ;
						OMACSUtil omacsUtil = new OMACSUtil(); 
						String temp=omacsUtil.getUstrFromXML(sDelimiterXML, "");
						sDelimiter = omacsUtil.getUstrFromXML(sDelimiterXML, "CustomDelimiter");
						if  ((sDelimiter!=null)&&(sDelimiter.compareTo("")!=0))
							defaultUsed=false;
						OMALogging.getInstance().write(9,"OMAWPUtil.getCustomDelimiter: sDelimiter " + sDelimiter);
						
					}
					OMALogging.getInstance().write(9,"OMAWPUtil.getCustomDelimiter: sDelimiterXML " + sDelimiterXML);
					
				}
				catch (Exception e) 
				{
					OMALogging.getInstance().write(9,"OMAWPUtil.getCustomDelimiter: " + e.toString());
					
				}
				
			}
			catch(Exception e)
			{
				OMALogging.getInstance().write(9,"OMAWPUtil.getCustomDelimiter: " + e.toString());
			}
				
		}
			
		// "semicolon" is returned when there is no session, the command fails, or the reply has no
		// CustomDelimiter value.
		if ( defaultUsed==true ) 
			sDelimiter="semicolon";
		
		return sDelimiter;
	}
		
	/**
	 * Gets the mapped user rights.
	 * 
	 * @param iUserRightsMask
	 * @return mapped user rights
	 */
	public static int getMappedUserRights(int iUserRightsMask)
	{
		// The low 16 bits hold the mapped rights and the high 16 bits the true rights. For
		// example, 0x00030007 gives mapped 7 and true 3.
		return (iUserRightsMask & 0x0000FFFF);
	}

	/**
	 * Gets the true user rights.
	 * @param iUserRightsMask
	 * @return true user rights
	 */
	public static int getTrueUserRights(int iUserRightsMask)
	{
		// This is an arithmetic shift, so a mask with the top bit set yields a negative value. For
		// example, 0x80000001 gives -32768.
		return (iUserRightsMask >> 16);
	}

	/**
	 * 
	 * @param iUserRights
	 * @return True if true user rights is admin
	 */
	public static boolean isTrueAdmin(int iUserRights)
	{
		if( (iUserRights & OMACSDef.OMA_ACCESS_RIGHTS_ADMIN) == OMACSDef.OMA_ACCESS_RIGHTS_ADMIN )
			return true ;
		else
			return false ;
	}

	/**
	 * 
	 * @param iUserRights
	 * @return True if true user rights is admin
	 */
	public static boolean isTrueAdmin(String iUserRights)
	{
		int tmpUserRights = 0;

		try
		{
			// A null or non-numeric string is treated as rights 0.
			tmpUserRights = Integer.parseInt(iUserRights);
		}
		catch(Exception invalid)
		{	
		}

		return isTrueAdmin(tmpUserRights);
	}
	
		/**
	 * 
	 * @param iUserRights
	 * @return True if power user
	 */
	public static boolean isPowerUser(int iUserRights)
	{
		// This is an exact comparison rather than a bit test, so any extra bit makes the result
		// false.
		if( iUserRights == OMACSDef.OMA_USER_RIGHTS_POWERUSER )
			return true ;
		else
			return false ;
	}

	/**
	 * 
	 * @param iUserRights
	 * @return  True if power user
	 */
	public static boolean isPowerUser(String iUserRights)
	{
		int tmpUserRights = 0;

		try
		{
			// A null or non-numeric string is treated as rights 0.
			tmpUserRights = Integer.parseInt(iUserRights);
		}
		catch(Exception invalid)
		{	
		}

		return isPowerUser(tmpUserRights);
	}
	
	 /**
	   * Send th specified error to the client.
	   * @param response: The http response object.
	   * @param errCode:  The error code to send to the client.
	   */
	  public static void sendError(HttpServletResponse response, int errCode)
	  {
	    try {
	      // reset discards anything already buffered, including headers set earlier, such as the
	      // cache headers in processWebPlugin.
	      response.reset();
	      response.sendError(errCode);
	      response.flushBuffer();
	    }
	    catch(Exception e) {
	      OMALogging.getInstance().write(1,"OAMWPUtil.sendError:" + e.toString() );
	    }
	  }
	
	/**
	 * Generates a long string that will vary.
	 * @return Random long string
	 */
	private static String generateRandomLongString()
	{
		String randString = null;
		SecureRandom generator = null;
		generator = new SecureRandom();
		randString = (new Long(generator.nextLong())).toString();
		return randString;
	}
	/**
	 * Generates the secure random number.
	 * @return Secure random number
	 */
	public static String generateSecureRandomNumber()
	{
		// Generate the random number in java
		String randString = null;
		byte[] values = null;
		try 
		{
			SecureRandom prng = SecureRandom.getInstance("SHA1PRNG");
			// 16 random bytes become 32 uppercase hex characters. The result is null when the
			// SHA1PRNG algorithm is unavailable.
			values = new byte[16];
			//fill the bytes with the random numbers
			prng.nextBytes(values);
			StringBuffer strHexString = new StringBuffer();
			for (byte value : values)
			{
				strHexString.append(String.format("%02X", value));
			}
			randString = strHexString.toString();
		} 
		catch (NoSuchAlgorithmException nsae) 
		{
			//error while generating the secure random 
			OMALogging.getInstance().write(1,"OAMWPUtil.generateSecureRandomNumber: Exception occured " + 
		   	         nsae.toString() );
			
		}
		return randString;
	}
	
	/**
	 * Selects bytes starting with 1 and returns the result as String
	 * @param iTempString
	 * @return String
	 */
	public static String selectBytes(String iTempString)
	{
		StringBuffer tmpString = new StringBuffer();
		
		char[] tmpBytes = iTempString.toCharArray();
		// Keeps the characters at odd indices, halving the length. For example, "0A1B2C" gives
		// "ABC" and a 32-character hex string gives 16 characters. The long-string fallback
		// "-1234567" gives "1357".
		for(int i = 1; i < tmpBytes.length; i+=2)
			tmpString.append(tmpBytes[i]);
		return tmpString.toString();
	}
	
 	/**
 	 * Generates the VID and returns the value as String. The vid will be stored in session.
 	 * @param the session
 	 * @return the vid value, or null if the session is invalid.
 	 */
 	public static String generateVID(HttpSession session)
	{	
		String randString = null;
		if( null != session)
		{
			// An existing vid is reused, so one session keeps one vid until removeVID. Without a
			// session, null is returned and nothing is stored.
			randString = (String)session.getAttribute("vidVal");
			/** if the vidVal is present in the session
			 * then return the same vidVal 
			 */   
			if ( randString == null )
			{
				/** vidVal is not present in the session
				 * generate a random vidVal
				 */     
				randString = generateSecureRandomNumber();
				if( null == randString )
					randString = generateRandomLongString();  //use the longString if random number is null
				randString = selectBytes(randString);
				session.setAttribute("isVid",new Integer(1));
				session.setAttribute("vidVal", randString);
			}
		}	 
		OMALogging.getInstance().write(3,"OMAWPUtil.generateVID: vid available " + (randString != null));
		return randString;
	}
 	/**
	 * Generates the vid and returns the result the vid as <code>String</code>.The vid value will be stored in the session.
	 * @param iRequest the HTTp servlet request object
	 * @return Vid or <code>Null</code>
	 */
	public static String generateVID(HttpServletRequest iRequest)
	{	
		HttpSession session = iRequest.getSession( false ); 
		return generateVID(session);
	}
	/**
	 * Verifies the vid in the request with the vid in the server.
	 * @param iRequest THe HTTP servlet request object 
	 * @return true if the vid in the request and server are same, else false.
	 */
	public static boolean verifyVID(HttpServletRequest iRequest)
	{
		// The result is false when the session, the stored vid or the vid parameter is missing.
		boolean areVIDEqual = false;
		HttpSession session = iRequest.getSession( false ); 
		if( null != session)
		{
			String sessionvidVal = (String)session.getAttribute("vidVal");
			if( null != sessionvidVal )
			{
				String requestvidVal = iRequest.getParameter("vid");
				if( null != requestvidVal )
				{
					OMALogging.getInstance().write(3,"OAMWPUtil.verifyVID: comparing session vid with request vid");
					if(requestvidVal.equals(sessionvidVal))
					{
						areVIDEqual=true;
					}
				}
			}
		}
		OMALogging.getInstance().write(3,"OAMWPUtil.verifyVID:"+areVIDEqual);
		return areVIDEqual;
	}
	/**
	 *Verifies the VID from session with the given VID value.
	 * @param iRequest HTTP servlet request object
	 * @param vidValue the vid to compare with
	 * @return true if the given vid equals the vid in the session, else false.
	 */
	public static boolean verifyVID(HttpServletRequest iRequest, String vidValue)
	{
		boolean areVIDEqual = false;
		HttpSession session = iRequest.getSession( false ); 
		if( null != session)
		{
			String sessionvidVal = (String)session.getAttribute("vidVal");
			if( null != sessionvidVal && null != vidValue && vidValue.equals(sessionvidVal) )
			{	
				areVIDEqual=true;
			}
		}
		OMALogging.getInstance().write(3,"OAMWPUtil.verifyVID:"+areVIDEqual);
		return areVIDEqual;
	}
	/**
	 * Gets the value of vid stored in session.
	 * @param the session
	 * @return string the current vid value 
	 */
	public static String currentVID(HttpSession session)
	{
		
		// An empty string is returned when no vid exists, so URLs built from it end in "&vid="
		// with no value.
		String randString = "";
		if (null != session)
		{
			randString = (String)session.getAttribute("vidVal");
			if( null==randString )
			{
				randString  = "";
				OMALogging.getInstance().write(9,"OMAWPUtil.currentVID: Not able to retrive the vid");
			}
		}
		OMALogging.getInstance().write(9,"OMAWPUtil.currentVID: vid available " + !randString.isEmpty());
		return randString;
	}
	
	/**
	 * Gets the value of vid stored in session.If the vid is not present it will return an empty string.
	 *@param iRequest the HTTP servlet request object
	 *@return the VID value <code>String</code>
	 */
	public static String currentVID(HttpServletRequest iRequest)
	{	
		HttpSession session = iRequest.getSession( false ); 
		return currentVID(session);
	}
	/**
	 * Removes the vid from the session
	 * @param iRequest the http servlet request object
	 */
	public static void removeVID(HttpServletRequest iRequest)
	{
		if( null == iRequest)
		{
			return;
		}
		HttpSession iSession = iRequest.getSession( false );
		
		if (null != iSession)
		{
			iSession.removeAttribute("isVid");
			iSession.removeAttribute("vidVal");
			OMALogging.getInstance().write(3,"OAMWPUtil.removeVID");
		}
	}
	/**
	 *  Enables the vid check in the request.
	 * @param iRequest the http servlet request object
	 */
	public static void enableCheck(HttpServletRequest iRequest)
	{
		HttpSession session = iRequest.getSession( false );
		
		if (null != session)
		{
			session.setAttribute("isVid",new Integer(1));
		}
	}
	/**
	 *  Disables the vid check in the request.
	 * @param iRequest the http servlet request object
	 */
	public static void disableCheck(HttpServletRequest iRequest)
	{
		HttpSession session = iRequest.getSession( false );
		
		if (null != session)
		{
			session.removeAttribute("isVid");
		}
	}
	
	/**
	 * Loads the named plugin class and creates an instance of it, provided the
	 * class implements the expected plugin type.
	 * @param className fully qualified class name of the plugin
	 * @param type expected plugin type
	 * @return the plugin instance
	 * @throws Exception if the class cannot be loaded, is not of the expected type or cannot be instantiated
	 */
	static <T> T newPluginInstance(String className, Class<T> type) throws Exception
	{
		// The class is loaded without initializing it, and its type is checked before any instance
		// is created. newInstance needs an accessible no-argument constructor and passes on
		// whatever that constructor throws.
		Class<?> pluginClass = Class.forName(className, false, OMAWPUtil.class.getClassLoader());
		if (!type.isAssignableFrom(pluginClass))
			throw new ClassCastException(className);
		return type.cast(pluginClass.newInstance());
	}
	
	// builds the "__xx" hex prefix for a tunnelled parameter
	private static synchronized String formatHexKey(int keyNumber){
		// Truncating to length 2 keeps the shared "__" prefix and drops the previous key. The
		// method is synchronized because all callers share the one static buffer. For example, 10
		// gives "__0a" and 255 gives "__ff". From 256 on, the hex part is three digits, as in
		// "__100", since padding only applies below two digits.
		hexKeyBuffer.setLength(2);
		String sHexKeyNo = Integer.toHexString(keyNumber);
		if(sHexKeyNo.length() < 2)
			hexKeyBuffer.append("0");
		hexKeyBuffer.append(sHexKeyNo);
		return hexKeyBuffer.toString();
	}
	
	public static String sendCmdtoDA(HttpSession session, String dataAreaName, String[] sCommandStr, boolean nonABMMode) 
	throws InvalidRequestException, InvalidResponseException
	{
		// construct the string
		String sResultString = null;
		String namedDataArea = dataAreaName;
		String[] sParameterStr = sCommandStr;
		boolean usersmaskExists = false;
		boolean omausrInfoExists = false;
		boolean isLocalLogin = false;
		boolean isTunnelled = false;
				
		try 
		{
			if(usersmaskExists == false)
			{
				for(int i=0;i<sCommandStr.length;i++)
				{
					// This is a substring test, so any entry that merely contains "omausrmask",
					// "omausrinfo" or "localLogin" counts as supplying that parameter.
					if(sCommandStr[i].indexOf("omausrmask") != -1)
					{
						usersmaskExists = true;
					}
					if(sCommandStr[i].indexOf("omausrinfo") != -1)
					{
						omausrInfoExists = true;
					}
					if(sCommandStr[i].indexOf("localLogin") != -1)
						isLocalLogin = true;
				}
			}
			if(null != session)
			{
				Boolean remote = (Boolean)session.getAttribute("isRemote");
				if(null != remote && remote.booleanValue())
				{
					// The array size is 4 headers plus 1 localLogin entry plus 2 plain mask and
					// info entries, so 7. It drops to 6 when the caller already passed localLogin,
					// and 1 is added for each of mask and info the caller left out. For example, 3
					// commands that already carry mask and info but no localLogin give 3 + 7 = 10
					// slots: headers 0-3, __00 to __02 at 4-6, __03 localLogin at 7, then
					// omausrmask=1 and omausrinfo=OMACSUser at 8 and 9.
					int tunnelParamCount = 7;
					int startIndex = 4;
					isTunnelled = true;
					namedDataArea = wsmanDataAreaName;
					if(isLocalLogin == true)
					{
						tunnelParamCount--;
					}
					if((usersmaskExists == false) && (omausrInfoExists == false))
					{
						sParameterStr = new String[sCommandStr.length+tunnelParamCount+2];
					}
					else if((usersmaskExists == true) && (omausrInfoExists == true))
					{
						sParameterStr = new String[sCommandStr.length+tunnelParamCount];
					}
					else
					{
						sParameterStr = new String[sCommandStr.length+tunnelParamCount+1];
					}
					String wsmanretry = (String)session.getAttribute(WSMANRETRY_ATTRIB_NAME);
					// The retry flag is consumed. It is read once and removed, so only the next
					// tunnelled command sees it and later calls default to "false" unless a caller
					// stores it again.
					session.removeAttribute(WSMANRETRY_ATTRIB_NAME);
					if(null == wsmanretry)
						wsmanretry = "false";
					String sLocalLogin=(String)session.getAttribute(LOCALLOGIN_ATTRIB_NAME);
					if(null == sLocalLogin)
						sLocalLogin="TRUE";
					sParameterStr[0] = "omacmd=executedatunnelcmd";
					sParameterStr[1] = "id=" + session.getId();
					sParameterStr[2] = "daname=" + dataAreaName;
					sParameterStr[3] = WSMANRETRY_ATTRIB_NAME + "=" + wsmanretry;
					int i;
					for(i=0;i<sCommandStr.length;i++)
					{
						// Each original command entry is tunnelled under a numbered key from
						// formatHexKey, starting at __00, so the data area can tell the wrapped
						// parameters apart from the four tunnel headers at indices 0 to 3.
						sParameterStr[i+startIndex] = formatHexKey(i) + sCommandStr[i];
					}
					
					// adding localLogin flag
					if(isLocalLogin == false)
					{
						sParameterStr[i+startIndex] = formatHexKey(i) + LOCALLOGIN_ATTRIB_NAME + "=" + sLocalLogin;
						i++;
					}
					if(usersmaskExists == false)
					{
						sParameterStr[i+startIndex] = formatHexKey(i) + "omausrmask" + "=" + 1;
						i++;
						usersmaskExists = true;
					}
					if(omausrInfoExists == false)
					{
						sParameterStr[i+startIndex] = formatHexKey(i) + "omausrinfo" + "=" + "OMACSUser" ;
						i++;
						omausrInfoExists = true;
					}
					// plain user mask and info after the keyed parameters
					sParameterStr[i+startIndex] = "omausrmask=1";
					i++;
					sParameterStr[i+startIndex] = "omausrinfo=OMACSUser";
				}
			}
			// Outside the tunnel, only a missing mask triggers the two appended defaults. A
			// command that has a mask but no info is sent unchanged.
			if( (usersmaskExists == false) && (isTunnelled == false) )
			{
				// adding the additional parameter to the string 
				String[] sCommandStr_n = new String[sParameterStr.length+2];
				int i;
				// copy all the required parameters
				for(i=0;i<sParameterStr.length;i++)
				{
					sCommandStr_n[i] =  sParameterStr[i];
				}
				// adding userrights
				sCommandStr_n[i++] =  "omausrmask=1";
				sCommandStr_n[i++] =  "omausrinfo=OMACSUser";
				sParameterStr = sCommandStr_n;
			}
			if(9 == OMALogging.getInstance().getLogLevel() ) {
			if(null != session) {
				OMALogging.getInstance().write(9,"OMAWPUtil.sendCmdtoDA - Target Machine :" + session.getAttribute("TargetMachine") );
				OMALogging.getInstance().write(9,"OMAWPUtil.sendCmdtoDA - User name :" + session.getAttribute("UserInfo") );
			}
			for(int i=0;i<sParameterStr.length;i++) {
				OMALogging.getInstance().write(9,"OMAWPUtil.sendCmdtoDA - Sending Parameter :" + sParameterStr[i] );
			}
			}
			// get instance of the DB bridge
			IOMADataBridge iomadatabridge = 
								  DataBridgeBroker.getInstance().getDataBridge(namedDataArea);
			if(false == nonABMMode)
				sResultString = iomadatabridge.sendCmd(sParameterStr);
			else
				sResultString = iomadatabridge.sendCmdW(sParameterStr);
			OMALogging.getInstance().write(9,"OMAWPUtil.sendCmdtoDA - Return Value :" + sResultString );
			int iIndex = 0;
			// A tunnelled reply is checked for an error before it is unwrapped. A nonzero code is
			// thrown as InvalidResponseException with the whole reply. Without a closing tag,
			// everything after the opening tag is kept.
			if((iIndex = sResultString.indexOf("<InvokeResponse>")) != -1)
			{
				if(checkForWsManError(sResultString) != 0)
					throw new InvalidResponseException(sResultString);

				sResultString = sResultString.substring(iIndex+"<InvokeResponse>".length());
				iIndex = sResultString.indexOf("</InvokeResponse>");
				if( iIndex != -1)
				{
					sResultString = sResultString.substring(0,iIndex);
				}
			}
		} 
		catch(InvalidRequestException ire)
		{
			OMALogging.getInstance().write(9,"OAMWPUtil.sendCmdtoDA - Exception occured:" + ire.toString() );
			throw ire;
		}
		catch(InvalidResponseException ise)
		{
			OMALogging.getInstance().write(9,"OAMWPUtil.sendCmdtoDA - Exception occured:" + ise.toString() );
			throw ise;
		}
		catch(Exception exp)
		{
			// Any other failure is swallowed, including a null reply from the bridge, which fails
			// at indexOf. In that case the method returns null rather than throwing.
			OMALogging.getInstance().write(9,"OAMWPUtil.sendCmdtoDA - Exception occured:" + exp.toString() );
		}
		return sResultString;
	}
	
	public static String sendCmdtoDA(HttpSession session, String dataAreaName, String[] sCommandStr) 
	throws InvalidRequestException, InvalidResponseException
	{
		return sendCmdtoDA(session, dataAreaName, sCommandStr, false);
	}
	
	public static String sendCmdtoDA(HttpServletRequest request, String dataAreaName, String[] sCommandStr) 
	                                      throws InvalidRequestException ,InvalidResponseException
	{
		if(null != request)
		{
			HttpSession session = request.getSession( false );
			//Set wsman retry flag
			String wsmanretry = (String)request.getAttribute(WSMANRETRY_ATTRIB_NAME);
			if(null == wsmanretry)
				wsmanretry = "false";
			if(null != session)
			{
				// Copies the request's retry flag into the session because the session overload
				// reads it from there. processWebPlugin sets the request attribute to "true"
				// before asking the plugin for its XML.
				session.setAttribute(WSMANRETRY_ATTRIB_NAME, wsmanretry);
			}
			return sendCmdtoDA(session, dataAreaName, sCommandStr);
		}
		else
			return sendCmdtoDA((HttpSession)null, dataAreaName, sCommandStr);
	}

	public static String sendCmdtoDA(HttpServletRequest request, String dataAreaName, String[] sCommandStr,Object LOCALHost ) 
								  throws InvalidRequestException 
	{
		return null;
	}
	/**
	 * sends command to DA
	 * @param session http session
	 * @param dataAreaName name of the data area
	 * @param sCommandStr command string 
	 * @return the string returned after the successfull execution of the command
	 * @throws InvalidRequestException
	 * @throws InvalidResponseException
	 */
	public static String  sendCmdWToDA(HttpSession session, String dataAreaName, String[] sCommandStr) 
	throws InvalidRequestException, InvalidResponseException
	{
		return sendCmdtoDA(session,dataAreaName,sCommandStr,true);
	}

	/**
	 * sends command to DA
	 * @param request HTTP request 
	 * @param dataAreaName name of the data area
	 * @param sCommandStr command string 
	 * @return the string returned after the successfull execution of the command
	 * @throws InvalidRequestException
	 * @throws InvalidResponseException
	 */
	public static String sendCmdWToDA(HttpServletRequest request, String dataAreaName, String[] sCommandStr) 
								   throws InvalidRequestException, InvalidResponseException
	{
		if(null != request)
		{
			return sendCmdWToDA(request.getSession( false ), dataAreaName, sCommandStr);			
		}
		else
			return sendCmdWToDA((HttpSession)null, dataAreaName, sCommandStr);
	}
	
	
	/**
	 * Checks if instrumentation is present.
	 * @param request
	 * @return <code>true</code> if instruementation is present, else <code>false</code>
	 */
	public static boolean isInstrumentationPresent(HttpServletRequest request)
	{
		boolean result = false;
		String xmlData = null;
		String sCommandStr[] = new String[1] ;
		sCommandStr[0] = "omacmd=getchassisinfo";
		try
		{
			xmlData = sendCmdtoDA(request, "hipda", sCommandStr );
			xmlData = "<OMA>" + xmlData + "</OMA>";
			OMALogging.getInstance().write(9,"OAMWPUtil.isInstrumentationPresent - sXML:" + xmlData );
			
			String smStatus =  OMACSUtil.getInstance().getAstrFromXML(xmlData,"SMStatus");
			if(null != smStatus)
			{
				// Instrumentation counts as present only when the reply's SMStatus is exactly "0".
				// A failed command counts as absent.
				if(smStatus.equalsIgnoreCase("0"))
					result = true;
			}
		}
		catch(Exception ex)
		{
			OMALogging.getInstance().write(9,"OAMWPUtil.isInstrumentationPresent - Exception occured:" + ex.toString() ); 
		}
		return result;
	}
	
	/**
	 * Gets the login XML.
	 * @param request
	 * @return the login XML
	 */
	public static String getLoginXML(HttpServletRequest request)
	{
		/* For a local session show the web server and, if present, the instrumentation.
		 * Otherwise show the instrumentation.
		 */
		String loginXML = "<SHOWINSTRUMENTATION>TRUE</SHOWINSTRUMENTATION>";
		HttpSession session = request.getSession( false );
		if(null != session)
		{
			Boolean remote = (Boolean)session.getAttribute("isRemote");
			// A session not marked remote, including one with no isRemote attribute, shows the web
			// server and adds instrumentation only if getchassisinfo reports it. Remote sessions
			// and requests without a session show instrumentation only.
			if(null == remote || !remote.booleanValue())
			{
				loginXML = "<SHOWWEBSERVER>TRUE</SHOWWEBSERVER>";
				/** check for instrumentation using getchassisinfo
				*	and add the <SHOWINSTRUMENTATION>TRUE</SHOWINSTRUMENTATION>
				*	to loginXML
				*/
				if(true == isInstrumentationPresent(request))
					loginXML += "<SHOWINSTRUMENTATION>TRUE</SHOWINSTRUMENTATION>";
				
			}
		}
		return loginXML;
	}
	
	/**
	 * Redirects if there is an error in WSMAN.
	 * @param xmlData
	 * @param request
	 * @param response
	 * @return True if there is a WSMAN error.
	 */
	public static boolean  reDirectOnError(String xmlData, HttpServletRequest request, HttpServletResponse response)
	{
		boolean redirect = false;
		 HttpSession session = request.getSession( false ); 
		
		if(null != session)
		{
			Boolean remote = (Boolean)session.getAttribute("isRemote");
			if(null != remote && remote.booleanValue())
			{
				try
				{
					int errorNumber = checkForWsManError(xmlData);
					if(0 != errorNumber )
					{
						response.reset();
						response.sendRedirect( "./DataArea?" + "plugin=" 
								 + "com.selnenia.oma.webplugins.WSManFailureWebPlugin"
								 + "&errID=" + errorNumber
								 + "&help=" + "wsmanfailure" + "&vid=" + currentVID(request) );
					// reDirected to failure page	
						redirect=true;
					}
				}
				catch(Exception e)
				{
					OMALogging.getInstance().write(9,"Exception occured:" + e.getMessage() );
				}				
			}
		}
		OMALogging.getInstance().write(9,"Redirect WSman error returns:"+redirect);								 
		return redirect;
	}
	
	/**
	 * Checks for WSMAN Error.
	 * @param xmlData
	 * @return WSMAN error code
	 */
	public static int checkForWsManError(String xmlData)
	{
		//Parse the XML and find if there is a wsman error
		String strPrefix, strSuffix;
		int errorCode = 0;
		int iIndex = 0;
		try
		{
			if(null != xmlData)
			{
				// check if there is <? tag
				if((iIndex = xmlData.indexOf("<?")) != -1)
				{
					strPrefix = xmlData.substring(0, iIndex);
					// Removes the first processing instruction, such as an XML declaration, so the
					// text can be wrapped in an OMA root element and parsed as one document.
					strSuffix = xmlData.substring((xmlData.indexOf("?>",iIndex)+2), xmlData.length());
					xmlData = strPrefix + strSuffix;
				}
				if(xmlData.startsWith("<OMA") == false)
					xmlData = "<OMA>" + xmlData + "</OMA>";
				//check for wsman error
				int code = (new GenericXMLParser("s32",xmlData,"WSManErrorCode")).get_s32();
				
				if(0 != code)
				{
					errorCode = code;
				}
				else
				{
					// check for data areas or other errors
					code = (new GenericXMLParser("s32",xmlData,"ResponseCode")).get_s32();
					
					if(0 != code && 200 != code)
						errorCode = code;
					else
					{
						code = (new GenericXMLParser("s32",xmlData,"ResultCode")).get_s32();
						
						if(0 != code && 105 != code)
							errorCode = code;
						else
						{
						    code = (new GenericXMLParser("s32",xmlData,"WSManStatus")).get_s32();
							
						    if(0 != code)
							    errorCode = code;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			OMALogging.getInstance().write(9,"Exception occured:" + e.getMessage() );
		}
		OMALogging.getInstance().write(9,"OMAWPUtil: checkForWsManError : returns - " + errorCode );
		return errorCode;
	}

	/**
	 * Checks the Setresponse from the XML data.
	 * @param xmlData
	 * @return 0 unless a set error is thrown
	 */
	public static int checkForSetError(String xmlData)
	{
		String strPrefix, strSuffix;
		int errorCode = 0;
		int iIndex = 0;
		try
		{
			if(null != xmlData)
			{
				// check if there is <? tag
				if((iIndex = xmlData.indexOf("<?")) != -1)
				{
					strPrefix = xmlData.substring(0, iIndex);
					strSuffix = xmlData.substring((xmlData.indexOf("?>",iIndex)+2), xmlData.length());
					xmlData = strPrefix + strSuffix;
				}
				if(xmlData.startsWith("<OMA") == false)
					xmlData = "<OMA>" + xmlData + "</OMA>";
				//check for setresponse
				int smStatus = (new GenericXMLParser("s32",xmlData,"SMStatus")).get_s32();
				
				// Only these statuses are treated as set failures. The status number becomes the
				// exception message, so the method only ever returns 0 normally.
				if( 4308 == smStatus || 212 == smStatus || 303 == smStatus || -1 == smStatus)
				{
					errorCode = smStatus;
					throw new SetResponseException(Integer.toString(smStatus));
				}
			}
		}
		catch(SetResponseException sre)
		{
			throw sre;
		}
		catch(Exception e)
		{
			OMALogging.getInstance().write(9,"Exception occured:" + e.getMessage() );
		}
		OMALogging.getInstance().write(9,"OMAWPUtil: checkForSetError : returns - " + errorCode );
		return errorCode;
	}	
	
	/**
	 * gets the Installed product ID
	 */
	public static String getInstalledProduct()
	{
		String prodID = null;
		OMACSUtil omacsUtil = new OMACSUtil();
		String csDataArea = "csda";
		String omaInstalled  ="";
		String[] commandStr = new String[3];
		commandStr[0] = "omacmd=getinstalledproducts";
		commandStr[1] = "omausrinfo=OMACSUser";
		commandStr[2] = "omausrmask=1";
		try
		{
			omaInstalled = omacsUtil.OMACSSendCmdToDA(csDataArea,commandStr);
			prodID = getInstalledProduct(omaInstalled);
		}
		catch(Exception e)
		{
			OMALogging.getInstance().write(1,"OMAWPUtil: getInstalledProduct exception occured:  " + e.getMessage());
	
		}
		OMALogging.getInstance().write(9,"OMAWPUtil: getInstalledProduct: returns prodid:"+prodID);
		return prodID;
	}
	
	public static String getInstalledProduct(String inXml)
	{
		String prodID = null;
		try
		{
			String outXML = "<OMA>" + inXml + "</OMA>" ;
			GenericXMLParser gXMLParser = 
				new GenericXMLParser("astring", outXML, "ID" );
			prodID = gXMLParser.get_astring();
		}
		catch(Exception e)
		{
			OMALogging.getInstance().write(1,"OMAWPUtil: getInstalledProduct exception occured:  " + e.getMessage());
	
		}
		OMALogging.getInstance().write(9,"OMAWPUtil: getInstalledProduct(xml): returns prodid:"+prodID);
		return prodID;
	}

	public static String getProductVersion(HttpServletRequest request)
	throws Exception
	{
		String version = null;
		String[] aboutInfoCmd = new String[2];
		aboutInfoCmd[0] = "omacmd=getaboutinfo";
		aboutInfoCmd[1] = "ProductID=" + "omsa";
		try
		{
			String outXML = OMAWPUtil.sendCmdtoDA(request,"csda", aboutInfoCmd);
			OMALogging.getInstance().write(9,"OMAWPUtil.getProductVersion: response("+outXML+")");
			if(outXML!=null)
			{
				// The reply is wrapped in a single root element so it parses as one document.
				String aboutXML = "<dummy>";
				aboutXML += outXML;
				aboutXML += "</dummy>";

				OMACSUtil omacsutil = new OMACSUtil();
				version = omacsutil.getAstrFromXML(aboutXML, "ProductVersion");
				OMALogging.getInstance().write(9,"OMAWPUtil.getProductVersion: ="+version);
			}
		}
		catch(Exception e)
		{
			OMALogging.getInstance().write(9,"OMAWPUtil.getProductVersion: exception\n"+e.toString());
			throw e;
		}
		return version;
	}

	//Get the major version number, parsing the string
	public static int getMajorVersion(String version)
	{
		int major = 0;
		if(null != version)
		{
			StringTokenizer st = new StringTokenizer(version,".");
			{
				// At least two dot-separated parts are needed. For example, "6.0.3" gives 6, while
				// "6" gives 0. A non-numeric part throws NumberFormatException to the caller.
				if(st.countTokens() >= 2)
					major = Integer.parseInt(st.nextToken());
			}
		}
		return major;
	}

	//Get the minor version, parsing the string
	public static int getMinorVersion(String version)
	{
		int minor = 0;
		if(null != version)
		{
			StringTokenizer st = new StringTokenizer(version,".");
			{
				if(st.countTokens() >= 2)
				{
					st.nextToken();
					minor = Integer.parseInt(st.nextToken());
				}
			}
		}
		return minor;

	}

	//Get the revision version parsing the string
	public static int getRevisionVersion(String version)
	{
		int revision = 0;
		if(null != version)
		{
			StringTokenizer st = new StringTokenizer(version,".");
			{
				if(st.countTokens() == 3)
				{
					st.nextToken();
					st.nextToken();
					revision = Integer.parseInt(st.nextToken());
				}
			}
		}
		return revision;
	}

	//The minimum supported mn(mgt node) version by OMA
	public static String getMinSupportedMNVersion()
	{
		String minsupportedVersion = null;
		OMACSUtil omacsUtil = new OMACSUtil();
		String omausrRoot = omacsUtil.getOMAINIRootPath();
		String omausrOEMIni = "";

		if(omausrRoot != null)
		{
			String omausr32IniFile = omausrRoot + "/oma/ini/" + "omprv32.ini";
			String omausr64IniFile = omausrRoot + "/oma/ini/" + "omprv64.ini";
			// The 32-bit INI file is preferred and the 64-bit one is used only when it is absent.
			// A missing key or a read failure falls back to "6.0.3".
			if(!new File(omausr32IniFile).exists())
			{
				omausr32IniFile = omausr64IniFile;
			}
			Inimodifier modifyIni = null;
			try
			{
				modifyIni = new Inimodifier(omausr32IniFile);
				if(modifyIni!=null)
				{
					
					minsupportedVersion = modifyIni.getContent(minSupportedMNVersionKey);
				}
			}
			catch (Exception e)
			{
				OMALogging.getInstance().write(9,"OMAWPUtil.getMinSupportedMNVersion: exception\n"+e.toString());
			}
		}

		if(minsupportedVersion == null)
		{
			//Default version
			minsupportedVersion = "6.0.3";
		}
		return minsupportedVersion;
	}

	/**
	 * @return True if the error code is not an exception.
	 */
	public static  boolean ignoreRegistrationException(Exception ex)
	{
		//Parse the XML and find if there is an error
		boolean ignoreError = false;
		int errorCode = 0;
		// The exception message is parsed as response XML. Only codes 500 and 400 are ignored, and
		// a null message yields 0, which is not ignored.
		errorCode = checkForWsManError(ex.getMessage());
		if( (errorCode == 500) || (errorCode ==400) )
		{
			ignoreError = true;
		}
		return ignoreError;
	}

	public static boolean clearDefaultCookie(HttpServletResponse response,HttpSession session)
	{

		return false;
	}

	public static boolean clearCurrentCookie(HttpServletResponse response,HttpSession session)
	{
		return false;
	}
}
