package com.selnenia.oma.db;

import com.selnenia.oma.common.InvalidRequestException;

/**
 * Bridge to one data area of the systems-management data manager.
 * Arguments are name=value strings (omacmd=..., omausrmask=..., omausrinfo=...);
 * the answer is an XML fragment without prolog.
 */
public interface IOMADataBridge
{
	public String sendCmd(String[] args) throws InvalidRequestException;

	public String sendCmd(String[] args, Object session) throws InvalidRequestException;

	public String sendCmdW(String[] args);
}
