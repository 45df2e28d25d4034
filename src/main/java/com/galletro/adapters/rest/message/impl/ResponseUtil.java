/*
 * Turns service output parameters into parts of a REST response. getBindingType works out which
 * response slot a parameter belongs to. populateResponse dispatches the value to the header,
 * cookie, body or status handler. Body and status writes are gated on the Camel exchange's failed
 * flag, so that normal and fault outputs never both apply. Status values that cannot be coerced
 * are dropped, and so are null cookies and headers without a key.
 */
package com.galletro.adapters.rest.message.impl;

import com.galletro.adapters.rest.RestBindingInfo;
import com.galletro.adapters.rest.RestBindingType;
import com.galletro.adapters.rest.RestParameter;
import com.galletro.adapters.rest.message.RestResponseMessage;
import com.galletro.caf.service.mapping.Parameter;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;
import javax.xml.namespace.QName;

import org.apache.camel.Exchange;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("deprecation")
public class ResponseUtil {
	/**
	 * Name prefixes that mark a parameter as a direct response cookie or header; the prefix is
	 * stripped to give the real name.
	 */
	private static final String DIRECT_RESPONSE_COOKIE_PREFIX = "_COOKIE_";
	public static final String DIRECT_RESPONSE_HEADER_PREFIX = "_HEADER_";
	private static final Log LOG = LogFactory.getLog(ResponseUtil.class);
	/**
	 * An explicit binding info wins; otherwise the key itself is tried as an enum constant name,
	 * and unknown keys give null.
	 */
	public static RestBindingType getBindingType(String key, RestBindingInfo bindingInfo) {
		RestBindingType bindingType = null;
		if (bindingInfo != null) {
			bindingType = bindingInfo.getRestBindingType();
		}
		else {
			try { bindingType = RestBindingType.valueOf(key); } catch (IllegalArgumentException ie) {}
		}
		return bindingType;
	}
	/**
	 * Resolution order: a RestParameter's own binding type, then the QName local part, then a
	 * direct-response prefix, then the parameter name as an enum constant. The first hit wins.
	 */
	public static RestBindingType getBindingType(Parameter param) {
		RestBindingType bindingType = null;
		if (param != null) {
			if (param instanceof RestParameter) {
				RestParameter restP = (RestParameter)param;
				bindingType = restP.getRestBindingType();
			}
			else {
				//Let's try it from the QNAme value
				QName type = param.getType();
				if (type != null) {
					try {
						bindingType = RestBindingType.valueOf(type.getLocalPart()); 
					} catch (IllegalArgumentException ie) {}
				}
			}
			
			String parameterName = param.getParameterName();
			// For example "_HEADER_X-Trace" renames the parameter in place to "X-Trace" and binds
			// it as HEADER; this mutates the caller's Parameter.
			if (bindingType == null && parameterName.startsWith("_")) {
				//Could be a direct response
				if (parameterName.startsWith(DIRECT_RESPONSE_HEADER_PREFIX)) {
					param.setParameterName(parameterName.substring(DIRECT_RESPONSE_HEADER_PREFIX.length()));
					bindingType = RestBindingType.HEADER;
				}
				else if (parameterName.startsWith(DIRECT_RESPONSE_COOKIE_PREFIX)) {
					param.setParameterName(parameterName.substring(DIRECT_RESPONSE_COOKIE_PREFIX.length()));
					bindingType = RestBindingType.COOKIE;
				}
			}
			if (bindingType == null) {
				//Let's try it from the ParameterName value - if it is a known binding type
				try { bindingType = RestBindingType.valueOf(parameterName); } catch (IllegalArgumentException ie) {}
			}
		}
		return bindingType;
	}
	/**
	 * Unsupported or unresolved binding types only log a warning; nothing is written to the
	 * response.
	 */
	public static void populateResponse(Exchange camelExchange, RestResponseMessage resMsg, String parameterName, Object parameterValue, RestBindingType bindingType){
		if (bindingType != null) {
			switch (bindingType) {
			case HEADER:handleHeader(resMsg, parameterName, parameterValue); break;
			case RESPONSE_BODY:handleResponseEntity(parameterValue, resMsg, false, camelExchange); break;
			case RESPONSE_CODE:handleResponseCode(parameterValue, resMsg, false, camelExchange); break;
			case FAULT_CODE: handleResponseCode(parameterValue, resMsg, true, camelExchange); break;
			case FAULT_BODY:handleResponseEntity(parameterValue, resMsg, true, camelExchange); break;
			case COOKIE: handleCookies(parameterName, parameterValue, resMsg); break;
			default: LOG.warn("Unknown Rest Binding Type ::" + bindingType + " for response param :: " + parameterName); 
			}
		}
		else {
			LOG.warn("Could not resolve RestBindingType for response param :: " + parameterName); 
		}
	}
	/**
	 * A non-null restParamName overrides the parameter's own name for the header or cookie key.
	 */
	public static void populateResponse(Exchange camelExchange, RestResponseMessage resMsg, String restParamName, Parameter parameter, RestBindingType bindingType) {
		if(parameter != null) {
			String paramName = parameter.getParameterName();
			if (restParamName != null) {
				paramName = restParamName;
			}
			populateResponse(camelExchange, resMsg, paramName, parameter.getParameterValue(), bindingType);
		}
	}
	/**
	 * A NewCookie is used as is, a Cookie is wrapped, and a String becomes a cookie named after
	 * the parameter. A null value does nothing.
	 */
	private static void handleCookies(String parameterName, Object parameterValue, RestResponseMessage resMsg) {
		NewCookie cookie = null;
		if (parameterValue != null) {
			if (parameterValue instanceof NewCookie) {
				cookie = (NewCookie)parameterValue;
			}
			else if (parameterValue instanceof Cookie) {
				cookie = new NewCookie((Cookie)parameterValue);
			}
			else if (parameterValue instanceof String) {
				cookie = new NewCookie(parameterName, (String)parameterValue);
			}
			else {
				LOG.warn("Could not coerce value of cookie param :: " + parameterName);
			}
			resMsg.setCookie(cookie);
		}
	}
	/**
	 * Headers with a null key are skipped.
	 */
	private static void handleHeader(RestResponseMessage resMsg, String key, Object value) {
		if(key !=null){
			resMsg.setHttpHeader(key, value);
		}
	}
	/**
	 * An Integer is used as is and a String is parsed, so "404" gives 404 and non-numeric text
	 * throws NumberFormatException. Anything else gives 0, which callers treat as "no code".
	 */
	private static int getResponseCode(Object resCodeObj) {
		int responseCode = 0;
		if(resCodeObj instanceof Integer){
			responseCode = (Integer)resCodeObj;
		}
		else if(resCodeObj instanceof String){
			responseCode = Integer.valueOf(((String)resCodeObj));
		}
		else if(resCodeObj != null){
			LOG.warn("The object obtained for Response code cannot be co-erced to an integer value.");
		}
		return responseCode;
	}
	
