package com.selnenia.oma.common;

import com.selnenia.oma.registration.IOMAApplicationRegistration;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import unnamed.SaxErrorHandler;
import unnamed.ComponentXmlHandler;

/**
 * This is an implementation of IOMAComponent interface. This serves as the
 * basic unit of a component list.
 * Note that this class is not cloneable.
 */
public class OMAComponent implements IOMAComponent
{

	/** NAme of this component. This member is referred to by maintree name attribute */
	public String m_sComponentName = "";

	/** Display name of this component. This member is referred to by the second level menu */
	public String m_sDisplayName = "";

	/** Help context for this component. This member refers to help screens */
	public String m_sHelpContext = "";

	/** Application name of this component. (eg, the name of the application using this
	 *  component. */
	public String m_sApplicationName = "";

	/** Sub-Component list of this component.    */
	public Vector m_vSubComponentList = new Vector();

	/** Menu item list of this component. */
	public Vector m_vMenuItemList = new Vector();

	/** Virtual component list of this component. */
	public Vector m_vVirtualComponentList = new Vector();

	/** Required user rights to access this component. */
	public int m_iUserRights = OMACSDef.OMA_USER_RIGHTS_NONE;

	/** Component id of this component in a tree. */
	public String m_sCompId = "";

	/** Component health object. **/
	public OMAHealthObject m_OMAHealthObj = null;

	// Default constructor. Sets nothing
	public OMAComponent()
	{
	} // Default constructor

	/*
	 * Constructor. Bare bones constructor that sets the
	 * application name of this component
	 * @param  applicationReg The application registration of the application
	 *             this component belongs to
	 */
	public OMAComponent(IOMAApplicationRegistration applicationReg)
	{
		// applicationReg must not be null, or this throws NullPointerException.
		m_sApplicationName = applicationReg.getName();
	} // Constructor

	/**
	 * Constructor. Complete constructor that sets the component name,
	 * help context, application name.
	 *
	 * @param  sComponentName The component name of this component
	 * @param  sHelpContext The help context of this component
	 * @param  sApplicationName The application name of this component
	 */
	public OMAComponent(String sComponentName, String sHelpContext, String sApplicationName)
	{
		m_sComponentName = sComponentName;
		m_sHelpContext = sHelpContext;
		m_sApplicationName = sApplicationName;
	}

	/**
	 * Constructor. Complete constructor that sets the component name, display name,
	 * help context, application name.
	 *
	 * @param  sComponentName The component name of this component
	 * @param  sDisplayName The display name of this component
	 * @param  sHelpContext The help context of this component
	 * @param  sApplicationName The application name of this component
	 */
	public OMAComponent(String sComponentName, String sDisplayName, String sHelpContext, String sApplicationName)
	{
		m_sComponentName = sComponentName;
		m_sDisplayName = sDisplayName;
		m_sHelpContext = sHelpContext;
		m_sApplicationName = sApplicationName;
	}

	/** Constructor. Complete constructor that sets the component name, help context,
	 * sub component list, menu item list, application name.
	 *
	 * @param  sComponentName The component name of this component
	 * @param  sHelpContext The help context of this component
	 * @param  vSubComponentList The sub component list of this component
	 * @param  vMenuItemList The menu item list of this component
	 * @param  sApplicationName The application name of this component
	 */
	public OMAComponent(String sComponentName, String sHelpContext, Vector vSubComponentList, Vector vMenuItemList, String sApplicationName)
	{
		m_sComponentName = sComponentName;
		m_sHelpContext = sHelpContext;
		// The given vectors are stored as they are, so later changes the caller makes through them
		// show up in this component.
		m_vSubComponentList = vSubComponentList;
		m_vMenuItemList = vMenuItemList;
		m_sApplicationName = sApplicationName;	}

	/**
	 * Returns the component name for this component
	 * @return The component name for this component
	 */
	@Override
	public String getComponentName()
	{
		return (m_sComponentName);
	} // getComponentName

