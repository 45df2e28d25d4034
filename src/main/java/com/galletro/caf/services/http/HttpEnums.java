package com.galletro.caf.services.http;

/**
 * Holds predefined HTTP expression attributes.
 *
 */
public enum HttpEnums {
	
	/**
	 * The entire HTTP request/response expression
	 */
	HTTP,
	
	/**
	 * Http Headers expression
	 */
	HTTP_HEADER,
	
	/**
	 * Http Header expression
	 */
	HEADER,
}
