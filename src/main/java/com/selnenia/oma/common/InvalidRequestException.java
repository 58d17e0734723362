/*
 * Checked exception whose optional message, passed to Exception, is what getMessage returns.
 */
package com.selnenia.oma.common;

public class InvalidRequestException extends Exception {

	/**
	 * Constructor for InvalidRequestException.
	 */
	public InvalidRequestException() {
		super();
	}
	
	public InvalidRequestException(String msg)
	{
		super(msg);
	}
}
