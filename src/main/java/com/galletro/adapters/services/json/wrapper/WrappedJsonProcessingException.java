/*
 * Checked exception type that adds nothing to Jackson's JsonProcessingException: each constructor
 * passes message, location and cause straight to the matching superclass constructor, so callers
 * can catch it apart from other processing errors.
 */
package com.galletro.adapters.services.json.wrapper;

import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonProcessingException;

/**
 * WrappedJsonProcessingException
 */
public class WrappedJsonProcessingException extends JsonProcessingException {

    /**
     * Fixed serialization id for this Serializable exception type.
     */
    private static final long serialVersionUID = 5081397367106529875L;

    public WrappedJsonProcessingException(String msg) {
        super(msg);
    }
    
    public WrappedJsonProcessingException(String msg, JsonLocation loc, Throwable rootCause) {
        super(msg, loc, rootCause);
    }
    
    public WrappedJsonProcessingException(String msg, JsonLocation loc) {
        super(msg, loc);
    }
    
    public WrappedJsonProcessingException(String msg, Throwable rootCause) {
        super(msg, rootCause);
    }
    
    public WrappedJsonProcessingException(Throwable rootCause) {
        super(rootCause);
    }
}
