/*
 * Checked exception with an optional detail message, so any method throwing it must declare it and
 * its callers must catch it.
 */
package com.selnenia.oma.common;

public class InitializationException extends Exception {

    /**
     * Constructor for InitializationException.
     */
    public InitializationException() {
        super();
    }

    /**
     * Constructor for InitializationException.
     */
    public InitializationException(String message) {
        super(message);
    }
   
}
