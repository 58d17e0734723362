/*
 * Renders the left-hand component tree for the current program, using session state (Preferences,
 * CurrentProgram, UserRights, UserInfo, SessionHistory). doPost asks the data agent for the OS
 * architecture and wraps the registration engine's component tree XML in a ComponentTree element
 * that carries attributes. It then optionally runs that XML through a sort stylesheet before
 * rendering it with the skin's ComponentTree stylesheet straight to the response writer. The tree
 * is also cached in the session as "componentTree". For the "pref" program, filterComponent first
 * trims the tree to the current and previous programs. Help context and application name are
 * stored in the session only after the response writer is closed.
 */
package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.IOMAComponent;
import com.selnenia.oma.common.InvalidRequestException;
import com.selnenia.oma.common.InvalidResponseException;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMADiscovery;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAStylesheetLoader;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.db.DataBridgeBroker;
import com.selnenia.oma.registration.OMARegistrationEngine;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.EmptyStackException;
import java.util.Locale;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * ComponentTreeServlet class - "global nav" left panel. <br>
 * 
 * Collect calls from web clients and transform supplied XML into
 * a HTML table as specified by XSL document retrieved from OMACS.
 * <br>
 * The HTML result  is returned to web clients
 */

public class ComponentTreeServlet extends OMASecureServlet {

    /**
     * Default constructor
     */
    public ComponentTreeServlet() {
        super();
    }


