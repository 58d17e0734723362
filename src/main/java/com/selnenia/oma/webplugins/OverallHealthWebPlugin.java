/*
 * Builds the health listing that the data area superclass wraps and transforms with Health.xsl. It
 * first loads the message plugin by reflection, and any messages kept after the rights and
 * "display" checks make the method return an empty string. Otherwise it collects the health of the
 * requested component's children and virtual components. When "root" is true, it also adds the
 * registered application objects of the session's current program. Entries with health 0 are left
 * out, and the highest value seen is reported first as ProductGlobalHealth. It reads the session
 * attributes CurrentProgram, componentTree, SessionHistory and UserRights.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.IOMAComponent;
import com.selnenia.oma.common.InvalidResponseException;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAVirtualComponent;
import com.selnenia.oma.registration.IOMAApplicationRegistration;
import com.selnenia.oma.registration.OMARegistrationEngine;

import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 
 * <strong>OverallHealthWebPlugin</strong> is a data area plugin used to get the health information 
 * <br><br>
 */
public class OverallHealthWebPlugin extends OMADataAreaWebPlugin
{	
    /**
     * Method to get the application user's rights needed to view the results of
     * the current web plug-in.
     * @return the user rights integer
     */
    public int getRequiredUserRights()
    {
        // Base user level needed to view this plugin's results.
        return OMACSDef.OMA_USER_RIGHTS_USER;
    }

    /**
     * Method to get the full path to the XSL to use when transforming the data area plug-in's
     * output
     * @return a String representing the full path to the XSL file used to transform this data area
     * plug-in's output
     */
    public String getXSLPath() 
    {
    	// Resolved through getXSLDocPath, so the stylesheet path follows this plugin's locale.
    	return getXSLDocPath("oma", "common", "Health.xsl");
    }

