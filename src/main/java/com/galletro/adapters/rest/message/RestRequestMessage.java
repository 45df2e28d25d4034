/*
 * Read-side contract for one incoming REST request. It exposes the request's parameter maps by
 * kind, HTTP headers and the JAX-RS context objects, the operation and resource names, the body as
 * a stream or object, the IDL description, and the produced and consumed media types. It also
 * gives access to the CXF exchange and resource model and to a per-request property bag.
 */
package com.galletro.adapters.rest.message;

import com.galletro.adapters.rest.RestBindingType;
import com.galletro.caf.cxf.jaxrs.interceptor.RestContextParams;
import com.galletro.caf.idl.idl10.Description;
import com.galletro.caf.service.mapping.ParameterMap;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.OperationResourceInfo;
import org.apache.cxf.message.Exchange;

public interface RestRequestMessage {
	ParameterMap getInterfaceParams();
	ParameterMap getTransportParams();
	ParameterMap getBindingParams();
	ParameterMap getCustomParams();
	Map<String, ParameterMap> getParameterMaps();
	Map<String, List<String>> getHttpHeaders();
	String getHttpHeader(String headerName);
	RestContextParams getRestContextParams();
	String getOperationName();
	String getResourceName();
	String getHttpVerb();
	String getHttpURI();
	InputStream getRequestBodyStream();
	/**
	 * The no-argument form is the one RequestUtil uses for REQUEST_BODY; the overload below also
	 * takes a target class and generic type for the conversion.
	 */
	@Deprecated
	Object getRequestBodyObject();
	<T> Object getRequestBodyObject(Class<T> clazz, Type type);
	Description getIDL();
	String getIDLNamesString();
	List<MediaType> getProduces();
	List<MediaType> getConsumes();
	Exchange getCxfExchange();
	ClassResourceInfo getCRI();
	OperationResourceInfo getORI();
	Object getProperty(String name);
	void setProperty(String name, Object value);
	String getFirstIDLBindingName();
	String getFirstIDLName();
	String getQueryParam(String name);
	String getPathParam(String name);
	String getMatrixParam(String name);
	String getFormParam(String name);
	String getCookieParam(String name);
	/**
	 * Looks up a named value by its REST binding kind, such as query, path, cookie or header.
	 */
	Object getResourceModelParamValue(RestBindingType bindingType, String name);
}
