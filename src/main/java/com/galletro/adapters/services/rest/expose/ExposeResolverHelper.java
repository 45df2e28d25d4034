/*
 * Resolves EL expressions against a REST exchange during mapping. getValue reads from the inbound
 * request message: body, headers, URI parts, cookie, query and form params, verb, operation and
 * resource names, and JAX-RS context objects. setValue writes the status code, headers, body or
 * cookies onto the response message. Both look for their message first in the MappingContext and
 * then on the Camel Exchange under the same key. Bases arrive as underscore-joined names such as
 * "http_header", with the next segment as the property. The parsed request URI is cached in the
 * context under "http_uri" and parsed form data on the CXF message, so repeated lookups reuse
 * them.
 */
package com.galletro.adapters.services.rest.expose;

import com.galletro.adapters.rest.message.RestRequestMessage;
import com.galletro.adapters.rest.message.RestResponseMessage;
import com.galletro.adapters.rest.message.impl.RestResponseMessageImpl;
import com.galletro.adapters.services.resolver.helper.ResolverHelper;
import com.galletro.el.mapping.MappingContext;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.jaxrs.ext.MessageContext;
import org.apache.cxf.jaxrs.ext.MessageContextImpl;
import org.apache.cxf.jaxrs.ext.multipart.MultipartBody;
import org.apache.cxf.jaxrs.impl.MetadataMap;
import org.apache.cxf.jaxrs.model.ParameterType;
import org.apache.cxf.jaxrs.utils.FormUtils;
import org.apache.cxf.jaxrs.utils.HttpUtils;
import org.apache.cxf.jaxrs.utils.InjectionUtils;
import org.apache.cxf.jaxrs.utils.multipart.AttachmentUtils;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.Message;

/**
 * A Resolver Helper for the REST expose service. The helper understands the
 * syntax of the expression language in the context of the "expose" service. The
 * helper hooks in the context of the MappingService and helps during the
 * resolution phase of a requests execution. The getValue() method reads data
 * from the RestRequestMessage sent by the client (all its fields). The
 * setValue() method sets data into the RestResponseMessage to be sent over the
 * HTTP response.
 * 
 */
public class ExposeResolverHelper implements ResolverHelper {
	private static final Log LOG = LogFactory.getLog(ExposeResolverHelper.class);
	