	/**
	 * Fault codes apply only on a failed exchange and normal codes only on a non-failed one. A
	 * StatusType is set directly, and a code of 0 leaves the status untouched.
	 */
	public static void handleResponseCode(Object value, RestResponseMessage resMsg, boolean isFault, Exchange camelExchange) {
		if (isFault) {
			if(!camelExchange.isFailed()) { LOG.warn("Fault code is ignored as camel exchange is NOT in failed state."); return; }
		}
		else {
			if(camelExchange.isFailed()) { LOG.warn("Response code is ignored as camel exchange is in failed state."); return; }
		}
		if (value instanceof Response.StatusType) {
			resMsg.setStatus((Response.StatusType)value);
		}
		else {
			int resCode = getResponseCode(value);
			if (resCode != 0) {
				resMsg.setStatusCode(resCode);
			}
		}
	}
	
	/**
	 * Same gating as for codes: a fault body is written only when the exchange failed, and a
	 * normal body only when it did not. A null value still gets set as the body.
	 */
	public static void handleResponseEntity(Object value, RestResponseMessage resMsg, boolean isFault, Exchange camelExchange) {
		Object responseBody = null;
		if (isFault) {
			if(camelExchange.isFailed()) { 
				responseBody = value; 
			} else {
				LOG.warn("Fault body is ignored as camel exchange is NOT in failed state.");
				return;
			}
		}
		else {
			if(camelExchange.isFailed()) { 
				LOG.warn("Response body is ignored as camel exchange is in failed state.");
				return;
			} else {
				responseBody = value;
			}
		}
		resMsg.setResponseBody(responseBody);
	}
	
}
