package com.galletro.caf.exception;

/**
 * Base class of the framework's checked exceptions.
 */
public class CafException extends Exception {
    /**
     * Neither message nor cause is set; getMessage() returns null.
     */
    public CafException() {
        super();
    }

    public CafException(String reason) {
        super(reason);
    }

    public CafException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
