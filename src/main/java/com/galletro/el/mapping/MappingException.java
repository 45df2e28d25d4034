package com.galletro.el.mapping;

/**
 * Mapping rules that cannot be parsed or run.
 */
public class MappingException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The cause may be null: MappingParser passes null for rules of the wrong shape.
     */
    public MappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
