package com.galletro.caf.cxf.jaxrs.utils;

import org.apache.cxf.jaxrs.utils.HttpUtils;
import org.apache.cxf.message.Message;

/**
 * HTTP helpers over a CXF message.
 */
public class AdaptersHTTPUtils {

    /** The value of an HTTP header of the request, or defaultValue when it has none. */
    public static String getProtocolHeader(Message m, String name, String defaultValue) {
        // Delegates to CXF's HttpUtils with the arguments unchanged, as does getPathToMatch.
        return HttpUtils.getProtocolHeader(m, name, defaultValue);
    }

    /** The request path that the resources' URI templates are matched against. */
    public static String getPathToMatch(Message m, boolean addSlash) {
        return HttpUtils.getPathToMatch(m, addSlash);
    }
}
