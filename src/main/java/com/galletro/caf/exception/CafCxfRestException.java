package com.galletro.caf.exception;

/**
 * This exception is thrown when CXF REST processing fails.
 */
public class CafCxfRestException extends Exception {
    /**
     * Extends Exception directly, so it is checked and is not a CafException.
     */
    public CafCxfRestException() {
        super();
    }
    
    public CafCxfRestException(String reason) {
        super(reason);
    }
    
    public CafCxfRestException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
