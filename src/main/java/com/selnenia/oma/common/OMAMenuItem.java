/*
 * Holds one menu entry (item name, display text, URL, help context, owning application, default
 * flag, required rights and id) plus a Vector of child entries, and turns a list of entries into
 * XML fragments. Every constructor starts the string fields as empty strings or argument values,
 * and getXMLString relies on these being non-null when it calls length() and escapes them.
 * Children are added through addMenuItem, but getXMLString writes only the entries of the Vector
 * it is given, not their children.
 */
package com.selnenia.oma.common;

import com.selnenia.oma.registration.IOMAApplicationRegistration;

import java.util.Enumeration;
import java.util.Vector;

public class OMAMenuItem
{
  public String m_sItemName;
  public String m_sDisplayName;
  public String m_sContextURL;
  public String m_sHelpContext;
  public String m_sApplicationName;
  public boolean m_bDefault;
  public int m_iUserRights;
  public Vector m_vMenuItemList;
  public String m_sMenuID;

  public OMAMenuItem()
  {
    m_sItemName = "";
    m_sDisplayName = "";
    m_sContextURL = "";
    m_sHelpContext = "";
    m_sApplicationName = "";
    m_bDefault = false;
    m_iUserRights = OMACSDef.OMA_USER_RIGHTS_NONE;
    m_sMenuID = "";
    m_vMenuItemList = new Vector();
  }

  public OMAMenuItem(IOMAApplicationRegistration a_rApp)
  {
    m_sItemName = "";
    m_sDisplayName = "";
    m_sContextURL = "";
    m_sHelpContext = "";
    // a_rApp must be non-null; only the registration's name is kept.
    m_sApplicationName = a_rApp.getName();
    m_bDefault = false;
    m_iUserRights = OMACSDef.OMA_USER_RIGHTS_NONE;
    m_sMenuID = "";
    m_vMenuItemList = new Vector();
  }

  public OMAMenuItem(String a_sKey, String a_sURL, String a_sHelpContext, String a_sApplicationName)
  {
    m_sItemName = a_sKey;
    // The key also serves as the display name until setDisplayName changes it.
    m_sDisplayName = a_sKey;
    m_sContextURL = a_sURL;
    m_sHelpContext = a_sHelpContext;
    m_sApplicationName = a_sApplicationName;
    m_bDefault = false;
    m_iUserRights = OMACSDef.OMA_USER_RIGHTS_NONE;
    m_sMenuID = "";
    m_vMenuItemList = new Vector();
  }

  // getters and setters
  public String getItemName()
  {
    return m_sItemName;
  }

  public void setItemName(String a_sItemName)
  {
    m_sItemName = a_sItemName;
  }

  public String getDisplayName()
  {
    return m_sDisplayName;
  }

  public void setDisplayName(String a_sDisplayName)
  {
    m_sDisplayName = a_sDisplayName;
  }

  public String getContextURL()
  {
    return m_sContextURL;
  }

  public void setContextURL(String a_sContextURL)
  {
    m_sContextURL = a_sContextURL;
  }

  public String getHelpContext()
  {
    return m_sHelpContext;
  }

  public void setHelpContext(String a_sHelpContext)
  {
    m_sHelpContext = a_sHelpContext;
  }

  public String getApplicationName()
  {
    return m_sApplicationName;
  }

  public void setApplicationName(String a_sApplicationName)
  {
    m_sApplicationName = a_sApplicationName;
  }
  
  public void setApplicationName(IOMAApplicationRegistration a_rApp)
  {
    m_sApplicationName = a_rApp.getName();
  }


  public Vector getMenuItemList()
  {
    return m_vMenuItemList;
  }
  
  public void addMenuItem(OMAMenuItem a_mi)
  {
    m_vMenuItemList.addElement(a_mi);
  }

  public void setDefault(boolean a_bDefault)
  {
    m_bDefault = a_bDefault;
  }

  public boolean isDefault()
  {
    return m_bDefault;
  }

  // accepts only rights within the combined read/write/execute mask (7)
  public void setRequiredUserRights(int a_iUserRights)
  {
    // Values at or below NONE or above ADMIN are ignored and the previous rights are kept, so once
    // a right is set, passing NONE cannot clear it.
    if (a_iUserRights > OMACSDef.OMA_USER_RIGHTS_NONE && a_iUserRights <= OMACSDef.OMA_USER_RIGHTS_ADMIN)
      m_iUserRights = a_iUserRights;
  }

  public int getRequiredUserRights()
  {
    return m_iUserRights;
  }

  public void setMenuItemId(String a_sMenuItemId)
  {
    // A null id is ignored, so getMenuItemId returns either "" or the last non-null id set.
    if (a_sMenuItemId != null)
      m_sMenuID = a_sMenuItemId;
  }

  public String getMenuItemId()
  {
    return m_sMenuID;
  }

  //XML Methods
  public static String getXMLString(Vector a_v)
  {
    StringBuffer sb = new StringBuffer();
    
    // Each element is cast to OMAMenuItem, so any other object in the Vector throws
    // ClassCastException.
    for (Enumeration e = a_v.elements(); e.hasMoreElements();)
    {
      OMAMenuItem i = (OMAMenuItem)e.nextElement();
      
      sb.append("<");
      // The item name becomes the tag unescaped; e.g. name "home", display "Home", URL "/h", empty
      // help and app give <home display="Home" href="/h" help="" app="" />.
      sb.append(i.getItemName());
      // The display attribute is left out when empty, while href, help and app are always written,
      // even if empty.
      if (i.getDisplayName().length() > 0)
      {
        sb.append(" display=\"");
        sb.append(CharConverter.xmlEscape(i.getDisplayName()));
        sb.append("\"");
      }
      sb.append(" href=\"");
      sb.append(CharConverter.xmlEscape(i.getContextURL()));
      sb.append("\"");
      // The default attribute appears only when true; readers must treat its absence as false.
      if (i.isDefault())
        sb.append(" default=\"true\"");
      sb.append(" help=\"");
      sb.append(CharConverter.xmlEscape(i.getHelpContext()));
      sb.append("\"");
      sb.append(" app=\"");
      sb.append(CharConverter.xmlEscape(i.getApplicationName()));
      sb.append("\"");
      sb.append(" />");
    }
    // Elements are joined with no separator and no enclosing root element.
    return sb.toString();
  }
}