    /**
     * Method to get web plug-ins XML output
     * @param request the HttpServletRequest class passed via the servlet
     * @return the web plug-in's XML output as a String
     */
    public String getXMLStringFromWebPlugin(HttpServletRequest request)
   {
        HttpSession session = request.getSession(false);
       String overallXML = "";
       String currentProgram = null;
       
       boolean doContinue = true;
       // Any "display" parameter, whatever its value, clears the messages below.
       if (request.getParameter("display") != null)
       {
           doContinue = false;
       }
       
       currentProgram = (String) session.getAttribute("CurrentProgram");
       
       // Try to get the messages if they exist.
       String MessagePlugin = "com.selnenia.oma.webplugins.MessageWebPlugin";
       String MessageXML = "";
       
       try
       {
       	Class messageClass = Class.forName(MessagePlugin);
       	// The instance is configured with this plugin's locale, rights and user info before
       	// getXMLString, because the base getXMLString and sendCmdToDA return early while rights or
       	// user info are null.
       	IOMAWebPlugin webPlugin = (IOMAWebPlugin)messageClass.newInstance();
       	OMALogging.getInstance().write(9, "MessageWebPlugin.getXMLStringFromWebPlugin: transformation for "+MessagePlugin);
       	webPlugin.setWebPlugin();
       	webPlugin.setLocale(locale);
       	webPlugin.setUserRights(m_sUserRights, m_sTrueUserRights);
       	webPlugin.setUserInfo(m_sUserInfo);
       	MessageXML += webPlugin.getXMLString(request);
       	OMALogging.getInstance().write(9, "MessageWebPlugin.getXMLStringFromWebPlugin: data from "+MessagePlugin+"\n"+ MessageXML);
       	// An empty Messages element, in either form, counts as having no messages.
       	if ((MessageXML.indexOf("<Messages/>") != -1) || (MessageXML.indexOf("<Messages></Messages>") != -1))
       	{
       	    MessageXML = "";
       	}

       }
       catch (ClassNotFoundException e)
       {
       	OMALogging.getInstance().write(1, "MessageWebPlugin.getXMLStringFromWebPlugin: couldn't find class "+MessagePlugin);
       }
       catch (IllegalAccessException e)
       {
       	OMALogging.getInstance().write(1, "MessageWebPlugin.getXMLStringFromWebPlugin: couldn't access class "+MessagePlugin);
       }	
       catch (InstantiationException e)
       {
       	OMALogging.getInstance().write(1, "MessageWebPlugin.getXMLStringFromWebPlugin: couldn't instantiate class "+MessagePlugin);
       }
       // Users at the USER or POWERUSER level never get messages. A non-numeric rights string
       // makes parseInt throw here.
       if (Integer.parseInt(m_sUserRights) == OMACSDef.OMA_USER_RIGHTS_USER || Integer.parseInt(m_sUserRights) == OMACSDef.OMA_USER_RIGHTS_POWERUSER)
       {
      	 MessageXML = "";
       }
       
       if (doContinue == false)
       {
           MessageXML = "";
       }
       
       // The health listing is built only when no messages remain; otherwise overallXML stays
       // empty and is returned as such.
       if (MessageXML == null || MessageXML.equalsIgnoreCase(""))
       {
           OMARegistrationEngine omaRE = OMARegistrationEngine.getInstance();
           String xml = "";
           int globalHealth = 0;
           int health = 0;
           String selectedTarget = "";
           String selectedObject = "";
           // Defaults are component "System" and root "true".
           String componentName = request.getParameter("component");
           if (componentName == null)
           {
               componentName = "System";
           }
           String rootOnly = request.getParameter("root");
           if (rootOnly == null)
           {
               rootOnly = "true";
           }
           
           // The sort flag is false only for the "System" component, compared without regard to
           // case, and true for any other.
           if (componentName.equalsIgnoreCase("System"))
           {
               xml += MessageXML + "<SortHealthComp>false</SortHealthComp>";
           }
           else
           {
               xml += MessageXML + "<SortHealthComp>true</SortHealthComp>";
           }
           
           IOMAComponent rootcomp = null;
           // A component tree already stored in the session is used as is, without a new query.
           if (session != null)
           {
       	    //==================================================================================
       	    //		Do not do a common query here, simply assume it was done and build the XML.
       		//==================================================================================
               rootcomp = (IOMAComponent) session.getAttribute("componentTree");
           }
           
           if (rootcomp == null)
           {
               // Fallback tree fetched for OMSA at the USER rights level with an en_US locale.
               rootcomp = omaRE.getComponentTree("OMSA", OMACSDef.OMA_USER_RIGHTS_USER, new Locale("en", "US"), request);
           }
           
           IOMAComponent comp = null;
           if (rootcomp != null)
           {
               comp = rootcomp.getComponent(componentName);
               OMALogging.getInstance().write(9, "Current component:"+comp.getComponentName());
               Vector component_list = comp.getComponentList();
               
               // For each child, a health of 0 leaves no entry. Otherwise globalHealth keeps the
               // maximum: child healths 2, 0, 3 give two Health entries and globalHealth 3.
               for (int i=0;i<component_list.size();i++)
               {
                   health = 0;
                   IOMAComponent agent = (IOMAComponent) component_list.elementAt(i);
                   String compName = agent.getComponentName();
                   OMALogging.getInstance().write(9, "\tChild component:"+compName);
                   
                   try
                   {
                       health = agent.getHealth(request);
                   }
                   catch (InvalidResponseException e)
                   {
                       // A failed health query ends the whole method, returning the exception
                       // message in place of any XML built so far.
                       return e.getMessage();
                   }
                   
                   if (health != 0)
                   {		
                       // Get the global health
                       if (globalHealth < health)
                       {
                           globalHealth = health;
                       }
                       
                       String display = agent.getDisplayName();
                       // An empty display name falls back to the component's own name.
                       if (display.compareTo("") == 0)
                       {
                           display = compName;
                       }
                       
                       xml += "<Health><Component status='"+health+"' name='"+compName+"' display=\""+display+"\" /></Health>";		
                   }
               }
           }
           
           if (rootcomp != null)
           {
               // The requested component's virtual components carry their CL, SNB and LSNB targets
               // into the entry attributes.
               Vector virtual_components = rootcomp.getComponent(componentName).getVirtualComponents();
               for (int i=0;i<virtual_components.size();i++)
               {
                   OMAVirtualComponent VirtualComp = (OMAVirtualComponent) virtual_components.elementAt(i);
                   
                   String name = VirtualComp.getComponentName();
                   String cl = VirtualComp.getCLTarget();
                   String snb = VirtualComp.getSNBTarget();
                   String lsnb = VirtualComp.getLSNBTarget();
                   
                   health = 0;
                   try
                   {
                       health = VirtualComp.getHealth(request);
                   }
                   catch (InvalidResponseException e)
                   {
                       // As with children, a failed query returns the exception message alone.
                       return e.getMessage();
                   }
                   
                   if (health != 0)
                   {		
                       // Get the global health
                       if (globalHealth < health)
                       {
                           globalHealth = health;
                       }
                       
                       String display = VirtualComp.getDisplayName();
                       if (display.compareTo("") == 0)
                       {
                           display = name;
                       }
                       
                       xml += "<Health><Component status='"+health+"' name='"+name+"' display=\""+display+"\" cl='"+cl+"' snb='"+snb+"' lsnb='"+lsnb+"' /></Health>";
                   }
               }
           }
           
           // Registered application objects are added only for a root-level request.
           if ((rootOnly != null) && (rootOnly.equalsIgnoreCase("true")))
           {
               // The top history entry is an array whose elements 0, 1 and 2 are the CL, SNB and
               // LSNB targets handed to getHealthURL.
               Stack sessionHistory = (Stack) session.getAttribute("SessionHistory");
               String historyCL = "";
               String historySNB = "";
               String historyLSNB = "";
               
               if (sessionHistory != null)
               {
                   String[] historyStack = (String[]) sessionHistory.peek();
                   historyCL = historyStack[0];
                   historySNB = historyStack[1];
                   historyLSNB = historyStack[2];
               }
               
               // Registered objects are read by index for the program taken from the session's
               // CurrentProgram attribute.
               for (int i=0;i<omaRE.getRegisteredObjectCount( currentProgram );i++)
               {
                   try
                   {
                       IOMAApplicationRegistration RegisteredPlugin = omaRE.getRegisteredObject( currentProgram, i );
                       
                       health = RegisteredPlugin.getHealth();
                       
                       // Determine the user's rights
                       int UserRights = 0;
                       try
                       {
                           // If UserRights is missing or not an Integer, it stays 0, so only
                           // objects requiring no rights bits pass the check below.
                           UserRights = ((Integer)session.getAttribute("UserRights")).intValue();
                       }
                       catch (Exception e)
                       {
                           OMALogging.getInstance().write(1, "OverallHealthWebPlugin.getXMLStringFromWebPlugin: Exception during UserRights extraction "+e.toString());
                       }
                       
                       // Determine if the user has sufficient rights to display this link
                       int URObjectRequires = RegisteredPlugin.getRequiredUserRights();
                       // Every required bit must be present: rights 7 with requirement 4 gives 7 &
                       // 4 = 4 and passes, while rights 3 gives 0 and the object is skipped.
                       if ((UserRights & URObjectRequires) == URObjectRequires)
                       {
                           // Skip objects that report no health status
                           health = RegisteredPlugin.getHealth();
						   if (health != 0)
						   {
							   // Track the highest health value
							   if (globalHealth < health)
							   {
								   globalHealth = health;
							   }
						   }
                           else
                           {
                               // Objects reporting health 0 get no entry, matching the component
                               // loops.
                               continue;
                           }
                           
                           // A null URL leaves the object out, and an empty one falls back to the
                           // object's default health URL.
                           String href = RegisteredPlugin.getHealthURL(historyCL, historySNB, historyLSNB);
                           if (href != null)
                           {
                               if (href.length() == 0)
                               {
                                   href = RegisteredPlugin.getHealthURL();
                               }
                               
                               // Turning "&amp;" into "@" lets findAttributeValue split the query
                               // on "@": "p?component=a&amp;snb=b&amp;lsnb=c" becomes
                               // "p?component=a@snb=b@lsnb=c".
                               String tempHref = replaceOccurrences(href, "&amp;", "@", false);
                               String cl = findAttributeValue(tempHref, "component");
                               String snb = findAttributeValue(tempHref, "snb");
                               String lsnb = findAttributeValue(tempHref, "lsnb");
                               // If any of the three targets is missing, the raw href is emitted;
                               // otherwise the targets replace it.
                               if ( cl == null || snb == null || lsnb == null)
                               {
                                   xml += "<Health><Component status='"+health+"' name='"+RegisteredPlugin.getName()+"' display=\""+RegisteredPlugin.getDisplayName()+"\" href='"+href+"' /></Health>";
                               }
                               else
                               {
                                   xml += "<Health><Component status='"+health+"' name='"+RegisteredPlugin.getName()+"' display=\""+RegisteredPlugin.getDisplayName()+"\" cl='"+cl+"' snb='"+snb+"' lsnb='"+lsnb+"' /></Health>";
                               }
                           }
                       }
                       else
                       {
                           continue;
                       }
                       
                    } 
                   catch (Exception e)
                    {
                        // A failure on one registered object is logged, and the loop goes on to
                        // the next index.
                        OMALogging.getInstance().write(1, "OverallHealthWebPlugin.getXMLStringFromWebPlugin: Exception while getting registered applications. "+e.toString());
                    }
                }
            }
           
           // The global health element comes before all the per-component entries.
           overallXML = "<ProductGlobalHealth>"+globalHealth+"</ProductGlobalHealth>" + xml;
       }
       OMALogging.getInstance().write(9, "OverallHealthWebPlugin.getXMLStringFromWebPlugin: output XML\n"+overallXML);
       return overallXML;
    }
   