	/**
	 * Sets the component name for this component
	 * @param sName The new component name to be set.
	 */
	public void setComponentName(String sName)
	{
		m_sComponentName = sName;
	} // setComponentName

	/**
	  * Returns the display name for this component
	  * @return The display name for this component
	  */
	@Override
	public String getDisplayName()
	{
		return (m_sDisplayName);
	} // getDisplayName

	/**
	 * Sets the display name for this component
	 * @param sName The new display name to be set.
	 */
	public void setDisplayName(String sName)
	{
		m_sDisplayName = sName;
	} // setDisplayName

	/**
	 * Returns the help context for this component
	 * @return The help context for this component
	 */
	@Override
	public String getHelpContext()
	{
		return (m_sHelpContext);
	} // getHelpContext

	/**
	 *Sets the help context for this component
	 * @param sNewHelpContext The new help context to be set
	 */
	public void setHelpContext(String sNewHelpContext)
	{
		m_sHelpContext = sNewHelpContext;
	} // setHelpContext

	/**
	 *Returns the application name for this componend
	 * @return The application name for this componend
	 */
	public String getApplicationName()
	{
		return (m_sApplicationName);
	} // getApplicationName

	/*
	 * Sets the applicaiton name for this component
	 * @param sName The new Application name to be set
	 */
	public void setApplicationName(String sName)
	{
		m_sApplicationName = sName;
	} // setApplicationName

	/*
	 * Sets the appliaction name for this component
	 * @param applicationReg The application registration object
	 */
	public void setApplicationName(IOMAApplicationRegistration applicationReg)
	{
		m_sApplicationName = applicationReg.getName();
	} // setApplicationName

	/**
	 * Returns a vector of the sub component list for this component
	 * @return A vector of sub component list for this component
	 */
	@Override
	public Vector getComponentList()
	{
		// Returns the live list, so changes made through it change this component.
		return (m_vSubComponentList);
	} // getComponentList

	/**
	 * Sets the user rights for this specific component.
	 * @param iUserRights bit mask for rights.
	 */
	public void setRequiredUserRights(int iUserRights)
	{
		// Values outside the range above OMA_USER_RIGHTS_NONE up to OMA_USER_RIGHTS_ADMIN are
		// silently ignored, NONE itself included. The previous rights are kept.
		if ((iUserRights > OMACSDef.OMA_USER_RIGHTS_NONE) && (iUserRights <= OMACSDef.OMA_USER_RIGHTS_ADMIN))
			m_iUserRights = iUserRights;
	} // setRequiredUserRights

	/**
	 * Returns the user rights for this specific component.
	 * @return requested user rights for this component.
	 */
	@Override
	public int getRequiredUserRights()
	{
		return (m_iUserRights);
	} // getRequiredUserRights

	/**
	 * Sets the component's component id.
	 * @param sCompId Id of the component.
	 */
	public void setComponentId(String sCompId)
	{
		// A null id is ignored and the previous id kept.
		if (sCompId != null)
			m_sCompId = sCompId;
	}

	/**
	 * Returns the component's componentId
	 * @return String value of the componentId
	 */
	@Override
	public String getComponentId()
	{
		return (m_sCompId);
	}

	/**
	 * Returns the component's OMA Health object
	 * @return The OMA Health Object for this component.
	 */
	@Override
	public OMAHealthObject getOMAHealthObj()
	{
		return (m_OMAHealthObj);
	}

	/**
	 * Sets the component's OMA Health object
	 * @param sOMAHealthObj the Health Object for this component
	 */
	public void setOMAHealthObj(OMAHealthObject sOMAHealthObj)
	{
		m_OMAHealthObj = sOMAHealthObj;
	}

	/**
	 * Returns the health status of the component
	 * @return the health status, 0 if it cannot be determined
	 */
	@Override
	public int getHealth()
	{
		int iHealth = 0;
		try
		{
			// Any failure is reported as health 0, including InvalidResponseException and runtime
			// exceptions. The null request is passed on to the data bridge calls.
			iHealth = getHealth(null);
		}
		catch (Exception e)
		{
			iHealth = 0;
		}

		return (iHealth);
	} // getHealth

