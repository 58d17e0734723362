package com.selnenia.oma.common;

/**
 * A component that stands for a group of others in the tree; its page targets
 * are named by the cl, snb and lsnb attributes of the component tree.
 */
public class OMAVirtualComponent extends OMAComponent
{
	private String sCLTarget = null;
	private String sSNBTarget = null;
	private String sLSNBTarget = null;

	public String getCLTarget()
	{
		return sCLTarget;
	}

	public void setCLTarget(String sTarget)
	{
		sCLTarget = sTarget;
	}

	public String getSNBTarget()
	{
		return sSNBTarget;
	}

	public void setSNBTarget(String sTarget)
	{
		sSNBTarget = sTarget;
	}

	public String getLSNBTarget()
	{
		return sLSNBTarget;
	}

	public void setLSNBTarget(String sTarget)
	{
		sLSNBTarget = sTarget;
	}
}
