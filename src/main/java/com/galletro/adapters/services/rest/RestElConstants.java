/*
 * String keys shared by the REST EL resolvers. REST and CONTEXT are the first two expression
 * segments. REST_CONTEXT is the marker value that BaseRestELResolver returns for ${rest.context},
 * and the resolvers then use it as the base. APPLICATION, HTTP_HEADERS, HTTP_SERVLET_REQUEST and
 * HTTP_SERVLET_RESPONSE are matched, ignoring case, as the property under that base. The resolvers
 * also build their error messages from these constants.
 */
package com.galletro.adapters.services.rest;

public class RestElConstants {

	public static final String REST = "rest";
	public static final String CONTEXT = "context";

	public static final String VERB = "verb";
	/**
	 * Returned by BaseRestELResolver.getValue for ${rest.context} and compared against the base by
	 * each RestContext resolver.
	 */
	public static final String REST_CONTEXT = "rest_context";
	public static final String COOKIE_PARAM = "cookieparam";
	public static final String REST_COOKIE_PARAM = "rest_cookieparam";
	public static final String QUERY_PARAM = "queryparam";
	public static final String REST_QUERY_PARAM = "rest_queryparam";
	public static final String FORM_PARAM = "formparam";
	public static final String REST_FORM_PARAM = "rest_formparam";
	public static final String PATH_PARAM = "pathparam";
	public static final String REST_PATH_PARAM = "rest_pathparam";
	public static final String STATUS_CODE = "statuscode";
	public static final String OPERATION_NAME = "operationname";
	public static final String RESOURCE_NAME = "resourcename";

	public static final String APPLICATION =  "application";
	public static final String PROVIDERS = "providers";
	public static final String URI_INFO = "uri_info";
	public static final String HTTP_HEADERS = "http_headers";
	
	public static final String REQUEST = "request";
	public static final String SERVLET_CONFIG = "servletconfig";
	public static final String SERVLET_CONTEXT = "servletcontext";
	public static final String HTTP_SERVLET_REQUEST = "httpservletrequest";
	public static final String HTTP_SERVLET_RESPONSE = "httpservletresponse";
	public static final String HTTP_URI = "http_uri";
}
