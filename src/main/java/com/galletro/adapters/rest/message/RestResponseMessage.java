/*
 * Write-side contract for building an outgoing REST response: the body, the status as an int or
 * JAX-RS status type, headers, cookies and the underlying builder.
 */
package com.galletro.adapters.rest.message;

import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

public interface RestResponseMessage {
	void setResponseBody(Object bodyObj);
	void setStatusCode(int responseCode);
	void setHttpHeader(String key, Object value);
	void setCookie(NewCookie... cookies);
	Response.ResponseBuilder getResponseBuilder();
	void setStatus(Response.StatusType status);
}