   /**
    * Returns the text after the first '=' of the first "@"-separated token that contains aChunk
    * anywhere, or null if none does. A token without '=' is returned whole, since indexOf gives -1
    * and the start index becomes 0. Because this is a substring match, a search for "snb" also
    * matches an "lsnb" token that comes earlier.
    */
   private String findAttributeValue( String aString, String aChunk )
   {
       StringTokenizer st = new StringTokenizer( aString, "@", false );
       String rc = null;
       while (st.hasMoreTokens())
       {
           String t = st.nextToken();
           if (t.indexOf( aChunk ) != -1)
           {
               int index = t.indexOf("=") + 1;
               rc = t.substring( index );
               break;
           }
       }
       return rc;
   }
   
    /**
     * With replaceIfEqualSign false, every occurrence of anOld is replaced, left to right. With it
     * true, only occurrences preceded by a space are replaced. After each match the search resumes
     * one character past the match start.
     */
    private String replaceOccurrences(String aString, String anOld, String aNew, boolean replaceIfEqualSign)
    {
        int i = 0;
        i = aString.indexOf(anOld, i);
        while (i > -1)
        {
            if (replaceIfEqualSign)
            {
                String preChar = "";
                preChar = preChar + aString.substring(i - 1,i);
                if (preChar.equals(" "))
                {
                    aString = "" + aString.substring(0, i) + aNew + aString.substring(i + anOld.length(), aString.length());
                    i++;
                }
                else
                {
                    i++;
                }
            }
            else
            {
                aString = "" + aString.substring(0, i) + aNew + aString.substring(i + anOld.length(), aString.length());
                i++;
            }
            i = aString.indexOf(anOld, i);
        }
        return aString;
    }
}
