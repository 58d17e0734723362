/*
 * Abstract base that keeps a registration's display name, help context and sub-component list in
 * public fields for its getters, and gives an empty menu-item list by default.
 */
package com.selnenia.oma.registration;

import java.util.Vector;

public abstract class OMARegistration implements IOMAApplicationRegistration
{
	public String	m_sDisplayName;
	public String 	m_sHelpContext;
	public Vector	m_vSubComponentList;

   public String getDisplayName()
   {
   	return m_sDisplayName;
   }

   public String getHelpContext()
   {
   	return m_sHelpContext;
   }

   public Vector getComponentList()
   {
   	// Returns the field's own Vector, so changes made through it show up in this registration.
   	return m_vSubComponentList;
   }
   
	/* Returns the menu items for this registration; empty by default.
	 */
   public Vector getMenuItemList()
   {
		// Builds a new Vector on each call.
		return new Vector();
	}
}
