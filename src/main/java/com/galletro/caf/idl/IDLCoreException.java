package com.galletro.caf.idl;

/**
 * An IDL document could not be read, resolved or written.
 */
public class IDLCoreException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Object location;

	/**
	 * @param location where the error is (e.g. the document URI), or null
	 */
	public IDLCoreException(String message, Object location, Throwable cause) {
		// The location is appended to the message, as in "Cannot parse the IDL (doc.idl)".
		super(location == null ? message : message + " (" + location + ")", cause);
		this.location = location;
	}

	public Object getLocation() {
		return location;
	}
}
