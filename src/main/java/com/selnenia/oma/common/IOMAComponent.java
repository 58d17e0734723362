/*
 * Declares a serializable component that holds child components added through addComponent, is
 * looked up by name or id, renders itself as an XML string and reports health, optionally for a
 * servlet request.
 */
package com.selnenia.oma.common;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public interface IOMAComponent extends Serializable {
    public String getComponentName();
    public String getDisplayName();
    public String getHelpContext();
    public Vector getComponentList();
    public Vector getVirtualComponents();
    /**
     * A missed lookup by name throws NoSuchElementException, while one by id throws
     * NoSuchComponentException.
     */
    public IOMAComponent getComponent(String componentName) throws NoSuchElementException;
    public IOMAComponent getComponentById(String id) throws NoSuchComponentException;
    public Vector getMenuItemList();
    public String getXMLString();
	public int getRequiredUserRights();
	public String getComponentId();
    public OMAHealthObject getOMAHealthObj();
    public int getHealth();
    /**
     * Only this request overload declares InvalidResponseException.
     */
    public int getHealth(HttpServletRequest request) throws InvalidResponseException;
    public void addComponent(IOMAComponent component);
}