	/**
	 * Returns null for any base or property it does not recognise. It also returns null when the
	 * context is null, and propagates the ELException from getRestRequestMessage when the context
	 * holds no request message.
	 */
	@Override
	public Object getValue(MappingContext mappingContext, Object base, Object property) 
	throws ELException {
		
		Object value = null; 
		RestRequestMessage restRequestMessage = getRestRequestMessage(mappingContext);
		if(restRequestMessage != null){
		// Both "http" and "http_header" match this prefix. Properties of "http" pick request
		// fields, while for "http_header" the property is the header name.
		if(base.toString().startsWith("http") ){
		
			//Deal with http object at this level
			if(property.equals("body")){//Requests body
				value = restRequestMessage.getRequestBodyObject();							
			}else if (base.equals("http_header") ){//It can be Object or List<Object>
				//{http.header.somekey} or ${http.header['somekey']} - getHttpHeader("somekey") 
				value = restRequestMessage.getHttpHeader(property.toString());// Ex. ${http.header.Expect}
			} else if (property.equals("uristring")) { //${http.uristring}: httpHeader.HTTP_REQUEST_URI
				// Returns the URI string unparsed, while host, port and path below go through the
				// cached parsed URI.
				value = restRequestMessage.getHttpURI();
			}else if (property.equals("host")) { //Use uri.getHost() uristring
				// getHttpUri yields null when the URI string could not be parsed, leaving value
				// null.
				URI httpURI = getHttpUri(mappingContext, restRequestMessage);
				if (httpURI != null)
					value = httpURI.getHost();
			}else if (property.equals("port")) { //Use uri.getPort() uristring
				URI httpURI = getHttpUri(mappingContext, restRequestMessage);
				if (httpURI != null)
					value = httpURI.getPort();
			}else if (property.equals("path")) { //Use uri.getPath() uristring
				URI httpURI = getHttpUri(mappingContext, restRequestMessage);
				if (httpURI != null)
					value = httpURI.getPath();
			}else if (property.equals("headers")) {
				value = restRequestMessage.getHttpHeaders();
			}
		
		}else if( base.toString().startsWith("rest") ){//all rest:*
			
			if(base.equals("rest_cookieparam")){
				if(property instanceof String){
					// The cookie map stores names and Cookie objects. The expression has the name of a cookie as key,
					// so ${rest.cookieparam['somename']} returns the Cookie object stored under that name.
					HttpHeaders headers = restRequestMessage.getRestContextParams().getHttpHeaders();
					// Looks the cookie up by name; a name that is absent yields null.
					Map<String, Cookie> cookies = headers.getCookies();
					if (cookies != null) 
						value = cookies.get(property.toString());                    
					
				}
			}
			else if(base.equals( "rest_queryparam") ){
				UriInfo uriInfo = restRequestMessage.getRestContextParams().getUriInfo();
				// store query params in MultiMap   
				final MultivaluedMap<String, String> map = uriInfo.getQueryParameters();
				if( map != null){
					// Only the first value is returned, so "?id=3&id=7" gives "3". A missing name
					// is logged and an empty list leaves value null.
					List<String> listval = map.get(property.toString());
					if(listval == null){
						if(LOG.isDebugEnabled())
							LOG.debug("No QueryParam found by the name :"+property.toString());
					}else if( listval.size() != 0){
						value = listval.get(0);
					}
				
				}
			}
			else if( base.equals( "rest_formparam")){
				//form params are parsed from the inbound CXF message
				Exchange exchange = restRequestMessage.getCxfExchange();
				if(exchange != null){
				    Message message = exchange.getInMessage();
				    if (message != null) {
				        // Converts the form field to a String with decoding on. It yields null
				        // when the body is neither url-encoded nor multipart form data.
				        value = processFormParam(message, property.toString(), String.class, null, null, null, true);
				    }
				}
			}
			else if (base.equals( "rest")){
				if(property.equals("verb"))
					value = restRequestMessage.getHttpVerb();
				else if(property.equals("operationname"))
					value = restRequestMessage.getOperationName();
				else if(property.equals("resourcename"))
					value = restRequestMessage.getResourceName();
			}else if(base.equals( "rest_context")){
				// Exposes the JAX-RS and servlet context objects captured with the request,
				// selected by property name.
				if(property.equals("application"))
					value = restRequestMessage.getRestContextParams().getApplication();
				else if(property.equals("providers"))
					value = restRequestMessage.getRestContextParams().getProviders();
				else if(property.equals("uri_info"))
					value = restRequestMessage.getRestContextParams().getUriInfo();
				else if(property.equals("http_headers"))
					value = restRequestMessage.getRestContextParams().getHttpHeaders();		
				else if(property.equals("servletconfig"))
					value = restRequestMessage.getRestContextParams().getServletConfig();	
				else if(property.equals("servletcontext"))
					value = restRequestMessage.getRestContextParams().getServletContext();
				else if(property.equals("httpservletrequest"))
					value = restRequestMessage.getRestContextParams().getHttpServletRequest();
				else if(property.equals("httpservletresponse"))
					value = restRequestMessage.getRestContextParams().getHttpServletResponse();
				else if(property.equals("request"))
					value = restRequestMessage.getRestContextParams().getRequest();
			}
		}
	}
		return value;
	}

	
	/**
	 * Writes into the response message and returns nothing. With a null context it only logs an
	 * error.
	 */
	@Override
	public void setValue(MappingContext mappingContext, Object base,
			Object property, Object value) {
		
		if(mappingContext!=null){
			RestResponseMessage responseMessage = null;
			// The Camel Exchange is looked up by its class as key and serves as the fallback store
			// for the response message.
			org.apache.camel.Exchange exchange = (org.apache.camel.Exchange) mappingContext.getObject(org.apache.camel.Exchange.class); 
			//First try to get from context
			responseMessage =(RestResponseMessage) mappingContext.getObject("PRG_RS_RESPONSE_MESSAGE");
			if(responseMessage == null){
				//try picking up from exchange.
				if(exchange !=null){
					responseMessage = (RestResponseMessage)exchange.getProperty("PRG_RS_RESPONSE_MESSAGE");
				}else{
					if(LOG.isErrorEnabled())
						LOG.error("REST-EXPOSE: The exchange is null from the Mapping Context. ");
				}
			} 
				
			// A new response message is created only when an exchange exists. It is stored in both
			// the context and the exchange, so later setValue calls in the same mapping find and
			// reuse the same instance.
			if( responseMessage == null && exchange != null){
				//last ditch attempt create
				if(LOG.isErrorEnabled())
					LOG.error("REST-EXPOSE: ExposeResolverHelper works off '"+ 
							RestResponseMessage.class.getSimpleName() + "' only. But it is null. Could not fetch it from the MappingContext nor from the Exchange. ");
				responseMessage = new RestResponseMessageImpl();
				mappingContext.addObject("PRG_RS_RESPONSE_MESSAGE", responseMessage);
				exchange.setProperty("PRG_RS_RESPONSE_MESSAGE", responseMessage);
			}
			
			if(value == null && LOG.isDebugEnabled()){
				LOG.debug("REST-EXPOSE: In the ExposeResolverHelper the value to be set to the target expression is null");
			}
			
			if( base.equals( "http")){
				//first check property:
				if(property.equals("statuscode")){
					// 0 doubles as "not set". A Number is truncated (201.9 becomes 201) and a
					// String is parsed ("404" becomes 404, "abc" stays 0). Any other type, or a
					// result of 0, leaves the response status untouched.
					int intVal =0;
					//is it a Number?
					if(value instanceof Number){
						Number numVal = (Number)value;
						intVal = numVal.intValue();
					}else if (value instanceof String){
						try{
							 intVal = Integer.parseInt( value.toString());
						}catch(NumberFormatException nfe){
							//leave as 0
						}
					}
					if( intVal != 0)
						responseMessage.setStatusCode(intVal);
					else{
						if(LOG.isDebugEnabled())
							LOG.debug("REST-EXPOSE:Invalid Status Code for Http. Could not set the Response Code on the RestResponseMessage.");
					} 
				}else if (property.equals("headers")){
					// Each map entry becomes a response header. A non-Map value is ignored, and it
					// is logged only when it is not null.
					if(value instanceof Map){
						@SuppressWarnings("unchecked")
						Map<String,Object> mapOfVals = (Map<String,Object>)value;
						for(Map.Entry<String, Object> entry : mapOfVals.entrySet()){
							responseMessage.setHttpHeader(entry.getKey(), entry.getValue());
						}
					}else{
						if(value!= null && LOG.isDebugEnabled())
							LOG.debug("REST-EXPOSE:Invalid set value for expression of type ${http.headers}. Expected type Map<String,Object> but was "+ value.getClass().getSimpleName());
					}
				}else if (property.equals("body")){
					responseMessage.setResponseBody(value);
				}else{
					// Only statuscode, headers and body are writable under the "http" base.
					// Anything else fails the mapping.
					throw new ELException("REST-EXPOSE: Cannot Set value '"+value+"'. Invalid usage of http expression. " +
							"Usage of ${http."+property+"} as target expression is invalid");
				}
			}else if( base.equals("http_header") && (property instanceof String)){
				responseMessage.setHttpHeader(property.toString(), value);
			}else if( base.equals( "rest_cookieparam") && (property instanceof String) ){
				// A null value becomes a cookie with an empty string value rather than being
				// skipped.
				String strValue = value == null?"":value.toString();
				responseMessage.setCookie(new NewCookie( property.toString(), strValue));
			}else {
				// Every other target is read-only. expr only builds the error text and stays empty
				// for bases not listed, e.g. "rest_context".
				String expr = "";
				if( base.equals( "rest_pathparam"))
					expr = "rest.pathparam['"+property+"']";
				else if( base.equals("rest_formparam"))
					expr = "rest.formparam['"+property+"']";
				else if( base.equals("rest_queryparam"))
					expr = "rest.queryparam['"+property+"']";
				else if( base.equals("rest") && property.equals("resourcename"))
					expr = "rest.resourcename";
				else if( base.equals("rest") && property.equals("operationname"))
					expr = "rest.operationname";
				throw new ELException("REST-EXPOSE:Cannot Set value '"+value+"'. Usage of ${"+expr+"} as target expression is invalid");
			}
		}else if(LOG.isErrorEnabled()){
			LOG.error("REST-EXPOSE : MappingContext is null while trying to setValue for the target expression in the response datastructure:"+RestResponseMessage.class.getSimpleName()+".");
		} 
		
	}

