package com.galletro.caf.exception;

/**
 * This exception is thrown when a bean looked up by bean id does not exist.
 */
public class CafBeanNotFoundException extends CafException {
	/**
	 * Subclass of CafException, so callers catching CafException also catch this one.
	 */
	public CafBeanNotFoundException() {
		super();
	}
	
	public CafBeanNotFoundException(String reason) {
		super(reason);
	}
	
	public CafBeanNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
