/*
 * Resolves mapping expressions over an incoming REST call. It reads values from the request and
 * writes values into the response that goes back. Each read starts by finding the request message,
 * first in the MappingContext and then in the Camel Exchange, and fails with RestElException if
 * neither holds it. Each write finds or creates the response message the same way and keeps it on
 * the MappingContext, so later writes in the same mapping reach the same instance. The parsed
 * request URI is also cached on the MappingContext under "http_uri", so host, port and path reads
 * parse the URI only once while it stays valid. Expressions that make no sense as write targets,
 * such as the URI parts, verb, query, form and path params, throw UnsupportedOperationException.
 */
package com.galletro.adapters.services.rest.expose;

import com.galletro.adapters.rest.BaseRestResolverHelper;
import com.galletro.adapters.rest.RestResolverHelper;
import com.galletro.adapters.rest.message.RestRequestMessage;
import com.galletro.adapters.rest.message.RestResponseMessage;
import com.galletro.adapters.rest.message.impl.RestResponseMessageImpl;
import com.galletro.adapters.services.rest.RestElException;
import com.galletro.adapters.services.rest.resolvers.RestPathParamFunction;
import com.galletro.el.mapping.MappingContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Providers;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.Message;

/**
 * Helper used as a RestResolverHelper on the exposing side. Request data can be read and the
 * response message can be written; most request-only properties reject writes.
 */
public class ExposeRestResolverHelper extends BaseRestResolverHelper implements RestResolverHelper {

	private final Log LOG = LogFactory
			.getLog(ExposeRestResolverHelper.class);

	/**
	 * Matches any base whose text starts with "http", then picks a getter by property, checking
	 * "body" first. A property with no branch, including "statuscode", yields null here instead of
	 * the exception that getHttpStatusCode throws. The "http_header" test compares the base, so
	 * for that base every property other than "body" is taken as a header name.
	 */
	public Object getValue(MappingContext mappingContext, Object base,
			Object property) {
		Object value = null;
		
		if(base.toString().startsWith("http")) {
			if(property.equals("body")) {
				value = getHttpBody(mappingContext);
			} else if (base.equals("http_header")) {
				value = getHttpHeader(mappingContext, property.toString());
			} else if(property.equals("uristring")) {
				value = getHttpUriString(mappingContext);
			} else if(property.equals("host")) {
				value = getHttpUriHost(mappingContext);
			} else if(property.equals("port")) {
				value = getHttpUriPort(mappingContext);
			} else if(property.equals("path")) {
				value = getHttpUriPath(mappingContext);
			} else if(property.equals("headers")) {
				value = getHttpHeaders(mappingContext);
			}			
		}
		return value;
	}

	/**
	 * Only the "http" base with statuscode, headers or body, and the "http_header" base with a
	 * String property, cause a write. Any other base returns without doing anything, while an
	 * unknown property under "http" throws RestElException.
	 */
	public void setValue(MappingContext mappingContext, Object base,
			Object property, Object value) throws ELException {
		if (base.equals("http")) {
			if (property.equals("statuscode")) {
				setHttpStatusCode(mappingContext, value);
			} else if (property.equals("headers")) {
				setHttpHeaders(mappingContext, value);
			} else if (property.equals("body")) {
				setHttpBody(mappingContext, value);
			} else {
				throw new RestElException(
						"REST-EXPOSE: Cannot Set value '"
								+ value
								+ "'. Invalid usage of http expression. Usage of ${http."
								+ property + "} as target expression is invalid");
			}
		} else if (base.equals("http_header") && (property instanceof String)){
                    setHttpHeader(mappingContext, property.toString(), value);
		}
		
	
		
	}

	@Override
	public Application getRestContextParamsApplication(
			MappingContext mappingContext) {
		// Throws RestElException when no request message can be found; the same lookup is used by
		// every context-param getter below.
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getRestContextParams().getApplication();
	}

	@Override
	public HttpHeaders getRestContextParamsHttpHeaders(
			MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getRestContextParams().getHttpHeaders();
	}

	@Override
	public HttpServletRequest getRestContextParamsHttpServletRequest(
			MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getRestContextParams()
				.getHttpServletRequest();
	}

	@Override
	public HttpServletResponse getRestContextParamsHttpServletResponse(
			MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getRestContextParams()
				.getHttpServletResponse();
	}

	@Override
	public Providers getRestContextParamsProviders(MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getRestContextParams().getProviders();
	}

	@Override
	public Request getRestContextParamsRequest(MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getRestContextParams().getRequest();
	}