	/**
	 * Private helper method to get the RestRequestMessage from the MappingContext,
	 * or from the Exchange stored in it
	 * @param mappingContext
	 * @return The {@link RestRequestMessage} instance 
	 */
	private RestRequestMessage getRestRequestMessage(MappingContext mappingContext){
		// Returns null only when the context itself is null. When a context exists but neither it
		// nor its exchange holds the request message, it throws ELException instead.
		RestRequestMessage restRequestMessage = null;
		if(mappingContext != null){
			
			restRequestMessage = (RestRequestMessage)mappingContext.getObject("PRG_RS_REQUEST_MESSAGE");
			if( restRequestMessage == null){
				org.apache.camel.Exchange exchange = (org.apache.camel.Exchange)mappingContext.getObject(org.apache.camel.Exchange.class);
				if(exchange != null){
					restRequestMessage = (RestRequestMessage)exchange.getProperty("PRG_RS_REQUEST_MESSAGE");
				}else{
					if(LOG.isErrorEnabled())
						LOG.error("REST-EXPOSE: The exchange is null from the Mapping Context. ");
				}
			}
			if( restRequestMessage == null){
				throw new ELException("REST-EXPOSE: The ExposeResolverHelper works off '"+ 
						RestRequestMessage.class.getName() + "'. But it is null. ");
			}
			
		}else if(LOG.isErrorEnabled()){
			LOG.error("REST-EXPOSE : MappingContext is null while trying to getValue in RestResponseMessage.");
		}
		
		return restRequestMessage;
	}
	
