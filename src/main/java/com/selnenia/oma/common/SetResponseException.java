/*
 * An unchecked exception that passes an optional message and cause straight to RuntimeException,
 * so code that throws it need not declare it.
 */
package com.selnenia.oma.common;

public class SetResponseException extends RuntimeException {
    
    public SetResponseException() {
    }
    
    public SetResponseException(String s) {
        super(s);
    }
    
    public SetResponseException(Throwable throwable) {
        super(throwable);
    }
    
    public SetResponseException(String message, Throwable t) {
        super(message,t);
    }
}
