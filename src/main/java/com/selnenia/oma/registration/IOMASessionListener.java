package com.selnenia.oma.registration;

public interface IOMASessionListener {

	/**
	 * Called when user logs into OMA.
	 * @param event - event information
	 */
	public void userLoggedIn(OMASessionEvent event);
	
	/**
	 * Called when explicit user logout occurs.
	 * @param event - event information
	 */
	public void userLoggedOut(OMASessionEvent event);	
	
	/**
	 * Called when session times out.
	 */
	public void userTimedOut(OMASessionEvent event);
	
}
