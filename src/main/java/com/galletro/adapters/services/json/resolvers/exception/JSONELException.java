/*
 * Signals JSON-related expression-language failures as an unchecked ELException subtype, passing
 * the usual message and cause constructor forms straight to the superclass.
 */
package com.galletro.adapters.services.json.resolvers.exception;

import javax.el.ELException;

public class JSONELException extends ELException {
    private static final long serialVersionUID = 2534470948395367933L;

    public JSONELException() {
    }

    public JSONELException(String message) {
        super(message);
    }

    public JSONELException(Throwable cause) {
        super(cause);
    }

    public JSONELException(String message, Throwable cause) {
        super(message, cause);
    }

}