	/**
	 * Returns the health status of the component, including its sub components
	 * and virtual components.
	 * @param request the servlet request used to send commands to the data bridge
	 * @return the highest health status found
	 * @exception InvalidResponseException thrown if invalid response from the system
	 */
	@Override
	public int getHealth(HttpServletRequest request) throws InvalidResponseException
	{
		OMALogging.getInstance().write(9, "OMAComponent:getHealth for: " + getComponentName());
		String ele = null, att = null;

		int iHealth = 0;
		String sXML = null;

		OMAHealthObject oHealthObj = getOMAHealthObj();

		if (oHealthObj != null)
		{
			Vector paramList = oHealthObj.getParamList();
			int argLength = 1;
			if (paramList != null)
				argLength = argLength + paramList.size();

			String args[] = new String[argLength];
			args[0] = "omacmd=" + oHealthObj.getOMACommand();

			/* overloaded cmds may return different 'status', so key element
			 * and attribute are passed here to parse the desired 'status'
			 */

			if (paramList != null && paramList.size() != 0)
			{
				for (int i = 0; i < argLength - 1; i++)
				{
					args[i + 1] = (String) paramList.elementAt(i);
					if (args[i + 1] != null)
					{
						// Parameters of the form "keyelement=X" or "keyattribute=Y" pick the
						// element and attribute that hold the status. The one character after the
						// key name is skipped, so "keyattribute=status" gives "status". These
						// parameters are still passed on to the data bridge unchanged.
						if (args[i + 1].indexOf("keyelement") == 0)
							ele = args[i + 1].substring("keyelement".length() + 1, args[i + 1].length());
						else if (args[i + 1].indexOf("keyattribute") == 0)
							att = args[i + 1].substring("keyattribute".length() + 1, args[i + 1].length());
					}
				}
				OMALogging.getInstance().write(9, "OMAComponent.KeyElement:" + ele);
				OMALogging.getInstance().write(9, "OMAComponent.keyAttribute:" + att);
			}

			OMALogging.getInstance().write(9,
				"OMAComponent.getHealth: for: " + getComponentName() + "Sending command to: " + oHealthObj.getDataBridge() + ". Cmd: " + args[0]);

			OMACSUtil csUtil = new OMACSUtil();

			// The dceda bridge is not sent the health command directly. The command is wrapped in
			// a getchildlist request that asks for object headers and a computed status. The
			// result may then be replaced below by the status of a parent object.
			if (oHealthObj.getDataBridge().equals("dceda"))
			{

				String cmdName, temp, xmlRev;
				temp = args[0];
				cmdName = temp.substring("omacmd=".length(), temp.length());
				// Three fixed arguments go in front, and the health command name follows without
				// its "omacmd=" prefix. For args {"omacmd=getX", "a=1"} this gives
				// {"omacmd=getchildlist", "showobjhead=true", "computeobjstatus=true", "getX",
				// "a=1"}, a length of 2 + 3 = 5.
				String[] newargs = new String[args.length + 3];
				newargs[0] = "omacmd=getchildlist";
				newargs[1] = "showobjhead=true";
				newargs[2] = "computeobjstatus=true";
				newargs[3] = cmdName;

				for (int i = 1; i < args.length; i++)
				{
					newargs[3 + i] = args[i];
				}

				try
				{
					sXML = OMAWPUtil.sendCmdtoDA(request, oHealthObj.getDataBridge(), newargs);
					OMALogging.getInstance().write(9, "OMAComponent.getHealth: Special Case for Call To DCEDA to get Health cmd: " + sXML);
				}
				catch (InvalidRequestException irexc)
				{
					OMALogging.getInstance().write(9, "OMAComponent.getHealth - Exception occured:" + irexc);
				}
				catch (InvalidResponseException e)
				{
					OMALogging.getInstance().write(9, "OMAComponent.getHealth - Exception occured:" + e);
					throw e;
				}
				String finalXML = null;
				// MainChassis skips the parent walk and always uses its own child list reply.
				if (!this.getComponentName().equalsIgnoreCase("MainChassis"))
				{
					GenericXMLParser up = null;
					xmlRev = "<OMA>" + sXML + "</OMA>";
					up = new GenericXMLParser("astring", xmlRev, "oid");
					// Walk up the parent chain until a redundancy or main system chassis object is found
					while (null != up.get_astring())
					{
						OMALogging.getInstance().write(9, "OMAComponent.getHealth: oid :" + up.get_astring());
						xmlRev = "";
						String[] newargs1 = new String[4];
						newargs1[0] = "omacmd=getparentlist";
						newargs1[1] = "oid=" + up.get_astring();
						newargs1[2] = "computeobjstatus=true";
						newargs1[3] = "showobjhead=true";
						try
						{
							xmlRev = OMAWPUtil.sendCmdtoDA(request, oHealthObj.getDataBridge(), newargs1);
						}
						catch (InvalidRequestException e)
						{
							OMALogging.getInstance().write(9, "OMAComponent.getHealth: Exception occured while generating PARENT XML :" + e);
						}
						xmlRev = "<OMA>" + xmlRev + "</OMA>";
						OMALogging.getInstance().write(9, "OMAComponent.getHealth: PARENT XML :" + xmlRev);
						if (true == hasRedundancyObject(xmlRev))
						{
							OMALogging.getInstance().write(9, "OMAComponent.getHealth: Redundancy Object found. Using Parent XML.");
							finalXML = xmlRev;
							break;
						}
						else if (true == hasMainSystemChassis(xmlRev))
						{
							OMALogging.getInstance().write(9, "OMAComponent.getHealth: MainSystemChassis Object found. Using Child XML.");
							finalXML = "<OMA>" + sXML + "</OMA>";
							break;
						}
						up = new GenericXMLParser("astring", xmlRev, "oid");
					}
				}
				else
				{
					finalXML = "<OMA>" + sXML + "</OMA>";
				}

				//	 Check the object count; the computed object status is used only
				//	 when the object count is greater than zero.
				if (null != finalXML)
				{

					GenericXMLParser up = null;
					up = new GenericXMLParser("astring", finalXML, "ObjCount");
					if (null != up.get_astring())
					{
						OMALogging.getInstance().write(9, "OMAComponent.getHealth: ObjCount: from Final XML: " + up.get_astring());
						// The computed status is used only when at least one object was counted;
						// otherwise sXML keeps the raw reply. A non-numeric count makes parseInt
						// throw NumberFormatException, which leaves this method.
						if (Integer.parseInt(up.get_astring()) > 0)
						{

							up = new GenericXMLParser("astring", finalXML, "computedobjstatus");
							OMALogging.getInstance().write(9, "OMAComponent.getHealth: computedobjstatus: " + up.get_astring());
							// The fragment uses the Component element and the status attribute, so
							// the default key pair set below can read it.
							sXML = "<Health><Component status=\"" + up.get_astring() + "\"/></Health><SMStatus>0</SMStatus>";

						}
					}
				}

			} // DCEDA Data Bridge check
			else
			{
				try
				{
					sXML = OMAWPUtil.sendCmdtoDA(request, oHealthObj.getDataBridge(), args);
				}
				catch (InvalidRequestException irexc)
				{
					OMALogging.getInstance().write(9, "OMAComponent.getHealth: Exception occured while generating  sXML :" + irexc);
				}
				catch (InvalidResponseException e)
				{
					OMALogging.getInstance().write(9, "OMAComponent.getHealth: Exception occured while generating  sXML :" + e);
					throw e;
				}
			}

			OMALogging.getInstance().write(9, "OMAComponent.getHealth: XML Received for health cmd: " + sXML);

			sXML = "<OMA>" + sXML + "</OMA>";

			// The default pair is applied only when no keyelement was given, so a keyattribute
			// without a keyelement is ignored.
			if (null == ele)
			{
				ele = "Component";
				att = "status";
			}

			GenericXMLParser up = new GenericXMLParser("s32", sXML, ele, att);
			iHealth = up.get_s32();
			// For the ssda and dceda bridges the sub-components are not asked, and the bridge
			// reply alone gives this component's status. For other bridges the highest status
			// among this component and its children wins.
			if (!oHealthObj.getDataBridge().equals("ssda") && !oHealthObj.getDataBridge().equals("dceda"))
			{
				Vector subComponents = getComponentList();
				for (int i = 0; i < subComponents.size(); i++)
				{
					// Each child asks its own data bridge. One call here may therefore cost one
					// round trip per component with a health object in the subtree.
					int iSubCompHealth = ((IOMAComponent) (subComponents.elementAt(i))).getHealth(request);
					OMALogging.getInstance().write(9, "JPM: OMAComponent.getHealth: child id = " + i + "  Component status: " + iSubCompHealth);
					if (iSubCompHealth > iHealth)
					{
						iHealth = iSubCompHealth;
						OMALogging.getInstance().write(9, "JPM: OMAComponent.getHealth: OVERRIDE First level child component status: " + iHealth);
					}
				}
			}
		}
		else // There is no health obj for this comp, so check its sub-comps
		{
			Vector subComponents = getComponentList();
			for (int i = 0; i < subComponents.size(); i++)
			{
				int iSubCompHealth = ((IOMAComponent) (subComponents.elementAt(i))).getHealth(request);
				OMALogging.getInstance().write(9, "JPM: OMAComponent.getHealth: child id = " + i + "  Component status: " + iSubCompHealth);
				if (iSubCompHealth > iHealth)
				{
					iHealth = iSubCompHealth;
					OMALogging.getInstance().write(9, "JPM: OMAComponent.getHealth: OVERRIDE First level child component status: " + iHealth);
				}
			}
		}
		Vector virtualComponents = getVirtualComponents();
		for (int i = 0; i < virtualComponents.size(); i++)
		{
			// The virtual component list must hold only OMAVirtualComponent objects, or this cast
			// throws ClassCastException.
			int iVirtualCompHealth = ((OMAVirtualComponent) (virtualComponents.elementAt(i))).getHealth(request);
			// A zero from a virtual component is skipped, so it never replaces the status found so
			// far, even a lower one.
			if (iVirtualCompHealth != 0)
			{
				OMALogging.getInstance().write(9, "JPM: OMAComponent.getHealth: virtual comp id = " + i + "  Virtual Component status: " + iVirtualCompHealth);
				if (iVirtualCompHealth > iHealth)
				{
					iHealth = iVirtualCompHealth;
					OMALogging.getInstance().write(9, "JPM: OMAComponent.getHealth: OVERRIDE Virtual component status: " + iHealth);
				}
			}
		}
		return (iHealth);
	} // getHealth

