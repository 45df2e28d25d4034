/*
 * REST binding kinds that the adapter strategies accept, with a conversion by name to
 * RestBindingType.
 */
package com.galletro.adapters.rest.binding.strategy.base;

import com.galletro.adapters.rest.RestBindingType;

public enum AdaptersRestBindingType {

	EXPRESSION, CUSTOM_PARAM,

	PATH, QUERY, MATRIX, HEADER, COOKIE, FORM, REQUEST_BODY,

	URI_INFO, HTTP_HEADERS, REQUEST, SECURITY_CONTEXT,

	APPLICATION, PROVIDERS, SERVLET_CONFIG, SERVLET_CONTEXT,

	HTTP_SERVLET_REQUEST, HTTP_SEVLET_RESPONSE,

	HTTP_URI, HTTP_VERB,

	RESPONSE_BODY, RESPONSE_CODE,

	FAULT_BODY, FAULT_CODE;

	public RestBindingType toRestBindingType() {
		RestBindingType bt = null;
		try {
			// Matches on the constant name; a name that RestBindingType lacks gives null instead
			// of an exception.
			bt = RestBindingType.valueOf(this.name());
		} catch (Exception e) {
			bt = null;
		}
		return bt;
	}
}
