package com.galletro.adapters.rest;

/**
 * Enumeration which contains the various parameter binding options available
 * to the Adapters
 */
public enum RestBindingType {
  /* Regular parameter bindings */
  PATH,
  /**
   * A trailing comma after the last constant is legal in Java. The special CXF group uses the same
   * names as AdaptersParameter.AdaptersParameterType.
   */
  QUERY,
  MATRIX,
  HEADER,
  COOKIE,
  FORM,
  REQUEST_BODY,
  
  /* Special CXF Parameter bindings */
  URI_INFO,
  HTTP_HEADERS,
  REQUEST,
  SECURITY_CONTEXT,
  APPLICATION,
  PROVIDERS,
  SERVLET_CONFIG,
  SERVLET_CONTEXT,
  HTTP_SERVLET_REQUEST,
  HTTP_SEVLET_RESPONSE,
  
  /* Raw HTTP attributes */
  HTTP_URI,
  HTTP_VERB,
  PRODUCE_TYPE,
  CONSUME_TYPE,
  OPERATION_NAME,
  RESOURCE_NAME,
  IDL_NAMES,
  RESPONSE_BODY,
  RESPONSE_CODE,
  FAULT_BODY,
  FAULT_CODE,
  
}