	@Override
	public ServletConfig getRestContextParamsServletConfig(
			MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getRestContextParams().getServletConfig();
	}

	@Override
	public ServletContext getRestContextParamsServletContext(
			MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getRestContextParams().getServletContext();
	}

	@Override
	public UriInfo getRestContextParamsUriInfo(MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getRestContextParams().getUriInfo();
	}

	/**
	 * Returns null both when the headers give no cookie map and when no cookie has the given name.
	 */
	@Override
	public Cookie getCookieParam(MappingContext mappingContext,
			String cookieName) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		HttpHeaders headers = restRequestMessage.getRestContextParams()
				.getHttpHeaders();
		Map<String, Cookie> cookies = headers.getCookies();
		if (cookies != null) {
			return cookies.get(cookieName);
		}
		return null;
	}

	/**
	 * Reads the form field from the CXF in-message through the base class helper, requesting a
	 * String. Returns null when either the CXF exchange or its in-message is absent.
	 */
	@Override
	public Object getFormParam(MappingContext mappingContext, String formParamName) {
		Object value = null;
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		Exchange exchange = restRequestMessage.getCxfExchange();
		if (exchange != null) {
			Message message = exchange.getInMessage();
			if (message != null) {
				value = processFormParam(message, formParamName, String.class, null,
						null, null, true);
			}
		}
		return value;
	}

	/**
	 * The argument packs a path template and a variable name, split at the last ';'. For example
	 * "/orders/{id};id" gives template "/orders/{id}" and variable "id". Because lastIndexOf is
	 * used, a template that itself contains ';' keeps everything before the final one. A missing
	 * ';' or an empty part after trimming is logged as an error and yields null instead of
	 * throwing.
	 */
	@Override
	public Object getPathParam(MappingContext mappingContext, String templateString) {
		Object result =  null;
		int  semicolonPos = templateString.lastIndexOf(";");
		if(semicolonPos != -1){
			String variableName = templateString.substring(semicolonPos+1).trim();
			String pathTemplate = templateString.substring(0,semicolonPos).trim();
			if(variableName == null || variableName.length() == 0 || pathTemplate == null || pathTemplate.length() == 0){
				if(LOG.isErrorEnabled()){
					LOG.error("REST-EXPOSE:Invalid usage of the expression of type ${rest.pathparam['\\path\\template\\{x1};x1']}. Either the template name or the " +
							"variable name is not proper");
				}
			}else{
				if(LOG.isDebugEnabled()){
					LOG.debug( "REST-EXPOSE:Trying to get the value for the PathParam with path template as '"+pathTemplate+"' and template variable name as '"+variableName+"'");
				}
				result = RestPathParamFunction.fetchPathParam(pathTemplate, variableName);
			}
		}else{
			if(LOG.isErrorEnabled()){
				LOG.error("REST-EXPOSE:The template String property is not properly separated by a delimitor ';'. Invalid usage of Expression. ");
			}
		}
		return result;
	}

	/**
	 * Looks in two places: the request message's own query params first, then the JAX-RS UriInfo
	 * query map. From the UriInfo a repeated name such as "?a=1&a=2" yields only "1", and an empty
	 * list yields null.
	 */
	@Override
	public String getQueryParam(MappingContext mappingContext, String queryParamName) {
		// These are QueryParams on the URL
		String value = null;
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		value = restRequestMessage.getQueryParam(queryParamName);
		// if no value found. Then scan through the http uri.
		if (value == null) {
			// The UriInfo fallback runs only when the request message had no value, so a value
			// held by the request message always wins over the raw URI.
			UriInfo uriInfo = restRequestMessage.getRestContextParams()
					.getUriInfo();
			MultivaluedMap<String, String> map = uriInfo.getQueryParameters();
			if (map != null) {
				List<String> listval = map.get(queryParamName);
				if (listval == null) {
					if(LOG.isDebugEnabled()){
						LOG.debug("REST-EXPOSE:No QueryParam found by the name :"
									+ queryParamName);
					}
				} else {
					// there is a list.
					if (listval.size() == 0) {
						// do nothing.
					} else {
						// just return the first value.
						value = listval.get(0);
					}
				}

			}
		}

		return value;
	}

	@Override
	public String getOperationName(MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getOperationName();
	}

	@Override
	public String getResourceName(MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getResourceName();
	}

	@Override
	public String getRestVerb(MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getHttpVerb();
	}

	@Override
	public Object getHttpBody(MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getRequestBodyObject();		
	}

	@Override
	public String getHttpHeader(MappingContext mappingContext, String hName) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getHttpHeader(hName);
	}

	/**
	 * The status code belongs to the response being built, so reading it is rejected with an
	 * exception.
	 */
	@Override
	public int getHttpStatusCode(MappingContext mappingContext) {
		throw new UnsupportedOperationException(
				"REST-EXPOSE: Invalid usage of expression of type ${http.statuscode} as source expression");
	}

	@Override
	public Map<String, List<String>> getHttpHeaders(
			MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getHttpHeaders();
	}

	@Override
	public String getHttpUriString(MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		return restRequestMessage.getHttpURI();
	}

	@Override
	public int getHttpUriPort(MappingContext mappingContext) {
		URI httpURI = getHttpUri(mappingContext);
		if (httpURI != null) {
			return httpURI.getPort();
		}
		return 0;
	}

	/**
	 * Returns null when the request URI could not be parsed; otherwise the decoded path from
	 * java.net.URI.
	 */
	@Override
	public String getHttpUriPath(MappingContext mappingContext) {
		String value = null;
		URI httpURI = getHttpUri(mappingContext);
		if (httpURI != null) {
			value = httpURI.getPath();
		}
		return value;

	}

	/**
	 * Returns null when the request URI could not be parsed or when the parsed URI has no host
	 * part.
	 */
	@Override
	public String getHttpUriHost(MappingContext mappingContext) {
		String value = null;
		URI httpURI = getHttpUri(mappingContext);
		if (httpURI != null) {
			value = httpURI.getHost();
		}
		return value;
	}

	/**
	 * Accepts a Number, truncated through intValue (404.9 becomes 404), or a numeric String ("201"
	 * becomes 201). Any other type, a String that fails to parse, or null leaves intVal at 0. Zero
	 * serves as the "not set" marker, so such values are only logged and the response code stays
	 * as it was.
	 */
	@Override
	public void setHttpStatusCode(MappingContext mappingContext, Object value) {
		if (value == null && LOG.isDebugEnabled()){
			LOG.debug("REST-EXPOSE: In the ExposeRestResolverHelper the value to be set to the target expression of type ${http.statuscode} is null");
		}
		RestResponseMessage responseMessage = getRestResponseMessage(mappingContext);
		if (responseMessage != null) {
			int intVal = 0;
			if(value instanceof Number){
				Number numVal = (Number)value;
				intVal = numVal.intValue();
			}else if(value instanceof String){
				// A parse failure is swallowed on purpose and leaves intVal at 0, which the check
				// below then treats as invalid.
				try{
					intVal = Integer.parseInt(value.toString());
				}catch(NumberFormatException nfe){
					
				}
			}
			if (intVal != 0) {
				responseMessage.setStatusCode(intVal);
			}else{
				if(LOG.isDebugEnabled()){
					LOG.debug( "REST-EXPOSE:Invalid Status Code for Http. Could not set the Response Code on the RestResponseMessage.");
				}
			}
		}
	}

	/**
	 * A null header value is logged at debug level but still passed on to the response message.
	 */
	@Override
	public void setHttpHeader(MappingContext mappingContext, String hName,
			Object hValue) {
		if(hValue == null && LOG.isDebugEnabled()){
			LOG.debug("REST-EXPOSE: In the ExposeRestResolverHelper the value to be set to the target expression of type ${http.header['"+hName+"']} is null");
		}
		RestResponseMessage responseMessage = getRestResponseMessage(mappingContext);
		if(responseMessage != null){
			responseMessage.setHttpHeader(hName, hValue);
		}
	}

	/**
	 * Only a Map is applied, one setHttpHeader call per entry, in the map's iteration order.
	 * Because of erasure the cast is unchecked; a non-String key fails with ClassCastException
	 * when it is passed as the header name. A null or non-Map value is logged and ignored.
	 */
	@Override
	public void setHttpHeaders(MappingContext mappingContext, Object hValues) {
		if(hValues  == null && LOG.isDebugEnabled()){
			LOG.debug("REST-EXPOSE: In the ExposeRestResolverHelper the value to be set to the target expression of type ${http.headers} is null");
		}
		RestResponseMessage responseMessage = getRestResponseMessage(mappingContext);
		if(responseMessage != null){
			if(hValues instanceof Map){
				Map<String, Object> mapOfVals = (Map<String, Object>)hValues;
				for(Map.Entry<String, Object> entry : mapOfVals.entrySet()){
					responseMessage.setHttpHeader(entry.getKey(), entry.getValue());
				}
			}else if (hValues != null){
				if(LOG.isDebugEnabled()){
					LOG.debug("REST-EXPOSE:Invalid set value for expression of type ${http.headers}. Expected type Map<String,Object> but was "+ hValues.getClass().getSimpleName());
				}
			}
		}
	}

	/**
	 * The body is stored as given, null included, so mapping a null clears any earlier body.
	 */
	@Override
	public void setHttpBody(MappingContext mappingContext, Object bodyValue) {
		if(bodyValue == null && LOG.isDebugEnabled()){
			LOG.debug("REST-EXPOSE: In the ExposeRestResolverHelper the value to be set to the target expression of type ${http.body} is null");
		}
		RestResponseMessage responseMessage = getRestResponseMessage(mappingContext);
		if(responseMessage != null){
			responseMessage.setResponseBody(bodyValue);
		}	
	}

	/**
	 * The setters from here up to setResourceName, apart from setCookieParam, reject their
	 * expression as a write target by throwing UnsupportedOperationException.
	 */
	@Override
	public void setHttpUriString(MappingContext mappingContext, Object uriString) {
		throw new UnsupportedOperationException(
				"REST-EXPOSE:Invalid usage of http expression of type ${http.uristring} as target expression.");
	}

	@Override
	public void setHttpUriHost(MappingContext mappingContext, Object host) {
		throw new UnsupportedOperationException(
				"REST-EXPOSE:Invalid usage of http expression of type ${http.uri.host} as target expression.");
		
	}

	@Override
	public void setHttpUriPort(MappingContext mappingContext, Object port) {
		throw new UnsupportedOperationException(
				"REST-EXPOSE:Invalid usage of http expression of type ${http.uri.port} as target expression.");
		
	}

	@Override
	public void setHttpUriPath(MappingContext mappingContext, Object path) {
		throw new UnsupportedOperationException(
				"REST-EXPOSE:Invalid usage of http expression of type ${http.uri.path} as target expression.");
		
	}

	@Override
	public void setRestVerb(MappingContext mappingContext, Object verb) {
		throw new UnsupportedOperationException(
				"REST-EXPOSE:Invalid usage of rest expression of type ${rest.verb} as target expression.");
		
	}

	@Override
	public void setQueryParam(MappingContext mappingContext,
			String queryParamName, Object value) {
		throw new UnsupportedOperationException(
		"REST-EXPOSE:Invalid usage of rest expression of type ${rest.queryparam['"+queryParamName+"']} as target expression.");		
	}

	@Override
	public void setFormParam(MappingContext mappingContext,
			String formParamName, Object value) {
		throw new UnsupportedOperationException(
				"REST-EXPOSE:Invalid usage of rest expression of type ${rest.formparam['"+formParamName+"']} as target expression.");
		
	}

	@Override
	public void setPathParam(MappingContext mappingContext,
			String pathParamName, Object value) {
		throw new UnsupportedOperationException(
				"REST-EXPOSE:Invalid usage of rest expression of type ${rest.pathparam['"+pathParamName+"']} as target expression.");
		
	}

	/**
	 * Adds a NewCookie to the response; a null value becomes an empty string so the cookie is
	 * still sent with its name.
	 */
	@Override
	public void setCookieParam(MappingContext mappingContext,
			String cookieName, Object value) {
		if(value == null && LOG.isDebugEnabled()){
			LOG.debug("REST-EXPOSE: In the ExposeRestResolverHelper the value to be set to the target expression of type ${rest.cookieparam['"+cookieName+"']} is null");
		}
		RestResponseMessage responseMessage = getRestResponseMessage(mappingContext);
		if(responseMessage != null){
			String strValue = (value==null)? "" : value.toString();
			responseMessage.setCookie(new NewCookie(cookieName, strValue));
		}
		
	}

	@Override
	public void setOperationName(MappingContext mappingContext, Object value) {
		throw new UnsupportedOperationException(
				"REST-EXPOSE:Invalid usage of rest expression of type ${rest.operationname} as target expression.");
		
	}

	@Override
	public void setResourceName(MappingContext mappingContext, Object value) {
		throw new UnsupportedOperationException(
				"REST-EXPOSE:Invalid usage of rest expression of type ${rest.resourcename} as target expression.");
		
	}

	/**
	 * Lookup order: the MappingContext key "PRG_RS_REQUEST_MESSAGE", then the property of the same
	 * name on the Camel Exchange held in the context. If both miss, RestElException is thrown, so
	 * callers get either a message or an exception. The one case that returns null is a null
	 * MappingContext, which is only logged.
	 */
	private RestRequestMessage getRestRequestMessage(
			MappingContext mappingContext) {
		RestRequestMessage restRequestMessage = null;
		if (mappingContext != null) {
			restRequestMessage = (RestRequestMessage) 
					mappingContext.getObject("PRG_RS_REQUEST_MESSAGE");
			if(restRequestMessage == null){
				// The Camel Exchange is keyed in the MappingContext by its class, unlike the
				// messages, which use string keys.
				org.apache.camel.Exchange exchange = (org.apache.camel.Exchange)
					mappingContext.getObject(org.apache.camel.Exchange.class);
				if(exchange != null){
					restRequestMessage = (RestRequestMessage)
						exchange.getProperty("PRG_RS_REQUEST_MESSAGE");
				}else{
					if(LOG.isErrorEnabled()){
						LOG.error("REST-EXPOSE: The exchange is null from the Mapping Context. ");
					}
				}
			}
			if (restRequestMessage == null) {
				throw new RestElException("REST-EXPOSE: The ExposeResolverHelper works off '"
								+ RestRequestMessage.class.getName()
								+ "'. But it is null. ");
			}
		} else {
			if(LOG.isErrorEnabled()){
			LOG.error("REST-EXPOSE : MappingContext is null while trying to getValue in RestRequestMessage.");
			}
		}
		return restRequestMessage;
	}
	

	/**
	 * Uses the same two-step lookup as the request side, through the base class getMessage for the
	 * context step. It never fails when the context is present: if both lookups miss, a new
	 * RestResponseMessageImpl is made. Returns null only for a null MappingContext.
	 */
	private RestResponseMessage getRestResponseMessage(
			MappingContext mappingContext) {
		RestResponseMessage responseMessage = null;
		if (mappingContext != null) {
			responseMessage = getMessage(
					mappingContext, "PRG_RS_RESPONSE_MESSAGE",
					RestResponseMessage.class);
			if(responseMessage == null){
				org.apache.camel.Exchange exchange = (org.apache.camel.Exchange)
					mappingContext.getObject(org.apache.camel.Exchange.class);
				if(exchange != null){
					responseMessage = (RestResponseMessage)
						exchange.getProperty("PRG_RS_RESPONSE_MESSAGE");
				}else{
					if(LOG.isErrorEnabled()){
						LOG.error("REST-EXPOSE: The exchange is null from the Mapping Context. ");
					}
				}
			}
			// No response message found anywhere, so create one and
			// register it on the mapping context.
			if (responseMessage == null) {
				if(LOG.isDebugEnabled()){
					LOG.debug("REST-EXPOSE: ExposeResolverHelper works off '"
						+ RestResponseMessage.class.getSimpleName() 
						+"' only. But it is null. Could not fetch it from the MappingContext nor from the Exchange. Hence, creating a new RestResponseMessage");
				}
				// Registering the new message on the MappingContext is what makes the response
				// accumulate: without it every setter call would write into a fresh object and
				// earlier status, headers and body would be lost.
				responseMessage = new RestResponseMessageImpl();
				mappingContext.addObject("PRG_RS_RESPONSE_MESSAGE",
						responseMessage);
				
			}
		} else {
			if(LOG.isErrorEnabled()){
			LOG.error("REST-EXPOSE : MappingContext is null while trying to setValue for the target expression in the response datastructure:RestResponseMessage.");
			}
		}
		return responseMessage;
	}
	
	/**
	 * Parses the request message's URI string and caches the result under "http_uri". On a syntax
	 * error the failure is logged as a warning and null is cached and returned, so the port, host
	 * and path getters fall back to their empty results.
	 */
	private URI getOrCreateHttpUri(MappingContext mappingContext, RestRequestMessage restRequestMessage){

		// get the http uri from request message
		String value = restRequestMessage.getHttpURI();
		URI httpUri = null;
		try {
			httpUri = new URI(value.toString());
		} catch (URISyntaxException e) {
			LOG.warn("REST-EXPOSE: The request URI " + value + " could not be parsed: " + e.getMessage());
		}
		// A null stored here does not stop the next parse, because getHttpUri treats a null cache
		// entry as a miss and parses again.
		mappingContext.addObject("http_uri", httpUri);
		return httpUri;
		
	}
	
	
	/**
	 * Cache-first access: the first host, port or path read in a mapping parses the URI, and later
	 * reads reuse the stored URI. The request message is fetched only on a miss, so that lookup,
	 * and its possible RestElException, happens only when parsing is needed.
	 */
	private URI getHttpUri(MappingContext mappingContext) {
		URI http_uri = (URI)mappingContext.getObject("http_uri");
		if(http_uri == null){
			// create a new http uri object.
			http_uri = getOrCreateHttpUri(mappingContext, getRestRequestMessage(mappingContext));
		}
		return http_uri;
	}

	

}