	/**
	 * To find whether a an Object is having a Redundancy Object or not
	 * @param  sXML based on this the health computation is done
	 * @return boolean value
	 */
	private boolean hasRedundancyObject(String sXML)
	{
		// True when the parser yields a value for a Redundancy element in sXML.
		GenericXMLParser up = null;

		up = new GenericXMLParser("astring", sXML, "Redundancy");

		if (up.get_astring() != null)
		{
			OMALogging.getInstance().write(9, "OMAComponent.getHealth: RedundancyObject " + up.get_astring());
			return true;
		}

		return false;
	}

	/**
	 * To find whether an Object is having a MainSystemChassis or not
	 * @param sXML Based on this the heath computation is done
	 * @return boolean value
	 */
	private boolean hasMainSystemChassis(String sXML)
	{
		// True when the parser yields a value for a MainSystemChassis element in sXML.
		GenericXMLParser up = null;

		up = new GenericXMLParser("astring", sXML, "MainSystemChassis");

		if (up.get_astring() != null)
		{
			OMALogging.getInstance().write(9, "OMAComponent.getHealth: MainSysChassisObject " + up.get_astring());
			return true;
		}

		return false;
	}

	/**
	 *Returns the component whose unique component id is the same as the input argument.
	 *@param sComponentId component id of the component to be returned
	 *@return The component whose id is the same as the input argument
	 *@exception NoSuchComponentException if component does not exist
	 */
	@Override
	public IOMAComponent getComponentById(String sComponentId) throws NoSuchComponentException
	{
		// A null id throws NullPointerException here. The search is depth first in sub-list order
		// and returns the first match, so with duplicate ids a later one is never found. A child's
		// NoSuchComponentException only moves the search on to the next child.
		if (sComponentId.equals(m_sCompId))
			return (this);
		Enumeration enumeration = m_vSubComponentList.elements();
		while (enumeration.hasMoreElements())
		{
			try
			{
				IOMAComponent oRetComp = (IOMAComponent) (enumeration.nextElement());
				return (oRetComp.getComponentById(sComponentId));
			}
			catch (NoSuchComponentException ne)
			{
			}
		}
		// If i don't find a match, throw a NoSuchComponent    Exception
		throw new NoSuchComponentException(sComponentId);
	} // getComponentById

