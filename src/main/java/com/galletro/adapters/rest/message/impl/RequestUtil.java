/*
 * Resolves a request value from a RestRequestMessage by its RestBindingType. Named lookups
 * (cookie, body, header, path/form/query/matrix) go through the name-taking overload. A null name
 * hands over to the nameless overload, which returns context-wide objects such as the URI, verb,
 * media types or JAX-RS/servlet context. Unsupported binding types log a warning and yield null.
 */
package com.galletro.adapters.rest.message.impl;

import com.galletro.adapters.rest.RestBindingType;
import com.galletro.adapters.rest.message.RestRequestMessage;
import com.galletro.caf.cxf.jaxrs.interceptor.RestContextParams;
import com.galletro.caf.service.mapping.Parameter;
import com.galletro.caf.service.mapping.ParameterMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestUtil {
	private static volatile Log LOG = LogFactory.getLog(RequestUtil.class);
	
	/**
	 * Returns null when bType or cafMsg is null, or when nothing matches the name.
	 */
	public static Object getValue(RestBindingType bType, RestRequestMessage cafMsg, String name) {
		Object value = null;
		if (name != null) {
			ParameterMap interfaceParams = cafMsg.getInterfaceParams();
			if (bType != null && cafMsg != null) {
				switch(bType){
				case COOKIE: 
					// Reads the JAX-RS cookie map, so the result is the Cookie object for that
					// name, not just its value.
					value = cafMsg.getRestContextParams().getHttpHeaders().getCookies().get(name);
					break;
				case REQUEST_BODY: 
					// The name is ignored here; the whole request body object is returned.
					value = cafMsg.getRequestBodyObject();
					break;
				// Falls through on purpose: if no header named "X-Id" exists, the value is then
				// looked up as "X-Id" in the interface parameter map, like a path or query param.
				case HEADER:
					value = cafMsg.getHttpHeader(name);
					if (value != null)
						break;
				case PATH:
				case FORM:
				case QUERY:
				case MATRIX: 
					// Path, form, query and matrix values are all read from the one interface
					// parameter map, keyed by name only.
					Parameter param = interfaceParams.getParameter(name);
					value = (param != null) ? param.getParameterValue() : null;
					break;
				default: if (LOG.isWarnEnabled()) LOG.warn(bType + " RestBindingType not allowed for request with name " + name + "."); break;
				}
			}
		}
		else {
			// With no name, only context-level binding types make sense, so the lookup is
			// delegated.
			value = RequestUtil.getValue(bType, cafMsg);
		}
		return value;
	}
	
	/**
	 * Context-level lookups that need no parameter name. The JAX-RS/servlet objects are read from
	 * RestContextParams and stay null if that holder is absent.
	 */
	public static Object getValue(RestBindingType bType, RestRequestMessage cafMsg) {
		Object value = null;
		RestContextParams restContextParams = cafMsg.getRestContextParams();
		if (bType != null && cafMsg != null) {
			switch(bType){
			case HTTP_URI: value = cafMsg.getHttpURI(); break;
			case HTTP_VERB: value = cafMsg.getHttpVerb(); break;
			case PRODUCE_TYPE: value = cafMsg.getProduces(); break;
			case CONSUME_TYPE: value = cafMsg.getConsumes(); break;
			case OPERATION_NAME: value = cafMsg.getOperationName(); break;
			case RESOURCE_NAME: value = cafMsg.getResourceName(); break;
			case IDL_NAMES: value = cafMsg.getIDLNamesString(); break;
			case URI_INFO: if (restContextParams != null) value = restContextParams.getUriInfo(); break;
			case HTTP_HEADERS: if (restContextParams != null) value = restContextParams.getHttpHeaders(); break;
			case REQUEST: if (restContextParams != null) value = restContextParams.getRequest(); break;
			case SECURITY_CONTEXT: if (restContextParams != null) value = restContextParams.getSecurityContext(); break; 
			case APPLICATION: if (restContextParams != null) value = restContextParams.getApplication(); break; 
			case PROVIDERS: if (restContextParams != null) value = restContextParams.getProviders(); break; 
			case SERVLET_CONFIG: if (restContextParams != null) value = restContextParams.getServletConfig(); break; 
			case SERVLET_CONTEXT: if (restContextParams != null) value = restContextParams.getServletContext(); break; 
			case HTTP_SERVLET_REQUEST: if (restContextParams != null) value = restContextParams.getHttpServletRequest(); break; 
			case HTTP_SEVLET_RESPONSE: if (restContextParams != null) value = restContextParams.getHttpServletResponse(); break; 
			// Named kinds such as QUERY or COOKIE land here and yield null with a warning.
			default: if (LOG.isWarnEnabled()) LOG.warn(bType + " RestBindingType not allowed for request context extra params."); break;
			}
		}
		return value;
	}
}
