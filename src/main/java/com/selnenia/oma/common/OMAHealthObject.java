/*
 * Carries an app name, data bridge, command and ordered string parameters, all starting empty.
 */
package com.selnenia.oma.common;

import java.util.Vector;

public class OMAHealthObject
{

	public OMAHealthObject()
	{
	}

	public String getDataBridge()
	{
		return m_sDataBridge;
	}

	public void setDataBridge(String m_sDataBridge)
	{
		this.m_sDataBridge = m_sDataBridge;
	}

	public String getAppName()
	{
		return m_sAppName;
	}

	public void setAppName(String m_sAppName)
	{
		this.m_sAppName = m_sAppName;
	}

	public String getOMACommand()
	{
		return m_sOMACommand;
	}

	public void setOMACommand(String m_sOMACommand)
	{
		this.m_sOMACommand = m_sOMACommand;
	}

	public Vector getParamList()
	{
		// Returns the live Vector, not a copy.
		return m_vParamList;
	}

	/**
	 * Null arguments are ignored, so this method only adds non-null strings.
	 */
	public void setParam(String sParam)
	{
		if (sParam != null)
			m_vParamList.addElement(sParam);
	}

	/**
	 * These null initializers run before the block below, so every field is non-null after
	 * construction.
	 */
	public String m_sDataBridge = null;
	public String m_sAppName = null;
	public String m_sOMACommand = null;
	public Vector m_vParamList = null;

	{
		m_sDataBridge = "";
		m_sAppName = "";
		m_sOMACommand = "";
		m_vParamList = new Vector();
	}
}