	/**
	 *Returns the component whose name is the same as the input argument.
	 *@param sComponentName Component name of the component to be returned
	 *@return The component whose name is the same as the input argument
	 *@exception NoSuchElementException if component does not exist
	 */
	@Override
	public IOMAComponent getComponent(String sComponentName) throws NoSuchElementException
	{
		// This follows the same depth first, first-match rule as getComponentById. It matches on
		// component name and signals a miss with NoSuchElementException.
		if (sComponentName.equals(m_sComponentName))
			return (this);
		Enumeration enumeration = m_vSubComponentList.elements();
		while (enumeration.hasMoreElements())
		{
			try
			{
				return (((IOMAComponent) (enumeration.nextElement())).getComponent(sComponentName));
			}
			catch (NoSuchElementException ne)
			{
			}
		}
		// If i don't find a match, throw a NoSuchElement Exception
		throw new NoSuchElementException(sComponentName);
	} // getComponent

	/**
	 * Adds a new sub component to the current component's sub component list
	 * @param omaComponent Component to be added
	 */
	@Override
	public void addComponent(IOMAComponent omaComponent)
	{
		m_vSubComponentList.addElement(omaComponent);
	} // addComponent


	public void addVirtualComponent(OMAVirtualComponent omaVirtualComponent)
	{
		m_vVirtualComponentList.addElement(omaVirtualComponent);
	} //addVirtualComponent

