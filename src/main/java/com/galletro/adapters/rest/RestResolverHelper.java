/*
 * Declares the resolver operations for REST mappings, each reading from or writing to a
 * MappingContext. Getters cover the JAX-RS and Servlet context objects, named cookie, form, path
 * and query parameters, operation and resource names, the HTTP verb, body, headers, status code
 * and URI parts; setters write matching values back. Since it extends ResolverHelper, an
 * implementation must supply those methods too. Setters take Object values, leaving any conversion
 * to the implementation.
 */
package com.galletro.adapters.rest;

import com.galletro.adapters.services.resolver.helper.ResolverHelper;
import com.galletro.el.mapping.MappingContext;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Providers;

public interface RestResolverHelper extends ResolverHelper {

    /**
     * Each context getter returns one typed JAX-RS or Servlet object for the current mapping
     * context.
     */
    public Application getRestContextParamsApplication(MappingContext mapContext);

    public HttpHeaders getRestContextParamsHttpHeaders(MappingContext mapContext);

    public HttpServletRequest getRestContextParamsHttpServletRequest(MappingContext mapContext);

    public HttpServletResponse getRestContextParamsHttpServletResponse(MappingContext mapContext);

    public Providers getRestContextParamsProviders(MappingContext mapContext);

    public Request getRestContextParamsRequest(MappingContext mapContext);

    public ServletConfig getRestContextParamsServletConfig(MappingContext mapContext);

    public ServletContext getRestContextParamsServletContext(MappingContext mapContext);
    
    public UriInfo getRestContextParamsUriInfo(MappingContext mapContext);
    
    /**
     * Returns a Cookie object rather than its value text, while setCookieParam accepts any Object.
     */
    public Cookie getCookieParam(MappingContext mapContext, String name);
    
    /**
     * Form and path values come back as Object, unlike getQueryParam which returns String, so
     * callers must cast them.
     */
    public Object getFormParam(MappingContext mapContext, String name);
    
    public Object getPathParam(MappingContext mapContext, String name);
    
    public String getQueryParam(MappingContext mapContext, String name);
    
    public String getOperationName(MappingContext mapContext);
    
    public String getResourceName(MappingContext mapContext);
    
    public String getRestVerb(MappingContext mapContext);
    
    public Object getHttpBody(MappingContext mapContext);
    
    public String getHttpHeader(MappingContext mapContext, String name);

    /**
     * Status code and port are primitive ints, so an implementation cannot report absence with
     * null.
     */
    public int getHttpStatusCode(MappingContext mapContext);

    /**
     * Each header name maps to a list so repeated headers keep all values, while getHttpHeader
     * returns a single String.
     */
    public Map<String, List<String>> getHttpHeaders(MappingContext mapContext);

    public String getHttpUriString(MappingContext mapContext);

    public int getHttpUriPort(MappingContext mapContext);

    public String getHttpUriPath(MappingContext mapContext);

    public String getHttpUriHost(MappingContext mapContext);

    /* Set Http Headers */

    public void setHttpStatusCode(MappingContext mapContext, Object value);

    /**
     * Sets one header by name; setHttpHeaders takes the whole header set as one Object.
     */
    public void setHttpHeader(MappingContext mapContext, String name, Object value);

    public void setHttpHeaders(MappingContext mapContext, Object value);

    public void setHttpBody(MappingContext mapContext, Object value);

    /* Set URI-specific values */
    public void setHttpUriString(MappingContext mapContext, Object value);

    /**
     * How a separately set host, port or path combines with a full URI given through
     * setHttpUriString is left to the implementation.
     */
    public void setHttpUriHost(MappingContext mapContext, Object value);

    public void setHttpUriPort(MappingContext mapContext, Object value);

    public void setHttpUriPath(MappingContext mapContext, Object value);

    public void setRestVerb(MappingContext mapContext, Object value);
    
    public void setQueryParam(MappingContext mapContext, String name, Object value);
    
    public void setFormParam(MappingContext mapContext, String name, Object value);
    
    public void setPathParam(MappingContext mapContext, String name, Object value);
    
    public void setCookieParam(MappingContext mapContext, String name, Object value);
    
    /**
     * Takes Object although getOperationName returns String, so the implementation decides how the
     * value becomes text.
     */
    public void setOperationName(MappingContext mapContext, Object value);

    public void setResourceName(MappingContext mapContext, Object value);
    
}
