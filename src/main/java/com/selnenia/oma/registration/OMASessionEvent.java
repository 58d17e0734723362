package com.selnenia.oma.registration;

/**
 * Event handed to the session listeners when a user logs in, out or times out.
 */
public class OMASessionEvent
{
	private String userName;
	private Integer userRights;
	private String sessionId;

	public OMASessionEvent(String userName, Integer userRights, String sessionId)
	{
		this.userName = userName;
		this.userRights = userRights;
		this.sessionId = sessionId;
	}
}
