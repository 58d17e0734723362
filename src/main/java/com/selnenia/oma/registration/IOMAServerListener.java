package com.selnenia.oma.registration;

public interface IOMAServerListener {

	/**
	 * Called when server started up.
	 * @param event - event information
	 */
	public void serverStart(OMAServerEvent event);	
	
	/**
	 * Called when server shutdown
	 */
	public void serverShutdown(OMAServerEvent event);	
}