	@Override
	public Vector getVirtualComponents()
	{
		return(m_vVirtualComponentList);
	} //getVirtualComponents

	/**
	 * Returns this component's menu item list
	 * @return Vector of menu items
	 */
	@Override
	public Vector getMenuItemList()
	{
		return (m_vMenuItemList);
	} // getMenuItemList

	/** Adds a new menu item to the menu item list.
	 * @param omaMenuItem Menu item to be added.
	 * @see OMAMenuItem
	 */
	public void addMenuItem(OMAMenuItem omaMenuItem)
	{
		m_vMenuItemList.addElement(omaMenuItem);
	} // addMenuItem

	/* To convert the current component, its sub-component list to
	 * an XML string
	 * @return XML string
	 * @see IOMAComponent
	 */
	@Override
	public String getXMLString()
	{
		// The component name is used as the element tag. The display attribute falls back to the
		// name when the display name is empty. Sub-components are nested inside recursively, but
		// menu items and virtual components are not written.
		StringBuffer sbTemp = new StringBuffer("<");
		sbTemp.append(m_sComponentName);
		sbTemp.append(" display=\"");
		if (m_sDisplayName.compareTo("") == 0)
			sbTemp.append(m_sComponentName);
		else
		{
			sbTemp.append(m_sDisplayName);
		}
		sbTemp.append("\"");
		sbTemp.append(" help=\"");
		sbTemp.append(getHelpContext());
		sbTemp.append("\"");
		sbTemp.append(" app=\"");
		sbTemp.append(getApplicationName());
		sbTemp.append("\"");
		sbTemp.append(">");

		Enumeration enumeration = m_vSubComponentList.elements();
		while (enumeration.hasMoreElements())
		{
			sbTemp.append(((IOMAComponent) (enumeration.nextElement())).getXMLString());
		}

		sbTemp.append("</" + m_sComponentName + ">");

		return (sbTemp.toString());
	} // getXMLString

