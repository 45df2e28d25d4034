/*
 * The EL exception thrown by the REST resolvers when a read-only expression is used as an
 * assignment target. Its four constructors pass straight through to ELException.
 */
package com.galletro.adapters.services.rest;

import javax.el.ELException;

public class RestElException extends ELException {

	private static final long serialVersionUID = -8443903372884264104L;

	public RestElException() {
	}

	public RestElException(String message) {
		super(message);
	}

	public RestElException(Throwable cause) {
		super(cause);
	}

	public RestElException(String message, Throwable cause) {
		super(message, cause);
	}

}
