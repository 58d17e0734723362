package com.selnenia.oma.common;

/**
 * Class that is thrown when information or some action is requested for 
 * a component/object that does not exist
 */
public class NoSuchComponentException extends Exception
{
	public NoSuchComponentException(String s)
	{
		super(s);
	}
}