	/**
	 * To build component list from the XML string representation
	 * of the component tree
	 * @param  XMLInputSource input source containing XML representation
	 *             of the component tree
	 * @see IOMAComponent
	 */
	public static Vector buildComponentList(InputSource XMLInputSource)
	{
		return (buildComponentList(XMLInputSource, null));
	} // buildComponentList

	/**
	 * Returns the Chassis Type for this component.
	 */
	public static String getChassisString()
	{
		// With a null request, request.getSession throws NullPointerException, and the catch turns
		// it into chassis type 0.
		return (getChassisString(null));
	} // getChassisString

	/**
		 * Returns the Chassis Type for this component.
		 */
	public static String getChassisString(HttpServletRequest request)
	{
		String sXML = null;
		String strChassisType = "0";
		String curChassis = "";
		try
		{
			HttpSession session = request.getSession(false);
			if (null != session)
				strChassisType = (String) session.getAttribute("ChassisType");

			// A session value of "0" counts as not cached. The chassis properties are fetched
			// again on every call until a non-empty type is stored.
			if (null == strChassisType || strChassisType.equals("0"))
			{
				String[] args = null;
				args = new String[4];
				args[0] = "omacmd=getchassisprops";
				args[1] = "oid=2";
				args[2] = "omausrmask=OMA";
				args[3] = "omausrinfo=OMA";

				sXML = OMAWPUtil.sendCmdtoDA(request, "hipda", args);
				sXML = "<OMA>" + sXML + "</OMA>";

				GenericXMLParser up = null;
				up = new GenericXMLParser("ustring", sXML, "ChassType");
				curChassis = up.get_ustring();
				// An empty or absent chassis type is not stored in the session, so the next call
				// queries again.
				if ((null != curChassis && curChassis.equals("")) || null == curChassis)
				{
					OMALogging.getInstance().write(9, "OMAComponent:getChassisString: chassitype string is empty System goes to Default behaviour");
					strChassisType = "0";
				}
				else
				{
					session.setAttribute("ChassisType", new String(curChassis));
					strChassisType = new String(curChassis);
				}
			}
		}
		catch (Exception e)
		{
			OMALogging.getInstance().write(9, "OMAComponent:getChasisString: error" + e.toString());
			strChassisType = "0";
		}
		finally
		{
			// The reply always has this shape. A stored type of 5 gives
			// "<Chassisinfo><chassistype>5</chassistype></Chassisinfo>", and any exception gives 0
			// there.
			return ("<Chassisinfo><chassistype>" + strChassisType + "</chassistype></Chassisinfo>");
		}
	} // getChassisString()