	/**
	 * Private helper method to create the Http URI Object and store it in the MappingContext
	 * @param mappingContext
	 * @param restRequestMessage
	 * @return The {@link URI} instance 
	 */
	private URI getOrCreateHttpUri(MappingContext mappingContext, RestRequestMessage restRequestMessage)
	{
		String value= restRequestMessage.getHttpURI();
		URI httpUri = null;
		try {
			// A parse failure is logged and leaves httpUri null.
			httpUri = new URI(value.toString());
		} catch (URISyntaxException e) {
			LOG.warn("The request URI " + value + " could not be parsed: " + e.getMessage());
		}
		// Stores the result even when it is null. Since getHttpUri treats null as absent, an
		// unparseable URI is parsed again on every host, port or path lookup.
		mappingContext.addObject("http_uri", httpUri);
		return httpUri;
	}

	private URI getHttpUri(MappingContext mappingContext, RestRequestMessage restRequestMessage)
	{
		// Reuses the URI parsed by an earlier lookup in the same mapping context.
		URI httpUri = (URI)mappingContext.getObject("http_uri");//internal key
		if( httpUri == null){
			httpUri = getOrCreateHttpUri( mappingContext, restRequestMessage);
		}
		return httpUri;
	}

	/**
	 * Parses the request body into form params once per CXF message and caches the map under
	 * "org.apache.cxf.form_data". Later calls skip the media type check and read from the cache.
	 */
	@SuppressWarnings("unchecked")
	private Object processFormParam(Message m,  String key, 
            Class<?> pClass, Type genericType,
            Annotation[] paramAnns, 
            String defaultValue, boolean decode) {
		
		// Parse the payload if it is url-encoded or multipart form data, otherwise ignore it.
		// The parsed params are cached on the message.
		MessageContext mc = new MessageContextImpl(m);
		MediaType mt = mc.getHttpHeaders().getMediaType();

		MultivaluedMap<String, String> params = (MultivaluedMap<String, String>)m.get("org.apache.cxf.form_data");
		if (params == null) {
			params = new MetadataMap<String, String>();
			// The empty map is cached before parsing. After a media type mismatch, later lookups
			// on this message therefore go straight to that empty map instead of returning null
			// early.
			m.put("org.apache.cxf.form_data", params);	    	
			// A missing Content-Type or one compatible with application/x-www-form-urlencoded
			// takes the url-encoded path. Only multipart/form-data is accepted otherwise.
			if (mt != null && !mt.isCompatible(MediaType.APPLICATION_FORM_URLENCODED_TYPE)) {
				if (mt != null && "multipart".equalsIgnoreCase(mt.getType()) 
						&& MediaType.MULTIPART_FORM_DATA_TYPE.isCompatible(mt)) {
					MultipartBody body = AttachmentUtils.getMultipartBody(mc);			
					FormUtils.populateMapFromMultipart(params, body, m, decode);
				}else{
					if (LOG.isWarnEnabled()) {
						LOG.warn("Wrong Media Type while processing Form Params");
					}
					return null;
				}
			}else{
				//Read the url-encoded body.
				String enc = HttpUtils.getEncoding(mt, "UTF-8");
				// Consumes the request body stream to read the url-encoded text.
				String body = FormUtils.readBody(m.getContent(InputStream.class), enc);
				HttpServletRequest request =  (HttpServletRequest)m.get("HTTP.REQUEST");//AbstractHTTPDestination.HTTP_REQUEST
				FormUtils.populateMapFromString(params, m, body, enc, decode, request);
			}
		}

		
		// An empty key builds a bean of pClass from all form params. Otherwise the values under
		// the key are converted to a single pClass object.
		if ("".equals(key)) {
		return InjectionUtils.handleBean(pClass, paramAnns, params, ParameterType.FORM,
                                       m, false);
		} else {
		//From the above params - Get the object now.
		List<String> results = params.get(key);
		return InjectionUtils.createParameterObject(results, pClass, genericType, 
		   paramAnns, defaultValue, false, ParameterType.FORM, m);
		}
	}

}
