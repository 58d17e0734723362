package com.selnenia.oma.common;

/**
 * Class to represent a response that is not valid.
 */
public class InvalidResponseException extends Exception {

    /**
     * Constructor for InvalidResponseException.
     */
    public InvalidResponseException() {
        super();
    }

    /**
     * Constructor for InvalidResponseException.
     */
    public InvalidResponseException(String s) {
        super(s);
    }
    
    public InvalidResponseException(Throwable t)
    {
    	super(t);
    }
    
    public InvalidResponseException(String s, Throwable t)
    {
    	super(s,t);
    }
}