	/**
	 * To build component list from XML string representation
	 * of the component tree
	 * @param  XMLInputSource input source containing XML representation
	 *             of the component tree
	 * @param  applicationReg the application registration object
	 * @see IOMAComponent
	 */
	public static Vector buildComponentList(InputSource XMLInputSource, IOMAApplicationRegistration applicationReg)
	{
		try
		{
			// The document is parsed twice. The DOM pass adds the namespace and schema location
			// attributes to the root element, and the document is serialized back to text. The SAX
			// pass then builds the components from that text through ComponentXmlHandler.
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off on both parsers. If a parser
			// does not support these features, it fails with ParserConfigurationException or
			// SAXException, and an empty list is returned.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder;
			docBuilder = docBuilderFactory.newDocumentBuilder();
			Document mainDocument = docBuilder.parse(XMLInputSource);
			Element mainRegElement = mainDocument.getDocumentElement();
			mainRegElement.setAttribute("xmlns", "http://www.selnenia.com");
			mainRegElement.setAttribute("xmlns:xsi", "http://www.w3.org/2000/10/XMLSchema-instance");
			OMACSUtil oUtil = new OMACSUtil();
			String sOMAWEBDocsPath = oUtil.getOMAWEBDocsPath();
			// The schema is looked for one directory above the web docs path.
			String sSchemaLocation = sOMAWEBDocsPath + "/../ComponentTree.xsd";
			mainRegElement.setAttribute("xsi:schemaLocation", "http://www.selnenia.com " + sSchemaLocation);

			OutputFormat of = new OutputFormat();
			StringWriter sWriter = new StringWriter();
			XMLSerializer serializer = new XMLSerializer(sWriter, of);

			serializer.serialize(mainDocument);

			XMLInputSource = new InputSource(new StringReader(sWriter.toString()));
			XMLReader xReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			xReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ComponentXmlHandler xmlHandler = new ComponentXmlHandler(applicationReg);
			xReader.setContentHandler(xmlHandler);

			SaxErrorHandler errorHandler = new SaxErrorHandler();
			xReader.setErrorHandler(errorHandler);
			xReader.parse(XMLInputSource);
			// The list returned is the handler's own field, not a copy.
			return (xmlHandler.m_vComponentList);
		}
		catch (ParserConfigurationException pce)
		{
			// Configuration, read and parse errors all return an empty Vector, so callers cannot
			// tell a failure from a tree with no components. Runtime exceptions are not caught
			// here.
			OMALogging.getInstance().write(1, "OMAComponent.buildComponentList: Error in creating DOM: " + pce.getMessage());
			return (new Vector());
		}
		catch (IOException ioe)
		{
			OMALogging.getInstance().write(1, "OMAComponent.buildComponentList: Error in reading URI: " + ioe.getMessage());
			return (new Vector());
		}
		catch (SAXException e)
		{
			OMALogging.getInstance().write(1, "OMAComponent.buildComponentList: Error in parsing: " + e.getMessage());
			return (new Vector());
		}
	} // buildComponentList

	/**
	 * Unit test method to test the correctness of this implementation
	 */
	public static void unitTest(String[] callArgs)
	{
		if (callArgs.length < 1)
		{
			System.out.println("Usage: OMAComponent.unitTest XMLFile");
			return;
		}
		FileReader fr = null;
		try
		{
			try
			{
				fr = new FileReader(callArgs[0]);
				Vector result = OMAComponent.buildComponentList(new InputSource(fr));
				int i;
				for (i = 0; i < result.size(); i++)
				{
					IOMAComponent omaComponent = (IOMAComponent) (result.elementAt(i));
					System.out.println(omaComponent.getDisplayName());
					Vector omaVirtualComponentList = omaComponent.getVirtualComponents();
					if (omaVirtualComponentList != null)
					{
						System.out.println("Component list vector has size: " + omaVirtualComponentList.size());
						int j = 0;
						for (j = 0; j < omaVirtualComponentList.size(); j++)
						{

							OMAVirtualComponent omaVirtualComponent = (OMAVirtualComponent) (omaVirtualComponentList.elementAt(j));
							String OMACLTarget = null;
							OMACLTarget = omaVirtualComponent.getCLTarget();
							System.out.println("Print getCLTArget" + OMACLTarget);
						}
					}
				}
			}
			catch (FileNotFoundException e)
			{
				System.out.println("OMAComponent.unitTest: file " + callArgs[0] + " not found");
			}
		}
		finally
		{
			try
			{
				// The reader is closed even when the file cannot be read or the build fails.
				if (fr != null)
				{
					fr.close();
				}
			}
			catch (Exception e)
			{
				OMALogging.getInstance().write(1, "Exception :" + e.getMessage());
			}
		}
	}
	// unitTest
} // OMAComponent Class
