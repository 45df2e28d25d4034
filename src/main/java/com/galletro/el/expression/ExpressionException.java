package com.galletro.el.expression;

import javax.el.ELException;

/**
 * An expression that cannot be evaluated.
 */
public class ExpressionException extends ELException {
    private static final long serialVersionUID = 1L;

    /**
     * As a RuntimeException, it is caught by MappingFramework and wrapped in a MappingException.
     */
    public ExpressionException(String message) {
        super(message);
    }
}
