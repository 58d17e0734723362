package com.selnenia.oma.registration;

/**
 * Implemented by applications that provide a connectivity test.
 */
public interface IOMANWSocketTest {
	
	/**
	 * Determine if this application has any connectivity test to run.
	 * Classes implementing this interface will be provide such test.
	 * @return boolean true if you want to perform tests, false other wise.
	 */
	boolean testConnection();

}
