package com.galletro.adapters.rest;

import javax.xml.namespace.QName;

/**
 * Set of constants to help when converting between the Web Service Adapter
 *         Core objects and the RS specific representations
 */
public interface RESTConstants {

    // RS Message Data Properties
    String METHOD = "METHOD";
    String PARAM_MAP = "param_map";
    String PRG_RS_REQUEST_MESSAGE = "PRG_RS_REQUEST_MESSAGE";

    // RS Message Headers
    String HTTP_VERB = "HTTP_VERB";
    /**
     * The key string differs from the constant name. Lookups use the value, here "REQUEST_BODY",
     * which is the same as RestBindingType.REQUEST_BODY.
     */
    String HTTP_REQUEST_BODY = "REQUEST_BODY";
    String HTTP_RESPONSE_BODY = "RESPONSE_BODY";
    String HTTP_HEADERS = "HTTP_HEADERS";
    String HTTP_URI = "HTTP_URI";
    String PRODUCE_TYPE = "PRODUCE_TYPE";
    String CONSUME_TYPE = "CONSUME_TYPE";
    String SERVLET_CONTEXT = "SERVLET_CONTEXT";
    /**
     * The value "RESPONSE_CODE" is the same as the RestBindingType constant name, not
     * "HTTP_RESPONSE_CODE".
     */
    String HTTP_RESPONSE_CODE = "RESPONSE_CODE";
    String FAULT_BODY = "FAULT_BODY";
    String FAULT_CODE = "FAULT_CODE";

    // CXF specific Headers
    String CXF_EXCHANGE = "CXFExchange";

    // CAF/DO Specific Headers
    String OPERATION_NAME = "OPERATION_NAME";
    String IDL_NAMES = "IDL_NAMES";

    // Misc string constants
    String COMMA = ",";

    // REST-related QNames
    String NS_REST_XSD = "http://www.galletro.com/adapters/rest";
    /**
     * The namespace is NS_REST_XSD and the local part is "protocol".
     */
    QName PROTOCOL_QNAME = new QName(NS_REST_XSD, "protocol");
    String PRG_RS_UNKNOWN_RESOURCE = "com.progres.adapters.prgrs.UnknownResource";
    String PRG_RS_UNKNOWN_OPERATION = "prg_RS_UnknownOperation";

    // Rest param names
    String REST_CONTEXT_PARAMS = "REST_CONTEXT_PARAMS";

    // Path-Param Names
    String RESOURCE_NAME = "RESOURCE_NAME";

    // RS Message Data Properties
    String PRG_RS_RESPONSE_MESSAGE = "PRG_RS_RESPONSE_MESSAGE";
    
    // Cxf attribute
    String _1P_ADAPTERS_REST_ALLOW_UNMATCHED_URLS = "1PAdapters.rest.allow.unmatched.urls";
    
    // Key for rest invocation response
    String REST_INVOKE_RESPONSE = "REST_INVOKE_RESPONSE";
    String RS_RESPONSE_CLASS = "RS_RESPONSE_CLASS";
    String RS_RESPONSE_GENERIC_TYPE = "RS_RESPONSE_GENERIC_TYPE";
}