    /**
     * Response POST request, cache the component tree in sesssion and apply XSL transformation
     * against intermidiate component tree
     *
     * @param request Servlet request 
     * @param response Servlet response 
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) 
                        throws ServletException, IOException {
        // An existing session is required: the session is dereferenced without a null check, and
        // CurrentProgram and UserRights must already be set.
        HttpSession newSess = request.getSession(false);
        OMAUserPreferences newPref = (OMAUserPreferences)newSess.getAttribute("Preferences");
        // Stays empty when no preferences exist, and is then passed as the skin path segment of
        // the ComponentTree stylesheet lookup.
        String skin = "";
        if (newPref != null) {
            skin = newPref.getSkin();
        }
        
        IOMAComponent compTree = null;
        
        OMACSUtil omacs = new OMACSUtil();
        Locale sesslocale = getLocale(request,response);
        String currpg = (String)newSess.getAttribute("CurrentProgram");

        //check whether need to sort or not: sort when the setting is missing or "true"
        boolean issort = false;
        OMADiscovery omaDiscovery = new OMADiscovery();
        String objval = omaDiscovery.getProgramIniData(currpg.toLowerCase(),
                                                      "component_sort");
        // A value such as "false" or "no" turns sorting off; only a missing entry or any casing of
        // "true" enables it.
        if(objval == null) {
            issort = true;
        } else if(objval.equalsIgnoreCase("true")) {
            issort = true;
        }

        // Stays null when sorting is off; it is used only inside the later issort branch.
        OMAStylesheetLoader sorttrans = null;
        if(issort) {
             // Get an instance for Sort and load the stylesheet  
            sorttrans = new OMAStylesheetLoader(omacs.getXSLDocPath(sesslocale,"oma", "web", "Sorttree.xsl")); 
        }
        OMAStylesheetLoader trans = new OMAStylesheetLoader(omacs.getXSLDocPath(sesslocale,"oma", "web", skin, "ComponentTree.xsl"));
        
        response.setContentType(getContentHeader());
        response.setHeader("Cache-Control", "no-cache");   // HTTP 1.1
        response.setHeader("Cache-Control", "no-store");   // HTTP 1.1
        response.setHeader("Pragma", "no-cache");          // HTTP 1.0
        response.setHeader("Expires", "-1");               // HTTP 1.0
        PrintWriter pw = response.getWriter();

        // Any value, even an empty one, forces the registration engine to refresh before the tree
        // is fetched below.
        String refresh = request.getParameter("refresh");
        if (refresh != null) {
            OMALogging.getInstance().write(9, "ComponentTreeServlet.doPost: refreshing component tree");
            OMARegistrationEngine.getInstance().refresh();
        }

        try {
            DataBridgeBroker db = DataBridgeBroker.getInstance();
            StringBuffer buffer = null;
            String osarchstr="";
            // architecture type used when the agent does not report one
            int os_achitecture = 32;

            if (db != null && newSess != null) {
                String usermask = ((Integer) newSess.getAttribute("UserRights")).toString();
                String userinfo = (String)newSess.getAttribute("UserInfo");
                //set os architecture
                String omacmd = "omacmd=getosarch"; 
                String omausrmask= "omausrmask=" + usermask; 
                String omausrinfo = "omausrinfo=" + userinfo; 
                try {
                    newSess.setAttribute("wsmanretry", "true");
                    // Sends the getosarch command to "csda", passing the user's rights mask and
                    // user info as name=value arguments.
                    osarchstr = OMAWPUtil.sendCmdtoDA(newSess, "csda",
                                                new String[] {
                                                              omacmd,
                                                              omausrmask,
                                                              omausrinfo});

                    OMALogging.getInstance().write(9, "ComponentTreeServlet.doPost: Architecture type: " +
                                              osarchstr);
                } catch (InvalidRequestException ire) {
                    // The request error is only logged, so osarchstr stays empty and the default
                    // architecture of 32 is used.
                    OMALogging.getInstance().write(9, "ComponentTreeServlet.doPost: InvalidRequestException: " +
                                              ire.toString());              
                } catch (InvalidResponseException ine) {
                    OMALogging.getInstance().write(9, "ComponentTreeServlet.doPost: InvalidResponseException: " +
                                              ine.toString());

                    // Clears the content type and cache headers set above before redirecting;
                    // nothing has been written to the writer yet at this point.
                    response.reset();
                    OMAWPUtil.reDirectOnError(ine.getMessage(), request, response);
                    return;
                }

                if (osarchstr != null && osarchstr.compareTo("") != 0) {
                // Wraps the agent reply in an OMA root so it parses as one document, then reads
                // the OSArchitecture value as an int.
                os_achitecture = omacs.getIntFromXML("<OMA>" + osarchstr + "</OMA>", "OSArchitecture");
                }
            }
            
            String archtypestr=" archtype=\""+os_achitecture+"\"";

            // The start tag is left open so that history and program attributes can be appended;
            // the closing ">" is added further down. Example start: <ComponentTree  archtype="64"
            // chassistype='25' followed by the location attributes.
            buffer = new StringBuffer("<ComponentTree " + archtypestr + " chassistype='25'" + " " + omacs.getLocationAttributes(newPref, sesslocale) +" ");
            Stack sessHist = (Stack)newSess.getAttribute("SessionHistory");
            if (sessHist != null) {
                try {
                    // Popping removes the newest history entry from the session stack, so a later
                    // request sees the entry below it; its three strings become ct, snb and lsnb.
                    String[] triplet = (String[])sessHist.pop();
                    buffer.append("ct='" + triplet[0] + "' snb='" + triplet[1] + "' lsnb='" + triplet[2] + "' ");
                } catch (EmptyStackException e) {}
            }
            String prevpg = "";
            buffer.append("curr-program='" + currpg.toLowerCase() + "' ");
            // Only the preferences page carries prev-program, which needs PrevProgram set in the
            // session.
            if (currpg.equalsIgnoreCase("pref")) {
                prevpg = (String)newSess.getAttribute("PrevProgram");
                buffer.append("prev-program='" + prevpg.toLowerCase() + "' ");
            }
            buffer.append(">");

            request.setAttribute("wsmanretry", "true");
            // Get the component tree
            compTree = OMARegistrationEngine.getInstance().getComponentTree(currpg, ((Integer)newSess.getAttribute("UserRights")).intValue(), sesslocale, request);
            // The tree is cached only when it is non-null, so a null result leaves any earlier
            // cached tree in place.
            if (compTree != null) {
                newSess.setAttribute("componentTree", compTree);
            }

            // Filter the return XML if necessary
            if (currpg.equalsIgnoreCase("pref")) {
                // For preferences, only the current and previous programs are kept under each
                // Sp_Application.
                buffer.append(filterComponent(compTree.getXMLString(), currpg.toLowerCase(), prevpg.toLowerCase()));
            } else {
                buffer.append(compTree.getXMLString());
            }            
            
            buffer.append("</ComponentTree>");
             if (issort) {
                // Sort the tree into an intermediate XML representation
                StringWriter sortedWriter = new StringWriter();
                try {
                    // Result of the sort stylesheet is written to sortedWriter.
                    sorttrans.process(new StringReader(buffer.toString()), sortedWriter);
                   OMALogging.getInstance().write(9,"ComponentTreeServlet.doPost: post sort output : \n" +
                                             sortedWriter.toString());
                } catch (Exception e) {
                    OMALogging.getInstance().write(1,"ComponentTreeServlet.doPost: Sort Exception " +
                                              e.toString());
                }
                // If the sort failed, whatever sortedWriter holds is passed to the final
                // transformation.
                trans.process(new StringReader(sortedWriter.toString()), pw);    
            } else { trans.process(new StringReader(buffer.toString()), pw);  }  
        } catch (Exception e) {
             // Any failure while building or transforming the tree is logged and the response
             // keeps what was already written.
             OMALogging.getInstance().write(1,"ComponentTreeServlet.doPost: " + e.toString());
        }
        // The session updates below happen after the response is finished, so they affect only
        // later requests.
        pw.close();
        
        
        //Set Help Context
        String helpCtx = request.getParameter("help");
        // The literal "undefined" is handled the same as a missing parameter, and falls back to
        // "nohelp".
        if ( helpCtx == null || helpCtx.equals("undefined")){
        	helpCtx = "nohelp";
        	OMALogging.getInstance().write(1,"ComponentTreeServlet.doPost: No Help available.");        
        }
        try {
            newSess.setAttribute("helpContextName", helpCtx);
        } catch(Exception e) {
        	OMALogging.getInstance().write(9,"ComponentTreeServlet.doPost: Exception during Help setting " + e.toString());
        }
        
        //Set Application Name
        String applicationName = request.getParameter("app");
        // Same fallback rule as help: a missing or "undefined" app parameter becomes "oma".
        if ( applicationName == null || applicationName.equals("undefined")){
        	applicationName = "oma";
        	OMALogging.getInstance().write(1,"ComponentTreeServlet.doPost: No AppName available.");        
        }
        try {
        	newSess.setAttribute("applicationName", applicationName);
        } catch(Exception e) {
        	OMALogging.getInstance().write(9,"ComponentTreeServlet.doPost: Exception during Application setting " + e.toString());
        }
    }
    
    /**
     * Response GET request, pass it to POST method
     *
     * @param request Servlet request 
     * @param response Servlet response 
     */
    public void doGet (HttpServletRequest request,
                       HttpServletResponse response)
        throws ServletException, IOException {
            // GET requests take the same path as POST.
            doPost (request,response);
    }
    
    
    /**
     * Filter intermediate component tree, keeping only the currpg and prevpg programs
     *
     * @param xmlString component tree string from component registration engine
     * @param currpg current program name
     * @param prevpg previous program name
     */
    private String filterComponent(String xmlString, String currpg, String prevpg) {
        try {
            int len = 0;
            // The PreXML wrapper gives the parser one root element even when the tree string holds
            // several top-level elements.
            xmlString = "<PreXML>" + xmlString + "</PreXML>"; 
        	InputSource inputSource = new InputSource(new StringReader(xmlString));
        	        
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(inputSource);

			NodeList spAppList = doc.getElementsByTagName("Sp_Application");
			len = spAppList.getLength();
			for(int i = 0; i < len; i++) {
				Node node = spAppList.item(i);

				NodeList programList = node.getChildNodes();
				int currProgramLength = programList.getLength();
				for(int j = 0; j < currProgramLength; j++) {
					
                    Node currentProgram = programList.item(j);					
					String nodeName = currentProgram.getNodeName();
				
					// The match ignores case and applies to every child node, so whitespace text
					// nodes (named "#text") and comments are removed too.
					if(!nodeName.equalsIgnoreCase(currpg) && !nodeName.equalsIgnoreCase(prevpg)) {
						
						currentProgram.getParentNode().removeChild(currentProgram);
						// getChildNodes is a live list, so removing a node shifts later ones left;
						// stepping j and the length back makes the loop revisit that index.
						// Example: children omsa, pref, storage with currpg "pref" and prevpg
						// "omsa": at j=2 storage is removed, j becomes 1 again, the length becomes
						// 2, and the loop ends.
						j--;
						currProgramLength--;					
					}					
				}								
			}
			
			OutputFormat format = new OutputFormat();
			StringWriter stringOut = new StringWriter();
			XMLSerializer serial = new XMLSerializer(stringOut, format);
			serial.serialize(doc);
			
			String filtered = stringOut.toString();


            int pos = 0;
            // Cuts off the XML declaration that the serializer writes before the root, keeping the
            // text after the last "?>".
            if((pos = filtered.indexOf("?>")) > 0) {
               filtered = filtered.substring(filtered.lastIndexOf("?>") + 2);
            }
            OMALogging.getInstance().write(9,"ComponentTree.: Generated\n"+filtered);		

			String result;
			// An empty root can be serialized in either short or long form, so both forms are
			// checked.
			if (filtered.compareTo("<PreXML/>") == 0 ||
			    (filtered.compareTo("<PreXML></PreXML>") == 0)) {
				// nothing left after filtering: use the unfiltered tree
				result = xmlString.substring(xmlString.indexOf("<PreXML>") + 8);
		        result = result.substring(0, result.indexOf("</PreXML>"));

			} else {
				// Removes the wrapper by taking the text after "<PreXML>" (8 characters) up to
				// "</PreXML>". Example: "<PreXML><a/></PreXML>" gives "<a/>".
				result = filtered.substring(filtered.indexOf("<PreXML>") + 8);
				result = result.substring(0, result.indexOf("</PreXML>"));
			}
			return result;

		} catch(ParserConfigurationException pce) {
			OMALogging.getInstance().write(1,"ComponentTree.filterComponent: Error in creating DOM: "+pce.getMessage());
		} catch(SAXException se) {
			OMALogging.getInstance().write(1,"ComponentTree.filterComponent: Error in parsing: "+se.getMessage());
		} catch(IOException ioe) {
			OMALogging.getInstance().write(1,"ComponentTree.filterComponent: Error in reading URI: "+ioe.getMessage());
		}
		// Reached only after a parse or setup error, and returns the input still wrapped in
		// PreXML, since xmlString was reassigned when it was wrapped.
		return xmlString;
    }

}
