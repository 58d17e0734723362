package com.selnenia.oma.common;

/**
 * Exception being thrown if the component list cannot be built successfully.
 */
public class OMAComponentListCreationException extends Exception
{
	/**
	 * This constructor takes the Error message as a String argument and passes,
	 * it to the parent classes constructor
	 * @param sErrorMessage the exception message
	 */
	public OMAComponentListCreationException(String sErrorMessage)
	{
		super(sErrorMessage); // Pass the ErrorMessage to the parent class
	}
}
