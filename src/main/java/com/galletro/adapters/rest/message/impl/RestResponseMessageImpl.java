/*
 * Collects a JAX-RS response in one ResponseBuilder that starts at 200 OK; each setter changes
 * that builder, and getResponseBuilder hands it out for the caller to build.
 */
package com.galletro.adapters.rest.message.impl;

import com.galletro.adapters.rest.message.RestResponseMessage;

import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestResponseMessageImpl implements RestResponseMessage {
	
	private static final Log LOG = LogFactory.getLog(RestResponseMessageImpl.class);
	
	/**
	 * Package-visible and shared by all setters, so later calls overwrite earlier body, status and
	 * same-call header values.
	 */
	Response.ResponseBuilder builder = Response.ok();

	@Override
	public void setResponseBody(Object body) {
		builder.entity(body);
	}

	/**
	 * JAX-RS rejects codes outside 100–599 with IllegalArgumentException; such a code, e.g. 42, is
	 * replaced by 500.
	 */
	@Override
	public void setStatusCode(int statusCode) {
		try {
			builder.status(statusCode);
		} catch(IllegalArgumentException ie) {
			if(LOG.isDebugEnabled()) {
				LOG.debug("Illegal status code value :: " + statusCode, ie);
			}
			
			builder.status(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
		}
	}

	@Override
	public void setStatus(Response.StatusType status) {
		throw new UnsupportedOperationException("This implementation does not have support for this in release 1.4");
	}

	@Override
	public void setHttpHeader(String hName, Object value) {
		builder.header(hName, value);
	}
	
	@Override
	public void setCookie(NewCookie... cookie) {
		builder.cookie(cookie);
	}

	public Response.ResponseBuilder getResponseBuilder() {
		return builder;
	}
}
